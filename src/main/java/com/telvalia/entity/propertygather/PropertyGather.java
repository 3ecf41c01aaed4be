package com.telvalia.entity.propertygather;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

// 采集接口
public interface PropertyGather {
	/*
	 * 产生采集结果. 所创建的PropertyGather必须有不带参数的构造函数 @param request 请求 @param element
	 * 该采集信息对应的元素 @param component 要采集的组件 将会收集到的component中的数据 @param attrs 实体的原属性 @return
	 * 采集到的属性，返回值不能是null，可以是一个空Map。 采集到的属性列表的格式为：Map(采集到的属性名，采集到的属性值)。
	 */
	Map gather(HttpServletRequest request, Element element,
			HTMLBasicComponent component, Hashtable attrs);
}
