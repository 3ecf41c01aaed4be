/*
 * Merges two lists of entities that match on a group key, adding or subtracting a value attribute
 * between matching rows. Each first-list entity is updated in place with the combined value and
 * returned. Second-list entities with no match are moved to the first list's field names and
 * appended, negated when subtracting.
 */
package com.telvalia.expression.function;

import com.telvalia.util.StringHelper;
import com.syratra.Entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 	通过增量的实体得到该部门的某段时间的增量总和或者减少总和
 */
public class SubByGroupFunction extends MultiValueFunction {

	public Collection invoke(List params) {
		if (!(params.get(0) instanceof Collection))
			return null;
		List result = new LinkedList();
		List first = (List) params.get(0);  // 上个月份的数据
		List second = (List) params.get(1); // 这个月份的数据
		String symbol = (String) params.get(2); // 符号是加法还是减法
		String groupField = (String) params.get(3); // 分组字段    eg:departid
		// A field may be given as "a;b", naming the field for the first list and then the second.
		// A single name is added twice so both lists use it.
		List groupFields = StringHelper.getStrings(groupField, ";");
		if (groupFields.size() == 1)
			groupFields.add(groupField);
		String sumField = (String) params.get(4); // 合计字段     eg:attr1.value
		List sumFields = StringHelper.getStrings(sumField, ";");
		if (sumFields.size() == 1){
			sumFields.add(sumField);
		}
		List temp = new LinkedList();  // 保存两次记录都有的分组字段
		Iterator iter = first.iterator();
		while (iter.hasNext()) {
			Entity entity = (Entity) iter.next();
			String groupfield = (String)entity.getAttributes().get(groupFields.get(0));
			String firstValue = (String)entity.getAttributes().get(sumFields.get(0)); // 结算起始月份的数据
			Iterator iterator = second.iterator();
			while (iterator.hasNext()) {
				Entity ent = (Entity) iterator.next();
				if (!groupfield.equals((String)ent.getAttributes().get(groupFields.get(1)))) {
					continue;
				}
				String secondValue = (String)ent.getAttributes().get(sumFields.get(1));
				double sum = 0;
				// With "+" and the values "10" and "3", the stored value is "13.0". Any other
				// symbol gives "7.0".
				if(symbol.equals("+")){
					sum = Double.parseDouble(firstValue) + Double.parseDouble(secondValue);
				}else{
					sum = Double.parseDouble(firstValue) - Double.parseDouble(secondValue);
				}
				entity.getAttributes().put(sumFields.get(0),String.valueOf(sum));
				temp.add(ent);
				// Only the first matching second-list entity is combined with each first-list
				// entity.
				break;
			}
			// First-list entities are returned even without a match and keep their original value.
			result.add(entity);
		}
		// This removes the matched entities from the caller's second list itself.
		second.removeAll(temp);
		Iterator iterator1 = second.iterator();
		while(iterator1.hasNext()){
			Entity deal = (Entity)iterator1.next();
			String gvalue = (String)deal.getAttributes().get(groupFields.get(1));
			deal.getAttributes().remove(groupFields.get(1));
			deal.getAttributes().put(groupFields.get(0), gvalue);
			
			String svalue = (String)deal.getAttributes().get(sumFields.get(1));
			deal.getAttributes().remove(sumFields.get(1));
			// An unmatched "5" becomes "-5.0" when subtracting but stays "5" when adding.
			deal.getAttributes().put(sumFields.get(0), symbol.equals("+") ? svalue : String.valueOf(0 - Double.parseDouble(svalue)));
			
			result.add(deal);
		}
		return result;
	}
}
