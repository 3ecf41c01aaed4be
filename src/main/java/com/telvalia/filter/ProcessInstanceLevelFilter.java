package com.telvalia.filter;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 *用于流程任务的过滤
 *
 */
public abstract class ProcessInstanceLevelFilter implements ProcessInstanceFilter {
	/**
	 * 过滤类
	 * @param component  控件对象
	 * @param element    过滤类对应的Element
	 * @param list       结果列表
	 * @param request    请求信息
	 * @return List       返回结果列表
	 */
	public abstract List filter(HTMLBasicComponent component,Element element,List list,HttpServletRequest request);
	
	/**
	 * 下一个过滤器，用于其他的特殊过滤器连接自身过滤，按element的classname属性实例化过滤器并调用其filter方法
	 * @param component 控件对象
	 * @param element 过滤类对应的Element
	 * @param list 结果列表
	 * @param request 请求对象
	 * @return 过滤后的结果列表
	 */
	public List nextFilter(HTMLBasicComponent component,Element element,List list,HttpServletRequest request){
		try{
		List result=new LinkedList();
		String classname=element.getAttribute("classname");
		if(classname==null||classname.equals("")){
			return list;
		}
		else{
			Object object=Class.forName(classname).newInstance();
			if(!( object instanceof ProcessInstanceLevelFilter)){
				return list;
			}
			result=((ProcessInstanceLevelFilter)object).filter(component, element, list, request);
			return result;
		}
		}
		catch(RuntimeException re){
			throw re;
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 *辅助过滤器，根据传进的结果集，将list中流程实例的transferid和结果集中的id相比较，
	 * 所有id相等的流程实例组成新的结果集,strings参数中的第一列保存的是ID
	 * @param strings 结果集，其中第一列存放transferid
	 * @param list 方法过滤的流程实例列表
	 * @return 最后过滤后的结果集
	 */
	public List transferIDFilter(String[][] strings,List list){
		List result=new LinkedList();
		if(strings==null||strings.length<2)return result;
		for(int j=1;j<strings.length;j++){
			Iterator iter=list.iterator();
			while(iter.hasNext()){
				Hashtable table=(Hashtable)iter.next();
				ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
				if(pro.getTransferId().equals(strings[j][0])&&!result.contains(table)){
					result.add(table);
				}
			}
		}
		return result;
		
	}

}
