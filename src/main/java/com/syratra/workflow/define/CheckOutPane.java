/*
 * Panel that shows the results of validating a workflow diagram as a scrollable list with black
 * text on a light blue background. Results arrive through addCheckResult, which drains the given
 * iterator in order into the list. An empty iterator leaves the list empty.
 */
package com.syratra.workflow.define;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 本类提供用来表达工作流图有效性测试结果的面板
 * 本类作为JPanel类的子类，可以在工作流编辑区外创建一个工作流结构正确验证结果显示窗口。
 * 
 */
public class CheckOutPane extends JPanel {
    private static final long serialVersionUID = -3999156142646305491L;
	public CheckOutPane() {

		super();
		//设置本面板的布局为边界布局
		setLayout(new BorderLayout());
		//设置本面板上的字母颜色为黑色
		results.setForeground(Color.black);
		//设置面板背景色
		setBackground(new Color(172,205,236));//浅蓝色
		//将结果列表加入带滚动条的面板
		JScrollPane scrollpane = new JScrollPane(results);
		//设置列表面板背景色
		scrollpane.setBackground(new Color(172,205,236));//浅蓝色
		//将带滚动条的结果列表添加到本面板
		add(scrollpane);
	}
	/**
	 * 用输入的各项结果替换结果列表的内容
	 */
	public void addCheckResult(Iterator result) {
		LinkedList list = new LinkedList();
		while(result.hasNext()) list.addLast(result.next());
		results.setListData(list.toArray());
	}
	private JList results = new JList();
}
