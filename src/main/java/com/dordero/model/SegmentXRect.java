/*
 * Finds where a segment between two integer points crosses a rectangle's border. getXPoint tries
 * the top, bottom, left and right edges in that order and returns the first crossing, or null.
 * Each edge test first rejects segments lying wholly on one side, then solves the line equation
 * and checks that the result lies within the edge.
 */
package com.dordero.model;

import android.graphics.Point;
import android.graphics.Rect;

public class SegmentXRect 
{
	
	/**
	 * With rect 0,0,100,100 and a segment from (50,-50) to (50,50), the top edge gives (50,0).
	 * Every test writes into the shared pt, so its value only counts when a test returns true.
	 */
	public Point getXPoint(Rect rt, Point pt1, Point pt2 )
	{
		Point pt = new android.graphics.Point();
		if(	segmentXHorizonSegment(pt1, pt2, rt.top, rt.left, rt.right, pt) || //top
			segmentXHorizonSegment(pt1, pt2, rt.bottom, rt.left, rt.right, pt) || //bottom
			segmentXVerticalSegment(pt1, pt2, rt.left, rt.top, rt.bottom, pt) ||	//left
			segmentXVerticalSegment(pt1, pt2, rt.right, rt.top, rt.bottom, pt))
		{
			return pt;
		}
		return null;
	}
	
	//判断与水平线段是否相交
	private boolean segmentXHorizonSegment(Point pt1, Point pt2, int py, int sx, int ex, Point pt)
	{
		int tmp;
		if(sx > ex)
		{
			tmp = sx; sx = ex; ex = tmp;
		}
		
		//两点都在外侧排除
		if(((pt1.y < py && pt2.y < py) ||  (pt1.y > py && pt2.y > py)) || 
			((pt1.x < sx && pt2.x < sx) ||  (pt1.x > ex && pt2.x > ex)))
			return false;
		
		if(segmentXHorizon(pt1, pt2, py, pt) && pt.x >= sx && pt.x <= ex )
			return true;
		return false;
	}
	
	//判断与水平线是否相交
	private boolean segmentXHorizon(Point pt1, Point pt2, int py, Point pt)
	{
		//两点都在外侧排除
		if((pt1.y < py && pt2.y < py) ||  (pt1.y > py && pt2.y > py))
			return false;
		
		// An endpoint lying on the line is returned as the crossing without any calculation.
		if(pt1.y == py)
		{
			pt.x = pt1.x;pt.y = pt1.y;
			return true;
		}
		if(pt2.y == py)
		{
			pt.x = pt2.x;pt.y = pt2.y;
			return true;
		}
		//线段的变化: y = px*kp + b;
		pt.y = py;
		if(pt1.x == pt2.x)
		{
			pt.x = pt1.x;
		}
		else
		{
			double kp = (double)(pt2.y - pt1.y) / (double)(pt2.x - pt1.x);
			double bp = pt1.y - kp*pt1.x;
			// Adding 0.5 before truncating rounds positive results: pt1 (0,0), pt2 (10,20) and py
			// 5 give slope 2 and x = 2.5 + 0.5, which becomes 3.
			pt.x = (int)((pt.y - bp  )/kp + 0.5);
		}
		return true;
	}
	
	
	//判断与垂直线段是否相交
	private boolean segmentXVerticalSegment(Point pt1, Point pt2, int px, int sy, int ey, Point pt)
	{
		int tmp;
		if(sy > ey)
		{
			tmp = sy; sy= ey; ey = tmp;
		}
		
		//两点都在外侧排除
		if(((pt1.x < px && pt2.x < px) ||  (pt1.x > px && pt2.x > px)) || 
			((pt1.y < sy && pt2.y < sy) ||  (pt1.y > ey && pt2.y > ey)))
			return false;
		
		if(segmentXVertical(pt1, pt2, px, pt) && pt.y >= sy && pt.y <= ey )
		{
			return true;
		}
		return false;
	}
	
	//判断与垂直线是否相交
	private boolean segmentXVertical(Point pt1, Point pt2, int px, Point pt)
	{
		//两点都在外侧排除
		if((pt1.x < px && pt2.x < px) ||  (pt1.x > px && pt2.x > px))
			return false;
		
		if(pt1.x == px)
		{
			pt.x = pt1.x;pt.y = pt1.y;
			return true;
		}
		if(pt2.x == px)
		{
			pt.x = pt2.x;pt.y = pt2.y;
			return true;
		}
		//线段的变化: y = px*kp + b;
		pt.x = px;
		if(pt1.y == pt2.y)
		{
			pt.y = pt1.y;
		}
		else
		{
			double kp = (double)(pt2.y - pt1.y) / (double)(pt2.x - pt1.x);
			double bp = pt1.y - kp*pt1.x;
			pt.y = (int) (pt.x * kp + bp + 0.5);
		}
		return true;
	}
}
