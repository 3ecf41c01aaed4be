/*
 * A Swing editor surface for a workflow diagram that can also save and load itself as XML. Actors
 * and the glue spacers between them sit in a horizontal box inside a layered pane; diversions and
 * XOR lines sit on higher layers of the same pane. A diagram read from XML is built by the Element
 * constructor first, and its children are then added by addElements; toElement writes them back
 * out, and save or saveAs checks the diagram and sends the XML to the diagram manager. Selection,
 * grouping, zoom and undo/redo all work on this shared component tree.
 */
package com.syratra.workflow.define;

import com.syratra.Tools;
import com.syratra.workflow.perform.ActorSelector;
import com.syratra.workflow.perform.DiagramManagerRMI;
import com.syratra.workflow.perform.FileSavePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.undo.UndoManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 该类及其继承层次用于记录工作流程图信息，本身也是一工作流程图
 */
public class WorkflowDiagram extends FlowComponent implements Printable {
	private static final long serialVersionUID = -7599572081585145307L;
	private UndoManager um = new UndoManager(); // 用于处理撤销和恢复
	/**
	 * The box starts with a rigid area of this width and ends with one of RIGHT_MARGIN width. As a
	 * result, box index 0 is always the left margin and the last index is the right margin.
	 */
	public static int LEFT_MARGIN = 20;
	public static int RIGHT_MARGIN = 100;
	/**
	 * Static, so the counter is shared by every diagram in the process and only feeds the default
	 * names.
	 */
	private static int maxID = 1;
	/**
	 * Running zoom factor. It is multiplied by 4/5 or 5/4 on each zoom step, so 1.0 becomes 0.8
	 * and then returns to 1.0.
	 */
	private float scale = 1.0f;
	private float staticscale = 1.0f;   //每次缩放的倍数
	/**
	 * Used to fill the background in paint and, through changeColor, the text fields of actors and
	 * activities.
	 */
	private Color color = new Color(172, 205, 236);
	/**
	 * toElement requires this to be non-null and throws otherwise.
	 */
	private Transfer transfer = null;
	/**
	 * Besides naming the class to instantiate, this is also the XML tag that addElements treats as
	 * the transfer's own element.
	 */
	private String transferClass = "";
	private Box box = Box.createHorizontalBox();
	private JLayeredPane pane = new JLayeredPane();
	private BorderLayout layout = new BorderLayout();
	/**
	 * The current selection. It holds single or toggled picks and is what delete, combine and
	 * isCombinable act on.
	 */
	private LinkedList currComponent = new LinkedList();
	private LinkedList diversionGroupList = new LinkedList();
	private BasicComponent EnteredComponent;
	/**
	 * These three lists are filled only through the addList methods; nothing here reads them back
	 * except their getters.
	 */
	private LinkedList diversionList = new LinkedList();
	private LinkedList actorList = new LinkedList();
	private LinkedList glueList = new LinkedList();
	/**
	 * Number of undos that can still be redone. undo raises it, redo lowers it, and any new
	 * recorded edit resets it to zero.
	 */
	private int canDoNum = 0;
	/**
	 * Stays null for diagrams built with a name or from XML. Only the no-argument constructor
	 * marks a diagram as unnamed, and that is what makes save ask for a file name.
	 */
	private String state = null;
	private JTabbedPane diagrams;
	private Element invalidElement = null; // 保存无效的组件信息，以便复位！

	/**
	 * Default names combine the prefix with the shared counter, so the first diagram gets suffix 1
	 * and the next gets 2.
	 */
	public WorkflowDiagram() {
		this("流程图" + maxID);
		state = "未命名";
		maxID++;
	}

	/**
	 * Sets only the name, the transfer and the invalids store; the actors, diversions and groups
	 * come later from addElements. If the class cannot be loaded, a dialog is shown and transfer
	 * stays null, so a later toElement fails.
	 */
	public WorkflowDiagram(Element e) throws Exception {
		
		this(e.getAttribute("name"));
		transferClass = e.getAttribute("transferName");
		try {
			transfer = (Transfer) Class.forName(transferClass)
					.newInstance();
		} catch (Exception ee) {
			ee.printStackTrace();
			javax.swing.JOptionPane.showMessageDialog(null, "传递对象类名错误");
		}
		// getElementsByTagName searches all descendants. An existing store is reused only when
		// exactly one is found; otherwise an empty one is made in the source document.
		NodeList nl = e.getElementsByTagName("invalids");
		if (nl.getLength() == 1)
			invalidElement = (Element) nl.item(0);
		else {
			invalidElement = e.getOwnerDocument().createElement("invalids");
		}

	}
	
	public String getState(){
		return this.state;
	}
	/**
	 * Walks only the direct children and dispatches on the node name, ignoring any name it does
	 * not match. Actors and glues are inserted at count minus one, which is just before the right
	 * margin, so document order is kept. If transfer is null, the transfer branch fails, and that
	 * failure is printed rather than thrown.
	 */
	public void addElements(Element e) {
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {

			if (nl.item(i).getNodeName().equals("Actor")) {
				Actor actor = new Actor((Element) nl.item(i));
				this.getBox().add(actor, this.getBox().getComponentCount() - 1);
			} else if (nl.item(i).getNodeName().equals("ActorGlue")) {
				ActorGlue actorGlue = new ActorGlue((Element) nl.item(i));
				this.getBox().add(actorGlue,
						this.getBox().getComponentCount() - 1);
			} else if (nl.item(i).getNodeName().equals("Diversion")) {
				Diversion diversion = new Diversion((Element) nl.item(i), this);
				this.add(diversion);
			} else if (nl.item(i).getNodeName().equals(transferClass)) {
				try {
					transfer.fromXMLElement((Element) nl.item(i));
				} catch (Exception ea) {
					ea.printStackTrace();
				}
			} else if (nl.item(i).getNodeName().equals("DiversionGroup")) {
				this.getDiversionGroupList().add(
						new DiversionGroup((Element) nl.item(i), this));
			}

		}

	}

	/**
	 * The separate layout object is never installed on the pane; doLayout drives it by hand to
	 * place the box in the center. The invalids store lives in its own private document, which is
	 * why toElement imports it.
	 */
	public WorkflowDiagram(String name) {
		super(null);
		this.name = name;
		try {
			invalidElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument().createElement("invalids");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		setLayout(new BorderLayout());
		add(pane);
		pane.add(box);
		layout.addLayoutComponent(box, "Center");

		Component left = Box.createRigidArea(new Dimension(LEFT_MARGIN, 0));
		box.add(left);
		Component right = Box.createRigidArea(new Dimension(RIGHT_MARGIN, 0));
		box.add(right);
	}

	/**
	 * The diagram is laid out first, then the box inside the pane, and only then are the diversion
	 * folds recomputed, because fold positions depend on where the actors ended up.
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		layout.layoutContainer(pane);
		updateLine();
	}

	public void updateLine() {
		Component[] components = pane.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Diversion) {
				((Diversion) components[i]).updateFolds();
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return layout.preferredLayoutSize(pane);
	}

	public void setTransfer(Transfer transfer) {
		this.transfer = transfer;
	}

	public Transfer getTransfer() {
		return transfer;
	}

	public String getTransferClass() {
		return this.transferClass;
	}

	public void setTransferClass(String transferClass) {
		this.transferClass = transferClass;
	}

	/**
	 * The new glue goes in at index 1, right after the left margin, so the new actor lands first.
	 * The result is left margin, glue, actor, glue, and so on.
	 */
	public void add() {
		ActorGlue actorGlue = new ActorGlue();
		box.add(actorGlue, 1);
		Actor actor = new Actor();
		add(actor, actorGlue);
		actor.add();
	}

	public void addc() {
		box.add(new JButton("test"));
	}

	/**
	 * The actor goes right after the given glue, and a fresh glue goes after the actor. For
	 * example, a glue at index 1 puts the actor at 2 and the new glue at 3, so every actor keeps a
	 * trailing glue. This needs the diagram to have a parent and a grandparent, or a
	 * NullPointerException follows.
	 */
	public void add(Actor actor, ActorGlue glue) {
		int index = getIndex(box, glue) + 1;
		box.add(actor, index);
		ActorGlue newGlue = new ActorGlue();
		box.add(newGlue, index + 1);
		getParent().getParent().validate();

		this.scrollRectToVisible(newGlue.getBounds());
	}

	/**
	 * The recorded position is the actor's box index minus one, so an actor at box index 2 is
	 * stored as 1. Adding a new edit clears the redo count.
	 */
	public void umAdd(Actor actor, ActorGlue glue) {
		add(actor, glue);
		int j = getIndex(getBox(), actor);
		actor.setActorIndex(j);
		int i = actor.getActorIndex() - 1;

		um.addEdit(new AddActorUndoableEdit(this, actor, i));
		this.resetDo();
	}

	public Box getBox() {
		return box;
	}

	/**
	 * The same index is removed twice: first the actor, then the glue that shifts into its place.
	 * This relies on the actor-then-glue pairing that add keeps.
	 */
	public void remove(Actor actor) {
		int index = getIndex(box, actor);
		box.remove(index);
		box.remove(index);
	}

	/**
	 * The palette layer sits above the default layer that holds the box, so diversions are drawn
	 * over the actors.
	 */
	public void add(Diversion diversion) {
		pane.add(diversion, JLayeredPane.PALETTE_LAYER);
	}

	public void resetDo() {
		canDoNum = 0;
	}

	/**
	 * true zooms out by 0.8 and false zooms in by 1.25. staticscale keeps only this last step
	 * factor, which setScale then applies to the existing geometry.
	 */
	public void resetinit(boolean istrue) {
		if (istrue) {
			scale = scale * 4 / 5;
			staticscale = 0.8f; 
			
		} else {
			scale = scale * 5 / 4;
			staticscale = 1.25f;	
		}

	}

	/**
	 * Resets only the running factor; staticscale keeps its last step.
	 */
	public void resetScale() {
		scale = 1f;
	}

	public float getScale() {

		return scale;
	}

	public void resetColor(Color newcolor) {
		this.color = newcolor;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public void umDelete() {
	}

	public void delete() {
	}

	/**
	 * The edit is recorded before the diversion is put on the pane.
	 */
	public void umAdd(Diversion diversion) {
		um.addEdit(new AddDiversionUndoableEdit(this, diversion));
		this.resetDo();
		add(diversion);
	}

	public void remove(Diversion diversion) {
		pane.remove(diversion);
	}

	/**
	 * The drag layer is above the palette layer, so XOR lines are drawn over diversions.
	 */
	public void add(XORLine line) {
		pane.add(line, JLayeredPane.DRAG_LAYER);
	}

	public void remove(XORLine line) {
		pane.remove(line);
	}

	/**
	 * Matches by identity on either end. A diversion whose head and tail are the same activity is
	 * still listed once.
	 */
	public LinkedList getDiversionsOfActivity(Activity activity) {
		LinkedList v = new LinkedList();
		Component[] comps = pane.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Diversion) {
				Diversion child = (Diversion) comps[i];
				if (activity == child.getHead() || activity == child.getTail()) {
					v.add(child);
				}
			}
		}
		return v;
	}

	/**
	 * Direction matters: head and tail must both match by identity. The first match in pane order
	 * is returned, or null if there is none.
	 */
	public Diversion getDivOfTwoActivity(Activity head, Activity tail) {
		Component[] comps = pane.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Diversion) {
				Diversion child = (Diversion) comps[i];
				if (head == child.getHead() && tail == child.getTail()) {
					return child;
				}
			}
		}
		return null;
	}

	public LinkedList getDiversionsOfHead(Activity head) {
		LinkedList v = new LinkedList();
		Component[] comps = pane.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Diversion) {
				Diversion child = (Diversion) comps[i];
				if (head == child.getHead()) {
					v.add(child);
				}
			}
		}
		return v;
	}

	public LinkedList getDiversions() {
		LinkedList v = new LinkedList();
		Component[] comps = pane.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Diversion) {
				Diversion child = (Diversion) comps[i];
				v.add(child);
			}
		}
		return v;
	}

	/**
	 * Looks only at activities that are direct children of actors. It returns the first one with
	 * the given id, or null.
	 */
	public Activity getActivity(int index) {
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Actor) {
				Component[] activities = ((javax.swing.JComponent) actors[i])
						.getComponents();
				for (int j = 0; j < activities.length; j++) {
					if (activities[j] instanceof Activity
							&& index == ((Activity) activities[j]).getId()) {
						return (Activity) activities[j];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns an iterator over a snapshot list, so later changes to the diagram do not show up in
	 * it.
	 */
	public Iterator getActivities() {
		LinkedList result = new LinkedList();
		Component[] actors = box.getComponents();

		for (int i = 0; i < actors.length; i++) {

			if (actors[i] instanceof Actor) {
				Component[] activities = ((javax.swing.JComponent) actors[i])
						.getComponents();
				for (int j = 0; j < activities.length; j++) {
					if (activities[j] instanceof Activity) {
						result.addLast(activities[j]);
					}
				}
			}
		}
		return result.iterator();
	}

	public Actor getActorByActivity(Activity activity) {
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Actor) {
				Component[] activities = ((javax.swing.JComponent) actors[i])
						.getComponents();
				for (int j = 0; j < activities.length; j++) {
					if (activities[j] instanceof Activity
							&& activities[j].equals(activity)) {
						return (Actor) actors[i];
					}
				}
			}
		}
		return null;
	}

	public Iterator getActors() {
		LinkedList v = new LinkedList();
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Actor) {
				v.add(actors[i]);
			}
		}
		return v.iterator();
	}

	/**
	 * Holds the same actors as getActors, in box order, but returns a new list instead of an
	 * iterator.
	 */
	public LinkedList getActorList() {
		LinkedList v = new LinkedList();
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Actor) {
				v.add(actors[i]);
			}
		}
		return v;
	}

	public LinkedList getactorGlues() {
		LinkedList v = new LinkedList();
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof ActorGlue) {
				v.add(actors[i]);
			}
		}
		return v;
	}

	/**
	 * Removes the diversions the actor reports before removing the actor and its trailing glue.
	 */
	public void removeActor(Actor actor) {
		LinkedList diversions = actor.getDiversions();
		for (int j = 0; j < diversions.size(); j++) {
			remove((Diversion) diversions.get(j));
		}
		remove(actor);
	}

	/**
	 * Single selection: every earlier pick is deselected and dropped before this one is added and
	 * scrolled into view.
	 */
	public void setSelectedComponent(FlowComponent obj) {
		for (int i = 0; i < currComponent.size(); i++) {
			((FlowComponent) currComponent.get(i)).setSelected(false);
		}
		currComponent.clear();
		currComponent.add(obj);
		obj.setSelected(true);
		obj.scrollRectToVisible(obj.getBounds());
	}

	/**
	 * Toggles membership, so clicking a selected component removes it and clicking an unselected
	 * one adds it.
	 */
	public void switchComponent(FlowComponent obj) {
		for (int i = 0; i < currComponent.size(); i++) {
			if ((FlowComponent) currComponent.get(i) == obj) {
				currComponent.remove(obj);
				obj.setSelected(false);
				return;
			}
		}
		currComponent.add(obj);
		obj.setSelected(true);
	}

	public void deleteSelectedComponent() {
		deleteSelectedComponent(false);
	}

	/**
	 * Because entries are removed while the loop runs, i is stepped back each time; entries that
	 * are not FlowComponents are skipped and stay selected. With keepInfo, each component's
	 * description is built in the invalids document and appended there, so toElement saves it.
	 * Checked exceptions are rethrown wrapped as RuntimeException.
	 */
	public void deleteSelectedComponent(boolean keepInfo) {
		try {
			for (int i = 0; i < currComponent.size(); i++) {
				Object obj = currComponent.get(i);
				if (obj instanceof FlowComponent) {
					FlowComponent fc = (FlowComponent) obj;
					if (keepInfo) {
						Element e = fc
								.getInvalidElement(this.invalidElement
										.getOwnerDocument());
						invalidElement.appendChild(e);
					}
					fc.umDelete();
					fc.delete();
					currComponent.remove(obj);
					i--;
				}
			}
			this.pane.validate();
			this.pane.repaint();
			this.box.validate();
			this.box.repaint();
			this.validate();
			this.repaint();
			this.getParent().getParent().repaint();
			DesignerApplet.getApplet().treeChange();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The background is filled before the children paint, so the components draw over it.
	 */
	public void paint(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		super.paint(g);
	}

	/**
	 * The tag is the simple class name. Children are written as the transfer, then box components,
	 * then pane components, then groups, then a copy of the invalids store. The copy is made with
	 * importNode because that store belongs to another document.
	 */
	@Override
	public Element toElement(Document doc) throws Exception {
		String className = this.getClass().getName();
		Element e = doc.createElement(className.substring(className
				.lastIndexOf(".") + 1));
		e.setAttribute("name", name);
		e.setAttribute("transferName", transferClass);
		e.setAttribute("id", Integer.toString(this.getId()));
		if (transfer != null) {
			e.appendChild(transfer.toXMLElement(doc));
			Component[] components = box.getComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof BasicComponent) {
					e.appendChild(((BasicComponent) components[i])
							.toElement(doc));
				}
			}
			components = pane.getComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof BasicComponent) {
					e.appendChild(((BasicComponent) components[i])
							.toElement(doc));
				}
			}
			for (int i = 0; i < this.getDiversionGroupList().size(); i++) {
				e.appendChild(((DiversionGroup) this.getDiversionGroupList()
						.get(i)).toElement(doc));
			}
			Node newNode = doc.importNode(this.invalidElement, true);
			e.appendChild(newNode);
			return e;
		} else {
			throw new Exception("没有生成传递对象");
		}
	}

	public void showPropertiesDialog() {
		DiagramPropertiesDialog dlg = new DiagramPropertiesDialog(this);
		dlg.setVisible(true);
	}

	public void showPropertyDialog() {
		DiagramPropertiesDialog dlg = new DiagramPropertiesDialog(this);
		dlg.setVisible(true);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void rebuildActivityPanel() {
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Actor) {
				Component[] activities = ((javax.swing.JComponent) actors[i])
						.getComponents();
				for (int j = 0; j < activities.length; j++) {
					if (activities[j] instanceof Activity) {
						((Activity) activities[j]).rebuildPanel();
					}
				}
			}
		}
	}

	/**
	 * Saving is refused unless exactly one start activity exists and every diversion's toString is
	 * non-empty. Actors without a selector get the all-users selector. The diagram is then
	 * renamed, sent to the manager replacing any diagram with that name, and the selected tab is
	 * retitled.
	 */
	public void saveAs(String fileName) throws Exception {
		if (!isStartActivityExisted()) {
			throw new Exception("没有开始活动或者存在多个开始活动");
		}
		// 如果转移没有名字，不能保存
		for (int i = 0; i < this.getDiversions().size(); i++) {
			Diversion div = (Diversion) this.getDiversions().get(i);
			if (div.toString().equals("")) {
				throw new Exception("请输入转移的名称");
			}
		}

		// 如果没有选择员工选择器，默认为"全部员工"
		for (int j = 0; j < box.getComponents().length; j++) {
			if (box.getComponents()[j] instanceof Actor) {
				Actor actor = (Actor) box.getComponents()[j];
				if (actor.getSelector() == null) {
					String selectorName = "com.syratra.workflow.support.AllUserSelector";
					ActorSelector selector = (ActorSelector) Class.forName(
							selectorName).newInstance();
					actor.setSelector(selector);
					actor.setSelectorName(selectorName);
				}
			}
		}

		setName(fileName); // 更改流程图的名称
		DocumentBuilder builder;
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = builder.newDocument();
		Element root = toElement(doc);
		DiagramManagerRMI diagramManager = DesignerApplet.getApplet()
				.getDiagramManager();
		StringBuffer output = Tools.ElementToString(root);
		diagramManager.replaceDiagramByName(fileName, output.substring(0));
		diagrams = DesignerApplet.getApplet().getTabbed();
		int index = diagrams.getSelectedIndex();
		diagrams.setTitleAt(index, fileName);
		this.state = "已命名";
	}

	/**
	 * An unnamed diagram asks for a file name first; saveAs errors on that path are shown as their
	 * own message. Any other diagram, including those whose state is null, is saved under its
	 * toString. Other failures are printed and shown in a dialog instead of being thrown.
	 */
	public void save() throws Exception {
		try {
			DiagramManagerRMI diagramManager = DesignerApplet.getApplet()
					.getDiagramManager();
			String state = this.getState();
			if (state != null && state.equals("未命名")) {
				FileSavePanel fileDialog = new FileSavePanel(this,
						diagramManager.getDiagramNames().iterator());
				fileDialog.setVisible(true);
				if (fileDialog.YES_OR_NO.equals("yes")) {
					try {
						String fileName = fileDialog.getSelectFile();
						saveAs(fileName);

					} catch (Exception e) {
						JOptionPane.showMessageDialog(this, e.getMessage());
					}
				}
			} else {
				saveAs(this.toString());

			}

		} catch (Exception e) {
			e.printStackTrace();
			javax.swing.JOptionPane.showMessageDialog(this, "由于" + e.getMessage()
					+ "原因，文件保存错误");
		}
	}

	public LinkedList getCurrComponent() {
		return this.currComponent;
	}

	public LinkedList getDiversionGroupList() {
		return this.diversionGroupList;
	}

	/**
	 * A group is made only when more than one diversion is selected. It is merged around the first
	 * diversion in its list, and an empty or single selection does nothing.
	 */
	public void combine() throws Exception {
		if (!this.isCombinable()) {
			JOptionPane.showMessageDialog(null, "不能合并");
			return;
		}
		if (this.getCurrComponent().size() > 1) {
			DiversionGroup diversionGroup = new DiversionGroup(this
					.getCurrComponent());
			this.getDiversionGroupList().add(diversionGroup);
			diversionGroup
					.combine(((Diversion) diversionGroup.getDiversionList()
							.get(0)));
		}

	}

	/**
	 * True only if every selected item is an ungrouped diversion and all of them share the same
	 * head activity. An empty selection also returns true.
	 */
	public boolean isCombinable() {
		Activity head = null;
		for (int i = 0; i < this.getCurrComponent().size(); i++) {
			if (this.getCurrComponent().get(i) instanceof Diversion) {
				if (((Diversion) this.getCurrComponent().get(i))
						.getDiversionGroup() != null)
					return false;
				if (head == null) {
					head = ((Diversion) this.getCurrComponent().get(i)).getHead();
				} else {
					if (((Diversion) this.getCurrComponent().get(i)).getHead() != head)
						return false;
				}
			} else
				return false;
		}

		return true;
	}

	/**
	 * A group left with one diversion is dissolved, and that diversion's group is cleared; an
	 * empty group is just dropped. Stepping i back keeps the loop from skipping the next group.
	 */
	public void clearEmptyGroup() {
		for (int i = 0; i < this.getDiversionGroupList().size(); i++) {
			DiversionGroup diversionGroup = (DiversionGroup) this
					.getDiversionGroupList().get(i);
			if (diversionGroup.getDiversionList().size() == 1) {
				((Diversion) diversionGroup.getDiversionList().get(0))
						.setDiversionGroup(null);
				this.getDiversionGroupList().remove(diversionGroup);
				i--;
			} else if (diversionGroup.getDiversionList().size() == 0) {
				this.getDiversionGroupList().remove(diversionGroup);
				i--;
			}
		}
	}

	/**
	 * Compares the id as decimal text, so "7" matches id 7 but "07" does not.
	 */
	public Diversion getDiversionById(String id) {
		Component[] comps = pane.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Diversion) {
				if ((Integer.toString(((Diversion) comps[i]).getId()))
						.equals(id))
					return (Diversion) comps[i];
			}
		}
		return null;
	}

	// 只有恰好一个活动没有转移指向它时，才存在唯一的开始活动
	public boolean isStartActivityExisted() {
		// remove takes out one occurrence per diversion tail. For example, A to B and B to C leave
		// only A, which gives true. A loop with no entry leaves nothing, and an unconnected
		// activity counts as an extra start, so both give false.
		LinkedList activities = new LinkedList();
		Component[] actors = box.getComponents();
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof Actor) {
				Component[] children = ((javax.swing.JComponent) actors[i]).getComponents();
				for (int j = 0; j < children.length; j++) {
					if (children[j] instanceof Activity) {
						activities.add(children[j]);
					}
				}
			}
		}
		Component[] comps = pane.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Diversion) {
				Diversion diversion = (Diversion) comps[i];
				Activity activity = diversion.getTail();
				activities.remove(activity);
			}
		}
		if (activities.size() == 1)

			return true;
		else
			return false;
	}

	/**
	 * There is a single page: index 0 paints the diagram as it is, with no scaling to the page
	 * format.
	 */
	public int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {
		if (page >= 1)
			return Printable.NO_SUCH_PAGE;

		paint(g);
		return Printable.PAGE_EXISTS;
	}

	public BasicComponent getEnteredComponent() {
		return this.EnteredComponent;
	}

	public void setEnteredComponent(BasicComponent fc) {
		this.EnteredComponent = fc;
	}

	// 这里的处理只是针对Delete键来处理的
	public void keyPressed(KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			this.deleteSelectedComponent();
		}
	}

	/**
	 * Pushes the current color into every actor head field and activity field, so it is meant to
	 * follow resetColor.
	 */
	public void changeColor() {
		Iterator it = getActors();
		while (it.hasNext()) {
			Actor actor = (Actor) it.next();
			JTextField textField = actor.getActorHead().getTextField();
			textField.setBackground(color);
			textField.repaint();
			LinkedList activities = actor.getActivities();
			for (int i = 0; i < activities.size(); i++) {
				Activity activity = (Activity) activities.get(i);
				JTextField tempField = activity.getField();
				tempField.setBackground(color);
				tempField.repaint();
			}

		}
		this.repaint();
	}

	/**
	 * Any exception from undo is swallowed, and the redo count still goes up. The tree view is
	 * refreshed whether or not anything was undone.
	 */
	public void undo() {
		if (um.canUndo()) {
			try {
				um.undo();
			} catch (Exception e) {
			}
			this.canDoNum++;
		} else {
			javax.swing.JOptionPane.showMessageDialog(DesignerApplet.getApplet().getCurDiagram(), "不能再执行撤销操作！");
		}
		revalidate();
		repaint();
		DesignerApplet.getApplet().treeChange();
	}

	/**
	 * Redo is gated by the local counter rather than by the undo manager's own redo state.
	 */
	public void redo() {
		if (this.canDoNum > 0) {
			this.canDoNum--;
			um.redo();
		} else {
			JOptionPane.showMessageDialog(this, "不能再执行恢复操作！");

		}
		revalidate();
		repaint();
		DesignerApplet.getApplet().treeChange();
	}

	public UndoManager getUndoManager() {
		return this.um;
	}

	public JLayeredPane getPane() {
		return pane;
	}

	public LinkedList getDvList() {
		return diversionList;
	}

	public void addListDv(Diversion dv) {
		this.diversionList.add(dv);
	}

	public void addListActor(Actor actor) {
		actorList.add(actor);
	}

	public LinkedList getListActor() {
		return actorList;
	}

	public void addListGlue(ActorGlue glue) {
		glueList.add(glue);
	}

	public LinkedList getglueList() {
		return glueList;
	}

	// 实现图的伸缩
	public void setScale() {
		Iterator i1 = getActors();
		while (i1.hasNext()) {
			Actor actor = (Actor) i1.next();
			actor.setScale(this);
		}
		LinkedList dvs = getDiversions();
		for (int i = 0; i < dvs.size(); i++) {
			Diversion diversion = (Diversion) dvs.get(i);
			diversion.setHeadY((int) (diversion.getHeadY() * this.staticscale));
			diversion.setTailY((int) (diversion.getTailY() * this.staticscale));
			diversion.scaleMidPoints(this.staticscale);
		}
		LinkedList glues = getactorGlues();
		for (int j = 0; j < glues.size(); j++) {
			((ActorGlue) glues.get(j)).setScale(this);
		}
	}
}
