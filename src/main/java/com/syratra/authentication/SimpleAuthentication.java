/*
 * Logs a user in from the loginUser and password request parameters, checking them through
 * EntityManager with a case rule read from the database.
 */
package com.syratra.authentication;

import com.syratra.EntityManager;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title: SimpleAuthentication
 * </p>
 * <p>
 * Description:AuthenticationMode抽象类子类 对应<AuthenticationMode>simple
 * </p>
 */
public class SimpleAuthentication extends AuthenticationMode {
	public SimpleAuthentication() {
	}

	@Override
	public User authenticate(HttpServletRequest request) throws
			AuthenticationException {
		try {
			String loginUser = request.getParameter("loginUser");
            // Takes the name's bytes as ISO8859-1 and decodes them again with the platform default
            // charset.
            loginUser = new String(loginUser.getBytes("ISO8859-1")); 
            String pw = request.getParameter("password");
			User result = EntityManager.getInstance().getUser(loginUser, pw, isCase());
            
			 if (result == null) {
				 throw new AuthenticationException();
			 }	
			return result;
		} catch (Exception ex) {
			throw new AuthenticationException();
		}
	}
	
	/*区分登录名大小写*/
	private boolean isCase() {
	    try {
	        String sql = "select f_matchcase " +
	                     "from t_setpassrule";
	        
	        String[][] temp = DBTools.executeQueryWithTableHead(sql);
	        
	        // Reads the first data row; an empty table or a query error reaches the catch and
	        // gives false.
	        return temp[1][0].equals("区分大小写");
	    } catch (Exception ex) {
	        return false;
	    }
	}
}
