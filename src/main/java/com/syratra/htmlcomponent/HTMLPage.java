/*
 * Builds one HTML page from a named DOM template and renders it again on each request.
 * setTemplateName loads the template and passes its body to init, which fills page-name
 * placeholders, swaps the stylesheet, builds the forward list and adds hidden action fields.
 * disposePage registers the user, page, request and response in ThreadLocals, dispatches the
 * request, and createHTML runs update and serializes the document. Scripts for the browser gather
 * in the onload and closeString fields, and setOnload writes them into the body's onload
 * attribute. The isLocked flag is set in service and cleared in createHTML, and two static tables
 * track online users for all pages together.
 */
package com.syratra.htmlcomponent;

import com.telvalia.page.PageException;
import com.telvalia.util.ThreadLocals;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.PropertiesService;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.oa.CssStyle;
import com.syratra.user.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 用来处理内部各JavaBean页面属性.还包括属性获取于各
 * 应用JavaBean的交互作用,或通知各应用Bean更新属性
 * 业务逻辑更新属性
 * 跳转到子页面
 * 父页面
 */
public final class HTMLPage extends HTMLBasicComponent {
	/**
	 * Read from the session's "loginUser" in init and passed to ThreadLocals on each disposePage,
	 * so it keeps the value seen when the page was built.
	 */
	public User loginuser = null;
	/**
	 * 内部模板文件，dispose完成后，不可再更改。
	 */
	private Document document = null;

	/**
	 * 标识模板树何时更改。
	 */
	private long time = System.currentTimeMillis();

	/**
	 * 服务状态，如果为true，不为任何服务。
	 */
	private volatile boolean isLocked = false;

	/**
	 * 在线用户
	 */
	private static Hashtable onlineUsers = new Hashtable();

	/**
	 * 各在线用户的时间戳
	 */
	private static Hashtable requestTimes = new Hashtable();

	/**
	 * 跳转
	 */
	protected SkipList skipList = null;

	/**
	 * 记载要跳回的页面名称。
	 */
	protected String previewname = null;

	/**
	 * 错误信息
	 */
	protected LinkedList<String> errorList = new LinkedList<String>();
	
	/**
	 * Holds the body's template onload script; setOnload appends it again on every pass because
	 * the attribute itself is overwritten there.
	 */
	private String oldOnload;
	
	/**
	 * 此页面显示的消息
	 * 包括数据检查错误信息等
	 */
	private String onload = "";
	
	/** 
	 * 关闭信息
	 */
	private String closeString = "";

	/**
	 * 提交确认时，提交按钮上的信息
	 */
	private String signOnload = "";
	
	/**
	 * 模板名称，提供给其他方法使用
	 **/
	private String templateName;

	/**
	 *  缺省初始化构造函数。
	 */
	public HTMLPage(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	/**
	 * 返回document
	 * @return document
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * 返回name
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 返回新建页面时间
	 * @return time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param templateName 根据模板名创建Document。
	 */
	public void setTemplateName(HttpServletRequest request, String templateName) throws Exception {
		// Stored before the lookup, so the name stays set even when the template is missing and
		// the exception is thrown.
		this.templateName = templateName;

		TemplateManager manager =
			(TemplateManager)ManagerGroup.getManagerGroup().getManager(
				"template");
		Template t = manager.getTemplateByName(templateName);
		if (t == null) {
			throw new RuntimeException("模板(" + templateName + ")不存在");
		}
		// init receives the first body element; a template without a body gives it null.
		document = t.getDocument();
		Element element =
			(Element) document.getElementsByTagName("body").item(0);
		init(request, element);
	}

	/**
	 * 根据其Document创建HTML代码。当前的BasePage不可再用。
	 * @return html 代码
	 */
	public String createHTML() {
		String result;
		try {
			// Runs first so the serialized DOM holds this request's changes.
			update();
			// 将headPage生成文本
			Transformer trans =
				TransformerFactory.newInstance().newTransformer();
			
			// The same configured charset is used to write the bytes and to decode them back, so
			// the two always agree.
			String encoding = PropertiesService.getProperty(
					"HtmlCharacterSet", "type");
			trans.setOutputProperty("encoding", encoding);
			Element root = getDocument().getDocumentElement();
			DOMSource domSource = new DOMSource(root);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			trans.transform(domSource, new StreamResult(os));
			result = os.toString(encoding);
			// After serialization, #B# and #S# markers become real angle brackets, so templates
			// can carry markup that the XML transformer would otherwise escape in text.
			result = result.replaceAll("#B#", "<");
			result = result.replaceAll("#S#", ">");
		} 
		catch (Exception e) {
			// Any failure in update or serialization yields a fixed empty page instead of an
			// exception.
			e.printStackTrace();
			return "<html xmlns='http://www.w3.org/1999/xhtml'><head>"
				+ "<meta http-equiv='Content-Type' content='text/html; charset=GBK' />"
				+ "<title></title><link href='../css/style_01.css' rel='stylesheet' type='text/css' />"
				+ "<style type='text/css'><!--body {background-image: url(../images/report.jpg);}-->"
				+ "</style></head><body></body></html>";
		} 
		finally {
			// 缺省情况下只有第一个线程才执行update及createHTML,表示当前页面为锁定状态
			// 其它线程直接抛弃.
			isLocked = false;
		}
		return result;
	}

	/**
	* 处理父页面及子页面一些系统级的请求。
	*/
	protected void service(HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		// 此枷锁模式为：缺省情况下只有第一个线程才执行update及createHTML,
		// 其它线程直接抛弃.
		boolean acquired;
		// Check-and-set under the monitor, so only one thread finds the flag clear and runs the
		// block; createHTML's finally clears the flag again.
		synchronized (this) {
			acquired = !isLocked;
			isLocked = true;
		}
		if (acquired) {
			super.service(request, response);
			// Refreshed on each served request; isInvalid measures from it, and setUserLogin
			// stores it as the user's request time.
			time = System.currentTimeMillis();
			scroll(request);
			//用户登入
			setUserLogin(request);
		}
	}

	/**
	 * 先进行HTTP请求分配,然后更新各应用
	 * bean及文档,最后建立输出HTML代码
	 * 解决如果在页面调用页面时的异常处理
	 * PageException中就包含异常后返回页面的字符串
	 * 在page.jsp中就雷同于：
	 * <body onload="alert('<%=e.getMessage()%>');history.back();">
	 */
	public String disposePage(
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		// 注册各对象。	
		request = new BSHttpServletRequest(request);
		// updateElement reads the request and response back through ThreadLocals.request and
		// ThreadLocals.response, so they must be registered before dispatch.
		ThreadLocals.put(
			this.loginuser, 
			this, 
			request, 
			response);
		try {
			dispatch(request, response);
			String html = createHTML();
			//转换&nbsp;
			html = html.replaceAll("&amp;nbsp;", "&nbsp;");
			return html;
		} catch (PageException e) {
			// The exception message goes as is inside a single-quoted alert, and the browser then
			// goes back one page.
			return "<body onload=\"alert('"+ e.getMessage() + "');history.back();\">";
		}
	}
	
	/**
	 * Order of the final script: queued messages, signOnload, the template's onload, then close
	 * statements. Example: onload "window.scrollTo(0, 0);", oldOnload "init()", closeString
	 * "window.close()" give "window.scrollTo(0, 0);init();window.close()".
	 */
	public void setOnload() {
		onload = addOnload(onload, signOnload);
		onload = addOnload(onload, oldOnload);
		onload = addOnload(onload, closeString);
		element.setAttribute("onload", onload);
		// Queued messages and close statements are reset for the next request, while signOnload
		// stays until it is set again.
		onload = "";
		closeString = "";
	}

	/**
	 * 更新文档Document。
	 * @throws Exception
	 */
	protected void updateElement() throws Exception {
		super.updateElement();
		HttpServletRequest request =
			(HttpServletRequest) ThreadLocals.request.get();
		HttpServletResponse response =
			(HttpServletResponse)ThreadLocals.response.get();
		Map map = request.getParameterMap();
		// A matching forward redirects and skips doAction; setOnload runs in both cases.
		Skip skip = skipList.getSkip(map);
		if (skip != null) {
			skip.skip(response);
		} else {
			doAction(request, response);
		}
		setOnload();
	}

	/**
	 * 将消息加入到onload脚本中
	 */
	public String addOnload(String base, String msg) {
		// A ";" is added only when base is non-empty and lacks one; ("a()", "b()") gives
		// "a();b()", and ("", "b()") gives "b()".
		String result = base;
		if (!result.equals("") && (!result.endsWith(";"))){
			result += ";";
		}
		result += msg;
		return result;
	}
	
	/**
	 * 将消息加入到onload脚本中
	 */
	public void addOnload(String msg) {
		onload = addOnload(onload, msg);
	}

	/**
	 * 添加滚动条的长度
	 * 此方法主要是为了能在XML中
	 * 调整滚动条位置而设
	 * 
	 * @param request
	 */
	private void scroll(HttpServletRequest request) {
		// Defaults of 0 mean every served request queues a scrollTo call, even when no position
		// was posted.
		String x = "0";
		String y = "0";
		if(request.getParameter("xlocation") != null 
				&& !request.getParameter("xlocation").equals("")) {
			x = scrollPosition(request.getParameter("xlocation"));
		}
		if(request.getParameter("ylocation") != null 
				&& !request.getParameter("ylocation").equals("")) {
			y = scrollPosition(request.getParameter("ylocation"));
		}
		String value = "window.scrollTo(" + x + ", " + y + ");";
		onload = addOnload(onload, value);
	}

	/**
	 * 将滚动条位置转换为数字文本，非数字时取0
	 */
	private static String scrollPosition(String value) {
		try {
			// Only numeric text reaches the script: " 30 " gives "30", "120.0" gives "120", "12.5"
			// stays "12.5", and "abc", "NaN" or "Infinity" give "0".
			double d = Double.parseDouble(value.trim());
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return "0";
			}
			if (d == Math.rint(d)) {
				return Long.toString((long) d);
			}
			return Double.toString(d);
		} catch (NumberFormatException e) {
			return "0";
		}
	}
	
	/**
	 * 执行动作
	 * 1、continue：无错误时打开continue属性指定的页面
	 * 2、confirm、tijiao、return：跳回previewname指定的页面
	 * 
	 * @throws Exception 
	 */
	private void doAction(HttpServletRequest request,
			HttpServletResponse response) throws Exception,
			IOException {
		String action = request.getParameter("action");
		if (action != null) {
			if (action.equals("continue")) {
				// Opens the page named by the first element carrying a continue attribute, and
				// only when no errors were recorded.
				if(errorList.size() == 0){
					Element elem =
						(Element) ExtendElement.findElementsOfAttr(
							element,
							"continue").
							get(
							0);
					String toPage = elem.getAttribute("continue");
					open(toPage);
				}
			} else if (
				action.equals("confirm")
					|| action.equals("return")
					|| action.equals("tijiao")) {
				// previewname comes from the page_name request parameter at init; a value that
				// still contains the text page_name is ignored.
				if (previewname != null
						&& !previewname.equals("")
						&& previewname.indexOf("page_name") == -1) {
					if (action.equals("confirm")
							|| action.equals("tijiao")) {
						// confirm and tijiao return only when there are no errors, while return
						// always goes back; each removes this page from the session under its
						// name.
						if (errorList.size() == 0) {
							response.sendRedirect(
								"page.jsp?pagename=" + previewname);
							//移除本页面
							request.getSession().removeAttribute(getName());
						}
					} else if (action.equals("return")) {
						response.sendRedirect(
							"page.jsp?pagename=" + previewname);
						//移除本页面
						request.getSession().removeAttribute(getName());
					}
				}
			}
		}
	}

	/**
	 * 返回页面是否超时
	 */
	public boolean isInvalid() {
		try {
			int timeOut =
				Integer.parseInt(
					PropertiesService.getProperty("time", "timeout"));
			long systemTime = System.currentTimeMillis();

			// 现时间与最后一次更新时间的间隔
			long time = systemTime - getTime();
			// The timeout setting is in minutes; 30 gives 1,800,000 ms since the last served
			// request.
			return time > timeOut * 60 * 1000;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 根据类型查组件
	 * @param className 类型名
	 * @throws Exception 
	 */
	public LinkedList getComponentsByClassName(String className)
		throws Exception {
		LinkedList<Object> result = new LinkedList<Object>();
		// An unknown class name throws ClassNotFoundException, and isInstance also matches
		// subclasses.
		Class c = Class.forName(className);

		for (int i = 0; i < components.size(); i++) {
			Object component = components.get(i);
			if (c.isInstance(component)) {
				result.add(component);
			}
		}
		return result;
	}

	/**
	 * 由html对象初始化。包括容器的初始化。
	 */
	public void init(HttpServletRequest request, Element e) throws Exception {
		//初始化登录的用户信息
		this.loginuser = (User)request.getSession().getAttribute("loginUser");
		
		//因为BSHttpServletRequest类型来源于HttpServletRequest，所以定义成HttpServletRequest类型。
		request = new BSHttpServletRequest(request);
		//替换onclick中的预览页面名称
		replacePreviewPagename(e);
		super.init(request, e);
		// taken after the components' init, which fill their parameters into the body onload
		this.oldOnload = e.getAttribute("onload");

		//按用户设置替换CSS风格
		try {
			// The returned value is not used; when this lookup throws, the style swap is skipped,
			// and replaceStyle's own failures are swallowed too.
			PropertiesService.getProperty("style", "replace");
			replaceStyle(request, e);
		} catch (Exception e1) {
			//这里有异常不予理睬,不更改css风格
		}

		processFormAction(e);
		//建立跳转列表
		skipList = new SkipList(this.getElement());
		previewname = request.getParameter("page_name");
		//如果form中没有唯一的action域，添加action隐藏域。
		addActionHidden(e);
	}

	//处理表单的动作
	private void processFormAction(Element e) {
		// Only the first form is handled; in each of its attributes the first "#pagename#" becomes
		// the page name.
		NodeList nl = e.getElementsByTagName("form");
		if (nl.getLength() > 0) {
			Element form = (Element)nl.item(0);
			NamedNodeMap map = form.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
				Node node = map.item(i);
				String value = node.getNodeValue();
				value = value.replaceFirst("#pagename#", this.getName());
				String key = node.getNodeName();
				form.setAttribute(key, value);
			}
		}
	}
	
	/**
	 * 页面只有一个form，且form中没有唯一的action域时，
	 * 添加action及otheraction隐藏域
	 * 
	 * @param e
	 */
	private void addActionHidden(Element e) {
		NodeList nl = e.getElementsByTagName("form");
		// Runs only when the page has exactly one form, and adds nothing when exactly one element
		// named action already exists; with none, or more than one, both hidden inputs are
		// appended.
		if (nl.getLength() != 1) {
			return;
		}
		Element eForm = (Element)nl.item(0);
		List list = ExtendElement.findElements(eForm,"name","action");
		if (list.size() == 1) {
			return;
		}
		Element elem = eForm.getOwnerDocument().createElement("input");
		elem.setAttribute("type", "hidden");
		elem.setAttribute("name", "action");
		eForm.appendChild(elem);
		Element element = eForm.getOwnerDocument().createElement("input");
		element.setAttribute("type", "hidden");
		element.setAttribute("name", "otheraction");
		eForm.appendChild(element);
	}

	/**
	 * 显示信息
	 */
	public void showMessage(String message) {
		onload = addOnload(onload, message);
	}


	/**
	 * 取关闭语句
	 */
	public String getCloseSentence() {
		Element body = getElement();
		String close = body.getAttribute("close");
		// An absent close attribute gives ";", a no-op statement for addOnload.
		if (close.equals("")) {
			return ";";
		}
		return close;
	}

	/**
	 * 取刷新语句
	 */
	public String getRefreshSentence() {
		Element body = getElement();
		String refresh = body.getAttribute("refresh");
		// Same fallback as the close statement: an absent refresh attribute gives ";".
		if (refresh.equals("")) {
			return ";";
		}
		return refresh;
	}

	/**
	 * 关闭页面
	 */
	public void close() {
		String close = getCloseSentence();
		// Close statements go to closeString, which setOnload appends after everything else.
		closeString = addOnload(closeString, close);
	}

	
	/**
	 * 关闭页面
	 * @param sentence
	 */
	public void close(String sentence) {
		closeString = addOnload(closeString, sentence);
	}
	/**
	 * 刷新
	 */
	public void refresh() {
		String refresh = getRefreshSentence();
		onload = addOnload(onload, refresh);
	}

	/**
	 * 取打开子窗口语句
	 */
	public String getOpenSentence() {
		Element body = getElement();
		// Unlike close and refresh, there is no fallback; an absent attribute gives an empty
		// string.
		return body.getAttribute("open");
	}

	/**
	 * 打开子窗口
	 */
	public void open() {
		String open = getOpenSentence();
		onload = addOnload(onload, open);
	}

	/**
	 * 打开子窗口
	 */
	public void open(String OpenSentence) {
		onload = addOnload(onload, OpenSentence);
	}

	/**
	 * 用户登入，更新在线用户列表及该用户的请求时间
	 */
	public void setUserLogin(HttpServletRequest request) {
	    Object loginUser = request.getSession().getAttribute("loginUser");
	    if(loginUser != null) {
	        String userID = ((User) loginUser).getID();
	        // Hashtable.contains tests values, not keys; entries are keyed by user ID.
	        if(!onlineUsers.contains(loginUser)) {
	            onlineUsers.put(userID, loginUser);
	        }
	        // Records this page's last service time for the user, in tables shared by all pages
	        // and sessions.
	        requestTimes.put(userID, new Long(time));
		}
	}

	/**
	 * 用户离开，更新在线用户列表
	 * 
	 * @param userID
	 */
	public void setUserLeft(String userID) {
	    if(onlineUsers.keySet().contains(userID)) {
	        // Removing through keySet views deletes the entries from the backing tables; times are
	        // dropped only for users listed as online.
	        onlineUsers.keySet().remove(userID);
	        requestTimes.keySet().remove(userID);
	    }
	}
	
	/**
	 * 检查在线用户，超时的用户从在线用户及请求时间中删除，即使他们在登陆状态中。
	 * 
	 * @param timeOutSecond
	 */
	public void setUserTimeOut(int timeOutSecond) {
		// Seconds to milliseconds: 300 gives 300000.
		long timeOutMillsec = timeOutSecond * 1000;
		
		long currentTime = System.currentTimeMillis();
		
		// Iterates over a copy because setUserLeft removes entries from onlineUsers during the
		// loop.
		Hashtable users = new Hashtable();
		users.putAll(onlineUsers);
		for	(Iterator it = users.keySet().iterator(); it.hasNext();) {
		    String userID = (String) it.next();
		    // Relies on every online user having a time entry, which setUserLogin always writes
		    // along with the user.
		    Long lastTime = (Long) requestTimes.get(userID);
		    long gapTime = currentTime - lastTime.longValue();
		    if(gapTime > timeOutMillsec) {
		       setUserLeft(userID);
		    }
		}
	}

	public Hashtable getOnLineUsers() {
		// Returns the shared static table itself, so changes made by callers affect every page.
		return onlineUsers;
	}

	protected void replaceStyle(HttpServletRequest request, Element element) {
		//获得用户的CssStyle
		User user =
			(User) request.getSession().getAttribute("loginUser");
		if (user == null) {
			return;
		}

		CssStyle style = user.getCssStyle();
		// No user, no style, an empty style id, or a sheet name that is null or the text "null"
		// leaves the template's stylesheet unchanged.
		if ((style == null)
			|| (style.getAttributes().get("id").equals(""))) {
			return;
		}

		String styleSheetName = style.getStyleSheetName();
		if (styleSheetName == null) {
			return;
		}
		//判断是否为空
		if (styleSheetName.equals("null")) {
			return;
		}

		// Searches from the document root so head links are found, although the element passed in
		// is the body; only the first stylesheet link is rewritten.
		Element e = element.getOwnerDocument().getDocumentElement();
		Iterator iter =
			ExtendElement.findElements(e, "rel", "stylesheet").iterator();
		if (iter.hasNext()) {
			Element oldLinkElement = (Element) iter.next();
			String value = "../css/" + styleSheetName;
			oldLinkElement.setAttribute("href", value);
		}
	}
	/**
	 * 返回当前登录用户
	 */
	public User getLoginUser(){
		return loginuser;
	}
	/**
	 * 跳转的静态类(都放在这个类中来),现在有以下几种
	 * forward from page to page
	 * 
	 *
	 */
	class Skip {
		/**
		 * Parsed from a condition attribute of the form key=value.
		 */
		protected String key;
		protected String value;
		protected String templatename = null;

		public Skip(Element e) {
			String condition = e.getAttribute("condition");
			// Split at the first "=": "step=2" gives key "step" and value "2"; a condition without
			// "=" makes substring throw.
			key = condition.
				substring(0, condition.indexOf("="));
			value = condition.
				substring(condition.indexOf("=") + 1);
			templatename = e.getAttribute("templatename");
		}

		/**
		 * 分割页面
		 * 把页面跳转到templatename所指定的页面
		 */
		protected void skip(HttpServletResponse response)
			throws Exception {
			//按iso8859-1重新编码模板名
			String encodedName = new String(templatename.getBytes(), "iso8859-1");
			response.sendRedirect("page.jsp?templatename=" 
					+ encodedName);
		}
	}

	/**
	 * 跳转数据
	 * 	Skip存放标准跳转的数据。
	 */
	class SkipList {
		/**
		 * Keyed by "key=value", so a later forward with the same condition replaces an earlier
		 * one.
		 */
		Map skips = new HashMap();

		/**
		 * 缺省的构造函数。
		 * @param element element
		 */
		public SkipList(Element element) {
			LinkedList ls = ExtendElement.findElements(element, "type", "forward");
			Iterator iter = ls.iterator();
			while (iter.hasNext()) {
				Skip skip = new Skip((Element)iter.next());
				skips.put(skip.key + "=" + skip.value, skip);
			}
		}

		/**
		 * 由每次请求的param获取跳转
		 * @param map 每次请求的param
		 * @return 跳转
		 * @throws Exception
		 */
		protected Skip getSkip(Map map) throws Exception {
			Iterator iter = skips.keySet().iterator();
			while(iter.hasNext()){
				String key = (String)iter.next();
				Skip skip = (Skip)skips.get(key);
				// Only the first value of the request parameter is compared; step=["2","3"]
				// matches "step=2" only.
				String[] value = (String[])map.get(skip.key);
				if((value != null) && (value.length > 0)){
					String v = value[0];
					// HashMap order is unspecified, so when several forwards match, which one is
					// returned is not fixed.
					if((skip.key + "=" + v).equals(skip.key + "=" + skip.value)) {
						return skip;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 *  把onclick中的预览页面名称替换为本页面的名称
	 */
	public void replacePreviewPagename(Element e) throws Exception {
		LinkedList ls = ExtendElement.findElementsOfAttr(e, "onclick");
		Iterator iter = ls.iterator();
		while (iter.hasNext()) {
			Element element = (Element)iter.next();
			String onclick = element.getAttribute("onclick");
			// Only the exact text "page_name=#page_name#" is rewritten, and every occurrence of
			// it.
			if (onclick.indexOf("page_name") != -1) {
				// 取参数
				onclick =
					onclick.replaceAll(
						"page_name=#page_name#",
						"page_name=" + getName());
				element.setAttribute("onclick", onclick);
			}
		}
	}

	/**
	 * 计算后显示的消息
	 * 包括数据检查错误信息等
	 */
	public String getSignOnload() {
		// Not cleared by setOnload, so it is repeated on each render until it is replaced.
		return signOnload;
	}

	/**
	 * 计算后显示的消息
	 * 包括数据检查错误信息等
	 */
	public void setSignOnload(String sign) {
		signOnload = sign;
	}
	
	public void showError(String error) {
		// Queues the text like any message; errorList is not touched.
		showMessage(error);
	}
	
	/**
	 * 返回页面模板名称
	 **/
	public String getTempalteName() {
		return templateName;
	}
}
