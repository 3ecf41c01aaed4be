/*
 * Fills mark-delimited variables in a string, first from the nearest form model's attributes and
 * then from the parameter processor. rplaceParameter scans the text left to right and hands each
 * name to getParameterValue. getFormAttributes supplies a copy of the attributes found by walking
 * up the parent chain.
 */
package com.syratra.htmlcomponent;

import com.syratra.user.User;
import com.telvalia.expression.ParamProcessorFactory;
import com.telvalia.page.PageException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 能替换配置中特殊变量的组件。请求参数替换之后仍留下的变量（如 #userid#），
 * 由本组件按所在表单的属性和参数处理器求值
 */
public class ReplacableParameterComponent extends HTMLBasicComponent {

	public ReplacableParameterComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	/**
	 * 替换value中用mark括起的变量。变量值先取所在表单模型的属性，
	 * 取不到再交给参数处理器（以condition为配置元素）；仍取不到的变量原样保留
	 * 
	 * @param req 请求
	 * @param value 带变量的字符串
	 * @param condition 条件配置元素
	 * @param mark 变量两边的标记，如"#"
	 * @return 替换后的字符串
	 */
	public String rplaceParameter(HttpServletRequest req, String value,
			Element condition, String mark) {
		Map attributes = getFormAttributes();
		User loginUser = (User) req.getSession().getAttribute("loginUser");
		StringBuffer sb = new StringBuffer(value);
		int start = sb.indexOf(mark);
		while (start != -1) {
			// When there is no closing mark, scanning stops and the rest of the text is left as it
			// is.
			int end = sb.indexOf(mark, start + mark.length());
			if (end == -1) {
				break;
			}
			String name = sb.substring(start + mark.length(), end);
			String result = getParameterValue(name, attributes, loginUser, condition);
			// An unresolved variable keeps its marks, and the scan restarts after its closing
			// mark, so in "#a# #b#" with no value for a, b is still tried.
			if (result == null || result.equals("")) {
				// 没有值，从结束标记之后继续找
				start = sb.indexOf(mark, end + mark.length());
			} else {
				sb.replace(start, end + mark.length(), result);
				// Scanning resumes after the inserted value, so marks inside a substituted value
				// are not expanded. For example, with mark "#", "id=#userid#" and value 7 gives
				// "id=7".
				start = sb.indexOf(mark, start + result.length());
			}
		}
		return sb.toString();
	}

	private String getParameterValue(String name, Map attributes,
			User loginUser, Element condition) {
		Object value = attributes.get(name);
		// Only a non-empty String attribute is used; other types and "" fall through to the
		// processor.
		if (value instanceof String && !value.equals("")) {
			return (String) value;
		}
		try {
			return ParamProcessorFactory.getInstance().process(name,
					attributes, loginUser, this, condition);
		} catch (PageException e) {
			// A PageException passes through, while any other failure counts as having no value.
			throw e;
		} catch (Exception e) {
			// 没有对应的参数处理器或取不到值
			return null;
		}
	}

	// 本组件或最近的上级组件中表单模型的属性
	private Map getFormAttributes() {
		for (HTMLBasicComponent c = this; c != null; c = c.getParent()) {
			if (c.getModel() instanceof HTMLFormModel) {
				try {
					return new HashMap(((HTMLFormModel) c.getModel()).getAttributes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		// With no form model anywhere up the chain, every variable goes to the processor with an
		// empty map.
		return new HashMap();
	}
}
