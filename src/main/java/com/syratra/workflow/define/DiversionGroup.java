/*
 * Ties several transitions together so they share one start height, name and middle x, with only
 * the first member drawing the name. A group is built either from a list, with a fresh ID from the
 * applet sequence, or from XML, where each child names a member by its ID attribute. combine
 * copies one member's settings to all members, and toElement writes the member IDs.
 */
package com.syratra.workflow.define;

import java.awt.Graphics;
import java.awt.Point;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 流程转移关联
 * 		
 */
public class DiversionGroup {

    public String	ID					= null;

    private LinkedList	diversionList	 = new LinkedList();

    /**
     * 构造方法
     * @param diversionlist 转移链表
     * @throws Exception
     */
    public DiversionGroup(LinkedList diversionlist) throws Exception {
        // Each member gets a back-reference to this group, which makes it hand drawing to the
        // group and keeps its start from being reattached.
        ID = Integer.toString(DesignerApplet.getApplet().getSequence().getID());
        diversionList.addAll(diversionlist);
        for (int i = 0; i < diversionList.size(); i++) {
            ((Diversion) diversionList.get(i)).setDiversionGroup(this);
        }
    }

    /**
     * 构造方法
     * @param e 节点
     * @param pdcpd 流程设计对象
     */
    public DiversionGroup(Element e, WorkflowDiagram pdcpd) {
        ID = e.getAttribute("id");
        LinkedList v = new LinkedList();
        NodeList nl = e.getChildNodes();
        // Every child node is read as an Element, and its ID attribute is looked up among the
        // diagram's transitions.
        for (int i = 0; i < nl.getLength(); i++) {
            String id = ((Element) nl.item(i)).getAttribute("ID");
            Diversion diversion = pdcpd.getDiversionById(id);
            v.add(diversion);
            diversion.setDiversionGroup(this);
        }
        diversionList = v;
        // After loading, all members are aligned with the first.
        combine((Diversion) diversionList.get(0));
    }

    /**
     * 返回转移链表
     * @return LinkedList
     */
    public LinkedList getDiversionList() {
        return diversionList;
    }

    /**
     * 返回名称
     */
    public String getName() {
        // The group's name is its first member's name.
        return ((Diversion) diversionList.get(0)).toString();
    }

    public Element toElement(Document doc) {
        String ele = getClass().getName();
        Element e = doc.createElement(ele.substring(ele.lastIndexOf(".") + 1));
        e.setAttribute("id", ID);
        for (int i = 0; i < getDiversionList().size(); i++) {
            // Only members that are BasicComponents are written, each as an element named by its
            // simple class name.
            if (getDiversionList().get(i) instanceof BasicComponent) {
                String name = getDiversionList().get(i).getClass().getName();
                Element node = doc.createElement(name.substring(name.lastIndexOf(".") + 1));
                node.setAttribute("ID", Integer.toString(((FlowComponent) getDiversionList().get(i)).getId()));
                e.appendChild(node);
            }
        }
        return e;
    }

    /**
     * 拖动时，组内的线跟随移动
     * @param diversion 活动转移
     */
    public void combine(Diversion diversion) {
        for (int i = 0; i < diversionList.size(); i++) {
            Diversion line = (Diversion) diversionList.get(i);
            // setHeadY clamps and recomputes the folds of every member, including the source.
            // Then, when both are folded, both of the member's fold x values take the source's
            // first fold x.
            line.setHeadY(diversion.getHeadY());
            line.setName(diversion.toString());
            if (line.getPoints().size() == 4 && diversion.getPoints().size() == 4) {
                ((Point) line.getPoints().get(1)).x = ((Point) diversion.getPoints().get(1)).x;
                ((Point) line.getPoints().get(2)).x = ((Point) diversion.getPoints().get(1)).x;
            }
        }
    }

    /**
     * 绘制
     * @param g Graphics
     */
    public void draw(Graphics g) {
        //由于已经做好组合，所以只需要绘制0即可
        Diversion diversion = (Diversion) getDiversionList().get(0);
        diversion.draw(g);
    }
}
