/*
 * A clickable gap between actor lanes in the designer. A left click inserts a new actor at this
 * position, and the gap draws a red outline while the pointer is over it. Its width is
 * ACTORGLUE_WIDTH times the diagram scale. It carries no data, so it saves as an empty element and
 * does not read the element it is rebuilt from.
 */
package com.syratra.workflow.define;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 描述：执行者之间的间隔，单击可在此位置增加执行者
 */
public class ActorGlue extends BasicComponent{

    private static final long serialVersionUID = 8648044105490984139L;

    public static final int ACTORGLUE_WIDTH = 30;

    public LinkedList actorGlues;

    public ActorGlue(){
        super("单击鼠标左键，在此位置增加处理人");
        float scale = DesignerApplet.getApplet().getCurDiagram().getScale();
        
        // Scaled and truncated, e.g. scale 2 gives 60 px.
        this.setMaximumSize(new Dimension((int)(ACTORGLUE_WIDTH*scale), Integer.MAX_VALUE));
        this.setPreferredSize(new Dimension((int)(ACTORGLUE_WIDTH*scale), 0));
    }

    public ActorGlue(Element e){
        this();
    }
    

    public void mouseClicked(MouseEvent e){
        if(e.getButton() == MouseEvent.BUTTON1){

            Actor actor = new Actor();
            // The actor is placed in the diagram through the undo-aware umAdd before add() fills
            // it with head, glue and activity.
            DesignerApplet.getApplet().getCurDiagram().umAdd(actor,this);
            actor.add();
        }
        
        // The tree view is refreshed after any button click, not only the left one.
        DesignerApplet.getApplet().treeChange();

    }

    /* (non-Javadoc)
     * @see com.syratra.workflow.define.BasicComponent#toElement(org.w3c.dom.Document)
     */
    public Element toElement(Document doc){
        String className = this.getClass().getName();
        return doc.createElement(
                className.substring(className.lastIndexOf(".") + 1));
    }

    public void paint(Graphics g){
        if(this.isEntered()){
            g.setColor(Color.red);
            Dimension size = this.getSize();
            g.drawRoundRect(0,0,size.width - 1,size.height - 1,3,3);
        }
        super.paint(g);
    }
    public void setScale(WorkflowDiagram curdiagram){
        float scale = curdiagram.getScale();
        this.setMaximumSize(new Dimension((int)(ACTORGLUE_WIDTH*scale), Integer.MAX_VALUE));
        this.setPreferredSize(new Dimension((int)(ACTORGLUE_WIDTH*scale), 0));
        this.repaint();
    }

}
