/*
 * Small text utilities: placeholder substitution that falls back to the parameter processor with
 * the thread's login user, conversion between maps and key:value strings or a quoted JSON-like
 * object, splitting on a tag, and turning a header-first string table into a list of maps. Most
 * methods cast keys and values to String.
 */
package com.telvalia.util;

import com.telvalia.expression.ParamProcessorFactory;
import com.syratra.Tools;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 字符串帮助类
 */
public class StringHelper {

	/**
	 * 替换字符串里面的#变量#，这些变量通过map传过去，没有找到则在变量表中查找
	 * @param map
	 * @param str
	 * @return
	 */
	public static String replaceStr(Map map, String str) {
		return replaceStr(map, str, "#");
	}
	
	
	/**
	 * Pairs of delimiters enclose a variable name: for "a #x# b" with x mapped to "10", start is 2
	 * and end is 4, and the text becomes "a 10 b". Names that resolve to null or empty stay as
	 * written, and the scan resumes at the next delimiter after them.
	 */
	public static String replaceStr(Map map, String str, String c) {
		StringBuffer sb = new StringBuffer(str);
		// 第一个开始位置下标
		int start = sb.indexOf(c);
		while (start != -1) {
			// 结束位置下标
			int end = sb.indexOf(c, start + 1);
			if (end == -1)
				break;
			// 变量名
			String name = sb.substring(start + 1, end);
			// 变量值
			String value = getValue(map, name);
			// After a replacement, end + size - 1 equals start plus the value length, which is the
			// first index past the inserted text, so delimiters inside a value are never
			// rescanned.
			if (value == null || value.equals("")) { // null
				// 将指针移到下一个#开始处
				start = sb.indexOf(c, end + 1);
			} else { // not null
				// 把变量替换掉
				sb.replace(start, end + 1, value);
				// 计算替换后字符串的长度变化
				int size = value.length() - name.length();
				// 将指针设为填充后第一个#之后，查找第二个
				start = sb.indexOf(c, end + size - 1);
			}
		}
		return sb.toString();
	}

	/**
	 * A non-empty map value wins; otherwise the name goes to the parameter processor with the
	 * thread's login user. Any exception there leaves an empty result, which replaceStr treats as
	 * unresolved.
	 */
	private static String getValue(Map map, String name) {
		// 从map中获取
		String value = (String) map.get(name);
		if (value != null && !value.equals(""))
			return value;
		// 从变量表中获取
		User loginUser = (User) ThreadLocals.loginUser.get();
		String result = "";
		try {
			result = ParamProcessorFactory.getInstance().process(name, map,
					loginUser, null, null);
		} catch (Exception e) {
		}
		return result;
	}

	public static String upperFirstCharacter(String name) {
		// The name must be non-empty; for "name" the first "n" is replaced, giving "Name".
		String lower = name.substring(0, 1);
		String upper = lower.toUpperCase();
		name = name.replaceFirst(lower, upper);
		return name;
	}

	/**
	 * 把"code:dccompany;name:名称;status:t_company"格式的单个属性字符串解析为 map
	 * 
	 * @param string
	 *            属性字符串
	 * @return map
	 */
	public static Map parseAttributes(String string) {
		Map result = new HashMap();
		// 如果没有属性则放回空map
		if (string == null || string.equals(""))
			return result;
		// 每个属性放到map中
		Iterator iter = Tools.stringToLinkedList(string, ';').iterator();
		while (iter.hasNext()) {
			// code:dccompany
			String one = (String) iter.next();
			// Each segment must contain a colon because pair[1] is read; "code:dccompany;name:x"
			// gives code to dccompany and name to x, and a repeated key keeps its last value.
			String[] pair = one.split(":");
			result.put(pair[0], pair[1]);
		}
		return result;
	}

	/**
	 * 把属性map转换成json格式字符串
	 * 
	 * @param attrs
	 *            属性map
	 * @return json格式字符串
	 */
	public static String mapToJSON(Map attrs) {
		StringBuffer result = new StringBuffer();
		result.append('{');
		Iterator iter = attrs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Keys and values are written between double quotes exactly as they are, so {a=1}
			// becomes {"a":"1"}.
			result.append('"').append(key).append('"').append(':')
					.append('"').append(value).append('"').append(',');
		}
		int len = result.length();
		// 有属性时把最后的逗号换成结束括号，否则补上结束括号
		if (result.charAt(len - 1) == ',') {
			result.setCharAt(len - 1, '}');
		} else {
			result.append('}');
		}
		return result.toString();
	}
	
	public static boolean isNull(String str){
		if(str == null || str.trim().equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * 把"code: dccompany,name: 名称,status: t_company" 格式的sting转化为
	 * "'code: dccompany','name: 名称','status: t_company'"格式的string
	 *@param source "code: dccompany,name: 名称,status: t_company"
	 *@return "'code: dccompany','name: 名称','status: t_company'"
	 */
	public static String addQuote(String source){
		LinkedList list = Tools.stringToLinkedList(source);
		ListIterator iter = list.listIterator();
		while(iter.hasNext()){
			String str = (String)iter.next();
			str = "'" + str + "'";
			iter.set(str);
		}
		return Tools.LinkedListTostring(list);
	}
	
	public static List getStrings(String string,String tag){
		List result = new LinkedList();
		// Null or empty input returns null rather than an empty list. With tag ",", "a,,b" gives
		// a, an empty entry and b, while a trailing tag adds nothing: "a," gives only a.
		if(string == null || string.equals(""))
			return null;
		StringBuffer buffer = new StringBuffer(string);
		int start = 0;
		int end = 0;
		while(start < buffer.length()){
			end = buffer.indexOf(tag, start);
			if(end != -1){
				String str = buffer.substring(start, end);
				result.add(str);
				start = end+1;
				end = 0;
			}else{
				String str = buffer.substring(start, buffer.length());
				result.add(str);
				start = buffer.length();
			}
		}
		return result;
	}
	
	/***
	 * map转化格式为 "code:t_gzdwinfo;id:12312"
	 * @param map
	 * @return
	 */
	public static String getString(Map map){
		String result = new String();
		Iterator iter = map.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Entries are joined as key:value separated by semicolons, in the map's iteration
			// order.
			if(result == null || result.equals(""))
				result = key + ":" + value;
			else{
				result += ";" + key + ":" + value;
			}
		}
		return result;
	}
	
	public static List stringsToList(String[][] strs){
		List result = new LinkedList();
		for(int i = 1;i<strs.length;i++){
			Hashtable item = new Hashtable();
			for(int j = 0;j<strs[0].length;j++){
				// Row 0 supplies the keys in lower case; each cell must be non-null because
				// Hashtable rejects null values.
				item.put(strs[0][j].toLowerCase(), strs[i][j]);
			}
			result.add(item);
		}
		return result;
	}
}
