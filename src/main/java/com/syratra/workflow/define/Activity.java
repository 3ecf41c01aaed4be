package com.syratra.workflow.define;

import com.syratra.workflow.support.ActivityPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 描述：活动，位于执行者中，上部为可编辑的活动名称。
 * 	   从一个活动拖动到另一个活动（或本活动内）增加转移；双击显示活动属性对话框，其页签为流程图的传递对象给出的活动属性面板。
 */
public class Activity extends FlowComponent implements MouseMotionListener{

	private static final long serialVersionUID = 2619534981620722530L;

	public static final int ACTIVITY_HEIGHT = 100;

	/**
	 * 活动属性面板中基本属性的页签名，源码的activityPanel属性为该面板的类名
	 */
	static final String BASIC_PANEL = "基本属性";

	/**
	 * A press must move this many pixels before a drag draws a new diversion.
	 */
	private static final int DRAG_DISTANCE = 5;

	/**
	 * Shared by every activity. Only the no-argument constructor uses and advances it, so default
	 * names run from 1 upward.
	 */
	private static int maxID = 1;

	/**
	 * 活动名
	 */
	private ActText field = null;

	private int activityIndex;

	/**
	 * 活动属性面板：页签名 -> ActivityPanel
	 */
	private Map activityPanel = new HashMap();

	/**
	 * 产生活动属性面板时传递对象的源码，用来判断传递对象是否改变
	 */
	private String transferSign = null;

	/**
	 * 拖动增加转移时的虚线和按下的位置（本活动坐标）
	 */
	private XORLine xorline = null;

	private Point pressPt = null;

	public Activity(){
		this("活动" + maxID);
		maxID++;
	}

	/**
	 * Height is fixed at the scaled ACTIVITY_HEIGHT; the width follows the actor. The name field
	 * takes the diagram's colour, as WorkflowDiagram.changeColor keeps it.
	 */
	private Activity(String name){
		super("单击选中，双击显示属性，拖动到活动上增加转移");
		this.name = name;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		addMouseMotionListener(this);

		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		float scale = diagram.getScale();
		setSizes(scale);

		field = new ActText(name, scale);
		field.setBackground(diagram.getColor());
		field.setForeground(Color.BLACK);
		field.setBorder(BorderFactory.createEmptyBorder());
		field.setHorizontalAlignment(SwingConstants.CENTER);
		add(BorderLayout.NORTH, field);
	}

	/**
	 * The "id" attribute must parse as an int. The activity panels are rebuilt from the child
	 * elements named by panel classes, see loadPanels.
	 */
	public Activity(Element e){
		this(e.getAttribute("name"));
		this.setId(Integer.parseInt(e.getAttribute("id")));
		loadPanels(e);
	}

	private void setSizes(float scale){
		int height = (int)(ACTIVITY_HEIGHT*scale);
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		this.setPreferredSize(new Dimension(0, height));
		this.setMinimumSize(new Dimension(0, height));
	}

	public JTextField getField(){
		return field;
	}

	/**
	 * 活动名即名称框中的文字
	 */
	public String toString(){
		return field == null ? name : field.getText();
	}

	public String getName(){
		return toString();
	}

	public void setName(String name){
		this.name = name;
		if(field != null){
			field.setText(name);
		}
	}

	public int getActivityIndex(){
		return activityIndex;
	}

	public void setActivityIndex(int index){
		activityIndex = index;
	}

	/**
	 * The current height once laid out, else the scaled ACTIVITY_HEIGHT.
	 */
	public int getActivityHeight(){
		int height = getHeight();
		return height > 0 ? height : getPreferredSize().height;
	}

	public void setScale(WorkflowDiagram curdiagram){
		float scale = curdiagram.getScale();
		setSizes(scale);
		field.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, (int)(18*scale)));
		this.revalidate();
		this.repaint();
	}

	/**
	 * 活动属性面板：页签名 -> ActivityPanel
	 */
	public Map getActivityPanel(){
		return activityPanel;
	}

	/**
	 * Takes the panels as they are and remembers the current diagram's transfer, so rebuildPanel
	 * can tell whether the transfer has changed since.
	 */
	public void setActivityPanel(Map panels){
		activityPanel = panels == null ? new HashMap() : panels;
		transferSign = transferSign(DesignerApplet.getApplet().getCurDiagram().getTransfer());
	}

	/**
	 * 页签名，基本属性在前，其余按名称排序
	 */
	LinkedList getPanelNames(){
		LinkedList names = new LinkedList(activityPanel.keySet());
		Collections.sort(names);
		if(names.remove(BASIC_PANEL)){
			names.addFirst(BASIC_PANEL);
		}
		return names;
	}

	/**
	 * Called after the diagram's transfer is saved. New panels are taken from the transfer only
	 * when this activity has none or the transfer (its class or its source, such as the template
	 * name) changed since the panels were made; otherwise the settings made in the panels are kept.
	 */
	public void rebuildPanel(){
		Transfer transfer = DesignerApplet.getApplet().getCurDiagram().getTransfer();
		if(transfer == null){
			return;
		}
		if(!activityPanel.isEmpty() && transferSign(transfer).equals(transferSign)){
			return;
		}
		setActivityPanel(transfer.getActivityPanels());
	}

	/**
	 * The class of the transfer and the attributes of its source element, or "" without a
	 * transfer.
	 */
	private static String transferSign(Transfer transfer){
		if(transfer == null){
			return "";
		}
		StringBuffer sign = new StringBuffer(transfer.getClass().getName());
		try{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element e = transfer.toXMLElement(doc);
			NamedNodeMap attrs = e.getAttributes();
			for(int i = 0; i < attrs.getLength(); i++){
				sign.append(" ").append(attrs.item(i).getNodeName())
					.append("=").append(attrs.item(i).getNodeValue());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return sign.toString();
	}

	/**
	 * Each child element whose tag names an ActivityPanel class becomes a new panel of that class
	 * filled by fromXMLElement. Its tab is the one the diagram's transfer gives that class; failing
	 * that, the panel named by the "activityPanel" attribute is the basic one and any other takes
	 * its class's short name. Tabs the saved activity lacks get the transfer's new panels.
	 */
	private void loadPanels(Element e){
		Map fresh = new HashMap();
		Transfer transfer = DesignerApplet.getApplet().getCurDiagram().getTransfer();
		if(transfer != null){
			try{
				fresh = transfer.getActivityPanels();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		String basicClass = e.getAttribute("activityPanel");
		Map panels = new HashMap();
		NodeList nl = e.getChildNodes();
		for(int i = 0;i < nl.getLength();i++){
			if(nl.item(i).getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			Element pe = (Element)nl.item(i);
			String className = pe.getTagName();
			ActivityPanel panel = null;
			try{
				Class c = Class.forName(className);
				if(!ActivityPanel.class.isAssignableFrom(c)){
					continue;
				}
				panel = (ActivityPanel)c.newInstance();
				panel.fromXMLElement(pe);
			}catch(ClassNotFoundException ex){
				continue;
			}catch(Exception ex){
				ex.printStackTrace();
				continue;
			}
			String tab = null;
			Iterator it = fresh.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				if(entry.getValue().getClass().getName().equals(className)){
					tab = (String)entry.getKey();
				}
			}
			if(tab == null){
				tab = className.equals(basicClass) ? BASIC_PANEL
					: className.substring(className.lastIndexOf(".") + 1);
			}
			panels.put(tab,panel);
		}
		Iterator it = fresh.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			if(!panels.containsKey(entry.getKey())){
				panels.put(entry.getKey(),entry.getValue());
			}
		}
		setActivityPanel(panels);
	}

	/* (non-Javadoc)
	 * @see com.syratra.workflow.define.BasicComponent#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document doc){
		String className = this.getClass().getName();
		Element e =
			doc.createElement(
				className.substring(className.lastIndexOf(".") + 1));
		e.setAttribute("id",Integer.toString(getId()));
		e.setAttribute("name",toString());
		// The engine takes the basic panel's element, found by this tag, as the activity's
		// extended attributes.
		ActivityPanel basic = (ActivityPanel)activityPanel.get(BASIC_PANEL);
		e.setAttribute("activityPanel",basic == null ? "" : basic.getClass().getName());
		Iterator it = getPanelNames().iterator();
		while(it.hasNext()){
			ActivityPanel panel = (ActivityPanel)activityPanel.get(it.next());
			e.appendChild(panel.toXMLElement(doc));
		}
		return e;
	}

	public void showPropertiesDialog(){
		ActivityPropertiesDialog dlg = new ActivityPropertiesDialog(this);
		dlg.setVisible(true);
	}

	/**
	 * Removes the activity's diversions, then the activity and the glue after it, so the actor
	 * keeps alternating glue and activity. The activity leaves unselected, as undo may bring it
	 * back.
	 */
	public void delete(){
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		setSelected(false);
		LinkedList diversions = diagram.getDiversionsOfActivity(this);
		for(int i = 0;i < diversions.size();i++){
			((Diversion)diversions.get(i)).delete();
		}
		Container actor = getParent();
		if(actor != null){
			int index = getIndex(actor,this);
			actor.remove(index);
			if(index < actor.getComponentCount() && actor.getComponent(index) instanceof ActivityGlue){
				actor.remove(index);
			}
			actor.validate();
			actor.repaint();
		}
		diagram.revalidate();
		diagram.repaint();
	}

	/**
	 * Records the deletion for undo: the glue before the activity, where it goes back, and its
	 * diversions. It does not remove the activity.
	 */
	public void umDelete(){
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		if(!(getParent() instanceof Actor)){
			return;
		}
		Actor actor = (Actor)getParent();
		int index = getIndex(actor,this) - 1;
		diagram.getUndoManager().addEdit(
			new DeleteActivityUndoableEdit(actor,this,index,diagram.getDiversionsOfActivity(this)));
		diagram.resetDo();
	}

	/**
	 * The body is a white rounded box, outlined in red while the mouse is over it. The name field
	 * and the selection frame are drawn on top.
	 */
	public void paint(Graphics g){
		Dimension size = getSize();
		g.setColor(Color.white);
		g.fillRoundRect(0,0,size.width - 1,size.height - 1,10,10);
		g.setColor(isEntered() ? Color.red : new Color(3, 65, 141));
		g.drawRoundRect(0,0,size.width - 1,size.height - 1,10,10);
		super.paint(g);
	}

	/** 按下鼠标左键时记下位置，准备拖动增加转移 */
	public void mousePressed(MouseEvent e){
		pressPt = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
	}

	/**
	 * Once the pointer has moved DRAG_DISTANCE away, a rubber line on the drag layer follows it
	 * from the press point, in diagram coordinates. The diagram scrolls to keep the pointer in
	 * view.
	 */
	public void mouseDragged(MouseEvent e){
		if(pressPt == null){
			return;
		}
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		Point pt = translateSelfToDiagram(e.getPoint());
		if(xorline == null){
			if(pressPt.distance(e.getPoint()) < DRAG_DISTANCE){
				return;
			}
			xorline = new XORLine(translateSelfToDiagram(pressPt),pt);
			diagram.add(xorline);
		}
		diagram.scrollRectToVisible(new Rectangle(pt.x - 20, pt.y - 20, 40, 40));
		LinkedList points = xorline.getPoints();
		points.set(points.size() - 1,pt);
		xorline.setBounds();
		xorline.repaint();
	}

	/**
	 * Ending a drag over an activity (this one included) adds a diversion from this activity to
	 * it, recorded for undo. The ends are kept below the name field and inside each activity.
	 */
	public void mouseReleased(MouseEvent e){
		pressPt = null;
		if(xorline == null){
			return;
		}
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		Point start = new Point((Point)xorline.getPoints().getFirst());
		diagram.remove(xorline);
		xorline = null;
		diagram.repaint();

		Point end = translateSelfToDiagram(e.getPoint());
		Activity tail = getActivityAt(diagram,end);
		if(tail == null){
			return;
		}
		int headY = limitY(this,translateDiagramToSelf(start).y);
		int tailY = limitY(tail,tail.translateDiagramToSelf(end).y);
		Diversion diversion = new Diversion(this,tail,headY,tailY);
		diagram.umAdd(diversion);
		diagram.repaint();
	}

	/**
	 * The activity under a point in diagram coordinates, or null.
	 */
	private static Activity getActivityAt(WorkflowDiagram diagram, Point pt){
		Iterator it = diagram.getActivities();
		while(it.hasNext()){
			Activity activity = (Activity)it.next();
			Point p = activity.translateDiagramToSelf(pt);
			if(activity.contains(p)){
				return activity;
			}
		}
		return null;
	}

	/**
	 * Same limits as Diversion.setHeadY: below the 20 px of the name and above the bottom.
	 */
	private static int limitY(Activity activity, int y){
		return Math.max(21,Math.min(y,activity.getActivityHeight() - 1));
	}

	public void mouseMoved(MouseEvent e){
	}
}
