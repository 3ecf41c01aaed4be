package com.syratra.workflow.define;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 描述：执行者中活动之间的间隔，单击可在此位置增加活动
 */
public class ActivityGlue extends BasicComponent{

	private static final long serialVersionUID = -1853609874373958021L;

	public static final int ACTIVITYGLUE_HEIGHT = 30;

	/**
	 * Height is scaled from ACTIVITYGLUE_HEIGHT; for example, scale 2 gives 60 px. The width
	 * follows the actor.
	 */
	public ActivityGlue(){
		super("单击鼠标左键，在此位置增加活动");
		float scale = DesignerApplet.getApplet().getCurDiagram().getScale();
		setSizes(scale);
	}

	/**
	 * The saved element carries no data, so a glue is always rebuilt fresh.
	 */
	public ActivityGlue(Element e){
		this();
	}

	private void setSizes(float scale){
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE, (int)(ACTIVITYGLUE_HEIGHT*scale)));
		this.setPreferredSize(new Dimension(0, (int)(ACTIVITYGLUE_HEIGHT*scale)));
		this.setMinimumSize(new Dimension(0, (int)(ACTIVITYGLUE_HEIGHT*scale)));
	}

	/**
	 * A left click adds a new activity to the actor just after this glue, recorded for undo. The
	 * tree is refreshed for any button.
	 */
	public void mouseClicked(MouseEvent e){
		if(e.getButton() == MouseEvent.BUTTON1 && getParent() instanceof Actor){
			Actor actor = (Actor)getParent();
			actor.umAddActivity(new Activity(),this);
			WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
			diagram.revalidate();
			diagram.repaint();
		}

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
		// A red rounded outline is drawn while the mouse is over the glue.
		if(this.isEntered()){
			g.setColor(Color.red);
			Dimension size = this.getSize();
			g.drawRoundRect(0,0,size.width - 1,size.height - 1,3,3);
		}
		super.paint(g);
	}

	public void setScale(WorkflowDiagram curdiagram){
		setSizes(curdiagram.getScale());
		this.repaint();
	}

}
