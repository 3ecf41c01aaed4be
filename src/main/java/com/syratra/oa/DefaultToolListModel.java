/*
 * Table model that lists tools with an editable serial-number field and saves new serial numbers.
 * setComponent must run first: it instantiates the PositionDataFactory class named by the
 * component's "datafactory" attribute, which init then uses to load the rows and sort them
 * numerically by "f_serialnumber". service handles the "serialnumber" action by treating each
 * request parameter name as an entity id. This works because modifyCellValue names each input
 * after its row's entity id.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.tools.EntityComparator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *默认工具列表模型
 */
public class DefaultToolListModel implements HTMLTableModel
{
    //全部数据
    protected List datas = null;
    /**
     * Created reflectively in setComponent and must be set before init uses it.
     */
    private PositionDataFactory dataFactory = null;
    protected HTMLBasicComponent component = null;
    protected String action = null;

    /**
     * 初始化组件模型
     * @param request HttpServletRequest
     */
    public void init(final HttpServletRequest request) throws Exception
    {
        datas = dataFactory.getData(request);
        // The sorted order is the order modifyCellValue's row index refers to.
        Collections.sort(datas,new EntityComparator("f_serialnumber",EntityComparator.NUMBER_MODE));
    }

    /**
     *设置组件
     * @param component HTMLBasicComponent
     */
    public void setComponent(final HTMLBasicComponent component)
    {
        try
        {
            this.component = component;

            String fname = this.component.getElement().getAttribute("datafactory");
            // The named class needs an accessible no-argument constructor; checked reflection
            // errors are wrapped unchecked.
            dataFactory = (PositionDataFactory)Class.forName(fname).newInstance();
        }catch(ClassNotFoundException ex)
        {
            throw new RuntimeException(ex);
        }catch(IllegalAccessException ex)
        {
            throw new RuntimeException(ex);
        }catch(InstantiationException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 根据模型的值更新页面
     * @param c HTMLBasicComponent
     * @throws Exception
     */
    public void updatePageElement(final HTMLBasicComponent c) throws Exception
    {
    }


    /**
     *业务逻辑控制器
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    public void service(final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
        action = request.getParameter("action");

        if(action != null && action.equals("serialnumber"))
        {
            // Every parameter name, including "action", is looked up as an entity id;
            // insertSerialNumber decides which ones are written.
            Map map = request.getParameterMap();

            Iterator it = map.keySet().iterator();
            insertSerialNumber(it,map);
        }
    }

    protected void insertSerialNumber(final Iterator it,final Map map) throws Exception
    {
        while(it.hasNext())
        {
            String name = (String)it.next();
            BasicEntity entity = (BasicEntity)EntityManager.getInstance().getObject(name);
            //判断这个实体是不是在分配过来的数据中
            if(datas.contains(entity))
            {
                // Only the first value of a repeated parameter is stored; e.g. a parameter 12=3
                // sets serial number 3 on entity 12.
                String value = ((String[])map.get(name))[0];

                entity.getAttributes().put("f_serialnumber",value);

                entity.update();
            }
        }
        // The confirmation is shown once after the loop, even when no parameter matched a row.
        component.getPage().showMessage("alert('设置成功！')");
    }


    /**
     *修改单元格的数据
     * @param td Element
     * @param doc Document
     * @param row int
     * @param col int
     */
    public void modifyCellValue(final Element td,final Document doc,final int row,final int col)
    {
        // row indexes the sorted datas list; column 1 gets the serial input, column 2 the tool's
        // display text, and other columns keep the template content.
        BasicEntity toolentity = (BasicEntity)datas.get(row);

        if(col == 1)
        {
            //设置值
            Element input = (Element)ExtendElement.findElements(td,"serialnumber","serialnumber").get(0);
            // Naming the input after the entity id is what lets insertSerialNumber map posted
            // values back to entities.
            input.setAttribute("name",toolentity.getID());
            String value = (String)toolentity.getAttributes().get("f_serialnumber");
            // Null and empty both render as an empty value attribute.
            if(value == null || value.equals(""))
            {
                value = "";
            }
            input.setAttribute("value",value);
        }else if(col == 2)
        {
            String name = toolentity.toString();
            ExtendElement.replaceElementContext(td,name);
        }
    }

    /**
     * 得到当前的行数
     * @return int
     */
    public int getRowCount()
    {
        return datas.size();
    }

    /**
     * 得到一行的列数
     * @return int
     */
    public int getColumnCount()
    {
        return 4;
    }

    /**
     * 得到显示列的名字
     * @param col int
     * @return String
     */
    public String getColumnName(final int col)
    {
        return "";
    }

    /**
     * 得到列的类型
     * @param col int
     * @return String
     */
    public String getType(final int col)
    {
        String[] types =
                {"space","checkbox","td","space",};
        // Four entries match getColumnCount; a column outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return types[col];
    }

    /**
     *设定查询条件
     * @param condition String  查询的条件
     */
    public void setCondition(final String condition)
    {
    }

    public String getColumnEname(int col)
    {
        return "";
    }

    public Object getDatas()
    {
        return null;
    }
}
