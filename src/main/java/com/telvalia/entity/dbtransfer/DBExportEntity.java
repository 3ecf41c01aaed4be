/*
 * Exports database tables to an XML file when a request carries action=confirm, and deletes that
 * file together with the record. service reads the tables and savefilepath attributes from the
 * component element, builds a time-stamped file name and runs DBToXML. It stores the resulting
 * name under filepathname, which delete later reads.
 */
package com.telvalia.entity.dbtransfer;

import com.syratra.baseadapter.HTMLLazyEntityModel;
import com.syratra.dbtools.DBToXML;
import com.syratra.tools.BSCalendar;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBExportEntity extends HTMLLazyEntityModel {
    private static final long serialVersionUID = 1L;

    public DBExportEntity() {
        super();
    }

    public DBExportEntity(Hashtable attributes) {
        super(attributes);
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response);
        // 收到Action="Confirm"，执行导出
        String action = request.getParameter("action");
        if (action != null && action.equals("confirm")) {
            // 得到导出的表及文件保存路径
            String exportTables = this.getComponent().getElement()
                    .getAttribute("tables");
            String filePath = this.getComponent().getElement().getAttribute(
                    "savefilepath");
            String saveFilePathName = this.getFileSavePathName(filePath);
            // The file name is stored only after the export returns; a failing export throws
            // before filepathname is set.
            this.exportTables(exportTables, saveFilePathName);

            //导出成功后，填充实体属性， 备上次导出用
            attributes.put("filepathname", saveFilePathName);
        }
    }

    private void exportTables(String exportTables, String saveFilePathName) {
        try {
            // 指定了数据表则只导出这些表，否则导出全部
            if (exportTables != null && !exportTables.equals("")) {
                DBToXML db = new DBToXML(exportTables, saveFilePathName);
                db.save();
            } else {
                DBToXML db = new DBToXML(null, saveFilePathName);
                db.save();
            }
        } catch (Exception e) {
            // Checked exceptions from DBToXML surface as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private String getFileSavePathName(String path) {
        // 获得当前时间
        String result = BSCalendar.now().toString("yyyymmddhhtt");
        // 没有配置路径时只用时间作文件名
        if (path == null || path.equals("")) {
        } else {
            // 拼出文件存储路径名称
            path = this.request.getSession().getServletContext().getRealPath(
                    path);
            // With savefilepath set, the web-relative path is resolved through the servlet context
            // and the name becomes path/timestamp.xml. Without it, the bare timestamp is returned,
            // with no directory and no .xml suffix.
            result = path + "/" + result + ".xml";
        }

        return result;
    }

    //在实体被删除之前，先将对应的导出的文件删除
    public void delete() throws Exception
    {
        //获得文件所在路径
        String fileName = (String) this.getAttributes().get("filepathname");
        //删除文件
        File file = new File(fileName);
        // File.delete returns false rather than throwing when the file is missing, and that result
        // is ignored, so the record is still removed. If filepathname was never stored, new
        // File(null) throws NullPointerException before that.
        file.delete();
        
        this.delete(true);

    }
}
