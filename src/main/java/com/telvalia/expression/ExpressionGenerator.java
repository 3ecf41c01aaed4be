/*
 * Computes values for the input and textarea elements of a page that carry an expression
 * attribute, through one shared instance. generateValues walks those elements in the order
 * ExtendElement returns them. For each one it asks OccasionConditionFactory whether the element's
 * occasion applies, then evaluates the expression with ExpressionHelper. Each non-null value goes
 * both into the caller's attributes map and into the returned map, so elements evaluated later are
 * handed an attributes map that already holds earlier results.
 */
package com.telvalia.expression;

import com.telvalia.util.ExpressionHelper;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 逻辑表达式检查器，如果一个控件有expression属性，它的值为正确的逻辑表达式
 * 那么这个控件的值就会按expression的配置生成。支持的逻辑表达式如下：
 * （sub ID,param1,param2,...）,计算ID指定属性的值并把值传给param1,param2,...最终由函数sub计算返回。
 * (Date today)，返回系统当前日期。
 * 例如某控件ID属性值为"id_card"，那么想要在该控件出现时显示当前用户的身份证号码，值为：
 * (oql select common_user.id_card from common_user where user_id = ' ^userID^ ',id_card)
 * 则id_card的值为当前用户的id
 *
 */
public class ExpressionGenerator {
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static ExpressionGenerator self = new ExpressionGenerator();

	private ExpressionGenerator() {
	}

	public static ExpressionGenerator getInstance() {
		return self;
	}
	/**
	 * 检查page中是否存在expression,如果存在，则根据其要求计算其最新值并更新界面
	 * 根据occasion属性值来确定是否在指定的情况下才计算该输入字段的值。
	 * @param page
	 * @param attributes
	 * @param loginUser
	 * @param component
	 * @return 返回名值对，因为有可能checkExpression运行在一个特殊的地方
	 */
	public synchronized Map generateValues(Element page, Map attributes,User loginUser, HTMLBasicComponent component) {
		Map result = new HashMap();
		List defaultElems = ExtendElement.findHasAttributeElems("expression", page);
		for (Iterator iter = defaultElems.iterator(); iter.hasNext();) {
			Element elem = (Element) iter.next();
			String tagname = elem.getTagName();
			if (tagname.equals("input") || tagname.equals("textarea")) {
				String name = elem.getAttribute("name");
				// A missing occasion attribute yields an empty string, which
				// OccasionConditionFactory maps to its default occasion.
				String occasion = elem.getAttribute("occasion");
				if(isFit(occasion, attributes,name,elem,component)){
					// 不处理表达式不正确的情况.
					Object value = ExpressionHelper
							.getExpressionValueWithMulti(elem, attributes,loginUser,component);
					if (value == null) {
						//表示当前的attributes在此时不需要处理，原样返回原有的属性值
						continue;
					}
					attributes.put(name, value);
					// The returned map holds only the names actually computed; unfit elements and
					// those whose value came back null are absent.
					result.put(name, value);
				}
			}
		}
		return result;
	}
	private boolean isFit(String occasionName,Map attrs,String name,Element elem,HTMLBasicComponent component){
		return OccasionConditionFactory.getInstance().isFit(occasionName, attrs, name, elem, component);
	}

	


}
