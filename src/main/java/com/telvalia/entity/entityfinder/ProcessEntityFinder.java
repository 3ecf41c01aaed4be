/*
 * Looks up the workflow process named by the processid request parameter and asks WorkflowHelper
 * for the entity stored in its context under the element's templatename; the component argument is
 * not used.
 */
package com.telvalia.entity.entityfinder;

import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 从流程中找到数据对应的组态
 */
public class ProcessEntityFinder implements EntityFinder {

	private static final Logger log = Logger
			.getLogger(ProcessEntityFinder.class);

	public Entity getEntity(HttpServletRequest request, Element element,
			HTMLBasicComponent component) {
		try {
			log.debug("begin");
            //获取流程实例的id号
            String id = request.getParameter("processid");
			ProcessInstance process = ProcessInstanceManager.getProcess(id);
			//获取组态名
			String sourceName = element.getAttribute("templatename");
			//获取该实例（的上下文）中的组态
			Entity result = WorkflowHelper.getEntity(process, sourceName);
			// A missing entity is logged as a warning with the process id and template name and
			// returned as null; a found one has its attributes logged at debug level.
			if (result == null) {
				log.warn("entity not found, process is:" + process.getId()
						+ ", template is:" + sourceName);
				return result;
			}
			log.debug(result.getAttributes().toString());
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
