/*
 * Carries out bulk deletions requested from list pages: each public method takes a list of
 * selected ids and resolves them to parameters, entities, workflow form transfers, resources,
 * forum spaces, posts or mail before deleting them. Several methods report back through the
 * component's page with showMessage, either an alert naming items kept because they are still in
 * use or a script that resubmits the first form to refresh the list. Values of one fixed parameter
 * name are protected by the space-delimited set built in getLinkMan. Stylesheet files are removed
 * from the folder read from the css path property, only when they resolve inside it.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.parameter.Parameter;
import com.syratra.parameter.ParameterValue;
import com.syratra.resource.BasicResource;
import com.syratra.user.User;
import com.syratra.website.Content;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;
import com.syratra.workflow.support.FormTransferManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class MoreDelete {
	/**
	 * getinstance returns this field; because the constructor also assigns self, any later new
	 * MoreDelete() replaces the shared instance.
	 */
	private static MoreDelete self = new MoreDelete();
	private String path = "";
	public MoreDelete() {
		try {
			self = this;
			if(path!=null && path.equals("")){
				// path starts empty, so every construction reads the css path property; a failure
				// becomes a RuntimeException, which during static initialization surfaces as
				// ExceptionInInitializerError.
				path = PropertiesService.getProperty("css", "path");
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static MoreDelete getinstance() {
		return self;
	}
	public void paramDelete( LinkedList changed,
			 User user, HTMLBasicComponent comp) throws Exception {
		Iterator iter = changed.iterator();
		String id="";
		while (iter.hasNext()) {
			id = (String) iter.next();
			
			deleteParamter(id, comp);
		}
		
		// The page's onload script, when present, is prefixed to the resubmit call, so init()
		// becomes init();document.forms[0].submit().
		String onload = comp.getPage().getElement().getAttribute("onload");
		if (onload!=null && !onload.equals("")) {
			comp.getPage().showMessage( onload + ";document.forms[0].submit()");
		}else{
		    comp.getPage().showMessage("document.forms[0].submit()");	
	    }
	}
	public void parameterValueDelete( LinkedList changed, HTMLBasicComponent comp) throws Exception {
		Iterator iter = changed.iterator();
		String message = "";
		while (iter.hasNext()) {
			String id = (String) iter.next();
			ParameterValue paValue = new ParameterValue(id);
			Parameter pa = paValue.getParameter();
			// Values of the fixed parameter name are deleted only when no address entry uses them;
			// names in use are gathered into message, giving "A,B," for two kept values.
			if(pa.getAttributes().get("name").equals("联系人类别")){
				String linkname = getLinkMan();
				String name = (String) paValue.getAttributes().get("name");
				// The surrounding spaces make the lookup match one whole entry of getLinkMan's
				// set, so a name A does not match a class AB.
				if(linkname.indexOf(" "+name+" ")!=-1){
					message += name+",";
				}else{
					paValue.delete();
				}
			}else{
				paValue.delete();
			}
		}
			if (message!=null && !message.equals("")) {
				message="参数值"+message+"正在使用，不能删除！";
				comp.getPage().showMessage("alert('"+message+"');document.forms[0].submit()");
			}else{
			    comp.getPage().showMessage("document.forms[0].submit();");	
		    }
	}
	public void deleteParamter( String id, HTMLBasicComponent comp)throws Exception {
		 Parameter parameter = new Parameter();
		 // Values are removed before the parameter itself; for the fixed parameter name the
		 // parameter is deleted only when getParamValues afterwards reports none left, meaning
		 // every value was unused.
		 parameter.getParameters(id);
			deleteParamterValue(parameter, comp);
			if(parameter.getAttributes().get("name").equals("联系人类别")){
				LinkedList list =parameter.getParamValues();
				if(list.size()==0){
					parameter.delete();
				}
			}else{			
				parameter.delete();
		    }
	}
	public void deleteParamterValue(Parameter parameter, HTMLBasicComponent comp)throws Exception {
		String linkemanClass="";
		String name = (String) parameter.getAttributes().get("name");
		if(name!=null && name.equals("联系人类别")){
			// For the fixed parameter name this set also drives the loop below; for any other
			// parameter it stays empty, and "".indexOf(" x ") is -1, so every value is deleted.
			linkemanClass = getLinkMan();
			if(linkemanClass!=null && !linkemanClass.equals("")){
				String message ="联系人类别中的"+linkemanClass+"正在使用，不能删除！";
				comp.getPage().showMessage("alert('"+message+"')");
			}
			
		}
		LinkedList temp = parameter.getParamValues();
		Iterator iter = temp.iterator();
		ParameterValue paValue = null; 
		String pavalue=null;
		while (iter.hasNext()) {
			 paValue = (ParameterValue) iter.next();
			 pavalue =  (String) paValue.getAttributes().get("name");
			if(linkemanClass.indexOf(" "+pavalue+" ")==-1){
				paValue.delete();	
		    }	
		}
	}
	public String getLinkMan()throws Exception{
		String linkemanClass="";
		String f_class ="";
		// Scans every personaladdress entity and collects distinct f_class values, each wrapped in
		// single spaces: classes A, B, A give " A  B ".
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity","entitytype","personaladdress");
		Iterator iter = ls.iterator();
		while(iter.hasNext()){
			SimpleEntity smp = (SimpleEntity)iter.next();
			f_class = (String) smp.getAttributes().get("f_class");
			if(linkemanClass.indexOf(" "+f_class+" ")==-1 ){
				linkemanClass +=" "+f_class+" ";
			}
		}
		return linkemanClass;
	}
	public void deleteSelected( LinkedList changed,
			 User user, HTMLBasicComponent comp) throws Exception {
		Iterator iter = changed.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			SimpleEntity entity = (SimpleEntity) EntityManager.getInstance().getObject(id);
			if (entity != null) {
				entity.setLoginUser(user);
				delete(entity, comp);
			}
		}
	}
	
	public void deleteTransfer( LinkedList changed, String tableName,
			 User user, HTMLBasicComponent comp) throws Exception {
		LinkedList titles = new LinkedList();
		Iterator iter = changed.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			// Ids with no form transfer instance are deleted straight from tableName; ids whose
			// process instance cannot be found are skipped and left in place.
			FormTransferInstance fi = (FormTransferInstance) FormTransferManager.getInstance().getObject(id);
			if(fi == null){
				String sql = "delete from "+tableName+" where id='"+quoteSql(id)+"'";
				DBTools.excuteUpdate(sql);
				continue;
			}
			String processID = (String) fi.getAttributes().get("processid");
			ProcessInstance pi = ProcessInstanceManager.getProcess(processID);
			if(pi == null){
				continue;
			}
			// Only processes in the fixed end state are deleted together with their row; the
			// others keep both and add their title to one combined alert shown after the loop.
			if(pi.getState().equals("结束")){
				pi.delete();
				String sql = "delete from "+tableName+" where id='"+quoteSql(id)+"'";
				DBTools.excuteUpdate(sql);
			}else{
				String title = (String) fi.getAttributes().get(
						"title");
				titles.add(title);
			}
		}
		if (titles.size() > 0) {
			String message = "流程 "+Tools.LinkedListTostring(titles)+" 未结束，不能删除！"; 
			comp.getPage().showMessage("alert('"+quoteJs(message) +"')");
		}
	}

	// Escapes a value so it can sit inside a single-quoted script string
	private static String quoteJs(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("<", "\\u003c").replace(">", "\\u003e")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String quoteSql(String value) {
		// For example a'b becomes a''b, which the database reads back as a'b inside the quoted
		// literal.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void deletedSelectNews( LinkedList changed,
			 User user) throws Exception {
		Iterator iter = changed.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			Content entity = (Content) EntityManager.getInstance().getObject(id);
			if (entity != null) {
				entity.setLoginUser(user);
				entity.delete();
			}
		}
	}
	
	public void deleteSelectedResource( LinkedList changed,
			 User user, HTMLBasicComponent comp) throws Exception {
		Iterator iter = changed.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			BasicResource entity = (BasicResource) EntityManager.getInstance().getObject(id);
			if (entity != null) {
				// Descendants are deleted depth-first through deleteResource before the resource
				// itself, so each child goes before its parent.
				Iterator children = entity.getChildren();
				LinkedList newList = Tools.iteratorToList(children);
				if(newList.size()>0){
					deleteResource(newList,user);
				}
				entity.setLoginUser(user);
				entity.delete();
			}
		}
	}
	private void deleteResource(LinkedList list, User user) throws Exception{
		for(int i=0;i<list.size();i++){
			BasicResource resource = (BasicResource)list.get(i);
			LinkedList ls =Tools.iteratorToList(resource.getChildren()); 
			if(ls.size()>0){
				deleteResource(ls,user);
			}
			resource.setLoginUser(user);
			resource.delete();
		}
	}
	
	public void delete( SimpleEntity entity, HTMLBasicComponent comp) throws Exception {
		String entityType = (String) entity.getAttributes().get("entitytype");
		// Dispatches on entitytype: personalstyle also removes its stylesheet file, licensepolicy
		// may be refused, and every other type, including a missing one, is deleted directly.
		if (entityType != null && entityType.equals("personalstyle")) {
			doCssDelete(entity);
		} else if (entityType != null && entityType.equals("licensepolicy")) {
			doLicenseDelete(entity, comp);
		} else {
			doEntityDelete(entity);
		}
	}
	
	public void resourceDelete(){
		
	}

	private void doCssDelete( SimpleEntity entity) throws Exception {
		String fileName = (String) entity.getAttributes().get("f_stylesheetname");
		String filePath = path+"/"+fileName;
		File file = new File(filePath);
		// The file is removed only when its canonical path lies under the configured folder, so a
		// name such as ../x.css that resolves outside stays on disk; the entity record is deleted
		// either way.
		if(isInsideFolder(new File(path+"/"), file) && file.exists()){
			file.delete();
		}
		doEntityDelete(entity);
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling folder such as css2 from passing a prefix test
		// against css.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private void doLicenseDelete( SimpleEntity entity, HTMLBasicComponent comp) throws Exception {
		String licensepolicy = (String) entity.getAttributes().get("licensepolicy");

		// Entries whose licensepolicy contains this fixed text are kept and reported in an alert;
		// all others are deleted.
		if(licensepolicy!=null && licensepolicy.indexOf("统一资源管理(网络)  及其所有子")!=-1){
			String message = licensepolicy+"不能删除！";
			comp.getPage().showMessage("alert('"+message +"')");
		}else{
		   doEntityDelete(entity);
		}
	}
	
	public void forumDelete( LinkedList changed)throws Exception {
		Iterator iter = changed.iterator();
		OASpace space = null;
		String id ="";
		while (iter.hasNext()) {
			id =(String) iter.next();
			// Each id is loaded through OASpace.getOASpace and deleted in turn; postDelete does
			// the same with OAPost.getPost.
			space = OASpace.getOASpace(id);
			space.delete();
		}
	}
	
	public void postDelete( LinkedList changed)throws Exception {
		Iterator iter = changed.iterator();
		OAPost post = null;
		String id ="";
		while (iter.hasNext()) {
			id =(String) iter.next();
			post = OAPost.getPost(id);
			post.delete();
		}
	}

	private void doEntityDelete( SimpleEntity entity) throws Exception {
		entity.delete();
	}
	public void deleteMailS( LinkedList selected) throws Exception {
		Iterator iter = selected.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			Object obj = EntityManager.getInstance().getObject(id);
			
			// Ids that resolve to anything other than a Mail, or to nothing, are ignored.
			if(obj instanceof Mail){
				((Mail)obj).quiteDelete();
		    } 
		}
		
	}

	public void deletePosts( LinkedList datas, LinkedList changed, User user, HTMLBasicComponent comp) throws Exception {
		Iterator iter = changed.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			SimpleEntity entity = (SimpleEntity) EntityManager.getInstance().getObject(id);
			String entityType = "";
			if (entity.getAttributes().get("entitytype") != null) {
				entityType =(String) entity.getAttributes().get("entitytype");
			}
				// An oatheme entity ends the whole operation: it is deleted, the caller's datas
				// list is emptied and the remaining ids are not processed. Other entities are
				// removed from datas and deleted with delete(true).
				if (entityType.equals("oatheme")) {
					entity.delete();
					datas.clear();
					break;
				} else {
				datas.remove(entity);
				entity.delete(true);
				}
				
		}
	}
	
}
