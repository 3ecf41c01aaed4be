/*
 * Loads the rows for one calendar point and the logged-in user, and renders them as a table.
 * service takes the point from the model or the request and writes its date into the page's
 * dutydate element. It then builds the query from the base SQL with process, user and condition
 * filters, loads datas with its header row, and sorts by a column named in the request.
 * modifyCellValue fills each data cell from datas and puts row IDs into the onclick handlers of
 * the detail, delete and modify columns.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;
import com.syratra.workflow.support.sortInterface;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HTMLCalendarDBTableModel extends HTMLDBTableModel implements HTMLTableModel,sortInterface{
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		User user=(User)request.getSession().getAttribute("loginUser");
	    String userid=user.getID();
	    String condition=getCondition();
	    // The point parameter is read only when no parent ID is set yet, so an ID already held by
	    // this model wins over the request.
	    if(parentID==null){
	    	parentID=request.getParameter("point");
	    }
	    if(parentID!=null&&!parentID.equals("")){
	    	Element element=(Element)component.getPage().getDocument().getElementsByTagName("body").item(0);
	        Element e=(Element)ExtendElement.findElements(element,"type","dutydate").get(0);
	    	// The first eight characters are read as four year digits, two month digits and two
	    	// day digits; a shorter ID throws here.
	    	String y=parentID.substring(0, 4);
	    	String m=parentID.substring(4 , 6);
	    	int mm= Integer.parseInt(m);
	    	// The stored month is shown plus one, so digits 02 appear as 3月.
	    	mm=mm+1;
	    	String d=parentID.substring(6 , 8);
	    	y=y+"年"+mm+"月"+d+"日";
	    	Text text=component.getPage().getDocument().createTextNode(y);
	    	ExtendElement.replaceElementContext(e,text);
	    }
	    String executeSQL=new String(sql);
	    // An empty but non-null ID still adds this filter, while the dutydate text above is
	    // skipped.
	    if (parentID!=null) {
	    	executeSQL=executeSQL+" where processid='"+parentID.replace("'","''")+"'"+"and userid="+"'"+userid+"'";
	    }	    
	    // The extra condition joins with and after the process filter, or starts its own where
	    // clause when there is none.
	    if ((condition!=null)&&(!condition.equals(""))) {
		    
	        if (parentID!=null) {
	        	executeSQL=executeSQL+" and "+condition;        	
	        }
	        else {
	        	executeSQL=executeSQL+" where "+condition;
	        }		
		}
	    datas=DBTools.executeQueryWithTableHead(executeSQL);
	    
	    String tt=request.getParameter(component.getName().concat(".sort"));
	    if (tt!=null) {
	    	String temp=tt.substring(tt.lastIndexOf(".")+1);
	    	if (getOrderBy()==false) {
	    		sort(temp);
				setOrderBy();
			}
	    	else if (getOrderBy()==true) {
	    		reverseSort(temp);
				setOrderBy();
			}
		}	    
	}

	public int getColumnCount() {
		return cnames.size()+3;
	}

	public String getType(int col) {
		
		if(col<cnames.size())
			return "td";
		else if(col==cnames.size())
			return "detail";
		else if(col==cnames.size()+1)
			return "delete";
		else if(col==cnames.size()+2)
			return "modify";
		return null;
	}

	public void modifyCellValue(Element td,Document doc,int row,int col){
	   
	   try{
		   int IDindex=0;
		   // Row zero of datas is the header; the last column named id in any case gives IDindex,
		   // which stays 0 when none matches, and data row r is read from datas[r+1].
		   for(int i=0;i<datas[0].length;i++)
		 	 if(datas[0][i].toLowerCase().equals("id"))
				IDindex=i;
					   
	       if(col<cnames.size()){
		     
		     // The sort is re-applied for every cell rendered, ascending when getOrderBy is true
		     // and descending otherwise.
		     if(getsort()&&getOrderBy()==true){
			    sort(getsortname());
		     }
		     else if(getsort()&&getOrderBy()==false)
			   reverseSort(getsortname());
		     
		     LinkedList nl=ExtendElement.findElements(td,"type","link");
		     
		     if(nl.size()!=0){			
		       Element link=(Element)nl.get(0);
		       String value=link.getAttribute("onclick");
		       value=value.replaceAll("point=","point="+datas[row+1][IDindex]);
		       link.setAttribute("onclick",value);
		     }
		     
			 int index=DBTools.indexOf(datas[0],(String)enames.get(col));
             
			 if(index!=-1)
			   ExtendElement.replaceElementContext(td,doc.createTextNode(datas[row+1][index]));
			 else
			   ExtendElement.replaceElementContext(td,doc.createTextNode(""));
		   }
		   else if(col==cnames.size()){
			 if(getsort()&&getOrderBy()==true){
			    sort(getsortname());
		     }
		     else if(getsort()&&getOrderBy()==false)
		     	{reverseSort(getsortname());
		     	}
			 Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
		     String str=e.getAttribute("onclick");
		 	 // replaceAll appends the row ID after every id= in the handler, including where it
		 	 // ends a longer name.
		 	 str=str.replaceAll("id=","id="+datas[row+1][IDindex]);
			 str=str.replaceAll("templatename=","templatename="+form);
			 e.setAttribute("onclick",str);
		   }
		   else if(col==cnames.size()+1){
		     if(getsort()&&getOrderBy()==true){
		   	   sort(getsortname());
			 }
			 else if(getsort()&&getOrderBy()==false)
				reverseSort(getsortname());
			 Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
		     String str=e.getAttribute("onclick");
		       str=str.replaceAll("id=","id="+datas[row+1][IDindex]);
			   str=str.replaceAll("tablename=","tablename="+tableName);
			   e.setAttribute("onclick",str);
		   }
		   else if(col==cnames.size()+2){
			 if(getsort()&&getOrderBy()==true){
			   sort(getsortname());
			 }
			 else if(getsort()&&getOrderBy()==false)
				reverseSort(getsortname());
			 Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
		     String str=e.getAttribute("onclick");
		         str=str.replaceAll("id=","id="+datas[row+1][IDindex]);
		    	 str=str.replaceAll("templatename=","templatename="+form);
			     e.setAttribute("onclick",str);
		   }
	   }catch(Exception e){
	      // Any failure is only printed, so a cell may stay half filled while rendering continues.
	      e.printStackTrace();
	   }
	  
  }


}
