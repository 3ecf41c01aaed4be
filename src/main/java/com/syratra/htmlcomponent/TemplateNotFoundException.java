/*
 * Checked exception raised when a template name has no match; it keeps the requested name so a
 * caller can read it back through getTemplateName.
 */
package com.syratra.htmlcomponent;

/**
 * 异常：模板不存在
 */
public class TemplateNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
	private String templateName;

	public TemplateNotFoundException(String templateName) {
		super("模板不存在：" + templateName);
		this.templateName = templateName;
	}

	public String getTemplateName() {
		return templateName;
	}
}
