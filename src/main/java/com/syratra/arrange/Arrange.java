/*
 * Builds a tree of categories in which each node takes a string ID from SequenceFind and is also
 * kept in one static registry, so getArrange can find any node ever built by its ID. Nodes are
 * linked both ways, because add sets the child's parent before storing the child. The
 * getGardensons methods walk down the tree two generations per step, which lets callers reach the
 * nodes at a given depth.
 */
package com.syratra.arrange;

import com.syratra.SequenceFind;

import java.util.LinkedList;

/**
 * <p>Title: Arrange</p>
 * <p>Description:分类</p>
 */
public class Arrange {
	/**
	 * Shared by all instances and never emptied; the constructor and getArrange both guard it with
	 * the class lock.
	 */
	private static LinkedList arranges = new LinkedList();
	private String ID = "";
	LinkedList children = new LinkedList();
	private Arrange parent = null;
	private String name = "";
	private String fieldName = "";	
	private boolean isRoot = false;


	public Arrange(String n, String field) throws Exception {
		name = n;
		fieldName = field;
		ID = Integer.toString(SequenceFind.getID());
		
		synchronized (Arrange.class) { arranges.add(this); }
	}

	public String getID() {
		return ID;
	}
	
	public void add(Arrange child) {
		child.setParent(this);
		children.add(child);
	}

	public LinkedList getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public void setParent(Arrange p) {
		parent = p;
	}

	public Arrange getParent() {
		return parent;
	}

	public Arrange getGranddad() {
		if (getParent() == null)
			return null;
		else
			return getParent().getParent();
	}
	
	public static synchronized Arrange getArrange(String id){
		System.out.println("size:" + arranges.size());
		for (int i = 0; i < arranges.size(); i++) {
			Arrange a = (Arrange)arranges.get(i);
			if(a.getID().equals(id)) 
				return a;
		}
		return null;
	}
	
	public void setRoot(boolean b) {
		isRoot = b;
	}

	public boolean isRoot() {
		return isRoot;
	}	

	/**
	 * 返回第index代孙节点，index为0时返回自身
	 */
	public LinkedList getGardensons(int index) {
		LinkedList v = new LinkedList();
		
		if(index==0) {
			v.add(this);
			return v;
		}else {
			return getGardensons(this, index);
		}
	}	
	
	/**
	 * Each level goes two generations down: level 1 gives the grandchildren, and level 2 gives the
	 * grandchildren of each grandchild, so level n reaches generation 2n.
	 */
	public LinkedList getGardensons(Arrange arrange, int level) {
		if (level == 1) {
			return arrange.getGardensons();
		}

		LinkedList v = new LinkedList();
		for (int i = 0; i < arrange.getGardensons().size(); i++) {
			v.addAll(getGardensons((Arrange)arrange.getGardensons().get(i), level - 1));
		}
		return v;
	}
	
	public LinkedList getGardensons() {
		LinkedList v = new LinkedList();
		LinkedList children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Arrange child = (Arrange)children.get(i);
			v.addAll(child.getChildren());
		}
		return v;
	}

}
