package com.syratra.workflow.define;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 工作流图中可以选中、删除并有属性对话框的对象（流程图、执行者、执行者头、活动、转移）的基类。
 * 	   每个对象有名称和在流程定义中唯一的标识；单击选中，按住Ctrl单击加选或取消，双击显示属性对话框。
 */
public abstract class FlowComponent extends BasicComponent {

	private static final long serialVersionUID = -2287391815206413536L;

	/**
	 * Largest id seen in this designer, so that ids made without the server's sequence do not
	 * clash with ids read from saved diagrams.
	 */
	private static int maxUsedID = 0;

	/**
	 * 名称
	 */
	protected String name = "";

	/**
	 * 标识，-1表示还没有分配
	 */
	private int id = -1;

	/**
	 * 是否被选中
	 */
	private boolean selected = false;

	public FlowComponent(String tip) {
		super(tip);
	}

	/**
	 * The id is taken from the server's sequence the first time it is needed, so components that
	 * are never saved or looked up cost no remote call. Ids read from XML are set with setId.
	 */
	public int getId() {
		if(id == -1) {
			setId(nextID());
		}
		return id;
	}

	public void setId(int id) {
		this.id = id;
		synchronized(FlowComponent.class) {
			if(id > maxUsedID) {
				maxUsedID = id;
			}
		}
	}

	/**
	 * Falls back to one past the largest id seen when the sequence cannot be reached.
	 */
	private static int nextID() {
		try {
			DesignerApplet applet = DesignerApplet.getApplet();
			if(applet != null && applet.getSequence() != null) {
				return applet.getSequence().getID();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		synchronized(FlowComponent.class) {
			return maxUsedID + 1;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	/** 从图中删除本对象 */
	public abstract void delete();

	/** 记录删除本对象的撤销操作 */
	public abstract void umDelete();

	/** 显示本对象的属性对话框 */
	public abstract void showPropertiesDialog();

	/**
	 * 去掉本对象时保存到invalids中的信息，缺省为本对象的源码。
	 */
	public Element getInvalidElement(Document doc) {
		try {
			return toElement(doc);
		} catch(RuntimeException e) {
			throw e;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A left click selects only this component, a Ctrl click adds it to or takes it out of the
	 * selection, and a double click also opens its properties dialog.
	 */
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		if(diagram != null) {
			if(e.isControlDown()) {
				diagram.switchComponent(this);
			} else {
				diagram.setSelectedComponent(this);
			}
		}
		if(e.getClickCount() >= 2) {
			showPropertiesDialog();
		}
	}

	/**
	 * A selected component gets a red frame over its children.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if(isSelected()) {
			g.setColor(Color.red);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
