/*
 * Style entity whose insertion assigns a fresh id from SequenceFind, writes the row and registers
 * the instance with EntityManager.
 */
package com.syratra.oa;

import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.SimpleEntity;

import java.util.Hashtable;

/**
 * 风格实体。
 *
 */
public class StyleEntity extends SimpleEntity {

	private static final long serialVersionUID = -7805572788897904314L;

	public StyleEntity(){
		super();
	}

	public StyleEntity(Hashtable attr) {
		super(attr);
	}

	//覆盖父类insert方法，如果实体延迟加载，只需插入到数据库，否则还需要把实例注册到实体管理器中。
	public void insert() throws Exception {
		insertToDB();
		EntityType type = EntityTypeFactory.getInstance().getEntityType(entityType);
		// If the type is missing or not lazy, EntityManager.add also keeps the instance in memory.
		if (type == null || !type.isLazy()) {
			EntityManager.getInstance().add(this);
		}
	}

	public void insertToDB(boolean createTable) {
		try {
			// The id is overwritten on every call, so each insert gets a new sequence number.
			String id = Integer.toString(SequenceFind.getID());
			attributes.put("id", id);
			EntityManager.getInstance().insertToDB(this, createTable);
			EntityManager.getInstance().add(this);
		} catch (Exception e) {
			// Checked failures are rethrown as RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
