/*
 * Holds one forum post as an attribute table keyed by column name, stored in t_forumpost through
 * DBTools. A request first calls init, which records the parent id from the request and takes the
 * logged-in user from the session. updateAttributes then either gives the post to the InfoSpace
 * found under that parent id or inserts it as a reply. After that it raises the user's postnumber
 * and writes the row back. service reloads the table from the row whose id is in the request, and
 * delete also removes the reply ids recorded through addAnswer.
 */
package com.syratra.website.forum;

import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Post extends AdvancedSimpleEntity{
   
	private static final long serialVersionUID = -6380249631122554883L;
	//帖子只有两种属性，一种是 属于某个信息空间属性
	//，另一个是属于某个父贴的回复
	String tableName=null;
  private String parentID;
  
  /**
   * Column name to value for this post's row; getID, getBrowseCount and addBrowseCount cast their
   * entries to String.
   */
  private Hashtable attributes=new Hashtable();
  	
  	private InfoSpace space=null;
  	private  LinkedList  answerlist=new LinkedList();
  	private String cname;
  	
  	public Post(){
  	    
    }
    /**
     * Copies the entries of a row map, such as one built by DBTools.getAttributes, into this
     * post's own table.
     */
    public Post(Hashtable attr){
      this.attributes.putAll(attr);
    }
    public void setTime(){
  	    // Two-digit year and minute precision, so two posts in the same minute get the same
  	    // issuetime.
  	    SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd HH:mm");
  	    String time=sdf.format(new Date());
  	    this.attributes.put("issuetime",time);
    }
    public void insert() throws Exception{
       setTime();
       Hashtable ht=new Hashtable();
       // parentID must be non-null here, because Hashtable rejects null values; updateAttributes
       // only reaches this call with a non-empty parent id.
       ht.put("id",Integer.toString(SequenceFind.getID()));
       ht.put("parentid",parentID);
       ht.put("browsecount","0");
       // putAll overwrites any id, parentid or browsecount already present, so an inserted post
       // always starts with a browse count of "0".
       this.attributes.putAll(ht);
  	    DBTools.insert("t_forumpost",attributes);
    }
    public void update() throws Exception{
      DBTools.update("t_forumpost",this.getID(),attributes);
    }
    
    public void delete() throws Exception{
      // Reply rows recorded through addAnswer are deleted one id at a time before the post's own
      // row.
      Iterator iterator=answerlist.iterator();
      while(iterator.hasNext())DBTools.delete("t_forumpost",(String)iterator.next());
      DBTools.delete("t_forumpost",this.getID());
    }
    public String getID(){
      return (String)attributes.get("id");
    }
    public void updateAttributes(Hashtable ht) throws Exception{
        // The parent id is non-empty only after init and before the first save, so the create step
        // runs once; parentID is cleared afterwards, and later calls only update.
        if(parentID!=null&&!parentID.equals("")){
           attributes.put("auth",cname);
           // A non-null InfoSpace under the parent id means a new topic in that space; otherwise
           // the id is taken to be another post's and this is a reply.
           InfoSpace is = (InfoSpace) ManagerGroup.getManagerGroup().getObject(parentID);
           if (is!=null)
           {//说明此帖属于某个信息空间
             this.setTime();
             is.insert(this);
           }
          else //属于回复帖
          {              
            this.insert();
          }
          parentID=null;
          
          //增加发贴数
          String postNumber=(String)user.getAttributes().get("postnumber");
          if(postNumber!=null&&!postNumber.equals(""))
          	postNumber=String.valueOf(Integer.parseInt(postNumber)+1);
          else 
          	 postNumber="1";
          this.user.getAttributes().put("postnumber",postNumber);
          this.user.update();
       }
       // The new values are merged only after any create step, then the whole table is written
       // back under the current id.
       attributes.putAll(ht);
       this.update();
     }
    public Hashtable getAttributes(){
      return this.attributes;
    }
    public Iterator getOptions(String attribute) throws Exception{
    	
      return null;
    }
    
    public void updatePageElement(HTMLBasicComponent c) throws Exception{
      
    }
    //按请求中的id读取帖子的属性
    public void service(HttpServletRequest req,HttpServletResponse resp) throws Exception{
    	if(req.getParameter("id")!=null){
    		
    		// Single quotes in the requested id are doubled so that it stays inside the SQL string
    		// literal.
    		String sql="select * from t_forumpost where id='"+req.getParameter("id").replace("'","''")+"'";
    		String[][] ss=DBTools.executeQueryWithTableHead(sql);
    		// Row 0 of the result holds the column names, so row 1 is the first matching record,
    		// and it replaces the whole attribute table.
    		attributes=DBTools.getAttributes(ss,1);
    		
    	}
    }
    public void setComponent(HTMLBasicComponent c){
      
    }
    //初始化函数，用于获得用户的参数
    private User user=null;
    public void init(HttpServletRequest req) throws Exception{
          // A parent id already set is kept, and only a missing one is read from the parentid
          // request parameter.
          if(parentID==null){
            parentID=req.getParameter("parentid");
    	    
          }
          user=(User)req.getSession().getAttribute("loginUser");
          // cname is later stored as the post's auth value when the post is first saved.
          cname=(String)user.getAttributes().get("name");
          if(user.getID()!=null)
          	attributes.put("userid",user.getID());
    }
    public void createRelation(){
          
    }
    /**
   	 * @return 返回 space。
   	 */
   	public InfoSpace getInfoSpace() {
   		return space;
   	}
   	/**
   	 * @param space 要设置的 space。
   	 */
   	public void setInfoSpace(InfoSpace space) {
   		this.space = space;
   	}
   	public void addAnswer(String postid){
   		answerlist.add(postid);
   	}
   	public Collection getAnswers(){
   		return answerlist;
   	}
   	public void addBrowseCount(){
   		// browsecount must hold an integer string; a post built by insert starts at "0", so the
   		// first call stores "1".
   		int i=Integer.parseInt((String)attributes.get("browsecount"));
   		i++;
   		attributes.put("browsecount",String.valueOf(i));
   	}
   	public String getBrowseCount(){
   		return (String)attributes.get("browsecount");
   	}
   
}
