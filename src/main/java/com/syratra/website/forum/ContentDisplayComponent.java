/*
 * Shows one forum post chosen by the "contentid" request parameter. service stores the id, and
 * updateElement queries t_forumpost for that row and for the number of rows whose parentid is that
 * id. It writes title, author, view count, reply count, issue time and content into the template
 * elements whose matching attribute is "true". With no id, or no matching row, the page element is
 * left as it was.
 */
package com.syratra.website.forum;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ContentDisplayComponent extends HTMLBasicComponent {

	String contentid;
	
	public ContentDisplayComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}
	
	protected void updateElement() throws Exception {
		if (contentid!=null) {
		    // Row 0 of the result holds column names and later rows hold values, so each field is
		    // read by looking up its column name's index in result[0].
		    String result[][]=null;
			//主题
			result=DBTools.executeQueryWithTableHead(
				new StringBuilder("select * from t_forumpost where id='"+contentid.replace("'","''")+"'").toString());
			if (result.length<2) {
				return; //帖子不存在或已删除
			}
			String title=result[1][DBTools.indexOf(result[0],"title")];
			//内容
			String content=result[1][DBTools.indexOf(result[0],"content")];
			//作者
			String author=result[1][DBTools.indexOf(result[0],"auth")];
			//发贴时间
			String issuetime=result[1][DBTools.indexOf(result[0],"issuetime")];
			//浏览次数
			String browsenumber=result[1][DBTools.indexOf(result[0],"browsecount")];
			//回贴数
			result=DBTools.executeQueryWithTableHead(
					new StringBuilder("select count(*) from t_forumpost where parentid='"+contentid.replace("'","''")+"'").toString());
			// count(*) yields a single row, so result[1][0] is the reply count.
			String postNumber=result[1][0];
			
			//设置标题
			Element e=(Element)ExtendElement.findElements(element,"title","true").get(0);
			// The "" + concatenation writes a null column as the text null instead of failing.
			ExtendElement.replaceElementContext(e,this.getPage().getDocument().createTextNode(""+title));
			//设置作者
			e=(Element)ExtendElement.findElements(element,"author","true").get(0);
			ExtendElement.replaceElementContext(e,this.getPage().getDocument().createTextNode(""+author));
			//设置浏览次数
			e=(Element)ExtendElement.findElements(element,"browsenumber","true").get(0);
			ExtendElement.replaceElementContext(e,this.getPage().getDocument().createTextNode(""+browsenumber));
			//设置回复次数
			e=(Element)ExtendElement.findElements(element,"postNumber","true").get(0);
			ExtendElement.replaceElementContext(e,this.getPage().getDocument().createTextNode(""+postNumber));
			//显示发贴日期
			e=(Element)ExtendElement.findElements(element,"issuetime","true").get(0);
			ExtendElement.replaceElementContext(e,this.getPage().getDocument().createTextNode(""+issuetime));
			e=(Element)ExtendElement.findElements(element,"content","true").get(0);
			//显示主题内容
			String temp="";
			// Appending a null content to the builder also gives the text null.
			content=(new StringBuilder("").append(content)).toString();
            StringTokenizer stk=new StringTokenizer(content,"\n");
            // Each line becomes a text node followed by a br, so "a\nb" gives a, br, b, br.
            // StringTokenizer merges consecutive newlines, so blank lines vanish, and content made
            // only of newlines or empty adds nothing here. Single-line content goes to the else
            // branch.
            if (stk.countTokens()!=1) {
                while (stk.hasMoreTokens()) {
                	temp=stk.nextToken();
                	e.appendChild(this.getPage().getDocument().createTextNode(temp));
                	e.appendChild(this.getPage().getDocument().createElement("br"));
                }
            }
            else {
    			e.appendChild(this.getPage().getDocument().createTextNode(content));
    			e.appendChild(this.getPage().getDocument().createElement("br"));
            }
		// One more br follows the content in both branches.
		e.appendChild(this.getPage().getDocument().createElement("br"));
		}
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		contentid=request.getParameter("contentid");
	}
}
