/*
 * Filters process entries by values typed into form fields. Each element found by attribute under
 * the filter element whose "filtration" attribute reads table.column contributes one criterion.
 * The criterion's value is the request parameter named by the element's "name". A LIKE query on
 * that table and column returns parent ids, and only entries whose transfer id is among them
 * survive. Criteria apply one after another, so they combine as AND.
 */
package com.telvalia.filter;

import com.telvalia.util.StringHelper;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 根据表单中元素值显示流程
 *
 */
public class ProcessFormFilter implements ProcessInstanceFilter {

	public List filter(HTMLBasicComponent component, Element element,
			List list, HttpServletRequest request) {
		List result=new LinkedList();
		result.addAll(list);
		try{
			List eles=ExtendElement.findElementsByAttribute("filtration", "component",element);
			Iterator iter=eles.iterator();
			while(iter.hasNext()){
				Element elem=(Element)iter.next();
				String string=elem.getAttribute("filtration");
				// A "filtration" value without a dot is skipped as malformed.
				if(string==null||string.equals("")||string.indexOf(".")==-1){
					continue;
				}
				// filtration 属性格式为 表名.字段名
				List parts=StringHelper.getStrings(string, ".");
				String name=elem.getAttribute("name");
				String value=request.getParameter(name);
				if(value==null||value.equals("")||value.equals("选择")){
					continue;
				}
				else{
					// The table and column from the configuration are inserted unquoted. For value
					// abc the condition becomes like '%abc%', a substring match, and % or _ typed
					// by the user keep their wildcard meaning.
					String sql="select parentid from "+parts.get(0)+" where "+parts.get(1)+" like '%"+value.replace("'", "''")+"%'";
					String[][] strings=DBTools.executeQueryWithTableHead(sql);
					// Each criterion narrows the previous result, not the original list.
					result=filterProcess(strings,result);
				}
			}
			return result;
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 过滤流程实例,strings中第一列存放的是流程的id
	 */
	private List filterProcess(String[][] strings,List list){
		List result=new LinkedList();
		// Row 0 holds the column heads, so a query with no data rows clears the result entirely.
		if(strings==null||strings.length<2)return result;
		for(int i=1;i<strings.length;i++){
			String string=strings[i][0];
			Iterator iter=list.iterator();
			while(iter.hasNext()){
				Hashtable table=(Hashtable)iter.next();
				ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
				// The contains check stops duplicates when an id appears in several rows. Entries
				// come out ordered by query row.
				if(pro.getTransferId().equals(string)&&!result.contains(table)){
					result.add(table);
				}
			}
		}
		return result;
	}
}
