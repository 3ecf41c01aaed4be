package com.syratra.workflow.define;

import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.util.Map;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 传递对象：流程中在活动之间传递的内容（如表单）在设计器中的定义。
 * 	   实现类由流程图的transferName属性指定，用反射创建，所以必须有公共的无参构造函数。
 */
public interface Transfer {

	/**
	 * 传递对象的定义面板，显示在流程图属性对话框中
	 */
	public JPanel getTemplatePanel();

	/**
	 * 每个活动的属性面板：页签名 -> com.syratra.workflow.support.ActivityPanel。
	 * 每次调用都产生新的面板。
	 */
	public Map getActivityPanels();

	/**
	 * 把定义面板的内容保存到本对象
	 */
	public void save() throws Exception;

	/**
	 * 把本对象的内容刷新到定义面板
	 */
	public void refresh();

	/**
	 * 产生本对象的源码，标签名为实现类的类名
	 */
	public Element toXMLElement(Document doc);

	/**
	 * 从源码加载本对象
	 */
	public void fromXMLElement(Element e) throws Exception;

	/**
	 * 设计器中的传递对象不产生运行实例，运行实例由源码中transferDef属性指定的类产生。
	 */
	public TransferInstance createInstance(ProcessInstance processIns) throws Exception;
}
