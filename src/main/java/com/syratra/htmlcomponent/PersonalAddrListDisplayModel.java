/*
 * Loads the current user's address book rows for display. It builds a query from the base sql, an
 * optional processid filter, an optional condition and the user's ID. It stores the result in
 * datas, then applies sorting when a sort parameter for this component is present.
 */
package com.syratra.htmlcomponent;

import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 说明：个人地址本
 */
public class PersonalAddrListDisplayModel extends HTMLDBTableShowModel {
    public void service(HttpServletRequest request, HttpServletResponse response)
                 throws Exception {
        User user=(User)request.getSession().getAttribute("loginUser");  
        String userId = user.getID();
        String condition=getCondition();
        
        // Once set, parentID is kept, and later point parameters do not replace it.
        if(parentID==null)
            parentID=request.getParameter("point");
            
        String executeSQL=new String(sql);  

            if (parentID!=null)
            {
                // Single quotes in the ID are doubled so the value stays inside the string
                // literal.
                executeSQL+= " where processid='" + parentID.replace("'","''") + "'";
                if(condition!=null && !condition.equals(""))
                {
                    executeSQL+=" and "+condition;
                    // Example: with sql select * from addr, parentID p1, condition kind=1 and user
                    // ID 7, the query becomes select * from addr where processid='p1' and kind=1
                    // and userid=7.
                    executeSQL+=" and userid="+userId;
                }
                else
                { 
                    //把当前用户作为地址本查询条件
                    executeSQL+=" and userid="+userId;//过滤掉其他用户的地址本信息
                    
                }

            }    

            //对条件的处理
            else
            {
                if(condition!=null && !condition.equals(""))
                {
                    // Without a parentID, the condition opens the where clause and the user filter
                    // follows it.
                    executeSQL+=" where "+condition;
                    executeSQL+=" and userid="+userId;//过滤掉其他用户的地址本信息
                    
                }
                else
                {
                    //把当前用户作为地址本查询条件
                    executeSQL+=" where userid="+userId;//过滤掉其他用户的地址本信息
                }
            }
                    
        // The query runs before sorting, so sorting works on the rows just loaded.
        datas = DBTools.executeQueryWithTableHead(executeSQL);
    
            //处理sort
            String tt= request.getParameter(this.component.getName().concat(".sort"));
    
            if(tt!=null)
            {
                    // The column is the text after the last dot. For example, list.name gives
                    // name, and a value without a dot is used whole.
                    String temp=tt.substring(tt.lastIndexOf(".")+1);
    
                    // When getOrderBy is false, the rows are sorted; when it is true, they are
                    // sorted in reverse. setOrderBy is called after either, which decides what the
                    // next click does.
                    if(!this.getOrderBy()) {
                        this.sort(temp);
                        this.setOrderBy();
                    } else {
                        if(this.getOrderBy()) {
                            this.reverseSort(temp);
                            this.setOrderBy();
                        }
                    }
                }
            }
}
