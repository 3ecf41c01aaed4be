package com.syratra.workflow.define;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.LinkedList;

/**
 * 折线：转移线和拖动时的虚线的几何形状。
 * 	   点按顺序保存在points中（工作流图坐标），第一个点为起点，最后一个点为终点，终点画箭头。
 */
public class FoldLine {

	/**
	 * 点击时离线或点的最大距离
	 */
	private static final int TOLERANCE = 4;

	/**
	 * 箭头长度
	 */
	private static final int ARROW_LENGTH = 10;

	/**
	 * 箭头半宽
	 */
	private static final int ARROW_WIDTH = 4;

	private LinkedList points = new LinkedList();

	public FoldLine(Point start, Point end) {
		points.add(start);
		points.add(end);
	}

	/**
	 * The list itself, so callers add, replace and move points in place.
	 */
	public LinkedList getPoints() {
		return points;
	}

	/**
	 * The arrow head at the end point, pointing along the last segment. A last segment of zero
	 * length points to the right.
	 */
	public Polygon getArrow() {
		Point end = (Point)points.getLast();
		Point from = (Point)points.get(points.size() - 2);
		double dx = end.x - from.x;
		double dy = end.y - from.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		if(len == 0) {
			dx = 1;
			dy = 0;
		} else {
			dx = dx / len;
			dy = dy / len;
		}
		// The base of the arrow lies ARROW_LENGTH back from the end, ARROW_WIDTH to each side.
		double bx = end.x - dx * ARROW_LENGTH;
		double by = end.y - dy * ARROW_LENGTH;
		Polygon arrow = new Polygon();
		arrow.addPoint(end.x, end.y);
		arrow.addPoint((int)Math.round(bx - dy * ARROW_WIDTH), (int)Math.round(by + dx * ARROW_WIDTH));
		arrow.addPoint((int)Math.round(bx + dy * ARROW_WIDTH), (int)Math.round(by - dx * ARROW_WIDTH));
		return arrow;
	}

	/**
	 * 返回(x,y)所在线段的序号（从0开始），不在任何线段上时返回-1
	 */
	public int getSegmentIndex(int x, int y) {
		for(int i = 0; i < points.size() - 1; i++) {
			Point p1 = (Point)points.get(i);
			Point p2 = (Point)points.get(i + 1);
			if(distance(p1, p2, x, y) <= TOLERANCE) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回(x,y)所在点的序号，不在任何点上时返回-1
	 */
	public int getPtIndex(int x, int y) {
		for(int i = 0; i < points.size(); i++) {
			Point p = (Point)points.get(i);
			if(Math.abs(p.x - x) <= TOLERANCE && Math.abs(p.y - y) <= TOLERANCE) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 用当前颜色画折线和箭头
	 */
	public void paint(Graphics g) {
		for(int i = 0; i < points.size() - 1; i++) {
			Point p1 = (Point)points.get(i);
			Point p2 = (Point)points.get(i + 1);
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
		}
		g.fillPolygon(getArrow());
	}

	/**
	 * Distance from (x,y) to the segment p1-p2.
	 */
	private static double distance(Point p1, Point p2, int x, int y) {
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		double len2 = dx * dx + dy * dy;
		double t = 0;
		if(len2 > 0) {
			t = ((x - p1.x) * dx + (y - p1.y) * dy) / len2;
			t = Math.max(0, Math.min(1, t));
		}
		double px = p1.x + t * dx - x;
		double py = p1.y + t * dy - y;
		return Math.sqrt(px * px + py * py);
	}
}
