/*
 * Form component for reports. After the base service, it records the server address (host:port
 * plus any context path) and the blob_id request parameter. After the base update, it writes both
 * into the page. The page must contain elements whose name includes server_path, blob_id and
 * object, or get(0) throws.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.archives.FormTransferComponentWithoutJSPAdapter;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Report报表中使用的Component
 *
 */
public class FormTransferComponentReport extends
		FormTransferComponentWithoutJSPAdapter
{

	public FormTransferComponentReport(HTMLBasicComponent parent)
			throws Exception
	{
		super(parent);
	}

	/**
	 * Host, port and context path, for example "srv:8080/oa" for host srv, port 8080 and context
	 * /oa. It stays empty until service runs.
	 */
	String serverPath = "";

	/**
	 * Null when the request has no blob_id parameter.
	 */
	String blob_id = "";

	public void service(HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
		// The base service runs first; the values read below are used only by updateElement.
		super.service(request, httpServletResponse);
		String serverName = request.getServerName();
		String serverPort = String.valueOf(request.getServerPort());
		String serverContext = request.getContextPath();
		serverPath = serverName + ":" + serverPort;
		if (serverContext != null && serverContext.length() > 0)
		{
			serverPath += serverContext;
		}
		blob_id = request.getParameter("blob_id");
		
	}
	
	protected void updateElement() throws Exception{
		super.updateElement();
		// Runs after the base update so its values are written into the element the base class has
		// prepared.
		updateReportElement();
	}
	
	private void updateReportElement()
	{
		Element server_path = (Element)ExtendElement.
			getElementsByInclude(element, "name", "server_path").get(0);
		server_path.setAttribute("value", serverPath);
		Element blob_id = (Element)ExtendElement.
			getElementsByInclude(element, "name", "blob_id").get(0);
		blob_id.setAttribute("value", this.blob_id);
		Element object = (Element)ExtendElement.
			getElementsByInclude(element, "name", "object").get(0);
		String codebase = object.getAttribute("codebase");
		// Every #server_path# placeholder in the object's codebase is replaced with the recorded
		// server address.
		codebase = codebase.replaceAll("#server_path#", serverPath);
		object.setAttribute("codebase", codebase);
	}

	
}
