/*
 * Exports tables from an HTML page's DOM to an .xls workbook and records each export as a database
 * row. During init, the request's parameters are spliced into the onclick script of a pages
 * element, so the export request repeats the page's query. During service, an excel action
 * resolves and checks the target path, then passes the page document to getSheet. getSheet picks a
 * single-sheet or a sheet-per-table writer, and an ExcelEntity is inserted only once the file
 * exists. Both DOM writers use getValidcol and the content helpers to place cells around merged
 * regions.
 */
package com.syratra.excel;

import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ExcelComponent extends HTMLBasicComponent
{

	public ExcelComponent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}

	//初始化部件
	public void init(HttpServletRequest request,Element e) throws Exception
	{
		super.init(request,e);
		
		//处理导出excel部件
		LinkedList elemlist = ExtendElement.findElements(e, "pages", "pages");
		// Only the first element that findElements returns is used; with none, init does nothing
		// beyond the parent's setup.
		if(!elemlist.isEmpty())
		{
			Element ee = (Element)elemlist.getFirst();
			// Each parameter except templatename is appended as &name=value, in the order
			// getParameterNames enumerates them. For example, a=1 and b=2 give "&a=1&b=2".
			// getParameter yields only the first value of a repeated parameter.
			String excelparam = "";
			String onclick = ee.getAttribute("onclick");
			String pages = ee.getAttribute("pages");
			// The placeholder is substituted only when the pages attribute is exactly "pages";
			// otherwise onclick stays untouched.
			if(pages != null && !pages.equals("") && pages.equals("pages"))
			{
				Enumeration paramNames = request.getParameterNames();
				while (paramNames.hasMoreElements())
				{
					Object key = paramNames.nextElement();//取参数名
					String paramName = key.toString();
					String paramValue = request.getParameter(paramName);//取参数值
					if(!paramName.equals("templatename"))
					{
						excelparam=excelparam + "&" + paramName + "=" + paramValue;
					}
				}
				// With no parameters left, #excelparam# becomes a single space rather than being
				// removed.
				if(excelparam.equals(""))
				{
					onclick=onclick.replaceAll("#excelparam#", " ");
					ee.setAttribute("onclick", onclick);
					return;
				}
				else
				{
					onclick=onclick.replaceAll("#excelparam#", excelparam);
					ee.setAttribute("onclick", onclick);
					return;
				}
			}
		}
	}
	
	//完成服务
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		super.service(request,response);
		
		//获取参数
		String filename = request.getParameter("excelfilename");
		String action = request.getParameter("action");
		// Read before the action check; it is used only for the username column of the inserted
		// record.
		User user = (User)request.getSession().getAttribute("loginUser");
		String filepath = null;
		// rootPath is joined to the file name with no separator added, so the configured path
		// needs its trailing separator for files to land inside that folder.
		String rootPath = PropertiesService.getProperty("excel", "path");
		if(action != null && action.equals("excel"))
		{
			if(filename!= null && !filename.equals(""))
			{
				// The extension test ignores case, so "Data.XLS" is kept as is. "report" becomes
				// rootPath+"report.xls", and filename is updated too, so the stored name matches
				// the file on disk.
				if(filename.toLowerCase().endsWith(".xls"))
				{
					filepath = rootPath + filename;
				}
				else
				{
					filepath = rootPath + filename + ".xls";
					filename = filename + ".xls";
				}
				File file = new File(filepath);
				// Canonical resolution rejects names such as "../x.xls" that would resolve outside
				// rootPath.
				if(!isInFolder(rootPath, file))
				{
					getPage().showMessage("alert('文件名无效');window.close()");
					return;
				}
				// Existing files are never overwritten; the user gets an alert and the window is
				// closed.
				if(file.exists())
				{
					getPage().showMessage("alert('文件已经存在');window.close()");
					return;
				}
				// getSheet swallows its exceptions, so whether the write succeeded is judged only
				// by the file existing afterwards.
				getSheet(file,getPage().getDocument());
				if(!file.exists())
					return;
				
				// The attributes name the target table t_excelfile; the path stored is the full
				// path, and the file name includes the extension.
				ExcelEntity entity = new ExcelEntity();
				entity.getAttributes().put("entitytype", "excelfile");
				entity.getAttributes().put("tablename", "t_excelfile");
				entity.getAttributes().put("parentid", "");
				entity.getAttributes().put("filename", filename);
				entity.getAttributes().put("username", user.getName());
				entity.getAttributes().put("createtime", Tools.getDateOfToday());
				entity.getAttributes().put("filepath", filepath);
				entity.insert();
				
			}
		}
	}
	
	/**
	 * Uses the per-table writer only when the first excel element under body has sheet="sheets".
	 * Any other value, or no excel element at all, gives one combined sheet. The document must
	 * contain a body element.
	 */
	public void getSheet(File file,org.w3c.dom.Document doc)
	{
		try
		{
			Element node_body = (Element)doc.getElementsByTagName("body").item(0);
			LinkedList elemlist = ExtendElement.findElements(node_body, "excel", "excel");
			if(!elemlist.isEmpty())
			{
				Element node_excel = (Element)elemlist.getFirst();
				 if(node_excel.getAttribute("sheet").equals("sheets"))
					writeExcelByDocforPage(file,doc);
				 else					
					writeExcelByDoc(file,doc);
			}
			else
				writeExcelByDoc(file,doc);
		}
		catch(Exception e)
		{
			// Exceptions end here and are only printed; a failed write leaves no file, so service
			// skips the record.
			e.printStackTrace();
		}
		
	}

	/**
	 * Builds the target under the application's absolute path, after dropping its last character,
	 * in an "excel\\" subfolder. It applies the same containment and overwrite checks as service,
	 * then writes a titled sheet from the string matrix. It does not insert a record.
	 */
	public void getSheet(String filename,String title,String header,String footer,String[][] datas)
	{
		try
		{
			String rootPath = Tools.getAbsolutePath();
			rootPath = rootPath.substring(0,rootPath.length()-1);
			if(filename.toLowerCase().endsWith(".xls"))
			{
				filename = rootPath + "excel\\"+ filename;
			}
			else
			{
				filename = rootPath + "excel\\"+ filename + ".xls";
			}
			File file = new File(filename);
			if(!isInFolder(rootPath + "excel\\", file))
			{
				getPage().showMessage("文件名无效！");
				return;
			}
			if(file.exists())
			{
				getPage().showMessage("文件已经存在！");
				return;
			}
			writeExcel(file,title,header,footer,datas);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Sheet layout: row 0 holds the title, row 1 is left blank and row 2 holds the header, each
	 * merged across the width of datas[0]. Data starts at row 3, and the footer sits at
	 * datas.length+4. For example, 2 rows of 3 columns fill rows 3–4, leave row 5 blank, and put
	 * the footer in row 6 merged over columns 0–2. datas needs at least one row. The file is
	 * created before any cell is built, so a failure closes and deletes it before rethrowing.
	 */
	public static void writeExcel(File file,String title,String header,String footer,String[][] datas) throws Exception
	{
		HSSFWorkbook workbook = new HSSFWorkbook();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try
		{
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow row = null;
		HSSFCell cell = null;
		// One bold, centred style is shared by the title, header and footer cells.
		HSSFFont font = workbook.createFont();
		font.setColor(HSSFFont.COLOR_NORMAL);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle cellStyle = workbook.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		cellStyle.setFont(font);
		row = sheet.createRow((short)0);
		cell = row.createCell((short)0);
		cell.setCellValue(title);
		cell.setCellStyle(cellStyle);
		row = sheet.createRow((short)1);
		row = sheet.createRow((short)2);
		cell = row.createCell((short)0);
		cell.setCellValue(header);
		cell.setCellStyle(cellStyle);
		
		int colNumber = 0;
		// Merge width comes from the first data row only; longer rows extend past the merged
		// title.
		colNumber = datas[0].length;
		Region reg = new Region(0,(short)0,0,(short)(colNumber-1));
		sheet.addMergedRegion(reg);
		reg = new Region(1,(short)0,1,(short)(colNumber-1));
		sheet.addMergedRegion(reg);
		reg = new Region(2,(short)0,2,(short)(colNumber-1));
		sheet.addMergedRegion(reg);
		
		for(int r=0;r < datas.length;r++)
		{
			row = sheet.createRow((short)r+3);
			for(int c=0;c < datas[r].length;c++)
			{
				cell = row.createCell((short)c);
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				// UTF-16 encoding keeps non-Latin text, such as Chinese, intact in the .xls cells.
				cell.setEncoding(HSSFCell.ENCODING_UTF_16);
				cell.setCellValue(datas[r][c]);
			}
		}
		
		//表尾行放在合并区域所在行,不覆盖最后一行数据
		row = sheet.createRow((short)(datas.length+4));
		cell = row.createCell((short)0);
		cell.setCellValue(footer);
		cell.setCellStyle(cellStyle);
		reg = new Region(datas.length+4,(short)0,datas.length+4,(short)(colNumber-1));
		sheet.addMergedRegion(reg);
		
		workbook.write(fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		}
		catch(Exception ex)
		{
			fileOutputStream.close();
			file.delete();
			throw ex;
		}
		
	}

	public static void readExcel(File file) throws Exception
	{
		
	}

	//判断文件是否位于以prefix开头的目录内
	private static boolean isInFolder(String prefix, File file) throws IOException
	{
		// Appending "x" and taking the parent makes a prefix ending in a separator resolve to that
		// folder itself. For example, "/data/excel/" gives /data/excel. A prefix without one
		// resolves to its parent folder. Canonicalising both sides resolves ".." and links before
		// comparing.
		File base = new File(prefix + "x").getCanonicalFile().getParentFile();
		if(base == null)
			return false;
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as /data/excel2 from matching base
		// /data/excel.
		if(!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	//返回页面table的行
	public int getRowNumber(Element e) throws Exception
	{
		// Counts only direct tr children, so rows wrapped in a tbody are not counted.
		int result = 0;
	    int row = 0;
		Node ee = null;
		for(int i=0;i<e.getChildNodes().getLength();i++)
		{
		    ee = e.getChildNodes().item(i);
		    if(ee.getNodeName().equals("tr"))
		    {
		        row = row + 1;
		    }
		}
		result = row;
		return result;
	}
	
	//返回页面table的列
	public int getColNumber(Element e) throws Exception
	{
		// Returns the largest count of direct td children over the direct tr rows; colspan and
		// rowspan are not taken into account.
		int result = 0;
	    int tcol = 0;
	    int col = 0;
		Node ee = null;
		for(int i=0;i<e.getChildNodes().getLength();i++)
		{
		    ee = e.getChildNodes().item(i);
		    if(ee.getNodeName().equals("tr"))
		    {
				Node td = null;
		        for(int j=0;j<ee.getChildNodes().getLength();j++)
		        {
		           td = ee.getChildNodes().item(j);
		           if(td.getNodeName().equals("td"))
		           {
		               tcol = tcol + 1;
		           }
		        }
				if(tcol > col)
				    col = tcol;
				tcol = 0;
		    }
		}
		result = col;
		return result;
	}
	
	//返回当前单元格的有效列号
	public int getValidcol(LinkedList lk,int rowNumber,int colNumber)
	{
       // Each region containing (row, col) moves the column one step right, and n counts the
       // misses. If any region hit, the method recurses until a full pass finds no covering
       // region. For example, a colspan=3 cell at column 0 registers columns 0–2. The next td
       // arrives as column 1, moves to 2 in the first pass and to 3 in the recursive one, so 3 is
       // returned.
       int n = 0;
	   Region reg = null;
       for(int i=0;i<lk.size();i++)
       {
           reg = (Region)lk.get(i);
           if(reg.contains(rowNumber,(short)colNumber))
                colNumber = colNumber + 1;
           else
                n=n + 1;
       }
		if(n<lk.size())
			colNumber = getValidcol(lk,rowNumber,colNumber);
	   return colNumber;
	}

	//获取下拉框的选择值
	public String getSelectContent(Node n)
	{
	     String result = null;
		 Node m = null;
		 // Takes the text of the first child of the first "selected" element found under the node;
		 // a non-text child gives "".
		 Element nn = (Element)ExtendElement.findElements((Element)n, "selected", "selected").getFirst();
		 m = nn.getFirstChild();
		 if(m.getNodeType()==Node.TEXT_NODE)
	     {
		     result = ((Text)m).getNodeValue();
			}
			else
				result = "";
	     return result;
	}

	//获取textarea的值
	public String getTextareaContent(Node n)
	{
	     String result = null;
		 Node m = null;
		 // A missing or non-text first child gives "".
		 m = n.getFirstChild();
		 if(m != null && m.getNodeType()==Node.TEXT_NODE)
		     result = ((Text)m).getNodeValue();
		else
			result = "";
	     return result;
	}

	//获取div的值
	public String getDivContent(Node n)
	{
	     String result = null;
		 Node m = null;
		 // A missing or non-text first child gives "".
		 m = n.getFirstChild();
		if(m != null && m.getNodeType()==Node.TEXT_NODE)
			result = ((Text)m).getNodeValue();
		else
			result = "";
	     return result;
	}
	//生成excel文档
	public void writeExcelByDoc(File file,org.w3c.dom.Document doc) throws Exception
	{
		// The file is opened before the loop, so on failure it is closed, deleted and the
		// exception rethrown.
		HSSFWorkbook workbook = new HSSFWorkbook();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow row = null;
		HSSFCell cell = null;
		
		try
		{
		 int rowNumber = -1;
		int colNumber = -1;
		int rowspan = 0;
		int colspan = 0;
       // Never cleared, so regions from earlier tables stay registered. This does no harm because
       // row numbers keep rising across tables.
       LinkedList mergerAreas = new LinkedList();
       Region reg = null;

		Element e_table = null;

		//取页面中的excel标签
		Element node_body = (Element)doc.getElementsByTagName("body").item(0);
		LinkedList excelList = ExtendElement.findElements(node_body, "excel", "excel");
		// Without an excel element, every table in body is exported.
		Element node_excel = excelList.isEmpty() ? node_body : (Element)excelList.getFirst();
			
		//处理excel标签内的所有表
		for(int n=0;n< node_excel.getElementsByTagName("table").getLength();n++)
		{
			e_table = (Element)node_excel.getElementsByTagName("table").item(n);
			// getElementsByTagName reaches tr at any depth, including those inside tbody or nested
			// tables. All rows of all tables go onto one sheet with continuous numbering.
			for(int i=0;i<e_table.getElementsByTagName("tr").getLength();i++)
			{
			    Element node_tr = (Element)e_table.getElementsByTagName("tr").item(i);
			    if(node_tr.getNodeName().equals("tr"))
			    {
			        rowNumber = rowNumber + 1;
			        row = sheet.createRow((short)rowNumber);
			        // Reset to -1 so that the first td of each row starts at column 0 before being
			        // shifted past merged regions.
			        colNumber = -1;
			        for(int j=0;j<node_tr.getElementsByTagName("td").getLength();j++)
			        {
				        Node node_td = node_tr.getElementsByTagName("td").item(j);
				        if(node_td.getNodeName().equals("td"))
				        {
				            colNumber = colNumber + 1;
					        String tmp = null;
					        tmp = ((Element)node_td).getAttribute("rowspan");
					        // Spans are stored as extra rows or columns: rowspan="3" gives 2, so
					        // the region covers rows r to r+2.
					        if(tmp!=null && !tmp.equals(""))
					            rowspan = Integer.parseInt(tmp)-1;
					        else
					            rowspan = 0;
							tmp = ((Element)node_td).getAttribute("colspan");
					        if(tmp!=null && !tmp.equals(""))
					            colspan = Integer.parseInt(tmp) - 1;
					        else
					            colspan = 0;
					        if(rowspan <=0 && colspan <= 0)
					        {
				                // Unmerged and spanning cells alike are shifted past earlier merged
				                // regions; a spanning cell also registers its region for the cells
				                // after it.
				                colNumber = getValidcol(mergerAreas,rowNumber,colNumber);
				                cell = row.createCell((short)colNumber);
				                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				                cell.setEncoding(HSSFCell.ENCODING_UTF_16);
	    				    }
					        else
					        {
							    colNumber = getValidcol(mergerAreas,rowNumber,colNumber);
							    cell = row.createCell((short)colNumber);
				                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				                cell.setEncoding(HSSFCell.ENCODING_UTF_16);
							    // Region takes (firstRow, firstCol, lastRow, lastCol). For
							    // example, a cell at row 2, column 1 with colspan="2" merges row
							    // 2, columns 1–2.
							    reg = new Region(rowNumber,(short)colNumber,rowNumber + rowspan,(short)(colNumber + colspan));
							    mergerAreas.add(reg);
							    sheet.addMergedRegion(reg);
					        }

				            Element c2 = null;
						    Node td1 = node_td.getChildNodes().item(0);
						    // Non-blank text from findElementContext wins and is trimmed.
						    // Otherwise the first child element supplies the value: input gives
						    // its value attribute, select its selected text, div its text. Any
						    // other element name leaves the cell without a value.
						    LinkedList lk = ExtendElement.findElementContext(node_td);
						    if(lk.size()>0 && !((Text)lk.get(0)).getNodeValue().trim().equals(""))
						    {
						    	String content = ((Text)lk.get(0)).getNodeValue().trim();
					            cell.setCellValue(content);
						    }
						    else if(td1 instanceof Element)
						    {
						        c2 = (Element)node_td.getFirstChild();
						        if(c2.getNodeName().equals("input"))
						        {
					            	cell.setCellValue(c2.getAttribute("value"));
							    }
					            else if(c2.getNodeName().equals("select"))
					            {
					            	cell.setCellValue(getSelectContent(c2));
											
							    }
					            else if(c2.getNodeName().equals("div"))
					            {
					            	cell.setCellValue(getDivContent(c2));
							    }
								
						    }
							else
								cell.setCellValue("");
				        }
				    }
			    }
			}
				    
	    }
		//向excel文档输出内容
		workbook.write(fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		}
		catch(Exception ex)
		{
			fileOutputStream.close();
			file.delete();
			throw ex;
		}
			
	}	
	//生成excel文档
	public void writeExcelByDocforPage(File file,org.w3c.dom.Document doc) throws Exception
	{
		// Unlike writeExcelByDoc, only the first excel element's tables are read, each onto its
		// own sheet. Only direct tr children and direct td children are visited, so rows under
		// tbody are skipped. This writer also reads textarea content.
		HSSFWorkbook workbook = new HSSFWorkbook();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		HSSFSheet sheet = null;
		try
		{
		HSSFRow row = null;
		HSSFCell cell = null;
		
		 int rowNumber = -1;
		int colNumber = -1;
		int rowspan = 0;
		int colspan = 0;
       LinkedList mergerAreas = new LinkedList();
       Region reg = null;

		Element e_table = null;

		//取页面中的excel标签
		Element node_body = (Element)doc.getElementsByTagName("body").item(0);
		// getSheet calls this only after finding an excel element, so getFirst has an element to
		// return there.
		Element node_excel = (Element)ExtendElement.findElements(node_body, "excel", "excel").getFirst();
			
		//处理excel标签内的所有表
		for(int n=0;n< node_excel.getElementsByTagName("table").getLength();n++)
		{
			e_table = (Element)node_excel.getElementsByTagName("table").item(n);
			// A fresh sheet per table restarts row numbering at 0.
			sheet = workbook.createSheet();
			// Cleared because merged regions belong to one sheet; otherwise the previous table's
			// spans would shift cells on this one.
			mergerAreas.clear();
			rowNumber = -1;
			for(int i=0;i<e_table.getChildNodes().getLength();i++)
			{
			    Node node_tr = e_table.getChildNodes().item(i);
			    if(node_tr.getNodeName().equals("tr"))
			    {
			        rowNumber = rowNumber + 1;
			        row = sheet.createRow((short)rowNumber);
			        colNumber = -1;
			        for(int j=0;j<node_tr.getChildNodes().getLength();j++)
			        {
				        Node node_td = node_tr.getChildNodes().item(j);
				        if(node_td.getNodeName().equals("td"))
				        {
				            colNumber = colNumber + 1;
					        String tmp = null;
					        tmp = ((Element)node_td).getAttribute("rowspan");
					        if(tmp!=null && !tmp.equals(""))
					            rowspan = Integer.parseInt(tmp)-1;
					        else
					            rowspan = 0;
							tmp = ((Element)node_td).getAttribute("colspan");
					        if(tmp!=null && !tmp.equals(""))
					            colspan = Integer.parseInt(tmp) - 1;
					        else
					            colspan = 0;
					        if(rowspan <=0 && colspan <= 0)
					        {
				                colNumber = getValidcol(mergerAreas,rowNumber,colNumber);
				                cell = row.createCell((short)colNumber);
				                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				                cell.setEncoding(HSSFCell.ENCODING_UTF_16);
	    				    }
					        else
					        {
							    colNumber = getValidcol(mergerAreas,rowNumber,colNumber);
							    cell = row.createCell((short)colNumber);
				                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				                cell.setEncoding(HSSFCell.ENCODING_UTF_16);
							    reg = new Region(rowNumber,(short)colNumber,rowNumber + rowspan,(short)(colNumber + colspan));
							    mergerAreas.add(reg);
							    sheet.addMergedRegion(reg);
					        }

				            Element c2 = null;
						    Node td1 = node_td.getChildNodes().item(0);
						    if(td1 instanceof Element)
						    {
						        c2 = (Element)node_td.getFirstChild();
						        if(c2.getNodeName().equals("input"))
						        {
					            	cell.setCellValue(c2.getAttribute("value"));
							    }
					            else if(c2.getNodeName().equals("select"))
					            {
					            	cell.setCellValue(getSelectContent(c2));			
							    }
					            else if(c2.getNodeName().equals("textarea"))
					            {
					            	cell.setCellValue(getTextareaContent(c2));
							    }
					            else if(c2.getNodeName().equals("div"))
					            {
					            	cell.setCellValue(getDivContent(c2));
							    }
						    }
						    else if(td1 instanceof Text)
						    	cell.setCellValue(((Text)td1).getNodeValue());
						    else
							    cell.setCellValue("");
					    }
				    }
			    }
			}
	    }
		// The workbook is written once, after every table has its sheet.
		workbook.write(fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		}
		catch(Exception ex)
		{
			fileOutputStream.close();
			file.delete();
			throw ex;
		}
			
	}	
}
