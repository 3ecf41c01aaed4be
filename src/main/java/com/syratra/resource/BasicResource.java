/*
 * Base for resource entities that form an in-memory tree. Each node holds an ordered children
 * list, a parent link and a list of Right objects, while its persisted row lives in the inherited
 * attributes table (parentid, position, rightid, resourcetype, templatename). createRelation
 * builds the links after loading: it finds the parent through EntityManager by parentid, attaches
 * itself with addChild, then resolves each id in rightid through RightManager. Most queries walk
 * the tree recursively through getChildren and getParent. delete and the sychron methods keep the
 * parent's list and the managers in step with the database.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.log.OperateLog;
import com.syratra.user.User;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * This class is the father class of all resource entities. It
 * implements the default behaviors of resources.
 */
public abstract class BasicResource extends AdvancedSimpleEntity implements Resource,
		Serializable {
  /**
   * Kept in ascending position order by addByPosition; a child whose position equals an existing
   * one goes after it.
   */
  private LinkedList children = new LinkedList();
  /** 父节点资源。
   * parent:如果父节点成员为空，则等于null。此成员不要用于树操作。
   */
  protected Resource parent = null;
  /** @todo unused
   */
  protected String parentID = null;
  /**
   * Because the field is transient, rights is not serialized. After deserialization readObject
   * sets it to an empty list, since field initializers do not run.
   */
  protected transient LinkedList rights = new LinkedList();//transient:本想别序列化之
  /**
   * 模板名称，记录当前资源所绑定的模板。
   */
  protected String templateName = null;

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Restores the non-transient fields; rights then needs a fresh list because it is not in the
    // stream.
    in.defaultReadObject();
    rights = new LinkedList();
  }

  /**
   * 构造一个新的资源对象。
   */
  public BasicResource() {
  }

  /**
   * 用给定的属性构造一个新的资源对象。
   *
   * @param attr 属性的哈希表。
   */
  public BasicResource(Hashtable attr) {
    // Copies the entries into the inherited table instead of keeping attr, so later changes to
    // attr do not reach this resource.
    attributes.putAll(attr);
  }

  /**
   * 设置当前资源的父资源为参数res。参数res可以为null。
   *
   * @param res
   *          新的父资源。值为null，则表示当前资源将处在顶层，成为根资源。
   */
  public void setParent(Resource res) {
    // Sets only this node's link and parentid attribute; the parent's children list is updated by
    // the callers addChild and removeChild. A root gets an empty parentid.
    parent = res;
    if (res == null) {
      this.getAttributes().put("parentid", "");
    }
    else {
      this.getAttributes().put("parentid", parent.getID());
    }
  }

  /**
   * Returns the parent of this resource.
   *
   * @return The parent resource.
   */
  public Resource getParent() {
    return parent;
  }

  /**
   * Adds a child into the children list.
   *
   * @param res
   */
  public void addChild(Resource res) {
    // Position 0 counts as unset, which includes a missing or non-numeric value because
    // getPosition maps those to 0. Such a child goes after the last child, so a last child at 5
    // gives 6.
    if (res.getPosition() == 0) {
      res.setPosition(this.getPositionOfLastChild() + 1);
    }
    this.addByPosition( (BasicResource) res);
    res.setParent(this);
  }

  /**
   * 按位置把元素加入到Children中。如果在指定位置找不到，则添加到最后。
   * @param res
   */
  private void addByPosition(BasicResource res) {
    // Example: with children at positions 1, 3 and 5, a new child at 3 gets index 2, the first
    // strictly greater position, so it lands after the existing 3; a new child at 7 finds none and
    // is appended.
    int pos = this.indexByPosition(res);
    if (pos != -1) {
      this.children.add(pos, res);
    }
    else {
      this.children.add(res);
    }
  }

  private int indexByPosition(BasicResource res) {
    java.util.Iterator iter = children.iterator();
    int i = 0;
    while (iter.hasNext()) {
      BasicResource item = (BasicResource) iter.next();

      if (item.getPosition() > res.getPosition()) {
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * 得到children中最后一个元素的位置的值，没有子资源时为0。
   *
   * @return 最后一个子资源的位置的值
   */
  private int getPositionOfLastChild() {
    // Depends on the list being sorted, so the last child has the largest position.
    int size = children.size();
    if (size > 0) {
      Resource last = (Resource) children.getLast();
      return last.getPosition();
    }
    else {
      return 0;
    }
  }

  /**
   * 删除指定的子资源，并清除该子资源的父资源。
   *
   * @param child 要删除的子资源
   */
  public void removeChild(Resource child) {
    // The parent is cleared even if child was not in the list.
    children.remove(child);
    child.setParent(null);
  }

  /**
   * 返回资源类型
   *
   * @return
   */
  public String getType() {
    return (String) this.getAttributes().get("resourcetype");
  }

  /**
   * 设置资源类型
   *
   * @param type 资源类型
   */
  public void setType(String type) {
    attributes.put("resourcetype", type);
  }

  /**
   * 资源中position属性的位置 获得当前资源的排列序号
   * @return
   */
  public int getPosition() {
    try {
      // Integer.parseInt throws NumberFormatException for null as well, so both a missing and a
      // non-numeric position give 0.
      return Integer.parseInt( (String) this.getAttributes().get("position"));
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * 设置当前资源的排列序号
   *
   * @param pos
   *          当前资源新的排列序号
   */
  public void setPosition(int pos) {
    attributes.put("position", Integer.toString(pos));
  }

  /**
   * Gets the id of this resource.
   *
   * @return The ID of this entity.
   */
  @Override
  public String getID() {
    return (String) attributes.get("id");
  }

  /**
   * Returns the template which this resource is using.
   *
   * @return The template which this resource is using.
   */
  public String getTemplateName() {
    return (String) this.getAttributes().get("templatename");
  }

  /**
   * 绑定一个模板到当前资源。
   *
   * @param name
   *          The effective template for this resource.
   */
  public void setTemplateName(String name) {

    // A template is bound only when none is stored (null or empty); an existing non-empty name is
    // kept and the argument ignored. In both cases templateName ends up equal to the stored value.
    templateName = (String) attributes.get("templatename");
    if (templateName == null) {
      templateName = name;
      attributes.put("templatename", templateName);
    }
    else if (templateName.equals("")) {
      templateName = name;
      attributes.put("templatename", templateName);
    }
  }

  /**
   * 将给定的权限列表统一转换成字符串以便于存储。
   *
   * @param rightList
   * @return
   */
  public LinkedList RightsToString(LinkedList rightList) {
    LinkedList list = new LinkedList();

    for (int i = 0; i < rightList.size(); i++) {

    }
    return list;
  }

  /**
   * 为当前资源添加权限。
   *
   * @param r
   */
  public void addRight(Right r) {
    if (r == null)
      throw new RuntimeException("权限为空");
    rights.add(r);
  }

  public void addRightByResource(Resource res) {
    // Unlike addRight, which changes only this resource's list, this also registers the new right
    // with the shared RightManager.
    Right right = new Right(res);
    rights.add(right);

    RightManager rightManager = RightManager.getRightManager();
    rightManager.addRight(right);

  }

  /**
   * 删除指定的权限。
   *
   * @param r
   */
  public void removeRight(Right r) {
    rights.remove(r);
  }

  public void removeRightByResource(Resource res) {
    // Removes only the first right whose resource is the same object (compared with ==, not
    // equals) and then stops.
    for (int i = 0; i < rights.size(); i++) {
      Right right = (Right) rights.get(i);
      Resource resource = right.getResource();
      if (resource == res) {
        rights.remove(right);
        break;
      }
    }
  }

  public void removeRightByResourceAndType(Resource res, RightType type) {
    for (int i = 0; i < rights.size(); i++) {
      Right right = (Right) rights.get(i);
      String rightType = right.getType().getType();
      Resource resource = right.getResource();
      // Needs both the same resource object and the same type string; only the first match is
      // removed.
      if (resource == res && rightType.equals(type.getType())) {
        rights.remove(right);
        break;
      }
    }
  }

  /**
   * 返回资源当前拥有的权限。
   *
   * @return
   */
  public LinkedList getRights() {
    return this.rights;
  }

  @Override
  public void createRelation() {
    // Kept so that the ClassCastException message can name the class.
    Object obj = this;
    try {
      Resource parent = this.searchParent();
      // If EntityManager has no object for parentid, the resource stays unattached.
      if (parent != null) {
        parent.addChild(this);
      }
      RightManager rightManager = RightManager.getRightManager();
      String rightID = (String) this.getAttributes().get("rightid");
      // rightid is parsed by Tools.stringToLinkedList into right ids. An unknown id throws, but
      // the generic handler below only prints it, so rights added before that id remain.
      Iterator iter = Tools.stringToLinkedList(rightID).iterator();
      while (iter.hasNext()) {
        String item = (String) iter.next();

        Right right = rightManager.getRight(item);
        if (right == null)
          throw new RuntimeException("取权限错误:" + this.getAttributes().get("name"));

        addRight(right);
      }

    }
    catch (ClassCastException e) {
      // A ClassCastException, for example when the entity found for parentid is not a Resource, is
      // rethrown with class details; every other exception is printed and swallowed.
      throw new RuntimeException("child is:" + obj.getClass().toString() +
                                 " parentid is:" + this.getID() +
                                 " parentclass is:" + this.getClass().getName(), e);
    }
    catch (Exception ae) {
      ae.printStackTrace();
    }
  }

  /**
   * 根据parentid属性查找父资源。
   *
   * @return 父资源
   */
  private Resource searchParent() {
    String parentid = (String) this.getAttributes().get("parentid");
    // The cast is unchecked here; a non-Resource result surfaces as the ClassCastException handled
    // in createRelation.
    return (Resource) EntityManager.getInstance().getObject(parentid);
  }

  /**
   * 设置当前登录用户。注意：当前用户是一个临时的触发操作记录的动作。
   *
   * @param user
   *          当前用户
   */
  @Override
  public void setLoginUser(User user) {
    loginUser = user;
  }

  /**
   * 更新实体到数据库。
   *
   * @throws Exception
   *           更新数据库出错。
   */
  @Override
  public void update() throws Exception {
    DBTools.update(this.getTableName(), this.getID(), attributes);
  }

  @Override
  public void delete() throws Exception {
    // Deletion is refused while any child is attached, so a subtree has to be removed from the
    // leaves upward.
    if (getChildren().hasNext()) {
      throw new Exception("该资源拥有下属，不能删除");
    }
    //删除自身数据
    DBTools.delete(this.getTableName(), this.getID());
    //在相关资源间以及Manager中均删除此对象
    Resource parent = this.getParent();
    if (parent != null) {

      this.getParent().removeChild(this); //删除相关的子关系

    }

    EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup().
        getManager("entity");
    entitymanager.remove(this);
    RightManager rightManager = (RightManager) ManagerGroup.getManagerGroup().
        getManager("right");
    // Rights that point at this resource are dropped from RightManager as well.
    LinkedList list = rightManager.getRightsByResource(this);
    if (list.size() > 0) {
      while (list.iterator().hasNext()) {
        Right right = (Right) list.iterator().next();
        rightManager.remove(right);
      }
    }

    // A log entry is written only when setLoginUser was called before delete.
    if (loginUser != null) { //用户级别的日志
      OperateLog operateLog = new OperateLog();
      //记录删除操作日志。
      operateLog.deleteLog(loginUser, this);
    }

  }

 /**
  * Collects only the direct children that are User instances.
  */
 public LinkedList getChildUser() {
    LinkedList temp = new LinkedList();
    Iterator list = this.getChildren();
    while (list.hasNext()) {
      Resource re = (Resource) list.next();
      if (re instanceof User) {
        temp.add( (User) re);
      }
    }
    return temp;
  }


  /**
   * Depth-first pre-order: each child is followed by its whole subtree, so A with children B
   * (which has C) and D gives B, C, D.
   */
  public LinkedList getAllChildrens() {

    LinkedList result = new LinkedList();
    Iterator iter = this.getChildren();

    while (iter.hasNext()) {

      Resource re = (Resource) iter.next();
      result.add(re);

      result.addAll(re.getAllChildrens());

    }
    return result;
  }

   /**
    * Only direct children that have children of their own are included, each followed by its full
    * subtree, which may contain leaves.
    */
   public LinkedList getChildrensNoLeaf() {
    LinkedList result = new LinkedList();
    Iterator iter = this.getChildren();
    while (iter.hasNext()) {
      Resource re = (Resource) iter.next();
      if (re.getChildren().hasNext()) {
        result.add(re);
        result.addAll(re.getAllChildrens());
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return (String) attributes.get("name");
  }

  /**
   * 返回拥有本属性的实体对应的数据表名称。有的实体的不同对象对应不同的数据表。此时根据id来区分。
   * @return 拥有本属性的实体对应的数据表名称。
   */
  @Override
  public abstract String getTableName();

  /**
   * 取指定类型Type的资源树
   * @param type 本资源为跟结点，起点为本资源，选择类型为Type的的所有子代和最小层的父代(含)资源
   * @return 取指定类型Type的资源树。
   */
  public LinkedList getResourceTreeByType(String type) {
    // Matching nodes in this subtree, plus every node from each match up to the tree root (not
    // just up to this resource), merged through Tools.add.
    LinkedList result = this.getAllChildByType(type);
    LinkedList parents = this.getAllAncenstor(result);
    Tools.add(result, parents);
    return result;

  }

  /**
   * 返回当前资源的指定类型的子资源列表
   * @param type
   *          指定的资源类型。
   * @return 当前资源的指定类型的子资源列表
   */
  public LinkedList getChildrenByType(String type) {
    LinkedList result = new LinkedList();
    Iterator iter = this.getChildren();
    while (iter.hasNext()) {
      BasicResource item = (BasicResource) iter.next();
      if (item.getType().equals(type)) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * 取指定类型Type的在当前资源中的所有子代（含自身）资源树
   * @param type 本资源为跟结点，起点为本资源，选择类型为Type的所有子代资源
   * @return 当前资源所有子代资源树中的
   */
  public LinkedList getAllChildByType(String type) {
    LinkedList result = new LinkedList();
    // This node is included when it matches; a null type makes equals throw NullPointerException.
    if (getType().equals(type)) {
      result.add(this);
    }
    Iterator iter = this.getChildren();
    while (iter.hasNext()) {
      BasicResource child = (BasicResource) iter.next();
      result.addAll(child.getAllChildByType(type)); //加上孙子 的表
    }
    return result;
  }

  /**
   * 返回属于当前资源的指定类型资源，包括子资源和孙子资源等。
   * 找到指定类型的资源后不再查找其下属资源。
   *
   * @param type
   *          指定的资源类型。
   * @return 属于当前资源的指定类型资源
   */
  public LinkedList getSpecialResByType(String type) {
    // Descent stops at a match, so matching resources below a matching one are not returned.
    LinkedList list = new LinkedList();

    for (Iterator ite = this.getChildren(); ite.hasNext(); ) {

      BasicResource res = (BasicResource) ite.next();
      if (res.getType().equals(type)) {
        list.add(res);
      }
      else {

        list.addAll(res.getSpecialResByType(type));
      }
    }

    return list;
  }

  /**
   * 返回由资源名称组成的路径，从当前资源到根资源，以"."分隔。
   * @return
   */
  public String getPath() {
    // Example: C under B under root A gives "C.B.A", with the current name first; substring drops
    // the trailing dot.
    String temp = this.getAttributes().get("name") + ".";
    Resource res = this;
    while (res.getParent() != null) {
      res = res.getParent();
      temp += res.getAttributes().get("name") + ".";
    }
    return temp.substring(0, (temp.length() - 1));
  }

  public LinkedList getResourcesByRight() throws Exception {
    LinkedList temp = new LinkedList();

    Iterator it = getRights().iterator();

    while (it.hasNext()) {
      Right right = (Right) it.next();
      Resource r = right.getResource();
      if(r != null) {
        temp.add(r);
      }
    }
    return temp;
  }

  public LinkedList getResourceTreeByRight() throws Exception {
    LinkedList list = getResourcesByRight();
    LinkedList parents = getAllAncenstor(list);
    Tools.add(list, parents);
    return list;

  }

  /**
   * Each item contributes itself and all its ancestors, merged into result through Tools.add.
   */
  private LinkedList getAllAncenstor(LinkedList list) {
    LinkedList result = new LinkedList();

    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      BasicResource item = (BasicResource) iter.next();
      LinkedList ances = item.getAncenstorResource();
      Tools.add(result, ances);
    }
    return result;
  }

  private LinkedList getAncenstorResource() {
    LinkedList result = new LinkedList();
    // The list starts with this node itself, then each parent up to the root.
    Resource res = this;
    while (res != null) {
      result.add(res);
      res = res.getParent();
    }
    return result;
  }

  /**
   * 从父资源开始逐级向上，在各级资源的子资源中查找指定类型的资源。
   *
   * @param type 指定的资源类型
   * @return 找到的资源，找不到时返回null
   */
  public Resource getSpecialResFormSelfToRoot(String type) {
    // The search starts among the parent's children, which includes this resource itself. When one
    // level is exhausted without a match, it continues in the children of the next parent up, and
    // returns null once it passes the root.
    Resource r = this.getParent();
    if (r == null) {
      return null;
    }

    for (Iterator ite = r.getChildren(); ite.hasNext(); ) {

      Resource res = (Resource) ite.next();
      if (res.getType().equals(type)) {
        return res;
      }
      if (!ite.hasNext()) {
        r = r.getParent();
        if (r == null) {
          return null;
        }
        ite = r.getChildren();
      }
    }
    return null;
  }

  public String getPathWithLevel(int level) {
    String source = this.getPath();
    // Returns the last level names of getPath, counted from the root end. For "C.B.A" and level 2,
    // start goes from 3 to 1, giving "B.A". Level 0 or 1 gives "A". A level beyond the depth
    // drives start to -1, which yields the whole path.
    int start = source.lastIndexOf('.');

    for (int i = 0; i < level - 1; i++) {
      start = source.lastIndexOf('.', start - 1);
    }
    return source.substring(start + 1);
  }

  /**
   * 取所有的父资源
   *
   * @return
   */
  public LinkedList getParents() {
    // Nearest parent first, root last; this resource is not included.
    LinkedList result = new LinkedList();

    Resource parent = this.getParent();
    while (parent != null) {
      result.add(parent);
      parent = parent.getParent();
    }
    return result;
  }

  /**
   * 取除根资源外的所有父资源集合，不含当前资源。
   * @return
   */
  public LinkedList getParentsWithoutRoot(){
    LinkedList result = new LinkedList();

    Resource parent = this.getParent();
    while (parent != null) {
      // The only ancestor without a parent is the root, which is left out.
      if(parent.getParent()!=null) {
        result.add(parent);
      }
      parent = parent.getParent();
    }
    return result;
  }


  /**
   * 取指定等级的父亲资源。等级从根资源起算，级别为0时是根资源。
   * @param level 从根资源起算的父亲资源的级别。
   * @return
   */
  public Resource getParentByLevel(int level) {
    LinkedList list = this.getParents();
    // getParents lists the root last, so level 0 maps to the last index; with 3 ancestors, level 1
    // is index 1. A level that is too large or negative makes get throw IndexOutOfBoundsException.
    return (Resource)list.get(list.size() - level - 1);
  }

  /**
   * 取指定类型的最下层资源（即叶子资源）列表。
   * @param type 指定的资源类型。
   * @return 指定的资源类型的最下层资源列表。
   */
  public LinkedList getLeafByType(String type) {
    LinkedList result = new LinkedList();

    LinkedList list = this.getAllChildrenByType(type);
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      BasicResource item = (BasicResource) iter.next();
      // Here a node is a leaf when it has no direct child of the same type, even if a deeper node
      // of that type sits under a child of another type.
      LinkedList link = item.getChildrenByType(type);
      if (link.size() == 0) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * 取指定类型的当前所有子资源和孙子资源列表，但不包括自身。
   * @param type 指定类型。
   * @return 指定类型的当前所有子资源和孙子资源列表，但不包括自身。
   */
  public LinkedList getAllChildrenByType(String type) {
    LinkedList result = new LinkedList();
    Iterator iter = this.getChildren();

    while (iter.hasNext()) {
      BasicResource child = (BasicResource) iter.next();
      result.addAll(child.getAllChildByType(type)); //加上孙子 的表

    }
    return result;
  }



  @Override
  public void sychronDelete() {
    // Works in memory only: unlinks from the parent and removes from EntityManager, with no
    // database call.
    this.deleteRelation();
    EntityManager.getInstance().remove(this);
  }

  @Override
  public void sychronUpdate(Hashtable attributes) {
    // Unlinks from the old parent before attributes is replaced. The passed table itself is kept,
    // not a copy. Rights are cleared so createRelation can reload them from the new rightid and
    // attach to the new parentid.
    this.deleteRelation();
    this.attributes = attributes;
    this.rights.clear();
    this.createRelation();
  }

  protected void deleteRelation() {
    if (parent != null) {
      parent.removeChild(this);
    }
  }

  public java.util.Iterator getChildren() {
    return this.children.iterator();
  }

  @Override
  protected String getEntityType(Element e) {
    return "resource";
  }
  
  //交换两个子结点的位置，设计如下：
  //1、交换在children中的位置
  //2、交换它们的position的值
  //3、更新数据库中它们的position的值
  public void switchPostion(Resource res1, Resource res2) {
    // Both arguments must already be children, since an index of -1 makes set throw.
    int index1 = children.indexOf(res1);
    int index2 = children.indexOf(res2);
    children.set(index1, res2);
    children.set(index2, res1);
    int pos1 = res1.getPosition();
    int pos2 = res2.getPosition();
    res1.setPosition(pos2);
    res2.setPosition(pos1);
    try {
      // If the second update fails, the first may already be saved; the error is wrapped as
      // unchecked.
      res1.update();
      res2.update();
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
  }
}
