/*
 * Builds table rows for an HTML table component from the database table named by a form template.
 * init reads the page's first form element and the template to fill the parallel enames/cnames
 * lists and a base select statement. service adds processid, condition and ordering clauses and
 * loads datas, where row 0 holds column names and rows 1..n hold the records. The table component
 * then reads counts and cell types and calls modifyCellValue for each cell, which writes field
 * values and puts the row's id into link handlers. The sort flags are shared with subclasses and
 * are reapplied before a cell is filled; setComponent must come before init, and service before
 * any row or cell call.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.workflow.support.sortInterface;

import java.util.Arrays;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <pre>
 * DB数据模型接口实现类
 * </pre>
 */
public class HTMLDBTableModel implements HTMLTableModel,sortInterface { 
	
	protected HTMLBasicComponent component=null;
	
	/**
	 *表名
	 */
	protected String tableName=null;
	
	/**
	 * 存放SQL查询后的结果集
	 */
	protected String[][] datas=null;
	
	/**
	 * SQL语句
	 */
	protected String sql=null;
	
	/**
	 * 表格头名称
	 */
	protected LinkedList cnames=new LinkedList();
	/**
	 * Key passed to the last sort; modifyCellValue passes it again to re-sort before filling a
	 * cell.
	 */
	protected String sortname="";
	
	/**
	 * 数据库中对应列字段名
	 */
	protected LinkedList enames=new LinkedList();
	/**
	 * 表单名
	 */
	protected String form=null;
	
	/**
	 * 代办事宜父节点名
	 */
	protected  String parentID = null;
	
	/**
	 * 排序方式标志
	 */
	protected boolean orderby = false;
	/**
	 * Becomes true on the first sort and nothing here sets it back, so from then on every cell
	 * fill re-sorts datas.
	 */
	protected boolean issort = false;
	
	/**
	 * SQL查询条件
	 */
	private String condition=null;
	
	private String order;
	
	private String orderByName;
	/**
	 * 取得此模型需要的原始数据
	 */
	public void init(HttpServletRequest request)throws Exception{
		Element elem=(Element)component.getPage().getDocument().getElementsByTagName("form").item(0);
		orderByName = elem.getAttribute("orderbyname");
		order = elem.getAttribute("order");
		form=elem.getAttribute("form");
		// Without a form name sql stays null, so service later yields an empty table.
		if(form==null||form.equals("")) return;
		//得到表单模板,获得属性
		TemplateManager m = (TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
		Template t=m.getTemplateByName(form);
		Document doc=t.getDocument();
		Element bElem=(Element)doc.getElementsByTagName("body").item(0);
		//得到需要显示的数据项名称
		LinkedList v = ExtendElement.findElements(bElem,"show","show");
		sql="select *";
		for(int i=0;i<v.size();i++){
			Element e = (Element)v.get(i);
			enames.add(e.getAttribute("name"));
			cnames.add(e.getAttribute("cname"));
		}
		//所要显示的表名
		tableName=((Element)doc.getElementsByTagName("form").item(0)).getAttribute("name");
		sql=sql+" from "+tableName;
	}
	/**
	 * 表格的列数
	 */
	public int getColumnCount() {
		// Two columns beyond the data columns hold the modify and delete links, matching getType.
		return cnames.size()+2;
	}
	
	public String getColumnName(int index){
		String name="";
		// Indexes past the data columns, such as the two action columns, get an empty name.
		if(index<cnames.size()){
			name=(String)cnames.get(index);
		}
		return name;
	}
	
	public String getColumnEname(int index){
		String name="";
		if(index<enames.size()){
			name=(String)enames.get(index);
		}
		return name;
	}
	
	public Object getDatas() {
		return null;
	}
	
	/**
	 * 表格的行数
	 */
	public int getRowCount() {
		// Row 0 of datas is the header, so a header plus 3 records gives 3; the empty fallback new
		// String[1][0] gives 0.
		return datas.length-1;
	}
	
	/**
	 * 针对每一用户的请求都要做相应的响应
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)throws Exception{
		//得到父结点名称,如果是null,则可以取出所有和自己相关信息
		if(parentID == null){
			// Read only while still null, so the first request's "point" value stays for later
			// requests.
			parentID = request.getParameter("point");
		}
		if(sql == null){
			datas = new String[1][0];
			return;
		}
		String newsql = new String(sql);
		//和自己相关信息
		if(parentID != null){
			//用于显示流程表信息是的查询
			newsql = newsql + " where processid='"+parentID.replace("'","''")+"'";
			if(condition!=null&&(!condition.equals(""))){
				newsql = newsql+" and " + condition;
			}
		}else if(condition!=null&&(!condition.equals(""))){
			//用于显示一般表信息是的查询
			newsql = newsql+" where " + condition;
		}
		// Ordering is added only when both order and orderbyname were set on the page's form
		// element.
		if((order!=null&&(!order.equals("")))&&(orderByName!=null&&(!orderByName.equals("")))){
			newsql = newsql + " order by " +orderByName+" "+order;
		}
		try{
			datas=DBTools.executeQueryWithTableHead(newsql);
		}catch(Exception e){
			// A failed query leaves a header-only empty result instead of propagating.
			datas = new String[1][0];
		}
	}
	
	public void updatePageElement(HTMLBasicComponent c) throws Exception{}
	
	public void setCondition(String cond){
		condition = cond;
	}
	
	public String getCondition(){
		return condition;
	}
	
	/**
	 * Columns 0..n-1 are data cells, n is modify and n+1 is delete; anything higher gets null.
	 * With n=3, column 3 gives modify and 4 gives delete.
	 */
	public String getType(int col){
		if(col<cnames.size()){
			return "td";
		}else if(col==cnames.size()){
			return "modify";
		}else if(col==(cnames.size()+1)){
			return "delete";
		}
		return null;
	}
	
	/**
	 * 对每一行,每一列单元的值修改
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col){
		try{
			if(col<cnames.size()){
				// Once a sort has happened, each cell re-sorts datas: ascending when orderby is
				// true, otherwise sort followed by row reversal.
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}	
				// Only a data cell that holds a link element gets the row's id inserted after
				// "point=" in its onclick.
				LinkedList nl = ExtendElement.findElements(td,"type","link");
				if(nl.size()!=0){
					Element e=(Element)nl.get(0);
					String str=e.getAttribute("onclick");
					int index=DBTools.indexOf(datas[0],"id");
					// row is zero-based over records, hence row+1 to skip the header row.
					str = str.replaceAll("point=","point="+datas[row+1][index]);
					e.setAttribute("onclick",str);
				}
				//将该单元处的值用查询到的该列对应数据库字段值替换
				//根据列名取得对应的数据库字段
				int index=DBTools.indexOf(datas[0],(String)enames.get(col));
				// A field missing from the result shows as empty text.
				if(index!=-1){
					ExtendElement.replaceElementContext(td,doc.createTextNode(datas[row+1][index]));
				}else{
					ExtendElement.replaceElementContext(td,doc.createTextNode(""));
				}
			}else if(col==cnames.size()){
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}		
				// The modify cell must contain a link; its onclick gets the row id after "id=" and
				// the form name after "templatename=".
				Element e =(Element)ExtendElement.findElements(td,"type","link").get(0);
				String str=e.getAttribute("onclick");
				int index=DBTools.indexOf(datas[0],"id");
				str = str.replaceAll("id=","id="+datas[row+1][index]);
				str = str.replaceAll("templatename=","templatename="+form);
				e.setAttribute("onclick",str);
			}else if(col==(cnames.size()+1)){
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}	
				Element e =(Element)ExtendElement.findElements(td,"type","link").get(0);
				String str=e.getAttribute("onclick");
				int index=DBTools.indexOf(datas[0],"id");
				str = str.replaceAll("id=","id="+datas[row+1][index]);
				// The delete cell's onclick gets the row id and the table name instead of the form
				// name.
				str = str.replaceAll("tablename=","tablename="+tableName);
				e.setAttribute("onclick",str);
			}
		}catch(Exception e){
			// Errors are printed and the cell is left as far as it was filled.
			e.printStackTrace();
		}
		}
	
	public void setComponent(HTMLBasicComponent c){
		component=c;
	}
	
	/**
	 * sort加入的方法
	 */
	public void sort(String key){
		setsort();
		sortname = key;
		int index=0;//字段对应的列索引
		// Keys are the simple class name followed by a column index, e.g. "HTMLDBTableModel2"
		// selects column 2; getClass makes a subclass use its own simple name.
		String classname = this.getClass().getName();	
		classname = classname.substring(classname.lastIndexOf(".")+1);
		for(int i=0;i < this.getColumnCount(); i++){
			if(key.equals(classname+i)){
				for(int j=0;j<datas[0].length;j++){
					// The field name is upper-cased before matching the header; if nothing
					// matches, index stays 0 and the first result column is used.
					if(((String)enames.get(i)).toUpperCase().equals(datas[0][j])){
						index=j;
						break;
					}
				}
				break;
			}			
		}
		// Records are copied without the header, sorted on the chosen column, then written back
		// from row 1 so the header stays first.
		String[][] tempdatas = new String[datas.length-1][datas[0].length];
		for(int i=0;i<datas.length-1;i++){
			for(int j=0;j<datas[0].length;j++){
				tempdatas[i][j] = datas[i+1][j];
			}
			
		}
		Arrays.sort(tempdatas, new StringComparator(index));
		for(int i=1;i<datas.length;i++){
			for(int j=0;j<datas[0].length;j++){
				datas[i][j] = tempdatas[i-1][j];
			}
			
		}
	}
	
	public boolean getOrderBy(){
		return orderby;		
	}
	
	public void setOrderBy(){
		// Flips the direction on each call; callers toggle it after each sort request.
		orderby = !orderby;
	}
	
	public void reverseSort(String key){
		sort(key);
		String[] tt;
		// Swaps records from both ends and leaves row 0: with 4 records (length 5), i runs 1..2,
		// swapping 1 with 4 and 2 with 3.
		for(int i=1;i<=datas.length/2;i++){
				tt = datas[i];
				datas[i] = datas[datas.length-i];
				datas[datas.length-i] = tt;
			}
		}
	

	public void setsort(){
		issort = true;
	}
	
	public boolean getsort(){
		return issort;
	}
	
	public String getsortname(){ 
		return sortname;
	}
	
}
