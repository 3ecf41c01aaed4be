/*
 * Swing row that shows one config element's title and, when its type is "text", an editable field
 * holding its value attribute. Each change descendant becomes a ChangeFile. save writes an edited
 * value back into the element and passes it to every ChangeFile. It does nothing when there is no
 * field or the trimmed text is unchanged.
 */
package com.syratra;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemConfig extends JPanel {
	private static final long serialVersionUID = 5924520951936020017L;
	Element element;
	JTextField text;
	LinkedList changeFiles = new LinkedList();
	String value;

	public SystemConfig() {

	}

	public SystemConfig(Element e, String path) {
		element = e;
		add(new JLabel(e.getAttribute("title")));
		String type = e.getAttribute("type");
		if (type.equals("text")) {
			value = e.getAttribute("value").trim();
			// The trailing spaces only widen the field; save trims them off before comparing.
			text = new JTextField(value + "    ");
			add(text);
		}
		NodeList ls = e.getElementsByTagName("change");
		for (int i = 0; i < ls.getLength(); i++) {
			Element change = (Element) ls.item(i);
			changeFiles.add(new ChangeFile(change, path));
		}
	}

	public String getLableName() {
		return element.getAttribute("title");
	}

	public void save() throws Exception {
		if (text == null) {
			return;
		}
		String value = text.getText().trim();
		// Comparing with the stored value keeps unchanged rows from rewriting their change
		// targets.
		if (!this.value.trim().equals(value)) {
			this.value = value;
			element.setAttribute("value", value);
			Iterator iter = changeFiles.iterator();
			while (iter.hasNext()) {
				ChangeFile item = (ChangeFile) iter.next();
				item.save(value);
			}
		}
	}

	public JTextField getField() {
		return text;
	}
}
