package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short line in the aim direction, with a knob wedge at its far end.
 */
public class AimLine extends Sprite {
	
	public Point start = new Point(),
					end = new Point();
	
	public Rect knob = new Rect();
	
	//aim direction and the knob's arc start
	public int distance, arcStart;
	
	public AimLine(GameView v) {
		super(v);
	}

	public void paint(Graphics g, Rect r) {
		Rect intersect = new Rect();
		
		//make sure there is something to draw
		if (!GolfUtils.intersectRects(bounds, r, intersect)) return;
		
		// Black at 4 colours or fewer, white otherwise.
		int oldColor = g.getColor();
		
		//recolor ourselves for the backlight
		g.setColor(view.colorCount <= 4 ? 0 : 0xFFFFFF);
		
		//draw ourselves
		g.drawLine(start.x, start.y, end.x, end.y);
			
		//the knob at the end
		g.fillArc(knob.x, knob.y, knob.width, knob.height, arcStart, 40);
			
		g.setColor(oldColor);
	}
	
	/**
	 * paint draws from these points, so they shift along with bounds.
	 */
	public void move(int dx, int dy) {
		super.move(dx, dy);
		start.x += dx;
		start.y += dy;
		
		end.x += dx;
		end.y += dy;
		
		knob.x += dx;
		knob.y += dy;
	}
	
	/**
	 * The line runs from 4 to radius units out, scaled by zoom. The radius is 25, or 38 on the
	 * whole-course map.
	 */
	public void aimAt(Point p, int d) {
		CourseScreen cs = ((CourseScreen) view);
		distance = d;
		
		//mark the old area dirty
		refresh();
		
		//draw a line in desired direction
		int radius = 25;	
		if (cs.wholeCourse) radius += 13;
		
		Point pa = Scoreboard.offset(p, d, 4 * cs.getScale(), true),
				pb = Scoreboard.offset(p, d, radius * cs.getScale(), true);
		
		start.set(cs.toScreenPoint(pa, !cs.wholeCourse, true));
		end.set(cs.toScreenPoint(pb, !cs.wholeCourse, true));
		
		//set up the knob
		knob.width = 24;
		knob.height = 24;
		// The knob is 24x24, centred on the end point. Only a 40-degree wedge starting at 250-d is
		// drawn.
		knob.x = end.x - (knob.width / 2);
		knob.y = end.y - (knob.height / 2);
		
		//arc start
		arcStart = Scoreboard.normalizeAngle(250 - d);
		
		// The bounds are the line's box padded by 7. Start (10,20) and end (40,5) give
		// (3,-2,44,29).
		int margin = 7;
		
		//pad the bounds a bit extra
		bounds.x = Math.min(end.x, start.x) - margin;
		bounds.width = Math.max(end.x, start.x) + margin;
		bounds.width -= bounds.x;
		
		bounds.y = Math.min(end.y, start.y) - margin;
		bounds.height = Math.max(end.y, start.y) + margin;
		bounds.height -= bounds.y;
		
		//mark the new area dirty
		refresh();
	}
	
	
}
