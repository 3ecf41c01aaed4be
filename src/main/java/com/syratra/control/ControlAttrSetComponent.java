/*
 * Fills placeholders for a page control without any workflow state. init rewrites #url# in the
 * codebase of the element named by controlname, using the host and the servlet's base path. It
 * then replaces #sessionid# and #ServerPathURL# in the page element's onload. The session id comes
 * from the aip_session row of the logged-in user taken from the session.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.dbtools.BSConnection;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ControlAttrSetComponent extends HTMLBasicComponent{
	private User loginUser;
	public ControlAttrSetComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void init(HttpServletRequest request,Element e) throws Exception{		
		// loginUser must be set before setOnloadParam, because getSessionId builds its query from
		// it.
		loginUser = (User) request.getSession().getAttribute("loginUser");			
		setCodeBase(request);	
		setOnloadParam(request);		
	}
	
	//设置控件codebase引用路径
    private void setCodeBase(HttpServletRequest request){
    	String controlName = getElement().getAttribute("controlname");
    	// Only the first page element with the controlname name is changed; with no match, get(0)
    	// throws.
    	Element controlElem = (Element)ExtendElement.findElements(getPage().getElement(),"name",controlName).get(0);
        String codeBase = controlElem.getAttribute("codebase");
        codeBase = codeBase.replaceAll("#url#",getPath(request));
        controlElem.setAttribute("codebase",codeBase);
    }
    
    private String getPath(HttpServletRequest request){
        String result="";
        String mScriptName;   //当前Servlet的URL名称
        String mHttpUrlName;   //当前Servlet过滤之前的URL名称
        mHttpUrlName=request.getRequestURI();
        mScriptName=request.getServletPath();

        result=request.getScheme()+"://"+ request.getServerName() + ":" + request.getServerPort()+
                mHttpUrlName.substring(0, mHttpUrlName.lastIndexOf(mScriptName))+"/";

        return result;
    }	

    
    private void setOnloadParam(HttpServletRequest request){
    		String serverPath ="";
    		String serverName = request.getServerName();
    		String serverPort = String.valueOf(request.getServerPort());
    		String serverContext = request.getContextPath();
        serverPath = serverName+":"+serverPort;
        if(serverContext!=null && serverContext!=null){
        	serverPath += serverContext;
        }    	
        
    		String sessionId = getSessionId();
    		Element body = getPage().getElement();
        String onLoad = body.getAttribute("onload");
        onLoad = onLoad.replaceAll("#sessionid#",sessionId);
        onLoad = onLoad.replaceAll("#ServerPathURL#", request.getScheme()+"://"+serverPath+"/interface/");
        // The result is written straight back to the page's onload, replacing it regardless of any
        // earlier value.
        body.setAttribute("onload", onLoad);
    }
    
    private String getSessionId(){
        String result="";
        Connection c = null;
        Statement state = null;
        ResultSet rs = null;
        try{
            String sql = "select * from aip_session where MY_USER_ID='"+loginUser.getID()+"'";
            BSConnection conn = new BSConnection();
            c = conn.getConnection();
            state = c.createStatement();
            rs = state.executeQuery(sql);
            rs.next();
            result=rs.getString("SESSION_ID");
            state.execute(sql);
            state.close();
            state = null;
            c.close();
            c = null;
		}catch(Exception ex){
			// Failures are only printed. result keeps whatever was set before the failure, so a
			// failed lookup leaves #sessionid# replaced by "".
			System.out.println("查找该用户的sessionid失败" + ex);
		}finally{
			// The result set is closed before its statement and connection.
			try{ if(rs!=null) rs.close(); }catch(Exception ex){}
			try{ if(state!=null) state.close(); }catch(Exception ex){}
			try{ if(c!=null) c.close(); }catch(Exception ex){}
		}
        return result;
    }
	
}
