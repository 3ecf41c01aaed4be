/*
 * Renders a table from row templates held in its element. init clones the head template and every
 * type="tr" row template, rewrites check-column onclick handlers with the component name, then
 * calls createSearch. createTableHead writes one header cell per model column, as a sort link when
 * the model implements sortInterface, followed by the head template's remaining cells.
 * createTableRows loads the requested range if the model is lazy, then builds each row from the
 * row templates in turn.
 */
package com.syratra.baseadapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLLazyTable;
import com.syratra.htmlcomponent.HTMLTableComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.workflow.support.sortInterface;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTMLTableComponentAdapter extends HTMLTableComponent {
	protected Element tableHeadElement = null;
	
	protected LinkedList rowType = new LinkedList();

	public HTMLTableComponentAdapter(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}
    
    public void init(HttpServletRequest request,
            Element e) throws Exception {
        super.init(request, e);
        
        // The head template is cloned once, so each header build copies the untouched template
        // rather than rendered output.
        tableHeadElement = (Element) ((Element) ExtendElement.findElements(element,
        "type", "head").get(0)).cloneNode(true);
        int trCount = ExtendElement.findElements(element,	
        "type", "tr").size();
    	for(int i = 0 ; i < trCount ; i++){
	        Element tableLineElement = (Element) ((Element) ExtendElement.findElements(element,
	    	"type", "tr").get(i)).cloneNode(true);
	        // rowType keeps document order. With two tr templates, rendered rows alternate between
	        // them.
	        rowType.add(tableLineElement);
    	}
        //将勾选列onclick中的resultdarpent替换为带组件名的名称
        for(int i = 0; i< rowType.size(); i++)
        {
        	Element tableLineElement = (Element) rowType.get(i);
        	LinkedList list = ExtendElement.findElements(tableLineElement,
            "type", "check");
            if(list.size()>0){
	            Element tdElement = (Element)list.get(0);
	            Element ele = (Element) ExtendElement.findElements(tdElement,
	                    "choice", "true").get(0);
	            String onclick = ele.getAttribute("onclick");
	            // Every "resultdarpent" becomes, for example, "resultdarpent_grid1" for a
	            // component named grid1, keeping the check handlers of several tables on one page
	            // apart.
	            onclick =onclick.replaceAll("resultdarpent","resultdarpent_"+this.name );
	            ele.setAttribute("onclick",onclick);
            }
        }
        createSearch();
    }
    
    protected void createTableHead()
    {
       Element tr = (Element) ExtendElement.findElements(element,
               "type", "head").get(0);
       Element template= (Element)tr.getElementsByTagName("template").item(0);
       // Without a model, no header cells are added.
       if (model != null)
       {
    	   for (int j = 0; j < ((HTMLTableModel)model).getColumnCount(); j++)
           {
               // The first type="td" cell of the head template is copied once per model column.
               Element tdElement = (Element) (ExtendElement.findElements(
                       tableHeadElement, "type", "td").get(0));
               Element td = (Element) tdElement.cloneNode(true);
               template.appendChild(td);
               if (model instanceof sortInterface) {
	  	           try {
	                	 String temp = ((HTMLTableModel)model).getColumnName(j);
	                	 Element link =  getPage().getDocument().createElement("a");
	                	 // The sort parameter joins the model class name and the column index,
	                	 // e.g. column 2 of MyModel gives "MyModel2".
	                	 link.setAttribute("href", "page.jsp?"+name+".sort="
	                			+model.getClass().getName()+j+"&pagename="+getPage().getName());
	                	 ExtendElement.replaceElementContext(td,link);
	                	 Node text = getPage().getDocument().createTextNode(temp);
		                 link.appendChild(text);
	                 } catch (Exception e) {
	                	e.printStackTrace();
	                 }
               } else {
            	   ExtendElement.replaceElementContext(td, getPage()
     	                 .getDocument().createTextNode(
     	                      ((HTMLTableModel)model).getColumnName(j)));
               }
           }
    	   Element headElement = (Element) tableHeadElement
               .cloneNode(true);
       	   Element tdElement = (Element) (ExtendElement.findElements(headElement,
       			          "type", "td").get(0));
           // After the data header cells, the head template's other td cells are appended in order
           // as fixed trailing columns.
           tdElement.getParentNode().removeChild(tdElement);
           NodeList nl = headElement.getElementsByTagName("td");
           for(int i = 0;i<nl.getLength();i++)
           {
        	   Element td = (Element)nl.item(i).cloneNode(true);
 	          
 	           template.appendChild(td);
 	           
           }
       }
    }
    
    protected void createTableRows(int start, int end)
    {
        if(model instanceof HTMLLazyTable){
            HTMLLazyTable lazy = (HTMLLazyTable)model;
            lazy.loadData(start,end);
        }
        Element tablebody = (Element) element.getElementsByTagName("tablebody")
                .item(0);
        int count = ((HTMLTableModel)model).getRowCount();
        // end is exclusive and capped at the row count, so start 10 and end 20 with 15 rows render
        // rows 10 to 14.
        for (int i = start; i < end && i < count; i++)
        {
        	int k=rowType.size();
        	// i%k picks the row template: with 2 templates, rows 0, 1, 2 use the first, second,
        	// first.
        	Element tableLineElement = (Element) ((Element) rowType.get(i%k)).cloneNode(true);
    		Element tr = (Element)tableLineElement.cloneNode(true);
    		ExtendElement.removeNodes(tr, "template");
        	tablebody.appendChild(tr);
        	
            int j;
            for (j = 0; j <((HTMLTableModel)model).getColumnCount(); j++)
            {
                Element tdElement = (Element) (ExtendElement.findElements(
                        tableLineElement, "type", "td").get(0));
                Element td = (Element) tdElement.cloneNode(true);
                ((Element)tr.getElementsByTagName("template").item(0)).appendChild(td);
                ((HTMLTableModel)model).modifyCellValue(td, getPage()
                        .getDocument(), i, j);

            }
        	
        	Element tableBodyElement = (Element) ((Element) rowType.get(i%k)).cloneNode(true);
            //追加行模板中除数据列模板外的其余列，列号接在数据列之后
            Element td = (Element) (ExtendElement.findElements(
                    tableBodyElement, "type", "td").get(0));
            td.getParentNode().removeChild(td);
            NodeList ls=tableBodyElement.getElementsByTagName("td");
            for(int n=0;n<ls.getLength();n++)
            {
            	Element tdE=(Element)ls.item(n).cloneNode(true);
            	((Element)tr.getElementsByTagName("template").item(0)).appendChild(tdE);
            	((HTMLTableModel)model).modifyCellValue(tdE, getPage()
            			.getDocument(), i, n+j);
            }
 
        }
    }
    /* 设置数据查询条件 */
    public void setCondition(Hashtable condition)
    {
    	((HTMLTableModelAdapter)model).setCondition(condition);
    }
}
