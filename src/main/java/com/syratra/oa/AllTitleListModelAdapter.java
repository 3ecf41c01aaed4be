/*
 * Lists the released contents of one Column, rendering each title through a named style and
 * showing edit links only to users holding the 编辑新闻 right on it. init resolves the column from the
 * columnid or point parameter and loads its title styles from the component's titlestyle elements.
 * service then reads titlesize, loads and reverses the release list, decides hasRight and
 * numbering, and wires the page's add button. modifyCellValue relies on column, titleSize,
 * hasRight and number, so init and service must run before rendering.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;
import com.syratra.website.BasicStyle;
import com.syratra.website.Column;
import com.syratra.website.Content;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AllTitleListModelAdapter extends HTMLBasicTableModel{
	protected HTMLBasicComponent component=null;
	private Column column=null;
	/**
	 * Set in service; until then false, which hides modify and delete links and marks title links
	 * readonly.
	 */
	private boolean hasRight=false;
	private String columnID=null;
	/**
	 * service only ever clears this, so once nonumber is seen, numbering stays off for this
	 * instance.
	 */
	private boolean number=true;
	private Hashtable condition=new Hashtable();
	private int titleSize;
	private LinkedList contents=new LinkedList();
	
	public void init(HttpServletRequest request)throws Exception{
		// A column ID once set is kept, so later requests show the same column; columnid wins over
		// point.
		if(columnID==null || columnID.equals("")){
		    columnID=request.getParameter("columnid");
			if(columnID==null){
		        columnID=request.getParameter("point");
			}
		}
		column=(Column)EntityManager.getInstance().getObject(columnID);
	    column.setTitleStyles(addStyle(component.getElement()));
	}
	
	public int getColumnCount(){
		return 5;
	}
	
	public String getColumnName(int index){
		return "　";
	}
	
	public int getRowCount(){
		return contents.size();
	}
	
	public String getType(int col){
		//0、4-空白列；1-标题链接；2-修改；3-删除
		String[] types={"space","link","modify","delete","space"};
		// A col outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return types[col];
	}
	
	public void modifyCellValue(Element td,Document doc,int row,int col){
		Content cont=(Content)contents.get(row);
		try{
		if(col==1){
		        Element styles=(Element)td.getElementsByTagName("titlestyles").item(0);
		        if(styles!=null){
		        	styles.getParentNode().removeChild(styles);//先去掉元素在重新设置
		        }
		        String styleName=cont.getTitle().getStyleName();
		        BasicStyle bs=(BasicStyle)column.getTitleStyles().get(styleName);
		        if(bs==null){
		        	System.out.println("在'" +column.getPath() +"'栏目中找不到名称为 ‘" + styleName+"’ 的风格元素");
		        }
		        // getTitleElement fills the column's shared style element with this row's release
		        // time in place, and the clone gives the cell its own copy.
		        Element styleElement=bs.getSelfElement();
		        styleElement=getTitleElement(styleElement,cont);
	    	    td.appendChild(styleElement.cloneNode(true));
				LinkedList links=ExtendElement.findElements(td,"type","link");
				Element link=(Element)links.get(0);
				String value=link.getAttribute("onclick");
				value=value.replaceAll("id=", "id=" + cont.getID());
			    value=value.replaceAll("templatename=","templatename="+(String)cont.getAttributes().get("templatenames"));
				// Without the right, &readonly=readonly goes before the last single quote:
				// open('x?id=5') becomes open('x?id=5&readonly=readonly').
				if(!hasRight){
				    int quotePos=value.lastIndexOf("'");
				    String front=value.substring(0,quotePos);
				    String after=value.substring(quotePos,value.length());
				    value=front+"&readonly=readonly"+after;
				}
				link.setAttribute("onclick",value);
		        String titleContent=cont.getTitle().getTitleContent();//得到新闻标题
		        if(number){
		    	    titleContent=getNumber(row)+titleContent;//将内容前面加上编号
		        }
				// The test is >= and the number prefix counts: with titleSize 10, a title that
				// reaches 10 characters after 1. is added is cut to 7 plus ...
				if(titleContent.length()>=titleSize){//标题超长时截断
					ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent.substring(0,titleSize-3)+"..."));
				}else{
					ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));
				}
				//将td中的content子元素移掉  
				NodeList nl=td.getElementsByTagName("content");
				if(nl.getLength()>0){
					Element contentElement=(Element)nl.item(0);
					contentElement.getParentNode().removeChild(contentElement);
				}
		}else if(col==2 || col==3){
			Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
		    // Users without the right lose the modify and delete links entirely.
		    if(hasRight){
		       String str=e.getAttribute("onclick");
			   str=str.replaceAll("id=", "id=" + cont.getID());
			   e.setAttribute("onclick",str);
			}else{
			   e.getParentNode().removeChild(e);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setComponent(HTMLBasicComponent component){
		this.component=component;
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		//通过title元素的属性titlesize确定标题的显示长度
		Element element=component.getElement();
		// getAttribute returns an empty string for a missing titlesize, which makes parseInt
		// throw.
		titleSize=Integer.parseInt(element.getAttribute("titlesize"));
		if(condition.size()==0){
		    contents=(LinkedList)column.getRelease();
		}else{
			contents=(LinkedList)column.getRelease(condition);
		}
		Collections.reverse(contents);
        // 预览区应该有添加新闻的按钮
        String templatename=request.getParameter("templatename");
        Element e=null;
		// Without an add button on the page e stays null and the add button handling below is
		// skipped.
		try{
            e=(Element)ExtendElement.findElements(component.getPage().getElement(),"buttontype","add").get(0);
		}catch(Exception ex){
			e=null;
		}
        // The add link and column name label are filled only when the request names a non-empty
        // templatename.
        if(e!=null && templatename!=null && !templatename.equals("")){
            Element addLink=(Element)ExtendElement.findElements(e,"type","link").get(0);
            String value=addLink.getAttribute("onclick");
            value=value.replaceAll("columnid=", "columnid=" + column.getID());
            addLink.setAttribute("onclick",value);
            Element columnName=(Element)ExtendElement.findElements(this.component.getElement(),"type","columnname").get(0);
            ExtendElement.replaceElementContext(columnName,component.getPage().getDocument().createTextNode((String)column.getAttributes().get("name")));
        }
        User user=(User)request.getSession().getAttribute("loginUser");
        // hasRight is decided after the add button is wired; it then removes the button for users
        // without the right and steers modifyCellValue.
        hasRight=LicensePolicyTool.hasRight(user,column,"编辑新闻");
        if(!hasRight && e!=null){
            e.getParentNode().removeChild(e);
        }
        String nonumber=component.getElement().getAttribute("nonumber");
        if(nonumber!=null && nonumber.equals("nonumber")){
            number=false;
        }
    }

    /**
     * Maps each titlestyle descendant's name to a BasicStyle built from it; a repeated name keeps
     * the last element.
     */
    public Hashtable addStyle(Element e)throws Exception{
        Hashtable result=new Hashtable();
        NodeList list=e.getElementsByTagName("titlestyle");
        for(int i=0;i<list.getLength();i++){
            Element ee=(Element)list.item(i);
            String name=ee.getAttribute("name");
            BasicStyle style=new BasicStyle(ee);
            style.setName(name);
            result.put(name,style);
        }
        return result;
    }
    
    public void setCondition(String condition){
    }

    public void setCondition(Hashtable ht){
    	   condition=ht;
    }

    public void updatePageElement(HTMLBasicComponent c)throws Exception{
    }

    /**
     * Writes the content's releasetime in 【】 brackets into the first releasetime element; with
     * showtime=showtime a value longer than 16 characters keeps its first 16.
     */
    private Element getTitleElement(Element e,Content c){
        NodeList nl=e.getElementsByTagName("releasetime");
        if(nl.getLength()>0){
            Element time=(Element)nl.item(0);
            String t=(String)c.getAttributes().get("releasetime");
            String showtime=component.getElement().getAttribute("showtime");
            if(showtime!=null && showtime.equals("showtime")){
                String rt=t.length()>16?t.substring(0,16):t;
                ExtendElement.replaceElementContext(time,"【"+rt+"】");
            }else{
                ExtendElement.replaceElementContext(time,"【"+t+"】");
            }
        }
    return e;
    }

    /**
     * Turns the zero-based row into a one-based label, so row 0 gives 1.
     */
    private String getNumber(int row){
    	row=row+1;
        return Integer.toString(row)+".";
    }
}
