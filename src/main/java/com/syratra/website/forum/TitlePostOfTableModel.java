/*
 * Table model listing the topics directly under one forum node, newest row first, with icon, title
 * link, reply and view counts, author, time and a delete link. service takes the node id from the
 * point parameter and checks the user's edit right on that resource. It then loads the child posts
 * into posts in reverse query order. modifyCellValue fills each cell from those posts and runs one
 * query per cell to count the post's replies. updatePageElement writes the user's post count and
 * the online count into marked elements.
 */
package com.syratra.website.forum;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TitlePostOfTableModel implements HTMLTableModel {
     
    private User user=null;
   
    /**
     * Set by service; holders of the edit right on the node keep the delete link on every row, not
     * only on their own posts.
     */
    private boolean hasRight=false;
    
    private  String parentid=null;
    
    protected String sortname="";

    private LinkedList posts=new LinkedList();
    
    private HTMLBasicComponent component=null;
    /* （非 Javadoc）
     * @see com.syratra.htmlcomponent.HTMLTableModel#init(javax.servlet.http.HttpServletRequest)
     */
    public void init(HttpServletRequest req) throws Exception {
        user=(User)req.getSession().getAttribute("loginUser");
        
        
    }
    /**
     * A guest named "过客" gets six columns, so the delete column at index 6 is left out.
     */
    public int getColumnCount() {
        if(user.getAttributes().get("name").equals("过客"))
            return 6;
        else 
            return 7;
    }
    
    public String getColumnName(int index) {
        if(index==0) return "图片";
        if(index==1) return "表情";
        if(index==2) return "主题";
        if(index==3) return "回复/查看";
        if(index==4) return "作者";
        if(index==5) return "发贴时间";
        if(index==6) return "删除";
        return "null";
    }
    
    public String getColumnEname(int index) {
        
        return "";
    }
    public Object getDatas() {
        
        return null;
    }
    public int getRowCount() {
        return posts.size();
    }
    
    
  
    public void service(HttpServletRequest req, HttpServletResponse resp)
            throws Exception {
        // The node id is read from the point parameter only while unset, so later requests keep
        // the first node.
        if(parentid==null){
            parentid=req.getParameter("point");
        }
        //看看用户是否有编辑权限
        if(parentid!=null){
            Resource res=(Resource)EntityManager.getInstance().getObject(parentid);
            // The node id is resolved to a Resource and checked for the "编辑" right for the session
            // user.
            this.hasRight=ResourceTool.hasRight(this.user,res,new RightType("编辑"));
            //获得当前节点下的所有贴子，按倒序排列
            posts.clear();
            //一级贴子
            String sql="select * from t_forumpost where parentid='"+parentid.replace("'","''")+"'";
            String[][] result=DBTools.executeQueryWithTableHead(sql);
            // Walks from the last data row down to row 1, reversing the query order; row 0 is the
            // header and is skipped.
            for(int i=result.length-1;i>=1;i--){
               Post post=new Post(DBTools.getAttributes(result,i));
               posts.add(post);
            }
            
        }
     
    }
    
    public String getType(int col) {
        // One type per column index; the title uses a link cell and the last column a delete cell.
        String[] types={"td","td","titlelink","td","td","td","delete"};
        return types[col];
    }
    
    public void setCondition(String condition) {
        
    }
    
    /**
     * Accepts paths with no colon, or with a colon after '/', '?' or '#'; any other source needs
     * the scheme http or https, trimmed and lower-cased.
     */
    private static boolean isImageSource(String src) {
        int colon=src.indexOf(':');
        if(colon<0) return true;
        String prefix=src.substring(0,colon);
        if(prefix.indexOf('/')>=0||prefix.indexOf('?')>=0||prefix.indexOf('#')>=0) return true;
        String scheme=prefix.trim().toLowerCase();
        return scheme.equals("http")||scheme.equals("https");
    }
    
    public void sort(String attr) {
        
    }   
    public void setComponent(HTMLBasicComponent component) {
        this.component=component;
    }    
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
        //设置onlineuser和userinfo的数据
      if(ExtendElement.findElements(component.getElement(),"userinfo","true").size()!=0){
         Element useInfoElement=(Element)ExtendElement.findElements(component.getElement(),"userinfo","true").get(0);
         String postNumber=(String)user.getAttributes().get("postnumber");
         if(postNumber==null)postNumber="0";
         ExtendElement.replaceElementContext(useInfoElement,component.getPage().getDocument().createTextNode("当前用户："+(String)user.getAttributes().get("name")+"/发贴量："+postNumber)); 
      }
      if(ExtendElement.findElements(component.getElement(),"onlineuser","true").size()!=0){
         // A new OnlineUser object supplies the count shown in the onlineuser element.
         Element onlineElement=(Element)ExtendElement.findElements(component.getElement(),"onlineuser","true").get(0);
         OnlineUser online = new OnlineUser();
         ExtendElement.replaceElementContext(onlineElement,component.getPage().getDocument().createTextNode("在线人数："+online.getOnlineUser())); 
      }
     
        
    }
    
   public void modifyCellValue(Element td, Document doc, int row, int col) {
        try{
            Post post=(Post)posts.get(row);
            String size="";
            int intSize=0;
            //找寻回复的个数
            String sql="select * from t_forumpost where parentid='"+post.getID()+"'";
            String[][] result=DBTools.executeQueryWithTableHead(sql);
            size=String.valueOf(result.length-1);
            intSize=result.length-1;
            if(col==0){
                ExtendElement.replaceElementContext(td,doc.createTextNode(""));
                Element img=doc.createElement("img");
                //4种热门类型，根据跟贴量来确定种类
                img.setAttribute("src","../images/forum_t1.gif");
                // Four icon tiers by reply count: 0 to 4 keep forum_t1, 5 to 9 give t2, 10 to 19
                // give t3, and 20 or more give t4, so 12 replies show t3.
                if(intSize>=5&&intSize<10)
                    img.setAttribute("src","../images/forum_t2.gif");
                if(intSize>=10&&intSize<20)
                    img.setAttribute("src","../images/forum_t3.gif");
                if(intSize>=20)
                    img.setAttribute("src","../images/forum_t4.gif");
               
                td.appendChild(img);
            }
            if(col==1){
                String postIcon=(String)post.getAttributes().get("posticon");
                // The icon only replaces the cell when non-empty and accepted by isImageSource;
                // otherwise the template content stays.
                if(postIcon!=null&&!postIcon.equals("")&&isImageSource(postIcon)){
                    ExtendElement.replaceElementContext(td,doc.createTextNode(""));
                    Element img=doc.createElement("img");
                    img.setAttribute("src",postIcon);
                    td.appendChild(img);
                }
                
            }
            if(col==2){
                
                Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
                //修改超链onclick动作
                String onclick=e.getAttribute("onclick");
                // replaceAll inserts the post id after every "contentid=" and "point=" in the
                // onclick text, so the link opens this post and its replies.
                onclick=onclick.replaceAll("contentid=","contentid="+post.getID());
                onclick=onclick.replaceAll("point=","point="+post.getID());
                e.setAttribute("onclick",onclick);
                String title=(String)post.getAttributes().get("title");
                //截取长字符串
                if(title.length()>=30){
                    ExtendElement.replaceElementContext(e,doc.createTextNode(title.substring(0,30)));
                    e.setAttribute("title",title);
                }                   
                else ExtendElement.replaceElementContext(e,doc.createTextNode(title)); 
            }
            else if(col==3){
                // Shows replies and views as one string, such as "2/15".
                ExtendElement.replaceElementContext(td,doc.createTextNode(size+"/"+(String)post.getAttributes().get("browsecount")));
            }
            else if(col==4){
                ExtendElement.replaceElementContext(td,doc.createTextNode((String)post.getAttributes().get("auth")));
            }
            else if(col==5){
                ExtendElement.replaceElementContext(td,doc.createTextNode((String)post.getAttributes().get("issuetime")));
            }
            else if(col==6){
                Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
                String userid=(String)post.getAttributes().get("userid");
                String loginuserid=user.getID();
                // The delete link stays when the user holds the edit right or wrote the post, with
                // the post id put after every "id=" in its onclick. Otherwise the link is removed,
                // including whenever the login id is null and the right is missing.
                if(hasRight||(loginuserid!=null&&loginuserid.equals(userid))){
                	//修改超链onclick动作
	                String str=e.getAttribute("onclick");
	                str=str.replaceAll("id=","id="+post.getID());
	                e.setAttribute("onclick",str); 
	                e.setAttribute("name",post.getID());
                }else {
                	e.getParentNode().removeChild(e);
                }
            }
        }catch(Exception e){
            // Any failure, such as a missing link element, is printed, and the cell keeps what was
            // written before it.
            e.printStackTrace();
        }
        
        
    }

}
