/*
 * Fills a page header with the current date and the logged-in user's name. After the superclass
 * service runs, the session's loginUser decides everything: with no user, both placeholders stay
 * as authored. With a user, the date is formatted through BSCalendar using the element's
 * dateformat attribute. The content of the first descendants marked type=date and type=loguser is
 * then replaced by text nodes; both elements must exist, or get(0) fails.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * <br>
 * 本控件是提供显示日期和当前用户的控件,日期的格式dateformat,一般格式为:
 * "yyyy年mm月dd日 cw".
 */

public class DateAndLoginUserComponent extends HTMLBasicComponent {
	private static final String defaultDateFormat="yyyy年mm月dd日 cw";

  public DateAndLoginUserComponent(HTMLBasicComponent parent) throws Exception {
    super(parent);
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception {
    super.service(request, response);

    /**只有存在登录用户时才填写日期和用户名*/
    User user = (User) request.getSession().getAttribute("loginUser");
    if (user != null) {
      String loguserName = user.getName();
      String dateFormat=getDateFormat();
      BSCalendar bsdate=BSCalendar.now();
      String systemDate=bsdate.toString(dateFormat);
      Element dateElement = (Element) ExtendElement.findElements(element, "type", "date").
          get(0);
      ExtendElement.
          replaceElementContext(dateElement,
                                getPage().getDocument().createTextNode(systemDate));

      Element loginUserElement = (Element) ExtendElement.findElements(element, "type",
          "loguser").get(0);
      ExtendElement.
          replaceElementContext(loginUserElement,
                                getPage().getDocument().createTextNode(loguserName));
    }
  }



  /**
   *getDateFormat 
   *
   * @return String  本控件的日期的显示格式 
   */
  private String getDateFormat() {
		 String format=getElement().getAttribute("dateformat");
		 // An absent attribute reads as an empty string through the DOM, so both that and null
		 // fall back to the default pattern.
		 if (format==null || format.equals(""))
			  format = defaultDateFormat;
	   return format;
  }

}
