/*
 * Lists the attachments of one content item as a table: service loads rows whose processid equals
 * the request id from t_attack into Attackment objects, and init looks up the content's column to
 * decide the edit right. The right adds a delete column and keeps the add-attachment button, and
 * updatePageElement writes the parent id into that button's handler. modifyCellValue turns each
 * stored attachment name into a download link and a display name.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.servertext.Attackment;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttackmentOnNewsTableModel implements HTMLTableModel{
    /**
     * Set by init and later put into the add-attachment handler by updatePageElement.
     */
    private String id;
    private boolean hasRight = false;
    private HTMLBasicComponent component=null;
    private LinkedList attackments=new LinkedList();
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// This local variable hides the id field, so service does not set the field and only the
    	// request value is used here.
    	String id=request.getParameter("id");
    	if(id!=null){
    		// 转义单引号，防止SQL注入
    		String[][] attackment=DBTools.executeQueryWithTableHead("select id,attackmentname,processid,address from t_attack where processid = '"+id.replace("'","''")+"'");
    		// Row 0 of the result is the table head, so data rows start at index 1, with columns
    		// in the order of the select list.
    		for(int i=1;i<attackment.length;i++){
    			String attackid=attackment[i][0];
    			String attackname=attackment[i][1];
    			String attackprocessid=attackment[i][2];
    			String attackaddress=attackment[i][3];
    			Attackment a=new Attackment(attackname,attackprocessid,attackaddress);
    			a.setID(attackid);
    			attackments.add(a);
    		}
    	}
    }
    public int getColumnCount() {
        if(hasRight){
        	return 2;
        }else{
        	return 1;
        }
    }
    public void init(HttpServletRequest request) throws Exception {
        id=request.getParameter("id");
        if(id!=null){
        	// When the id names no stored entity, the content is taken from the model of the page
        	// component with that id, as for content not yet saved.
        	Content con=(Content)EntityManager.getInstance().getObject(id);
        	if(con==null){
        		HTMLBasicComponent basic=HTMLBasicComponent.getComponentByID(request, id);
        		con=(Content)basic.getModel();
        	}
        	Column column=con.getColumn();
        	User user = (User) request.getSession().getAttribute("loginUser");
            hasRight = ResourceTool.hasRight(user, column, new RightType("编辑"));
        }
    }
    public void setCondition(String condition) {

    }
    public LinkedList getAttackments(){
    	return attackments;
    }
    public String getColumnName(int index) {
    	if(index==0){
    		return "附件名称";
    	}else if(index==1){
    		return "删除";
    	}
    	return "  ";
    }
    public String getColumnEname(int index){
    	return "";
    }
    public Object getDatas() {
        return null;
    }
    public int getRowCount() {
        return attackments.size();
    }
    public String getType(int col) {
        // col 0 is the name cell and col 1 the delete link; any higher index throws.
        String[] types={"td","delete"};
        return types[col];
    }
    public void modifyCellValue(Element td, Document doc, int row, int col) {
        Attackment attackment=(Attackment)attackments.get(row);
        if(col==0){
        	Element e=(Element)td.getElementsByTagName("a").item(0);
        	String temp=(String)attackment.getAttributes().get("attackmentname");
        	// The link keeps the stored name up to and including the first "_" plus its extension,
        	// so "abc_report.pdf" links to "abc_.pdf"; a name with no "_" keeps only its
        	// extension.
        	temp=temp.substring(0,temp.indexOf("_")+1)+(temp.lastIndexOf(".")==-1?"":temp.substring(temp.lastIndexOf(".")));
        	temp="../attackment/"+temp;
        	e.setAttribute("href",temp);
        	String reallname=(String)attackment.getAttributes().get("attackmentname");
        	// The shown name drops everything up to the first "_", so "abc_report.pdf" shows as
        	// "report.pdf"; with no "_" the whole name is shown.
        	reallname=reallname.substring(reallname.indexOf("_")+1);
        	ExtendElement.replaceElementContext(e, doc.createTextNode(reallname));
	    }else if(col>=1){
    		Element e = (Element) ExtendElement.findElements(td, "type","link").get(0);
            String str = e.getAttribute("onclick");
            str = str.replaceAll("id=", "id=" + attackment.getID());
            e.setAttribute("onclick", str);
    	}  
    }
    public void setComponent(HTMLBasicComponent component) {
    	this.component=component;
    }
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    	//判断是否显示添加附件按钮，只有在当前用户有编辑权限才显示
    	LinkedList list=ExtendElement.findElements(component.getElement(),"addattackment","addattackment");
    	// Only the first element marked addattackment is handled: it is removed without the edit
    	// right, or it gets the content id in its parentid parameter.
    	if((list.size()>0)&&(!hasRight)){
    		Element e=(Element)list.get(0);
    		e.getParentNode().removeChild(e);
    	}else if((list.size()>0)&&hasRight){
    		Element e=(Element)list.get(0);
    		String s=e.getAttribute("onclick");
    		s=s.replaceAll("parentid=","parentid="+id);
    		e.setAttribute("onclick",s);
    	}
    }
}
