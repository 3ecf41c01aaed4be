/*
 * Backs a signing popup that writes a signature into a field of the form on the page that opened
 * it. init finds that earlier component through the compid parameter and locates the signature
 * element named by the thisname parameter. From that element it reads the target field
 * (elementname), whether typed text is included (iswrite), a date format and the appendORrewrite
 * mode. When the action parameter is "confirm", service builds the signature text and stores it in
 * the earlier component's form model. It then closes the popup, setting the opener's form field to
 * the new text.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * SIGNATURE 组件
 */
public class SignatureComponent extends HTMLBasicComponent{

private String disposedName = null;
private String isWrite = "";
private String dateFormat = "";
private String appendOrRewrite = "";
protected HTMLBasicComponent component = null;
protected User user = null;
protected HTMLBasicComponent frontComp = null;

  public SignatureComponent(HTMLBasicComponent parent)throws Exception{
    super(parent);
  }

  public void init(HttpServletRequest request,Element e)throws Exception{
    super.init(request, e);
    user = (User)request.getSession().getAttribute("loginUser");
    String compID = request.getParameter("compid");
    // frontComp must be assigned before the next call, which searches that component's element.
    frontComp = HTMLBasicComponent.getComponentByID(request,compID);
    Element elem = getElementFromFrontCompForName(request);
    disposedName = getDisposedName(elem);
    isWrite = getIsWriteValue(elem);
    dateFormat = getDateFormatValue(elem);
    appendOrRewrite = getAppendOrWrite(elem);
    disposeDefautValue(request);
  }

  private void disposeDefautValue(HttpServletRequest request){
  Element element = getElement();
  // The content element is found by its content="content" attribute and must exist, or getFirst
  // throws. Its textarea is pre-filled from the request parameter that carries its name.
  Element content = (Element)ExtendElement.findElements(element,"content","content").getFirst();
  String value = request.getParameter(content.getAttribute("name"));
  if(value != null && !value.equals("")){
    ExtendElement.setTextareaValue(content,value);
  }
  }

  public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
    super.service(request, response);
    String action = request.getParameter("action");
    disposeSign(disposedName,isWrite,dateFormat,action,request);
  }

  public void disposeSign(String disposed,String isWrite,String dateFormat,
  String action,HttpServletRequest request){

  if(action != null && action.equals("confirm")){
    String date = getDateForFormate(dateFormat);
    // Only an iswrite value of "yes", in any case, includes the typed content. Any other value,
    // including an empty one, signs with the name alone.
    if (isWrite.equalsIgnoreCase("yes")) {
      disposeWhenWrite(date, disposed, request);
      }else{
    disposeWhenNotWrite(date,disposed);
    }
  }
  }

  protected void updateElement()throws Exception{
    super.updateElement();
  }

  /**
   * The thisname parameter is required and must match a name attribute inside the earlier
   * component's element, or init fails with a RuntimeException.
   */
  private Element getElementFromFrontCompForName(HttpServletRequest request){
  Element result = null;
  String elementName = request.getParameter("thisname");
  if(elementName != null && !elementName.equals("")){
  LinkedList list = ExtendElement.findElements(frontComp.getElement(),"name",elementName);
  if(list == null || list.size() == 0){
    throw new RuntimeException("在前一页面未找到name="+elementName+"的签名元素");
  }else{
    result = (Element)list.get(0);
  }
  }else{
    throw new RuntimeException("未得到签名元素名称");
  }
  return result;
  }

  private String getIsWriteValue(Element signElem){
    String result = signElem.getAttribute("iswrite");
    if(result == null){
      throw new RuntimeException("未设定iswrite属性");
    }
    return result;
  }

  private String getDateFormatValue(Element signElem){
    String result = signElem.getAttribute("dateformat");
    if(result == null){
      result = "";
    }
    return result;
  }
  private String getDisposedName(Element e){
    String name = e.getAttribute("elementname");
    if(name != null && !name.equals("")){
      return name;
    }else{
      throw new RuntimeException("签名元素中未设定elementname属性值");
    }
  }

  /**
   * The current time is formatted with the configured pattern; the callers treat an empty result
   * as "no date".
   */
  private String getDateForFormate(String dateFormat){
  String result = "";
  BSCalendar bs = BSCalendar.now();
  result = bs.toString(dateFormat);
  return result;
  }

  /**
   * With a date, the text is the user name, a full-width space and the date; otherwise it is the
   * name alone.
   */
  private void disposeWhenNotWrite(String date,String disposed){
    String show = "";
  if(!date.equals("")){
    show = user.getName()+"　"+date;
    writeValueForElem(disposedName,show);
  }else{
  show = user.getName();
  writeValueForElem(disposedName,show);
  }
  refreshWhenSubmit(show);
  }

  /**
   * The typed text comes from the request parameter named by the content element. For example,
   * content "Agreed" by user U on date D gives "Agreed【U D】". If that parameter is missing, the
   * text begins with "null".
   */
  private void disposeWhenWrite(String date,String disposed,HttpServletRequest request){
  Element contentE = (Element)ExtendElement.findElements(element,"content","content").get(0);
  String elemName = contentE.getAttribute("name");
  String content = request.getParameter(elemName);
  String show = "";
  if(date.equals("")){
    show = content+"【"+user.getName()+"】";
    writeValueForElem(disposedName,show);
  }else{
    show = content+"【"+user.getName()+" "+date+"】";
    writeValueForElem(disposedName,show);
  }
  refreshWhenSubmit(show);
  }

  private void refreshWhenSubmit(String show){
  // 转义后再放入脚本中的字符串常量
  String safeShow = String.valueOf(show).replace("\\","\\\\").replace("'","\\'")
      .replace("\r","\\r").replace("\n","\\n").replace("<","\\x3C");
  // The script sets the opener's first-form field named disposedName and closes the popup. The
  // field receives only the new text, even when the model stored an appended value.
  String close = "opener.document.forms[0]."+disposedName+".value='"+safeShow+"';window.close()";
  getPage().close(close);
  }

  /**
   * A FormTransferInstance is written through its attributes field, and any other model through
   * getAttributes(). "rewrite" replaces the stored value. "append" joins with a comma, so an
   * existing "A【U】" plus "B【V】" becomes "A【U】,B【V】". Any other mode leaves the model unchanged.
   */
  private void writeValueForElem(String name,String content){
    try{
    HTMLFormModel model = (HTMLFormModel) frontComp.getModel();
    if(model instanceof FormTransferInstance){
     FormTransferInstance fti = (FormTransferInstance) model;
     String value = (String)fti.attributes.get(name);
    if(appendOrRewrite.equals("rewrite")){
      fti.attributes.put(name,content);
    }else if(appendOrRewrite.equals("append")){
      if(value != null && !value.equals("")){//判断是否第一次输入
        value +=","+content;
        fti.attributes.put(name,value);
      }else{
        fti.attributes.put(name,content);
      }
    }
    }else{
    String value = (String)model.getAttributes().get(name);
    if(appendOrRewrite.equals("rewrite")){
      model.getAttributes().put(name,content);
    }else if(appendOrRewrite.equals("append")){
      if(value != null && !value.equals("")){//判断是否第一次输入
        value +=","+content;
        model.getAttributes().put(name,value);
      }else{
        model.getAttributes().put(name,content);
      }
    }
  }
  }catch(Exception ex){
    throw new RuntimeException(ex);
  }
  }

  /**
   * The value is compared case-sensitively in writeValueForElem against "append" and "rewrite".
   */
  private String getAppendOrWrite(Element e){
    String result = e.getAttribute("appendORrewrite");
    if(result == null || result.equals("")){
      throw new RuntimeException("未设置appendORrewrite属性");
    }
    return result;
  }
}
