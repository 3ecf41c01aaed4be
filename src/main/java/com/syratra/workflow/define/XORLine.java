/*
 * Draws a gray FoldLine built from two points as a lightweight Swing component. setBounds() sizes
 * the component to cover the line's points and its arrow polygon, and it must be called before the
 * line can show. paint() then shifts the graphics by the component's location so that the line,
 * whose points are in parent coordinates, lands in place.
 */
package com.syratra.workflow.define;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.JComponent;

/*
 * XORLine用于显示设置活动的宽度时，宽度线移动的显示效果 
 * 
 * <p>Title: 工作流设计器</p>
 *
 * <p>Description: 活动的宽度。</p>
 *
 */
public class XORLine  extends JComponent{

	
	private static final long serialVersionUID = 2183900235388896091L;
	private FoldLine line = null;
	public XORLine(Point startPnt, Point endPnt) {
		line = new FoldLine(startPnt, endPnt);
	}
	public LinkedList getPoints(){
		return line.getPoints();
	}
	public void setBounds(){
		LinkedList pnts = line.getPoints();
		// The rectangle starts as a zero-size box at the first point, so the line must hold at
		// least one point.
		Rectangle rect = new Rectangle((Point)pnts.get(0));
		for(int i=1; i<pnts.size(); i++){
			rect.add((Point)pnts.get(i));
		}
		Polygon arrow = this.line.getArrow();
		rect.add(arrow.getBounds());
		// The box grows by 5 and moves back by 2, leaving a margin of 2 on the left and top and 3
		// on the right and bottom. For example, a box of 20x10 at (10,10) becomes 25x15 at (8,8).
		rect.setSize((int)rect.getWidth()+5, (int)rect.getHeight()+5);
		rect.setLocation((int)rect.getX()-2, (int)rect.getY()-2);
		super.setBounds(rect);
	}
	public void paint(Graphics g) {
		g.setColor(Color.gray);
		// This undoes the offset that setBounds gave the component, so the line's
		// parent-coordinate points draw where they belong.
		g.translate(-getLocation().x,-getLocation().y);
		line.paint(g);
	}
}
