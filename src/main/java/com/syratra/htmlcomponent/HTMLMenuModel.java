package com.syratra.htmlcomponent;

import java.util.LinkedList;

/**
 * Tree data a menu renders: the root nodes, each node's children, its display name and its link.
 * Nodes are opaque objects that are passed back to these methods.
 */
public interface HTMLMenuModel extends HTMLBasicModel {
	public LinkedList getRootNodes() throws Exception;
	public LinkedList getChildNodes(Object node) throws Exception;
	public String getName(Object node) throws Exception;	
	public String getLink(Object node) throws Exception;	
}
