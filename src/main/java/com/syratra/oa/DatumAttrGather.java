/*
 * Supplies initial attributes for a new record from where its parent sits in the organization
 * tree. getLevel counts departid steps from the parent up to the first Organization. getInitAttr
 * then walks the same chain upward from the parent, storing each ancestor's name under the key for
 * its depth.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.user.Organization;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 资料</p>
 *
 * <p>Description: 此类实现InitAttributeGather接口,实现为具体对象补充初始化属性的功能.</p>
 */
public class DatumAttrGather implements InitAttributeGather{

  /**
   * 根据传递过来的请求来生成相应的初始化属性集
   * @return Hashtable 返回初始属性集
   * @param request HttpServletRequest 请求
   */
  public Hashtable getInitAttr(HttpServletRequest request) {
    Hashtable result = new Hashtable();
    String id = request.getParameter("parentid");
    // For example, a parent three steps below the organization puts its own name in xianghao, its
    // parent's name in guihao and its grandparent's name in fangjian. Level 0, or a level above 4,
    // leaves the table empty.
    int level = getLevel(id,0);
    if(level==4){
      Entity gehaoEntity = getEntity(id);
      result.put("gehao",gehaoEntity.getAttributes().get("name"));
      Entity xianghaoEntity = getEntity( (String) gehaoEntity.getAttributes().get(
          "departid"));
      result.put("xianghao",xianghaoEntity.getAttributes().get("name"));
      Entity guihaoEntity = getEntity( (String) xianghaoEntity.getAttributes().
                                      get(
          "departid"));
      result.put("guihao",guihaoEntity.getAttributes().get("name"));
      Entity fangjianEntity = getEntity( (String) guihaoEntity.getAttributes().get(
          "departid"));
      result.put("fangjian",fangjianEntity.getAttributes().get("name"));
    }else if(level==3){
      Entity xianghaoEntity = getEntity(id);
      result.put("xianghao",xianghaoEntity.getAttributes().get("name"));
      Entity guihaoEntity = getEntity( (String) xianghaoEntity.getAttributes().
                                      get(
          "departid"));
      result.put("guihao",guihaoEntity.getAttributes().get("name"));
      Entity fangjianEntity = getEntity( (String) guihaoEntity.getAttributes().get(
          "departid"));
      result.put("fangjian",fangjianEntity.getAttributes().get("name"));
    }else if(level==2){
      Entity guihaoEntity = getEntity(id);
      result.put("guihao",guihaoEntity.getAttributes().get("name"));
      Entity fangjianEntity = getEntity( (String) guihaoEntity.getAttributes().get(
          "departid"));
      result.put("fangjian",fangjianEntity.getAttributes().get("name"));
    }else if(level==1){
      Entity fangjianEntity = getEntity(id);
      result.put("fangjian",fangjianEntity.getAttributes().get("name"));
    }
    return result;
  }


  /**
   * getLevel
   *
   * @param id  实体id
   * @param level  当前层级
   * @return int 0-机构  1-房间 2-柜号 3-箱号 4-格号
   */
  public int getLevel(String id,int level){
    // Recursion ends only at an Organization, so every other entity on the way must have a
    // departid that leads further up.
    Entity entity = getEntity(id);
    if( entity instanceof Organization ){
      return level;
    }else{
      String parentId = (String) entity.getAttributes().get("departid");
      return getLevel(parentId,level+1);
    }
  }

  private Entity getEntity(String id) {
    // Looks the id up in the shared EntityManager instance and casts the result to Entity.
    return (Entity)EntityManager.getInstance().getObject(id);

  }

}
