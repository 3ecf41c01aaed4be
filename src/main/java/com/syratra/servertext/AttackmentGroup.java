/*
 * Table model and manager for the attachments of one process. init takes the readonly flag and the
 * point id, service reloads the rows for that point from t_attack and writes the configured size
 * limit into the page, and modifyCellValue fills each row's download link, name and delete action.
 * The last instance built is kept in a static field and handed out by getInstance, which
 * AttackmentFile uses to look records up by id. setComponent must run before service, since
 * service reads the page through the component.
 */
package com.syratra.servertext;

import com.syratra.ExtendElement;
import com.syratra.Manager;
import com.syratra.PropertiesService;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttackmentGroup implements HTMLTableModel, Manager {
    private static final long serialVersionUID = -5151096867103552100L;
    private static AttackmentGroup self;
    private LinkedList attackments = new LinkedList(); // 附件列表
    private String readOnly = null; // 是否只读的标记
    private HTMLBasicComponent component = null;
    private String point = "";

    public AttackmentGroup() {
        // Set on every construction, so the most recent instance is the one getInstance returns.
        self = this;
    }

    public void init(HttpServletRequest request) throws Exception {
        readOnly = request.getParameter("readonly");
        point = request.getParameter("point");
    }

    public void setCondition(String condition) {

    }

    public LinkedList getAttackments() {
        return attackments;
    }

    public void add(Attackment attackment) {
        attackments.add(attackment);
    }

    public void delete(Attackment attackment) {
        attackments.remove(attackment);
    }

    public void service(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The list is rebuilt on every request, so earlier add or delete calls last only until the
        // next service.
        attackments.clear();
        String sizeLimit = PropertiesService.getProperty("filesize", "size");
        // A missing or empty limit is shown as 未限制, meaning not limited.
        if (sizeLimit == null || sizeLimit.equals(""))
        {
        	sizeLimit = "未限制";
        }
        Element size = (Element) component.getPage().getElement()
                .getElementsByTagName("size").item(0);
        // Pages without a size element skip this step.
        if (size != null) {
            Node node = size.getFirstChild();
            node.setNodeValue(sizeLimit);
        }
        if (point != null) {
            // Doubling single quotes keeps point inside the SQL string literal.
            String[][] attackment = DBTools
                    .executeQueryWithTableHead("select id,attackmentname,processid,address from t_attack where processid = '"
                            + point.replace("'", "''") + "'");
            // Row 0 of the result holds the column heads, so data starts at row 1.
            for (int i = 1; i < attackment.length; i++) {
                String attackid = attackment[i][0];
                String attackname = attackment[i][1];
                String attackprocessid = attackment[i][2];
                String attackaddress = attackment[i][3];
                Attackment a = new Attackment(attackname, attackprocessid,
                        attackaddress);
                // The constructor assigned a fresh id from SequenceFind, so the stored id replaces
                // it here.
                a.setID(attackid);
                attackments.add(a);
            }
        }
    }

    /**
     * A readonly value of true hides the second, delete column.
     */
    public int getColumnCount() {
        if ("true".equals(readOnly)) {
            return 1;
        } else {
            return 2;
        }
    }

    public String getColumnName(int index) {
        if (index == 0) {
            return "附件名称";
        } else {
            return "  ";
        }
    }

    public String getColumnEname(int index) {
        return "";
    }

    public Object getDatas() {
        return null;
    }

    public int getRowCount() {
        return attackments.size();
    }

    /**
     * Only columns 0 and 1 are valid, a plain cell and a delete cell; a larger index throws.
     */
    public String getType(int col) {
        String[] types = { "td", "delete" };
        return types[col];
    }

    public void modifyCellValue(Element td, Document doc, int row, int col) {
        Attackment attackment = (Attackment) attackments.get(row);
        if (col == 0) {
            Element e = (Element) td.getElementsByTagName("a").item(0);
            String attId = attackment.getID();
            if (e.getAttribute("href").indexOf("#attach#") != -1) {
                String href = e.getAttribute("href");
                href = href.replaceAll("#attach#", attId);
            }
            // The id is wrapped in single quotes in the download URL, and getObject strips them
            // again.
            e.setAttribute("href",
                    "../annexDownloadConmponent?id='" + attId + "'");
            String reallname = (String) attackment.getAttributes().get(
                    "attackmentname");

            // The display name is the part after the first underscore: 123_report.doc shows
            // report.doc, and a name without an underscore is shown whole.
            reallname = reallname.substring(reallname.indexOf("_") + 1);

            ExtendElement.replaceElementContext(e, doc.createTextNode(reallname));

        } else if (col >= 1) {
            Element e = (Element) ExtendElement.findElements(td,
                    "type", "link").get(0);
            String str = e.getAttribute("onclick");
            str = str.replaceAll("#id#", attackment.getID());
            str = str.replaceAll("#tablename#", "t_attack");
            e.setAttribute("onclick", str);
        }
    }

    /*
     * 按id取附件对象
     */
    public Object getObject(String id) {
        try {
            String key = id;
            // Strips one pair of surrounding single quotes, so both 42 and '42' find the record
            // with id 42.
            if (key.length() >= 2 && key.startsWith("'") && key.endsWith("'")) {
                key = key.substring(1, key.length() - 1);
            }
            String[][] attackment = DBTools
                    .executeQueryWithTableHead("select * from t_attack where id = '"
                            + key.replace("'", "''") + "'");
            // Only the first data row is used; no rows, or a failed query, gives null.
            if (attackment.length >= 2) {
                return new Attackment(DBTools.getAttributes(attackment, 1));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void load() throws Exception {

    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {

    }

    /*
     * 取指定上级id下的附件列表
     */
    public LinkedList getAttackmentsByParentID(String parentid) {
        // Filters only the list loaded by the last service call, not the database; a null parentid
        // ends in the catch and returns null.
        try {
            LinkedList result = new LinkedList();
            for (int i = 0; i < attackments.size(); i++) {
                Attackment temp = (Attackment) attackments.get(i);
                if (parentid.equals(temp.getAttributes().get("processid"))) {

                    result.add(temp);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * 当前实体的实例
     */
    public static AttackmentGroup getInstance() {
        // Creates an instance only when none exists; the constructor also stores it in self.
        if (self == null) {
            self = new AttackmentGroup();
            return self;
        } else {
            return self;
        }
    }

    public void synchronAdd(String className, Hashtable attributes) {

    }

    public void synchronRemove(String id) {

    }

    public void synchronUpdate(String id, Hashtable attributes) {

    }

}
