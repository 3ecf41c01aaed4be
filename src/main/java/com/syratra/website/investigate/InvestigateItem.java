/*
 * Represents one answer option of a poll; its fields live in a string map that mirrors a row of
 * the t_investigate table, with "count" holding the vote tally as text. A new item needs init
 * first, which takes the owning column from the "columnid" request parameter. The first non-empty
 * updateAttributes then inserts the row, links the item to that column and clears the pending
 * parent. Later saves, votes and percentage queries share that map and the column's item
 * collection.
 */
package com.syratra.website.investigate;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.website.Column;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvestigateItem extends AdvancedSimpleEntity {

	private static final long serialVersionUID = -2621229796620879602L;

	private Column column = null;

	/**
	 * Values are strings; the no-arg constructor seeds "count" with "0" so increase and getPersent
	 * can parse it.
	 */
	private Hashtable attributes = new Hashtable();

	/**
	 * Non-null only between init and the first real save, marking an item that still needs
	 * inserting.
	 */
	private String parentID;

	public InvestigateItem() {
		super();
		attributes.put("count", "0");
	}

	public InvestigateItem(Hashtable attributes) {
		this.attributes = attributes;
	}

	private void addIntoColumn() {
		this.column = (Column) EntityManager.getInstance().getObject(
				(String) attributes.get("parentid"));
		if (column != null) {
			column.addInvestigateItem(this);
		}
	}

	/**
	 * The id goes into the map before registering and inserting, since getID and the row key both
	 * read it from there.
	 */
	public void insert() throws Exception {
		String id = Integer.toString(SequenceFind.getID());
		attributes.put("id", id);
		EntityManager.getInstance().add(this);
		DBTools.insert("t_investigate", attributes);
	}

	public void update() throws Exception {
		DBTools.update("t_investigate", this.getID(), attributes);
	}

	public void delete() throws Exception {
		EntityManager.getInstance().remove(this);
		// The column must already be set by init, createRelation or setColumn.
		this.column.getInvestigate().remove(this);
		DBTools.delete("t_investigate", this.getID());
	}

	public String getID() {
		return (String) attributes.get("id");
	}

	public void createRelation() {
		addIntoColumn();
	}

	public Hashtable getAttributes() {
		return attributes ;
	}

	public void updateAttributes(Hashtable newAttributes) throws Exception {
		// a form only opened, not yet sent, saves nothing
		if (newAttributes.isEmpty()) {
			return;
		}
		// first save of a new item: persist it and attach it to its column
		if (this.parentID != null) {
			insert();
			// parentid is added after insert, so the inserted row lacks it and the update below
			// writes it with the submitted fields.
			attributes.put("parentid", this.parentID);
			this.column.addInvestigateItem(this);
			parentID = null;
		}
		attributes.putAll(newAttributes);
		update();
	}

	public Iterator getOptions(String name) throws Exception {
		return null;
	}

	public void init(HttpServletRequest request) throws Exception {
		if (parentID == null) {
			parentID = request.getParameter("columnid");
		}
		if (parentID != null) {
			column = (Column) EntityManager.getInstance().getObject(this.parentID);
		}
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
	}

	public void setComponent(HTMLBasicComponent component) {
	}

	public void updatePageElement(HTMLBasicComponent component)
			throws Exception {
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	/**
	 * Synchronized so concurrent votes on this item cannot lose an increment between parse and
	 * store.
	 */
	public synchronized void increase() throws Exception {
		String countValue = (String)attributes.get("count") ;
		int count = Integer.parseInt(countValue);
		count++ ;
		attributes.put("count" , Integer.toString(count)) ;
		update() ;
	}

	public String getPersent() {
		double sum = 0 ;
		double count = 0 ;
		column = this.getColumn() ;
		Iterator iter = column.getInvestigate().iterator() ;
		while(iter.hasNext()){
			InvestigateItem item = (InvestigateItem)iter.next() ;
			sum += Double.parseDouble((String)item.getAttributes().get("count")) ;
		}
		count = Double.parseDouble((String)attributes.get("count")) ;
		// A zero total gives 0 instead of dividing by zero; e.g. counts 1 and 2 give this item
		// 1/3, then 33.33..., cut at the dot to "33%".
		double percent = sum == 0 ? 0 : count / sum ;
		percent = percent * 100;
		String str = Double.toString(percent) ;
		str = str.substring(0 , str.indexOf(".")) ;
		str += "%" ;
		return str ;
	}

	public String getContent(){
		return (String)attributes.get("content") ;
	}

	/**
	 * Only in-memory links change; the database row stays.
	 */
	public void sychronDelete() {
		this.deleteRelation() ;
		EntityManager.getInstance().remove(this) ;
	}

	/**
	 * A new "parentid" in the replaced map moves the item to that column.
	 */
	public void sychronUpdate(Hashtable attributes) {
		this.deleteRelation() ;
		this.attributes = attributes ;
		this.addIntoColumn() ;
	}
	
	private void deleteRelation(){
		if(column != null){
			column.getInvestigate().remove(this) ;
		}
	}
}
