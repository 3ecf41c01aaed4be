/*
 * Page component for restoring a backup over HTTP. Each request first fills the component's select
 * element with the backup folder names. Then, if the datafiles parameter is non-empty, it restores
 * that folder through the model. Restore errors propagate out of service.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DataRestoreComponent extends HTMLBasicComponent {
  DataBackupModel datamodel = new DataBackupModel();

  public DataRestoreComponent(HTMLBasicComponent parent) throws Exception {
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
    setDataFiles();
    String filename = request.getParameter("datafiles");
    if (filename!=null&&!filename.equals("")){
      datamodel.RestorDatas(filename);
    }
  }

  private void setDataFiles() throws Exception {
    LinkedList datafiles = datamodel.getResoreFiles();
    Iterator options = datafiles.iterator();

    // Options are added to the first select under this component's element. Each gets the folder
    // name as its text and no value attribute, so the form submits that text.
    Element e = (Element) getElement().getElementsByTagName("select").item(0);

    while (options.hasNext()) {
      Element element = getPage().getDocument().createElement("option");
      e.appendChild(element);
      String context = options.next().toString();
      Text text = getPage().getDocument().createTextNode(context);
      element.appendChild(text);
    }
  }
}
