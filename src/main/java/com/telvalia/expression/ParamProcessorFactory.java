/*
 * Looks up parameter processors by tag and dispatches a parameter string to them, holding one
 * shared instance and a lazily filled tag-to-processor map. The map is read from the children of
 * the first paramProcessorConfig element. Each child tag keys a new instance of its className, and
 * the default attribute names the processor used for an empty tag. Both process methods wrap the
 * raw string in a Param, take its tag and hand the Param to the matching processor. The first
 * returns one string; the second returns a collection for multi-value expressions.
 */
package com.telvalia.expression;

import com.telvalia.expression.paramprocessor.MultiValueParamProcessor;
import com.telvalia.expression.paramprocessor.NoFitValueException;
import com.telvalia.expression.paramprocessor.ParamProcessor;
import com.telvalia.expression.paramprocessor.ParameterProcessor;
import com.syratra.PropertiesService;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 参数处理器工厂类，这里的参数处理器是指在逻辑表达式中，参数是函数时，递归的进行的对函数的处理，也就是说返回的结果
 * 可以是单值，也可以是多值，这是不一样的。
 * 比如函数（subsql XXO,ID）返回的是值，而函数（concat ID1,ID2,ID3）返回的就是一个列表
 * 这样以便让逻辑表达式支持嵌套函数的递归处理
 * 
 */
public class ParamProcessorFactory
{
	private static ParamProcessorFactory self = new ParamProcessorFactory();
	// 用于hold all processor
	private static Map processors = new HashMap();
	// process default.
	private static String defaultProcessor = "";

	private ParamProcessorFactory()
	{
	}

	/**
	 * Synchronized so concurrent first calls do not both load; an empty configuration leaves the
	 * map empty, and load runs again on the next call.
	 */
	public static synchronized ParamProcessorFactory getInstance()
	{
		if (processors.size() == 0)
			load();
		return self;
	}

	private static void load()
	{
		try
		{

			Element elem = (Element) PropertiesService.getDocument().getElementsByTagName("paramProcessorConfig").item(0);
			defaultProcessor = elem.getAttribute("default");
			NodeList list = elem.getChildNodes();
			for (int i = 0; i < list.getLength(); i++)
			{
				// 判断xml得对象节点是否为元素对象
				if (list.item(i) instanceof Element)
				{
					Element e = (Element) list.item(i);// 元素对象
					String tag = e.getTagName();// tag名
					String className = e.getAttribute("className");
					Object processor = Class.forName(className).newInstance();
					processors.put(tag, processor);
				}
			}
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 对p中的参数进行处理，返回单值
	 * @param param
	 * @param attributes
	 * @param loginUser
	 * @param component
	 * @param config
	 * @return 返回处理后的值
	 */
	public String process(String param, Map attributes,User loginUser, HTMLBasicComponent component,Element config) throws NoFitValueException
	{
		Param p = new Param(param);
		Object o = getProcessor(p.getTag());
		if(o instanceof ParamProcessor){
			ParamProcessor dp = (ParamProcessor)o;
			return dp.process(p, attributes, loginUser, component);
		}else{
			// Any processor that is not a ParamProcessor is treated as a ParameterProcessor, which
			// receives the config element instead of the login user; any other type fails with
			// ClassCastException.
			ParameterProcessor dp = (ParameterProcessor)o;
			return dp.process(p, attributes, component, config);
		}
	}
	/**
	 * 对p中的参数进行处理，返回多值
	 * @param param
	 * @param attrs
	 * @param component
	 * @param config
	 * @return 返回处理后的多个值
	 */
	public Collection process(String param,Map attrs,HTMLBasicComponent component,Element config){
		Param p = new Param(param);
		// The processor registered for the tag must implement MultiValueParamProcessor, or this
		// cast throws ClassCastException.
		MultiValueParamProcessor dp = (MultiValueParamProcessor)getProcessor(p.getTag());
		return dp.process(p, attrs, component, config);
		
	}
	//根据tag来取得处理参数函数的对象
	private Object getProcessor(String tag)
	{
		Object result = null;
		if (tag == null || tag.equals(""))
		{
			result = processors.get(defaultProcessor);
		} else
		{
			result = processors.get(tag);
		}
		// Unknown tags fail at once instead of returning null to the caller.
		if(result == null){
			throw new RuntimeException(new StringBuilder().append("参数处理器不存在：").append(tag).toString());
		}
		return result;
	}

}
