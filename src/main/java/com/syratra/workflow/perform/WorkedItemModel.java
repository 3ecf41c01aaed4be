/*
 * Builds the finished-items table for the logged-in user. service optionally deletes one item the
 * user owns, fetches the user's finished work items, filters them by a query string and sorts
 * them; the table component then reads column types and cell contents. Each row is an Object array
 * with the ActivityInstance at index 0 and its ProcessInstance at index 1. init must run before
 * service so that loginUser is set, and service must run before getRowCount or modifyCellValue
 * because workItems is null until then.
 */
package com.syratra.workflow.perform;

import com.syratra.ExtendElement;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;
import com.syratra.workflow.support.sortInterface;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 已办事宜列表模型
 */

public class WorkedItemModel implements HTMLTableModel,sortInterface{
    /**
     * Null until service runs; each row is an Object array of activity and process.
     */
    protected Object[] workItems = null;
    /**
     * Fallback filter set by setCondition. A condition parameter in the request takes precedence
     * and is never stored here.
     */
    protected String condition = null;
    protected HTMLBasicComponent component = null;
    /**
     * Default sort by finish time; with reverse true, the largest string comes first.
     */
    protected String sortName = "WorkedItemModel4";
    protected boolean orderBy = false;
    protected boolean reverse = true;
    private User loginUser = null;
    /**
    * 将模型与表现层组件联系起来
    */
    public void init(HttpServletRequest request) throws Exception{
        // Only stores the session's loginUser; unlike the to-do model, it does not write into the
        // page.
        this.loginUser = (User)request.getSession().getAttribute("loginUser");
    }
       
    /**
     * 响应请求
     * @param request HttpServletRequest对象
     * @param response HttpServletResponse对象
     * @throws Exception 引发的异常
     */
    public void service(HttpServletRequest request, HttpServletResponse response)  throws Exception {
    	String action=request.getParameter("action");
    	// The delete runs before the list is fetched. doDelete first checks that the id belongs to
    	// this user's finished items.
    	if(action!=null&&action.equals("delete")) this.doDelete(request);
        // 通过ActivityManger获得已办事宜工作项
    	List workItemsTemp = ActivityManager.getWorkedItem(this.loginUser);
        // This local variable shadows the field and serves this request only; it is never written
        // back.
        String condition = request.getParameter("condition");
        Hashtable htCondition=new Hashtable();
        if(condition == null) condition = this.condition;
        if(condition != null &&!condition.equals("")){
            List  items = workItemsTemp;
            htCondition = requestToHashtable(condition);
            // Hashtable.contains tests values, so filters apply only when some pair's value is
            // worked. For example, processname=abc&tab=worked filters by processname=abc; without
            // such a pair the whole list is shown.
            if(htCondition.contains("worked")){
                Enumeration enu = htCondition.keys();
                while(enu.hasMoreElements()){
                    String name = (String)enu.nextElement();
                    // Skips the marker pair itself. Every other pair narrows the list in turn, so
                    // pairs combine as AND, and a key other than processname, waitjob or sendtime
                    // empties the list.
                    if("worked".equals(htCondition.get(name))) continue;
                    items = getResult(items,name,(String)htCondition.get(name));
                }
                workItemsTemp = items;
            }
        }
        workItems = workItemsTemp.toArray();
        
        // 按照一定规则排序
        Arrays.sort(workItems,new WorkItemComparator(sortName,reverse));
    }
    
    /**
     * 获得列名
     * @param index 列号
     * @return 这列的列名字符串
     */
    public String getColumnName(int index){
        String[] grid = {"流程名称","已办事宜","主题","经办人","完成时间","监控","删除"};
        return grid[index];
    }
    
    /**
     * 获得列名的英文名称
     * @param index 列号
     * @return 这列的英文名称
     */
    public String getColumnEname(int index){
        return "";
    }
    
    /**
     * 获得首行数据
     * @return 本模型不提供，返回null
     */
    public Object getDatas(){
        return null;
    }
    /**
     * 有多少列
     * @return 返回列数
     */
    public int getColumnCount(){
        return 7;
    }
    
    /**
     * 获得该列数据类型
     * @param col 列号
     * @return 该列的数据类型，数据类型有数值、日期以及链接等，其中有复杂数据类型，
     * 复杂数据类型是指类似链接、tree复杂树状以及下拉菜单等。
     */
    public String getType(int col){
        // Columns 5 and 6 carry the observer image and the delete link, which modifyCellValue
        // fills in; the other columns are plain text.
        if(col==5)
            return "observer";
        if(col==6)
        	return "delete";
        return "td";
    }

    /**
     * 被表视图组件调用，用于修改指定单元格的数据。
     */
    public void modifyCellValue(Element td,Document doc,int row,int col){
        try{
            // Any exception below is printed and the cell keeps its template content.
            Object[] oneData = (Object[])workItems[row];
            ActivityInstance activity = (ActivityInstance)oneData[0];
            if(col==0){
                String processName = activity.getProcess().getName();
                if(processName==null) processName = "Error";
                ExtendElement.replaceElementContext(td, doc.createTextNode(processName));
            }else
            if(col == 1){
                Element context = (Element)td.getElementsByTagName("context").item(0);
                String activityName = activity.getDefine().getName();
                if(activityName==null) activityName = "Error";
                ExtendElement.replaceElementContext(context, doc.createTextNode(activityName));
            }else
            if(col==2){
                String title = activity.getProcess().getTransfer().getSummery()[0];
                if(title==null) title="Error";
                ExtendElement.replaceElementContext(td, doc.createTextNode(title));
            }else
            if(col==3){
                String sender = (String)activity.getPerson().getAttributes().get("name");
                if(sender==null) sender = "Error";
                ExtendElement.replaceElementContext(td, doc.createTextNode(sender));
            }else
            if(col==4){
                String time = (String)activity.getAttributes().get("finishtime");
                String orginTime = new String("19700101080000");
                // Finish times of at least 12 characters become year 年 month 月 day 日 hour 时 minute
                // 分. Null, empty or the fixed string above shows a single space, not Error.
                if((time!=null)&& !time.equals(orginTime)&&!time.equals(""))
	                time = time.substring(0,4)+"年"+time.substring(4,6)+"月"
	                +time.substring(6,8)+"日"+time.substring(8,10)
	                +"时"+time.substring(10,12)+"分";
                else time=" ";
                ExtendElement.replaceElementContext(td, doc.createTextNode(time));
            }else
            if(col==5){
            	Element img = (Element) ExtendElement.findElements(td,"type","observer").get(0);
            	// The observer link stays only when the activity has no preceding activity; it
            	// then gets this activity's id after the first activityid=. Otherwise the image is
            	// removed from the cell.
            	if(activity.getForeActivityInstance() == null){
                	String attr = img.getAttribute("onclick");
                	attr = attr.replaceFirst("activityid=","activityid="+activity.getId());
                	img.setAttribute("onclick",attr);
            	}
            	else{
            		img.getParentNode().removeChild(img);
            	}
            }else
            if(col == 6){
            	LinkedList list = ExtendElement.findElements(td, "type", "delete");
            	if(list.size()>0){
            		Element e =(Element)list.get(0);
            		String str=e.getAttribute("onclick");
            		// Replaces every #id# placeholder in the delete script with the activity id; a
            		// cell without a delete element is left unchanged.
            		str=str.replaceAll("#id#",activity.getId());
            		e.setAttribute("onclick",str);
            	}
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 获得符合查询条件的一个列表
     */
    public List  getResult(List items,String key,String value){
        try{
            LinkedList result = new LinkedList();
            
            for(int i=0;i<items.size();i++){
            	Object[] objs  = (Object[])items.get(i);
            	ActivityInstance activity = (ActivityInstance)objs[0];
            	ProcessInstance process = (ProcessInstance)objs[1];
                if(key.equals("processname")){
                    if(process.getName().indexOf(value)!= -1)
                        result.add(objs);
                }else if(key.equals("waitjob")){
                    if(activity.getDefine().getName().indexOf(value)!=-1)
                        result.add(objs);
                }else if(key.equals("sendtime")){
                    String temp = (String)activity.getAttributes().get("sendtime");
                    // Items without a send time are skipped instead of failing the whole filter.
                    if(temp == null) continue;
                    // A send time shorter than 12 characters throws here and, through the outer
                    // catch, empties the result.
                    temp = temp.substring(0,12);
                    temp=temp.substring(0,4)+"年"+temp.substring(4,6)+"月"+temp.substring(6,8)+"日"+temp.substring(8,10)+"时"+temp.substring(10,12)+"分";
                    if(temp.indexOf(value)!=-1)
                        result.add(objs);
                }
            }
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return new LinkedList();
    }  
    /**
     * 选择是升序还是降序
     */
    public void setOrderBy(){
        // Only flips the flag reported by getOrderBy; sorting reads reverse.
        orderBy = !orderBy;
    }
    /**
     * 获得选择的是升序还是降序
     */
    public boolean getOrderBy(){
        return orderBy;
    }
    /**
     * 按照某一列正序排列
     * @param key 某一列
     */
    public void sort(String key){
        // Takes effect at the next service call, which builds a new comparator from sortName and
        // reverse.
        sortName = key;
        reverse = false;
        
    }
    
    /**
     * 按照某一列反序排列
     * @param key 某一列
     */
    public void reverseSort(String key){
        sortName = key;
        reverse = true;
    }
    
    public void setCondition(String condition){
    	
        this.condition = condition;
        
    }
    /**
     * 有多少行
     * @return 返回总行数
     */
    public int getRowCount(){
        return workItems.length;
    }
    public void updatePageElement(HTMLBasicComponent c)throws Exception{
    }
    
    /**
     * 设置组件
     */
    public void setComponent(HTMLBasicComponent component){
        this.component = component;
        
    }
    /**
     * Adds a trailing &, splits on & and on the first = of each segment, and skips segments
     * without =. A repeated key keeps its last value, and nothing is URL-decoded; for example,
     * a=1&=x gives a→1 plus an empty key mapped to x.
     */
    public Hashtable requestToHashtable(String req){
        req += "&";
        Hashtable ht = new Hashtable();
        int index = 0;
        while(index<req.length()-1){
            int begin = req.indexOf("&",index);
            String sub = req.substring(index,begin);
            int separator = sub.indexOf("=");
            if(separator != -1){
                String key = sub.substring(0,separator);
                String value = sub.substring(separator+1,sub.length());
                ht.put(key,value);
            }
            index = begin+1;
        }
        return ht;
    }
    
    /**
     * Orders rows by key WorkedItemModel0 to WorkedItemModel4 for columns 0 to 4, ascending unless
     * reverse is set. An unknown key, or any exception during a comparison, returns 0, so those
     * rows compare as equal.
     */
    class WorkItemComparator implements Comparator{
        private String key;
        private boolean reverse;
        
        public WorkItemComparator(String key,boolean reverse){
            this.key = key;
            this.reverse = reverse;
        }
        
        /**
         * Returns the name of the person on the activity whose id is this activity's previd
         * attribute. Any failure or missing name silently gives an empty string.
         */
        private String senderName(ActivityInstance a){
            try{
                ActivityInstance fa = ActivityManager.getActivity((String)a.getAttributes().get("previd"));
                String s = (String)fa.getPerson().getAttributes().get("name");
                return s == null ? "" : s;
            }catch(Exception e){
                return "";
            }
        }
        
        public int compare(Object o1,Object o2){
            try{
                // 从需要比较的Object数组中取出活动实例
                Object[] objs1 = (Object[])o1;
                Object[] objs2 = (Object[])o2;
                ActivityInstance a1 = (ActivityInstance)objs1[0];
                ActivityInstance a2 = (ActivityInstance)objs2[0];
                if(key.equals("WorkedItemModel0")){
                    String pn1 = a1.getProcessName();
                    String pn2 = a2.getProcessName();
                    // Null names compare as empty strings, so they sort before any non-empty name
                    // in ascending order.
                    if(pn1 == null) pn1 = "";
                    if(pn2 == null) pn2 = "";
                    if(reverse == false){
                        return pn1.compareTo(pn2);
                    }
                    else{
                        return pn2.compareTo(pn1);
                    }
                }
                else if(key.equals("WorkedItemModel1")){
                    String an1 = a1.getDefine().getName();
                    String an2 = a2.getDefine().getName();
                    if(reverse == false){
                        return an1.compareTo(an2);
                    }
                    else{
                        return an2.compareTo(an1);
                    }
                }else if(key.equals("WorkedItemModel2")){
                    ProcessInstance p1 = a1.getProcess();
                    ProcessInstance p2 = a2.getProcess();
                    TransferInstance t1 = p1.getTransfer();
                    TransferInstance t2 = p2.getTransfer();
                    String tn1 =  t1.getSummery()[0];
                    String tn2 =  t2.getSummery()[0];
                    if(reverse == false){
                        return tn1.compareTo(tn2);
                    }
                    else{
                        return tn2.compareTo(tn1);
                    }
                }
                else if(key.equals("WorkedItemModel3")){
                    try{
                        String s1 = senderName(a1);
                        String s2 = senderName(a2);
                        if(reverse == false){
                            return s1.compareTo(s2);
                        }
                        else{
                            return s2.compareTo(s1);
                        }
                    }
                    catch(Exception e){e.printStackTrace();}
                }
                else if(key.equals("WorkedItemModel4")){
                    // Finish times compare as strings, matching time order for digit strings of
                    // equal length. Missing times count as empty and so come last in the default
                    // reverse order.
                    String t1 = (String)a1.getAttributes().get("finishtime");
                    String t2 = (String)a2.getAttributes().get("finishtime");
                    if(t1 == null) t1 = "";
                    if(t2 == null) t2 = "";
                    if(reverse == false){
                        return t1.compareTo(t2);
                    }
                    else{
                        return t2.compareTo(t1);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return 0;// 默认情况
        }
    }
    
    /**
     * 删除已办事宜
     * @param request 含有待删除活动id的请求
     */
    private void doDelete(HttpServletRequest request){
    	String id = request.getParameter("id");
    	// Deletes only when the id is among this user's finished items; any other id, or a missing
    	// one, is ignored.
    	if(!isOwnWorkedItem(id)) return;
        // getCurrentSession needs a current-session context configured in Hibernate for this
        // thread.
        Session hSession = HibernateUtil.getSessionFactory().getCurrentSession();
    	ActivityInstance act =(ActivityInstance)hSession.load(ActivityInstance.class,id);
    	act.delete();
    }
    
    /**
     * Scans the user's finished items for a matching id. A null id never matches, and a failure
     * while fetching or scanning returns false, so nothing is deleted.
     */
    private boolean isOwnWorkedItem(String id){
        try{
            List items = ActivityManager.getWorkedItem(this.loginUser);
            for(int i=0;i<items.size();i++){
                ActivityInstance a = (ActivityInstance)((Object[])items.get(i))[0];
                if(a.getId().equals(id)) return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
