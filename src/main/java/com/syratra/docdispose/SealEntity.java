/*
 * Registers an uploaded seal image for the login user across three tables, and removes it again.
 * init copies the user's parent resource name into companyname. On a "tijiao" submit carrying a
 * parser, service fills the seal attributes and builds an AIP_SEAL insert into the sql field.
 * updateAttributes then calls insert, which stores the entity via the parent class, runs that
 * statement with an empty blob, streams the upload into BSEALDATA, links seal and user in
 * aip_user_seal, and logs. delete undoes these steps and logs the removal.
 */
package com.syratra.docdispose;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.BSConnection;
import com.syratra.dbtools.DBTools;
import com.syratra.log.LogHelper;
import com.syratra.oa.BSMIMEParser;
import com.syratra.resource.Resource;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SealEntity extends SimpleEntity {
	private static final long serialVersionUID = -312158621885918896L;
    /**
     * Multipart parser taken from the request in service; only its blob ID is used, to find the
     * uploaded content later.
     */
    protected BSMIMEParser parser;
    /**
     * AIP_SEAL insert statement built in putInAttributes and executed by insertSealData, so
     * service must run before insert on the same instance.
     */
    private String sql ="";
    public SealEntity() {
    }

    public SealEntity(Hashtable attr) {
        super(attr);
    }
    public void init(HttpServletRequest request)throws Exception{
        super.init(request);
        // Only users with a parent resource get a companyname attribute, taken from that
        // resource's name.
        if(loginUser.getParent() != null) {
            Resource resource = loginUser.getParent();
            String name = (String) resource.getAttributes().get("name");
            this.getAttributes().put("companyname", name);
        }
    }
    public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
        super.service(request, response);

        if(action!=null&&action.equals("tijiao")){
            parser = (BSMIMEParser)request.getAttribute("parser");
            if(parser!=null){
              putInAttributes(request);
            }
        }
    }
    private void putInAttributes(HttpServletRequest request)throws Exception{
        // The sequence number becomes csealid, which deleteTableContext, insertBlob and the
        // aip_user_seal rows use to find this seal.
        String id = Integer.toString(SequenceFind.getID());
        String sealType = "1";
        String sealName = request.getParameter("sealname");
        String companyName = request.getParameter("companyname");
        String sName= sealName;
        String cName = companyName;
        // zhuanMa returns its argument as is, so the attributes hold the raw request parameters.
        sName = this.zhuanMa(sName);
        cName = this.zhuanMa(cName);
        attributes.put("csealid",id);
        attributes.put("ssealtype","公章");
        attributes.put("csealname",sName);
        attributes.put("csealcomname",cName);
        attributes.put("scurstatus","可用");
        attributes.put("blob_id",parser.getBlobID());
        // These keys are read by PersonSealTableModel for display and ownership, and by insertBlob
        // (blob_id, csealid).
        attributes.put("userid",loginUser.getID());

        // Positional values must follow the table's column order; empty_blob() is a database
        // function that stores an empty LOB, which insertBlob later selects and fills. Only the
        // name and company pass through escapeSql.
        sql = new StringBuilder("insert into AIP_SEAL values('").append(id)
                .append("',").append(sealType).append(",'").append(escapeSql(sealName))
                .append("','").append(escapeSql(companyName)).append("',").append(0).
                append(",").append("empty_blob(),").append("'')").toString();
        sql = zhuanMa(sql);

    }
    // doubles single quotes so the value stays inside its SQL string literal
    private String escapeSql(String value){
        if(value==null){
            return null;
        }
        return value.replace("'", "''");
    }
    private String zhuanMa(String text){
        try{
            return text;
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
    public void delete() throws Exception {
        // Removes the seal row, then the user link, then the cached entity and the entity's own
        // table row, and finally logs. The first exception stops the remaining steps and is only
        // printed; the parent delete is not called.
        try {
            this.deleteTableContext();
            // Failures here are printed inside the method, so the steps after it still run.
            this.deleleFromAip_User_Seal();
            EntityManager.getInstance().remove(this);
            DBTools.delete(tableName, getID());
            LogHelper.logEntity(loginUser, this.getLogType(), "删除印章");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getLogType(){
        return "印章维护";
    }
    private void deleleFromAip_User_Seal(){
        try{
            String sealID = (String)this.getAttributes().get("csealid");
            String userID = (String)this.getAttributes().get("userid");
            // Matches on both seal and user, so only this user's link to the seal is removed.
            String sql = new StringBuilder("delete from aip_user_seal where CSEALID='")
                    .append(sealID).append("' and CUSERID='").append(userID)
                    .append("'").toString();

            executeSQL(sql);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void deleteTableContext() throws Exception {
        String id = (String) this.getAttributes().get("csealid");
        String sql = new StringBuilder("delete from aip_seal where CSEALID='")
                .append(id).append("'").toString();
        executeSQL(sql);

    }
    private void executeSQL(String sql)throws Exception{
        Connection conn = this.getConnection();
        try {
            Statement state = conn.createStatement();
            try {
                // Each statement is echoed to standard output before it runs.
                System.out.println(new StringBuilder("aaa:").append(sql).toString());
                state.execute(sql);
            } finally {
                state.close();
            }
        } finally {
            conn.close();
        }
    }

    public void insert() throws Exception {
        // Order matters: the AIP_SEAL row with its empty blob must exist before insertBlob selects
        // it, and the user link is added after the data is in place.
        super.insert();
        insertSealData();
        this.insertBlob();
        this.insertIntoAip_User_Seal();
        LogHelper.logEntity(loginUser, this.getLogType(), "上传印章");
    }
    private void insertIntoAip_User_Seal(){
        try{

            String sealid = (String)this.getAttributes().get("csealid");
            String userid = loginUser.getID();
            // A random UUID gives the link row its own key, independent of the seal sequence
            // number.
            String id = UUID.randomUUID().toString();
            String sql = new StringBuilder("insert into aip_user_seal values('")
                    .append(sealid).append("','").append(userid)
                    .append("','").append(id).append("')").toString();
            executeSQL(sql);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private void insertBlob() {
        try {
            String id = (String) this.getAttributes().get("csealid");
            String sql = new StringBuilder("select BSEALDATA from aip_seal where CSEALID='")
                    .append(id).append("' for update").toString();
            Connection conn = this.getConnection();
            try {
                conn.setAutoCommit(false);
                Statement state = conn.createStatement();
                try {
                    ResultSet rs = state.executeQuery(sql);
                    OutputStream os = null;
                    if (rs.next()) {
                        Blob blob = rs.getBlob(1);
                        // Writing starts at position 1, the first byte of a JDBC blob; the upload
                        // is copied in 1024-byte chunks until read returns -1.
                        os = blob.setBinaryStream(1L);
                        BlobEntity blobEntity = this.getSealBlobEntity();
                        InputStream in = blobEntity.getInputStream();
                        try {
                            byte[] buf = new byte[1024];
                            int bytes = 0;
                            while ( (bytes = in.read(buf)) != -1) {
                                os.write(buf, 0, bytes);
                            }
                        } finally {
                            // The output stream, input stream and blob entity are closed once the
                            // copy loop ends or throws, before the blob is written back.
                            os.flush();
                            os.close();
                            in.close();
                            blobEntity.close();
                        }
                        PreparedStatement ps = conn.prepareStatement("update aip_seal set BSEALDATA=? where CSEALID=?");
                        ps.setBlob(1, blob);
                        ps.setString(2, id);
                        ps.executeUpdate();
                        ps.close();
                    }
                    rs.close();
                } finally {
                    state.close();
                }
                // Commits the blob update and releases the row lock; when no row matched, nothing
                // was changed, and the connection is still closed.
                conn.commit();
            } finally {
                conn.close();
            }
        }
        catch (Exception ex) {
            // Errors are printed rather than thrown, so insert still creates the user link and
            // writes the log when the upload fails.
            ex.printStackTrace();
        }
    }

    private BlobEntity getSealBlobEntity(){
        try{
            String blobId = (String)this.getAttributes().get("blob_id");
            return BlobEntityFactory.getInstance().getBlobEntity(blobId);
        }catch(Exception ex){
            // A lookup failure is rethrown unchecked, which the catch in insertBlob then prints.
            throw new RuntimeException(ex);
        }
    }
    public void insertSealData() throws Exception {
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
        // tableName is the inherited field, copied into the attributes before insert or update
        // reads them.
        attributes.put("tablename", tableName);
        if (isShouldInsert()) {
            // On insert the incoming attrs are not merged; the stored values come from
            // putInAttributes plus the entity type.
            getAttributes().put("entitytype",this.entityType);
            insert();
        }
        if (isShouldUpdate()) {
            this.getAttributes().putAll(attrs);
            update();
        }
    }
    protected boolean isShouldInsert() {
        if (action != null && action.equals("tijiao")) {
            return true;
        }
        return false;
    }
}
