/*
 * Models a transition between two activities as a polyline of two points (a straight, level line)
 * or four points (out past the head's right side, down a vertical middle segment, then into the
 * tail), with every point kept in diagram coordinates. The offsets headY and tailY inside each
 * activity drive the shape: updateFolds rebuilds the end points from them, picks the straight or
 * folded form, re-levels the folds and resizes the component. A mouse press picks a point or
 * segment. Dragging then moves a segment or stretches a temporary XOR rubber-band line from a
 * grabbed end, and release reattaches that end to the activity under the pointer with an undo
 * entry. Members of a DiversionGroup share headY, name and middle x, and only the first member
 * draws the name. toElement and the Element constructor write and read the same attributes and
 * store only the middle points.
 */
package com.syratra.workflow.define;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 流程转移
 * 	
 */
public class Diversion extends FlowComponent implements MouseMotionListener {

    private static final long	serialVersionUID	= -6522319539517037091L;

    //横行移动时的长度
    private static final int	POINT_OFFSETX		= 10;

    //存储控制转移的数据结构
    private FoldLine			line				= null;

    /**
     * Offset of the start point inside the head activity. setHeadY clamps it, while updateHeadTail
     * and xorRelease assign it without that clamp.
     */
    private int					headY				= 0;

    /**
     * Same as headY, for the end point inside the tail activity.
     */
    private int					tailY				= 0;

    /**
     * Activity the transition leaves from; the first fold is placed just past its right side.
     */
    private Activity			head				= null;

    private Activity			tail				= null;

    // 用于定义在拖动转移的头，尾部时的一条虚线
    private XORLine				xorline				= null;

    /**
     * Activity under the pointer when a grabbed start or end is released; read and set only inside
     * xorRelease.
     */
    private Activity			xorHead;

    private Activity			xorTail;

    /**
     * Index of the line point hit by the last mouse press, or -1; 0 means the start was grabbed
     * and the last index means the end.
     */
    private int					ptIndex				= -1;

    /**
     * Index of the segment hit by the last press, or -1; mouseDragged uses it to choose how the
     * line moves.
     */
    private int					index				= -1;

    /**
     * Group this transition belongs to, or null when it stands alone; a grouped transition cannot
     * have its start reattached.
     */
    private DiversionGroup		diversionGroup		= null;

    /**
     * Picks the drawing colour in paint; the constructor sets the default type.
     */
    private String				type				= "";	//转移类型

    /**
     * Written to XML only when it is not empty.
     */
    private String				conditions			= "";	//转移条件

    /**
     * 构造函数
     */
    public Diversion(Activity head, Activity tail, int headY, int tailY) {
        super("单击选中，双击显示属性，拖动移动");
        //两个点座标
        line = new FoldLine(new Point(0, 0), new Point(0, 0));
        this.head = head;
        this.tail = tail;
        this.headY = headY;
        this.tailY = tailY;
        setLayout(null);
        //注册监听事件到当前的对象中，这里的事件只注册了鼠标移动的事件
        addMouseMotionListener(this);
        //设置转移类型
        setType("一般");
        setName("提交");
        // Must run last: it replaces the two placeholder (0,0) points with real end points from
        // head, tail, headY and tailY, adds folds if needed and sets the bounds.
        updateFolds();
    }

    /**
     * 从xml文件中解析出来的数据建立相关的转移对象
     * @param e元素
     * @param pdcpd 流程服务
     */
    public Diversion(Element e, WorkflowDiagram pdcpd) {
        //得到相关的活动开始对象，结束对象，和Y的间距
        this(pdcpd.getActivity(Integer.parseInt(e.getAttribute("head"))), pdcpd.getActivity(Integer.parseInt(e.getAttribute("tail"))),
                Integer.parseInt(e.getAttribute("headY")), Integer.parseInt(e.getAttribute("tailY")));
        // The delegated constructor has already built default end points and folds, and the XML
        // id, name, type and conditions now replace the defaults. Under DOM, an absent conditions
        // attribute reads as an empty string.
        setId(Integer.parseInt(e.getAttribute("id")));
        setName(e.getAttribute("name"));
        //设置转移类型
        setType(e.getAttribute("type"));
        setConditions(e.getAttribute("conditions"));
        // A straight line has no middle points, so stored Point elements are ignored. Otherwise
        // the saved folds overwrite the computed ones in order from index 1, while the end points
        // stay computed.
        if (line.getPoints().size() <= 2) {
            return;
        }
        // getElementsByTagName matches Point elements at any depth below this element.
        NodeList nl = e.getElementsByTagName("Point");
        for (int i = 0; i < nl.getLength(); i++) {
            Element pe = (Element) nl.item(i);
            Point pt = new Point(Integer.parseInt(pe.getAttribute("x")), Integer.parseInt(pe.getAttribute("y")));
            line.getPoints().set(i + 1, pt);
        }
    }

    /**
     * 设置类型
     * @param type 类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 得到类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置转移组
     * @param diversionGroup 转移组
     */
    public void setDiversionGroup(DiversionGroup diversionGroup) {
        this.diversionGroup = diversionGroup;
    }

    /**
     * 得到转移组
     */
    public DiversionGroup getDiversionGroup() {
        return diversionGroup;
    }

    /**
     * 判断是否包含这个点
     * @param x X座标
     * @param y Y座标
     */
    @Override
    public boolean contains(int x, int y) {
        // Adds this component's location to turn the local point into diagram coordinates, then
        // hit-tests only the line's segments. A point inside the bounding box but off the line is
        // therefore not contained. Example: at location (98,35), local (12,15) checks diagram
        // (110,50).
        Point pos = getLocation();
        if (getSegmentIndex(x + pos.x, y + pos.y) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否包含这个点
     * @param p点
     */
    @Override
    public boolean contains(Point pt) {
        // Same segment hit test as contains(int,int), for a Point.
        Point pos = getLocation();
        if (getSegmentIndex(pt.x + pos.x, pt.y + pos.y) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 得到开始活动
     * @return
     */
    public Activity getHead() {
        return head;
    }

    /**
     * 得到结束活动
     */
    public Activity getTail() {
        return tail;
    }

    /**
     * 设置开始Y座标间距
     * @param y Y坐标
     */
    public void setHeadY(int y) {
        // Clamps the offset: 20 or less becomes 21 (for example 5 gives 21), and a value at or
        // above getActivityHeight becomes getHeight() minus one. updateFolds then rebuilds the
        // line from the result.
        headY = y;
        //在20到活动高度之内才有收用
        if (headY <= 20) {
            headY = 21;
        } else if (headY >= head.getActivityHeight()) {
            //最底部的位置
            headY = head.getHeight() - 1;
        }
        updateFolds();
    }

    /**
     * 得到开始Y座标间距
     */
    public int getHeadY() {
        return headY;
    }

    /**
     * 设置结束活动
     */
    public void setTail(Activity tail) {
        this.tail = tail;
    }

    /**
     * 设置开始活动
     */
    public void setHead(Activity head) {
        this.head = head;
    }

    /**
     * 设置结束Y轴间距
     * @param y Y轴间距
     */
    public void setTailY(int y) {
        // Same clamp as setHeadY, but the upper check uses the tail's getHeight(); for example,
        // tail height 60 with y 75 gives 59.
        tailY = y;
        //在20到活动高度之内才有收用
        if (tailY <= 20) {
            tailY = 21;
        } else if (tailY >= tail.getHeight()) {
            tailY = tail.getHeight() - 1;
        }
        updateFolds();
    }

    /**
     * 得到结束Y轴间距
     */
    public int getTailY() {
        return tailY;
    }

    /**
     * 反向计算出抬头与抬尾的Y轴
     *
     */
    public void updateFolds() {
        //将开始转移加入到第一个点
        Point headPt = head.translateSelfToDiagram(new Point(head.getWidth() / 2, headY));
        // End points sit at the horizontal centre of each activity at headY or tailY, converted to
        // diagram coordinates. Index 0 is the start and the last index is the end, whether the
        // line has two or four points.
        getPoints().set(0, headPt);
        //将结束转移加入到第二个点
        Point tailPt = tail.translateSelfToDiagram(new Point(tail.getWidth() / 2, tailY));
        getPoints().set(getPoints().size() - 1, tailPt);
        // When the ends can be made level, the folds are dropped (this acts only on four points);
        // otherwise two folds are added (this acts only on two points). updateMidFolds then
        // re-levels any folds and setBounds resizes to fit.
        if (updateHeadTail()) {
            removeFolds();
        } else {
            addFolds();
        }
        updateMidFolds();
        setBounds();
    }

    /**
     * 判断头尾能否连成直线，能时调整头或尾的Y轴
     * @return  true为直线,false需要折点
     */
    private boolean updateHeadTail() {
        // A transition from an activity to itself always keeps its folds, so it loops out and
        // back.
        if (head == tail) {
            return false;
        }
        Point headPt = (Point) getPoints().get(0);
        Point tailPt = (Point) getPoints().get(getPoints().size() - 1);
        // Each end point's diagram y is turned into the other activity's local y by subtracting
        // that activity's y and its parent's y. Example: a start at diagram y 150 and a tail at y
        // 100 in a parent at y 0 give tailTempY 50.
        int headTempY = tailPt.y - head.getParent().getY() - head.getY();
        int tailTempY = headPt.y - tail.getParent().getY() - tail.getY();
        if (headTempY == tailTempY) {
            return true;
        }
        // Moving the tail is tried first. If the start's height falls between 20 and the tail's
        // height, the end point is moved to the start's y (in the example, tailY becomes 50).
        // Otherwise the head is moved to the tail's height under the same check. These assignments
        // bypass the setter clamps.
        if (tailTempY >= 20 && tailTempY <= tail.getHeight()) {
            tailY = tailTempY;
            getPoints().set(getPoints().size() - 1, new Point(tailPt.x, headPt.y));
            return true;
        }
        if (headTempY >= 20 && headTempY <= head.getHeight()) {
            headY = headTempY;
            getPoints().set(0, new Point(headPt.x, tailPt.y));
            return true;
        }
        // Neither end can reach the other's height, so folds are needed.
        return false;
    }

    /**
     * 更新转移线起点
     * @param pnt 点
     */
    void updateStart(Point pnt) {
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        // Keeps a 40 by 40 area centred on the pointer in view while dragging, then moves the
        // rubber band's start. Needs the xorline created in mousePressed.
        pdcpd.scrollRectToVisible(new Rectangle(pnt.x - 20, pnt.y - 20, 40, 40));
        xorline.getPoints().set(0, pnt);
        xorline.setBounds();
        xorline.repaint();
    }

    /**
     * 更新转移终点
     * @param pnt 点
     */
    void updateEnd(Point pnt) {
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        pdcpd.scrollRectToVisible(new Rectangle(pnt.x - 20, pnt.y - 20, 40, 40));
        // Removing index 1 and appending the pointer replaces the rubber band's second point, as
        // long as it has exactly two.
        xorline.getPoints().remove(1);
        xorline.getPoints().add(pnt);
        xorline.setBounds();
        xorline.repaint();
    }

    /**
     * 到开始活动或尾结束活动时，将点移到活动截点上
     * @param pnt 点
     */
    void xorRelease(Point pnt) {
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        // The activity under the pointer at release decides where the grabbed end lands; releasing
        // anywhere else only discards the rubber band.
        BasicComponent comp = pdcpd.getEnteredComponent();
        if (comp instanceof Activity) {
            // Tail end: records the old tail and tailY for undo before retargeting, then takes the
            // drop point's local y as the new tailY without clamping.
            if (ptIndex == getPoints().size() - 1 && xorline != null) {
                xorTail = (Activity) comp;
                //将点移到活动截点
                Point pt = xorTail.translateDiagramToSelf(pnt);
                pdcpd.getUndoManager().addEdit(new ChangeTailDiversionUndoableEdit(tail, tailY, this));
                tail = (Activity) pdcpd.getEnteredComponent();
                tailY = pt.y;
            }

            // The start can be moved only on an ungrouped transition, since grouped members share
            // their headY.
            if (getDiversionGroup() == null && ptIndex == 0) {
                xorHead = (Activity) comp;
                if (xorline != null && xorHead != null) {
                    //将点移到活动截点
                    Point pt = xorHead.translateDiagramToSelf(pnt);
                    pdcpd.getUndoManager().addEdit(new ChangeHeadDiversionUndoableEdit(head, headY, this));
                    head = (Activity) pdcpd.getEnteredComponent();
                    headY = pt.y;
                }
            }
        }
        // The rubber band is removed on every release that has one, whether or not an end was
        // reattached.
        if (xorline != null) {
            pdcpd.remove(xorline);
            xorline = null;
        }
        pdcpd.repaint();
        pdcpd.doLayout();
    }

    /**
     * 添加折点
     */
    private void addFolds() {
        //如果点数是2个的话
        if (getPoints().size() == 2) {
            //得到第一个和第二个点
            Point headPt = (Point) getPoints().get(0);
            Point tailPt = (Point) getPoints().get(1);
            // The first fold lies POINT_OFFSETX to the right of the head's right edge, because
            // headPt.x is the head's centre; for example, width 100 at centre x 250 gives x 310.
            // The second fold shares that x at the end's height, which forms the vertical middle
            // segment.
            Point headFoldPt = new Point(headPt.x + (head.getWidth() / 2 + POINT_OFFSETX), headPt.y);
            getPoints().add(1, headFoldPt);
            Point tailFoldPt = new Point(headFoldPt.x, tailPt.y);
            getPoints().add(2, tailFoldPt);
        }
    }

    /**
     * 删除折点
     */
    private void removeFolds() {
        if (getPoints().size() == 4) {
            // Index 1 is removed twice because the list shifts after the first removal; this takes
            // out both folds.
            getPoints().remove(1);
            getPoints().remove(1);
        }
    }

    /**
     * 更新折点
     */
    private void updateMidFolds() {
        // Keeps each fold's x but gives it the y of the adjacent end point, so the first and last
        // segments stay horizontal after an end moves.
        if (getPoints().size() == 4) {
            //得到四个点位置
            Point headPt = (Point) getPoints().get(0);
            Point headFoldPt = (Point) getPoints().get(1);
            Point tailFoldPt = (Point) getPoints().get(2);
            Point tailPt = (Point) getPoints().get(3);
            //设置中间二个位置的Y座标
            getPoints().set(1, new Point(headFoldPt.x, headPt.y));
            getPoints().set(2, new Point(tailFoldPt.x, tailPt.y));
        }
    }

    /**
     * 设置比例
     * @param staticscale 比例
     */
    public void scaleMidPoints(float staticscale) {
        // Scales both folds and truncates, so (310,150) at 1.5 becomes (465,225). updateFolds then
        // resets the end points and re-levels the folds to them, so only the scaled x values last.
        if (getPoints().size() == 4) {
            Point headFoldPt = (Point) getPoints().get(1);
            Point tailFoldPt = (Point) getPoints().get(2);
            //按比例缩放中间两个折点
            getPoints().set(1, new Point((int) (headFoldPt.x * staticscale), (int) (headFoldPt.y * staticscale)));
            getPoints().set(2, new Point((int) (tailFoldPt.x * staticscale), (int) (tailFoldPt.y * staticscale)));
        }
        updateFolds();
    }

    /**
     * Invoked when the mouse has been pressed on a component.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // The event point is local; adding this component's location gives the diagram coordinates
        // used for both the segment and the point hit test.
        Point pt = new Point(e.getPoint());
        Point pos = getLocation();
        index = getSegmentIndex(pt.x + pos.x, pt.y + pos.y);
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        ptIndex = getPtIndex(pt.x + pos.x, pt.y + pos.y);
        // Grabbing the start or end opens a rubber-band line from the pointer to the opposite end.
        // It is added to the diagram until xorRelease removes it.
        if (ptIndex == 0) {
            Point headXorPt = ((BasicComponent) e.getComponent()).translateSelfToDiagram(e.getPoint());
            Point tailXorPt = (Point) getPoints().get(getPoints().size() - 1);
            xorline = new XORLine(headXorPt, tailXorPt);
            pdcpd.add(xorline);
        }
        if (ptIndex == getPoints().size() - 1) {
            Point headXorPt = (Point) getPoints().get(0);
            Point tailXorPt = ((BasicComponent) e.getComponent()).translateSelfToDiagram(e.getPoint());
            xorline = new XORLine(headXorPt, tailXorPt);
            pdcpd.add(xorline);
        }
    }

    /**
     * 拖动
     * @param e 事件
     */
    public void mouseDragged(MouseEvent e) {
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        // Pointer in diagram coordinates. headPt and tailPt are the activities' origins there, so
        // subtracting them gives the local offsets passed to setHeadY and setTailY.
        Point pt = new Point(e.getPoint());
        pt = translateSelfToDiagram(pt);
        pdcpd.scrollRectToVisible(new Rectangle(pt.x - 20, pt.y - 20, 40, 40));
        Point headPt = new Point(0, 0);
        headPt = head.translateSelfToDiagram(headPt);
        Point tailPt = new Point(0, 0);
        tailPt = tail.translateSelfToDiagram(tailPt);
        //根据点处某点来决定移动的方式
        if (ptIndex == 0 && xorline != null) {
            // End drags are checked before segment drags, because a grabbed end also lies on a
            // segment. They move only the rubber band; the line itself changes at release.
            Point headXorPt = ((BasicComponent) e.getComponent()).translateSelfToDiagram(e.getPoint());
            updateStart(headXorPt);
            //点移到结束点
        } else if (ptIndex == getPoints().size() - 1 && xorline != null) {
            Point tailXorPt = ((BasicComponent) e.getComponent()).translateSelfToDiagram(e.getPoint());
            updateEnd(tailXorPt);
            //移到第一段
        } else if (index == 0) {
            // First segment: moves the start height. On a straight line the end follows so the
            // line stays level, and group members are brought into line with this one.
            setHeadY(pt.y - headPt.y);
            //如果直线
            if (getPoints().size() == 2) {
                setTailY(pt.y - tailPt.y);
            }
            //转移线不止1条
            if (getDiversionGroup() != null) {
                getDiversionGroup().combine(this);
            }
            //移到最后一段
        } else if (index == 2) {
            // Last segment of a folded line (segment 2 of 3): moves only the end height.
            setTailY(pt.y - tailPt.y);
            //移到中间段
        } else if (index == 1) {
            // Middle segment: ignored when the pointer is within POINT_OFFSETX of the diagram's
            // left edge or beyond its width minus 21. Otherwise both folds take the pointer's x in
            // place.
            if (pt.x < POINT_OFFSETX || pt.x > pdcpd.getSize().width - 1.0F - 20.0F) {
                return;
            }
            Point start = (Point) getPoints().get(index);
            Point end = (Point) getPoints().get(index + 1);
            start.x = pt.x;
            end.x = pt.x;
            if (getDiversionGroup() != null) {
                getDiversionGroup().combine(this);
            }
            // These direct point edits bypass updateFolds, so the bounds and the repaint are
            // handled here.
            DesignerApplet.getApplet().getCurDiagram().repaint();
            setBounds();
            repaint();
        }
    }

    //事件处理接口没有使用,但必须实现
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * 鼠标释放事件
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Converts the release point to diagram coordinates and hands it to xorRelease, which runs
        // on every release.
        Point pnt = ((BasicComponent) e.getComponent()).translateSelfToDiagram(e.getPoint());
        xorRelease(pnt);
    }

    /**
     * 绘制转移线
     * @param g 画笔
     */
    @Override
    public void paint(Graphics g) {
        // Hover colour takes precedence over the type colour; a type outside the seven listed
        // keeps whatever colour g already had.
        if (isEntered()) {
            g.setColor(Color.red);
        } else if (type.equals("一般")) {
            g.setColor(new Color(3, 65, 141));
        } else if (type.equals("回退")) {
            g.setColor(new Color(146, 4, 182));
        } else if (type.equals("自转移")) {
            g.setColor(new Color(255, 132, 0));
        } else if (type.equals("结束")) {
            g.setColor(new Color(114, 159, 96));
        } else if (type.equals("返回发起人")) {
            g.setColor(new Color(255, 255, 255));
        } else if (type.equals("开始子流程")) {
            g.setColor(new Color(255, 234, 0));
        } else if (type.equals("回到原流程")) {
            g.setColor(new Color(146, 114, 69));
        }
        // Points are stored in diagram coordinates, so the graphics origin is shifted by this
        // component's location before drawing.
        g.translate(-getLocation().x, -getLocation().y);
        //获取转移组判断是否只画一条
        if (getDiversionGroup() == null) {
            // A grouped transition lets the group draw the name, which comes from the group's
            // first member.
            draw(g);
        } else {
            getDiversionGroup().draw(g);
        }
        //画折线
        line.paint(g);
        paintFocus(g);
    }

    /**
     * 选中时绘制各点
     * @param g
     */
    private void paintFocus(Graphics g) {
        // Marks every point with a 4 by 4 square centred on it while the transition is selected.
        g.setColor(Color.red);
        if (isSelected()) {
            for (int i = 0; i < getPoints().size(); i++) {
                Point pt = (Point) getPoints().get(i);
                g.drawRect(pt.x - 2, pt.y - 2, 4, 4);
            }
        }
    }

    /**
     * 删除转移线
     */
    @Override
    public void delete() {
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        // Removes the transition from the diagram and from its group's list, then lets the diagram
        // clear groups left empty. umDelete records the undo edit before calling this.
        pdcpd.remove(this);
        if (getDiversionGroup() != null) {
            getDiversionGroup().getDiversionList().remove(this);
            pdcpd.clearEmptyGroup();
        }
    }

    /**
     * 加入撤消时的删除事件
     */
    @Override
    public void umDelete() {
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        pdcpd.getUndoManager().addEdit(new DeleteDiversionUndoableEdit(this, pdcpd));
        delete();
    }

    /**
     * 返回XMLElement元素
     * @param doc流程文档
     * @return Element
     */
    @Override
    public Element toElement(Document doc) {
        String ele = getClass().getName();
        // Element named by the simple class name. End points are not written, because the Element
        // constructor rebuilds them from head, tail, headY and tailY.
        Element e = doc.createElement(ele.substring(ele.lastIndexOf(".") + 1));
        e.setAttribute("id", Integer.toString(getId()));
        e.setAttribute("name", toString());
        e.setAttribute("type", getType());
        // Empty conditions are left out, and reading them back yields an empty string.
        if (!conditions.equals("")) {
            e.setAttribute("conditions", conditions);
        }
        e.setAttribute("head", Long.toString(head.getId()));
        e.setAttribute("headY", Integer.toString(headY));
        e.setAttribute("tail", Long.toString(tail.getId()));
        e.setAttribute("tailY", Integer.toString(tailY));
        // Only the middle points become Point children, in order: none for a straight line, or the
        // two folds.
        for (int i = 1; i < getPoints().size() - 1; i++) {
            Element ep = doc.createElement("Point");
            ep.setAttribute("x", Integer.toString(((Point) getPoints().get(i)).x));
            ep.setAttribute("y", Integer.toString(((Point) getPoints().get(i)).y));
            e.appendChild(ep);
        }
        return e;
    }

    public void setBounds() {
        LinkedList pnts = line.getPoints();
        // Encloses all points and the arrow polygon, then pads 2 pixels left, 3 right, 15 above
        // and 5 below, so the name drawn above the first segment and the focus squares fit.
        // Example: points from (100,50) to (300,50), with an arrow adding nothing, give a box at
        // (98,35) of 205 by 20.
        Rectangle rect = new Rectangle((Point) pnts.get(0));
        for (int i = 1; i < pnts.size(); i++) {
            rect.add((Point) pnts.get(i));
        }
        Polygon arrow = line.getArrow();
        rect.add(arrow.getBounds());
        rect.setSize((int) rect.getWidth() + 5, (int) rect.getHeight() + 20);
        rect.setLocation((int) rect.getX() - 2, (int) rect.getY() - 15);
        super.setBounds(rect);
    }

    /**
     * Live point list of the line; callers edit it in place.
     */
    public LinkedList getPoints() {
        return line.getPoints();
    }

    /**
     * Takes diagram coordinates.
     */
    public int getSegmentIndex(int x, int y) {
        return line.getSegmentIndex(x, y);
    }

    public int getPtIndex(int x, int y) {
        return line.getPtIndex(x, y);
    }

    @Override
    public void showPropertiesDialog() {
        DiversionPropertiesDialog dpd = new DiversionPropertiesDialog(this);
        dpd.setVisible(true);
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String condition) {
        this.conditions = condition;
    }

    /*
    * 默认为false，即允许重名 */
    public boolean isDupName() {
        //转移对象线无需判断
        return false;
    }

    public void draw(Graphics g) {
        // The name is drawn 2 pixels above the start. It goes to the start's right when the first
        // segment runs right; otherwise it is measured and placed to end 4 pixels left of the
        // start.
        Point start = (Point) line.getPoints().get(0);
        Point end = (Point) line.getPoints().get(1);
        //在哪侧绘制转移的名称
        if (start.x < end.x) {
            g.drawString(toString(), start.x + 5, start.y - 2);
        } else {
            int len = (int) g.getFontMetrics().getStringBounds(toString(), g).getWidth();
            g.drawString(toString(), start.x - len - 4, start.y - 2);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // For a grouped transition, switchComponent is called on each member and then on this one
        // last.
        super.mouseClicked(e);
        WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
        if (getDiversionGroup() != null) {
            DiversionGroup dg = getDiversionGroup();
            for (int i = 0; i < dg.getDiversionList().size(); i++) {
                Diversion diversion = (Diversion) dg.getDiversionList().get(i);
                pdcpd.switchComponent(diversion);
            }
            pdcpd.switchComponent(this);
        }
    }
}
