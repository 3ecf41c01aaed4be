/*
 * Binds an HTML form template to a form model: it fills template fields from the model's
 * attributes when the page is rendered and, on a request, reads the posted fields back, checks
 * them and stores them in the model. A request goes through service, which reads the action
 * parameter, swaps in the model named by the id or point parameter, collects posted values for
 * elements carrying a fieldtype attribute, verifies them for confirm or next actions and then
 * calls updateAttributes. Rendering goes through updateElement, which walks the same fieldtype
 * elements and writes values into inputs, textareas, selects and sign elements, turning them into
 * plain text when the readonly parameter was present at init. When verification fails the posted
 * values are kept in a separate table so the page shows them while the model keeps its old values.
 * init must run first, since it prepares the onclick rewrites, sign names and hint element that
 * later calls rely on.
 */
package com.syratra.htmlcomponent;

import com.telvalia.component.InvalidDataException;
import com.telvalia.component.format.FormatFactory;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.baseadapter.HTMLLazyEntityModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.oa.BSMIMEParser;
import com.syratra.oa.ObjectVerifyTool;
import com.syratra.oa.VerifyFactory;
import com.syratra.oa.VerifyTool;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;
import com.syratra.workflow.support.FormTransferManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Keeps per-request state (action, id, refused values, the request) in fields that service sets
 * and the rendering helpers read, so service must run before updateElement for them to reflect the
 * current request.
 */
public class HTMLFormComponent extends ReplacableParameterComponent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Elements whose name attribute is otherselect; filled in init by replaceOnClickForSelect and
     * read by isOtherElement to decide which fields getParams skips.
     */
    protected LinkedList valueFromOtherElemS = new LinkedList();
    /**
     * Set true in init when the request carries a readonly parameter; it makes blank values render
     * as a full-width space and turns fields into text.
     */
    public boolean readOnlyShow = false;

    /**
     * The action parameter of the current service call, null when absent; confirm and next trigger
     * verification, return closes the page.
     */
    protected String action = null;
    /**
     * Model id taken from the id or point parameter by changeModel; setDefaultCalendar writes
     * today's date into an element only while it is null or empty.
     */
    protected String id = null;

    /**
     * Shared list of fieldtype elements: updateElement rebuilds it for rendering, getParams
     * replaces it for reading the post, and verify iterates whatever getParams left in it.
     */
    protected LinkedList dealElements = new LinkedList();
    /**
     * Replaced by verify with the tools from the verify manager; getHint reads their error lists,
     * so it must run after verify.
     */
    protected LinkedList verifytools = new LinkedList();

    /**
     * Field names taken from the elementname attribute of sign elements; fields with these names
     * are filled as line-by-line text.
     */
    protected LinkedList signsList = new LinkedList();

    protected User loginUser = null;
    /**
     * Kept from the last service call so setSelectValue can pass it to the option factory.
     */
    private HttpServletRequest request = null;
    /**
     * First element with hint="hint", or null; its content is replaced with the success or error
     * text.
     */
    private Element hint = null;
    // the values of a refused post, shown instead of the model's
    private Hashtable refused = null;

    public HTMLFormComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        // Null when the session has no loginUser attribute.
        loginUser = (User) request.getSession().getAttribute("loginUser");
        // These steps rewrite the template once: calendar buttons and otherselect handlers get
        // this component's name, sign names are gathered and savevalue defaults go into the model.
        setCalendar();
        replaceOnClickForSelect();
        signsList = this.getSingElementNames();
        setValue();
        //得到错误提示节点
        Element element = this.getElement();
        // Only the first match is used when several elements carry hint="hint".
        LinkedList ls = ExtendElement.findElements(element, "hint", "hint");
        if (ls.size() > 0) {
            hint = (Element) ls.get(0);
        }
        //取参数
        String readonly = request.getParameter("readonly");
        // Presence alone matters, so a readonly parameter with an empty value also switches to
        // read-only display.
        if (readonly != null) {
            readOnlyShow = true;
        }

    }

    private void replaceOnClickForSelect() {
        // Matches by name="otherselect"; each handler's #compid# placeholder becomes this
        // component's name, and the list is kept for isOtherElement even for elements whose
        // onclick is empty.
        valueFromOtherElemS = new LinkedList();
        Element e = this.getElement();
        valueFromOtherElemS = ExtendElement.findElements(e, "name", "otherselect");
        if (valueFromOtherElemS == null || valueFromOtherElemS.size() == 0) {
            return;
        }
        Iterator iter = valueFromOtherElemS.iterator();
        while (iter.hasNext()) {
            Element sel = (Element) iter.next();
            String onClick = sel.getAttribute("onclick");
            if (onClick == null || onClick.equals("")) {
                continue;
            }
            onClick = onClick.replaceAll("#compid#", this.getName());
            sel.setAttribute("onclick", onClick);
        }
    }
    
    /**
     * 查询需要解析的元素
     * @param e 父元素
     */ 
    public void parseElements(Element e) throws Exception {
        // Depth-first walk in document order that appends every descendant with a fieldtype
        // attribute to dealElements; it keeps descending into matched elements, so nested fields
        // are collected too, and never adds e itself.
        if (!e.hasChildNodes()) {
            return;
        }
        
        for (int i=0; i<e.getChildNodes().getLength(); i++) {
            Node ee = e.getChildNodes().item(i);
            if(ee instanceof Element) {
                //检查其中是否有下一层元素
                if (((Element)ee).hasAttribute("fieldtype")) {
                    dealElements.add(ee);
                }
                
                parseElements((Element)ee);
            } 
        }
    }   
    /**
     * 更新元素
     */
    protected void updateElement() throws Exception {
        // Cleared first because parseElements only appends; without it each render would add the
        // fields again and set each one twice.
        dealElements.clear();
        parseElements(element); //解析元素
        //元素赋值
        for (int i = 0; i < dealElements.size(); i++) {
            Element dealElement = (Element) dealElements.get(i);
            setFieldValue(dealElement);
        }
        //特殊处理对象      
        if (readOnlyShow) {
            // Read-only mode: abate buttons get the showTimeAbate handler and confirm buttons are
            // removed, so no submit is offered.
            setButtonElementsAbate();
            removeConfirmButton();
        }

        // Runs after the fields are filled, so only calendar inputs still empty after
        // setFieldValue receive today's date.
        setDefaultCalendar();
        super.updateElement();
    }

    protected void changeModel(HttpServletRequest request, HttpServletResponse response) {
        try {
            // Lookup order is the form transfer manager, then the manager group, then, when the
            // current model is a lazy entity model, an entity query by id on its entity type; the
            // first non-null result wins.
            id = request.getParameter("id"); //从参数中获得id号
            if (id == null || id.equals(""))
                id = request.getParameter("point");
            if (id != null) {
                //取得子类对象
                HTMLFormModel model = (HTMLFormModel) FormTransferManager.getInstance().getObject(id);
                if (model == null) {
                    model = (HTMLFormModel) ManagerGroup.getManagerGroup().getObject(id);
                }
                if (model == null && this.getModel() instanceof HTMLLazyEntityModel) {
                    HTMLLazyEntityModel old = (HTMLLazyEntityModel) this.getModel();

                    // Only the first entity returned is used; an empty result leaves the current
                    // model in place.
                    Iterator iter = EntityManager.getInstance().getEntities(old.entityType,
                            "id", id, this.getPage()).iterator();
                    if (iter.hasNext()) {
                        model = (HTMLFormModel) iter.next();
                    }
                }
                if (model != null) {
                    // The new model is initialised and serviced, then every child component is
                    // serviced again so it works on that model; when no model is found nothing
                    // changes, not even the children.
                    setModel(model);
                    model.init(request);
                    model.service(request, response);

                    for (int i = 0; i < components.size(); i++) {
                        HTMLBasicComponent component = (HTMLBasicComponent) components.get(i);
                        component.service(request, response);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is wrapped in an unchecked exception and reaches the caller of service.
            throw new RuntimeException(ex);
        }
    }
    
    private void noHasParam(
            HttpServletRequest request,
            String objectName,
            String objectType,
            String objectValue,
            Hashtable hashtable) {
        // Called only for fields absent from the request. An unchecked checkbox sends nothing, so
        // on a POST or when any action is given it is stored as the string false, which
        // setFieldValue later renders as unchecked.
        if (objectType.equals("checkbox") && (action != null || "POST".equalsIgnoreCase(request.getMethod()))) {

            // 没有参数表示选项被放弃
            hashtable.put(objectName, "false");

        }
        if (objectType.equals("file")) {
            // File fields are not in the plain parameters; the name comes from the multipart
            // parser stored in the request attribute parser, which must be present whenever a file
            // field is missing.
            BSMIMEParser parser = (BSMIMEParser) request.getAttribute("parser");
            String realName = parser.getRealName();
            System.out.println("getStyleSheetName");
            objectValue = realName;
            System.out.println("objectValue" + objectValue);

            hashtable.put(objectName, objectValue);
        }
    }

    private Hashtable getParams(HttpServletRequest request) {
        // The cast requires the request to be a BSHttpServletRequest, which supplies the
        // case-insensitive parameter lookup used below.
        BSHttpServletRequest bsrequest = (BSHttpServletRequest) request;
        Hashtable hashtable = new Hashtable();
        try {
            //			解析元素，找出表单要取参数的元素
            dealElements.clear();
            // Replaces the shared list with every element having a fieldtype attribute; verify
            // iterates this list afterwards.
            dealElements = ExtendElement.findElementsOfAttr(element, "fieldtype");
            for (int i = 0; i < dealElements.size(); i++) {
                Element dealElement = (Element) dealElements.get(i);
                //如果是请求的页面或者不是点击的那个select元素，目的是为了
                //不让简单的样式改变影响对象的结果，影响对象中旧的值被新的值覆盖。
                if ((action != null && action.equals("confirm")) || !isOtherElement(dealElement)) {
                    //	取参数名字
                    String objectName = dealElement.getAttribute("name");
                    //取参数类型
                    String objectType = dealElement.getAttribute("type");

                    if (objectName == null)
                        throw new Exception("要处理的元素缺少名称");
                    // The table keeps the element's name as written; showRefused lowercases these
                    // keys because getValue looks values up in lower case.
                    String objectValue = bsrequest.getParameterIgnoreCase(objectName);
                    if (objectValue != null) {
                        hashtable.put(objectName, objectValue);

                    } else {
                        noHasParam(request, objectName, objectType, objectValue, hashtable);
                    }
                }

            }

            return hashtable;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private boolean doVerify(HttpServletRequest request, Hashtable hashtable) {
        try {
            // Three outcomes: verification errors show the combined hint and keep the posted
            // values for display; a start after its end gives a fixed message and does the same;
            // otherwise errors are cleared and, unless the form has a nosuccessful attribute, a
            // success hint and alert are shown. Only a true result lets service store the values.
            if (!verify(request, hashtable)) {
                // 显示出错信息
                this.showErrorMessage(hashtable);
                return false;
            } else {
                if (!checkDate(hashtable)) {
                    this.getPage().errorList.clear();
                    this.getPage().errorList.add("开始时间必须小于结束时间！");
                    ExtendElement.replaceElementContext(hint, "错误提示：开始时间必须小于结束时间！");
                    showRefused(hashtable);
                    return false;
                }
                // 显示正确信息
                try {
                    this.getPage().errorList.clear();
                    if (!this.getElement().hasAttribute("nosuccessful")) {
                        ExtendElement.replaceElementContext(hint,
                                "提示信息：提交成功。");
                        this.getPage().showMessage("alert('提交成功！')");
                    }

                } catch (InvalidDataException e) {
                    String msg = "alert('" + e.getMessage() + "');";
                    this.getPage().showError(msg);
                }
                return true;
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }
    /**
     * 显示错误信息
     */
    public void showErrorMessage(Hashtable hashtable) throws Exception {
        // The text is built from every tool's errors by getHint, which also refills the page error
        // list cleared here, then written into the hint element and shown as an alert.
        this.getPage().errorList.clear();
        String hint = getHint("");
        ExtendElement.replaceElementContext(this.hint, hint);
        this.getPage().showMessage(new StringBuffer().append("alert('").append(hint)
                .append("')").toString());
        showRefused(hashtable);
    }
    /**
     * 被拒绝的输入只在页面上显示，模型（编辑时即为实体本身）保持不变
     */
    private void showRefused(Hashtable hashtable) throws Exception {
        // Copies the model's attributes and overlays the posted values under lowercased keys;
        // getValue prefers this table, so the page shows what was typed while the model keeps its
        // old values. service resets it to null on each request.
        refused = new Hashtable(((HTMLFormModel) model).getAttributes());
        Iterator iter = hashtable.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            refused.put(key.toLowerCase(), hashtable.get(key));
        }
    }
    private boolean shouldVerify(HttpServletRequest request) {
        // Verification runs only for confirm and next; a templatename parameter, a null action or
        // another action such as tijiao skips it, and those values are stored unchecked.
        if (request.getParameter("templatename") != null) {
            return false;
        }
        if (action == null) {
            return false;
        }
        if (!(action.equals("confirm") || action.equals("next") )) {
            return false;
        }
        return true;
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Request state is reset here: action is read again and refused cleared before the model
        // may be replaced.
        super.service(request, response);
        this.request = request;
        action = request.getParameter("action"); //action可能为null，confirm，next，return等
        refused = null;

        // Model replacement must come before getParams so that posted values go into the model
        // named by the request.
        changeModel(request, response);
        // A return action closes the page without reading or storing any field.
        if (action != null && (action.equals("return"))) {
            this.getPage().close();
            return;
        } //处理return类型时，关闭当前窗口

        Hashtable hashtable = getParams(request);
        // 检验
        if (shouldVerify(request)) {
            // On failure the method returns before updateAttributes, so the model is not changed.
            if (!doVerify(request, hashtable))
                return;
        }
        try {
            ((HTMLFormModel) model).updateAttributes(hashtable);//将请求中数据存于模型中
        } catch (InvalidDataException e) {
            // Invalid data rejected by the model is shown as an alert and the page stays open.
            this.getPage().showError("alert('" + e.getMessage() + "');");
            return;
        }

        // After confirm or tijiao the page is refreshed and closed; next and other actions stay on
        // the form.
        if(action!=null&&(action.equals("confirm")||action.equals("tijiao")))
        {
            this.getPage().refresh();
            this.getPage().close();
        }
    }
    /**
     * 根据是否存在查询开始时间，查询结束时间来判断是否是查询表单
     * 如果是查询表单，则要判断两个值的合法性
     */
    private boolean checkDate(Hashtable ht) {
        // Checks elements marked startdate and enddate first, and starttime and endtime only when
        // that pair is incomplete; the posted values are found under the elements' names. A form
        // with neither pair passes.
        LinkedList ls = ExtendElement.findElements(getElement(), "startdate", "startdate");
        if (ls.size() > 0) {
            Element startEle = (Element) ls.get(0);
            ls = ExtendElement.findElements(getElement(), "enddate", "enddate");
            if (ls.size() > 0) {
                Element endEle = (Element) ls.get(0);
                String startName = startEle.getAttribute("name");
                String endName = endEle.getAttribute("name");
                String startDate = (String) ht.get(startName);
                String endDate = (String) ht.get(endName);
                return checkDate(startDate, endDate, true);
            }
        }
        ls = ExtendElement.findElements(getElement(), "starttime", "starttime");
        if (ls.size() > 0) {
            Element startEle = (Element) ls.get(0);
            ls = ExtendElement.findElements(getElement(), "endtime", "endtime");
            if (ls.size() > 0) {
                Element endEle = (Element) ls.get(0);
                String startName = startEle.getAttribute("name");
                String endName = endEle.getAttribute("name");
                String startDate = (String) ht.get(startName);
                String endDate = (String) ht.get(endName);
                return checkDate(startDate, endDate, false);
            }
        }
        return true;
    }
    /**
     * Missing or empty ends pass. Dates are read at positions 0-4, 5-7 and 8-10, so a yyyy-MM-dd
     * value becomes the number yyyyMMdd; times also take 11-13 and 14-16, giving yyyyMMddHHmm as a
     * long. Equal values pass; a start after the end, or a value too short or not numeric, fails.
     */
    private boolean checkDate(String startDate, String endDate, boolean isDate) {
        if (startDate == null || endDate == null || startDate.equals("") || endDate.equals("")) {
            return true;
        }
        try {
        if (isDate) {
            String s =
                    startDate.substring(0, 4) + startDate.substring(5, 7)
                            + startDate.substring(8, 10);
            String e =
                    endDate.substring(0, 4) + endDate.substring(5, 7)
                            + endDate.substring(8, 10);
            int start = Integer.parseInt(s);
            int end = Integer.parseInt(e);
            if (start - end <= 0) {
                return true;
            }
        } else {
            String s =
                    startDate.substring(0, 4) + startDate.substring(5, 7)
                            + startDate.substring(8, 10) + startDate.substring(11, 13)
                            + startDate.substring(14, 16);
            String e =
                    endDate.substring(0, 4) + endDate.substring(5, 7) + endDate.substring(8, 10)
                            + endDate.substring(11, 13) + endDate.substring(14, 16);
            long start = Long.parseLong(s);
            long end = Long.parseLong(e);
            if (start - end <= 0) {
                return true;
            }
        }
        } catch (RuntimeException ex) {
            return false;
        }
        return false;
    }
    /**
     * 根据不同的元素外观，设置不同的初值
     */
    protected void setFieldValue(Element dealElement) throws Exception {

        // Elements with a notupdate attribute keep their template content.
        if (dealElement.hasAttribute("notupdate")) {
            return;
        }

        String objectName = getAttributeName(dealElement);

        String money = null;
        // The value comes from getValue, so refused values win over the model, and blanks are
        // empty or, in read-only mode, a full-width space.
        String objectValue = getValue(objectName);
        //按元素配置的格式对值进行格式化
        objectValue = FormatFactory.getInstance().format(objectValue, dealElement);

        //满足这个假设，则让这个数字保留两位小数
        money = dealElement.getAttribute("money");
        // With money="money" a numeric value is rounded to cents and shown with two decimals:
        // 3.14159 becomes 314.159 cents, rounds to 314 and prints as 3.14, while 7 prints as 7.00;
        // a non-numeric value stays unchanged.
        if (money != null && money.equals("money")) {
            try {
                double ivalue = Double.parseDouble(objectValue);
                ivalue = Math.round(ivalue * 100);
                ivalue = ivalue / 100;
                objectValue = BigDecimal.valueOf(ivalue).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            } catch (NumberFormatException bse) {
            }
        }
        String tagName = dealElement.getTagName();
        if (tagName.toLowerCase().equals("input")) {
            String objectType = dealElement.getAttribute("type");
            //is sign
            if (isSignElement(dealElement)) {
                setSighElementValue(dealElement, objectValue);

            } else if (objectType.toLowerCase().equals("password")) {
                dealElement.setAttribute("value", objectValue);
            } else if ((objectType.toLowerCase().equals(""))
                    || (objectType.toLowerCase().equals("text"))
                    || (objectType.toLowerCase().equals("hidden"))) {
                dealElement.setAttribute("value", objectValue);
            } else if (objectType.toLowerCase().equals("file")) {

            } else if (objectType.toLowerCase().equals("radio")
                    || objectType.toLowerCase().equals("checkbox")) {
                // Only the string true, in any case, checks the box; anything else, including the
                // false stored for an unposted checkbox, clears it.
                if (objectValue.toLowerCase().equals("true")) {
                    dealElement.setAttribute("checked", "true");

                } else {
                    dealElement.removeAttribute("checked");
                }
            } else if (objectType.toLowerCase().equals("button")) {

            }
            //is sign
        } else if (isSignElement(dealElement)) {
            setSighElementValue(dealElement, objectValue);

        } else if (tagName.toLowerCase().equals("textarea")) {
            setTextareaValue(dealElement, objectValue);
        } else if (tagName.toLowerCase().equals("select")) {
            // Selects are filled by their name and read their value from the model again, not from
            // the formatted value.
            setSelectValue(dealElement, objectName);
        }

        // Read-only conversion runs last, after the value is written, and may take the element out
        // of the tree.
        if (readOnlyShow) {
            dealReadOnly(dealElement, objectValue);
        }

    }

    /**
     * Textarea: its parent is swapped for a shallow copy holding one text line per value line,
     * each led by a full-width space and followed by br, so anything else in that parent is
     * dropped and empty lines vanish in the tokenizer. Text, password and untyped inputs and tags
     * other than img become a text node of the value; checkboxes get readonly; img is left as it
     * is.
     */
    private void dealReadOnly(Element dealElement, String objectValue) {
        String tag = dealElement.getTagName();
        if (tag.equals("textarea")) {//如果是文本域元素
            Node oldParent = dealElement.getParentNode();
            Node newParent = oldParent.cloneNode(false);
            StringTokenizer t = new StringTokenizer(objectValue, "\n\r");
            while (t.hasMoreElements()) {
                Object o = t.nextElement();
                newParent.appendChild(this.getPage().getDocument().createTextNode("　" + o.toString()));
                if (!o.toString().equals("")) {
                    newParent.appendChild(this.getPage().getDocument().createElement("br"));
                }
            }
            oldParent.getParentNode().replaceChild(newParent, oldParent);
        } else if (tag.equals("input")) {//如果是input元素
            String type = dealElement.getAttribute("type").toLowerCase();
            if (type == null || type.equals("") || type.equals("text")) { //文本框
                Node node = this.getPage().getDocument().createTextNode(objectValue);
                dealElement.getParentNode().replaceChild(node, dealElement);
            } else if (type != null && type.toLowerCase().equals("file")) {
                // 只显示下划线之后的文件名
                String fileName = objectValue.substring(objectValue.indexOf('_') + 1);
                Node node = this.getPage().getDocument().createTextNode(fileName);
                Node parent = dealElement.getParentNode();
                parent.removeChild(dealElement);
                parent.replaceChild(node, parent.getChildNodes().item(0));
            } else if (type != null && (type.equals("checkbox"))) { //复选框
                dealElement.setAttribute("readonly", "readonly");
            } else if (type != null && (type.equals("password"))) {
                Node node = this.getPage().getDocument().createTextNode(objectValue);
                dealElement.getParentNode().replaceChild(node, dealElement);
            }
        } else if (tag.equals("img")) {
        } else {
            Node node = this.getPage().getDocument().createTextNode(objectValue);
            dealElement.getParentNode().replaceChild(node, dealElement);
        }
    }

    private String getAttributeName(Element dealElement) {       

        String objectName = null;
        // Returns the name as written; getValue and the options lookup lowercase it themselves.
        objectName = dealElement.getAttribute("name");
        if (objectName == null) {
            throw new RuntimeException("模板文件错误，要处理的元素没有名称");
        }

        return objectName;
    }


    /**
     * 赋textarea的空间的值
     * @param dealElement element
     * @param objectValue  value
     * @throws Exception
     */
    public void setTextareaValue(Element dealElement, String objectValue) throws Exception {
        // Line feeds are removed and carriage returns kept, so a\r\nb becomes a\rb; all existing
        // children are replaced by one text node.
        objectValue = objectValue.replaceAll("\n", "");
        ExtendElement.removeChilds(dealElement);
        dealElement.appendChild(
                this.getPage().getDocument().createTextNode(objectValue));
    }
    /**
     * @param dealElement element
     * @param objectName  name
     * @throws Exception
     */
    public void setSelectValue(Element dealElement, String objectName) throws Exception {

        // Options come from SelectContentFactory, given the element, the request kept by service
        // and the model's attributes; a null or empty list falls back to the model's options under
        // the lowercased name. setDefaultValue then marks the selection either way.
        List list = new LinkedList();
        Iterator options = null;
        Map attributes = new HashMap();
        if (model instanceof Entity) {
            attributes = ((Entity) model).getAttributes();
        } else if (model instanceof HTMLFormModel) {
            attributes = ((HTMLFormModel) model).getAttributes();
        }
        list = SelectContentFactory.getInstance().getOptions(dealElement, request, attributes);
        if (list != null && !list.isEmpty()) {
            options = list.iterator();
        } else {
            options = ((HTMLFormModel) model).getOptions(objectName.toLowerCase());
        }
        if (options != null) {
            ExtendElement.setSelectValue(options, dealElement);
        }
        this.setDefaultValue(dealElement, objectName);
    }

    /**
     * 做一个特殊处理，当在http request 中没有自己设置value属性的时候
     * 例如<select id="testDefaultValue" name="testDefaultValue">
     * <option id="option_11111" >
     * 用select的名字取得值，当作"select"属性的值
     */
    public void setDefaultValue(Element dealElement, String objectName)
            throws Exception {
        // Compares each child element's value attribute, or its first text content when it has
        // none, with the model value by exact string match; every match is selected and every
        // other option cleared. An option without a value attribute must have text content.
        String value = getValue(objectName);

        NodeList nodelist = dealElement.getChildNodes();
        for (int i = 0; i < nodelist.getLength(); i++) {
            if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) nodelist.item(i);
                String context = new String();
                if (element.hasAttribute("value")) {
                    context = element.getAttribute("value");
                } else {
                    Text text =
                            (Text) ExtendElement.findElementContext(element).get(
                                    0);
                    context = text.getData();
                }
                if (context.equals(value)) {
                    element.setAttribute("selected", "selected");
                } else {
                    element.removeAttribute("selected");
                }
            }
        }
    }

    /**
     * 从模型中取得属性值，取不到时返回空串
     */
    private String getValue(String objectName) {
        String objectValue = "";
        try {
            // Reads refused first, else the model's attributes, always under the lowercased name.
            // Null or whitespace-only values and any failure, such as a model that is not an
            // HTMLFormModel, become empty.
            Hashtable hashtable = refused != null ? refused : ((HTMLFormModel) model).getAttributes();
            objectValue = (String) hashtable.get(objectName.toLowerCase());
            if (objectValue == null || objectValue.trim().equals(""))
                objectValue = "";
        } catch (Exception e) {
            objectValue = "";
        }
        // In read-only mode an empty value becomes a full-width space so the text that replaces
        // the field is not blank.
        if (this.readOnlyShow && objectValue.equals("")) {
            objectValue = "　";
        }
        return objectValue;
    }
    /**
     * 取元素
     */
    public LinkedList getDealElements() {
        // Returns the shared list itself, which updateElement and getParams rebuild.
        return dealElements;
    }
    /**
     * 设置提前结束按钮的点击事件
     */
    public void setButtonElementsAbate() {
        LinkedList abateElement;
        // Matches elements with showtime="abate"; updateElement calls it only in read-only mode.
        abateElement = ExtendElement.findElements(element, "showtime", "abate");
        for (int i = 0; i < abateElement.size(); i++) {
            ((Element) abateElement.get(i)).setAttribute("onclick", "showTimeAbate()");
        }

    }

    private void removeConfirmButton() {
        // Removes every element marked confirm="confirm".
        LinkedList elements = ExtendElement.findElements(element, "confirm", "confirm");
        if (elements.size() > 0) {
            ExtendElement.removeElement(elements);
        }
    }

    public void setCalendar() throws Exception {
        LinkedList dealElements = new LinkedList();
        // Calendar buttons carry #parentcomponent# in onclick, which becomes this component's
        // name; this runs once in init, so later renders see the rewritten handler.
        dealElements = ExtendElement.findElements(element, "calendar", "calendarbutton");
        Iterator iElements = dealElements.iterator();
        while (iElements.hasNext()) {
            Element e = (Element) iElements.next();
            String onclick = e.getAttribute("onclick");
            onclick = onclick.replaceAll("#parentcomponent#", this.getName());
            e.setAttribute("onclick", onclick);
        }
    }

    public void setDefaultCalendar() throws Exception {
        LinkedList dealElements = new LinkedList();
        dealElements = ExtendElement.findElements(element, "calendar", "calendar");
        Iterator iElements = dealElements.iterator();
        while (iElements.hasNext()) {
            Element e = (Element) iElements.next();
            String defaultvalue = e.getAttribute("defaultvalue");
            String fieldname = e.getAttribute("name");
            String value = e.getAttribute("value");
            if (value == null) {
                value = "";
            }
            // Only elements with defaultvalue="true" and no value get today's date, formatted with
            // their own format attribute.
            if (defaultvalue != null && defaultvalue.equals("true") && value.equals("")) {
                String format = e.getAttribute("format");
                BSCalendar now = BSCalendar.now();
                String today = now.toString(format);
                HTMLBasicModel m = this.getModel();

                // When an action other than confirm is present the date also goes into the model
                // under the element's name as written; a null action or confirm leaves the model
                // alone.
                if (m instanceof FormTransferInstance && action != null && !action.equals("confirm")) {
                    ((FormTransferInstance) m).attributes.put(fieldname, today);
                } else if (m instanceof HTMLFormModel && action != null && !action.equals("confirm")) {
                    ((HTMLFormModel) m).getAttributes().put(fieldname, today);
                }
                // The element itself shows the date only for a new form, that is when no id came
                // with the request.
                if (id == null || id.equals(""))
                    e.setAttribute("value", today);
            }
        }

    }

    /**
     * 校验表单数据
     * @param		request		请求
     * @param		hashtable	请求中的数据
     * @return		校验成功返回true，否则返回false。
     */
    public boolean verify(HttpServletRequest request, Hashtable hashtable)
            throws Exception {
        // 校验工具，是一个LinkedList放的是校验工具
        boolean result = true;
        // Fetches the tools from the verify manager on every call and stores them for getHint.
        // Field tools apply to each element in dealElements that has a non-empty attribute named
        // by the tool's key, using the posted value under the element's exact name; object tools
        // check the model, the whole table and the form element once. All tools run even after a
        // failure, so every error is collected.
        VerifyFactory manager =
                (VerifyFactory) ManagerGroup.getManagerGroup().getManager("verify");
        verifytools = manager.getVerifyTools();
        Iterator iter = verifytools.iterator();
        // 遍历校验工具，这里假设记录在表单元素中的属性名称和校验工具的名称一致
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof VerifyTool) {
                VerifyTool fieldVerify = (VerifyTool) obj;

                // Errors of an earlier request are cleared here, since getHint reads these lists.
                fieldVerify.getErrorList().clear();
                String key = fieldVerify.getKey();
                Iterator ite = dealElements.iterator();
                while (ite.hasNext()) {
                    Element element = (Element) ite.next();
                    String name = element.getAttribute("name");
                    String inputValue = (String) hashtable.get(name);
                    String value = element.getAttribute(key);
                    if (value == null || value.equals(""))
                        continue;
                    // 将inputValue和元素传给校验工具
                    if (!fieldVerify.verify(request, element, inputValue))
                        result = false;
                }
            } else if (obj instanceof ObjectVerifyTool) {
                ObjectVerifyTool objVerify = (ObjectVerifyTool) obj;
                objVerify.getErrorList().clear();
                if (!objVerify.verify(request, getModel(), hashtable, getElement()))
                    result = false;
            }
        }

        return result;
    }
    /**
     * 得到错误信息提示
     * @return		提示信息
     */
    public String getHint(String hint) {
        // For each tool with errors, its errors joined by Tools.LinkedListTostring plus its own
        // hint are appended to the given prefix and the errors are added to the page error list;
        // tools without errors add nothing.
        Iterator iter = verifytools.iterator();
        while (iter.hasNext()) {
            Object verify = iter.next();
            if (verify instanceof VerifyTool) {
                VerifyTool tool = (VerifyTool) verify;
                if (tool.getErrorList().size() > 0) {
                    this.getPage().errorList.addAll(tool.getErrorList());
                    String str = Tools.LinkedListTostring(tool.getErrorList()) + tool.getHint();
                    hint += str;
                }
            } else if (verify instanceof ObjectVerifyTool) {
                ObjectVerifyTool tool = (ObjectVerifyTool) verify;
                if (tool.getErrorList().size() > 0) {
                    this.getPage().errorList.addAll(tool.getErrorList());
                    String str = Tools.LinkedListTostring(tool.getErrorList()) + tool.getHint();
                    hint += str;
                }
            }
        }
        return hint;
    }


    public boolean isSignElement(Element elem) {
        // Membership is by exact name in the list built by getSingElementNames.
        String name = elem.getAttribute("name");
        if (name != null && signsList.contains(name)) {
            return true;
        }
        return false;
    }

    public LinkedList getSingElementNames() {
        // Collects the elementname of each sign="sign" element, skipping empty ones; init stores
        // the result in signsList.
        LinkedList result = new LinkedList();
        LinkedList list = ExtendElement.findElements(element, "sign", "sign");
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            String elementName = e.getAttribute("elementname");
            if (elementName != null && !elementName.equals("")) {
                result.add(elementName);
            }

        }
        return result;
    }

    private void setSighElementValue(Element e, String value) {

        // 删除子元素
        ExtendElement.removeChilds(e);
        // Each part from Tools.stringToLinkedList is written as a text node followed by a newline,
        // replacing the old children; the newline is cloned each time because a DOM node can sit
        // in one place only, so appending the same node would just move it.
        e.setAttribute("wrap", "off");
        Node carriage = e.getOwnerDocument().createTextNode("\n");
        LinkedList list = Tools.stringToLinkedList(value);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            String oneValue = (String) iter.next();
            Node one = e.getOwnerDocument().createTextNode(oneValue);
            e.appendChild(one);
            e.appendChild(carriage.cloneNode(true));
        }
    }

    private void setValue() {
        // Elements with a non-empty value put it into the model under their name, but only when
        // the model is a SimpleEntity; this runs once in init, before any post is read.
        Iterator it = ExtendElement.getElementsByInclude(element, "savevalue", "savevalue").iterator();
        while (it.hasNext()) {
            Element valueElement = (Element) it.next();
            String value = valueElement.getAttribute("value");
            if (value != null && !value.equals("") && model instanceof SimpleEntity) {
                ((SimpleEntity) model).getAttributes().put(valueElement.getAttribute("name"),
                        valueElement.getAttribute("value"));
            }
        }
    }

    private boolean isOtherElement(Element elem) {
        // A plain substring test: the element counts when its name occurs anywhere in any
        // otherselect onclick.
        Iterator iter = this.valueFromOtherElemS.iterator();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            String onclick = e.getAttribute("onclick");
            if (onclick.indexOf(elem.getAttribute("name")) != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean isReadOnlyShow() {
        return readOnlyShow;
    }
    public void dispatch(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // After the base dispatch, an AdvancedSimpleEntity model gets expressionDispose; other
        // models are untouched.
        super.dispatch(request, response);
        if (model instanceof AdvancedSimpleEntity) {
            AdvancedSimpleEntity entity = (AdvancedSimpleEntity) model;
            entity.expressionDispose();
        }
    }

}
