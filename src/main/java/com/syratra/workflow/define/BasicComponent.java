/*
 * Abstract base for the designer's workflow objects. Each instance is its own mouse listener:
 * entering sets a hover flag, tells the current diagram it is the entered component and repaints,
 * and leaving clears the flag and repaints. It also converts points between its own coordinates,
 * its parent's and those of the enclosing WorkflowDiagram, and each subclass supplies its XML
 * element form.
 */
package com.syratra.workflow.define;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 本类是工作流设计系统内各类工作流对象的基类。
 * 	   主要是定义了实现鼠标进入事件和鼠标移出事件的统一接口，完成对鼠标处于组件上工作流对象的标记功能，以方便用户操作。
 * 	   本类还提供了一组进行位置转换的方法，主要是在进行工作流对象设计操作时使用，以在各中坐标体系中互相转换。
 * 
 */
public abstract class BasicComponent extends JComponent implements MouseListener {
	/**
	 * BasicComponent 的构造函数
	 * 		注册本组件为自身的鼠标监听器，并以tip设置工具提示信息。
	 */
	public BasicComponent(String tip) {
		super();
		addMouseListener(this);
		this.setToolTipText(tip);
	}
	/**
	 * 是否是鼠标处于其上本组件
	 */
	public boolean isEntered() {
		return entered;
	}
	/** 鼠标点击事件 */
	public void mouseClicked(MouseEvent e) {
	}
	/** 鼠标进入本组件 */
	public void mouseEntered(MouseEvent e) {
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		// Only entry is reported to the diagram; exit clears the local flag without touching the
		// diagram.
		diagram.setEnteredComponent(this);
		entered = true;		//设置进入标记为true
		repaint();
	}
	/** 鼠标离开本组件 */
	public void mouseExited(MouseEvent e) {
		entered = false;		//设置进入标记为false
		repaint();
	}
	/** 鼠标按下事件 */
	public void mousePressed(MouseEvent e) {
	}
	/** 鼠标释放事件 */
	public void mouseReleased(MouseEvent e) { }

	/**
	 * BasicComponent 方法注释：把本组件的相对坐标转换为相对父容器的坐标
	 */
	public Point translateSelfToParent(Point pt) {
		Point p = new Point(getLocation());
		return new Point(pt.x + p.x, pt.y + p.y);
	}
	/**
	 * BasicComponent 方法注释：把相对父容器的坐标转换为本组件的相对坐标
	 */
	public Point translateParentToSelf(Point pt) {
		Point p = new Point(getLocation());
		return new Point(pt.x - p.x, pt.y - p.y);
	}

	/**
	 * BasicComponent 方法注释：把本组件的相对坐标转换为相对工作流设计区面板的坐标
	 * @param pt 构件的相对坐标(位于对象自身的坐标系中)
	 * @return Point 转换为相对工作设计主容器后的坐标
	 */
	public Point translateSelfToDiagram(Point pt) {
		Point result = new Point(pt);
		Component node = this;
		// Adds each offset up the parent chain until a WorkflowDiagram is reached: (5,5) in a
		// component at (10,20) whose parent sits at (100,0) inside the diagram gives (115,25). The
		// component must be nested inside a WorkflowDiagram.
		while(!(node instanceof WorkflowDiagram)) {
			result.x += node.getX();
			result.y += node.getY();
			node = node.getParent();
		}
		return result;
	}
	/**
	 * BasicComponent 方法注释：把相对工作流设计区面板的坐标转换为本组件的相对坐标
	 */
	public Point translateDiagramToSelf(Point pt) {
		Point result = new Point(pt);
		Component node = this;
		// Same walk as translateSelfToDiagram but subtracting, so the two undo each other as long
		// as no ancestor moves between the calls.
		while(!(node instanceof WorkflowDiagram)) {
			result.x -= node.getX();
			result.y -= node.getY();
			node = node.getParent();
		}
		return result;
	}

	/** JComponent的绘制（渲染）方法 */
	public void paint(Graphics g) {
		super.paint(g);
	}
	/**
	 * 在Container cont中查找comp对象的索引（序号、位置），找不到时返回0
	 */
	public int getIndex(Container cont, Component comp) {
		Component[] comps = cont.getComponents();
		for(int i=0; i<comps.length; i++) {
			if(comps[i] == comp) {
				return i;
			}
		}
		// A missing component yields 0, the same result as the first child.
		return 0;
	}
	/** 本组件中Comp组成份的索引（序号、位置） */
	public int getIndex(Component comp) {
		return getIndex(this, comp);
	}
	/** 将对象变换为构成源码的Element */
	public abstract Element toElement(Document owner) throws Exception;

	public void changeColor() { }

	private boolean entered;
}
