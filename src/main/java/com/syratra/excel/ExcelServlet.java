/*
 * Builds an Excel workbook for a page component found by the "compid" request parameter and sends
 * it to the client as a file attachment. With "exportmodel" set to "all", writeExcel copies the
 * component's table model into a header row plus one row per entity. With "current", exportExcel
 * walks the component's DOM element, turns each table's tr/td nodes into rows and cells, and
 * merges regions for rowspan and colspan. The component is kept in an instance field shared by all
 * requests, so doGet sets it and builds the workbook inside a block synchronized on the servlet.
 * out then writes the workbook to a temp file and copies that file to the response.
 */
package com.syratra.excel;

import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * <p>
 * Title:返回执行结果的控制层
 * </p>
 *
 */
public class ExcelServlet extends HttpServlet {

	/**
	 * Set by doGet for each request and read by writeExcel and exportExcel; all requests share it,
	 * so it is only reliable while the servlet's lock is held.
	 */
	private HTMLBasicComponent component = null;
	
	private static final long serialVersionUID = 2854260569735092036L;

	public void destroy() {
		super.destroy();
	}

	/**
	 * Get请求调用函数
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @exception ServletException
	 *                Servlet
	 *                发生错误或阻碍正常操作时发生异常ServletException表示该错误，ServletException可以封装另外一个异常。
	 * @exception IOException
	 *                输入/输出异常
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Every exception, including I/O failures while streaming, is wrapped in a
		// RuntimeException with a fixed message, so callers never see the declared checked
		// exceptions.
		try {
	    	String exportModel = request.getParameter("exportmodel");
	    	String compId = request.getParameter("compid");
	    	HSSFWorkbook workBook = null;
	    	// Locking on the servlet instance makes concurrent requests take turns, so one request
	    	// cannot replace the shared component while another builds its workbook; out runs
	    	// after the lock is released because it only uses the local workbook.
	    	synchronized (this) {
	    	component = HTMLPage.getComponentByID(request, compId);
	    	
	    	if (exportModel.equals("all")) {
	    		workBook =  writeExcel();
	    	} else if (exportModel.equals("current")) {
	    		workBook = exportExcel();
	    	}  
	    	}
			out(workBook, response);
			return;
		} catch (Exception e) {
			throw new RuntimeException("读取文件失败!", e);
		}
	}

	/**
	 * post请求调用函数
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @exception ServletException
	 *                Servlet发生错误或阻碍正常操作时发生异常ServletException表示该错误，ServletException可以封装另外一个异常。
	 * @exception IOException
	 *                输入/输出异常
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST requests take exactly the same path as GET.
		doGet(request, response);
	}

	/**
	 * @exception ServletException
	 *                Servlet发生错误或阻碍正常操作时发生异常ServletException表示该错误，
	 *                ServletException可以封装另外一个异常。
	 */
	public void init() throws ServletException {
	}

	/**
	 * @param response
	 */
	protected void doFileNotFoundResponse(HttpServletResponse response) {
		// Sends a 404 status with a short GB2312 HTML body; if writing the body fails, the
		// IOException is ignored and only the status remains.
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		response.setContentType("text/html; charset=gb2312");

		try {
			response.getWriter().write("<h1>您要的资源未找到.!</h1>");
		} catch (IOException e) {
		}
	}

	/**
	 * The workbook is written to a temp file first and then streamed to the response in 1024-byte
	 * chunks. Each file is deleted once it has been sent.
	 */
	private void out(HSSFWorkbook workBook, HttpServletResponse response) throws Exception{
		//write the workbook to a temporary file
		File file = File.createTempFile("temp", ".xls");
		// The outer try makes sure the temp file is deleted even when writing the workbook or
		// streaming it fails.
		try {
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		
		try {
			workBook.write(fileOutputStream);
		} finally {
			// The file stream is closed before the file is read back, so every workbook byte is on
			// disk before the copy starts.
			fileOutputStream.close();
		}
		response.setStatus(HttpServletResponse.SC_OK);
	    
		response.setContentType("application/octet-stream;charset=\"gb2312\"");
		// The download name is the generated temp file name, which starts with "temp" and ends
		// with ".xls".
		response.addHeader("Content-Disposition", "attachment;filename=\" " +
				file.getName() + "\"");  	
		byte[] buffer = new byte[1024];
	    //Reads data from this file and writes it to the response
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file)); 
		try {
		BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
		try {
		  
		int len;
		// read returns -1 at end of file; only len bytes are written each time because the last
		// chunk can be shorter than 1024.
		while ((len = bis.read(buffer)) != -1){
			bos.write(buffer, 0, len);
		}  
		} finally {
			// Closing the buffered stream flushes the last bytes to the response and closes the
			// response stream.
			bos.close();
		}
		} finally {
			bis.close();
		}
		} finally {
			file.delete();
		}
	}
	
	private HSSFWorkbook exportExcel() throws Exception {
		// Uses the first "excel" element under the component's element, so at least one must
		// exist; its "sheet" attribute set to "sheets" gives one sheet per table, and any other
		// value puts all tables on a single sheet.
		Element elem = (Element)ExtendElement.findElements(component.getElement(), "excel", "excel").get(0);
		
		if (elem.getAttribute("sheet") != null && elem.getAttribute("sheet").equals("sheets"))
			return writeExcelByDocforSheets(component.getElement());
		else
			return writeExcelByDoc(component.getElement());
	}
	
	/**
	 * 导出Excel工作薄
	 * 
	 * @return
	 * @throws Exception
	 */
	public HSSFWorkbook writeExcel() throws Exception {

		// The component's model must be an HTMLBasicTableModel, or the cast throws.
		HTMLBasicTableModel model = (HTMLBasicTableModel)component.getModel();

		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();

		// This bold font and centred style are applied only to the header cells; data cells keep
		// the default style.
		HSSFFont font = workbook.createFont(); // 创建字体对象
		font.setColor(HSSFFont.COLOR_NORMAL); // 颜色
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD); // 加粗

		// 创建Cell Style的对象
		HSSFCellStyle cellStyle = workbook.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		cellStyle.setFont(font);

		HSSFRow row = null;
		HSSFCell cell = null;
		
		/** 创建抬头 **/
		row = sheet.createRow((short) 0);
		// Header cells show each column's display name, while data cells look up values by the
		// column's ename key, so both loops must use the same column index.
		for (int i = 0; i < model.getColumnCount(); i++) {
			cell = row.createCell((short) i);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setEncoding(HSSFCell.ENCODING_UTF_16);

			// 设置表格的抬头的值
			cell.setCellValue(model.getColumnName(i));
			cell.setCellStyle(cellStyle);
		}

		/** 创建正文 **/
		List<Entity> datas = (List<Entity>)model.getDatas();
		// Data starts at row 1 because row 0 holds the header.
		int rowNumber = 1;
		Iterator<Entity> iter = datas.iterator();
		while (iter.hasNext()) {
			Entity entity = iter.next();
			row = sheet.createRow(rowNumber);

			for (int i = 0; i < model.getColumnCount(); i++) {
				String ename = model.getColumnEname(i);
				// Attribute values must be Strings for this cast; a missing key becomes an empty
				// cell instead of leaving the cell blank.
				String data = (String)entity.getAttributes().get(ename);
				if(data == null)
					data = "";

				cell = row.createCell((short) i);
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue(data);
			}
			rowNumber++;
		}

		return workbook;
	}
	
	/**
	 * Counts only direct children named "tr"; rows wrapped in another element such as tbody are
	 * not counted.
	 */
	public int getRowNumber(Element e) throws Exception{
		int result = 0;
		int row = 0;
		
		Node ee = null;
		for(int i=0; i<e.getChildNodes().getLength(); i++) {
			ee = e.getChildNodes().item(i);
			if (ee.getNodeName().equals("tr"))
				row = row + 1;
		}
		result = row;
		return result;
	}

	/**
	 * Returns the td count of the widest direct "tr" child, ignoring colspan; for example, rows
	 * with 2 and 3 td children give 3.
	 */
	public int getColNumber(Element e) throws Exception{
		int result = 0;
		int tcol = 0;
		int col = 0;
		
		Node ee = null;
		for(int i=0; i<e.getChildNodes().getLength(); i++) {
			ee = e.getChildNodes().item(i);
			if (ee.getNodeName().equals("tr")) {
				for(int j=0; j<ee.getChildNodes().getLength(); j++) {
					Node td = ee.getChildNodes().item(j);
					if (td.getNodeName().equals("td"))
						tcol = tcol + 1;
				}
				if (tcol > col)
					col = tcol;
				tcol = 0;
			}
		}
		result = col;
		return result;
	}
	
	/**
	 * Moves colNumber right past every recorded merged region that covers (rowNumber, colNumber).
	 * Each matching region adds one; if any region matched during a pass (n less than the list
	 * size), the method calls itself again, because the new column may fall inside a region
	 * checked earlier in the list. It stops after a pass with no match. Example: a region covering
	 * rows 0–1 and columns 0–1, then cell (1,0): the first pass moves it to 1, the second to 2,
	 * and the third finds no match and returns 2.
	 */
	public int getValidcol(LinkedList lk, int rowNumber, int colNumber){
		int n = 0;
		Region reg = null;
		for(int i=0; i<lk.size(); i++){
			reg = (Region)lk.get(i);
			if(reg.contains(rowNumber, (short)colNumber)){
				colNumber ++;
			} else {
				n++;
			}
		}
		if (n < lk.size())
			colNumber = getValidcol(lk, rowNumber, colNumber);			
		return colNumber;
	}
	
	public String getSelectContent(Node n){
		String result = null;
		
		// Requires a "selected" element under n that has a first child; that child's text is
		// returned, or an empty string when the first child is not text.
		Element nn = (Element)ExtendElement.findElements((Element)n, "selected", "selected").getFirst();
		Node m = nn.getFirstChild();
		if (m.getNodeType() == Node.TEXT_NODE) {
			result = ((Text)m).getNodeValue();
		} else {
			result = "";
		}
		return result;
	}
	
	public String getTextareaContent(Node n) {
		String result = null;

		// An element with no children or a non-text first child gives an empty string rather than
		// null.
		Node m = n.getFirstChild();
		if (m != null && m.getNodeType() == Node.TEXT_NODE) {
			result = ((Text)m).getNodeValue();
		} else {
			result = "";
		}
		return result;
	}

	public String getDivContent(Node n){
		String result = null;

		// Same rule as getTextareaContent: only a text first child counts, and anything else gives
		// an empty string.
		Node m = n.getFirstChild();
		if (m != null && m.getNodeType() == Node.TEXT_NODE) {
			result = ((Text)m).getNodeValue();
		} else {
			result = "";
		}
		return result;
	}

	public HSSFWorkbook writeExcelByDoc(Element elem) throws Exception{

		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		
		HSSFRow row = null;
		HSSFCell cell = null;
		
		// Both counters start at -1 so the first increment gives index 0. rowNumber and
		// mergerAreas are not reset between tables, so tables are stacked down the single sheet.
		int rowNumber = -1;
		int colNumber = -1;
		int rowspan   = 0;
		int colspan   = 0;
		
		LinkedList mergerAreas = new LinkedList();
		Region reg = null;
		
		/** 创建正文 **/
		Element e_table = null;
		Element node_excel = (Element)ExtendElement.findElements(elem, "excel", "excel").getFirst(); 
		for(int n=0; n < node_excel.getElementsByTagName("table").getLength(); n++){
			e_table = (Element)node_excel.getElementsByTagName("table").item(n);
			
		    // getElementsByTagName returns all descendants, so rows inside tbody are found and
		    // rows of a nested table are also visited for the outer table.
		    for(int i=0; i < e_table.getElementsByTagName("tr").getLength(); i++) {
		    	Element node_tr = (Element)e_table.getElementsByTagName("tr").item(i); 
		    	if (node_tr.getNodeName().equals("tr")){
		    		rowNumber ++;	        	
		    		row = sheet.createRow((short)rowNumber);
	        
		    		colNumber = -1;
		    		for(int j = 0; j < node_tr.getElementsByTagName("td").getLength(); j++ ){
		    			Node node_td = node_tr.getElementsByTagName("td").item(j);
		    			if (node_td.getNodeName().equals("td")){
		    				colNumber ++;

		    				String tmp = null;
		    				// A span is stored as extra rows or columns beyond the cell, so
		    				// rowspan="3" gives 2. An absent attribute reads as an empty string
		    				// and means 0; a non-numeric value throws NumberFormatException.
		    				tmp = ((Element)node_td).getAttribute("rowspan");
		    				if (tmp != null && !tmp.equals("")){
		    					rowspan = Integer.parseInt(tmp) - 1;
		    				} else {
		    					rowspan = 0;
		    				}
		    				tmp = ((Element)node_td).getAttribute("colspan");
		    				if (tmp != null && !tmp.equals("")){
		    					colspan = Integer.parseInt(tmp) - 1;
		    				} else {
		    					colspan = 0;
		    				}
		
		    				// Every cell is shifted past earlier merged areas before it is placed.
		    				colNumber = getValidcol(mergerAreas, rowNumber, colNumber);
		    				// A spanning cell is still created at its top-left corner. Its region,
		    				// for example colspan="2" at (0,0) covering columns 0–1, is both
		    				// merged in the sheet and recorded, so getValidcol moves later cells
		    				// in this row and the following rows past it.
		    				if (rowspan <= 0 && colspan <= 0) {
		    					cell = row.createCell((short)colNumber);
		    					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		    					cell.setEncoding(HSSFCell.ENCODING_UTF_16);	            		
		    				} else {
		    					cell = row.createCell((short)colNumber);
		    					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		    					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		    					
		    					reg = new Region(rowNumber, (short)colNumber, rowNumber+rowspan, (short)(colNumber+colspan));
		    					mergerAreas.add(reg);
		    					sheet.addMergedRegion(reg);
		    				}
		    				Node td1 = node_td.getChildNodes().item(0);
		    				LinkedList lk = ExtendElement.findElementContext(node_td);		    				
		    				// A non-blank first entry from findElementContext, trimmed, becomes
		    				// the cell value. Otherwise an element first child supplies the value
		    				// from input, select or div, and any other element leaves the cell
		    				// without a value.
		    				if(lk.size() > 0 && !((Text)lk.get(0)).getNodeValue().trim().equals("")){
		    					String content = ((Text)lk.get(0)).getNodeValue().trim();
	        				
		    					cell.setCellValue(content);
	        			} else if (td1 instanceof org.w3c.dom.Element){
		    					Element child = (Element)node_td.getFirstChild();
	        				
	        				if(child.getNodeName().equals("input")) {
	        					cell.setCellValue(child.getAttribute("value"));
	        				} else if (child.getNodeName().equals("select")){
	        					cell.setCellValue(getSelectContent(child));
	        				} else if (child.getNodeName().equals("div")){
	    						cell.setCellValue(getDivContent(child));
	    					}
	        			} else {
	        				cell.setCellValue("");
	        			}
		    			}			        	
		    		}
		    	}			        	
		    }
		}
		return workbook;
	}
	
	/**
	 * Creates one sheet per table and walks only direct children, so a tr must sit directly under
	 * the table and a td directly under the tr; rows inside tbody are skipped.
	 */
	public HSSFWorkbook writeExcelByDocforSheets(Element elem) throws Exception{
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = null;
		
		HSSFRow row = null;
		HSSFCell cell = null;
		
		int rowNumber = -1;
		int colNumber = -1;
		int rowspan   = 0;
		int colspan   = 0;
		
		LinkedList mergerAreas = new LinkedList();
		Region reg = null;
		
		/** 创建正文 **/
		Element e_table = null;
		Element node_excel = (Element)ExtendElement.findElements(elem, "excel", "excel").getFirst(); 
		for(int n=0; n < node_excel.getElementsByTagName("table").getLength(); n++) {
			e_table = (Element)node_excel.getElementsByTagName("table").item(n);
			sheet = workbook.createSheet();
			// Clearing the regions and the row counter for each table keeps regions from the
			// previous sheet from pushing cells on the new one.
			mergerAreas.clear();
			rowNumber = -1;
			
			for(int i=0; i < e_table.getChildNodes().getLength(); i++) {
				Node node_tr = e_table.getChildNodes().item(i);
				
				if (node_tr.getNodeName().equals("tr")){	        	
			
					rowNumber ++;	        	
					row = sheet.createRow((short)rowNumber);
			
					colNumber = -1;
					for(int j=0; j < node_tr.getChildNodes().getLength(); j++){
						Node node_td = node_tr.getChildNodes().item(j);
         
	    				if(node_td.getNodeName().equals("td")){
	    					colNumber++;
			
	    					String tmp = null;
	    					tmp = ((Element)node_td).getAttribute("rowspan");
	    					if (tmp != null && !tmp.equals("")){
	    						rowspan = Integer.parseInt(tmp) - 1;
	    					} else {
	    						rowspan = 0;
	    					}
	    					tmp = ((Element)node_td).getAttribute("colspan");
	    					if (tmp != null && !tmp.equals("")){
	    						colspan = Integer.parseInt(tmp) - 1;
	    					} else {
	    						colspan = 0;
	    					}
	        				        				
	    					colNumber = getValidcol(mergerAreas, rowNumber, colNumber);
	    					if (rowspan <= 0 && colspan <= 0){
	    						cell = row.createCell((short)colNumber);
	    						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	    						cell.setEncoding(HSSFCell.ENCODING_UTF_16);	            		
	    					} else {
	    						cell = row.createCell((short)colNumber);
	    						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	    						cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        						
	    						reg = new Region(rowNumber, (short)colNumber, rowNumber + rowspan, (short)(colNumber+colspan));
	    						mergerAreas.add(reg);
	    						sheet.addMergedRegion(reg);
	    					}
	    					Node td1 = node_td.getChildNodes().item(0);
					
	    					// Only the first child decides the value; textarea is supported here
	    					// along with input, select and div.
	    					if (td1 instanceof org.w3c.dom.Element){
	    						Element child = (Element)node_td.getFirstChild();
	        				    
	    						if(child.getNodeName().equals("input")) {
	    							cell.setCellValue(child.getAttribute("value"));
	    						} else if (child.getNodeName().equals("select")){
	    							cell.setCellValue(getSelectContent(child));
	    						} else if (child.getNodeName().equals("textarea")){
	    							cell.setCellValue(getTextareaContent(child));
	    						} else if (child.getNodeName().equals("div")){
	    							cell.setCellValue(getDivContent(child));
	    						}
	    					} else if (td1 instanceof Text) {
	    							// A text first child is used untrimmed, even when an element
	    							// follows it, so surrounding whitespace ends up in the cell.
	    							cell.setCellValue(((Text)td1).getNodeValue());
	    					} else {
	    							cell.setCellValue("");
	    					       }
    					}
    				}
 				}					
			}
		}
		return workbook;
	}
}
