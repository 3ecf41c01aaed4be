/*
 * Registers a certificate uploaded by the session user through a multipart form, and removes it
 * again. On a "tijiao" request, service takes the parser placed on the request and builds two
 * things: the attribute set, and an aip_user_cert insert statement kept in the sql field. The
 * owner comes from the session user stored by init. updateAttributes then calls insert, which does
 * three things in turn: it stores the entity through the parent class, runs that stored statement,
 * and copies the uploaded content into the row's CCERTDATA column. delete removes the saved file
 * and the table row before the parent delete runs.
 */
package com.syratra.docdispose;

import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.dbtools.BSConnection;
import com.syratra.oa.BSMIMEParser;
import com.syratra.resource.UniversalResourceEntity;
import com.syratra.user.User;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CertEntity extends UniversalResourceEntity {
	private static final long serialVersionUID = 5127155348335808564L;
    /**
     * Session user stored under "loginUser" by init; putInAttributes dereferences it, so init must
     * run before service on a submit.
     */
    protected User user;
    protected BSMIMEParser parser;
    /**
     * Insert statement built by putInAttributes and executed later by insertCertData, so it
     * carries state from service to insert on the same instance.
     */
    private String sql="";
    public CertEntity() {
    }

    public CertEntity(Hashtable attr) {
        super(attr);
    }
    public void init(HttpServletRequest request) throws Exception {
        super.init(request);
        user = (User) request.getSession().getAttribute("loginUser");

    }

    public void service(HttpServletRequest request,
                        HttpServletResponse response) throws Exception {
        super.service(request, response);

        // Only a submit that carries a parser attribute prepares data for insertion; other actions
        // leave the attributes and sql untouched.
        if (action != null && action.equals("tijiao")) {
            parser = (BSMIMEParser) request.getAttribute("parser");
            if (parser != null) {
                putInAttributes(request);
            }
        }
    }

    private void putInAttributes(HttpServletRequest request) throws Exception {

        String userid = user.getID();
        // The sequence number becomes both the certid attribute and the second value of the
        // insert, which is how deleteTableContext and insertBlob later find the row by
        // CSERIALNUMBER.
        String id = Integer.toString(SequenceFind.getID());
        String cSubjectName = user.getName();
        String clssueCenter = "dianju";
        String sCurStatus = "可用";
        String dBeginTime = "2004-01-01";
        String dEndTime = "2008-01-01";
        String data = "";
        String cComments = "";

        // Values are positional, so their order must match the table's column order; only the user
        // ID and subject name pass through escapeSql, the rest are fixed text or generated
        // numbers.
        sql = new StringBuilder("insert into aip_user_cert values('")
                .append(escapeSql(userid)).append("','").append(id).append("','").append(
                        escapeSql(cSubjectName)).append("','")
                .append(clssueCenter).append("',").append(0).append(",'").
                append(dBeginTime).append("','").append(dEndTime).append("','")
                .append(data).append("','").append(cComments).append("')").
                toString();

        // These keys feed the parent insert and are read back by PersonCertTableModel (certid,
        // peoplename, state) and by insertBlob (blob_id, certid).
        attributes.put("userid", userid);
        attributes.put("certid", id);
        attributes.put("state",sCurStatus);
        attributes.put("peoplename", cSubjectName);
        attributes.put("blob_id", parser.getBlobID());
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // For example the text it's becomes it''s, which the database reads back as it's.
        return value.replace("'", "''");
    }

    public void delete() throws Exception {
        // Errors from removing the file or the row are printed and swallowed so that super.delete
        // still runs.
        try {
            this.deleteFile();
            this.deleteTableContext();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.delete();
    }

    public void deleteTableContext() throws Exception {
        String id = (String) this.getAttributes().get("certid");
        String sql = new StringBuilder("delete from aip_user_cert where CSERIALNUMBER='")
                .append(id).append("'").toString();
        executeSQL(sql);
    }
    private void executeSQL(String sql)throws Exception{
        Connection conn = this.getConnection();
        try {
            Statement state = conn.createStatement();
            try {
                state.execute(sql);
            } finally {
                state.close();
            }
        } finally {
            conn.close();
        }
    }

    private void deleteFile() throws Exception {
        String path = PropertiesService.getProperty("attackment","path");
        // String.valueOf turns a missing path setting into the text "null" instead of throwing;
        // the savename attribute is appended with no separator, so the configured path must end
        // with one.
        path = new StringBuilder(String.valueOf(path))
                .append( attributes.get("savename")).toString();
        File file = new File(path);
        file.delete();
    }

    public void insert() throws Exception {
        // Order matters: insertCertData creates the row that insertBlob then selects by certid,
        // and it relies on service having built the statement first.
        super.insert();
        insertCertData();
        this.insertBlob();
    }
    private void insertBlob(){
        try{
            String id = (String) this.getAttributes().get("certid");
            String sql = new StringBuilder("select * from aip_user_cert where CSERIALNUMBER='")
                    .append(id).append("'").toString();

            Connection conn = this.getConnection();
            try {
            Statement state = conn.createStatement();
            try {
            ResultSet rs = state.executeQuery(sql);
            try {
            // When no row matches the certid, nothing is copied and no error is raised.
            if(rs.next()){
                Blob blob = rs.getBlob("CCERTDATA");
               InputStream inputStream = BlobEntityFactory.getInstance().getBlobEntity((String)this.getAttributes().get("blob_id")).getInputStream();
               try {
                   // JDBC blob positions start at 1, so this writes from the first byte; the
                   // upload is copied in 1024-byte chunks until read returns -1.
                   OutputStream outputStream = blob.setBinaryStream(1L);
                   try {
                       byte[] content = new byte[1024];
                       int bytes;
                       while((bytes = inputStream.read(content))!=-1){
                           outputStream.write(content, 0, bytes);
                       }
                   } finally {
                       outputStream.close();
                   }
               } finally {
                   inputStream.close();
               }
               // Writes the filled blob back into the same row, matched by serial number.
               PreparedStatement ps = conn.prepareStatement("update aip_user_cert set CCERTDATA=? where CSERIALNUMBER=?");
               ps.setBlob(1, blob);
               ps.setString(2, id);
               ps.executeUpdate();
               ps.close();
             }
            } finally {
           rs.close();
            }
            } finally {
           state.close();
            }
            } finally {
           conn.close();
            }
        }catch(Exception ex){
            // Any failure, including a failed blob lookup, is rethrown unchecked and so propagates
            // out of insert.
            throw new RuntimeException(ex);
        }
    }
    public void insertCertData() throws Exception {
        String sql = this.getInsertSql();
        executeSQL(sql);

    }

    private String getInsertSql() {

        return sql;
    }
    private Connection getConnection()throws Exception{
        BSConnection BSconn = new BSConnection();
        return BSconn.getConnection();
    }
    public void updateAttributes(Hashtable attrs) throws Exception {
        // The target table name comes from the page component's tablename attribute and is stored
        // so the parent insert or update can use it.
        tableName = getComponent().getElement().getAttribute("tablename");
        attributes.put("tablename", tableName);
        if (isShouldInsert()) {
            attributes.put("resourcetype", resourceType);
            String icon = getComponent().getElement().getAttribute("icon");
            // The icon is copied only when the component defines a non-empty one.
            if (icon != null && !icon.equals("")) {
                attributes.put("f_icon", icon);
            }

            // Incoming values are merged after the generated ones, so a key present in attrs
            // overrides the value set by putInAttributes.
            this.getAttributes().putAll(attrs);
            insert();
        }
        if (isShouldUpdate()) {
            this.getAttributes().putAll(attrs);
            update();
        }

        // Sends a script that resubmits the opener page's first form and closes this window,
        // whichever branch ran.
        getComponent().getPage().showMessage(
                "opener.document.forms[0].submit();window.close();");
    }

    protected boolean isShouldInsert() {
        if (action != null && action.equals("tijiao")) {
            return true;
        }
        return false;
    }
}
