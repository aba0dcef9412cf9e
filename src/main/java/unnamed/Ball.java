package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A solid ball or a ring target, sized by step.
 */
public class Ball extends Sprite {
	private int step, maxStep;
	public Point center = new Point();
	
	private boolean reversing, solid;

	public Ball(boolean ball, GameView view) {
		super(view);
		solid = ball;
		// A solid ball grows from 0 up to 8. A ring starts at 5.
		maxStep = ball ? 8 : 5;
		step = ball ? 0 : maxStep;
		reversing = false;
	}
	
	public boolean prepare() {
		updateSize();
		return true;
	}
	
	//methods
	//--------------------------------------------
	public void setStep(int s) {
		step = s;
		updateSize();
	}
	
	public void paint(Graphics g, Rect r) {
		Rect intersect = new Rect();

		//skip if out of view
		if (!GolfUtils.intersectRects(bounds, r, intersect)) return;
		
		Rect ball = new Rect(bounds);
		int oldColor = g.getColor();

		if (!solid) {
			
			// Step 5 gives diameters 22, 20 … 4, ten alternating discs within the 24 px bounds.
			int dia = step * 4 + 2;
			int color = 0;
			
			while (dia > 2) {
				ball.x = bounds.x + (bounds.width - dia) / 2;
				ball.y = bounds.y + (bounds.height - dia) / 2;
				ball.height = dia;
				ball.width = dia;
				
				//alternate black and white rings
				g.setColor(color++ % 2 == 0 ? 0 : 0xFFFFFF);
				g.fillArc(ball.x, ball.y, ball.width, ball.height, 0, 360);
				dia -= 2;
			}
		} else {
			// Step 7 gives a diameter of 15 inside the 20 px bounds. It is black below 256
			// colours.
			int dia = 2 * step + 1;
			ball.x += (bounds.width - dia) / 2;
			ball.y += (bounds.height - dia) / 2;
			ball.height = dia;
			ball.width = dia;
			
			//set the ball's color (depending on the colour count
			g.setColor(view.colorCount < 256 ? 0 : 0xFFFFFF);
			g.fillArc(ball.x, ball.y, ball.width, ball.height, 0, 360);
		}
		
		g.setColor(oldColor);
	}
	
	/**
	 * Advances the state of this ball.  
	 * Returns true when the ball shrinks to step 0,
	 * after which it starts growing again.
	 * @return true if the smallest step was reached
	 */
	public boolean advance() {
		
		// Shrinks to 0, returning true only then, grows to maxStep-1, then shrinks again. From 5:
		// 4,3,2,1,0,1,2,3,4,3…
		int s = step;
		
		//we are expanding
		if (reversing) {
			
			s += 1;
			
			if (s == maxStep - 1) {
				//we are done, flip to shrinking
				reversing = false; 
			}
		} else {
			//we are shrinking
			s -= 1;
			
			//check for switch
			if (s == 0) {
				reversing = true;
				
				//start growing again
				setStep(s);
				return true;
			}
		}
		
		//set the balls new state
		setStep(s);
		
		//return false
		return false;
	}
	
	public void placeAt(int x, int y, int power) {

		refresh();
		Point old = new Point(center);

		center.x = x;
		center.y = y;
		
		if (solid) {
			
			//adjust size relative to power, if necessary
			int newStep;
			// With maxStep 8: power above 200 gives step 7, down to above 50 giving 2. Anything
			// else gives 1.
			if (power > 200) {
				newStep = maxStep - 1;
			} else if (power > 180) {
				newStep = maxStep - 2;
			} else if (power > 160) {
				newStep = maxStep - 3;
			} else if (power > 140) {
				newStep = maxStep - 4;
			} else if (power > 100) {
				newStep = maxStep - 5;
			} else if (power > 50) {
				newStep = maxStep - 6;
			} else {
				newStep = 1;
			}
			
			setStep(newStep);
		}
		else {
			updateSize();
		}
	}
	
	/**
	 * Fixed 20 or 24 px bounds centred on center. The old and new areas are both marked dirty.
	 */
	private void updateSize() {
		refresh();

		bounds.width = bounds.height = solid ? 20 : 24;
		int offset = bounds.width / 2;
		bounds.x = center.x - offset;
		bounds.y = center.y - offset;
		
		refresh();
	}

	/**
	 * Neither bounds nor the dirty area changes until the next updateSize or placeAt.
	 */
	public void moveCenter(int dx, int dy) {
		center.x += dx;
		center.y += dy;
	}
}
