package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.tools.StringTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class AfficheSimpleEntity extends AdvancedSimpleEntity{
    private static final long serialVersionUID = 8518140674497006261L;
    public AfficheSimpleEntity(){       
    }     
    public AfficheSimpleEntity(Hashtable ht){
        super(ht);
    }
    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{               
        super.service(request, response);
        String alreadsee = request.getParameter("alreadsee");
        if(alreadsee!=null){
            String userid = loginUser.getID();
            String userList = " ";  
            userList = (String)attributes.get("userlist");            
            if(userList == null || userList.trim().length() == 0){
                userList = userid;
                userList.trim();
            }else{
                if(!StringTool.contains(userList,userid)){
                    userList = userList + ","  + userid;
                }
            } 
            if(userList == null || userList.equals("") ){
                userList = userid;
                userList.trim();
            }else{
                if(!StringTool.contains(userList,userid)){
                    userList = userList + ","  + userid;
                }
            } 
            attributes.put("userlist",userList);
            this.updateAttributes(attributes);
        }            
    }   
    public void updateAttributes(Hashtable hashtable)throws Exception{
        super.updateAttributes(hashtable);
        attributes.putAll(hashtable);
        if(action!=null && action.equals("confirm")){
            updateOtherObjects(removeInitAttributes(attributes));
        }else{
            attributes.putAll(source);  
            initAttributes(attributes);
        }        
    }
    public void init(HttpServletRequest request) throws Exception{
        super.init(request);
        String id = request.getParameter("id");
        if(id==null){
            id = Integer.toString(SequenceFind.getID());
            attributes.put("id",id);
        }
        replaceParentID(id); 
        setReadOnly(request);
    }
    private void setReadOnly(HttpServletRequest request){
        request.getParameter("readonly");
    }
    protected void replaceParentID(String id){
        List list = ExtendElement.findElements(BasicComponent.getElement(), "name", "attachment");
        if(list.isEmpty())return;
        Element button = (Element)list.get(0);
        String onclick = button.getAttribute("onclick");
        String safeId;
        try {
            safeId = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        onclick = onclick.replaceAll("parentid=#id#","parentid=" + safeId);
        button.setAttribute("onclick",onclick);
        button.setAttribute("parentid",id);
    }
    public void insertToDB(boolean createTable){   
        try {
            EntityManager.getInstance().insertToDB(this , createTable);
        } catch (Exception e) {        
            throw new RuntimeException(e);
        }
    }
}
