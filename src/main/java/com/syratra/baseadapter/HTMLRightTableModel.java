/*
 * Renders a table whose trailing columns depend on an edit right. init checks whether the session
 * user may edit the parent resource and reads the rightarea column split. modifyCellValue fills
 * the data cells, then fills or drops the extra cells, and updatePageElement removes the add
 * control when the right is missing. init must run before the other two, because hasRight and both
 * counts are set there.
 */
package com.syratra.baseadapter;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLRightTableModel extends HTMLBasicTableModel {
	protected boolean hasRight = false;
	protected int noRightCount = 0;
	protected int hasRightCount = 0;
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		//是否有右对所有的数据进行编辑的权限
		User user = (User)request.getSession().getAttribute("loginUser");
		BasicResource res = (BasicResource)EntityManager.getInstance().getObject(parentID);
		hasRight = ResourceTool.hasRight(user, res, new RightType("编辑"));
		Element formElement = component.getElement();
		//rightarea属性值的格式："2-8"
		String rightArea = formElement.getAttribute("rightarea");
		if(rightArea!=null && !rightArea.equals("")){
			try{
				// Parses "2-8" as noRightCount 2 and hasRightCount 8. On a malformed value,
				// whatever was already assigned stays (0 at first), so no extra columns are
				// handled.
				noRightCount = Integer.parseInt(rightArea.substring(0,rightArea.indexOf("-")));
				hasRightCount = Integer.parseInt(rightArea.substring((rightArea.indexOf("-")+1)));
			}catch(Exception e){
				System.out.println("rightarea 的属性值错误，导致不能正常显示！");
			}
		}
	}
	public void modifyCellValue(Element td, Document doc, int row, int col)
	{
		try {
			Entity entity = (Entity) datas.get(row);
			// Columns below cnames.size() are data columns. The text comes from the attribute
			// named in enames at the same index, and a missing value shows a full-width space.
			if (col < cnames.size()) {
				//将超链接onclick中的#nodeid#替换为实体id
				LinkedList nl = ExtendElement.findElements(td, "type", "link");
				if(nl.size()!=0){
					Element link = (Element)nl.get(0);
					String value = link.getAttribute("onclick");
					//TODO 没有考虑是否存在子菜单的情况
					String id = (String)entity.getAttributes().get("id"); 
					value = value.replaceAll("#nodeid#", id);
					link.setAttribute("onclick", value);
				}
				
				String ename = (String)enames.get(col);	
				String showContent = (String)entity.getAttributes().get(ename);
				if(showContent==null){
					showContent = "　";
				}
				ExtendElement.replaceElementContext(td, doc.createTextNode(showContent));
			}
			/**
			 * 1.不需要权限的列：直接完成
			 * 2.需要权限的列：判断有没有对所有记录进行编辑的权限
			 * 		有：用有权限的方式完成
			 * 		没有：删除td标签，使得最新的td列向前移动
			 */
			else if(col<cnames.size() + noRightCount){
				// Both ranges are measured from cnames.size(). With 3 data columns and rightarea
				// "2-8", columns 3 and 4 are always filled here, and columns 5 to 10 go to the
				// right check below.
				replaceTD(td,entity);
			}
			else if(col < cnames.size() + hasRightCount){
				if(hasRight){
					replaceTD(td,entity);
				}
				else{
					// Removing the td shifts the later cells left, so a user without the right
					// sees the table without these columns.
					td.getParentNode().removeChild(td);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 没有编辑权限时，删除页面中标记为rightadd的"添加"元素
	 * @param c
	 */
	public void updatePageElement(HTMLBasicComponent c)throws Exception{
		// Searches the whole page body, not only this component, for rightadd="rightadd". Only the
		// first match is removed.
		Element body = (Element)((component.getPage().getDocument())
							.getElementsByTagName("body").item(0));
		LinkedList ls = ExtendElement.findElements(body, "rightadd", "rightadd");
		if(ls.size()>0){
			if(!hasRight){
				Element add = (Element)ls.get(0);
				add.getParentNode().removeChild(add);
			}
		}
	}
}
