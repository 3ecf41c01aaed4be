/*
 * Drives one workflow activity whose transfer is a form: it renders the process's template page,
 * runs the action classes the activity definition marks as executable, and disposes the submitted
 * page. Its state is the shared attributes table, which is filled from the constructor argument,
 * request parameters and archiving. Each save writes that table as one row, keyed by its "id"
 * entry, into a table named after the template's first form, and only then runs the inherited
 * update.
 */
package com.syratra.workflow.support;

import com.telvalia.util.PageHelper;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.user.User;
import com.syratra.util.SessionHelper;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * WithActionFormTransferInstance是对FormTransfer中的活动执行实例类型Form的具体处理方法
 * 实现了WithActionFormTransferInstance的所有处理
 */
public class WithActionFormTransferInstance extends FormTransferInstance {
	private static final long serialVersionUID = -6384882128777425898L;

    /**
     * Starts empty; set only by service when a non-empty "postfix" parameter arrives, which it
     * also copies into the attributes.
     */
    protected String postFix="";

    /**
	 * Constructor for WithActionFormTransferInstance.
	 * @param processIns ProcessInstance
	 */
    public WithActionFormTransferInstance(ProcessInstance processIns) throws Exception{
		super(processIns);
	}

	/**
	 * Rebuilds the instance from stored attributes: it looks up the process by "processid",
	 * registers this object as its transfer and takes templateName from the definition's transfer
	 * "name" attribute. Errors are printed and swallowed, so templateName can stay unset.
	 */
	public WithActionFormTransferInstance(Hashtable ht) throws Exception{
		super(ht);
        try{
    		attributes.putAll(ht);
            String processId=(String)getAttributes().get("processid");
            ProcessInstance processIns=ProcessInstanceManager.getProcess(processId);
            if (processIns!=null){
                processIns.setTransfer(this);
                templateName=processIns.getDefine().getTransferAttributes().getAttribute("name");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

    public void init(HttpServletRequest request)throws Exception{
		super.init(request);
	}

	public String startActivity(HttpServletRequest request,HttpServletResponse response)
	throws Exception{
        // Renders the page named by templateName, which the Hashtable constructor sets from the
        // process definition.
        return PageHelper.getPageContent(request,response,templateName);
	}

    /**
	 * 执行活动
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public void performActivity(HttpServletRequest request,HttpServletResponse response)
	throws Exception{
		String ID = request.getParameter("activityID");
		ActivityInstance actIns = ActivityManager.getActivity(ID);
        //选择分支
		actIns.getDiversions();
        //执行动作
        Element activityRoot=actIns.getDefine().getExtendsAttributes();
        NodeList nodeList=activityRoot.getChildNodes();
        // Only Element children are read; text and comment nodes are skipped.
        for (int i=0;i<nodeList.getLength();i++){
            if (!(nodeList.item(i) instanceof Element)){
                continue;
            }
            Element e=(Element)nodeList.item(i);
            // Actions run in document order, one per flagged child element.
            if (e.getAttribute("mayExecuteActionValue").equals("true")){
                String className=e.getAttribute("className");
                // DOM getAttribute returns an empty string for an absent attribute, so the empty
                // check is what catches a missing className.
                if (className!=null&&!className.equals("")){
                    executeActions(className);
                }else{
                    System.out.println("未找到执行动作的类名");
                }
            }
        }
        //首先得到参数
        String name=request.getParameter("pagename");
        //根据参数找到Page（也在窗口里找，同performActivity.jsp）
        HTMLPage p=SessionHelper.getPage(request.getSession(),name);
        // The page is disposed and then removed from the session, so the same page name is not
        // served again. A page already gone (a repeated submit) was saved then: nothing to dispose.
        if (p!=null){
            p.disposePage(request,response);
        }
        request.getSession().removeAttribute(name);
	}

	public Hashtable getAttributes(){
		return attributes;
	}

	/**
	 * Table name is the first form's name attribute in upper case, e.g. a form named "leave" gives
	 * "LEAVE".
	 */
	public String getTable() throws Exception{
		//获得TemplateManager
        TemplateManager tmanager=(TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
		Template template=tmanager.getTemplateByName(templateName);
		Document document=template.getDocument();
		//获得表单
		Element element=(Element)document.getElementsByTagName("form").item(0);
		return element.getAttribute("name").toUpperCase();
	}

	/**
	 * Always returns a one-element array; a missing or empty "title" attribute yields "??".
	 */
	public String[] getSummery(){
        String title=(String)getAttributes().get("title");
        String[] summary=new String[1];
        if (title==null||title.equals("")){
			title="??";
		}
		summary[0]=title;
		return summary;
	}

	public Iterator getOptions(String name){
		return null;
	}

	/**
	 * Entries in the argument replace existing keys before the row is written.
	 */
	public void updateAttributes(Hashtable attributes) throws Exception{
		this.attributes.putAll(attributes);
		this.update();
	}

	/**
	 * 修改工作信息
	 *
	 */
	public void update() throws Exception{
		// The business row is written first; a SQLException stops here, so the inherited update
		// does not run for a failed write.
		try{
				//更新业务数据
				DBTools.update(getTable(),(String)attributes.get("id"),attributes);
		}catch (SQLException e){
				throw e;
		}
		super.update();
	}

    /**
	 * 执行活动动作
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public void service(HttpServletRequest request,HttpServletResponse response)
	throws Exception{
        // Only a non-empty value replaces the stored postfix, so requests without the parameter
        // keep the earlier one.
        if(request.getParameter("postfix")!=null&&!request.getParameter("postfix").equals("")){
            postFix=request.getParameter("postfix");
            getAttributes().put("postfix",postFix);
        }
		super.service(request,response);
    }

    public void setComponent(HTMLBasicComponent component){
		super.setComponent(component);
	}

    public void updatePageElement(HTMLBasicComponent c)
    throws Exception{
    }

    public String getTemplateName(){
        return templateName;
    }

    /**
     * Reads the attributes entry rather than the field, so the value survives rebuilding from a
     * stored Hashtable.
     */
    public String getPostFix(){
        return (String)attributes.get("postfix");
    }

    /**
     * 得到业务对应的资源id
     * @return 父资源ID
     */
    public String getResource(){
        // Set by pigeonhole.
        return (String)getAttributes().get("parentid");
    }

    /**
     * 业务归档，将业务与资源绑定在一起
     * @param resourceID 资源Id
     * @param u 操作此步骤的用户
     */
    public void pigeonhole(String resourceID,User u) throws Exception{
        // Stamps the archiving user, the current date-time in the default locale format and the
        // resource id, then update writes them with the rest of the row.
        String username=(String)u.getAttributes().get("name");
        String date=SimpleDateFormat.getDateTimeInstance().format(new Date());
        this.getAttributes().put("pigeonholeuser",username);
        this.getAttributes().put("pigeonholedate",date);
        this.getAttributes().put("parentid",resourceID);
        this.update();
    }
    
    public void executeActions(String className){
        try{
            // The class needs a public no-argument constructor and must implement
            // TransferFromAction; any failure is printed, not rethrown, so performActivity moves
            // on to the next element.
            Object obj=Class.forName(className).newInstance();
            TransferFromAction action=(TransferFromAction)obj;
            action.executeAction(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
