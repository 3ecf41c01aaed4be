/*
 * Gives a tree the child nodes of a resource as a new list of its special resources of type
 * "space"; the node must be a BasicResource.
 */
package com.syratra.website.forum;

import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTreeModel;

import java.util.LinkedList;

public class SpaceTreeModel extends ResourceTreeModel {

	/* （非 Javadoc）
	 * @see com.syratra.resource.ResourceTreeModel#getChildNodes(java.lang.Object)
	 */
	public LinkedList getChildNodes(Object node) throws Exception {
		return new LinkedList(((BasicResource)node).getSpecialResByType("space"));
	}
  
}
