/*
 * Represents a user resource stored in t_user, keeping roles, visible functions, skin style, tip
 * settings and login count beside the attribute table inherited from BasicResource. For a new
 * user, service seeds roles, icon and an encrypted initial password; insert then also writes an
 * aip_user row and logs the action. delete records a DeletedUser, removes both table rows and
 * detaches the user from its parent and the EntityManager. After loading, createRelation restores
 * style and roles from their stored ids. Visible functions are derived from the user's rights plus
 * every ancestor function.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.dbtools.BSConnection;
import com.syratra.dbtools.DBTools;
import com.syratra.doaction.DoActionHelper;
import com.syratra.log.LogHelper;
import com.syratra.oa.CssStyle;
import com.syratra.oa.EncryptMachine;
import com.syratra.oa.GetEncryptMachineTool;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.Right;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 实现用户资源类
 * 
 */
public class User extends BasicResource {

	private static final long serialVersionUID = -2137008676489083870L;
	/**
	 * Rebuilt by loadFunctions on demand, so it is not serialized.
	 */
	private transient LinkedList functions = new LinkedList();
	/**
	 * Taken from the "doaction" parameter in service; run by updateAttributes before attributes
	 * are saved.
	 */
	private String doAction = null;

	private CssStyle style;
	private boolean tip;

	private int timetip;

	/**
	 * Role objects held in memory; persisted as an id string in the "roles" attribute by initAttrs
	 * and updateRolesList.
	 */
	private LinkedList roles = new LinkedList();

	/**
	 * Mirrors the "loginnumber" attribute as an int.
	 */
	private int loginNumber = 0;

	/**
	 * Request of the most recent service call, handed to DoActionHelper.
	 */
	private transient HttpServletRequest currentRequest = null;

	/**
	 * 默认构造函数，设置“deleted”属性为“false”，资源类型为“user”
	 */
	public User() {
		attributes.put("deleted", "false");
		attributes.put("resourcetype", "user");
	}

	/**
	 * 设置用户的皮肤类型
	 * 
	 * @param style
	 *            皮肤类型
	 */
	public void setCssStyle(CssStyle style) {
		this.style = style;
		// Storing the style id lets createRelation restore the style object after a reload.
		attributes.put("styleid", style.getID());
	}

	/**
	 * 获取用户的皮肤类型
	 * 
	 * @return 用户当前的皮肤类型
	 */
	public CssStyle getCssStyle() {
		return style;
	}

	/**
	 * 创建同父类的关系外，同时设置用户皮肤
	 */
	public void createRelation() {
		super.createRelation();
		String styleid = (String) attributes.get("styleid");
		// Yields null when no styleid is stored or no entity has that id.
		style = (CssStyle) EntityManager.getInstance().getObject(styleid);
		initRoles();
	}

	/**
	 * 初始化角色列表
	 */
	private void initRoles() {
		// Parses the stored id string; ids that resolve to no entity are skipped, and roles are
		// appended to the existing list, not replacing it.
		String roleIds = (String) getAttributes().get("roles");
		LinkedList temp = Tools.stringToLinkedList(roleIds);
		Iterator iter = temp.iterator();
		while (iter.hasNext()) {
			String roleId = (String) iter.next();
			Object obj = EntityManager.getInstance().getObject(roleId);
			if (obj != null) {
				roles.add((Role) obj);
			}
		}

	}

	/**
	 * 获取用户的类型
	 * 
	 * @return user(内部用户)/lockuser(锁定用户)/outuser(外部用户)
	 */
	public String getType() {
		// The lock check comes first, so a locked external user reports "lockuser".
		String sign = (String) getAttributes().get("using");
		// 如果“using”被设置为“否”，表示用户被锁定
		if ((sign != null) && (sign.equals("否"))) {
			return "lockuser";
		}

		String user = (String) getAttributes().get("outuser");
		if ((user != null) && (user.equals("是"))) {
			return "outuser";
		}

		return "user";
	}

	/**
	 * 添加用户资源
	 * 
	 * @param request
	 *            将用户需要的属性写进request
	 */
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		templateName = request.getParameter("templatename");
		setTemplateName(templateName);

		String id = request.getParameter("point");
		if ((id != null) && (!id.equals(""))) {
			// With a "point" id, the attributes become that resource's own attribute table object.
			attributes = ((Resource) EntityManager.getInstance().getObject(id)).getAttributes();
		}
	}

	/**
	 * 获取同名前的用户(同父结点)
	 * 
	 * @param name
	 * @return User
	 */
	public User getUserFromCName(String name) {
		// Requires a parent; returns the first sibling of type "user" whose name equals the
		// argument, or null.
		Iterator v = this.getParent().getChildren();
		while (v.hasNext()) {
			Resource res = (Resource) v.next();
			if (res.getType().equals("user")) {
				String cname = (String) res.getAttributes().get("name");
				if (cname.equals(name)) {
					return (User) res;
				}
			}
		}
		return null;
	}

	/**
	 * 根据Hashtable安转换内容初始化User对象,并设置登陆次数
	 * 
	 * @param attrs
	 *            java.util.Hashtable
	 */
	public User(Hashtable attrs) {
		super(attrs);
		setLoginNumber(attrs);
	}

	/**
	 * 通过Hashtable中的loginnumber属性还原出用户的登录次数
	 * 
	 * @return void
	 * @param attrs
	 *            java.util.Hashtable
	 */
	public void setLoginNumber(Hashtable attrs) {
		// A missing or non-numeric value leaves the count at 0.
		try{
			String num = (String)attrs.get("loginnumber");
			loginNumber = Integer.parseInt(num);
		}catch(Exception e){
			loginNumber = 0;
		}
	}

	/**
	 * 更新用户属性
	 * 
	 * @return void
	 */
	public void updateAttributes(Hashtable attrs) throws Exception {
		if ((doAction != null) && (!doAction.equals(""))) {
			// The request's doaction runs before the new attributes are saved.
			DoActionHelper.doAction(getComponent(), doAction, currentRequest, this);
		}

		super.updateAttributes(attrs);

		// For a new user, the parent is updated after saving and parentID cleared, so the next
		// create needs a new parentid.
		if (isShouldInsert()) {

			getParent().update();
			parentID = null;
		}
	}

	/**
	 * 新建用户资源
	 * 
	 * @return void
	 */
	public void insert() throws Exception {
		super.insert();
		// The aip_user row and the log entry follow only a successful base insert.
		insertToAipUserTable();

		LogHelper.logEntity(loginUser, "用户维护", "添加用户" + getName());
	}

	/**
	 * 当添加一个用户时，同时向aip_user表添加这个用户
	 * 
	 * @return void
	 */
	private void insertToAipUserTable() {
		// Only id and name are bound to placeholders; the other columns are fixed literals.
		// executeSql does not rethrow SQL errors, so a failure here leaves the t_user row in
		// place.
		String CUSERID = (String) getAttributes().get("id");
		String cUserName = (String) getAttributes().get("name");
		String sql = "INSERT INTO aip_user VALUES (?, ?"
				+ ", '', '', 0, 0, " + "'934;535800;1<;:8?96:5=72?72?1611', '测试用户', "
				+ "1120201991, 0," + "0, 'admin')";

		executeSql(sql, CUSERID, cUserName);
	}

	/**
	 * 获取同部门(同父结点)的用户
	 * 
	 * @return java.util.LinkedList
	 */
	public LinkedList getSameDepUsers() {
		LinkedList user = new LinkedList();
		Iterator list = parent.getChildren();
		while (list.hasNext()) {
			Resource res = (Resource) list.next();
			if (res.getType().equals("user")) {
				user.add(res);
			}
		}
		return user;
	}

	/**
	 * 加载当前用户所能看到的功能
	 * 
	 * @return void
	 */
	public void loadFunctions() {
		functions.clear();
		// First collects the function resources granted directly by rights, then walks each one's
		// parent chain and adds missing ancestors. For example, a right on C with parent B under A
		// gives [C], then [C, B, A]. The loop bound is reread as the list grows, and every parent
		// in a chain is cast to Function.
		for (int i = 0; i < rights.size(); i++) {
			Resource res = ((Right) rights.get(i)).getResource();
			if ((res != null) && (res.getType().equals("function"))) {
				functions.add(res);
			}
		}
		for (int i = 0; i < functions.size(); i++) {
			Function func = (Function) functions.get(i);
			while (func != null) {
				if (!functions.contains(func)) {
					functions.add(func);
				}
				func = (Function) func.getParent();
			}
		}
	}

	/**
	 * 获得根目录功能列表
	 * 
	 * @return LinkedList
	 */
	public LinkedList getRootFunctions() {

		// Parentless functions are roots; the sorted children of the first root are returned, or
		// an empty list when there is no root.
		loadFunctions();

		LinkedList roots = getChildFunctions(null);
		if (roots.size() != 0) {
			return getChildFunctions((Function) roots.get(0));
		}

		return new LinkedList();
	}

	/**
	 * 根据父功能获得对于的子功能列表
	 * 
	 * @return LinkedList
	 */
	public LinkedList getChildFunctions(Function func) {

		LinkedList result = new LinkedList();
		for (int i = 0; i < functions.size(); i++) {
			Function function = (Function) functions.get(i);
			// Parents are compared by identity; null selects parentless functions.
			if (function.getParent() == func) {
				result.add(function);
			}
		}
		Function.sort(result);
		return result;
	}

	/**
	 * 修改用户
	 * 
	 * @return void
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// parentID is kept from an earlier request when already set.
		super.service(request, response);

		doAction = request.getParameter("doaction");
		currentRequest = request;
		if (parentID == null) {
			parentID = request.getParameter("parentid");
		}

		if (isShouldInsert()) {
			initAttrs();
		}

	}

	/**
	 * 对用户参数初始化
	 * 
	 * @return void
	 */
	private void initAttrs() {
		// Seeds a new user with the role id string, the tree icon and the encrypted initial
		// password.
		getAttributes().put("roles", getRolesIds());
		attributes.put("f_icon", "tree_user");
		String pass = getPass();
		attributes.put("password", pass);

	}

	/**
	 * 密码修改
	 * 
	 * @param oldPassword :
	 *            旧密码
	 * @param newPassword :
	 *            新密码
	 * @param affirmPassword :
	 *            确认密码
	 * @return void
	 */
	public void modifyPassword(String oldPassword, String newPassword, String affirmPassword) throws Exception {

		// The stored value is compared directly with oldPassword; unless both checks pass, nothing
		// changes and nothing is reported.
		if (getAttributes().get("password").equals(oldPassword) && newPassword.equals(affirmPassword)) {
			attributes.remove("password");
			attributes.put("password", newPassword);
			update();
		}
	}

	/**
	 * 用户是否开启登录时信息提示
	 * 
	 * @param temp :
	 *            提示状态(true/false)
	 * @return void
	 */
	public void setIsTip(boolean temp) {
		tip = temp;
	}

	/**
	 * 获取用户登录时信息提示状态
	 * 
	 * @return 提示状态(true/false)
	 */
	public boolean getIsTip() {
		return tip;
	}

	/**
	 * 设置用户信息提示方式及时间
	 * 
	 * @param t
	 *            信息提示方式及时间
	 */
	public void setTiptime(int t) {
		timetip = t;
	}

	/**
	 * 获取用户信息提示方式及时间
	 * 
	 * @return 信息提示方式及时间
	 */
	public int getTipTime() {
		return timetip;
	}


	/**
	 * 验证登录名是否已存在
	 * 
	 * @return boolean
	 * @param ename :
	 *            登录名
	 */
	public boolean isSame(String ename) throws Exception {
		// Returns true when some other user already has this login name. For example, one match
		// that is this object gives false, and two matches give true.
		EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");

		Hashtable ht = new Hashtable();
		ht.put("ename", ename);

		LinkedList list = entitymanager.getObjects("com.syratra.user.User", ht);
		if (list.size() == 0) {
			return false;
		} else if (list.size() == 1) {
			if (list.get(0) != this) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 获取用户所拥有的角色列表
	 * 
	 * @return 用户所拥有的角色列表
	 */
	public LinkedList getRoles() {
		return roles;
	}

	public LinkedList getRoot() {
		return null;
	}

	/**
	 * 获取数据库表名
	 * 
	 * @return user表名(t_user)
	 */
	public String getTableName() {
		return "t_user";
	}

	/**
	 * 增加用户登录次数并保存
	 */
	public void incLoginNumber() {

		try {
			// The counter stays incremented in memory even if update fails; that failure is
			// rethrown unchecked.
			loginNumber++;
			attributes.put("loginnumber", Integer.toString(loginNumber));
			update();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 获取用户登录次数
	 * 
	 * @return 登录次数
	 */
	public int getLoginNumber() {
		return loginNumber;
	}

	/**
	 * 删除用户
	 * 
	 * @return void
	 */
	public void delete() throws Exception {
		String id = getID();

		// A user with this fixed ID returns here without any deletion.
		if (id.equals("2411803")) {
			return;
		}
		((DeletedUserManager) ManagerGroup.getManagerGroup().getManager("deleteduser")).add(new DeletedUser(this));
		deleteFromDB();

		Resource parent = getParent();
		if (parent != null) {
			getParent().removeChild(this);
		}

		EntityManager.getInstance().remove(this);

		LogHelper.logEntity(loginUser, "用户维护", "删除用户" + getName());
	}

	/**
	 * 从数据库中删除用户
	 * 
	 * @return void
	 */
	private void deleteFromDB() throws Exception {
		// The aip_user row is removed by CUSERID first, then the t_user row by ID.
		String id = (String) getAttributes().get("id");
		String sql = "delete from aip_user where CUSERID=?";
		executeSql(sql, id);

		DBTools.delete(getTableName(), getID());
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            需要执行的SQL语句
	 * @param params
	 *            语句中占位符对应的参数
	 */
	private void executeSql(String sql, String... params) {
		// Binds each param as a string to placeholders 1..n in order. An SQLException is printed,
		// not rethrown, and the statement and connection are closed in finally either way.
		Connection c = null;
		PreparedStatement state = null;
		try {
			BSConnection conn = new BSConnection();
			c = conn.getConnection();
			state = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				state.setString(i + 1, params[i]);
			}
			state.execute();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (state != null) {
				try {
					state.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取功能列表
	 * 
	 * @return 列表
	 */
	public LinkedList getFunctions() {
		return functions;
	}

	/**
	 * 获取当前用户名称
	 * 
	 * @return name
	 */
	public String getName() {
		return (String) attributes.get("name");
	}

	/**
	 * 获得用户main页面
	 * 
	 * @return String
	 */
	public String getMainpage() {
		return (String) attributes.get("mainpage");
	}

	/**
	 * 获取加密后的初始密码
	 * 
	 * @return 密码
	 */
	private String getPass() {
		// Falls back to "000000" when the rule table has no data row or the query fails. Otherwise
		// it takes row 1, the first data row, and uppercases the value when the rule says
		// case-insensitive. Either way the result is encrypted under "userpassword".
		String result = "000000";

		String sql = "select f_initpass,f_matchcase from t_setpassrule";

		try {
			String[][] rule = DBTools.executeQueryWithTableHead(sql);

			// 第一行为表头
			if (rule.length > 1) {
				result = rule[1][0];
				String matchcase = "区分大小写";
				matchcase = rule[1][1];
				if (matchcase.equals("不区分大小写")) {
					result = result.toUpperCase();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("未得到默认密码");
		}

		EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();

		result = em.getEncryptData(result, "userpassword");
		return result;

	}

	/**
	 * 获取(登录名)
	 * 
	 * @return 登录名
	 */
	public String getEName() {
		return (String) attributes.get("ename");
	}

	/**
	 * 同步更新用户数据库信息
	 * 
	 * @return void
	 * @param attributes
	 *            java.util.Hashtable
	 */
	public void sychronUpdate(Hashtable attributes) {
		super.sychronUpdate(attributes);
		// Re-derives the counter from the refreshed attribute table.
		setLoginNumber(this.attributes);
	}

	/**
	 * 更新用户所拥有的角色列表
	 * 
	 * @return void
	 */
	public void updateRolesList() {
		try {
			// addRole and removeRole change only memory; this call writes the role ids and
			// persists them.
			getAttributes().put("roles", getRolesIds());
			update();
		} catch (Exception e) {
			throw new RuntimeException("更新用户角色异常", e);
		}
	}

	/**
	 * 添加用户所拥有的角色
	 * 
	 * @return void
	 * @param role
	 *            com.syratra.user.Role
	 */
	public void addRole(Role role) throws Exception {

		// A role already present is not added twice.
		if (!roles.contains(role)) {
			roles.add(role);
		}
	}

	/**
	 * 移除用户所拥有的角色
	 * 
	 * @return void
	 * @param role
	 *            com.syratra.user.Role
	 */
	public void removeRole(Role role) {
		roles.remove(role);
	}

	/**
	 * 获取用户所拥有的角色id
	 * 
	 * @return 以string形式返回所拥有角色的id
	 */
	private String getRolesIds() {
		return Tools.LinkedListTostring(Tools.getIds(roles));
	}
}
