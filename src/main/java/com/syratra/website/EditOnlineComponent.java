/*
 * Gives an online editor a temporary HTML copy of a Content's body. init loads the Content named
 * by the id parameter, writes its body to the tempfile path plus id.htm and points the element's
 * src at ../temp/ plus that name. service stores a posted content parameter back into the Content
 * and updates its row, so it relies on init having loaded content first.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.PropertiesService;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.io.FileOutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class EditOnlineComponent extends HTMLBasicComponent
{
	private Content content=null;
	private String Id="";
	public EditOnlineComponent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}

	public void init(HttpServletRequest httpServletRequest,Element element) throws Exception
	{
		super.init(httpServletRequest,element);
		Id=httpServletRequest.getParameter("id");
		content=(Content)EntityManager.getInstance().getObject(Id);
		String templateName=(String)content.getAttributes().get("templatenames");
		templateName=URLEncoder.encode(templateName,"iso8859-1");
		StringBuffer html=new StringBuffer(content.getContent());
		String path=PropertiesService.getProperty("tempfile","path");
		// the package's own File entity shadows java.io.File here
		java.io.File file=new java.io.File(path+Id+".htm"); 
		// The temp directory is taken as the parent of the path plus a dummy name; with path
		// /srv/temp/ and id ../x the file's parent is /srv rather than /srv/temp, so the id is
		// rejected.
		java.io.File dir=new java.io.File(path+"_").getCanonicalFile().getParentFile();
		if(dir==null||!dir.equals(file.getCanonicalFile().getParentFile()))
		{
			throw new IllegalArgumentException("invalid id: "+Id);
		}
		FileOutputStream output=new FileOutputStream(file);
		if(file.length()==0)
		{
			// The body is encoded with the platform default charset.
			byte[] bytes=html.toString().getBytes();
			output.write(bytes,0,bytes.length);
		}
		output.close();
		String src="../temp/"+Id+".htm";
		this.element.setAttribute("src",src);
	}
	
	public void service(HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse) throws Exception
	{
		  String body=httpServletRequest.getParameter("content");
		  if(body!=null)
		  {
			 content.getAttributes().put("content",body);
			 content.update();
		  }
	}
}
