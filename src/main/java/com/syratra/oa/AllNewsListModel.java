/*
 * Lists the Content entities whose editoruser attribute equals the session user's ID, optionally
 * narrowed by substring conditions, in reversed load order. service must run before getRowCount or
 * modifyCellValue, since it sets loginUser and contents. Checkbox clicks accumulate in checkChange
 * across requests and are deleted as one batch when action is deleteselected. modifyCellValue
 * fills each cell from the row's Content and writes its ID into link handlers.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.website.Content;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllNewsListModel  extends HTMLBasicTableModel{
	protected HTMLBasicComponent component=null;
	/**
	 * IDs toggled by checkbox clicks, kept across requests until a batch delete clears them.
	 */
	protected LinkedList checkChange=new LinkedList();
	protected LinkedList contents=null;
	protected User loginUser=null;
	/**
	 * Attribute name to required substring; when empty, service loads without filtering.
	 */
	private Hashtable condition=new Hashtable();

	public void init(HttpServletRequest request)throws Exception{
	}

	public int getColumnCount(){
		return 12;
	}

	public String getColumnName(int index){
		if(index==0){
			return "标题";
		}else if(index==1){
			return "所在栏目";
		}else if(index==2){
			return "采编日期";
		}else if(index==3){
			return "开始发布日期";
		}else if(index==4){
			return "停止发布日期";
		}else if(index==5){
			return "状态";
		}
		return "";
	}

	public int getRowCount(){
		return contents.size();
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		loginUser=(User)request.getSession().getAttribute("loginUser");
		// changed runs after loginUser is set because a batch delete passes that user, and before
		// contents is reloaded.
		changed(request);
		if(condition.size()==0){
			contents=getEditorContents(loginUser);
		}else{
			contents=getEditorContents(loginUser,condition);
		}
		// Reverses in place, so the last entity EntityManager returned becomes row 0.
		Collections.reverse(contents);
	}
	
	private void changed(HttpServletRequest request)throws Exception{
		String action=request.getParameter("action");
		String re= request.getParameter("resultdarpent_" + component.getName());
		// Each parsed ID toggles membership: with checkChange holding a and parsed values a and b,
		// a is removed and b added, leaving only b.
		LinkedList v=Tools.stringToLinkedList(re);
		for(int i=0;i<v.size();i++){
			if(checkChange.contains(v.get(i))){
				checkChange.remove(v.get(i));
			}else{
				checkChange.add(v.get(i));
			}
		}
		if(action!=null && checkChange.size()>0 && action.equals("deleteselected")){//删除所有记录
			MoreDelete.getinstance().deletedSelectNews(checkChange,loginUser);
			checkChange.clear();
		}			
	}	
	
	public String getType(int col){
		//设置列属性  0、11-空白列；1-选择框；2-标题链接；8-详细信息；9-修改；10-删除；其余为普通 td
		if(col==0 || col==11){
			return "space";
		}else if(col==1){
			return "checkbox";
		}else if(col==2){
			return "link";
		}else if(col==8){
			return "detail";
		}else if(col==9){
			return "modify";
		}else if(col==10){
			return "delete";
		}
		return "td";
	}

	public void modifyCellValue(Element	td,Document	doc,int	row,int	col)	{ 
		Content cont=(Content)contents.get(row);
		if(col==1){
			Element e=(Element)ExtendElement.findElements(td,"type","checkbox").get(0);
			e.setAttribute("name", cont.getID());
			String onclick=e.getAttribute("onclick");
			// Every occurrence of result becomes resultdarpent_<component name>, the parameter
			// changed reads, so clicks reach checkChange.
			onclick=onclick.replaceAll("result","resultdarpent_" + component.getName());
			e.setAttribute("onclick",onclick);
		}else if(col==2){
			LinkedList links=ExtendElement.findElements(td,"type","link");
			if(links.size()!=0){
				Element link=(Element)links.get(0);
				String value=link.getAttribute("onclick");
				value=value.replaceAll("id=","id="+cont.getID());
				value=value.replaceAll("templatename=","templatename="+(String)cont.getAttributes().get("templatenames"));
				link.setAttribute("onclick",value);
			}
			String titleContent=cont.getTitle().getTitleContent();
			String titleSize=component.getElement().getAttribute("titlesize");
			// titlesize must be an integer; a title longer than it keeps titlesize-3 characters
			// plus ..., so with 10 a 14-character title shows 7 characters and ..., while a
			// 10-character title stays whole.
			if(titleContent.length()>Integer.parseInt(titleSize)){
				titleContent=titleContent.substring(0,Integer.parseInt(titleSize)-3)+"...";
			}
			ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));
		}else if(col==3){
			LinkedList ll=cont.getColumn().getParentsWithoutRoot();
			String nodes="";
			// Walks the ancestor list backwards, so [x, y] yields y>x> followed by the column
			// name.
			for (int i=ll.size()-1;i>=0;i--){
				nodes+=ll.get(i)+">";
			}
			String name=(String)cont.getColumn().getAttributes().get("name");
			ExtendElement.replaceElementContext(td,doc.createTextNode(nodes+name));
		}else if(col==4){
			String time=(String)cont.getAttributes().get("finishtime");
			// A finishtime shorter than 10 characters or missing makes this throw.
			ExtendElement.replaceElementContext(td,doc.createTextNode(time.substring(0,10)));
		}else if(col==5){
			String start=(String)cont.getAttributes().get("startdate");
			if(start==null){
				start="";
			}
			ExtendElement.replaceElementContext(td,doc.createTextNode(start));
		}else if(col==6){
			String end=(String)cont.getAttributes().get("enddate");
			if(end==null){
				end="";
			}
			ExtendElement.replaceElementContext(td,doc.createTextNode(end));
		}else if(col==7){
			ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("state")));
		}else if(col==8 || col==9){
			LinkedList links=ExtendElement.findElements(td,"type","link");
			Element link=(Element)links.get(0);
			String value=link.getAttribute("onclick");
			value=value.replaceAll("id=","id="+cont.getID());
			link.setAttribute("onclick",value);
		}else if(col==10){
			LinkedList links=ExtendElement.findElements(td,"type","link");
			Element link=(Element)links.get(0);
			String value=link.getAttribute("onclick");
			value=value.replaceAll("id=","id="+cont.getID());
			link.setAttribute("onclick",value);
		}
	}

	public void setComponent(HTMLBasicComponent component){
		this.component=component;
	}

	public void updatePageElement(HTMLBasicComponent c)throws Exception{
	}
	
	public void setCondition(String condition){
	}

	public void setCondition(Hashtable ht){
		condition=ht;
	}

    /**
     * Keeps contents whose editoruser equals the user's ID; a missing editoruser never matches,
     * since equals gets null.
     */
    public LinkedList getEditorContents(User user)throws Exception{
    	String userid=user.getID();
    	LinkedList result=new LinkedList();
    	LinkedList contents=null;
    	contents=EntityManager.getInstance().getObjects("com.syratra.website.Content");
		Iterator iter=contents.iterator();
		while(iter.hasNext()){
			Content content=(Content)iter.next();
	        String id=(String)content.getAttributes().get("editoruser");
		    if(userid.equals(id)){
		    	result.add(content);
		    }
		}
        return result;
    }
    
    /**
     * Each matching content is added, then removed once any condition fails, so only contents
     * passing every condition remain.
     */
    public LinkedList getEditorContents(User user,Hashtable ht)throws Exception{
    	LinkedList list=new LinkedList();
	    String userid=user.getID();
	    LinkedList contents=null;
	    contents=EntityManager.getInstance().getObjects("com.syratra.website.Content");
		Iterator iter=contents.iterator();
		while(iter.hasNext()){
			Content content=(Content)iter.next();
		    String id=(String)content.getAttributes().get("editoruser");
		    if(userid.equals(id)){
		    	list.add(content);
		        Enumeration en=ht.keys();
		        while(en.hasMoreElements()){
		        	String name=(String)en.nextElement();
		        	String value=(String)ht.get(name);
			    	if(setSearchResult(content,name,value)){
			    		list.remove(content);
			    	}
			    }
		    }	
	    }
	   return list;
    }
    
    /**
     * True means a mismatch: value annual report with searchValue report gives false and the
     * content stays; a missing attribute throws.
     */
    private boolean setSearchResult(Content con,String name,String searchValue){
        String value=(String)con.getAttributes().get(name);
        if(value.indexOf(searchValue)==-1){
		    return true;
	    }
	    return false;
    }
}
