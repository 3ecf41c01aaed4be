/*
 * Single-column table model that shows the replies under one topic, each reply rendered into
 * marked elements of its cell. service takes the topic id from the point parameter and first
 * stores a new reply if the request carries newpost text. It then raises the topic's browse count
 * and loads every row whose parentid is that topic into posts. modifyCellValue reads those Post
 * objects by row index, so service must run before the cells are filled. For a guest,
 * updatePageElement removes the parts that need rights.
 */
package com.syratra.website.forum;

import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Reversion implements HTMLTableModel{
    
    /**
     * Topic id whose replies are shown; it is taken from the request only while unset.
     */
    private String parentid=null;
    protected String username="";
    
    /**
     * Post objects built from the reply rows, in query order; getRowCount and modifyCellValue
     * index into this list.
     */
    private LinkedList posts=new LinkedList();
    
    private HTMLBasicComponent component=null;
    
    private User user=null;
    /* （非 Javadoc）
     * @see com.syratra.htmlcomponent.HTMLTableModel#init(javax.servlet.http.HttpServletRequest)
     */
    public void init(HttpServletRequest req) throws Exception {
        
       //获得用户的访客名
        username=(String)req.getSession().getAttribute("forumname");
        //获得登录用户的名称
        username=(String)((User)req.getSession().getAttribute("loginUser")).getAttributes().get("name");
        // The same session user is used again by addReversion to read the author name.
        user=(User)req.getSession().getAttribute("loginUser");
    }
    
    /* （非 Javadoc）
     * @see com.syratra.htmlcomponent.HTMLTableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 1;
    }
    
    /**
     * 增加横标题的显示
     */
    public String getColumnName(int index) {
        // Any index except -1 gets the greeting that includes username.
        if(index!=-1)
        return username+"，欢迎您进入本话题!";
        return "null";
    }
    
    public String getColumnEname(int index) {
        
        return "";
    }
    public Object getDatas() {
        
        return null;
    }
    
    /* （非 Javadoc）
     * @see com.syratra.htmlcomponent.HTMLTableModel#getRowCount()
     */
    public int getRowCount() {
        return posts.size();
    }
    
    /* （非 Javadoc）
     * @see com.syratra.htmlcomponent.HTMLTableModel#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse resp)
            throws Exception {
        //处理用户的请求
        if(parentid==null){
            parentid=req.getParameter("point");
        }
        // The new reply is stored before setReversions runs, so the listing in the same request
        // already includes it.
        if(req.getParameter("newpost")!=null&&!req.getParameter("newpost").equals("")){
            this.addReversion(req);
        }
        if(parentid!=null){
        	this.setReversions();
        }
    }
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
        //设置界面元素
        if(username.equals("过客")){
            LinkedList list=ExtendElement.findElements(component.getElement(),"withright","withright");
            Element e=null;
            for(int i=0;i<list.size();i++){
                e=(Element)list.get(i);
                e.getParentNode().removeChild(e);
            }
            return;
        }
    }
    /**
     * 修改单元格内容
     */
    public void modifyCellValue(Element td, Document doc, int row, int col) {
        try{
            // Rows follow the order of posts as loaded by setReversions.
            Post post=(Post)posts.get(row);
            if(col==0){
                Element e=(Element)ExtendElement.findElements(td,"postusername","true").get(0);
                ExtendElement.replaceElementContext(e,doc.createTextNode("??回复人："+(String)post.getAttributes().get("auth")));
                e=(Element)ExtendElement.findElements(td,"posticon","true").get(0);
                ExtendElement.replaceElementContext(e,doc.createTextNode(""));
                // The icon is added as an img only when it is non-empty and isImageSource accepts
                // it; otherwise the icon element is left empty.
                if((String)post.getAttributes().get("posticon")!=null&&!((String)post.getAttributes().get("posticon")).equals("")&&isImageSource((String)post.getAttributes().get("posticon"))){
                    Element img=doc.createElement("img");
                    img.setAttribute("src",(String)post.getAttributes().get("posticon"));
                    e.appendChild(img);
                }
                
                e=(Element)ExtendElement.findElements(td,"posttime","true").get(0);
                ExtendElement.replaceElementContext(e,doc.createTextNode((String)post.getAttributes().get("issuetime")+"????????"));
                e=(Element)ExtendElement.findElements(td,"postcontent","true").get(0);
                String postcontent=(String)post.getAttributes().get("content");
                //解析回车符
                String temp="";
                // Content is split on newlines, and each line becomes a text node followed by a
                // br. Empty content has no tokens, so the loop branch runs and adds nothing.
                StringTokenizer stk=new StringTokenizer(postcontent,"\n");
                if(stk.countTokens()!=1){
                    while(stk.hasMoreTokens()){
                         temp=stk.nextToken();
                         e.appendChild(doc.createTextNode("????"+temp));
                         e.appendChild(doc.createElement("br"));                      
                    }
                }else{
                    e.appendChild(doc.createTextNode("????"+postcontent));
                    e.appendChild(doc.createElement("br"));  
                }
                // One more br closes the reply, separating it from the next one.
                e.appendChild(doc.createElement("br"));  
            }
        }catch(Exception e){
            // A missing marker element or a null field ends the cell early, and the error is only
            // printed.
            e.printStackTrace();
        }
        
        
    }
    /**
     * A source with no colon is accepted as a relative path. A colon after a '/', '?' or '#' is
     * part of the path and is accepted too. Otherwise the text before the colon, trimmed and
     * lower-cased, must be http or https, so "img/a.gif" and " HTTPS:x" pass while "data:x" does
     * not.
     */
    private static boolean isImageSource(String src) {
        int colon=src.indexOf(':');
        if(colon<0) return true;
        String prefix=src.substring(0,colon);
        if(prefix.indexOf('/')>=0||prefix.indexOf('?')>=0||prefix.indexOf('#')>=0) return true;
        String scheme=prefix.trim().toLowerCase();
        return scheme.equals("http")||scheme.equals("https");
    }
    public void setCondition(String condition) {
        
    }
    public String getType(int col) {
        // Only column 0 exists, and any other index throws ArrayIndexOutOfBoundsException.
        String[] types={"td"};
        return types[col];
    }
    
    public void sort(String attr) {
        
    }
    
    public void setComponent(HTMLBasicComponent component) {
        this.component=component;
    }
    
    public void setReversions(){
        try{
           String safeParentid=String.valueOf(parentid).replace("'","''");
           //修改浏览次数
           String sql="select browsecount from t_forumpost where id='"+safeParentid+"'";
           String[][] result=DBTools.executeQueryWithTableHead(sql);
           // Row 1 is the topic's record below the header row, so a stored "7" is written back as
           // "8". A missing topic row throws here, and the list is then neither cleared nor
           // reloaded.
           String browsecount=String.valueOf(Integer.parseInt(result[1][0])+1);
           sql="update t_forumpost set browsecount='"+browsecount+"' where id='"+safeParentid+"'";
           DBTools.excuteUpdate(sql);
           //显示所有的回复贴 
           posts.clear();
           sql="select * from t_forumpost where parentid='"+safeParentid+"'";
           result=DBTools.executeQueryWithTableHead(sql);
           // Starts at 1 to skip the header row; each reply becomes a Post holding its row's
           // columns.
           for(int i=1;i<result.length;i++){
               Post post=new Post(DBTools.getAttributes(result,i));
               posts.add(post);
           }    
            }catch(Exception e){
            e.printStackTrace();
        }  
    }
    
    /**
     * Stores the newpost text as a new row under the current topic, with a fresh id, the user's
     * name as author, the current time and an optional icon. Any failure, such as a null parentid
     * rejected by Hashtable, is only printed.
     */
    public void addReversion(HttpServletRequest req){
       try{
           
           String newpost=req.getParameter("newpost");
           //获得用户名
           username=(String)user.getAttributes().get("name");
           Hashtable ht=new Hashtable();
           ht.put("parentid",parentid);
           ht.put("id",String.valueOf(SequenceFind.getID())); 
           ht.put("auth",username);
           ht.put("content",newpost);
           SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd HH:mm");
           String time=sdf.format(new Date());
           ht.put("issuetime",time);
           if(req.getParameter("posticon")!=null){
               ht.put("posticon",req.getParameter("posticon"));
           }
           DBTools.insert("t_forumpost",ht);
       }catch(Exception e){
           e.printStackTrace();
       }
        
    }
    /**
     * Deletes only the row with this id; rows that name it as their parent are left in place.
     */
    public void removeReversionByID(String reversionID){
       try{
           DBTools.delete("t_forumpost",reversionID);
       }catch(Exception e){
           e.printStackTrace();
       }
        
    }
    
}
