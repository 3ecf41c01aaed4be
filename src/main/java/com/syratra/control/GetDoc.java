/*
 * Servlet that streams a stored binary document or template to the client. doGet, which doPost
 * also calls, uses the id parameter first: it resolves a blob id and copies the blob's input
 * stream to the response in 1024-byte chunks. Without id, a templatefilename parameter goes
 * through the TextTemplate class that TextTemplateFactory is configured for, and that blob is
 * streamed the same way. With neither parameter, only the content type is set.
 */
package com.syratra.control;

import com.syratra.EntityManager;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.docdispose.DocumentEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得正文或模板
 */

public class GetDoc extends HttpServlet {
    private static final long serialVersionUID = -3871219851013398727L;
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init() throws ServletException {
    }

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        String ID = request.getParameter("id");
        String templatefilename = request.getParameter("templatefilename");

        // When both parameters are present, id wins.
        if(ID!=null){
            getDocument(ID, response);
        }else if(templatefilename!=null){
            getTemplate(templatefilename,response);
        }

    }
    /**
     * An id containing a dot is taken as the blob id itself; otherwise it is an entity id, and its
     * DocumentEntity's blob_id attribute is used. For example, "12.doc" is returned unchanged
     * while "12" is looked up.
     */
    private String getBlobId(String docId){
        if (docId.indexOf('.')!=-1){
            return docId;
        } else {
            DocumentEntity de = (DocumentEntity) EntityManager.getInstance().
                    getObject(docId);
            System.out.println( de.getAttributes().toString());
            return (String) de.getAttributes().get("blob_id");
        }
    }
    /**
     * The nested finally blocks close the input stream and then the blob entity, even when copying
     * fails; any failure is rethrown as a RuntimeException whose message includes the original
     * exception text.
     */
    private void getDocument(String docId, HttpServletResponse response){
        try{
            System.out.println("打开的文档id:"+docId);
            String blobId = getBlobId(docId);
            BlobEntity obe = BlobEntityFactory.getInstance().getBlobEntity(blobId);
            try {
            InputStream infile = obe.getInputStream();
            try {
            OutputStream outfileStream = response.getOutputStream();
            byte[] buf = new byte[1024];
            int    bytes = 0;
            while ((bytes = infile.read(buf)) != -1){
                outfileStream.write(buf, 0, bytes);
            }
            outfileStream.close();
            } finally {
                infile.close();
            }
            } finally {
                obe.close();
            }
        }catch(Exception ex){
            throw new RuntimeException("得到文档失败" + ex);
        }
    }

    /**
     * 取得文档模板
     */
    private void getTemplate(String templatefilename, ServletResponse response){
        try{
            TextTemplate textTemplate=TextTemplateFactory.getInstance().newTextTemplate();
            textTemplate.setTemplateName(templatefilename);
            String blob_id = textTemplate.getBlobId();
            BlobEntity obe = BlobEntityFactory.getInstance().getBlobEntity(blob_id);
            try {
            InputStream infile = obe.getInputStream();
            try {
            OutputStream outfileStream = response.getOutputStream();
            byte[] buf = new byte[1024];
            int    bytes = 0;
            while ((bytes = infile.read(buf)) != -1){
                outfileStream.write(buf, 0, bytes);
            }
            outfileStream.close();
            } finally {
                infile.close();
            }
            } finally {
                obe.close();
            }
        }catch(Exception ex){
            throw new RuntimeException("得到文档模板失败", ex);
        }
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        doGet(request, response);
    }
    public void destroy() {
    }
}
