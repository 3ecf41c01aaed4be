/*
 * Lists rows of a maintained database table for one site column. The configured data columns come
 * first, followed by detail, delete and modify link columns whose onclick attributes get the row
 * id and the form or table name. init locates the column resource by the element's columnpath
 * attribute and checks the user's edit right on it. That right decides whether the delete and
 * modify columns and the add button appear. The remaining accessors only flip or report the
 * orderby, issort and sortname fields.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLDBTableMaintenanceModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RightDBTableModelAdapter extends HTMLDBTableMaintenanceModel
{

    private boolean hasRight = false; //登录用户对于当前列的操作权限

    private Resource res = null; //列资源对象 

    public RightDBTableModelAdapter()
    {
    }

    public void init(HttpServletRequest request) throws Exception
    {

        super.init(request);

        User user = (User)request.getSession().getAttribute("loginUser");
        String path = component.getElement().getAttribute("columnpath");

        LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Column");
        Iterator iter = list.iterator();
        // Stops at the first column whose path matches; with no match res stays null and hasRight
        // stays false, so only the data and detail columns show.
        while (iter.hasNext())
        {
            BasicResource item = (BasicResource)iter.next();
            if (item.getPath().equals(path))
            {
                res = item;
                hasRight = ResourceTool.hasRight(user, res, new RightType("编辑"));
                return;
            }
        }
    }

    public String getType(int col)
    {

        // With three data columns, columns 0 to 2 are td, 3 is detail, 4 is delete and 5 is
        // modify; any later index returns null.
        if (col < cnames.size())
        {
            return "td";
        }
        else if (col == cnames.size())
        {
            return "detail";
        }
        else if (col == cnames.size() + 1)
        {
            return "delete";
        }
        else if (col == cnames.size() + 2)
        {
            return "modify";
        }
        else
        {
            return null;
        }
    }

    public void modifyCellValue(Element td, Document doc, int row, int col)
    {

        try
        {

            // 确定存储编号的列索引号
            int IDindex = 0;
            // The last header equal to id, ignoring case, wins; with none the index stays 0.
            for (int i = 0; i < datas[0].length; i++)
            {
                if (datas[0][i].toLowerCase().equals("id"))
                    IDindex = i;
            }

            if (col < cnames.size())
            {

                // The link is optional, and cells without one skip this step.
                LinkedList nl = ExtendElement.findElements(td, "type", "link");
                if (nl.size() != 0)
                {
                    Element link = (Element)nl.get(0);
                    String value = link.getAttribute("onclick");
                    //注意此处添加的是第一列的值
                    value = value.replaceAll("point=", "point=" + datas[row + 1][0]);
                    link.setAttribute("onclick", value);
                }

                // The display column's entry in enames is looked up in the header row; a name
                // absent from the result leaves the cell empty.
                int index = DBTools.indexOf(datas[0], (String)this.enames.get(col));
                if (index != -1)
                    ExtendElement.replaceElementContext(td, doc.createTextNode(datas[row + 1][index]));
                else
                    ExtendElement.replaceElementContext(td, doc.createTextNode(""));
            }

            else if (col == cnames.size())
            {

                Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
                String str = e.getAttribute("onclick");
                str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
                str = str.replaceAll("templatename=", "templatename=" + form);
                e.setAttribute("onclick", str);
            }

            else if (col == cnames.size() + 1)
            {
                Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
                String str = e.getAttribute("onclick");
                str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
                str = str.replaceAll("tablename=", "tablename=" + tableName);
                e.setAttribute("onclick", str);
            }

            else if (col == cnames.size() + 2)
            {
                Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
                String str = e.getAttribute("onclick");
                str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
                str = str.replaceAll("templatename=", "templatename=" + form);
                e.setAttribute("onclick", str);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getColumnCount()
    {
        // Without the edit right the delete and modify columns are dropped, leaving the data
        // columns plus detail.
        if (hasRight)
            return cnames.size() + 3;
        else
            return cnames.size() + 1;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////	

    public void updatePageElement(HTMLBasicComponent c) throws Exception
    {

        super.updatePageElement(c);

        LinkedList list = ExtendElement.findElements(component.getElement(), "type", "add");
        if (list.size() > 0)
        {
            Element e = (Element)list.get(0);
            String click = e.getAttribute("onclick");
            // The parentid is filled in before the edit check; users without the edit right then
            // lose the button.
            click = click.replaceAll("parentid=", "parentid=" + res.getID());
            e.setAttribute("onclick", click);
            if (!hasRight)
                e.getParentNode().removeChild(e);
        }
    }

    /**
     * Does nothing here, so calls leave the rows in their current order.
     */
    public void sort(String key)
    {
    }

    public boolean getOrderBy()
    {
        return orderby;
    }

    /**
     * Each call flips the order direction, so two calls restore it.
     */
    public void setOrderBy()
    {
        orderby = !orderby;
    }

    public void reverseSort(String key)
    {
    }

    /**
     * This class only ever sets issort to true.
     */
    public void setsort()
    {
        issort = true;
    }

    public boolean getsort()
    {
        return issort;
    }

    public String getsortname()
    {
        return sortname;
    }

}
