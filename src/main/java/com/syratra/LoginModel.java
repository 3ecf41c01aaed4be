/*
 * Handles a submitted login form for a page component. service runs only when the loginUser
 * parameter is present. It picks an authentication mode, authenticates, stores the user in the
 * attributes table and the session, records login count, address and time, logs the login, then
 * redirects. setComponent must be called first, since service and both action helpers read the
 * component's element and page. setAction and sendToMainPage choose the target the same way; one
 * sets the form action, the other sends a redirect.
 */
package com.syratra;

import com.telvalia.mvc.event.ActionFactory;
import com.syratra.authentication.AuthenticationException;
import com.syratra.authentication.AuthenticationFactory;
import com.syratra.authentication.AuthenticationMode;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.log.OperateLog;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 处理登陆模块
 * 
 */
public class LoginModel implements HTMLFormModel
{
  protected HTMLBasicComponent component = null;

  protected HttpServletRequest request = null;

  private Hashtable attributes = new Hashtable();

  public void init(HttpServletRequest request) throws Exception
  {

  }

  public void service(HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    // Without the loginUser parameter nothing happens, so ordinary page requests pass through.
    if (request.getParameter("loginUser") == null)
    {
      return;
    }
    // Read before the try so the catch block can look up errorcode.
    Element ce = component.getElement();
    try
    {
      // 登陆验证
      AuthenticationMode mode = getAutenticationMode(request);
      // 验证身份
      User user = mode.authenticate(request);
      // 将user放入属性域
      attributes.put("user", user);
      // 将登陆后的用户放入session中
      request.getSession().setAttribute("loginUser", user);
      
      // Login count, client address and time are stored on the user before the login log entry is
      // written.
      user.incLoginNumber();
      
      String hostName = request.getRemoteAddr();
      
      user.getAttributes().put("loginip", hostName);

      String nowTime = BSCalendar.now().toString("yyyy-mm-dd hh:tt");
      
      user.getAttributes().put("logintime", nowTime);
      
      OperateLog operateLog = new OperateLog();
      operateLog.loginLog(user);
      
      // 转向主页面
      sendToMainPage(user, request, response);
      // This runs after the redirect has been sent, so the "lu" session attribute and any
      // sessionlog action happen after the response is committed.
      ActionFactory actionFact = new ActionFactory(component);
      //将登录用户放入Session中
      request.getSession().setAttribute("lu", user);
      //配置了sessionlog活动时执行它
      if (actionFact.hasAction("sessionlog"))
      {
        actionFact.doAction("sessionlog", request, attributes);
      }
    }
    catch (AuthenticationException ex)
    {
      // The element's errorcode script runs on page load after a failed login, defaulting to
      // wrongmessagebox().
      String errorcode = ce.getAttribute("errorcode");
      if (errorcode == null || errorcode.equals(""))
      {
        errorcode = "wrongmessagebox()";
      }
      component.getPage().addOnload(errorcode);
    }
  }

  /**
   * 通过请求参数得到用户登录的认证模式
   * 
   * @param request
   *          Servlet请求
   * @return 认证模式对象
   */
  private AuthenticationMode getAutenticationMode(
      HttpServletRequest request)
  {
    // An absent or empty authenticationModel parameter selects the "simple" mode.
    String smode = request.getParameter("authenticationModel");
    // 没有指定认证模式时使用simple
    if (smode == null || smode.equals(""))
    {
      smode = "simple";
    }
    // 得到认证模式处理类
    return AuthenticationFactory.getInstance()
        .getMode(smode);
  }

  public void updateAttributes(Hashtable attr) throws Exception
  {

  }

  public Hashtable getAttributes() throws Exception
  {
    return attributes;
  }

  public Iterator getOptions(String name) throws Exception
  {
    return null;
  }

  public void setComponent(HTMLBasicComponent component)
  {
    this.component = component;
  }

  public void updatePageElement(HTMLBasicComponent c)
      throws Exception
  {
  }

  public void setAction(User user)
  {

    // Takes the first form in the page document; the method sets its action attribute instead of
    // redirecting.
    Element ee = (Element) component.getPage().getDocument()
        .getElementsByTagName("form").item(0);
    String action = component.getElement().getAttribute("topage");
    // 缺省转向主页面
    if (action == null || action.equals(""))
    {
      action = "main.jsp";
    }
    String str = ee.getAttribute("custom");

    // Only when the form's custom attribute is exactly "custom" does the user's main page override
    // the target. With no main page the raw topage attribute is used, so an empty topage stays
    // empty rather than becoming main.jsp.
    if (str != null && str.equals("custom"))
    {
      String templatename = user.getMainpage();
      if (templatename != null && !templatename.equals(""))
      {
        action = "loginindex.jsp?templatename=" + templatename;
      }
      else
      {
        action = component.getElement().getAttribute("topage");
      }
    }
    ee.setAttribute("action", action);
  }

  public void sendToMainPage(User user, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    Element ee = (Element) component.getPage().getDocument()
        .getElementsByTagName("form").item(0);
    String action = component.getElement().getAttribute("topage");
    // 缺省转向主页面
    if (action == null || action.equals(""))
    {
      action = "main.jsp";
    }
    String str = ee.getAttribute("custom");

    // Same target rules as setAction; with custom="custom" and main page "t1" the redirect goes to
    // loginindex.jsp?templatename=t1.
    if (str != null && str.equals("custom"))
    {
      String templatename = user.getMainpage();
      if (templatename != null && !templatename.equals(""))
      {
        action = "loginindex.jsp?templatename=" + templatename;
      }
      else
      {
        action = component.getElement().getAttribute("topage");
      }
    }
    response.sendRedirect(action);
  }
}
