/*
 * Links a seal to a user: after the parent component handles the request, it reads the sealid and
 * userid parameters and, when both are non-empty, inserts a row into aip_user_seal unless that
 * seal and user pair is already there.
 */
package com.syratra.docdispose;

import com.syratra.dbtools.BSConnection;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SelectSealOfPersonComponent extends HTMLBasicComponent {

	public SelectSealOfPersonComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		String sealid=request.getParameter("sealid");
		String userid=request.getParameter("userid");
		// If either parameter is missing or empty, nothing is written.
		if(sealid!=null && !sealid.equals("") && userid!=null && !userid.equals(""))
			this.insertSealUserIDToDB(sealid,userid);
	}

	private void insertSealUserIDToDB(String sealid, String userid) {
		Connection conn=null;
		PreparedStatement state=null;
		PreparedStatement insert=null;
		try{
			BSConnection bs=new BSConnection();
			conn=bs.getConnection();
			String querySql="select * from aip_user_seal where  CSEALID=? and CUSERID=?";
			state=conn.prepareStatement(querySql);
			state.setString(1, sealid);
			state.setString(2, userid);
			ResultSet rs=state.executeQuery();
			// A matching row means the link already exists, so nothing is inserted.
			if(rs.next()){
				//已经存在对应量印章和用户的对应关系
			}else{
				// The insert lists no columns, so values go in the table's column order: seal id,
				// user id, then this new random UUID.
				String id=UUID.randomUUID().toString();
				String insertSql="insert into aip_user_seal values(?,?,?)";
				insert=conn.prepareStatement(insertSql);
				insert.setString(1, sealid);
				insert.setString(2, userid);
				insert.setString(3, id);
				insert.execute();
				insert.close();
			}
			state.close();
			conn.close();
		}catch(SQLException ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			// Each close sits in its own try, so a failing close still lets the later ones run.
			try{ if(insert!=null) insert.close(); }catch(SQLException ex){ ex.printStackTrace(); }
			try{ if(state!=null) state.close(); }catch(SQLException ex){ ex.printStackTrace(); }
			try{ if(conn!=null) conn.close(); }catch(SQLException ex){ ex.printStackTrace(); }
		}
	}
}
