/*
 * Supplies a two-column table of users and their login counts. service resolves an organization
 * from the point request parameter and takes its direct child users as the rows; modifyCellValue
 * then fills each cell from the user in that row.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.Organization;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Description: </p>
 */
public class LoginStat implements HTMLTableModel{
     private LinkedList users = new LinkedList();
     /**
      * Taken from the first request that supplies point and kept afterwards, so later requests go
      * on showing the same organization.
      */
     private String parentid = null;
    
    public void init(HttpServletRequest request) throws Exception{
    }
    
    //  "columnCount": 列数
             public int getColumnCount(){
                 	    return 2;
             }
    
//        "columnName": 列名称
             public String getColumnName(int index) {
            	 String[] types = new String[]{"用户名","登陆次数"};
              	// Only indexes 0 and 1 are valid; any other throws ArrayIndexOutOfBoundsException.
              	return types[index];
             }

//        "columnEname": 英文名称
           	public String getColumnEname(int index) {
                 	return "";
            	}
    
             public Object getDatas(){
                	return null;
             }
    
//        "RowCount": 行数
            
                public int getRowCount(){
                    if (users != null)
                	return users.size();
                    else
                	return 0;
                }
    
     public void service(HttpServletRequest req,HttpServletResponse res) throws Exception {
     if(parentid == null){
          parentid = req.getParameter("point");
     }
     Organization org = (Organization)EntityManager.getInstance().getObject(parentid);
     users = org.getChildUser();
     }   

//"type" 类型 type="td"是带td标签，type="string"不带td标签
  		public String getType(int col) {
              		String[] types = new String[]{"td","td"};
              		return types[col];
                }

  		/**
  		 * Column 0 shows the user's name attribute and column 1 the login count; other columns are
  		 * left as they are. Any exception is printed and swallowed, so the cell keeps its old
  		 * content.
  		 */
  		public void modifyCellValue(Element td,Document doc,int row,int col) {
   	          try {
		  	        User user = (User) users.get(row);
			          if (col == 0) {
			              ExtendElement.replaceElementContext(td,doc.createTextNode( (String) user.getAttributes().get("name")));
                  }else if(col == 1){
                  	String loginNumber = String.valueOf(user.getLoginNumber());
	                    ExtendElement.replaceElementContext(td,doc.createTextNode(loginNumber));
 	   	        }
	           } catch (Exception e) {
	           		e.printStackTrace();
	           }
              }

	public void setComponent(HTMLBasicComponent component) {}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {}
	
	public void setCondition(String condition) {}
	
	/**
	 * True when every character is an ASCII digit: "123" gives true, while "-1", "1.5" and "12a"
	 * give false. An empty string gives true, and null throws.
	 */
	public boolean isNum(String str) {//判断字符串是否数字
        boolean isnum = true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c < '0') || (c > '9'))
                isnum = false;
        }
        return isnum;
	}
}
