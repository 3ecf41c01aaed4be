/*
 * Table model listing the children of the resource named by the request's `point` parameter, or of
 * the root's children when none is given. Its nine columns hold a checkbox, an icon, the name, and
 * up, down, modify and delete links. `service` first applies any up or down reorder. For the
 * `browseGI` system it then toggles checked rows, deletes them on `deleteselected`, and moves them
 * under a destination set by `MultiResourceMoveTreeModel`. Finally it reloads the row list.
 * `modifyCellValue` writes each row's ID into the cell's links and controls.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.MoreDelete;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResourceBasicTableModel extends HTMLBasicTableModel{
    /**
     * Null means the root's children are listed.
     */
    private String parentID=null;
    /**
     * Null until `service` runs, so `getRowCount` and `modifyCellValue` need `service` first.
     */
    private LinkedList resources=null;
    protected String systemName=null;
    /**
     * IDs of checked rows, kept across requests; each submission toggles the IDs it reports, and
     * only a delete clears the list.
     */
    protected LinkedList checkChange=new LinkedList();
    private HTMLBasicComponent component;
    /**
     * Set from the tree popup; `moveMultiResouce` resets it to null after one pass.
     */
    private Resource destinationResource=null;

    
    public void init(HttpServletRequest request)throws Exception{
        parentID=request.getParameter("point");
        loginUser = (User) request.getSession().getAttribute("loginUser");
    }

    public int getColumnCount(){
        // Matches the nine entries of the `types` array in `getType`.
        return 9;
    }

    public String getColumnName(int index){
        if(index==1)
            
            return getShowName();
        return "";
    }
    private String getShowName(){
        // An `en` attribute on the component's element switches the header to English.
        if(component.getElement().hasAttribute("en"))
            return "Resource Name";
        return "资源名称";
    }

    public String getColumnEname(int index){
        if(index==1)
            return "name";
        return "";
    }


    public Object getDatas(){
        return resources;
    }

    public int getRowCount(){
        return resources.size();
    }
    
    public void up(HttpServletRequest request){
        try {
            String id=request.getParameter("id");
            BasicResource res=(BasicResource)EntityManager.getInstance().getObject(id);
            // Siblings in current order; `pos` is the row's place among them.
            LinkedList list=Tools.iteratorToList(res.getParent().getChildren());
            int pos=list.indexOf(res);
            // Already first, so there is nothing to swap.
            if(pos==0)
                return;
            BasicResource upRes=(BasicResource)list.get(pos-1);
            BasicResource parent=(BasicResource)upRes.getParent();
            parent.switchPostion(upRes,res);
            
        } catch (Exception ex) {
            // Lookup failures are rethrown unchecked, since `up` declares no exceptions.
            throw new RuntimeException(ex);
        }
        
    }
    
    public void down(HttpServletRequest request){
        try {
            String id=request.getParameter("id");
            BasicResource res=(BasicResource)EntityManager.getInstance().getObject(id);
            LinkedList list=Tools.iteratorToList(res.getParent().getChildren());
            int pos=list.indexOf(res);
            // Already last, so there is nothing to swap.
            if(pos==list.size()-1)
                return;
            BasicResource downRes=(BasicResource)list.get(pos+1);
            BasicResource parent=(BasicResource)downRes.getParent();
            parent.switchPostion(downRes,res);
            
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
    }

    public void service(HttpServletRequest request,
                        HttpServletResponse response)throws Exception{
        String action=request.getParameter("action");
        if(action!=null&&action.equals("up")){
            up(request);
        }else if(action!=null&&action.equals("down")){
            down(request);
        }
        systemName=component.getElement().getAttribute("systemname");
        
        if(systemName!=null&&systemName.equals("browseGI")){
        	// Toggling and deleting run before the move, so the move sees the checked set
        	// including this request's toggles.
        	deleteResource(request,component);
        	if(destinationResource!=null)
        	moveMultiResouce(request,component);
        	
        }
        
        

        // Rows are read after the reorder, delete and move, so the table shows this request's
        // result.
        if(parentID!=null){
            Resource resource = (Resource)EntityManager.getInstance().
                                    getObject(parentID);
            if(resource == null) {
                return;
            }
            resources=Tools.iteratorToList(resource.getChildren());      

            // Collects `name_ID,` for each row that has children, then appends `资源`. Example: rows
            // A (ID 7, with children) and B (no children) give `A_7,资源`.
            String resourceName="";
            for(int i=0;i<resources.size();i++){
                   Resource re=(Resource)resources.get(i);                
                   Iterator list = re.getChildren();
               if(list.hasNext()){
                   String name=(String)re.getAttributes().get("name");
                   String resourceID=re.getID();
                   resourceName+=name+"_"+resourceID+",";
               }              
            }
            resourceName += "资源";
            LinkedList list=ExtendElement.findElements(component.getPage().getElement(),
                                      "resourcename","resourcename");
            // Only the first matching element receives the value.
            if(list.size()>0){
                Element e=(Element)list.get(0);
                e.setAttribute("value",resourceName);
            }
        }else{
            resources=Tools.iteratorToList(EntityManager.getInstance().getRoot().
                                           getChildren());
        }
    }

	public void deleteResource(HttpServletRequest request,HTMLBasicComponent com1)throws Exception{
		String action=request.getParameter("action");
    	// Reads the field renamed per component in `modifyCellValue`, so two tables on one page
    	// keep separate selections.
    	String re = request.getParameter("resultdarpent_"+com1.getName());
    	LinkedList v = Tools.stringToLinkedList(re);        	        	
    	for(int i=0;i< v.size();i++){               		   
    		// Toggle: a reported ID already checked is unchecked, a new one is checked. Example:
    		// checked `[a]`, request sends `a,b`, result `[b]`.
    		if(checkChange.contains(v.get(i))){
    			checkChange.remove(v.get(i));	
    		}else{
    			checkChange.add(v.get(i));	
    		}
    	}
    	// Deletes only on `deleteselected` with at least one checked ID, then clears the set.
    	if(action!=null&&checkChange.size()>0&&action.equals("deleteselected")){
  	      MoreDelete.getinstance().deleteSelectedResource(checkChange,loginUser,com1);
  	      checkChange.clear();
          }           
      }
    

    public String getType(int col){
        // Valid for col 0 to 8; any other index throws `ArrayIndexOutOfBoundsException`.
        String[] types = {"space", "checkbox", "image","td",
                          "up", "down","modify", "delete","space"};
        return types[col];
    }

    /**
     * Replaces every `#id#` in the first link's `onclick` with the row's ID.
     */
    private void replaceID(Element td,BasicResource resource){
        LinkedList list=ExtendElement.findElements(td,
"type","link");
        if(list.size()>0){
            Element e=(Element)list.get(0);
            String str=e.getAttribute("onclick");
            str=str.replaceAll("#id#",resource.getID());
            e.setAttribute("onclick",str);
        }
    }

    public void modifyCellValue(Element td, Document doc, int row,
                                int col){
        Resource resource=(Resource)resources.get(row);
        // Applies to every column before the column-specific changes.
        replaceID(td,(BasicResource)resource); 
        if(col==1){
            LinkedList ls=ExtendElement.findElements(td,
"type","checkbox");
            if(ls.size()>0){
                Element e=(Element)ls.get(0);
                e.setAttribute("name",resource.getID());
                String onclick=e.getAttribute("onclick");
                // Every `result` in the handler becomes `resultdarpent_<component name>`, the
                // field `deleteResource` reads.
                onclick=onclick.replaceAll("result",
                                           "resultdarpent_"+component.getName());
                e.setAttribute("onclick",onclick);
            }
        }else if(col==2){
            // Expects an image in the cell; `get(0)` throws when none is found.
            Element image=(Element)ExtendElement.findElements(td,"type","image").get(0);
                        
            String icon = (String)resource.getAttributes().get("f_icon");
            String src = image.getAttribute("src");
            if(icon != null && !icon.equals("")) {
                // A non-empty `f_icon` replaces `fc_default` in the image path; otherwise the
                // default image stays.
                src = src.replaceAll("fc_default",icon);
                image.setAttribute("src",src);
            }
        }else if(col==3){
            String resourceName=(String)resource.getAttributes().get("name");            
            ExtendElement.replaceElementContext(td,
                                                doc.createTextNode(resourceName));
        }else if(col==4||col==5) ;
        else if(col==6){
            Element e=(Element)ExtendElement.findElements(td,
"type","link").get(0);
            String str=e.getAttribute("onclick");
            // Each `templatename=` and `id=` in the handler gets the row's value appended.
            str=str.replaceAll("templatename=","templatename="+resource.getTemplateName());
            str=str.replaceAll("id=","id="+resource.getID());
            e.setAttribute("onclick",str);
        }else if(col==7){
            LinkedList ls=ExtendElement.findElements(td,
"type","link");
            if(ls.size()>0){
                Element e=(Element)ls.get(0);
                String str=e.getAttribute("onclick");
                str=str.replaceAll("id=","id="+resource.getID());
                e.setAttribute("onclick",str);
            }
        }
    }


    public void setComponent(HTMLBasicComponent component){
        this.component=component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception{
        // Nothing to fill when no parent is listed.
        if(parentID==null||parentID.equals(""))
            return;
        LinkedList nl=ExtendElement.findElements(c.
                getElement(),"name","functionlink");
         Resource f=(Resource)EntityManager.getInstance().getObject(parentID);
     
        if(nl.size()>0){
            Element functionlink=(Element)nl.get(0);
        // Copies the parent's `link` attribute into the first element named `functionlink`.
        functionlink.setAttribute("value",(String)f.getAttributes().get("link"));
        }
    }


    public void setCondition(String condition){
    }
    
    public void setDestinationResource(Resource r){
    	this.destinationResource=r;     	
    }
    
    public void moveMultiResouce(HttpServletRequest request,HTMLBasicComponent com1)throws Exception{
       // Skips IDs with no entity and entities that are the destination or one of its ancestors.
       // Each remaining entity is detached, added under the destination, given the new `parentid`
       // and updated. The success message is set again for each moved entity.
       Iterator iter=checkChange.iterator();
    	while(iter.hasNext()){
    		String id=(String)iter.next();
    		BasicResource entity=(BasicResource)EntityManager.getInstance().getObject(id);
    		if(entity!=null&&!isSelfOrAncestor(entity,destinationResource)){
	    		Resource parent = entity.getParent();
	    		parent.removeChild(entity);
	            destinationResource.addChild(entity);
	    		entity.getAttributes().put("parentid",destinationResource.getID());
	        entity.update();
	        component.getPage().showMessage("alert('移动成功！');window.close();");       				
    		}
    	}
      // Reset so a later `service` call does not repeat the move.
      destinationResource=null;  	
   }

    /**
     * Walks up from `r` and is true when it meets `entity` by identity or ID. It gives false at
     * the top or at a node that is not a `BasicResource`. Example: entity A with child B and `r` =
     * B gives true at A.
     */
    private boolean isSelfOrAncestor(BasicResource entity,Resource r){
        while(r!=null){
            if(r==entity||entity.getID().equals(r.getID()))
                return true;
            if(!(r instanceof BasicResource))
                return false;
            r=((BasicResource)r).getParent();
        }
        return false;
    }

}
