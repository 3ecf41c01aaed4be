/*
 * Shows one field's label beside read, write and not-null checkboxes and keeps the three flags in
 * fields. save copies widget state into the fields and refresh copies it back. toElement and
 * fromElement move the fields to and from a DOM element named after the runtime class. Call save
 * before toElement and refresh after fromElement. Ticking write also ticks read, except in rows
 * with two particular labels.
 */
package com.syratra.workflow.support;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ElementPropertyBox extends JPanel implements ActionListener {
	private static final long serialVersionUID = -2226834191691352313L;
	JLabel label;
	JCheckBox mayRead;
	JCheckBox mayWrite;
	JCheckBox notNull;
	String labelValue;
	boolean mayReadValue;
	boolean mayWriteValue;
	boolean notNullValue;

	Element element;

	ElementPropertyBox(String labelName, boolean read, boolean write,
			boolean notnull) {
		setLayout(new GridLayout(1, 3));

		this.labelValue = labelName;
		this.mayReadValue = read;
		this.mayWriteValue = write;
		this.notNullValue = notnull;
		label = new JLabel(labelName);
		mayRead = new JCheckBox("可读");
		mayWrite = new JCheckBox("可写");
		this.notNull = new JCheckBox("不为空");
		// Only the write checkbox has a listener; changing read or not-null triggers nothing.
		mayWrite.addActionListener(this);
		mayRead.setSelected(read);
		mayWrite.setSelected(write);
		notNull.setSelected(notnull);
		add(label);
		add(mayRead);
		add(mayWrite);
		add(this.notNull);
	}

	public void save() {
		labelValue = label.getText();
		mayReadValue = mayRead.isSelected();
		mayWriteValue = mayWrite.isSelected();
		notNullValue = notNull.isSelected();
	}

	public void refresh() {
		label.setText(labelValue);
		mayRead.setSelected(mayReadValue);
		mayWrite.setSelected(mayWriteValue);
		notNull.setSelected(notNullValue);
	}

	public Element toElement(Document doc) {
		// Overwrites the element field on each call; the label is stored as the plain text held in
		// labelValue.
		element = doc.createElement(getClass().getName());
		element.setAttribute("labelValue", labelValue);
		element.setAttribute("mayReadValue", String.valueOf(mayReadValue));
		element.setAttribute("mayWriteValue", String.valueOf(mayWriteValue));
		element.setAttribute("notNullValue", String.valueOf(notNullValue));
		return element;
	}

	public void fromElement(Element element) {
		labelValue = element.getAttribute("labelValue");
		// A missing attribute reads as an empty string, which parseBoolean turns into false.
		mayReadValue = Boolean.parseBoolean(element.getAttribute("mayReadValue"));
		mayWriteValue = Boolean.parseBoolean(element
				.getAttribute("mayWriteValue"));
		notNullValue = Boolean.parseBoolean(element.getAttribute("notNullValue"));
	}

	public void actionPerformed(ActionEvent e) {
		String text = label.getText();
		// For the labels 新建公文 and 归档, write may be on without read. For any other label, selecting
		// write forces read on, while clearing write leaves read as it was.
		if (text.equals("新建公文") || text.equals("归档")) {
		} else {
			if (mayWrite.isSelected())
				mayRead.setSelected(true);
		}
	}
}
