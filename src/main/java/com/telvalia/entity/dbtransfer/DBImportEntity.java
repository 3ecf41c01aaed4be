/*
 * Imports an uploaded XML file into the database when a request carries action=confirm, and
 * removes that file when the record is deleted. service takes the upload parser from the request
 * attribute "parser" and records file details and the operator in the attributes. It then builds
 * the stored file's path from the configured formalpath and the upload's blob id, and loads the
 * file with XMLToDB.
 */
package com.telvalia.entity.dbtransfer;

import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLLazyEntityModel;
import com.syratra.dbtools.XMLToDB;
import com.syratra.oa.BSMIMEParser;
import com.syratra.tools.BSCalendar;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBImportEntity extends HTMLLazyEntityModel {
    private static final long serialVersionUID = -1404439164923599184L;

    public DBImportEntity() {
        super();
    }

    public DBImportEntity(Hashtable attr) {
        super(attr);
    }

    // 当服务的时候，将上传的xml文件导入数据库
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response);
        // 收到Action="Confirm"，执行导入
        if (action != null && action.equals("confirm")) {
            // 获取上传文件的解析器
            BSMIMEParser parser = (BSMIMEParser) request.getAttribute("parser");
            // 为attributes输入属性值
            this.putInAttrs(parser);
            // 得到导入的文件名
            String path = this.getFilePath();
            // The path depends on blob_id, so putInAttrs must run first; before that, the path
            // would end in "null".
            XMLToDB db = new XMLToDB(path);
            db.save();
        }
    }

    private void putInAttrs(BSMIMEParser parser) {
        attributes.put("realname", parser.getRealName()); // 文件名称
        attributes.put("blob_id", parser.getBlobID()); // blobID
        attributes.put("date", BSCalendar.now().toString("yyyymmdd")); // 操作日期
        String name = this.loginUser.getName(); // 操作人
        attributes.put("operator", name);
        // blob_id is put above, so getFilePath here already yields the full path.
        attributes.put("filepathname", getFilePath()); // 文件路径
    }

    public String getFilePath() {
        String result = Tools.getAbsolutePath()
                + PropertiesService.getProperty("Text", "formalpath");
        // The path is the absolute path, then the formalpath property, then blob_id, joined
        // without a separator, so any separator must come from the configured value.
        result += attributes.get("blob_id");

        return result;
    }
    
    //在实体被删除之后，将所取的文件删除
    public void delete() throws Exception
    {
        // The record is deleted first; if that throws, the file is not touched. Errors while
        // deleting the file are printed and not rethrown, so they never block the record deletion.
        super.delete();

        try
        {
            //获得文件所在路径
            String filePathAndName = getFilePath();
            //获得文件
            File file = new File(filePathAndName);
            //删除文件
            file.delete();
            
            file.delete();
        } catch(Exception ex)
        {
             ex.printStackTrace();
        }

    }
}
