/*
 * Builds a table model whose rows come from a database table named by a form template. init reads
 * the order settings from the page's first form element, reads the component's condition attribute
 * and loads the referenced template. From each element marked show=show it collects the field
 * name, caption and alignment, and it builds a base "select * from <table>" query. service must
 * run after init: it adds processid, condition and con filters and an optional order clause, then
 * runs the query so that datas[0] holds the column header row. modifyCellValue later fills each
 * data cell by finding its field in that header row.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.Arrays;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * HTMLOADBTableModel
 * 这个类是有一个任意表格模型类，改类从指定的数据库表取数据。
 * 模板文件中需要有表格显示时需要选择的字段等有关数据，并且
 * 应该是表格的几列标题。
 */
public class HTMLOADBTableModel implements HTMLTableModel {
	
	protected HTMLBasicComponent component = null;
	protected String tableName = null;
	protected String[][] datas = null;
	protected String sql = null;
	/**
	 * Captions; kept index-aligned with enames and bsalign, since all three are filled in the same
	 * loop in init.
	 */
	protected LinkedList cnames = new LinkedList(); //表格中的列中文名
	protected String sortname = "";
	protected LinkedList enames = new LinkedList(); //表格中的列
	protected String form = null;
	protected String parentID = null;
	protected boolean orderby = false;  //逆方向翻转
	protected boolean issort = false; 	//是否排序
	private String condition = null;
	private String order;
	private String orderByName;
	String con ;
	/**
	 * Alignment per shown field, read by modifyCellValue with the same index as enames.
	 */
	protected LinkedList bsalign = new LinkedList();
	public HTMLOADBTableModel(){
	}
	/**
	 * 初始化中从模板文件中获得表名，需要显示的信息，
	 * enames放入需要显示的字段，cnames放入字段的中文名
	 */
	public void init(HttpServletRequest request) throws Exception {
		// The page's first form element supplies orderbyname, order and the name of the template
		// that describes the table.
		Element f = (Element)component.getPage().getDocument().getElementsByTagName("form").item(0);
		orderByName=f.getAttribute("orderbyname");
		con=component.getElement().getAttribute("condition");
		User user=(User)request.getSession().getAttribute("loginUser");
		// Puts the logged-in user's name in place of the #username# placeholder in the component's
		// condition.
		con=con.replaceAll("#username#",user.getName());
		order=f.getAttribute("order");
		form = f.getAttribute("form");
		// With no form attribute, sql stays null, so service produces an empty table with no
		// header.
		if(form==null || form.equals(""))
			return;
		TemplateManager tManager = (TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
		Template t =tManager.getTemplateByName(form);		
		Document dom = t.getDocument();
		Element root  = (Element) dom.getElementsByTagName("body").item(0);
		LinkedList v = ExtendElement.findElements(root,"show","show");//保存具有show标记的元素
		// All columns are selected; enames only decides which of them are displayed.
		sql = "select *";
		for(int i = 0; i < v.size(); i ++){
			Element e = (Element)v.get(i);
			enames.add(e.getAttribute("name"));//字段名
			cnames.add(e.getAttribute("cname"));//字段中文名
			bsalign.add(e.getAttribute("bsalign"));
		}		
		Element name = (Element) dom.getElementsByTagName("form").item(0); 
		tableName = name.getAttribute("name");
		sql += " from " + tableName;		
	}
	public int getColumnCount() {		
		// Adds two spacer columns to the data columns, one in front and one at the end; with 3
		// captions the count is 5 and columns 1 to 3 hold data.
		return cnames.size() + 2;
	}
	public String getColumnName(int i) {
		if(i<cnames.size())
			return (String)cnames.get(i);
		return "";
	}
	public String getColumnEname(int i) {
		if(i<enames.size())
			return (String)enames.get(i);
		return "";
	}
	/**
	 * 表格中存放数据的地方，从数据库中获取的
	 */
	public Object getDatas() {
		return datas;
	}
	public int getRowCount() {
		// datas[0] is the header row, so it is not counted; for the empty String[1][0] this gives
		// 0.
		return datas.length -1;
	}
	public void service(HttpServletRequest request,HttpServletResponse r) throws Exception {
		// The point parameter is read only once, and the value is kept for later calls.
		if(parentID==null)
			parentID = request.getParameter("point");
		if(sql==null){
			datas = new String[1][0];
			return;
		}
		String sql1= new String(sql);
		if (parentID != null) 
			sql1 = sql1  + " where processid='" + parentID.replace("'", "''") + "'";
		// Each filter begins with "where" if no clause came before it, and with "and" otherwise;
		// for example, parentID 7 and con a=1 give "select * from T where processid='7' and a=1".
		if(condition != null && !condition.equals("")){
			if (parentID==null)
				sql1 = sql1 + " where " + condition;
			else 
				sql1 = sql1 + " and " + condition;
		}
		if(con!=null &&!con.equals("")){
			if (parentID!=null||(condition != null && !condition.equals("")))
			sql1 = sql1 + " and " + con;
			else
				sql1=sql1+" where "+con;
		}
		// An order clause is added only when both order and orderbyname are non-empty.
		if(order!=null&&!order.equals("")&&orderByName!=null&&!orderByName.equals(""))
			sql1=sql1+" order by "+orderByName+" "+order;
		try {
			datas = DBTools.executeQueryWithTableHead(sql1);
		} catch (Exception e) {
			// If the query fails, the table is left empty, so getRowCount returns 0.
			datas = new String[1][0];
		}
		
		//--affair delete logs
		String t = request.getParameter("deleteLogs");
		if(t!=null && t.equals("yes")){
			BSCalendar bs = BSCalendar.now();
			bs.toString("yyyy-mm-dd hh:tt:ss");
			// Logs become eligible for deletion once they are more than one year older than the
			// current time.
			bs.setYear(bs.getYear()-1);			
			deleteLogs(bs);
		}
	}
	public void setCondition(String str){
		try{
			condition = str;
		}catch(Exception e){}
	}
	public String getCondition(){
		return condition;
	}
	/**
	 * 数据列返回td，其余列返回space
	 */
	public String getType(int col) {
		// Column 0 and every column from cnames.size()+1 onward are spacers.
		if(col>0 && col<cnames.size()+1)
			return "td";
		return "space";
	}
	/**
	 * 给每个需要编辑的表格进行赋值
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try{
				if(col>0 && col<cnames.size()+1){
					// When sorting is enabled, the rows are sorted again for each data cell:
					// orderby true gives sort, and false gives sort followed by reversal.
					if(getsort() && getOrderBy())
						sort(getsortname());
					else if(getsort() && !getOrderBy())
						reverseSort(getsortname());
					LinkedList nl = ExtendElement.findElements(td,"type","link");
					if(nl.size() !=0){
						Element e = (Element)nl.get(0);
						String onc_str = e.getAttribute("onclick");
						int idIndex = DBTools.indexOf(datas[0], "id");
						// The row's id value is placed right after "point=" in the link's onclick;
						// row+1 skips the header row.
						onc_str = onc_str.replaceAll("point=","point="+datas[row+1][idIndex]);
						e.setAttribute("onclick",onc_str);
					}
					// Data column col maps to field col-1, and that field is found by name in the
					// header; if it is not found, the cell is set to empty text.
					int colIndex = DBTools.indexOf(datas[0],(String)enames.get(col-1));
					if (colIndex !=-1) {
                        Node nodeInForm = (Node)ExtendElement.findElementContext(td).get(0);
                        Element tdInForm = (Element)nodeInForm.getParentNode();                        
                        String tdalign=(String)bsalign.get(col-1);
                        // Any alignment other than left, right or center falls back to center.
                        if(tdalign.equals("left")||tdalign.equals("right")||tdalign.equals("center"))
                        	tdInForm.setAttribute("align",tdalign);
                        else
                        	tdInForm.setAttribute("align","center");
                        ExtendElement.replaceElementContext(td,doc.createTextNode(datas[row + 1][colIndex]));
					}else{
						ExtendElement.replaceElementContext(td,doc.createTextNode(""));
					}
				}
			}catch(Exception e){e.printStackTrace();}
	}
	public void setComponent(HTMLBasicComponent component) {
	    this.component = component;
	}
	/**
	 * 该方法是实现中个按钮排序的大体思想
	 * 方法读者可参照进行方法的扩充
	 * @param sortname
	 */
	public void sort(String sortname){
		// Sorting stays enabled from here on, so modifyCellValue repeats it on later cells.
		setsort();
		this.sortname = sortname;
		int i=0;
		int colunm = 0;
		/* 得到点击排序按钮对应的数据序号*/
		String modclassname = this.getClass().getName();
		modclassname = modclassname.substring(modclassname.lastIndexOf(".")+1);
		// Finds the column i for which sortname equals the simple class name plus i, for example
		// HTMLOADBTableModel2 gives i=2. It then matches the upper-cased field name against the
		// header labels; if nothing matches, the sort column stays 0.
		while(i< getColumnCount()){
			if(sortname.equals(modclassname + i)){
				for(int j=0;j<datas[0].length;j++){
					if(((String)enames.get(i)).toUpperCase().equals(datas[0][j])){
						colunm = j;
						break;
					}
				}
				break;
			}
			i = i + 1;
		}
		/* 实现排序过程*/
		String[][] tempdatas = new String[datas.length-1][datas[0].length];
		for(i=0;i<datas.length-1;i++){
			for(int j=0;j<datas[0].length;j++)
				tempdatas[i][j]=datas[i+1][j];
		}
		Arrays.sort(tempdatas, new StringComparator(colunm));
		for(i=1;i<datas.length;i++){
			for(int j=0;j<datas[0].length;j++)
				datas[i][j] = tempdatas[i-1][j];
		}
	}
	public boolean getOrderBy(){
		return orderby;
	}
	public void setOrderBy(){
		// Each call flips the direction.
		orderby = !orderby;
	}
	public void reverseSort(String sortname){
		sort(sortname);
		// Swaps row i with row length-i and leaves the header in place; with length 5, rows 1 and
		// 4 swap, then rows 2 and 3.
		for(int i=1;i<=datas.length/2;i++){
			String[]temp=datas[i];
			datas[i] = datas[datas.length-i];
			datas[datas.length-i] = temp;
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
	
	public void updatePageElement(HTMLBasicComponent component) throws Exception {
		
		
	}
	private void deleteLogs(BSCalendar bs) throws Exception {
		String time = bs.toString();
		// Deletes every operate-log row whose time sorts before the cutoff string.
		String sql = "delete from  t_operatelog where time<'" + time + "'";
		DBTools.excuteUpdate(sql);
		// Sends script to the page that resubmits the first form, so the table reloads.
		component.getPage().showMessage("document.forms[0].submit();");
	}
}
