/*
 * Builds the to-do list table for the logged-in user. init reads the user from the session and
 * writes their name into the page's user element. service fetches that user's work items, filters
 * them by a query string and sorts them, and the table component then reads the row count, column
 * types and cell contents back. Each row is an Object array holding the ActivityInstance at index
 * 0 and its ProcessInstance at index 1. Calls must come in the order setComponent, init, service,
 * then getRowCount and modifyCellValue, because workItems stays null until service fills it.
 */
package com.syratra.workflow.perform;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;
import com.syratra.workflow.support.sortInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 待办事宜列表模型
 */

public class WorkItemTableModel implements HTMLTableModel,sortInterface{
    /**
     * Rows of the current listing, each an Object array of activity and process. It is null until
     * service runs, so getRowCount called before that throws NullPointerException.
     */
    protected Object[] workItems = null;
    /**
     * Filter string of the form name=value&name=value. It is kept across requests, so a later
     * request without a condition parameter reuses the last one.
     */
    protected String condition = null;
    protected HTMLBasicComponent component = null;
    /**
     * Sort key read by WorkItemComparator. The default, with reverse true, orders by send time
     * with the largest string first.
     */
    protected String sortName = "WorkItemTableModel4";
    /**
     * Toggled by setOrderBy and reported by getOrderBy; the comparator reads reverse, not this
     * flag.
     */
    protected boolean orderBy = false;
    protected boolean reverse = true;
    private User loginUser = null;
    
    
    private static Logger logger = null;    // 错误日志
    static{     // 配置日志
        // If creating the file handler fails, the exception is ignored and the logger keeps no
        // file handler.
        try{
            logger =  Logger.getLogger("WorkItemTableModel");
            // The %u in the file name is FileHandler's unique-number placeholder, so separate
            // processes get separate log files.
            FileHandler fileHandler = new FileHandler(
                    Tools.getAbsolutePath()+"/logs/WorkItemTableModel%u.html");
            logger.addHandler(fileHandler);
            // Stops records from reaching the parent handlers, so they go only to the file.
            logger.setUseParentHandlers(false);
        }
        catch(SecurityException e){}
        catch(IOException e){}
    }
    
    
    /**
     * 将模型与表现层组件联系起来
     */
    public void init(HttpServletRequest request) throws Exception{
        // A session without loginUser makes the name lookup below throw. component must already be
        // set through setComponent, since the next lines read its page.
        this.loginUser = (User)request.getSession().getAttribute("loginUser");
        
        // 显示登录用户姓名
        Element bodyElement = (Element)component.getPage().getDocument().
                    getElementsByTagName("body").item(0);
        // Takes the first user element inside the page body and replaces its content with the
        // user's name attribute.
        Element userElement = (Element) bodyElement.getElementsByTagName("user").item(0);
        String userName = (String)loginUser.getAttributes().get("name");
        Text text = component.getPage().getDocument().createTextNode(userName);
        ExtendElement.replaceElementContext(userElement,text);
    }
    
    
    /**
     * 有多少列
     * @return 返回列数
     */
    public int getColumnCount(){
        // Must match the seven names in getColumnName and the column numbers handled in getType
        // and modifyCellValue.
        return 7;
    }
    
    public void setCondition(String condition){
        this.condition = condition;
    }
    
    /**
     * 获得列名
     * @param index 列号
     * @return 这列的列名字符串
     */
    public String getColumnName(int index){
        String[] grid = {"流程名称","待办事宜","主题","发送人","发送时间","委托","紧急程度"};
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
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
     * 有多少行
     * @return 返回总行数
     */
    public int getRowCount(){
        return workItems.length;
    }
    
    /**
     * 按照某一列正序排列
     * @param key 某一列
     */
    public void sort(String key){
        // Only records the key and direction. The order takes effect at the next service call,
        // which builds a new comparator from them.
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

    public void service(HttpServletRequest request, HttpServletResponse response)  throws Exception {
        // 通过ActivityManger获得当前用户的待办事宜工作项
        Object[] objs = ActivityManager.getWorkitemOfUser(this.loginUser).toArray();
        List workItemsTemp = getObjList(objs);
        //处理请求中的查询参数
        if(request.getParameter("condition")!=null){
            // Stored in the field, so the condition also applies to later requests that omit the
            // parameter.
            this.setCondition(request.getParameter("condition"));
        }
        if(condition != null &&!condition.equals("")){
            List items = workItemsTemp;
            Hashtable htCondition = requestToHashtable(condition);
            // Hashtable.contains checks values, not keys. When any pair has the value worked, no
            // filter applies here and every item is listed; WorkedItemModel uses the opposite
            // test.
            if(!htCondition.contains("worked")){
                Enumeration enu = htCondition.keys();
                while(enu.hasMoreElements()){
                    String name = (String)enu.nextElement();
                    // Each key narrows the list left by the previous one, so pairs combine as AND:
                    // for processname=abc&waitjob=x an item must match both. A key that getResult
                    // does not know yields an empty list.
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
     * 获得该列数据类型
     * @param col 列号
     * @return 该列的数据类型，数据类型有数值、日期以及链接等，其中有复杂数据类型，
     * 复杂数据类型是指类似链接、tree复杂树状以及下拉菜单等。
     */
    public String getType(int col){
        // Columns 1, 5 and 6 get special types whose cells modifyCellValue fills by editing
        // elements inside the cell template. The other columns are plain td text.
        if(col == 1)
            return "link";
        else if(col == 5)
            return "wt";
        else if(col == 6)
            return "warning";
        return "td";
    }

    /**
     * 被表视图组件调用，用于修改指定单元格的数据。
     */
    public void modifyCellValue(Element td,Document doc,int row,int col){
        try{
            // Any exception in the branches below, such as a row out of range, a failed cast or a
            // missing element, is printed and the cell keeps its template content.
            Object[] objs = (Object[])workItems[row];
            ActivityInstance activity = (ActivityInstance)objs[0];
            ProcessInstance process = (ProcessInstance)objs[1];
            TransferInstance transfer = process.getTransfer();
            if(col == 0){
                String processName = process.getName();
                if(processName==null) processName = "Error";
                ExtendElement.replaceElementContext(td, doc.createTextNode(processName));
            }else
            if(col == 1){
                // Takes the first element inside the cell whose type attribute is link.
                Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
                String str=e.getAttribute("onclick");
                // Inserts the activity id after every activityID= in the onclick script; for id
                // 42, f('activityID=') becomes f('activityID=42').
                str=str.replaceAll("activityID=","activityID="+activity.getId());
                e.setAttribute("onclick",str);
                Element context = (Element)e.getElementsByTagName("context").item(0);
                String activityName = activity.getDefine().getName();
                if(activityName==null) activityName="Error";
                ExtendElement.replaceElementContext(context, doc.createTextNode(activityName));
            }else
            if(col == 2){
                // Uses the first summary entry as the subject; a null entry shows Error.
                String title = transfer.getSummery()[0];
                if(title==null) title="Error";
                ExtendElement.replaceElementContext(td, doc.createTextNode(title));
            }else
            if(col == 3){
                User user = activity.getSender();
                // If the activity has no sender, the logged-in user's name is shown instead.
                if(user == null) user = this.loginUser;
                String sender = null;
                sender = (String)user.getAttributes().get("name");
                ExtendElement.replaceElementContext(td,doc.createTextNode(sender));
            }else
            if(col == 4){
                String time = activity.getSendTime();
                String orginTime = new String("19700101080000");
                // A time of at least 12 digits in year, month, day, hour, minute order is shown as
                // year 年 month 月 day 日 hour 时 minute 分. Null, or the fixed string above, shows
                // Error. A shorter non-null string throws and leaves the cell unchanged.
                if((time!=null) && !time.equals(orginTime))
                    time = time.substring(0,4)+"年"+time.substring(4,6)+"月"
                            +time.substring(6,8)+"日"+time.substring(8,10)
                            +"时"+time.substring(10,12)+"分";
                else time="Error";
                ExtendElement.replaceElementContext(td, doc.createTextNode(time));
            }else
            if(col == 5){
                Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
                String value = e.getAttribute("onclick");
                // replaceFirst is case-sensitive and touches only the first lower-case
                // activityid=, turning it into foreActivityID= followed by this activity's id.
                value = value.replaceFirst("activityid=","foreActivityID="+activity.getId());
                e.setAttribute("onclick",value);
            }else
            if(col == 6){
                // A transfer that is not a FormTransferInstance throws ClassCastException here,
                // which is caught below, so the icon stays as in the template.
                FormTransferInstance fti = (FormTransferInstance)transfer;
                Element picElement =(Element)ExtendElement.findElements(td,"type","picaddress").get(0);
                String urge = (String)fti.getAttributes().get("urgency");
                // The icon and its tooltip change only when an urgency is set and the parameter
                // table holds a picture for it.
                if(urge != null && !urge.equals("")){
                    String picAdd = getIco(urge);
                    if(!picAdd.equals("")){
                        picElement.setAttribute("src",picAdd);
                        picElement.setAttribute("title",urge);
                    }
                }
                
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Splits a string like a=1&b=2 into a Hashtable. A trailing & is added so every segment ends
     * at one: a=1&b=2& yields a→1, then b→2, and the loop stops once index reaches the length.
     * Segments without = are skipped, and only the first = splits, so a=b=c maps a to b=c. A
     * repeated key keeps its last value, nothing is URL-decoded, and an empty string returns an
     * empty table.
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
     * 获得符合查询条件的一个列表
     */
    public List  getResult(List items,String key,String value){
        try{
            List result = new LinkedList();
            Iterator it = items.iterator();
            while(it.hasNext()){
                Object[] objs = (Object[])it.next();
                // An item whose lookup throws, for example a missing previd activity or a null
                // field, is printed and left out, while the remaining items are still checked.
                try{
                ActivityInstance ai = (ActivityInstance)objs[0];
                if(key.equals("processname")){
                    if(ai.getProcessName().indexOf(value)!= -1)
                        result.add(objs);
                }else if(key.equals("sender")){
                    String id = (String)ai.getAttributes().get("previd");
                    ActivityInstance fore = ActivityManager.getActivity(id);
                    String sender = (String)fore.getPerson().getAttributes().get("name");
                    if(sender.indexOf(value)!=-1)
                        result.add(objs);
                }
                else if(key.equals("waitjob")){
                    if(ai.getDefine().getName().indexOf(value)!=-1)
                        result.add(objs);
                }else if(key.equals("sendtime")){
                    String temp = (String)ai.getAttributes().get("sendtime");
                    temp = temp.substring(0,12);
                    // Formats the first 12 characters with the same pattern used for display, so a
                    // value typed from the shown time, or any part of it such as the year,
                    // matches.
                    temp=temp.substring(0,4)+"年"+temp.substring(4,6)+"月"+temp.substring(6,8)+"日"+temp.substring(8,10)+"时"+temp.substring(10,12)+"分";
                    if(temp.indexOf(value)!=-1)
                        result.add(objs);
                    
                }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached only if iteration itself fails, for example when items is null.
        return new LinkedList();
    }
    
    /**
     * 设置组件
     */
    public void setComponent(HTMLBasicComponent component){
        this.component = component;
    }
    /**
     * 选择是升序还是降序
     */
    public void setOrderBy(){
        orderBy = !orderBy;
    }
    /**
     * 获得选择的是升序还是降序
     */
    public boolean getOrderBy(){
        return orderBy;
    }
    public void updatePageElement(HTMLBasicComponent c)throws Exception{}
    
    /**
     * Copies the array into a LinkedList in the same order, so the filters can work on a List.
     */
    private List getObjList(Object[] objs){
        List result = new LinkedList();
        for(int i=0;i<objs.length;i++){
            result.add(objs[i]);
        }
        return result;
    }
    
    /**
     * 获得紧急程度对应的图标地址
     *
     */
    private String getIco(String name)throws Exception{
        // Single quotes in the name are doubled so the value stays inside the SQL string literal.
        String [][]pic= DBTools.executeQueryWithTableHead("select pic from t_paramvalue" +
                " where NAME = '"+name.replace("'","''")+"'");
        // Row 0 is treated as the column header, so at least two rows means a match. The pic value
        // comes from row 1, and any further rows are ignored. With no match the method returns an
        // empty string, which the caller treats as no icon.
        if(pic.length>1){
            Hashtable ht = DBTools.getAttributes(pic,1);
            return (String)ht.get("pic");
        }
        return "";
        
    }
    /**
     * Orders rows by the column named in key, WorkItemTableModel0 to WorkItemTableModel4 for
     * columns 0 to 4, ascending unless reverse is set. Any other key returns 0, so the stable sort
     * keeps the incoming order.
     */
    class WorkItemComparator implements Comparator{
        private String key;
        private boolean reverse;
        
        public WorkItemComparator(String key,boolean reverse){
            this.key = key;
            this.reverse = reverse;
        }
        
        /**
         * Looks up the activity whose id is in this activity's previd attribute and returns its
         * person's name. A missing name or any failure gives an empty string. Each call does a
         * lookup, so every comparison by sender costs two lookups.
         */
        private String senderName(ActivityInstance a){
            try{
                String pid = (String)a.getAttributes().get("previd");
                ActivityInstance fa = ActivityManager.getActivity(pid);
                String name = (String)fa.getPerson().getAttributes().get("name");
                return name == null ? "" : name;
            }catch(Exception e){
                e.printStackTrace();
                return "";
            }
        }
        
        public int compare(Object o1,Object o2){
            // 从需要比较的Object数组中取出活动实例
            Object[] obj1 = (Object[])o1;
            Object[] obj2 = (Object[])o2;
            ActivityInstance a1 = (ActivityInstance)obj1[0];
            ActivityInstance a2 = (ActivityInstance)obj2[0];
            if(key.equals("WorkItemTableModel0")){
                String pn1 = a1.getProcessName();
                String pn2 = a2.getProcessName();
                if(reverse == false){
                    // A null process name here throws NullPointerException, which propagates out
                    // of Arrays.sort and service.
                    return pn1.compareTo(pn2);
                }
                else{
                    return pn2.compareTo(pn1);
                }
            }
            else if(key.equals("WorkItemTableModel1")){
                String an1 = a1.getDefine().getName();
                String an2 = a2.getDefine().getName();
                if(reverse == false){
                    return an1.compareTo(an2);
                }
                else{
                    return an2.compareTo(an1);
                }
            }else if(key.equals("WorkItemTableModel2")){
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
            else if(key.equals("WorkItemTableModel3")){
                String s1 = senderName(a1);
                String s2 = senderName(a2);
                if(reverse == false){
                    return s1.compareTo(s2);
                }
                else{
                    return s2.compareTo(s1);
                }
            }    else if(key.equals("WorkItemTableModel4")){
                // Send times compare as strings, which matches time order when both are digit
                // strings of equal length. With reverse, the default, the latest comes first.
                String t1 = a1.getSendTime();
                String t2 = a2.getSendTime();
                if(reverse == false){
                    return t1.compareTo(t2);
                }
                else{
                    return t2.compareTo(t1);
                }   
            }
            return 0;
        }
    }
}
