package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.StringTool;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AfficehShowInMainPage extends HTMLBasicTableModel implements HTMLWithoutHeadTableModel{
    private User loginUser = null;private Hashtable conditions = null;
    public int getColumnCount() {
        return 3;
    }
    public int getRowCount() {
        return datas.size();
    } 
     
    public String getType(int col){
        String[] types = { "space", "link", "space"};             
        return types[col];
    }  
    public void setCondition(String condition){ 
        
    }
    public void setCondition(Hashtable condition){
        conditions = condition;
    }
    /**
     * 对elements中单元格的值进行替换
     * @param td 单元格元素
     * @param doc Docmument文档
     * @param row 当前行数
     * @param col 当前列数
     */ 
    public  void modifyCellValue(Element td , Document doc , int row , int col , int titleSize){         
        if(datas.size()>0){
            AdvancedSimpleEntity affiche = (AdvancedSimpleEntity)datas.get(row);       
            if(col == 1){                 
                Element e = (Element)ExtendElement.findElements(td , "type" , "link" ).get(0);  
                String onclick = e.getAttribute("onclick");
                onclick = onclick.replaceAll("id=","id=" + Integer.parseInt((String)affiche.getAttributes().get("id")));  
                e.setAttribute("onclick",onclick); 
                Element context = (Element) e.getElementsByTagName("context").item( 0);  
                String title = (String)affiche.getAttributes().get("f_announcename");
                if(title == null)title = "Error";
                String startTime = (String)affiche.getAttributes().get("f_starttime"); 
                String topic = title + "【" + startTime + "】";
                if(topic.length()>titleSize){
                    topic = Tools.getNewTopic(topic,titleSize);
                } 
                ExtendElement.replaceElementContext(context , doc.createTextNode(topic ));  
            } 
        }
    }  
    public void init(HttpServletRequest request) throws Exception{
        loginUser = (User)request.getSession().getAttribute("loginUser");
    }
    /**
     * 负责读取数据，并后对排序，修改提示信息等动作的进行控制。
     */ 
    public void service(HttpServletRequest request , HttpServletResponse response) throws Exception{          
        LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.baseadapter.AdvancedSimpleEntity","entitytype","affiche");  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String systemDate = sdf.format(new Date()); 
        datas.clear();
        for(int i=0;i<ls.size();i++){
            AdvancedSimpleEntity se = (AdvancedSimpleEntity)ls.get(i);
            String f_startTime = null;
            try{
                f_startTime = ((String)se.getAttributes().get("f_starttime")).trim(); 
            }catch(Exception ex){
                f_startTime = "";
            }
            String f_endTime = null;
            try{
                f_endTime = ((String)se.getAttributes().get("f_finishtime")).trim(); 
            }catch(Exception ex){
                f_endTime = "";
            }
            if((f_startTime == null || f_startTime.equals("")) && (f_endTime == null || f_endTime.equals(""))){
                datas.add(se);  
            }else{
                if(f_startTime != null && !f_startTime.equals("")){
                    if(f_endTime !=null && !f_endTime.equals("")){
                        if(canShow(f_startTime,systemDate,f_endTime)){
                            datas.add(se);
                        }
                    }else{
                        if(canShow(f_startTime,systemDate)){
                            datas.add(se);
                        }
                    }
                }else{
                    if(canShow(systemDate,f_endTime)){
                        datas.add(se);
                    }
                }
            }
        }
        if(datas.size()!=0)SortDatas();  
        if(conditions!=null&&conditions.size()>0) {
            filterAffiches(); 
        }
        Document doc = component.getPage().getDocument();
        showRowCount(doc);
    }
    private void filterAffiches(){ 
        LinkedList result = new LinkedList();
        Iterator iter = datas.iterator();
        while(iter.hasNext()){
            SimpleEntity se = (SimpleEntity)iter.next(); 
            if(isCanShow(se))result.add(se);
        }
        datas = result;
    }
    private boolean isCanShow(SimpleEntity se){
        Iterator iter = conditions.keySet().iterator();
        while(iter.hasNext()){
            String condName = (String)iter.next();
            String condValue = (String)conditions.get(condName);
            String attrValue = (String)se.getAttributes().get(condName);
            if(condValue!=null&&!condValue.equals("")){
                if(condValue!=null && !condValue.equals("")){
                    if(attrValue!=null &&attrValue.indexOf(condValue)!=-1){
                        return true;
                    }
                }                
            }
        }
        return false;
    }
    public void setComponent(HTMLBasicComponent component){
        this.component = component;
    }
    public void updatePageElement(HTMLBasicComponent c) throws Exception{
    }  
    public void showRowCount( Document doc) {
        String count = Integer.toString(datas.size());  
         NodeList nl = component.getElement().getElementsByTagName("count");       
        if(nl.getLength()>0){
            Element e = (Element)nl.item(0);
            ExtendElement.replaceElementContext(e, doc.createTextNode(count));
        }
    }
    public boolean canShow(String issueDate,String systemDate,String concludeDate){
        int start = issueDate.compareTo(systemDate);
        int end = concludeDate.compareTo(systemDate);
        if(start<=0 && end>0) return true;
        else return false;
    }
    public boolean canShow(String systemDate,String concludeDate){
        if(systemDate.compareTo(concludeDate)<=0)return true;
        else return false;
    }
    public LinkedList getUserUnRead(User loginUser) throws Exception{
        LinkedList result = new LinkedList();
        LinkedList list = EntityManager.getInstance().getObjects("com.syratra.baseadapter.AdvancedSimpleEntity","entitytype","affiche");
        Iterator iter = list.iterator();
        while(iter.hasNext()){
            SimpleEntity se = (SimpleEntity)iter.next();
            String userList = (String)se.getAttributes().get("userlist");
            if(userList == null || userList.equals("")){
                result.add(se);    
            } 
            else if(userList != null && !StringTool.contains(userList,loginUser.getID())) {
                result.add(se);
            } 
        }
        return result;
    }
}
