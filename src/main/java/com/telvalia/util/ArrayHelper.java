/*
 * Merges query result tables column by column. uniteLastCols appends the non-key columns of a
 * second table to the first, matching rows by their leading key columns, or by row position when
 * there are no key columns. It adds a new row whenever no match exists.
 */
package com.telvalia.util;

import java.util.Arrays;

public class ArrayHelper
{
	/**
	 * 将tempDatas中关键列之后的列按关键列合并到datas中
	 * 
	 * @return
	 */
	public static String[][] uniteLastCols(String[][] datas, String[][] tempDatas, int keyNum)
	{
		// tempDatas有几列需要加入datas中
		// -n：右边的n列
		int tempIncludeColNum = tempDatas[0].length - keyNum;

		int datasIncludeColNum = datas[0].length;

		String[][] result = new String[datas.length][datasIncludeColNum + tempIncludeColNum];

		// 数据填充
		for (int i = 0; i < datas.length; i++)
		{
			// 原始列值全部添加
			for (int j = 0; j < datas[0].length; j++)
			{
				result[i][j] = datas[i][j];
			}
		}

		// 添加新数据
		for (int i = 0; i < tempDatas.length; i++)
		{
			int row = i;
			// 如果没有组合键，按行号直接对应
			if (keyNum != 0)
			{
				row = indexOf(result, tempDatas[i], keyNum);
				if (row == -1)
				{
					// No existing row has the same keys, so a row holding the keys and empty
					// strings is appended and the values are copied into it.
					result = extend(result, tempDatas[i], keyNum);
					row = result.length - 1;
				}
			}
			else if (row >= result.length)
			{
				result = extend(result, tempDatas[i], keyNum);
				row = result.length - 1;
			}
			System.arraycopy(tempDatas[i], keyNum, result[row], datasIncludeColNum, tempIncludeColNum);
		}
		return result;
	}

	/**
	 * 一维数组
	 * datas中是否包含value
	 * 
	 * @param datas
	 * @param value
	 * @param length
	 */
	private static int indexOf(String[][] datas, String[] value, int length)
	{
		for (int i = 0; i < datas.length; i++)
		{
			// 如果两个一维数组相等
			if (equals(datas[i], value, length))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 一维数组比较，只比较前length个元素
	 * @param arr1
	 * @param arr2
	 * @param length
	 * @return
	 */
	private static boolean equals(String[] arr1, String[] arr2, int length)
	{
		for (int i = 0; i < length; i++)
		{
			if (!arr1[i].equals(arr2[i]))
				return false;
		}
		return true;
	}

	/**
	 * 二维数组中添加一行数据
	 * @param datas
	 * @param keys
	 * @return
	 */
	private static String[][] extend(String[][] datas, String[] keys, int keyNum)
	{
		// 行数
		int rows = datas.length;
		// 列数
		int cols = datas[0].length;

		String[][] result = new String[rows + 1][cols];
		// Only the row references are copied, so the result shares its row arrays with datas.
		System.arraycopy(datas, 0, result, 0, rows);

		// 将最后一行用null或者空字符串填充，这里使用空字符串
		Arrays.fill(result[rows], "");
		System.arraycopy(keys, 0, result[rows], 0, keyNum);

		return result;
	}
}
