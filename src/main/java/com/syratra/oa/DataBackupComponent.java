/*
 * Servlet form component for the backup page that adds nothing of its own to HTMLFormComponent.
 * Construction, request service and element update all pass straight to the superclass.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataBackupComponent extends HTMLFormComponent {

  public DataBackupComponent(HTMLBasicComponent parent) throws Exception {
    super(parent);
  }

  /**
   * service
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws Exception
   */
  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    super.service(request, response);
  }

  /**
   * updateElement
   *
   * @throws Exception
   */
  protected void updateElement() throws Exception {
    super.updateElement();
  }
}
