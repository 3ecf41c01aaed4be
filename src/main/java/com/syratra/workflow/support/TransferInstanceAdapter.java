/*
 * Abstract base joining the workflow transfer-instance role with the HTML form-model role,
 * serializable as a whole. It supplies no behaviour beyond the postFix field; request handling,
 * attribute storage and update, page rendering and archiving are all left to subclasses.
 */
package com.syratra.workflow.support;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.user.User;
import com.syratra.workflow.perform.TransferInstance;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class TransferInstanceAdapter implements TransferInstance,
		HTMLFormModel, Serializable {

	/**
	 * File-name suffix, empty by default; subclasses decide whether getPostFix returns it.
	 */
	protected String postFix = "";

	abstract public void init(HttpServletRequest request) throws Exception;

	abstract public String startActivity(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	abstract public void performActivity(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	abstract public Hashtable getAttributes();

	abstract public String getTable() throws Exception;

	abstract public String[] getSummery();

	abstract public Iterator getOptions(String columnname);

	abstract public void updateAttributes(Hashtable attributes)
			throws Exception;

	abstract public void update() throws Exception;

	abstract public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	abstract public void setComponent(HTMLBasicComponent component);

	abstract public void updatePageElement(HTMLBasicComponent component)
			throws Exception;

	abstract public String getTemplateName(); // 获得转交数据模型的模板名称

	/**
	 * Appended by WithActionFormTransferComponent to stored text file names without a dot and to
	 * newly generated ones.
	 */
	abstract public String getPostFix();

	abstract public String getResource();

	abstract public void pigeonhole(final String id, User user)
			throws Exception;

}
