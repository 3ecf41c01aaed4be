/*
 * Form-backed entity whose values live in the inherited attributes table and drive insert, update
 * and delete. The form component must be set through setComponent first. init then copies the
 * current attributes and reads the login user, the table name, the entity type, and the parentid
 * and id parameters. service handles each request's action: return restores the copy, and
 * display-only fields are added for the parent name and the user name. updateAttributes merges
 * submitted values, then inserts or updates depending on the action, parentid and id. An insert
 * also fills serial numbers and may create one child entity from a listAttr element.
 */
package com.syratra.baseadapter;

import com.telvalia.serialnumber.IncreaseSerialFactory;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.log.OperateLog;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
	基本实体类，属性的值都存储在一个Hashtable中，用于通过FORM新增、修改、删除实体。
	此类可以被继承，派生出更具体的数据逻辑来。
*/

public class SimpleEntity extends BasicEntity implements HTMLFormModel,EntityListAttrDispose, Serializable{

	private static final Logger log = Logger
			.getLogger(AdvancedSimpleEntity.class);

	private static final long serialVersionUID = -350048470183367579L;
	
	/**
	 * Transient, so it is lost on serialization and must be set again through setComponent before
	 * init, service or the insert and update checks, all of which read its element.
	 */
	public transient HTMLBasicComponent BasicComponent;
	
	//父类ID，parentid参数传进来的
	protected String parentID = null;
	
	//Entity id参数传进来的
	private String requestId = null;
	
	//记录请求中的action参数
	protected String action = null;
	
	//记录登录用户
	protected User loginUser;
	
	//记录原始数据，当执行return操作时绘制页面用
	private Hashtable orginData = new Hashtable();
	
	//用于记录其他附加操作，比如save操作
	private String otherAction = null;
	
	//刷新的字段，用于自定义字段的刷新
	public String refField;
	
	/**
	  构造函数
	*/
	public SimpleEntity(){
	}
	
	/**
	  构造函数
	  
	  @param attr 属性列表
	*/
	public SimpleEntity(Hashtable attr){
		super(attr);
	}	
	
	/**
	  获得选项列表。
	  
		@param queryID 查询语句ID
		@return 选项列表
		@exception Exception
	*/
	public Iterator getOptions(String queryID) throws Exception{
		return null;
	}
	
	/**
	  操作页面后更新页面。
	  @param c 组件
	  @exception Exception
	*/
	public void updatePageElement(HTMLBasicComponent c) throws Exception{
	}
	
	/**
	  初始化数值。记录登录用户、原始数据，并从模板元素及请求中获取表名、实体类型、parentid和id。
	  @exception Exception
	*/
	public void init(HttpServletRequest request) throws Exception{
		
		//获取登录用户
		loginUser = (User) request.getSession().getAttribute("loginUser");
		
		//记录原始数据
		orginData.putAll(getAttributes());
		
		// By now orginData holds the entries present at this call; repeated init calls add to that
		// table rather than replace it. BasicComponent must already be set.
		Element e = BasicComponent.getElement();
		
		tableName = e.getAttribute("tablename");
		
		// Throws TemplateMissedEntityTypeException when the element has no entitytype.
		entityType = getEntityType(e);
		
		// Either parameter is null when absent; isShouldInsert treats a null or empty parentid as
		// no insert, and a null or empty id as a new entity.
		parentID = request.getParameter("parentid");
		
		requestId = request.getParameter("id");
		
	}
	
	
	
	
	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so the empty check is what
	 * detects an absent entitytype.
	 */
	protected String getEntityType(Element e){
		String entityType = e.getAttribute("entitytype");
		if (entityType != null && !entityType.equals("")){
			return entityType;
		}
		throw new TemplateMissedEntityTypeException("模版缺少实体类型:"+BasicComponent.getPage().getTempalteName());
	}
		
	/**
	  设置元素组件
	  @param BasicComponent 组件
	*/
	public void setComponent(HTMLBasicComponent BasicComponent){
		this.BasicComponent = BasicComponent;
		
	}
		
	/**
	  设置登录用户
	   @param user 用户
	*/
	public void setLoginUser(User user){
		
		this.loginUser = user;
	}
			
	/**
	  请求服务。
	  @param request Servlet请求 
	  @param httpServletResponse Servlet响应
	  @exception Exception
	*/
	public void service(HttpServletRequest request, HttpServletResponse httpServletResponse)
			 throws Exception {
		
		// Kept for insertEntity, where the value save suppresses serial number generation.
		otherAction = request.getParameter("otheraction");
		
		action = request.getParameter("action");
		
		// On return the live attributes become the orginData table itself, not a copy, so later
		// puts such as f_parentname also land in orginData.
		if (action !=null && action.equalsIgnoreCase("return"))
			attributes = orginData;
			
		String t = request.getParameter("templatename");
		
		Element e;
		
		// With a templatename parameter, the template settings are read again without
		// getEntityType's empty check, and parentID is replaced by the current parameter, which
		// may be null.
		if (t != null){
			
			e = BasicComponent.getElement();
			entityType = e.getAttribute("entitytype");	
			tableName = e.getAttribute("tablename");
			parentID = request.getParameter("parentid");	
		}
		
		//增加父实体名称的显示
		if (parentID != null && !parentID.equals("null") && !parentID.equals("nodeid")){
			
			// The literal strings null and nodeid count as no parent. If the lookup yields null or
			// the name is not a String, the exception is swallowed and f_parentname stays unset.
			Entity ps = (Entity)EntityManager.getInstance().getObject(parentID);
			try {
				String parentName =(String)ps.getAttributes().get("name");
				
				attributes.put("f_parentname",parentName);
			} catch(Exception ei){}
		}
		
		//增加用户名称
		userIdToName();
		
		//如果模版需要将登录用户ID保存到实体，则将登录用户ID保存为实体的userid属性
		String userId = (String)getAttributes().get("userid");
		// Fills only an empty userid, and only when the element's user attribute is loginuser;
		// loginUser must then be non-null.
		if (userId == null || userId.equals("")) {
			String targetUser = BasicComponent.getElement().getAttribute("user");
			if (targetUser != null && targetUser.equals("loginuser")){
				String id = loginUser.getID();
				attributes.put("userid",id);
			}
		}
		
	}
	
	/**
	 * Any non-empty notTransUserId value turns translation off, so notTransUserId=false still
	 * returns true; a missing entry or a failed lookup leaves translation on.
	 */
	private boolean notTransUserId() {
		try {
			String notTransVal = PropertiesService.getProperty("SimpleEntity", "notTransUserId");
			if (notTransVal == null || notTransVal.equals("")) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	//用户编码转换成名称显示
	private void userIdToName(){
		//如果配置文件中设置了notTransUserId，表示不需要下面的转换，直接返回
		if (notTransUserId()) {
			return;
		}
		// f_user is a display field with the user's name; the id must resolve to a User in
		// EntityManager.
		String userid = (String)getAttributes().get("userid");		
		if(userid != null && !userid.equals("")){
			User user = (User)EntityManager.getInstance().getObject(userid);
			String name = user.getName();
			attributes.put("f_user",name);
		}
	}
	
	/**
	  删除这个实体，并记录删除日志
	  @exception Exception
	*/
	public void delete() throws Exception{
		delete(true);
	}
	
	 /**
	  * The base delete runs first, so nothing is logged if it throws; logging also needs a login
	  * user, so without one the delete is not logged.
	  */
	 public void delete(boolean needLog) throws Exception{
			super.delete();		
			if (needLog) {
				if (loginUser != null) {
					OperateLog le = new OperateLog();
					le.deleteLog( this.loginUser, this);
				}
			}		
		}
	
	
	/**
	 * Copies submitted values into attributes. Example: action refresh, refField dept and attr
	 * {dept:A, name:B} copy only name. A refresh with no refField copies nothing; any other action
	 * copies everything.
	 */
	private void procRefresh(Hashtable attr){
		if (action != null && action.equals("refresh")){
			if (refField !=null && !refField.equals("")){
				//如果是刷新的，应该不能改变刷新字段
				Map m = new HashMap(attr);
				m.remove(refField);
				getAttributes().putAll(m);
			}
		}else{
			getAttributes().putAll(attr);
		}
	}
	
	/**
	  更新某个网页来的属性和value。
	  必要的时候会产生新的实体。
	  @param attr 属性
	 */
	public void updateAttributes(Hashtable attr) throws Exception{
		
		// Values are merged before processAttributes and before the insert-or-update choice, so
		// both see them; insert is checked first, so update runs only when no insert happens.
		procRefresh(attr);
		
		processAttributes(attr);
		
		if (isShouldInsert()) {
			insertEntity();
			// Runs only after insert; the child's parentid is this entity's ID.
			this.updateListAttr("insert");
		}else if (isShouldUpdate()){
			update();
		}
		
	}
	
	/**
	 * Hook called after merging and before the insert-or-update choice; attr is the raw submitted
	 * table.
	 */
	protected void processAttributes( Hashtable attr){
		
	}
	
	/**
	 * from标签下如果有listAttr标签，子实体进行新增
	 * @param action insert:新增
	 */
	private void updateListAttr(String action) {
		// Only the first listAttr element under the form is used.
		NodeList elemList = BasicComponent.getElement().getElementsByTagName("listAttr");
		if (elemList.getLength()>0){
			Element elem = (Element)elemList.item(0);
			this.ListAttrDispose(action, this, elem);
		}
	}
	
	/**
	 * 新增实体
	 * */
	private void insertEntity() throws Exception{
		// parentid, entitytype and tablename go into attributes before createRelation and insert
		// run.
		if (parentID !=null){
			this.getAttributes().put("parentid",parentID);
		}
		getAttributes().put("entitytype", entityType);
		getAttributes().put("tablename", tableName);
		
		this.createRelation();//创建相关的关联
		
		// Serial numbers are made unless otheraction is save, and before insert, so abonumber is
		// already in attributes when insert runs.
		if (this.otherAction == null || !this.otherAction.equals("save")){
			this.disposeSerialNumber();//自动生成流水号
		}
		insert();
	}
	
	//保存流水号
	private void disposeSerialNumber() {
		String abonumber = new String();
		// Joins the returned pairs as key:value separated by semicolons: {a:1, b:2} gives a:1;b:2
		// in the map's iteration order. A null or empty map stores nothing.
		numbers = IncreaseSerialFactory.getInstance().updateSerialNumber(this.getID());
		if (numbers!=null&&!numbers.isEmpty()) {
			for (Iterator iter = numbers.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry=(Map.Entry)iter.next();
				if (abonumber != null && !abonumber.equals("")) {
					abonumber +=";"+(String)entry.getKey()+":"+entry.getValue();
				}else {
					abonumber =(String)entry.getKey()+":"+(String)entry.getValue();
				}
				
			}
			if (abonumber!=null||!abonumber.equals("")) {
				attributes.put("abonumber", abonumber);
			}
		}
	}
	
	/**
	  是否需要增加新的实体？form内有action元素时，仅当action为confirm或next且没有id参数时才新增；
	  否则有parentid即新增。
	  @return 是否需要增加新的实体	
	*/
	protected boolean isShouldInsert() {
		// With an action element in the form: parentid p1, action next and no id give true; adding
		// id 42 gives false. Without one, any non-empty parentid means insert, whatever the
		// action.
		Iterator iter;
		Element e = BasicComponent.getElement();
		iter = ExtendElement.findElements(e,"name","action").iterator();
		if (iter.hasNext()){
			if (parentID != null && !parentID.equals("") && action != null &&(action.equals("confirm") || action.equals("next"))){
				if (requestId == null || requestId.equals(""))
					return true;
			}
		}else{
			if (parentID != null && !parentID.equals(""))
				return true;
		}
		return false;
	}
	
	/**
	  是否需要更新实体。form内有action元素时，仅当action为confirm或continue时更新。
	  @return 是否需要更新
	*/	
	protected boolean isShouldUpdate(){
		Iterator iter;
		Element e = BasicComponent.getElement();
		iter = ExtendElement.findElements(e,"name","action").iterator();
		if (iter.hasNext()){
			// Reads as action null, or neither confirm nor continue. Without an action element
			// every call returns true, so updateAttributes updates whenever it does not insert.
			if (action == null || !action.equals("confirm") && !action.equals("continue")){
				return false;
			}
		}
		return true;
	} 	
	
	/**
	 * Collects from obj only the fields named by template elements that findElements matches on
	 * resourcefrom; null values are skipped because Hashtable rejects null values.
	 */
	public Hashtable getObjectAtt(Entity obj) throws Exception{
		Hashtable ret = new Hashtable();
		
		
		Element e = BasicComponent.getElement();
		//记录具备保存选项的域
		LinkedList ls = ExtendElement.findElements(e,"resourcefrom","resourcefrom");
		

		Iterator iter = ls.iterator();
		while (iter.hasNext()){
			Element e1 = (Element)iter.next();
			String name = e1.getAttribute("name");
			Object oObj = obj.getAttributes().get(name);
			if (oObj!=null){
				ret.put(name,oObj);
			}
		}
		
		return ret;
	}

	public HTMLFormComponent getComponent() {
		// Throws ClassCastException when the set component is not a form component.
		return (HTMLFormComponent)BasicComponent;
	}
	
	/**
	 * 判断某用户是否是此实体的用户
	 * @param userId 用户ID
	 * @return 如果是则返回true,否则返回false
	 */
	public boolean isEqualsUser(String userId){
		// Returns false when the entity has no userid, even if userId is null.
		String id = (String) getAttributes().get("userid");
		if(id!= null && id.equals(userId)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断某个字段的值是否是某个值
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public boolean isEquals(String name ,String value){
		// A missing field gives false; a non-String value throws ClassCastException.
		String n = (String)getAttributes().get(name);
		if(n != null && n.equals(value)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断某个时间是否是当天
	 * @param timeField 时间字段名称
	 * @param format 时间格式
	 */
	public boolean isToday(String timeField, String format){
		//从当前实体中获取指定字段的值
		String time = (String)getAttributes().get(timeField);
		// The stored value must be at least as long as format, or substring throws. Example:
		// format yyyy-MM-dd has length 10, so the first ten characters are compared with the
		// current time in the same format.
		if(time == null){
			return false;
		}
		//计算时间字符串的长度
		int fLen = format.length();
		//截取时间字符串
		time = time.substring(0, fLen);
		//获取当前系统时间
		String hh = BSCalendar.now().toString(format);
		if(time!=null && time.equals(hh)){
			return true;
		}
		return false;
	}

	public String getParentId() {
		return this.parentID;
	}

	/**
	 * Only the insert action does anything; any exception from creating or inserting the child is
	 * rethrown wrapped in RuntimeException.
	 */
	@Override
	public void ListAttrDispose(String action, Entity parent, Element elem) {
		try {
			if (action !=null && action.equals("insert")) {
				Entity childAtt = createListEntity(parent, elem);
				
				childAtt.insert();
				
			}
		} catch(Exception e){
			throw new RuntimeException(e);
		}
		
		
	}

	/**
	 * Builds the child from tablename and entitytype on the listAttr element, parentid from the
	 * parent, then one entry per attrmap. Each attrmap copies the parent's source attribute under
	 * the save key, or an empty string if absent, and a non-empty value attribute overrides it.
	 * Example: source name, save pname and parent name X give pname X; adding value 1 gives pname
	 * 1. The class named by classname is built through EntityManager.
	 */
	private Entity createListEntity(Entity parent, Element elem) {
		Hashtable attrs = new Hashtable();
		String tableName = elem.getAttribute("tablename");
		String entityType = elem.getAttribute("entitytype");
		String parentId = parent.getID();
		attrs.put("tablename", tableName);
		attrs.put("entitytype", entityType);
		attrs.put("parentid", parentId);
		NodeList nodes = elem.getElementsByTagName("attrmap");
		for (int i=0; i<nodes.getLength(); i++){
			Element e = (Element)nodes.item(i);
			String source = e.getAttribute("source");
			String value = (String)parent.getAttributes().get(source);
			if (value==null)
				value = "";
			String save = e.getAttribute("save");
			String value1 = e.getAttribute("value");
			if (value1!=null&&!value1.equals(""))
				value = e.getAttribute("value");
			attrs.put(save, value);
		}
		
		String className = elem.getAttribute("classname");
		
		
		return (Entity)EntityManager.newObject(className,attrs);
	}
	

	
	/**
	  克隆属性，新对象使用新的ID。
	  @return 新对象
	*/
	public Object clone(){
		// The attributes table is cloned shallowly, so values are shared, and only id gets a fresh
		// SequenceFind number. The copy is always a plain SimpleEntity, and fields outside
		// attributes, such as the component, are not carried over; any failure becomes a
		// RuntimeException.
		try{	
			Hashtable map = (Hashtable)attributes.clone();
						
			map.put("id",SequenceFind.getID() + "");
			
			return new SimpleEntity(map);
		}catch (Exception e ){
			throw new RuntimeException();
			}
	}
}
