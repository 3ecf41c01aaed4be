/*
 * Represents a content title entity stored in table t_title, kept in the shared EntityManager
 * cache and linked both ways to its Content block. Its column values live in the attributes table.
 * The style name is a separate field copied from the content's titlestyles value, so update never
 * writes it. insert, update, delete and remove act on the database, while sychronDelete touches
 * only the cache and sychronUpdate only the attributes and links.
 */
package com.syratra.website;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

/**
 * 页面标题的实现
 */

public class Title implements Entity {

    private static final long serialVersionUID = 2267142210639949370L;

    private Content content; //内容标题所属内容块
    private String style; //内容标题的样式
    /**
     * Holds the column values, keyed by column name, that are written to the table.
     */
    private Hashtable attributes = new Hashtable();

    //构造函数

    public Title()
    {
        try
        {
            // A new title takes its id from the sequence; on failure the error is printed and no
            // id is set.
            String id = Integer.toString(SequenceFind.getID());
            attributes.put("id", id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Title(Hashtable attributes)
    {
        // The given table is kept as is, not copied, and its contentid must name a cached Content
        // for the link below to succeed.
        this.attributes = attributes;
        setSelfToContent();
    }

    private void setSelfToContent()
    { 
    	//建立内容标题与其所属内容块之间联系
    
        content = (Content)EntityManager.getInstance().getObject((String)this.attributes.get("contentid"));
        content.setTitle(this);
        //将内容块中的页面样式赋予内容标题中去
        this.setStyleName((String)content.getAttributes().get("titlestyles"));
    }

    ///////////////////////////////////////////////////////////////////////////////

    public void insert() throws Exception
    {

        // content must already be set through setContent before insert. contentid is stored just
        // ahead of the row write, so the row carries the link.
        EntityManager.getInstance().add(this);

        //建立内容标题与其所属内容块之间联系
        content.setTitle(this);

        this.attributes.put("contentid", content.getID());
        DBTools.insert("t_title", this.getAttributes());
    }

    public void update() throws Exception
    {
        DBTools.update("t_title", getID(), getAttributes());
    }

    public void delete() throws Exception
    {
        DBTools.delete("t_title", getID());
    }

    public String getID()
    {
        return (String)this.attributes.get("id");
    }

    public void createRelation()
    {
    }

    public Hashtable getAttributes()
    {
        return this.attributes;
    }

    //////////////////////////////////////////////////////////////////////////////////////

    public void setContent(Content content)
    {
        this.content = content;
    }

    public Content getContent()
    {
        return this.content;
    }

    public void remove() throws Exception
    {
        // Drops the title from the cache first, then deletes its row.
        EntityManager.getInstance().remove(this);
        this.delete();
    }

    ///////////////////////////////////////////////////////////////////////////////////

    //获取内容标题的内容值
    public String getTitleContent()
    {
        return (String)(this.getAttributes().get("content"));
    }

    //设置内容标题的内容值
    public void setTitleContent(String content)
    {
        this.getAttributes().put("content", content);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //获取内容标题的页面样式
    public String getStyleName()
    {
        return this.style;
    }

    //设置内容标题的页面样式
    public void setStyleName(String styleName)
    {
        this.style = styleName;
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public void sychronDelete()
    {

        //将当前内容标题从缓冲中删除
        EntityManager.getInstance().remove(this);
    }

    /**
     * Replaces the attributes with the given table, then relinks to the Content named by its
     * contentid and refreshes the style from it.
     */
    public void sychronUpdate(Hashtable attributes)
    {
        this.attributes = attributes;
        setSelfToContent();
    }

    public String getTableName()
    {
        return "t_title";
    }
}
