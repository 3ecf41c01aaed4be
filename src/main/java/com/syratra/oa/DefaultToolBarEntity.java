/*
 * Persistent toolbar record whose tools are stored as an id string in the "f_tools" attribute and
 * mirrored in the in-memory functions list. createRelation rebuilds the list from that string.
 * addTool and removeTool change the list, regenerate the string from it and save immediately,
 * which keeps the two aligned. Rows live in the "t_defaulttoolbar" table.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class DefaultToolBarEntity extends BasicEntity implements ToolBarInterface
{
    private static final long serialVersionUID = 6835262199121509067L;
    /**
     * Tools in toolbar order; empty until createRelation loads it from "f_tools".
     */
    protected LinkedList functions = new LinkedList();

	public DefaultToolBarEntity()
    {
    }

    /**
     *
     * @param attrs Hashtable
     */
	public DefaultToolBarEntity(Hashtable attrs)
    {
        super(attrs);
    }

    /**
     * 创建关系
     */
	public void createRelation()
    {
        String tools = (String)getAttributes().get("f_tools");
        // Replaces the list wholesale with the entities resolved from the stored id string.
        functions = EntityManager.getEntities(tools);
    }

    /**
     * 增加一个工具
     * @param tool ToolEntity
     */
	public void addTool(ToolEntity tool) throws Exception
    {
        functions.add(tool);
        // The whole string is rebuilt from the list rather than appended to, so order and removals
        // carry through.
        String tools = Tools.entitiesToIDString(functions.iterator());

        this.attributes.put("f_tools",tools);
        this.update();
    }

    /**
     * 移除一个工具
     * @param tool ToolEntity
     */
	public void removeTool(ToolEntity tool) throws Exception
    {
        //重新构造functions
        functions.remove(tool);
        //生成新的工具栏目
        String tools = Tools.entitiesToIDString(functions.iterator());

        this.attributes.put("f_tools",tools);
        this.update();
    }

    /**
     * 返回工具的列表
     * @return LinkedList
     */
	public LinkedList getTools()
    {
        // Returns the live field itself, so changes made through it reach "f_tools" only when the
        // next addTool or removeTool rewrites it.
        return functions;
    }

    /**
     * 保存自己的Entity
     */
        public void insert() throws Exception
    {
                // Puts the target table into the attributes before the base insert runs.
                this.attributes.put("tablename","t_defaulttoolbar");
                super.insert();
    }

    /**
     * 保存自己的Entity
     */
        public void update() throws Exception
    {
                // Writes directly to the table by id without calling the parent update.
                DBTools.update("t_defaulttoolbar",this.getID(),this.getAttributes());
    }

    /**
     * 返回所有的functionid
     * @return LinkedList
     */
        public LinkedList getFunctionIDs(LinkedList tools)
    {
        // Maps each tool to its function id, keeping order and duplicates; an empty list gives an
        // empty result.
        LinkedList list = new LinkedList();

        Iterator iter = tools.iterator();

        while(iter.hasNext())
        {
            ToolEntity tool = (ToolEntity)iter.next();
            String functionid = tool.getFunctionID();

            list.add(functionid);
        }
        return list;
    }

}
