/*
 * Keeps entities read from configured database tables in one shared in-memory list and answers
 * lookups against that list, against the database directly, or against a buffer tied to the
 * current servlet request. load() reads the child elements of the first "entity" element in the
 * properties document, registers each table with EntityTypeFactory, loads the rows of non-lazy
 * existing tables into the list, and then asks every loaded entity to build its relations. Lazy
 * entity types are fetched on demand and cached in a collection stored as the "entities" attribute
 * of the request bound to the current thread. The constructor publishes itself through a static
 * field, so getInstance() returns the last instance built. Many list lookups are synchronized on
 * this instance.
 */
package com.syratra;

import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.telvalia.util.ObjectHelper;
import com.telvalia.util.ThreadLocals;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.Complete;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.oa.EncryptMachine;
import com.syratra.oa.GetEncryptMachineTool;
import com.syratra.resource.Resource;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/**
 * Acts as both Manager and the RMI remote interface; extending UnicastRemoteObject exports the
 * instance for remote calls when it is constructed.
 */
public class EntityManager extends UnicastRemoteObject implements Manager,
		Serializable, EntityManagerRMI {
	private static final long serialVersionUID = 8687688515346497348L;
	
	/**
	 * Resident entities: every row of each non-lazy configured table that exists, plus entities
	 * added later through add or synchronAdd. Lookups scan it in insertion order, so the first
	 * match wins.
	 */
	private LinkedList objects = new LinkedList();

	/**
	 * Maps each configured model class name to its table name; createObject fills it, and a later
	 * registration of the same class replaces the earlier table.
	 */
	private Map classNameAndTableNames = new HashMap();

	/**
	 * Complete objects handed in by addComplete, kept in insertion order until clearComplete
	 * empties them.
	 */
	private Collection completes = new LinkedList();

	/**
	 * Most recently constructed manager, returned by getInstance and used by the static
	 * getEntities(String).
	 */
	private static EntityManager self;

	/**
	 * Publishes this instance before load runs, so getInstance already returns it while its entity
	 * list is still empty.
	 */
	public EntityManager() throws Exception {
		self = this;
	}

	/**
	 * Each element child of the first entity element describes one table and goes to createObject;
	 * text and comment nodes between them are skipped. Relations are built only after every table
	 * is loaded, so an entity can reach entities from tables listed after its own. With no entity
	 * element, item(0) is null and getChildNodes throws NullPointerException.
	 */
	public void load() throws Exception {
		System.out.println("begin VerifyLicence");

		Document doc = PropertiesService.getDocument();

		NodeList list = doc.getElementsByTagName("entity");
		System.out.println("objectmanager length:" + list.getLength());

		Node tag = list.item(0);
		NodeList children = tag.getChildNodes();
		System.out.println("children length:" + children.getLength());
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) children.item(i);
				System.out.println("child node element" + child.toString());
				createObject(child);
			}
		}

		createRelations();
	}

	/**
	 * Runs once all tables are in the list, letting each resident entity link itself to others.
	 */
	private void createRelations() {
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			entity.createRelation();
		}
	}

	/**
	 * Returns the first SimpleEntity whose ename equals the given name, or null. Because it goes
	 * through getObjects, it also queries every table EntityTypeFactory maps to the SimpleEntity
	 * class, with resident matches placed first.
	 */
	public synchronized SimpleEntity getUserForLoginName(String ename)
			throws Exception {
		SimpleEntity se = null;
		LinkedList list = getObjects("com.syratra.baseadapter.SimpleEntity",
				"ename", ename);
		if (list.size() > 0) {
			se = (SimpleEntity) list.get(0);
		}
		return se;
	}

	/**
	 * Searches resident entities only and returns the first whose ID equals id, or null. Any
	 * exception from getID or equals, such as a null ID, becomes a RuntimeException whose message
	 * is that entity's attribute table, which identifies the entity.
	 */
	public synchronized Object getObject(String id) {
		Iterator iterator = objects.iterator();
		while (iterator.hasNext()) {
			Entity entity = (Entity) iterator.next();
			try {
				if (entity.getID().equals(id)) {
					return entity;
				}
			} catch (Exception e) {
				throw new RuntimeException(entity.getAttributes().toString());
			}
		}
		return null;
	}

	/**
	 * Same filter as the resident half of getObjects(String, Hashtable) but never queries the
	 * database; an unknown class name surfaces as a RuntimeException wrapping
	 * ClassNotFoundException.
	 */
	public synchronized LinkedList getObjectsInResident(String className, Hashtable ht) {
		try {
			LinkedList list = new LinkedList();
			Iterator it = objects.iterator();
			while (it.hasNext()) {
				Entity entity = (Entity) it.next();
				// isInstance means subclasses of the named class match as well.
				if (Class.forName(className).isInstance(entity)) {
					if (isSame(entity, ht)) {
						list.add(entity);
					}
				}
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Collects resident instances of the class whose attributes equal every entry of ht, then
	 * appends rows loaded from each table EntityTypeFactory lists for the class. The two halves
	 * are not merged, so the result can hold a resident object and a freshly built copy of the
	 * same row.
	 */
	public synchronized LinkedList getObjects(String className, Hashtable ht)
			throws Exception {
		LinkedList list = new LinkedList();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (Class.forName(className).isInstance(entity)) {
				if (isSame(entity, ht)) {
					list.add(entity);
				}
			}
		}
		// Only when the class is mapped to at least one table is the database queried; otherwise
		// the result is resident entities alone.
		Iterator iter = EntityTypeFactory.getInstance()
				.getTableNamesByClassName(className);
		if (iter.hasNext()) {
			list.addAll(getObject(iter, className, ht));
		}
		return (list);
	}

	/**
	 * Registers the entity type from the element when EntityTypeFactory does not know it yet,
	 * using its tablename, model, entitytype and isLazy attributes, which also loads a non-lazy
	 * existing table into the resident list. The search itself then looks only at resident
	 * BasicEntity objects.
	 */
	public List getEntities(String entityType, Map ht, Element element) {
		// register the entity type from the element when it is not known yet
		if (!EntityTypeFactory.getInstance().contains(entityType)) {
			String table = element.getAttribute("tablename");
			String className = element.getAttribute("model");
			String types = element.getAttribute("entitytype");
			String lazy = element.getAttribute("isLazy");
			createObject(element, table, className, types, lazy);
		}

		// Copies the map into a Hashtable to reach the resident-only overload; a null key or value
		// in ht throws NullPointerException here.
		return getEntities(entityType, new Hashtable(ht));
	}

	public List getEntities(String entityType, String name, String value,
			Element element) {
		Map ht = new HashMap();
		ht.put(name, value);
		return getEntities(entityType, ht, element);
	}

	public List getEntities(String entityType, Element element) {
		Map ht = new HashMap();
		return getEntities(entityType, ht, element);
	}

	/**
	 * Keeps resident BasicEntity objects whose entity type equals entityType and whose attributes
	 * match ht exactly; other classes and entities with a null type are skipped. An empty ht
	 * returns every entity of the type.
	 */
	public synchronized LinkedList getEntities(String entityType, Hashtable ht) {
		LinkedList list = new LinkedList();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof BasicEntity) {
				String type = ((BasicEntity) entity).getEntityType();
				if (type != null && type.equals(entityType)) {
					if (isSame(entity, ht)) {
						list.add(entity);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Like getObjects(String, Hashtable), but the resident half keeps an entity when at least one
	 * entry of ht matches, so an empty ht keeps no resident entity. The database half uses the
	 * same condition helper as getObjects. This method does not synchronize.
	 */
	public LinkedList getPartObjects(String className, Hashtable ht)
			throws Exception {
		LinkedList list = new LinkedList();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (Class.forName(className).isInstance(entity)) {
				if (isPartSame(entity, ht)) {
					list.add(entity);
				}
			}
		}
		Iterator iter = EntityTypeFactory.getInstance()
				.getTableNamesByClassName(className);
		if (iter.hasNext()) {
			list.addAll(getObject(iter, className, ht));
		}
		return (list);
	}

	/**
	 * cases true compares values exactly and cases false ignores case; in both modes a password
	 * entry is encrypted before comparison. The database half is built the same way whatever cases
	 * is.
	 */
	public synchronized LinkedList getObjects(String className, Hashtable ht,
			boolean cases) throws Exception {
		LinkedList list = new LinkedList();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (Class.forName(className).isInstance(entity)) {
				if (isSame(entity, ht, cases)) {
					list.add(entity);
				}
			}
		}
		Iterator iter = EntityTypeFactory.getInstance()
				.getTableNamesByClassName(className);
		if (iter.hasNext()) {
			list.addAll(getObject(iter, className, ht));
		}
		return (list);
	}

	/**
	 * Concatenates rows loaded from every table name the iterator yields, in iterator order,
	 * consuming the iterator.
	 */
	private synchronized LinkedList getObject(Iterator names, String classname,
			Hashtable ht) {
		LinkedList result = new LinkedList();
		while (names.hasNext()) {
			result.addAll(loadEntities(classname, (String) names.next(), ht));
		}
		return result;
	}

	/**
	 * Adds a where clause only when the condition helper returns a non-empty string, so an empty
	 * map loads the whole table. An SQLException is printed and yields an empty list; any other
	 * exception is rethrown unchecked.
	 */
	private Collection loadEntities(String className, String tableName,
			Map condition) {
		try {
			String sql = "select * from " + tableName;
			String sqlCondition = DBTools.hashtableToSQLLikeCondition(condition);
			if (!sqlCondition.equals("")) {
				sql += " where " + sqlCondition;
			}
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return ObjectHelper.newObjects(data, className);
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return new LinkedList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized LinkedList getObjects(String className)
			throws Exception {
		Hashtable condition = new Hashtable();
		return getObjects(className, condition);
	}

	/**
	 * Single-attribute shortcut; a null name or value throws NullPointerException from
	 * Hashtable.put.
	 */
	public synchronized LinkedList getObjects(String className, String name,
			String value) throws Exception {
		Hashtable attrs = new Hashtable();
		attrs.put(name, value);
		return getObjects(className, attrs);
	}

	/**
	 * Resident-only lookup by one attribute for entities of the given type.
	 */
	public LinkedList getEntities(String entityType, String name, String value) {
		Hashtable attrs = new Hashtable();
		attrs.put(name, value);
		return getEntities(entityType, attrs);
	}

	/**
	 * First resident entity of the type whose attribute name equals value, or null.
	 */
	public Entity getEntity(String entityType, String name, String value) {
		List l = getEntities(entityType, name, value);
		if (l.size() > 0) {
			return (Entity) l.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Always reads the type's table from the database and ignores resident entities. No entitytype
	 * filter is added, so rows of other types stored in the same table are returned too. Every
	 * exception, SQLException included, becomes a RuntimeException.
	 */
	public Collection getEntitiesFromDB(String entityType, Map condition) {
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			String tableName = type.getTableName();
			String sCond = DBTools.hashtableToSQLCondition(condition, false);
			String sql = "select * from " + tableName + " where " + sCond;
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return ObjectHelper.newObjects(data, type.getClassName());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Collection getEntitiesFromDB(String entityType, String name,
			String value) {
		Map cond = new HashMap();
		cond.put(name, value);
		return getEntitiesFromDB(entityType, cond);
	}

	public Iterator getEntities(String entityType, String name, String value,
			DBTools dbtool) {
		Map map = new HashMap();
		map.put(name, value);
		return getEntities(entityType, map, dbtool);
	}

	/**
	 * Streams rows instead of loading them all: the condition is joined with an entitytype filter,
	 * the query runs on the caller's DBTools, and EntityIterator builds one object per next call.
	 * The ResultSet stays open while the iterator is used, and this method does not close it.
	 */
	public Iterator getEntities(String entityType, Map condition, DBTools dbtool) {
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			String tableName = type.getTableName();
			String qcon = DBTools.hashtableToSQLCondition(condition, false);
			qcon = DBTools.connectCondition(qcon, "entitytype='" + entityType
					+ "'");
			String sql = "select * from " + tableName + " where " + qcon;
			ResultSet set = dbtool.querySet(sql);
			return new EntityIterator(set, type.getClassName());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Picks the source from the type's lazy flag. Non-lazy types are answered from the resident
	 * list with entitytype added to the condition. Lazy types are searched in the request buffer
	 * first and, only when nothing there matches, read from the database and appended to the
	 * buffer, so a repeat call with the same condition in the same request reuses those objects.
	 */
	public Collection getEntities(String entityType, Map condition,
			HTMLPage request) {
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			// non-lazy types are kept resident in memory
			if (!type.isLazy()) {
				String className = type.getClassName();
				Hashtable ht = new Hashtable(condition);
				ht.put("entitytype", entityType);
				return getObjectsInResident(className, ht);
			}
			else {
				// lazy types: look in the request buffer first, then load from the database
				Collection result = new LinkedList();
				result = findEntityFromMemory(entityType, condition, request);
				// An empty buffer result always leads to a database query, so a condition that
				// matches nothing in the database is queried again on every call.
				if (result.size() != 0) {
					return result;
				} else {
					result = getEntitiesFromDB(entityType, condition);
					addEntityToBuffer(result, request);
					return result;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public Collection getEntities(String entityType, String name, String value,
			HTMLPage request) {
		Map cond = new HashMap();
		cond.put(name, value);
		return getEntities(entityType, cond, request);
	}

	/**
	 * Returns the per-request buffer stored as the entities attribute of the servlet request bound
	 * to the current thread, creating and storing an empty list on first use. With no bound
	 * request a new list is returned each time, so nothing is cached. The page argument is not
	 * read.
	 */
	private synchronized Collection getManager(HTMLPage page) {
		HttpServletRequest request = (HttpServletRequest) ThreadLocals.request
				.get();
		if (request == null) {
			return new LinkedList();
		}
		Collection manager = (Collection) request.getAttribute("entities");
		if (manager == null) {
			manager = new LinkedList();
			request.setAttribute("entities", manager);
		}

		return manager;
	}

	/**
	 * Keeps buffered entities whose entitytype attribute equals entityType and whose attributes
	 * match every condition entry exactly. A buffered entity without an entitytype attribute
	 * throws NullPointerException.
	 */
	private Collection findEntityFromMemory(String entityType, Map condition,
			HTMLPage request) {
		Collection result = new LinkedList();
		Collection buffer = getManager(request);
		Iterator iter = buffer.iterator();
		while (iter.hasNext()) {
			Entity findObj = (Entity) iter.next();
			String entitytype = (String) findObj.getAttributes().get(
					"entitytype");
			if (entitytype.equals(entityType)) {
				if (isSame(findObj, condition)) {
					result.add(findObj);
				}
			}
		}
		return result;
	}

	/**
	 * Iterator over a ResultSet that reads one row ahead, so hasNext answers without touching the
	 * database; next turns the current row into an object through the class's Hashtable
	 * constructor.
	 */
	private class EntityIterator implements Iterator {
		private ResultSet set = null;

		private String className = null;

		private String[] colNames = null;

		/**
		 * True while the cursor sits on an unread row; updated by the ResultSet.next calls in the
		 * constructor and in next.
		 */
		private boolean hasNext = true;

		public EntityIterator(ResultSet set, String className) {
			try {
				this.set = set;
				this.className = className;
				colNames = DBTools.getColNames(this.set);
				// Moves onto the first row, so an empty result set makes hasNext false from the
				// start.
				hasNext = this.set.next();
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
		}

		public boolean hasNext() {
			return hasNext;
		}

		/**
		 * Reads the current row and advances the cursor before building the object, so hasNext is
		 * already correct for the following call.
		 */
		public Object next() {
			try {
				String[] datas = DBTools.getOneRecord(set, colNames.length);
				Map map = datasToMap(datas);
				hasNext = set.next();
				return newObject(className, new Hashtable(map));
			} catch (SQLException ex) {
				throw new RuntimeException(ex);
			}
		}

		/**
		 * Does nothing; rows are never deleted through this iterator.
		 */
		public void remove() {
		}

		/**
		 * Keys are lower-cased column names and null cells become empty strings, so columns ID and
		 * NAME with a null name give {id=..., name=""}. The empty strings are also written back
		 * into datas.
		 */
		private Map datasToMap(String[] datas) {
			Map result = new HashMap();
			for (int i = 0; i < colNames.length; i++) {
				if (datas[i] == null) {
					datas[i] = "";
				}
				result.put(colNames[i].toLowerCase(), datas[i]);
			}
			return result;
		}

	}

	/**
	 * Appends loaded entities to the request buffer without checking for ones already present.
	 */
	private void addEntityToBuffer(Collection result, HTMLPage request) {
		Collection buffer = getManager(request);
		buffer.addAll(result);
	}

	/**
	 * Page of the type's entities from start to end with no extra condition.
	 */
	public Collection getEntities(String entityType, int start, int end) {
		return getEntities(entityType, start, end, "");
	}

	/**
	 * In the LIMIT branch start is the offset and end - start the page size, so start 20 and end
	 * 30 return at most the 21st to 30th matching rows.
	 */
	public Collection getEntities(String entityType, int start, int end,
			String condition) {
		EntityType type = EntityTypeFactory.getInstance().getEntityType(
				entityType);
		return loadObjects(type.getTableName(), type.getClassName(), entityType,
				start, end, condition);
	}

	public Collection getEntities(String entityType, int start, int end,
			String condition, String order) {
		EntityType type = EntityTypeFactory.getInstance().getEntityType(
				entityType);
		return loadObjects(type.getTableName(), type.getClassName(), entityType,
				start, end, condition, order);
	}

	/**
	 * condition is raw SQL joined with an entitytype filter by connectCondition; rows come
	 * straight from the database.
	 */
	public Collection getEntities(String entityType, String condition) {
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			String tableName = type.getTableName();
			String condi = DBTools.connectCondition(condition, "entitytype='"
					+ entityType + "'");
			String sql = "select * from " + tableName + " where " + condi;
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return ObjectHelper.newObjects(data, type.getClassName());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolves the model class from the table name and runs the caller's where clause on that
	 * table; no entitytype filter is added.
	 */
	public Collection getEntitiesByTableName(String tablename, String condition) {
		try {
			String classname = EntityTypeFactory.getInstance()
					.getClassNameByTableName(tablename);
			String sql = "select * from " + tablename + " where " + condition;
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return ObjectHelper.newObjects(data, classname);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as getEntitiesByTableName except the caller names the class to instantiate, so the
	 * table need not be registered.
	 */
	public List getEntities(String tableName, String condition, Class javaClass) {
		try {
			String sql = "select * from " + tableName + " where " + condition;
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return ObjectHelper.newObjects(data, javaClass.getName());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Goes through the request-aware lookup, so a lazy type is fetched and buffered; returns the
	 * first entity with that id or null.
	 */
	public synchronized Entity getObject(String entityType, String id,
			HTMLPage request) {
		Iterator iter = getEntities(entityType, "id", id, request).iterator();
		if (iter.hasNext()) {
			return (Entity) iter.next();
		} else {
			return null;
		}
	}

	public int getEntityCount(String entityType) {
		return getEntityCount(entityType, "");
	}

	/**
	 * Builds a comma-separated list of sum terms, e.g. names [price, qty] give
	 * sum(price),sum(qty); an empty collection gives an empty string.
	 */
	public String getSQLOfSums(Collection names) {
		String result = "";
		Iterator it = names.iterator();
		while (it.hasNext()) {
			if (!result.equals("")) {
				result += ',';
			}
			result += ("sum(" + (String) it.next() + ")");
		}
		return result;
	}

	/**
	 * Parses each cell of a result row as a double; a cell that is not a number, such as an empty
	 * string, becomes 0. A null cell makes parseDouble throw NullPointerException, which is not
	 * caught.
	 */
	public double[] getDoubleOfSums(String[] sums) {
		double[] result = new double[sums.length];
		for (int i = 0; i < sums.length; i++) {
			try {
				result[i] = Double.parseDouble(sums[i]);
			} catch (NumberFormatException ex) {
				result[i] = 0;
			}
		}
		return result;
	}

	/**
	 * Runs one aggregate query with count(*) followed by one sum per name, filtered by entitytype
	 * and the caller's condition. Row 0 holds the column headers, so row 1 is the value row; names
	 * [a, b] give {count, sum(a), sum(b)}. An SQLException is printed and null is returned.
	 */
	public double[] getEntityCountAndSums(String entityType, String condition,
			Collection names) {
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			String tableName = type.getTableName();
			String sql = "select count(*)";
			String sum = getSQLOfSums(names);
			if (sum != null && !sum.equals("")) {
				sql += ("," + sum);
			}
			sql += (" from " + tableName);
			String con = "entitytype='" + entityType + "'";
			con = DBTools.connectCondition(con, condition);
			sql += (" where " + con);
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return getDoubleOfSums(data[1]);
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * data[1][0] is the single count cell below the header row; an SQLException is printed and
	 * reported as 0.
	 */
	public int getEntityCount(String entityType, String condition) {
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			String tableName = type.getTableName();
			String sql = "select count(*) from " + tableName;
			String con = "entitytype='" + entityType + "'";
			con = DBTools.connectCondition(con, condition);
			sql += (" where " + con);
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			return Integer.parseInt(data[1][0]);
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every entry of ht must equal the entity's attribute of the same name; a missing attribute
	 * fails because equals(null) is false, and an empty map matches every entity. Values must be
	 * Strings or the cast throws ClassCastException, and a null value in ht throws
	 * NullPointerException.
	 */
	public static boolean isSame(Entity entity, Map ht) {
		Iterator keys = ht.keySet().iterator();
		while (keys.hasNext()) {
			Object attrName = keys.next();
			String expected = (String) ht.get(attrName);
			String actual = (String) entity.getAttributes().get(attrName);
			if (!expected.equals(actual)) {
				return false;
			}
		}
		return true;
	}

	// true as soon as any one of the given attributes matches
	private boolean isPartSame(Entity entity, Map ht) {
		// With an empty map the loop never runs and false is returned, the reverse of isSame.
		Iterator keys = ht.keySet().iterator();
		while (keys.hasNext()) {
			Object attrName = keys.next();
			String expected = (String) ht.get(attrName);
			String actual = (String) entity.getAttributes().get(attrName);
			if (expected.equals(actual)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With cases true values must be equal exactly, and a password entry is first encrypted with
	 * "userpassword" as the second argument so it can be compared with the stored encrypted value.
	 * With cases false other attributes use equalsIgnoreCase, and a password matches when the
	 * stored value equals the encryption of the input as given or fully upper-cased; for input
	 * abc, both abc and ABC are encrypted and tried.
	 */
	private boolean isSame(Entity entity, Map ht, boolean cases) {
		// Fetched once per call, even when ht holds no password entry.
		EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();
		Iterator keys = ht.keySet().iterator();
		while (keys.hasNext()) {
			Object attrName = keys.next();
			String expected = (String) ht.get(attrName);
			String actual = (String) entity.getAttributes().get(attrName);
			if (cases) {
				if (attrName.toString().equals("password")) {
					expected = em.getEncryptData(expected, "userpassword");
					if (!expected.equals(actual)) {
						return false;
					}
				} else if (!expected.equals(actual)) {
					return false;
				}
			} else {
				// case-insensitive: the password matches either as given or upper-cased
				if (attrName.toString().equals("password")) {
					String small = em.getEncryptData(expected, "userpassword");
					String big = em.getEncryptData(expected.toUpperCase(),
							"userpassword");
					if (!small.equals(actual) && !big.equals(actual)) {
						return false;
					}
				} else if (!expected.equalsIgnoreCase(actual)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Appends without checking for an entity with the same ID; getObject then returns whichever
	 * was added first.
	 */
	public synchronized void add(Entity obj) {
		objects.add(obj);
	}

	/**
	 * Removes the first element equal to obj according to its equals method.
	 */
	public synchronized void remove(Entity obj) {
		objects.remove(obj);
	}

	/**
	 * Registers table, class, entity types and lazy flag with EntityTypeFactory first, so the type
	 * is known even when its table is missing or lazy. Only a non-lazy, existing table is read,
	 * ordered by the element's orderby attribute when present.
	 */
	private void createObject(Element child, String tableName,
			String className, String entityTypes, String isLazy) {
		try {
			EntityTypeFactory.getInstance().addEntities(tableName, className,
					entityTypes, isLazy);
			classNameAndTableNames.put(className, tableName);
			if (!DBTools.isTableExist(tableName)) {
				return;
			}
			// Lazy loading applies only when the attribute value is exactly isLazy; any other
			// value, true included, loads the table now.
			if (isLazy != null && isLazy.equals("isLazy")) {
				return;
			}

			String sql = "select * from " + tableName;
			System.out.println("加载：" + sql);

			String orderBy = child.getAttribute("orderby");
			if (orderBy != null && !orderBy.equals("")) {
				sql += (" order by " + orderBy);
			}
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			// Only the presence of the number attribute is checked; DBTools.indexOf locates the
			// orderby column in the header row, and NumberComparator then sorts on that column.
			if (child.hasAttribute("number")) {
				int col = DBTools.indexOf(data[0], orderBy);
				Arrays.sort(data, (new NumberComparator(col)));
			}
			objects.addAll(ObjectHelper.newObjects(data, className));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The tag name is the table, classname the model class, entitytypes defaults to the class name
	 * when absent, and isLazy passes through; for <users classname="a.B"/> the table is users and
	 * the entity types are a.B. getAttribute returns an empty string for an absent attribute,
	 * which is what the default check relies on.
	 */
	private void createObject(Element child) {
		String tableName = child.getTagName();
		String className = child.getAttribute("classname");

		String entityTypes = child.getAttribute("entitytypes");
		if (entityTypes.equals("")) {
			entityTypes = className;
		}
		String isLazy = child.getAttribute("isLazy");
		createObject(child, tableName, className, entityTypes, isLazy);
	}

	/**
	 * Finds the public constructor that takes a java.util.Hashtable and passes hash to it, so hash
	 * must be a Hashtable at runtime or newInstance throws IllegalArgumentException. Every
	 * failure, including a missing class or constructor, is rethrown as RuntimeException.
	 */
	public static Object newObject(String className, Map hash) {
		try {
			Class[] paramTypes = new Class[1];
			paramTypes[0] = Class.forName("java.util.Hashtable");
			Constructor constr = Class.forName(className).getConstructor(
					paramTypes);
			Object[] args = new Object[1];
			args[0] = hash;
			return constr.newInstance(args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the first parentless Resource in list order, so with several parentless resources
	 * the result depends on load order.
	 */
	public synchronized Resource getRoot() {
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof Resource) {
				Resource resource = (Resource) entity;
				if (resource.getParent() == null) {
					return resource;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first resource of the given type that is parentless or a direct child of
	 * getRoot's result. A Resource whose getType returns null throws NullPointerException here.
	 */
	public synchronized Resource getGivenResourceRoot(String type) {
		Resource root = getRoot();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof Resource
					&& ((Resource) entity).getType().equals(type)) {
				Resource resource = (Resource) entity;
				if (resource.getParent() == null
						|| resource.getParent() == root) {
					return resource;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first function resource whose parent is absent or is not itself a function, i.e.
	 * the top of a function subtree.
	 */
	public synchronized Resource getRootFunction() {
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof Resource
					&& ((Resource) entity).getType().equals("function")) {
				Resource resource = (com.syratra.resource.Resource) entity;
				if (resource.getParent() == null
						|| !resource.getParent().getType().equals(
						"function")) {
					return resource;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the root organization id from the resourceId property of the OrganizationRoot element
	 * and resolves it among resident entities, returning null when nothing matches. Any failure to
	 * read the property is replaced by a message showing the expected element.
	 */
	public synchronized Resource getRootOrganization() {
		String id;
		try {
			id = PropertiesService.getProperty("OrganizationRoot",
					"resourceId");
		} catch (Exception e) {
			String usage = "<OrganizationRoot resourceId=\"id\"/>";
			throw new RuntimeException("属性文件中必须指定根组织id：" + usage);
		}
		return (Resource) getObject(id);
	}

	/**
	 * Maps ID to resource for every resident User and for every ancestor reached through
	 * getParent, so the table holds users plus the resources above them. A shared ancestor appears
	 * once, because later puts with the same ID replace earlier ones.
	 */
	public synchronized Hashtable getAllUser() {
		Hashtable resources = new Hashtable();
		LinkedList list = new LinkedList();
		Iterator ite = objects.iterator();
		while (ite.hasNext()) {
			Entity re = ((Entity) ite.next());
			if (re instanceof User) {
				list.add(re);
			}
		}
		resources.clear();
		int j = 0;
		while (j < list.size()) {
			Resource resource = ((Resource) list.get(j));
			resources.put(resource.getID(), resource);
			while (resource.getParent() != null) {
				resource = resource.getParent();
				resources.put(resource.getID(), resource);
			}
			j++;
		}
		return resources;
	}

	/**
	 * Every resident Role that is also a Resource, in list order.
	 */
	public synchronized LinkedList getAllRoles() {
		LinkedList list = new LinkedList();
		Iterator ite = objects.iterator();
		while (ite.hasNext()) {
			Entity entity = (Entity) ite.next();
			if (entity instanceof Resource) {
				Resource re = (Resource) entity;
				if (re instanceof Role) {
					list.add(re);
				}
			}
		}
		return list;
	}

	/**
	 * Exact name match on the first role found; a role without a name attribute throws
	 * NullPointerException from toString.
	 */
	public synchronized Role getRoleFromName(String name) {
		Role role;
		LinkedList roles = getAllRoles();
		for (int i = 0; i < roles.size(); i++) {
			role = (Role) roles.get(i);
			if (role.getAttributes().get("name").toString().equals(name)) {
				return role;
			}
		}
		return null;
	}

	/**
	 * Substring match, so an empty name returns every role; a role without a name throws
	 * NullPointerException.
	 */
	public synchronized LinkedList getRoleFromNameWithBlurSearch(String name) {
		LinkedList result = new LinkedList();
		LinkedList roles = getAllRoles();
		for (int i = 0; i < roles.size(); i++) {
			Role role = (Role) roles.get(i);
			String roleName = (String) role.getAttributes().get("name");
			if (roleName.indexOf(name) != -1)
				result.add(role);
		}
		return result;
	}

	/**
	 * String.valueOf lets a resource without a name attribute be compared without throwing.
	 */
	public synchronized Resource getResourceFromName(String name) {
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof Resource) {
				Resource resource = (Resource) entity;
				if (String.valueOf(resource.getAttributes().get("name"))
						.equals(name)) {
					return resource;
				}
			}
		}
		return null;
	}

	/**
	 * Only Organization entities are searched; each whose name contains the given text is
	 * returned.
	 */
	public synchronized LinkedList getResourceFromNameWithBlurSearch(
			String name) {
		LinkedList result = new LinkedList();
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof Organization) {
				Resource resource = (Resource) entity;
				String roleName = (String) resource.getAttributes().get(
						"name");
				if (roleName.indexOf(name) != -1) {
					result.add(resource);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first resource whose name and resourcetype equal the entries of ht. A resource
	 * lacking either attribute stops the search with a RuntimeException listing its attributes,
	 * even when a later resource would match.
	 */
	public synchronized Resource getResourceFromNameAndType(Hashtable ht) {
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (entity instanceof Resource) {
				Resource resource = (Resource) entity;
				String name = (String) resource.getAttributes().get("name");
				String type = (String) resource.getAttributes().get(
						"resourcetype");
				if (name != null && type != null) {
					if (name.toString().equals(ht.get("name"))
							&& type.toString().equals(ht.get("resourcetype"))) {
						return resource;
					}
				} else {
					throw new RuntimeException(
							"资源名称或者类型为空:"
									+ resource.getAttributes().toString());
				}
			}
		}
		return null;
	}

	/**
	 * Every resident User that is also a Resource, in list order.
	 */
	public synchronized LinkedList getUsers() {
		LinkedList list = new LinkedList();
		Iterator ite = objects.iterator();
		while (ite.hasNext()) {
			Entity entity = (Entity) ite.next();
			if (entity instanceof Resource) {
				Resource re = (Resource) entity;
				if (re instanceof User) {
					list.add(re);
				}
			}
		}
		return list;
	}

	/**
	 * Compares the id attribute's text with id; a user without an id attribute throws
	 * NullPointerException.
	 */
	public synchronized User getUserById(String id) {
		LinkedList users = getUsers();
		for (int i = 0; i < users.size(); i++) {
			Resource user = (Resource) users.get(i);
			String userId = user.getAttributes().get("id").toString();
			if (userId.equals(id)) {
				return (User) user;
			}
		}
		return null;
	}

	/**
	 * A user whose name lookup throws, for instance one with no name, is logged and skipped
	 * instead of ending the search.
	 */
	public synchronized LinkedList getUserFromCname(String name) {
		LinkedList result = new LinkedList();
		LinkedList users = getUsers();
		for (int i = 0; i < users.size(); i++) {
			Resource user = (Resource) users.get(i);
			try {
				String cname = user.getAttributes().get("name").toString();
				if (cname.equals(name)) {
					result.add(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Substring version of getUserFromCname, with the same skip on users that throw.
	 */
	public synchronized LinkedList getUserFromCnameWithBlurSearch(String name) {
		LinkedList result = new LinkedList();
		LinkedList users = getUsers();
		for (int i = 0; i < users.size(); i++) {
			Resource user = (Resource) users.get(i);
			try {
				String cname = user.getAttributes().get("name").toString();
				if (cname.indexOf(name) != -1) {
					result.add(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Starts from getAllUser, whose values also include ancestor resources, and keeps only User
	 * values for which isUserBelongThisRole holds. Order follows Hashtable iteration, not the
	 * resident list.
	 */
	public synchronized LinkedList getUserForRoleName(String roleName) {
		LinkedList result = new LinkedList();
		Hashtable ht = getAllUser();
		Collection coll = ht.values();
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			Object user = iter.next();
			if (user instanceof User && isUserBelongThisRole(roleName, (User) user)) {
				result.add(user);
			}
		}
		return result;
	}

	/**
	 * getRoles is read as a list of role name strings; membership is an exact, case-sensitive name
	 * match.
	 */
	public synchronized boolean isUserBelongThisRole(String roleName, User user) {
		LinkedList list = user.getRoles();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			if (name.equals(roleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the most recently constructed manager, or null before any has been built.
	 */
	public static EntityManager getInstance() {
		return self;
	}

	/**
	 * Collects each entity's ID and joins them with Tools.LinkedListTostring; getEntities(String)
	 * reads such a string through Tools.stringToLinkedList.
	 */
	public static String getAllID(LinkedList list) {
		LinkedList result = new LinkedList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Entity item = (Entity) iter.next();
			result.add(item.getID());
		}
		return Tools.LinkedListTostring(result);
	}

	/**
	 * Resolves each ID against the shared instance's resident list and drops IDs that match
	 * nothing; each found ID is looked up twice.
	 */
	public static LinkedList getEntities(String allID) {
		LinkedList result = new LinkedList();
		LinkedList list = Tools.stringToLinkedList(allID);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			String item = (String) iter.next();
			Object obj = EntityManager.getInstance().getObject(item);
			if (obj != null) {
				result.add(EntityManager.getInstance().getObject(item));
			}
		}
		return result;
	}

	/**
	 * Substitutes ?? when the attribute is absent or empty, so callers never receive null.
	 */
	public static String getValue(Entity entity, String name) throws Exception {
		String value = (String) entity.getAttributes().get(name);
		if (value == null || value.equals("")) {
			return "??";
		} else {
			return value;
		}
	}

	/**
	 * Under the Oracle statement setting the unpaged query goes to executePageQueryWithTableHead
	 * with start and end; otherwise LIMIT start,count is appended with count = end - start, so
	 * start 0 and end 10 give LIMIT 0,10. An SQLException is printed and yields an empty list.
	 */
	private Collection loadObjects(String tableName, String className,
			String entityType, int start, int end, String condition) {
		try {
			String sql;
			String[][] data;
			if (PropertiesService.getProperty("Database", "SQLStatement")
					.equals("com.syratra.oracle.OracleStatement")) {
				sql = getOraclePageSQL(tableName, entityType, condition);
				data = DBTools
						.executePageQueryWithTableHead(sql, start, end);
				return ObjectHelper.newObjects(data, className);
			} else {
				sql = "select * from " + tableName;
				String entityCondition = "entitytype='" + entityType + "'";
				String con = DBTools.connectCondition(entityCondition, condition);
				sql += (" where " + con + " LIMIT " + start + "," + (end - start));
				data = DBTools.executeQueryWithTableHead(sql);
				return ObjectHelper.newObjects(data, className);
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return new LinkedList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same paging as the overload above with an optional order by, which in the LIMIT branch is
	 * placed before LIMIT.
	 */
	private Collection loadObjects(String tableName, String className,
			String entityType, int start, int end, String condition,
			String order) {
		try {
			String sql;
			String[][] data;
			if (PropertiesService.getProperty("Database", "SQLStatement")
					.equals("com.syratra.oracle.OracleStatement")) {
				sql = getOraclePageSQLWithOrder(tableName, entityType,
						condition, order);
				data = DBTools
						.executePageQueryWithTableHead(sql, start, end);
				return ObjectHelper.newObjects(data, className);
			} else {
				sql = "select * from " + tableName;
				String entityCondition = "entitytype='" + entityType + "'";
				String con = DBTools.connectCondition(entityCondition, condition);
				sql += (" where " + con);
				if (order != null && !order.equals("")) {
					sql += (" order by " + order);
				}
				sql += (" LIMIT " + start + "," + (end - start));
				data = DBTools.executeQueryWithTableHead(sql);
				return ObjectHelper.newObjects(data, className);
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return new LinkedList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the unpaged query for the Oracle branch; paging is left to
	 * executePageQueryWithTableHead.
	 */
	private String getOraclePageSQL(String tableName, String entityType,
			String condition) {
		String entityCondition = "entitytype='" + entityType + "'";
		String con = DBTools.connectCondition(entityCondition, condition);
		return "select * from " + tableName + " where " + con;
	}

	/**
	 * Like getOraclePageSQL, adding order by only when order is non-empty.
	 */
	private String getOraclePageSQLWithOrder(String tableName,
			String entityType, String condition, String order) {
		String entityCondition = "entitytype='" + entityType + "'";
		String con = DBTools.connectCondition(entityCondition, condition);
		String sql = "select * from " + tableName + " where " + con;
		if (order != null && !order.equals("")) {
			sql += (" order by " + order);
		}
		return sql;
	}

	/**
	 * Inserts the entity's attributes as a new row in the table from getTableName. With
	 * createTable false the entity type's field types go to insertNoCreateTable, so the entitytype
	 * attribute must name a registered type.
	 */
	public void insertToDB(Entity entity, boolean createTable) {
		try {
			String tableName = getTableName(entity);
			if (createTable) {
				DBTools.insert(tableName, entity.getAttributes());
			} else {
				String typeName = (String) entity.getAttributes().get(
						"entitytype");
				EntityType entityType = EntityTypeFactory.getInstance()
						.getEntityType(typeName);
				Hashtable fieldTypes = (Hashtable) entityType.getFieldTypes();
				DBTools.insertNoCreateTable(tableName, entity.getAttributes(),
						fieldTypes);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prefers the entity's own table name and falls back to the table of its entitytype attribute
	 * when that is null or empty.
	 */
	public String getTableName(Entity entity) {
		String tableName = entity.getTableName();
		if (tableName != null && !tableName.equals("")) {
			return tableName;
		} else {
			String typeName = (String) entity.getAttributes().get("entitytype");
			EntityType entityType = EntityTypeFactory.getInstance()
					.getEntityType(typeName);
			return entityType.getTableName();
		}
	}

	public void insertToDB(Entity entity) {
		insertToDB(entity, true);
	}

	/**
	 * Updates the row with the entity's ID. Unlike insertToDB, the table always comes from the
	 * entitytype attribute and never from entity.getTableName.
	 */
	public void update(Entity entity, boolean createTable) {
		try {
			String typeName = (String) entity.getAttributes().get("entitytype");
			EntityType entityType = EntityTypeFactory.getInstance()
					.getEntityType(typeName);
			String tableName = entityType.getTableName();
			if (createTable) {
				DBTools.update(tableName, entity.getID(), entity.getAttributes());
			} else {
				Hashtable fieldTypes = (Hashtable) entityType.getFieldTypes();
				DBTools.updateNoCreateTable(tableName, entity.getID(), entity
						.getAttributes(), fieldTypes);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void updateEntities(String entityType, String attrName,
			String attrValue, HTMLPage request) {
		updateEntities(entityType, attrName, attrValue, new HashMap(), request);
	}

	/**
	 * Changes one attribute in the request buffer and in the database. In memory every buffered
	 * entity matching condition gets the value whatever its type, so the empty condition from the
	 * overload above changes every buffered entity; in the database only rows of entityType
	 * matching condition are updated. The resident list is not touched.
	 */
	public void updateEntities(String entityType, String attrName,
			String attrValue, Map condition, HTMLPage request) {
		Iterator iter = getManager(request).iterator();
		while (iter.hasNext()) {
			Entity findObj = (Entity) iter.next();
			if (isSame(findObj, condition)) {
				findObj.getAttributes().put(attrName, attrValue);
			}
		}
		try {
			EntityType type = EntityTypeFactory.getInstance().getEntityType(
					entityType);
			String tableName = type.getTableName();
			String qcon = DBTools.hashtableToSQLCondition(condition, false);
			qcon = DBTools.connectCondition(qcon, "entitytype='" + entityType
					+ "'");
			// quotes in the value are doubled so they stay inside the SQL literal
			String sql = "update " + tableName + " set " + attrName + "='"
					+ String.valueOf(attrValue).replace("'", "''") + "' where " + qcon;
			DBTools.excuteUpdate(sql);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Entity entity) {
		update(entity, true);
	}

	/**
	 * getCompletes iterates this same collection, so adding while iterating throws
	 * ConcurrentModificationException.
	 */
	public void addComplete(Complete entity) {
		completes.add(entity);
	}

	public void clearComplete() {
		completes.clear();
	}

	public Iterator getCompletes() {
		return completes.iterator();
	}

	/**
	 * Reloads each buffered entity whose runtime class name equals className exactly; subclasses
	 * are not included.
	 */
	public void reload(String className, HTMLPage request) {
		Iterator iter = getManager(request).iterator();
		while (iter.hasNext()) {
			Entity entity = (Entity) iter.next();
			if (entity != null && entity.getClass().getName().equals(className)) {
				reload(entity);
			}
		}
	}

	/**
	 * The table comes from the entity's tablename attribute and the ID is inserted unquoted. Row 1
	 * is the first data row below the header. The query finishes before clear, so a failure leaves
	 * the old attributes in place, and the same Hashtable object is refilled so every holder of it
	 * sees the new values.
	 */
	public void reload(Entity entity) {
		try {
			String tableName = (String) entity.getAttributes().get("tablename");
			String sql = "select * from " + tableName + " where id="
					+ entity.getID();
			String[][] datas = DBTools.executeQueryWithTableHead(sql);
			Hashtable reloaded = DBTools.getAttributes(datas, 1);
			Hashtable attrs = entity.getAttributes();
			attrs.clear();
			attrs.putAll(reloaded);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks each role whether it contains the user, so the result follows Role's own membership
	 * test rather than the role names read by isUserBelongThisRole.
	 */
	public synchronized LinkedList getRolesOfUser(User user) {
		LinkedList result = new LinkedList();
		LinkedList list = getAllRoles();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Role role = (Role) iter.next();
			if (role.isRoleContainUser(user)) {
				result.add(role);
			}
		}
		return result;
	}

	/**
	 * Builds the entity and lets it link its relations before it is added to the list; nothing is
	 * written to the database.
	 */
	public void synchronAdd(String className, Hashtable attributes) {
		Entity entity = (Entity) newObject(className, attributes);
		entity.createRelation();
		add(entity);
	}

	/**
	 * Login check over resident users: for each User whose ename equals inputName, the stored
	 * password is compared with the encrypted input, tried as typed and upper-cased when isCase is
	 * false. Returns the first match or null; a User without ename throws NullPointerException.
	 * This method does not synchronize.
	 */
	public User getUser(String inputName, String inputPass, boolean isCase) {
		EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();
		Iterator iter = objects.iterator();
		while (iter.hasNext()) {
			Entity entity = (Entity) iter.next();
			if (entity instanceof User) {
				String userName = (String) entity.getAttributes().get("ename");
				if (userName.equals(inputName)) {
					String userPassword = (String) entity.getAttributes().get(
							"password");
					if (isCase) {
						inputPass = em.getEncryptData(inputPass,
								"userpassword");
						if (inputPass.equals(userPassword)) {
							return (User) entity;
						}
					} else {
						// accept the password as typed or upper-cased
						String small = em.getEncryptData(inputPass,
								"userpassword");
						String big = em.getEncryptData(inputPass.toUpperCase(),
								"userpassword");
						if (small.equals(userPassword)
								|| big.equals(userPassword)) {
							return (User) entity;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Lets the resident entity with this ID delete itself; an unknown ID is ignored.
	 */
	public void synchronRemove(String id) {
		Entity entity = (Entity) getObject(id);
		if (entity == null) return;
		entity.sychronDelete();
	}

	/**
	 * Hands the new attributes to the resident entity with this ID; an unknown ID leaves entity
	 * null and throws NullPointerException.
	 */
	public void synchronUpdate(String id, Hashtable attributes) {
		Entity entity = (Entity) getObject(id);
		entity.sychronUpdate(attributes);
	}
}
