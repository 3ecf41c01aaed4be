/*
 * Builds a pie dataset by creating one Block for each block element in the config, handing it the
 * request and component, and merging its name-to-value map into a single dataset. The values
 * arrive as strings and are parsed to doubles.
 */
package com.telvalia.statchart.datasource;

import com.telvalia.statchart.datasource.block.Block;

import java.util.Iterator;
import java.util.Map;

import org.jfree.data.Dataset;
import org.jfree.data.DefaultPieDataset;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PieDataSource extends AbstractDataSource{
	public Dataset getDataset() {
		DefaultPieDataset dataSet = new DefaultPieDataset();
		NodeList list = configElem.getElementsByTagName("block");
		for (int i = 0; i < list.getLength(); i++) {
			Element elem = (Element) list.item(i);
			Block block = createBlock(elem);
			// The block already has its config element from createBlock; the request and component
			// are added here, before getDatas is called.
			block.setRequest(request);
			block.setComponent(component);
			Map values = block.getDatas();
			setValues(dataSet, values);
		}
		return dataSet;

	}

	private void setValues(DefaultPieDataset dataSet, Map values) {
		Iterator iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Double.parseDouble throws on a null or non-numeric value, which aborts the whole
			// dataset.
			double d = Double.parseDouble(value);
			// Setting an existing key replaces its value, so a name repeated across blocks keeps
			// the value from the last block.
			dataSet.setValue(name, d);
		}
	}

	/**
	 * 根据配置信息，创建块
	 */
	private Block createBlock(Element elem) {
		try {
			String className = elem.getAttribute("class");
			// The class attribute must name a Block subclass with a public no-argument
			// constructor; reflection and cast failures are wrapped below.
			Block result = (Block) Class.forName(className).newInstance();
            result.setConfigElement(elem);
			return result;
		} catch (Exception e) {
			throw new RuntimeException("创建块" + elem.getAttribute("class")
					+ "错误", e);
		}
	}
}
