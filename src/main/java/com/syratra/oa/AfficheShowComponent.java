package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.StringTool;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class AfficheShowComponent extends  HTMLBasicComponent {
    private String f_announcename = null;
    private String f_operator = null;
    private String f_start = null;
    private String f_end = null;
    private String content = null;
    public AfficheShowComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }  
    public void init(HttpServletRequest request, Element element) throws Exception  {
        super.init(request , element);
        String id = request.getParameter("id"); 
        AdvancedSimpleEntity ase = (AdvancedSimpleEntity)EntityManager.getInstance().getObject(id);
        if(ase!=null){
            f_announcename = (String)ase.getAttributes().get("f_announcename");
            Element name = (Element)getElement().getElementsByTagName("f_announcename").item(0);
            replaceAfficheName(name);
            f_operator = (String)ase.getAttributes().get("f_operator"); 
            Element operator = (Element)getElement().getElementsByTagName("f_operator").item(0);
            replaceOperator(operator);
            f_start = (String)ase.getAttributes().get("f_starttime");
            Element start = (Element)getElement().getElementsByTagName("f_start").item(0);
            replaceStartTime(start); 
            f_end = (String)ase.getAttributes().get("f_finishtime");
            Element end = (Element)getElement().getElementsByTagName("f_end").item(0);
            replaceEndTime(end);
            content = (String)ase.getAttributes().get("f_content");
            Element con = (Element)getElement().getElementsByTagName("content").item(0); 
            replaceContent(con);
        }        
        SimpleEntity se = (SimpleEntity)EntityManager.getInstance().getObject(id);
        if(se == null){
            return;
        }
        User user = (User)request.getSession().getAttribute("loginUser");  
        String userList = (String)se.getAttributes().get("userlist");   
        if(userList == null || userList.trim().length() == 0){
            userList = user.getID();
            userList.trim();
        }else{
            if(!StringTool.contains(userList,user.getID())){
                userList = userList + ","  + user.getID();
            }
        }    
        se.getAttributes().put("userlist",userList);       
        se.update();        
    }
    public void replaceAfficheName(Element e){
        ExtendElement.replaceElementContext(e,getPage().getDocument().createTextNode(f_announcename));
    }  
    public void replaceOperator(Element e){
        ExtendElement.replaceElementContext(e,getPage().getDocument().createTextNode(f_operator));
    }
    public void replaceStartTime(Element e){
        ExtendElement.replaceElementContext(e,getPage().getDocument().createTextNode(f_start));
    }
    public void replaceEndTime(Element e){
        ExtendElement.replaceElementContext(e,getPage().getDocument().createTextNode(f_end)); 
    }
    public void replaceContent(Element e){
        String content = this.content;   
        content = content.replaceAll("\r\n","#B#br/#S#");
        content = content.replaceAll("  ","\ue5e5");
        ExtendElement.replaceElementContext(e,getPage().getDocument().createTextNode(content));
    }
}
