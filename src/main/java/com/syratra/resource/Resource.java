/*
 * Contract for a node in the resource tree. It covers parent and child links, a type string that
 * the move checks use, a position among siblings, attached rights, and template and table names.
 * It extends `Entity`, which supplies the `getID`, `getAttributes` and `update` calls used by the
 * models here.
 */
package com.syratra.resource;

import com.syratra.Entity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public interface Resource extends Entity {
	public abstract void setParent(Resource parent);

	public abstract Resource getParent();

	/**
	 * 加一个子结点
	 */
	public abstract void addChild(Resource child);

	/**
	 * 去掉一个子结点
	 */
	public abstract void removeChild(Resource child);

	/**
	 * Direct children only; the tree models call `hasNext` on it to decide whether a node can
	 * expand.
	 */
	public abstract Iterator getChildren();

	public abstract String getType();

	public abstract void setType(String type);

	/**
	 * Callers here pass several types joined by commas, e.g. `functiontree,function`.
	 */
	public abstract LinkedList getChildrenByType(String type);

	/**
	 * Position among siblings, the value that reordering changes.
	 */
	public abstract int getPosition();

  public void setPosition(int position);
  
  public LinkedList getAllChildrens();
	public LinkedList getChildrensNoLeaf();
	/**
	 * update the attrbutes of the object
	 */
    public void updateAttributes(Hashtable attributes)throws Exception ;
    
    public void addRight(Right right);
    public void addRightByResource(Resource resource);
    public void removeRight(Right right);
    public void removeRightByResource(Resource resource); 
    public void removeRightByResourceAndType(Resource res,RightType type);
    public LinkedList getRights();
    public void createRelation();
    public void setTemplateName(String templateName);
    public String getTemplateName();
    public String getTableName();
}
