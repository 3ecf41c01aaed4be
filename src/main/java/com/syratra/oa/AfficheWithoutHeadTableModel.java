package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AfficheWithoutHeadTableModel extends HTMLWithoutHeadBasicTableModel{  
    private Hashtable conditions = new Hashtable(); 
    public int getColumnCount() {
        return 7;
    }
    public int getRowCount() {
        return datas.size();
    }
    
    public String getType(int col){
        if(col==1) return "checkbox"; 
        else if(col==2)return "link"; 
        else if(col==3)return "detail"; 
        else if(col==4)return "modify";
        else if(col==5)return "delete"; 
        return "space";}  
    public void setCondition(String condition){ 
        if(condition != null){
            if(!condition.equals("")) 
            ;
        } 
    }
    
    
    public void setComponent(HTMLBasicComponent component) {
        this.component = component; 
    }
    public void setCondition(Hashtable ht){
        conditions = ht;
    }
    public void updatePageElement(HTMLBasicComponent c) {
         
    }
    
    public void init(HttpServletRequest request) throws Exception{
        loginUser = (User)request.getSession().getAttribute("loginUser");
    }
    /**
     * 负责读取数据，并对过滤、排序等动作进行控制。
     */ 
    public void service(HttpServletRequest request , HttpServletResponse response) throws Exception{
        String action = request.getParameter("action");
        deleteEntity(request, action , component);  
        Element e = (Element)ExtendElement.findElements(component.getPage().getElement(),"search","search").get(0);
        String str = e.getAttribute("onclick");  
        String id = "compid=" + component.getName();
        str = str.replaceFirst("compid=#compid#" , id); 
        e.setAttribute("onclick" , str);        
        datas.clear();
        LinkedList allList = EntityManager.getInstance().getObjects("com.syratra.baseadapter.AdvancedSimpleEntity","entitytype","affiche"); 
        datas = allList;  
        int length = datas.size();
        if(conditions.size()>0){
            LinkedList result = new LinkedList(datas); 
            for(int i=0;i<length;i++){                
                AdvancedSimpleEntity entity = (AdvancedSimpleEntity)result.get(i);
                Enumeration en = conditions.keys();
                while(en.hasMoreElements()){
                    String name = (String)en.nextElement();
                    String searchValue = (String)conditions.get(name);
                    if(isSearchResult(entity,name,searchValue)){
                    }else{
                        datas.remove(entity);
                    }
                }
            }
        } 
        if (component.getElement().getAttribute("filter") != null && !component.getElement().getAttribute("filter").equals("")) {
            datas = filterDatas(request);
        }   
        if(datas.size()!=0)SortDatas(); 
    }
    private List filterDatas(HttpServletRequest request)throws Exception {
        String className = component.getElement().getAttribute("filter");
        LookFilter lf = (LookFilter) Class.forName(className).newInstance();
        return lf.filter(loginUser , component , datas, request);
    }  
    private boolean isSearchResult(AdvancedSimpleEntity entity,String name , String searchValue){
        String value = (String)entity.getAttributes().get(name);
        if(value == null) return false;
        if(value.indexOf(searchValue)!=-1)return true;
        else return false;
    }   
    public boolean canShow(String issueDate,String systemDate,String concludeDate){
        int start = issueDate.compareTo(systemDate);
        int end = concludeDate.compareTo(systemDate);
        if(start<=0 && end>0) return true;
        else return false;
    }
    /**
     * 对elements中单元格的值进行替换
     * @param td 单元格元素
     * @param doc Docmument文档
     * @param row 当前行数
     * @param col 当前列数
     */ 
    public void modifyCellValue(Element td , Document doc , int row , int col , int titleSizeMsg) {
        try {
            AdvancedSimpleEntity se = (AdvancedSimpleEntity)datas.get(row);
            if(col == 1){
                Element e = (Element)ExtendElement.findElements(td , "type" , "checkbox").get(0);
                e.setAttribute("name",se.getID());
                String onclick = e.getAttribute("onclick");
                onclick = onclick.replaceAll("result","resultdarpent_" + component.getName());
                e.setAttribute("onclick",onclick);
            }else if(col == 2){
                String title = (String)se.getAttributes().get("f_announcename");
                if(title == null) title = "";
                String operator = (String)se.getAttributes().get("f_operator");
                String startTime = (String)se.getAttributes().get("f_starttime");
                String topic = title + "【" + operator + " " + startTime + "】";
                if(topic.length()>titleSizeMsg){
                    topic = Tools.getNewTopic(topic,titleSizeMsg);
                }
                ExtendElement.replaceElementContext(td,doc.createTextNode(topic));
                Element elink = (Element)ExtendElement.findElements(td , "type" , "link").get(0);
                String str = elink.getAttribute("onclick");
                str = str.replaceAll("id=","id="+(String)se.getAttributes().get("id"));
                str = str.replaceAll("alreadsee=","alreadsee=yes"); 
                elink.setAttribute("onclick",str);
            }else if(col==3 || col==4){
                LinkedList list = ExtendElement.findElements(td,"type","link");
                if(list!=null&&list.size()>0){
                    Element elink = (Element)list.get(0);
                    String str = elink.getAttribute("onclick");
                    str = str.replaceAll("id=","id="+(String)se.getAttributes().get("id"));
                    elink.setAttribute("onclick",str); 
                }
            }else if(col==5){
                Element elink = (Element)ExtendElement.findElements(td,"type","delete").get(0);
                String str = elink.getAttribute("onclick");
                str = str.replaceAll("id=","id="+(String)se.getAttributes().get("id"));
                str = str.replaceAll("tablename=","tablename="+(String)se.getAttributes().get("tablename"));
                elink.setAttribute("onclick",str); 
            }             
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
