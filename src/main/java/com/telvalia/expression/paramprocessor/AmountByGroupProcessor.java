/*
 * Sums a numeric attribute of a parent entity's children for each group value and turns each group
 * into a new child entity. process reads the children of the component's entity model and adds up
 * the values in a map keyed by group value. getDatas then builds one AdvancedSimpleEntity per
 * group, with new ids, the parent id and type, and the target type's table name.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.telvalia.expression.Param;
import com.syratra.Entity;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 	合计。
 */
public class AmountByGroupProcessor extends MultiValueParamProcessor {
	public Collection process(Param param, Map attr,
			HTMLBasicComponent comp, Element element) throws NoFitValueException {
		Map map = param.getParams();
		String entityType = element.getAttribute("entitytype");  // 实体类型
		String attrName = (String) map.get("attrname"); // 子实体的名称
		String groupField = (String)map.get("groupfield");// 分组的字段
		String sumField = (String)map.get("sumfield");//合计的字段
		// 取得表格组件的模型
		HTMLBasicModel model = comp.getModel();
		// Only an entity-backed model has children to group. Any other model, or a missing child
		// list, gives null.
		if (!(model instanceof AdvancedSimpleEntity)) {
			return null;
		}
		String parentid = ((AdvancedSimpleEntity)model).getID(); // 父实体的id
		Map groups = new HashMap();
		List entities = ((AdvancedSimpleEntity)model).getPartEntities(attrName);  // 获得子实体
		if (entities == null)
			return null;
		Iterator iter = entities.iterator();
		while(iter.hasNext()){
			Entity ent = (Entity)iter.next();
			String groupValue = (String)ent.getAttributes().get(groupField);
			// Children with no group value are skipped.
			if(groupValue==null || groupValue.equals(""))
				continue;
			String sumValue = (String)ent.getAttributes().get(sumField);
			// A group's first value is kept as its original string, and later values are added as
			// doubles. For example, "2" then "3" gives "5.0", but a lone "2" stays "2".
			if(groups.containsKey(groupValue)){
				double value = Double.parseDouble((String)groups.get(groupValue))+Double.parseDouble(sumValue);
				groups.put(groupValue, String.valueOf(value));
			}else{
				groups.put(groupValue, sumValue);
			}
		}
		// The parent type comes from the component's own template element. The new entities' type
		// comes from the element passed in.
		String parenttype = comp.getElement().getAttribute("entitytype");  // 父实体类型
		return getDatas(entityType, groupField, sumField, parentid, groups, parenttype);
	}
	/**
	 	获取相应的实体类
	 @param entityType： 实体的类型
	 @param groupField：分组字段
	 @param sumField：合计字段
	 @param parentid： 父实体的id值
	 @param groups： 分组字段和合计字段组成的map
	 @param parenttype： 父实体类型
	 @return 生成的实体列表
	 */
	private List getDatas(String entityType, String groupField, String sumField, String parentid, Map groups, String parenttype){
		// Any exception from the sequence ids or the entity type lookup is rethrown wrapped in a
		// RuntimeException.
		try {
			List result = new LinkedList();
			// The order of groups follows HashMap iteration, so it is not fixed.
			Iterator iter = groups.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				Hashtable attributes = new Hashtable();
				// Two sequence ids are taken for each group, one for id and one for selfid.
				String id = Integer.toString(SequenceFind.getID());
				attributes.put("id", id);
				String selfid = Integer.toString(SequenceFind.getID());
				attributes.put("selfid", selfid);
				attributes.put("parenttype", parenttype);
				attributes.put(groupField, (String)entry.getKey()); // 分组
				attributes.put(sumField, (String)entry.getValue()); // 合计
				attributes.put("parentid", parentid);
				attributes.put("entitytype", entityType);
				EntityType type = EntityTypeFactory.getInstance().getEntityType(entityType);
				String tableName = type.getTableName();
				attributes.put("tablename", tableName);
				AdvancedSimpleEntity ase = new AdvancedSimpleEntity(attributes);
				result.add(ase);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
