/*
 * Builds the rows of a searchable list of processes as an HTML table: each row is an Object[]
 * whose slot 0 is an ActivityInstance and slot 1 its ProcessInstance. init must run before
 * service, because service reads loginUser, collects rows from ActivityManager within the
 * component's "bound", and filters them by the condition map. It then sorts the rows by their
 * "sendtime" attribute. modifyCellValue then fills each table cell from the row, and showRowCount
 * writes the final row count into the page.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.resource.Resource;
import com.syratra.tools.BSCalendar;
import com.syratra.user.Organization;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessSearchTableModel extends HTMLBasicTableModelAdapter
{
    /**
     * Passed to WorkedItemComparator in service; true sorts newest-first, that is descending by
     * the raw "sendtime" string.
     */
    protected boolean reverse=true;
    protected String[] cnames={"标题","拟稿人","日期"};
    /**
     * Indexed by column number 0..5, matching getColumnCount; cnames holds only three headers.
     */
    private String[] colTypes={"space","td","td","td","detail","space"};
    public int getColumnCount(){return 6;}
    public String getColumnName(int index){return cnames[index];}
    public int getRowCount(){ return datas.size();}
    public String getType(int col){return colTypes[col];}
    /**
     * Fills one cell of the row's template: column 1 is a checkbox, 2 the title, 3 the sender's
     * name, 4 the send time and 5 a link. Any exception is printed and swallowed, so a failing
     * cell keeps its template content and the other cells still render.
     */
    public void modifyCellValue(Element td,Document doc , int row,int col)
    {
        try
        {
            // Row layout shared with service, filterDatas and the comparator: [0] activity, [1]
            // process.
            Object[] objs=(Object[])datas.get(row);
            ActivityInstance activity=(ActivityInstance)objs[0];
            ProcessInstance process=(ProcessInstance)objs[1]; 
            if(col==1)
            {
                LinkedList list=ExtendElement.findElements(td,"type","checkbox");
                if(list.size()>0)
                {
                    Element e=(Element)list.get(0);
                    e.setAttribute("name",process.getId());
                    String onclick=e.getAttribute("onclick");
                    // Renames the "result" target in the click handler to "resultdarpent_" plus
                    // the component name, so that checkboxes of different components on one page
                    // write to separate fields.
                    onclick=onclick.replaceAll("result","result"+"darpent_"+component.getName());
                    e.setAttribute("onclick",onclick);
                }
            }
            else if(col==2)
            {
            	TransferInstance ti=process.getTransfer();
            	String title=ti.getSummery()[0];
            	// An empty title, or one equal to this sentinel character, falls back to the name
            	// of the process definition's transfer.
            	if(title==null||title.equals("\ue5e5")){
            		title=getTransferName(process);
            	}
                ExtendElement.replaceElementContext(td,doc.createTextNode(title));
            }
            else if(col==3)
            {
                String userName=activity.getPerson().getName();
                ExtendElement.replaceElementContext(td,doc.createTextNode(userName));
            }
            else if(col==4)
            {
                String sendTime=(String)activity.getAttributes().get("sendtime");
                sendTime=getDateToDay(sendTime);
                ExtendElement.replaceElementContext(td,doc.createTextNode(sendTime));
            }
            else if(col==5){
                // The template name is the definition's transfer name plus the fixed suffix 查看模板.
                // It and the process id are appended after the empty "templatename=" and
                // "processid=" parameters already in the link's onclick.
                String transferName=process.getDefine().getTransferAttributes().getAttribute("name");
            	String templateName=transferName+"查看模板";
                Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
                String onclick=e.getAttribute("onclick");
                onclick=onclick.replaceAll("templatename=", "templatename="+templateName);
                onclick=onclick.replaceAll("processid=", "processid="+process.getId());
                e.setAttribute("onclick", onclick);
            }
            
        }
        catch(Exception ex){ex.printStackTrace();}
    }
    /**
     * A value that already contains '-' is taken as formatted and returned unchanged. Any other
     * value is parsed with the compact pattern "yyyymmddhhttss" and rendered as "yyyy-mm-dd
     * hh:tt", the form that the date filter compares against.
     */
    private String getDateToDay(String date)
    {
        if(date.indexOf("-")!=-1)
          return date;
        BSCalendar bsCalendar=new BSCalendar(date,"yyyymmddhhttss");
        return bsCalendar.toString("yyyy-mm-dd hh:tt");
    }
    private String getTransferName(ProcessInstance process)
    {
        return process.getDefine().getTransferAttributes().getAttribute("name");
    }
    public void init(HttpServletRequest request) throws Exception
    {
        // Must run before service; getUsersOfBound and the department filter both read loginUser.
        loginUser=(User)request.getSession().getAttribute("loginUser");
        setEnameSize();
    }
    private void setEnameSize()
    {
        // Adds three empty entries to enames on every call.
        for(int i=0;i<3;i++)
        {
            enames.add("");
        }
    }
    /**
     * With bound "self" or "department", rows are gathered per user from getUsersOfBound. Any
     * other bound, including "all", uses ActivityManager's global queries. A non-empty "processes"
     * attribute narrows either path to those process names.
     */
    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        String bound=component.getElement().getAttribute("bound");
        String names=component.getElement().getAttribute("processes");
        Tools.ElementToString(component.getElement()).toString();
        if(bound.equals("self")||bound.equals("department"))
        {
            List users=getUsersOfBound();
            if(names==null||names.equals(""))
                datas=getDatas(users);
            else
            	datas=getDatas(users,names);
        }else {
        	if(names==null||names.equals("")){
        		datas=ActivityManager.getAllFirstWorkedItems();
        	}else{
        		datas=ActivityManager.getFirstWordedItemByProcess(names);
        	}
        }
        // Filtering runs only when a non-empty condition map is present, before sorting, so the
        // sort sees only rows that match.
        if(condition!=null&&condition.size()>0)
            datas=filterDatas(datas);
        // Sorts a copy as an array and then refills the same list, so datas keeps its list object
        // while its order changes.
        Object[] objects=datas.toArray();
        Arrays.sort(objects,new WorkedItemComparator(reverse));
        datas.clear();
        for(int i=0;i<objects.length;i++)
        {
            datas.add(objects[i]);
        }
    }
    /**
     * Keeps a row only when its activity passes every non-empty condition; the relative order is
     * kept.
     */
    private List filterDatas(List datas)throws Exception
    {
        LinkedList result=new LinkedList();
        Iterator iter=datas.iterator();
        while(iter.hasNext())
        {
            Object[] objs=(Object[])iter.next();
            ActivityInstance ai=(ActivityInstance)objs[0];
            if(isTallySearchConditions(ai))
            {
                result.add(objs);
            }
        }
        return result;
    }
    /**
     * Checks every condition key as an AND: any failing key returns false at once, and keys with
     * empty values are skipped. Unknown keys are ignored, so a map holding only unknown or empty
     * keys accepts every row.
     */
    private boolean isTallySearchConditions(ActivityInstance ai) throws Exception
    {
        Iterator iter=condition.keySet().iterator();
        while(iter.hasNext())
        {
            String key=iter.next().toString();
            String value=(String)condition.get(key);
            if(value==null||value.equals(""))continue;
            if(key.equals("department"))
            {
                String userNames=getOrganizationUserNames(value);
                String userName=ai.getPerson().getName();
                // Wrapping both sides in commas makes this an exact name match. For example,
                // ",Al," is not found in ",Alice,Bob,".
                if(userName==null||!((","+userNames+",").indexOf(","+userName+",")!=-1))
                    return false;
            }else if(key.equals("username")){
                String userName=ai.getPerson().getName(); 
                if(userName==null||!userName.equals(value))
                    return false;
            }else if(key.equals("starttime")||key.equals("endtime")){
                String aiSendTime=(String)ai.getAttributes().get("sendtime");
                aiSendTime=getDateToDay(aiSendTime);
                String startTime=(String)condition.get("starttime");
                startTime=replaceNullToStr(startTime);
                String endTime=(String)condition.get("endtime");
                endTime=replaceNullToStr(endTime);
                if(!isTrallyDataCondition(aiSendTime,startTime,endTime))
                    return false;
            }else if(key.equals("title")){
            	TransferInstance ti=ai.getProcess().getTransfer();
            	String title=ti.getSummery()[0];
            	if(title==null||title.equals("\ue5e5")){
            		title=getTransferName(ai.getProcess());
            	}
                // The title must contain the value as a substring; the match is case-sensitive and
                // not anchored.
                if(title.indexOf(value)==-1){
                	return false;
            	}
            }else if(key.equals("state")){
            	String state=ai.getProcess().getState();
            	if(state==null||!state.equals(value)){
            		return false;
            	}
            }
        }
        return true;
    }
    /**
     * Plain string comparison of formatted dates. The end bound is compared against the send time
     * cut to the end bound's length, so a day-only end includes that whole day. Example: send
     * "2010-05-03 14:20", start "2010-05-01", end "2010-05-03" gives aiSendDay "2010-05-03". Both
     * comparisons hold, so the result is true.
     */
    private boolean isTrallyDataCondition(String aiSendTime,String startTime,String endTime)
    {
        String aiSendDay=aiSendTime.length()>endTime.length()?aiSendTime.substring(0,endTime.length()):aiSendTime;
        if(!startTime.equals("")&&endTime.equals(""))
            if(startTime.compareTo(aiSendTime)<=0) return true;
        if(startTime.equals("")&&!endTime.equals(""))
            if(endTime.compareTo(aiSendDay)>=0) return true;
        // Also reached when a one-sided check above fails; with an empty end, "" sorts before any
        // non-empty aiSendDay, so this returns false.
        if(startTime.compareTo(aiSendTime)<=0&&endTime.compareTo(aiSendDay)>=0) return true;
        return false;
    }
    private String replaceNullToStr(String value)
    {
        if(value==null) return "";
        return value;
    }
    /**
     * Returns the organization's user names joined by commas, for example "A,B". If the name does
     * not resolve to an Organization, the department filter falls back to the login user's name
     * alone.
     */
    private String getOrganizationUserNames(String organNames)throws Exception
    {
        String result="";
        Organization organ=getOrganization(organNames);
        if(organ==null)
        {
            result=loginUser.getName();
            return result;
        }
        LinkedList users=organ.getAllUsers();
        for(int i=0;i<users.size();i++)
        {
            User user=(User)users.get(i);
            result=result+user.getName()+",";
        }
        // Drops the trailing comma left by the loop. An organization with no users yields "".
        if(result.endsWith(","))
            result=result.substring(0,result.length()-1);
        return result;
    }
    private Organization getOrganization(String organNames)
    {
        Resource resource=EntityManager.getInstance().getResourceFromName(organNames);
        if(resource!=null&&resource instanceof Organization)
        {
            return (Organization)resource;
        }
        return null;
    }
    /**
     * Concatenates the first-worked items of each user, in the order the users are listed.
     */
    private List getDatas(List users)throws Exception
    {
        List  result=new ArrayList();
        for(int i=0;i<users.size();i++)
        {
            User user=(User)users.get(i);
            result.addAll(ActivityManager.getFirstWordedItem(user));
        }
        return result;
    }
    /**
     * Gathers work items of the named processes for every user. It keeps only those whose activity
     * has previd "0" and state 结束.
     */
    private List getDatas(List users,String processNames)throws Exception
    {
        List result=new ArrayList();
        LinkedList temp=new LinkedList();
        Iterator usersIter=users.iterator();
        while(usersIter.hasNext())
        {
            User user=(User)usersIter.next();
            temp.addAll(ActivityManager.getWorkeditem(user,processNames));
        }
        Iterator resIter=temp.iterator();
        while(resIter.hasNext())
        {
            Object[] objs=(Object[])resIter.next();
            ActivityInstance ai=(ActivityInstance)objs[0];
            String previd=(String)ai.getAttr().get("previd");
            String state=(String)ai.getAttr().get("state");
            if(previd!=null&&previd.equals("0")&&state.equals("结束"))
                result.add(objs);
        }
        return result;
    }
    /**
     * Maps the component's "bound" attribute to users: only the login user, that user's
     * same-department users, or every user. Any other value gives an empty list.
     */
    private List getUsersOfBound()
    {
        List result=new LinkedList();
        String bound=component.getElement().getAttribute("bound");
        if(bound.equals("self"))
            result.add(loginUser);
        else if(bound.equals("department"))
            result.addAll(loginUser.getSameDepUsers());
        else if(bound.equals("all"))
            result.addAll(EntityManager.getInstance().getUsers());
        return result;
    }
    /**
     * Writes the current row count into the first <count> element under the component. Nothing is
     * written if there is none.
     */
    public void showRowCount(Document doc)
    {
        String count=Integer.toString(datas.size());
        NodeList nl=component.getElement().getElementsByTagName("count");
        if(nl.getLength()>0)
        {
            Element e=(Element)nl.item(0);
            ExtendElement.replaceElementContext(e,doc.createTextNode(count));
        }
    }
    
    /**
     * Compares rows by their activity's raw "sendtime" string, not the reformatted one, so
     * ordering follows string order of the stored value.
     */
    class WorkedItemComparator implements Comparator//定义一个比较器
    {
        private boolean reverse;
        public WorkedItemComparator(boolean reverse)
        {
            this.reverse=reverse;
        }
        public int compare(Object o1,Object o2)//实现接口中的方法
        {
            Object[] objs1=(Object[])o1;
            Object[] objs2=(Object[])o2;
            ActivityInstance a1=(ActivityInstance)objs1[0];
            ActivityInstance a2=(ActivityInstance)objs2[0];
            String t1=(String)a1.getAttributes().get("sendtime");
            String t2=(String)a2.getAttributes().get("sendtime");
            if(!reverse)
                return t1.compareTo(t2);
            return t2.compareTo(t1);
        }
    }
}
