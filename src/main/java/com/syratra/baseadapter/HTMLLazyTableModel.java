/*
 * Lazily loads a table of entities in windows of rows. The SQL condition is the form's search
 * fields joined with the SQLCondition attribute. loadData counts matches and column totals, then
 * fetches the requested row range ordered by the order attributes. The subtotal and total rows are
 * filled cell by cell: modifyAddupCell sums the loaded rows, and modifySumCell reads totals across
 * all matches. In both, columns marked addupsum are collected for the cell after the data columns.
 */
package com.syratra.baseadapter;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLLazyTable;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.tools.XMLTool;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 程序片操作类.由实体和格式得到表格对象模型<p>
 * 
 */
public class HTMLLazyTableModel extends HTMLBasicTableModelAdapter implements HTMLLazyTable,AddupModel,SumModel,PrintAbleTableModel{
	private static final Logger log = Logger.getLogger(HTMLLazyTableModel.class);
	
	/**
	 * The SQLCondition attribute with request parameters substituted, rebuilt on each init and
	 * service.
	 */
	String filterCondition = null;
	private int start; //当前加载数据的起始行
	private int rowCount;  //表示满足条件的记录的总数
	protected LinkedList sumnames; //保存求和列的名称（对象name的值）
	/**
	 * Filled by getRowCountInner: index 0 holds the record count and index i+1 the total of
	 * sumnames entry i.
	 */
	protected double[] sums;
	public String action = "";
	public LinkedList print;
	
	/**
	 * Both lists hold results of columns marked addupsum until a column past TDPosition.y reads
	 * and clears them.
	 */
	private LinkedList addUpSum = new LinkedList(); //小计
	private LinkedList totalSum = new LinkedList(); //合计
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws java.lang.Exception{
		super.service(request,response);
		action = request.getParameter("action");
		String result = request.getParameter("resultdarpent_"+component.getName());
		// Built from the parameter resultdarpent_<component name> and returned by getPrintList.
		print = Tools.stringToLinkedList(result);
		alterfiltercondition(request);
	}
	
	public void init(HttpServletRequest request) throws Exception{
		super.init(request);
		alterfiltercondition(request);
	}
	/**
	 * description<p>
	 * @param request
	 */
	private void alterfiltercondition(HttpServletRequest request) {
		filterCondition = component.getElement().getAttribute("SQLCondition");
		// The request must be a BSHttpServletRequest, since its parameters fill the placeholders.
		BSHttpServletRequest brequest = (BSHttpServletRequest) request;
		filterCondition = StringHelper.replaceStr(brequest.getParameters(),filterCondition);
		log.debug("sql is:" + filterCondition);
	}
	
	public void updatePageElement(HTMLBasicComponent htmlbasicComponent) throws Exception {
		if(action != null && action.equals("print")){
			component.getPage().addOnload("openMaxWindow('page.jsp?templatename=页面打印模板&compid=" + component.getName() + "');");
		}
	}
	
	private String getOrder(){
		// Each element with an order attribute takes the slot its number names, with " desc" when
		// desc is non-empty. For example, b with order 1 and a with order 0 and desc give "a
		// desc,b". Order numbers must be 0 to 9 to fit the array; empty slots are skipped.
		String st = "";
		String[] orders = new String[10];
		int max = 0;
		List elems = ExtendElement.findHasAttributeElems("order",formElement);
		Iterator iter = elems.iterator();
		while(iter.hasNext()){
			org.w3c.dom.Element e = (org.w3c.dom.Element)iter.next();
			String order = e.getAttribute("order");
			if(order!=null&&!order.equals("")){ 
				String de = e.getAttribute("desc");
				int in = Integer.parseInt(order);
				if(de!=null&&!de.equals("")){
					orders[in] = e.getAttribute("name")+" "+"desc";
				}else{
					orders[in] = e.getAttribute("name");
				}				
				if(in>max)max = in;
			}		
		}
		for(int i=0;i<max;i++){
			if(orders[i]!=null)st += orders[i]+",";
		}
		// The last entry goes without a comma; with no order elements the result is "".
		if(orders[max]!=null)st += orders[max];
		return st;		
	}
	
	/**
	 * 得到滚动表格总行数
	 */
	public int getRowCount() {
		return rowCount;
	}
	
	
	public Collection getColNamesOfSum(){
		//什么是求和列：列的addup属性有值，比如它的值不为空
		Collection result = new LinkedList();
		Iterator it = elements.iterator();
		while(it.hasNext()){
			org.w3c.dom.Element item = (org.w3c.dom.Element)it.next();
			String temp = item.getAttribute("addup");
			if(temp != null && !temp.equals("")){
				result.add(item.getAttribute("name"));
			}
		}
		return result;
	}
	
	/**
	 * 此方法用来计算出滚动表格的总行数
	 */
	protected int getRowCountInner() {
		// One query gives both the count and the sums; any exception leaves a count of 0.
		int tempResult = 0;
		try {
			String condition = getAllCondition();
			String load = component.getElement().getAttribute("load");
			// With load="load" and no condition at all, nothing is queried, so the table stays
			// empty until a search is made.
			if(load!=null&&load.equals("load")&&condition.equals("")){
				return 0;
			}
			sumnames = (LinkedList)getColNamesOfSum();
			sums = EntityManager.getInstance().getEntityCountAndSums(entityType, condition, sumnames);
			tempResult = (int)sums[0];
		} catch (Exception ex) {
		}
		return tempResult;
	}

	/**
	 * 得到指定行的实体
	 */
	public Entity getOneRow(int row) {
		// row is absolute, while datas holds only the window loaded from start, so row must fall
		// inside that window.
		return (Entity)datas.get(row-start);
	}

	/**
	 *  从指定行加载n条数据。
	 */
	public void loadData(int start, int end) {
		// Computing rowCount first also refreshes sums for getSum and getSumByColName.
		rowCount = getRowCountInner();
		String condition = getAllCondition();
		String load = component.getElement().getAttribute("load");
		// Under the same load guard, datas keeps its earlier contents and start is left unchanged.
		if(load!=null&&load.equals("load")&&condition.equals("")){
			return;
		}
			datas = (LinkedList)EntityManager.getInstance().getEntities(entityType,start,end, condition, 
				getOrder());
			this.start = start;
	}

	public LinkedList getPrintList() {
		return print;
	}
	
	protected String getAllCondition(){
		String searchCondition = hashtableToSQLCondition();
		return DBTools.connectCondition(searchCondition, filterCondition);
	}
	//示例account='123' and date>='2004-08-06' and >='2004-08-08'
	public String hashtableToSQLCondition(){
		Hashtable dateConds = new Hashtable();
		String result = "";
		Iterator iter = condition.keySet().iterator();
		while(iter.hasNext()){
			String name = (String)iter.next();
			String value = (String)condition.get(name);
			// Plain fields become conditions joined by "and"; keys ending _start or _end are kept
			// for the date range.
			if(name.indexOf("_start") ==-1&&name.indexOf("_end") ==-1){
				String con = name + "='" + value +"'";
				// Each " and "/" or " is followed by the field name. For example, qty with ">=5
				// and <=9" becomes ">=5 and qty<=9", and then "qty>=5 and qty<=9".
				value = processLogic(name,value,"and");
				value = processLogic(name,value,"or");
				name = DBTools.getSQLStatement().DBKeyDispose(name);
				if(value.indexOf('>')!=-1||value.indexOf(">=")!=-1||value.indexOf('<')!=-1||value.indexOf("<=")!=-1){
					con = name+value;
				}else{
					// Otherwise a LIKE with quotes doubled, so % typed into the value acts as a
					// wildcard.
					con = name+" like '"+value.replaceAll("'","''")+"'";
				}
				result = DBTools.connectCondition(result,con,"and");
			}else{
				dateConds.put(name,value);
			}
		}
		if(!dateConds.isEmpty()){
			String dateName = "";
			String startDate = "";
			String endDate = "";
			Iterator iterDate = dateConds.keySet().iterator();
			// Only one range is built: dateName takes the base name of whichever key comes last.
			while(iterDate.hasNext()){
				String name = (String)iterDate.next();
				if(name.indexOf("_start")!=-1){
					// Strips the six-character "_start" or the four-character "_end" suffix.
					dateName = name.substring(0,name.length() - 6);
					startDate = ((String)dateConds.get(name)).replaceAll("'","''");
				}else if(name.indexOf("_end")!=-1){
					dateName = name.substring(0,name.length() - 4);
					endDate = ((String)dateConds.get(name)).replaceAll("'","''");
				}
			}
			String cond = "";
			// A one-sided range becomes a prefix match: d_start=2004-08 alone gives "d like
			// '2004-08%'".
			if(startDate.equals("")){
				cond += ("  "+dateName+" like '"+(endDate+"%'"));
			}else if(endDate.equals("")){
				cond += (" "+dateName+" like '"+(startDate+"%'"));
			}else{
				cond += (" "+dateName+" >= '"+startDate+"' and "+dateName+" <= '"+(endDate+"%'"));
			}
				
			if(result.equals("")){//若精确查询的条件为空字符串
				result = cond;
			}else{
				// A result that already ends in "and" is joined without adding another.
				if(result.endsWith("and"))//精确查询条件已以and结尾时，直接连接
					result += cond;
				else result += (" and "+cond);
			}
		}
		return result;
	}
	/**
	 *  在value里每个逻辑关键字及其后一个字符之后插入字段名
	 *  @param name   字段名
	 *  @param value  带逻辑关键字"and","or" 的字符串
	 *  @param logic  逻辑关键字
	 *  例如：name = "city1";  value = "北京 and 上海 or 南京";
	 *        logic = "and"结果：value = "北京 and city1上海 or 南京"
	 *        
	 *        logic = "or" 结果：value = "北京 and 上海 or city1南京"
	 */
	private static String processLogic(String name,String value,String logic){
		// Example: name "city1" with "a or b" gives "a or city1b".
		StringBuffer result = new StringBuffer(value);
		String word = " " + logic + " ";
		int pos = result.indexOf(word);
		while(pos != -1){
			result.insert(pos + word.length(), name);
			// The search resumes past the inserted name, so the same keyword is not matched again.
			pos = result.indexOf(word, pos + word.length() + name.length());
		}
		return result.toString();
	}

	/**
	 * 编辑表格链接。
	 */
	protected String replaceOnClick(Entity entity,String onClick){
		// After the base replacement, #entitytype# and #tablename# are filled from the entity's
		// entitytype attribute and its table.
		String result = super.replaceOnClick(entity,onClick);
		String typeName = (String)entity.getAttributes().get("entitytype");
		result = result.replaceAll("#entitytype#", typeName);
		EntityType entityType = EntityTypeFactory.getInstance().getEntityType(typeName);
		String tableName = entityType.getTableName();
		return result.replaceAll("#tablename#", tableName);
	}
	
	// 填写小计行的单元格
	public void modifyAddupCell(Document doc, org.w3c.dom.Element td, int col)
			throws Exception {
		// Cells must be filled in column order, so the data columns collect addUpSum before a
		// later column reads it.
		String str = getStringAddup(col);
		Node node = com.syratra.tools.XMLTool.createTextNode(doc, str);
		ExtendElement.replaceElementContext(td, node);
	}
	private String getStringAddup(int col){
		// The first column past TDPosition.y shows the sum of the collected subtotals; after
		// clearing, further columns show a blank.
		if(col > TDPosition.y && addUpSum.size() >0){
			String sum = getAddUpSum();
			addUpSum.clear();
			return sum;
		}
		if(col >= TDPosition.x && col <= TDPosition.y){
			String result = " ";
			// Subtracting TDPosition.x turns a table column into an index into elements and
			// enames.
			col = col - TDPosition.x;
			org.w3c.dom.Element element = (org.w3c.dom.Element)elements.get(col);
			String addup = element.getAttribute("addup");
			if(addup != null && !addup.equals("")){
				result = getAddup(col,element); //得到每列所有数的总和
			}
			if(element.hasAttribute("addupsum")){ addUpSum.add(result);}
			return result;
		}else{
			return " ";
		}
	}
	
	private String getAddUpSum(){
		double num = 0;
		Iterator iter = addUpSum.iterator();
		while(iter.hasNext()){
			String str = (String)iter.next();
			num = Double.parseDouble(str) + num;
		}
		return num+"";
	}
	
	private String getTotalSum(){
		double num = 0;
		Iterator iter = totalSum.iterator();
		while(iter.hasNext()){
			String str = (String)iter.next();
			num = Double.parseDouble(str) + num;
		}
		return num+"";
	}
	
	private String getAddup(int col,org.w3c.dom.Element elem){
		// A page subtotal over the loaded rows only; values that are missing or not numeric are
		// skipped.
		Iterator iter = datas.iterator();
		double sum = 0;
		while(iter.hasNext()){
				Entity item = (Entity)iter.next();
				Object name = enames.get(col);
				try{
					sum += Double.parseDouble((String)item.getAttributes().get(name));
				}catch(Exception e){
				}
			}
		//sum 格式化
		return FormatFactory.getInstance().format(sum+"",elem);
	}

	public void modifyPrintCell(Document doc, org.w3c.dom.Element td, int row,
			int col) {
	}
	public void modifySumCell(Document doc, org.w3c.dom.Element td, int col) throws Exception{
		String str = getSum(col);
		Node node = com.syratra.tools.XMLTool.createTextNode(doc, str);
		ExtendElement.replaceElementContext(td, node);
	}
	/**
	 * Uses the query-wide totals. With sumnames [amt, qty], column qty reads sums[2].
	 */
	private String getSum(int col){
		if(col > TDPosition.y && totalSum.size() >0){
			String sum = getTotalSum();
			totalSum.clear();
			return sum;
		}
		if(col >= TDPosition.x && col <= TDPosition.y){
			try{
				String result = " ";
				col = col - TDPosition.x;
				org.w3c.dom.Element element = (org.w3c.dom.Element)elements.get(col);
				String addup = element.getAttribute("addup");
				if(addup == null || addup.equals("")){
				}else{
					String name = (String)enames.get(col);
					int num = sumnames.indexOf(name);
					double d = sums[num + 1];
//					格式化
					result = FormatFactory.getInstance().format(d+"",element);
				}
				if(element.hasAttribute("addupsum")){
					totalSum.add(result);
				}
				return result; 
			}catch(Exception ex){
				return "0.0";
			}
		}else{
			return " ";
		}
	}

	public String getSumByColName(String colName) {
		// A name not in sumnames gives index -1, so sums[0], the record count, is returned.
		int num = sumnames.indexOf(colName);
		double d = sums[num + 1];
		return String.valueOf(d);
	}
}
