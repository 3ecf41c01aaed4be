/*
 * Builds the rows of a forum board's topic list and fills each cell of an HTML table template from
 * them. init resolves the board from the "point" parameter and caches the login user's resources
 * and rights. service then applies pending deletions, reloads the board's posts (pinned ones
 * first) and runs the lock toggle and the title search. modifyCellValue is then called per cell,
 * and updatePageElement strips buttons the user has no right to. setComponent must come before
 * init, because init already reads the component's element.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OAThemeTableModel implements HTMLTableModel {
	private User loginUser=null;
	/**
	 * Ids toggled across requests by deleteEntity; kept between service calls until a delete runs.
	 */
	protected LinkedList changed=new LinkedList();
	protected String parameterValue="";
	protected LinkedList datas=new LinkedList();//必须有，用来存放各个数据项
	protected String parentID=null;//父节点的ID号，即板块的ID号
	protected Resource resource=null;
	public HTMLBasicComponent component= null;//在init之后不能为null
	protected String themeid=null;
	private String condition="";
	/**
	 * Both are filled once per instance in init and reused by service and updatePageElement.
	 */
	private Collection userResources;
	private Collection userRights;

	public int getColumnCount() {
		// Matches the length of the types array in getType, so every column index has a type.
		return 11;
	}

	public String getColumnName(int col) {
		// Only columns 0 to 5 carry a header; higher indexes get an empty name, not an index
		// error.
		if(col>5){
			return "";
		}
		String[] names={"","标题","作者","回复","查看","最后发表"};
		return names[col];
	}
	public String getColumnEname(int col) {
		return "";
	}
	public Object getDatas() {
		return null;
	}
	public int getRowCount() {
		return datas.size();
	}
	public String getType(int col){
		// Indexed by column, so the switch in modifyCellValue must stay aligned with this order: 1
		// check, 2 image, 3 link, and so on up to 9 delete.
		String[] types={"space","check","image","link","author","td","td","lastpost","lock","delete","space"};
		return types[col];
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	/**
	 * Fills one cell of the template row for the post at the given row, choosing the work by
	 * column; columns 1, 8 and 9 are gated by the right named in the cell's righttype attribute.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col){
		try{
			OAPost theme =(OAPost)this.datas.get(row);
			String id = theme.getID();
			LinkedList posts=theme.getReplyPosts();
			int reply = posts.size();//回复的次数
			OAPost lastReply = theme.getLastReplyPost();
			String righttype = td.getAttribute("righttype");
			if(col==1){//选择框
	        	// Without the right the cell is emptied; with it the checkbox is named by the post
	        	// id, which is how selected ids reach the request.
	        	if(LicensePolicyTool.hasRight(loginUser, resource, righttype)){
		        	Element checkbox = (Element)(ExtendElement.findElements(td, "type", "checkbox").get(0));
		    		checkbox.setAttribute("name", id);
	        	}else{
	        		ExtendElement.removeChilds(td);
	        	}
			}else if(col==2){
				 Element image = (Element)(ExtendElement.findElements(td, "type", "image").get(0));
		        // The last reply's time and the reply count pick one of four icons in
		        // replacePostIcon.
		        long last =lastReply.getTime();
		        replacePostIcon(image,reply, last);
			}else if (col==3){
				String isTop = (String)theme.getAttributes().get("f_istop");
				Element top = (Element) (td.getElementsByTagName("top").item(0));
				// The pin marker is removed only when f_istop is exactly "false"; a missing value
				// leaves it shown.
				if(isTop!=null && isTop.equals("false")){
					top.getParentNode().removeChild(top);
				}
				String title =(String)theme.getAttributes().get("title");
				Element link =(Element)(ExtendElement.findElements(td, "type", "link").get(0));
				String onclick = link.getAttribute("onclick");
				// Fills the id and board placeholders of the template's onclick; the board id
				// comes from the "point" parameter read in init.
				onclick = onclick.replaceAll("id=#nodeid#","id="+id);
				onclick = onclick.replaceAll("parentid=#parentid#","parentid="+parentID);//此处的parent就是当前的板块（resource）
				link.setAttribute("onclick", onclick);
				ExtendElement.replaceElementContext(link, doc.createTextNode(title));
			}else if(col==4){
				Element link =(Element)(ExtendElement.findElements(td, "type", "link").get(0));
				String userid = (String)theme.getAttributes().get("userid");
				String nickname = ForumTool.processNickname(link, userid);
				ExtendElement.replaceElementContext(link, doc.createTextNode(nickname));
				Element context = (Element)(td.getElementsByTagName("context").item(0));
				String time = (String)theme.getAttributes().get("f_issuetime");
				// Keeps the first ten characters, the date part of the issue time.
				ExtendElement.replaceElementContext(context, doc.createTextNode(time.substring(0, 10)));//去掉后面几位的时间
			}else if(col==5){
				ExtendElement.replaceElementContext(td, doc.createTextNode(Integer.toString(reply)));
			}else if(col==6){
				String view = (String)theme.getAttributes().get("f_viewcount");
				// A missing or empty view count is shown as "0".
				if(view==null || view.equals(""))
					view="0";
				ExtendElement.replaceElementContext(td,doc.createTextNode(view));
			}else if(col==7){
				Element context = (Element)(td.getElementsByTagName("context").item(0));
				String time = (String)lastReply.getAttributes().get("f_issuetime");
				ExtendElement.replaceElementContext(context, doc.createTextNode(time));	
				Element link =(Element)(ExtendElement.findElements(td, "type", "link").get(0));
				String userid = (String)lastReply.getAttributes().get("userid");
				String nickname = ForumTool.processNickname(link, userid);
				ExtendElement.replaceElementContext(link, doc.createTextNode(nickname));
			}else if(col==8){
	        	if(LicensePolicyTool.hasRight(loginUser, resource, righttype)){
		        	Element image = (Element)(ExtendElement.findElements(td, "type", "image").get(0));
					String onclick = image.getAttribute("onclick");
					onclick = onclick.replaceAll("'themeid'","'"+id+"'");
					image.setAttribute("onclick", onclick);
					String isLock = (String)theme.getAttributes().get("f_islock");
					// For a locked post the icon and tooltip switch to the unlock variant; the
					// onclick already carries the post id.
					if(isLock!=null && isLock.equals("true")){
						String src = image.getAttribute("src");
						src = src.replaceAll("lock","unlock");
						image.setAttribute("src", src);
						String title = image.getAttribute("title");
						title = title.replaceAll("锁定","开锁");
						image.setAttribute("title", title);
					}
	        	}
	        	else{
	        		ExtendElement.removeChilds(td);
	        	}
			}else if(col==9){
	        	if(LicensePolicyTool.hasRight(loginUser, resource, righttype)){
		        	 Element link =(Element)(ExtendElement.findElements(td, "type", "link").get(0));
					 String onclick = link.getAttribute("onclick");
					 // Replaces "title" with title_id and then "id" with the post id in the delete
					 // link's onclick.
					 onclick = onclick.replaceAll("title", (String)theme.getAttributes().get("title")+"_"+id);
					 onclick = onclick.replaceAll("id", id);
					 link.setAttribute("onclick", onclick);
	        	}else{
	        		ExtendElement.removeChilds(td);
	        	}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Reads the user from the session and the board from "point"; replaceModerator needs both the
	 * component and the resource.
	 */
	public void init(HttpServletRequest request) throws Exception{
		loginUser = (User)request.getSession().getAttribute("loginUser"); 
		parentID=request.getParameter("point");
		resource=(Resource)(EntityManager.getInstance().getObject(parentID));
		replaceModerator();
		// Cached only when still null, so later init calls on the same instance keep the first
		// values.
		if(userResources == null){
			 userResources = LicensePolicyTool.getResource(loginUser);
		}
		if(userRights == null){
			 userRights = LicensePolicyTool.getRightType(loginUser, resource);
		}
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		loginUser = (User)request.getSession().getAttribute("loginUser");
		String action=request.getParameter("action");
		parameterValue=component.getElement().getAttribute("deletetype");
		// Deletions run before the reload so removed posts do not appear in this response.
		this.deleteEntity(request, action, component);
		// Posts are loaded only when the board is among the user's resources; otherwise datas
		// keeps its previous contents.
		if(userResources.contains(resource)){
			if(parentID!=null	&&	!parentID.equals("")){
				Hashtable ht =new Hashtable();
				ht.put("parentid", parentID);
				ht.put("f_istop", "true");
				LinkedList first= EntityManager.getInstance().getObjects("com.syratra.oa.OAPost", ht);
				LinkedList last =  EntityManager.getInstance().getObjects("com.syratra.oa.OAPost", "parentid", parentID);
				// Drops pinned posts from the full list so no post is listed twice.
				last.removeAll(first);
				this.datas.clear();
				// Each group is sorted separately, so pinned posts stay above the rest whatever
				// their reply times.
				Collections.sort(first,new TitlePostComparator());
				this.datas.addAll(first);
				Collections.sort(last,new TitlePostComparator());
				this.datas.addAll(last);
				//把有回复的帖子的标题与ID号用逗号连接，最后加上“主题”，填入resourcename元素
				Iterator iter=datas.iterator();
				String id="";
				String title="";
				String resourceName="";
				OAPost post=null;
				while(iter.hasNext()){
					post=(OAPost)iter.next();
					LinkedList list=post.getReplyPosts();
					if(list.size()>0){
						id=(String)(post.getAttributes().get("id"));
						title=(String)post.getAttributes().get("title");
						resourceName=resourceName+title+"_"+id+",";
					}
				}
				// With two replied posts "A" (id 7) and "B" (id 9), the value becomes
				// "A_7,B_9,主题".
				resourceName=resourceName+"主题";
				LinkedList list=ExtendElement.findElements(component.getPage().getElement(), "resourcename", "resourcename");
				if(list.size()>0){
					Element e=(Element)list.get(0);
					e.setAttribute("value", resourceName);
				}
			}
		}
		// A themeid parameter flips that post's lock flag in the store.
		themeid=request.getParameter("themeid");
		if(themeid!=null && !themeid.equals("")){
			this.disposeLock();
		}
		// The search filters the list just built, so it only narrows the loaded posts.
		if(condition !=null && !condition.equals("")){
			disposeSearch();
		}
	}
	private void disposeSearch()throws Exception{
		Hashtable ht=new Hashtable();
		// Takes the text between the first and last %, so "%abc%" yields "abc"; it needs two %
		// marks.
		String cond=condition.substring(condition.indexOf("%")+1,condition.lastIndexOf("%"));		
		// Re-reads the ISO-8859-1 bytes with the platform charset to recover non-Latin text sent
		// in the request.
		cond=new String(cond.getBytes("iso8859-1"));		
		ht.put("title",cond);
		LinkedList list=EntitiesSearchFilter.getInstance().filter(ht,datas);				
		// An empty or null filter result leaves datas empty.
		datas.clear();
		if(list!=null && list.size()>0){
			datas.addAll(list);
		}
	}
	private void disposeLock() throws Exception{
		// "false" becomes "true" and "true" becomes "false"; any other value is left as is, but
		// update still runs.
		OAPost theme=(OAPost)EntityManager.getInstance().getObject(themeid);
		String isLock = (String)theme.getAttributes().get("f_islock");
		if(isLock!=null && isLock.equals("false")){
			theme.getAttributes().put("f_islock", "true");
		}else if("true".equals(isLock)){
			theme.getAttributes().put("f_islock","false");
		}
		theme.update();
	}
    public void  setComponent(HTMLBasicComponent component){
    	this.component=component;
    }
    //number为主题回复的条数，超过10的进行特殊的处理；time是最后回复的时间，与当前时间比较
	public void replacePostIcon(Element image,int number,long time){
		String now=Tools.getTimeOfToday();
		// Keeps characters 0-3, 5-6, 8-9, 11-12 and 14-15, so a year-month-day hour:minute text
		// becomes a twelve-digit number.
		now=now.substring(0,4)+now.substring(5,7)+now.substring(8,10)+now.substring(11,13)+now.substring(14,16);
        // A difference under 1200 selects the "new" icons; more than 10 replies selects "more", so
        // exactly 10 gives "less".
        if(Long.parseLong(now)-time<1200){
           if(number>10){
        	    image.setAttribute("src", "../images/new_more.gif");
           }else{
        	    image.setAttribute("src", "../images/new_less.gif");
           }
        }else{
           if(number>10){
	           image.setAttribute("src", "../images/old_more.gif");
           }else{
        	   image.setAttribute("src", "../images/old_less.gif");
           }
        } 
	}
	public void updatePageElement(HTMLBasicComponent comp) throws Exception{
		// Removes each right button whose righttype is not in the cached rights, and empties the
		// select-all cell the same way.
		LinkedList found = ExtendElement.findElements(this.component.getElement(), "rightbutton", "rightbutton");
		if(found.size() > 0){
			Iterator iter = found.iterator();
			while(iter.hasNext()){
				Element rb = (Element)iter.next();
		        String righttype = rb.getAttribute("righttype");
		        if(!this.userRights.contains(righttype)){
		        	rb.getParentNode().removeChild(rb);
		        }
			}
		}
		found = ExtendElement.findElements(this.component.getElement(), "allcheck", "allcheck");
		if(found.size() > 0){
			Element allcheck = (Element)found.get(0);
			String righttype = allcheck.getAttribute("righttype");
			if(!this.userRights.contains(righttype)){
				ExtendElement.removeChilds(allcheck);
			}
		}
	}
	
	class TitlePostComparator implements Comparator{
		public TitlePostComparator(){
		}
		/**
		 * Orders posts by the issue time of their last reply, latest first, comparing the time
		 * strings as text; every post needs a last reply.
		 */
		public int compare(Object obj1,Object obj2){
			OAPost post1=(OAPost)obj1;
			OAPost post2=(OAPost)obj2;
			OAPost reply1=post1.getLastReplyPost();
			OAPost reply2=post2.getLastReplyPost();
			String time1=reply1.getIssueTime();
			String time2=reply2.getIssueTime();
			
			return time2.compareTo(time1);
		}
	}	
	protected void deleteEntity(HttpServletRequest request,String action,HTMLBasicComponent comp )throws Exception{
		String resultValue=request.getParameter("resultdarpent_" +comp.getName());
		// Each submitted id is added if absent and removed if present, so an id sent twice cancels
		// out.
		LinkedList values=Tools.stringToLinkedList(resultValue);
		for(int i=0;i<values.size();i++)
			if(changed.contains(values.get(i)))
				changed.remove(values.get(i));
			else
				changed.add(values.get(i));
		// Deletes only on "deleteselected" with ids pending; deletetype "板块" deletes boards,
		// anything else deletes posts, and the set is cleared afterwards.
		if(action!=null &&changed.size()>0 && action.equals("deleteselected")){
			if( parameterValue!=null && parameterValue.equals("板块")){
				    MoreDelete.getinstance().forumDelete(changed);
			}else{
					MoreDelete.getinstance().postDelete(changed);
			}
			changed.clear();
		}
	}
	protected void replaceModerator(){
		  // Writes the board's moderator list into the first element named "moderators"; the
		  // resource must be an OASpace.
		  Element element=(Element)(ExtendElement.findElements(this.component.getElement(),"name", "moderators").get(0));
		  String moderators=ForumTool.getModerators((OASpace)this.resource);
		  ExtendElement.replaceElementContext(element, moderators);
	}
}
