/*
 * Servlet that streams a stored attachment to the browser as a download. The id parameter goes to
 * an IAttackment made by AttackmentFactory, which supplies the blob id and display name;
 * BlobEntityFactory then opens the content, which is copied to the response. POST is handled the
 * same way as GET, and a failure before the response is committed is replaced by a short HTML
 * error page.
 */
package com.syratra.servertext;

import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.util.StreamHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件下载组件
 * 
 */
public class AnnexDownloadConmponent extends HttpServlet {

    private static final long serialVersionUID = 2854260569735092036L;

    public AnnexDownloadConmponent() {

    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            
           // 获取某条记录
            String fileId=request.getParameter("id");
            IAttackment attackment = AttackmentFactory.getInstance().newAttackment();
            attackment.setId(fileId);
            String blobId = attackment.getBlobId();
            String realName = attackment.getRealName();
            // The name's bytes in the platform charset are reread as ISO-8859-1, so each byte
            // passes through the header as one character.
            realName = new String(realName.getBytes(),"iso8859-1");
            BlobEntity obe = BlobEntityFactory.getInstance().getBlobEntity(
            		blobId);
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("application/octet-stream;charset=\"gb2312\"");
            response.addHeader("Content-Disposition", "attachment;filename=\""
            		+ realName + "\"");

            try {
            InputStream is = obe.getInputStream();
            OutputStream os = new BufferedOutputStream(response.getOutputStream());
            StreamHelper.transformStream(is, os);
            is.close();
            os.close();
            } finally {
                obe.close();
            }
        } catch (Exception e) {
            // Once bytes have been sent the error can only be logged; otherwise the headers are
            // reset and an error page replaces the download.
            if (!response.isCommitted()) {
                response.reset();
                doFileNotFoundResponse(response, e);
            }
            e.printStackTrace();
        }

    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Writes the exception message in an h1 heading and still reports status 200.
     */
    private void doFileNotFoundResponse(HttpServletResponse response, Exception e)
    {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/html; charset=gb2312");

        try {
            response.getWriter().write("<h1>" + e.getMessage() + "</h1>");
        } catch (java.io.IOException ioe) {
            // Give up.
        }
    }
}
