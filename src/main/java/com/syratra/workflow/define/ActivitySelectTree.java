package com.syratra.workflow.define;

import java.awt.BorderLayout;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 活动树：当前流程图 -> 执行者 -> 活动，选中树中的执行者或活动即在流程图中选中它。
 * 	   树的内容每次都从流程图中读取，流程图改变后调用tree.updateUI()刷新。
 */
public class ActivitySelectTree extends JPanel implements TreeSelectionListener{

	private static final long serialVersionUID = -5275180574733926340L;

	public JTree tree = null;

	private DiagramTreeModel model = new DiagramTreeModel();

	/**
	 * The tree shows the actor's name from its head, which the user edits in place, and expands
	 * every row whenever its UI is renewed, so new actors show their activities.
	 */
	public ActivitySelectTree(){
		super(new BorderLayout());
		tree = new JTree(model){
			private static final long serialVersionUID = 2043865126410357307L;

			public void updateUI(){
				if(model != null){
					model.reload();
				}
				super.updateUI();
				for(int i = 0;i < getRowCount();i++){
					expandRow(i);
				}
			}

			public String convertValueToText(Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus){
				if(value instanceof Actor && ((Actor)value).getActorHead() != null){
					return ((Actor)value).getActorHead().getText();
				}
				return super.convertValueToText(value,selected,expanded,leaf,row,hasFocus);
			}
		};
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		add(new JScrollPane(tree));
	}

	/**
	 * 显示流程图diagram的执行者和活动
	 */
	public void setDiagram(WorkflowDiagram diagram){
		model.setDiagram(diagram);
		for(int i = 0;i < tree.getRowCount();i++){
			tree.expandRow(i);
		}
		// A new diagram's tab is selected before its first actor is added, so the tree is read
		// again once the current event is done.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				tree.updateUI();
			}
		});
	}

	/**
	 * Selecting an actor or an activity in the tree selects it alone in the diagram.
	 */
	public void valueChanged(TreeSelectionEvent e){
		TreePath path = e.getNewLeadSelectionPath();
		WorkflowDiagram diagram = model.getDiagram();
		if(path == null || diagram == null){
			return;
		}
		Object node = path.getLastPathComponent();
		if(node instanceof Actor){
			ActorHead head = ((Actor)node).getActorHead();
			if(head != null){
				diagram.setSelectedComponent(head);
			}
		}else if(node instanceof Activity){
			diagram.setSelectedComponent((Activity)node);
		}
	}

	/**
	 * Tree model read live from the diagram: its actors in box order, and each actor's
	 * activities in order. Without a diagram the root is an empty leaf.
	 */
	private static class DiagramTreeModel implements TreeModel{

		private WorkflowDiagram diagram = null;

		private LinkedList listeners = new LinkedList();

		public WorkflowDiagram getDiagram(){
			return diagram;
		}

		public void setDiagram(WorkflowDiagram diagram){
			this.diagram = diagram;
			reload();
		}

		/**
		 * Tells the tree that everything under the root may have changed.
		 */
		public void reload(){
			TreeModelEvent e = new TreeModelEvent(this,new Object[]{getRoot()});
			Object[] ls = listeners.toArray();
			for(int i = 0;i < ls.length;i++){
				((TreeModelListener)ls[i]).treeStructureChanged(e);
			}
		}

		public Object getRoot(){
			return diagram == null ? "" : diagram;
		}

		private LinkedList getChildren(Object parent){
			if(diagram != null && parent == diagram){
				return diagram.getActorList();
			}
			if(parent instanceof Actor){
				return ((Actor)parent).getActivities();
			}
			return new LinkedList();
		}

		public Object getChild(Object parent, int index){
			LinkedList children = getChildren(parent);
			return index >= 0 && index < children.size() ? children.get(index) : null;
		}

		public int getChildCount(Object parent){
			return getChildren(parent).size();
		}

		public boolean isLeaf(Object node){
			return !(node instanceof WorkflowDiagram || node instanceof Actor);
		}

		public int getIndexOfChild(Object parent, Object child){
			return getChildren(parent).indexOf(child);
		}

		public void valueForPathChanged(TreePath path, Object newValue){
		}

		public void addTreeModelListener(TreeModelListener l){
			listeners.add(l);
		}

		public void removeTreeModelListener(TreeModelListener l){
			listeners.remove(l);
		}
	}
}
