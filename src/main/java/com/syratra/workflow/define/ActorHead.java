/*
 * Draws the top cell of an actor lane: the selector's icon stretched over the whole cell, with an
 * editable name field along the bottom. The icon name comes from IconResource based on the actor's
 * selector class and falls back to "actor" when none is set; setImage can replace it later.
 * Deleting, undoable deleting, the properties dialog and invalid-element reporting are forwarded
 * to the parent, which is cast to Actor or FlowComponent. The head saves as an empty element, and
 * the name it holds is written by Actor.toElement.
 */
package com.syratra.workflow.define;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 描述：执行者头
 */
public class ActorHead extends FlowComponent{
    
    private static final long serialVersionUID = -6523510685897994401L;

    public Actor actor;

    public static final int ACTORHEAD_HEIGHT = 80;

    private ImageIcon imageIcon;

    /**
     * 执行者名
     */
    private ActText text = null;

    public ActorHead(Actor actor){
        super("单击鼠标左键选中该处理人");
        this.actor = actor;
        this.setLayout(new BorderLayout());

        float scale = DesignerApplet.getApplet().getCurDiagram().getScale();
        
        // Height is ACTORHEAD_HEIGHT scaled and truncated, e.g. scale 0.75 gives 60 px.
        this.setMaximumSize(new Dimension(Integer.MAX_VALUE, (int)(ACTORHEAD_HEIGHT*scale)));
        this.setPreferredSize(new Dimension(0, (int)(ACTORHEAD_HEIGHT*scale)));
        this.setMinimumSize(new Dimension(0, (int)(ACTORHEAD_HEIGHT*scale)));
        

        
        text = new ActText(actor.toString(),scale);
        Color color = DesignerApplet.getApplet().getCurDiagram().getColor();
        text.setBackground(color) ;
        text.setForeground(Color.BLACK);
        add(BorderLayout.SOUTH,text);
        text.setBorder(BorderFactory.createEmptyBorder());
        text.setHorizontalAlignment(SwingConstants.CENTER);

        //选择器图标
	
		String selectorName = actor.getSeletorName();
		// A null or empty selector class name means no selector has been chosen, so the generic
		// icon is used.
		if(selectorName != null && !selectorName.equals("")){
			selectorName = IconResource.getIconName(selectorName);
		}else{
			selectorName = "actor";
		}
        this.imageIcon = IconResource.getIcon(selectorName);
    }

    public ActorHead(Element e,Actor actor){
        // The element is not read; everything comes from the owning actor.
        this(actor);
    }

    public String getText(){
        return text.getText();
    }
    public JTextField getTextField(){
        return text;
    }
    public void setScale(WorkflowDiagram curdiagram){
        float scale = curdiagram.getScale();
        JTextField text = this.getTextField();
        // Font size is 18 times the scale, truncated, e.g. scale 0.5 gives 9 points.
        text.setFont(new java.awt.Font("TimesRoman", Font.PLAIN, (int)(18*scale)));

    }
    public void paint(Graphics g){

        // The icon is painted first and stretched to the cell size, then the children, including
        // the name field, draw over it.
        g.drawImage(imageIcon.getImage(), 0, 0, this.getWidth(), this.getHeight(), null);
        super.paint(g);
    }
    public void setImage(ImageIcon icon){
        imageIcon = icon;
    }
    public void delete(){
        ((Actor)getParent()).delete();
    }
    public void umDelete(){
        ((Actor)getParent()).umDelete();    
    }
    /* (non-Javadoc)
     * @see com.syratra.workflow.define.BasicComponent#toElement(org.w3c.dom.Document)
     */
    public Element toElement(Document doc){
        String className = this.getClass().getName();
        return doc.createElement(
                className.substring(className.lastIndexOf(".") + 1));
    }

    /* (non-Javadoc)
     * @see com.syratra.workflow.define.FlowComponent#showPropertiesDialog()
     */
    public void showPropertiesDialog(){
        ((FlowComponent)getParent()).showPropertiesDialog();
    }
    
    public void mouseEntered(MouseEvent e){
        // The tooltip shows the full name, which may be wider than the field.
        text.setToolTipText(text.getText());
    }
    
    public void mouseExited(MouseEvent e){
        //nothing;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString(){
        return text.toString();
    }
    public Element getInvalidElement(Document doc) {
        try{
            // Runtime exceptions, such as the no-selector error, pass through unchanged; checked
            // ones are wrapped.
            return ((Actor)getParent()).toElement(doc);
        }catch(RuntimeException e){
            throw e;
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

}
