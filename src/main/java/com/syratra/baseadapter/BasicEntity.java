/*
 * Base entity whose state is a Hashtable of attributes. It persists through EntityManager and
 * DBTools and mirrors each add, update and delete to the remote sync servers over RMI. The no-arg
 * constructor takes two values from SequenceFind for "id" and "selfid". The Hashtable constructor
 * copies the given attributes and reads the type, table name and "abonumber" from them.
 * saveOrUpdate chooses between insert and update by looking the ID up in EntityManager.
 */
package com.syratra.baseadapter;

import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.telvalia.entity.EntityTypeNotFoundException;
import com.telvalia.serialnumber.IncreaseSerialFactory;
import com.telvalia.serialnumber.IncreaseSerialNumber;
import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.dbtools.DataConvert;
import com.syratra.synchronserver.SynchronServerGather;
import com.syratra.synchronserver.SynchronServerRMI;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 实体基类
 */
public abstract class BasicEntity implements Entity, DataConvert, Cloneable {

	private static final Logger log = Logger.getLogger(BasicEntity.class);

	private static final long serialVersionUID = -350048470183367579L;

	protected String tableName;
	public String entityType;

	public Hashtable attributes = new Hashtable();// 存放实体的属性

	/**
	 * Parsed from the "abonumber" attribute; expirationNumber looks values up here by
	 * serial-number name.
	 */
	protected Map numbers = new HashMap();

	public BasicEntity() {
		try {
			// Two separate getID calls fill "id" and "selfid". Any failure is rethrown unchecked,
			// so no entity is built without them.
			String id = Integer.toString(SequenceFind.getID());
			attributes.put("id", id);
			id = SequenceFind.getID() + "";
			attributes.put("selfid", id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public BasicEntity(Hashtable attr) {
		attributes.putAll(attr);
		// Null when the attributes lack these keys; getTableName later retries the "tablename"
		// attribute.
		entityType = (String) attr.get("entitytype");
		tableName = (String) attr.get("tablename");
		numbers = StringHelper.parseAttributes((String) attr.get("abonumber"));
	}

	/**
	 * 将实体插入实体管理器和数据库中
	 * 
	 * @throws Exception
	 */
	public void insert() throws Exception {
		// The database write comes first. If it throws, the entity is neither cached nor
		// synchronised.
		insertToDB();
		log.debug("insert, id=" + getID());
		EntityType type = null;
		try {

			// An unknown type is swallowed and leaves type null, which is handled like a non-lazy
			// type. Only lazy types skip the in-memory cache and the sync servers.
			type = EntityTypeFactory.getInstance().getEntityType(entityType);
		} catch (EntityTypeNotFoundException e) {

		}
		if (type == null || !type.isLazy()) {
			EntityManager.getInstance().add(this);
			synchron("add");
		}
	}

	/**
	 * 通过EntityManager类的insertToDB方法进行数据记录入库;
	 * 
	 */
	public void insertToDB(boolean createTable) {
		try {
			EntityManager.getInstance().insertToDB(this, createTable);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void insertToDB() {
		this.insertToDB(true);
	}

	/**
	 * 更新数据库中对应的数据单元
	 * 
	 * @throws Exception
	 */
	public void update() throws Exception {
		if (tableName == null || tableName.equals("")) {
			tableName = (String) this.attributes.get("tablename");
		}
		DBTools.update(tableName, getID(), getAttributes());
		synchron("update");
	}

	/**
	 * 删除数据库中相应的数据，同时删除实体管理器中相应的实体
	 * 
	 * @throws Exception
	 */
	public void delete() throws Exception {
		// Reads the tableName field directly, without the attribute fallback that getTableName and
		// update use.
		EntityManager.getInstance().remove(this);
		DBTools.delete(tableName, getID());
		synchron("delete");
	}

	/**
	 * 通知其他同步服务器(properties.xml 的 SynchronIps)添加、更新或删除这个实体；
	 * 调用失败的服务器下次重新查找
	 */
	private void synchron(String action) {
		SynchronServerGather gather = SynchronServerGather.getInstance();
		// Iterates a copy of the server map because a failing server is removed from the gather
		// inside the loop.
		Iterator iter = new HashMap(gather.getSynchronServers()).entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			SynchronServerRMI server = (SynchronServerRMI) entry.getValue();
			try {
				// Any action other than "add" or "update" sends a delete.
				if (action.equals("add"))
					server.add(getTableName(), getAttributes());
				else if (action.equals("update"))
					server.update(getTableName(), getID(), getAttributes());
				else
					server.delete(getTableName(), getID());
			} catch (RemoteException e) {
				log.error("同步服务器" + entry.getKey() + "未能" + action + "实体" + getID(), e);
				gather.removeSynchronServer((String) entry.getKey());
			}
		}
	}

	/**
	 * 返回实体编号
	 */
	public String getID() {
		return (String) getAttributes().get("id");
	}

	public void createRelation() {

	}

	/**
	 * 返回实体的属性集合.
	 */
	public Hashtable getAttributes() {
		return attributes;
	}

	public void setTableName(String name) {
		this.tableName = name;
	}

	public String getTableName() {
		if (tableName == null || tableName.equals("")) {
			tableName = (String) this.getAttributes().get("tablename");
		}
		return tableName;
	}

	public void updateAttributes(Hashtable hashtable) throws Exception {

	}

	public void setEntityType(String entitytype) {
		this.entityType = entitytype;
	}

	public String getEntityType() {
		return entityType;
	}

	public String toString() {
		return this.getID();
	}

	// 数据入库，count为0时新数据入库外加创建表，否则仅数据入库
	public void convert(int count) {
		try {
			// Passing 0 (the first record) also creates the table; any later count only inserts.
			if (count == 0) {
				insertToDB(true);
			} else {
				insertToDB(false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void sychronUpdate(Hashtable attributes) {
		// Replaces the whole attribute table with the one passed in; entityType and tableName are
		// not refreshed from it.
		this.attributes = attributes;
	}

	public void sychronDelete() {
		// Touches only the in-memory manager, not the database or the other servers.
		EntityManager.getInstance().remove(this);
	}

	public void expirationNumber(String numbername) {
		// The name is first rewritten by StringHelper.replaceStr against this entity's attributes.
		// The result is then the key for both the numbers map and the serial factory.
		numbername = StringHelper.replaceStr(this.attributes, numbername, "*");
		String expnumber = (String) numbers.get(numbername);
		IncreaseSerialNumber isn = IncreaseSerialFactory.getInstance().getSerialNumber(numbername);
		isn.addExpirationNum(expnumber);
	}
	
	public void saveOrUpdate(){
		try{
			// The ID is quoted into the condition string. If the lookup or the update throws, the
			// entity is inserted instead. A second failure is rethrown unchecked.
			String cond = "id='"+this.getID()+"'";
			Collection coll = EntityManager.getInstance().getEntities(this.entityType,cond);
			if(!coll.isEmpty()){
				this.update();
			}else{
				this.insert();
			}
		}catch(Exception ex){
			try {
				this.insert();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
