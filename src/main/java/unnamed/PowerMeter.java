package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * value runs 0 (idle), 2 (marker moving), 3 (locked, marker falling), 4 (released).
 */
public class PowerMeter extends Sprite {

	// constants
	//--------------------------------------------
	private static final int TICK = 66;


	//power meter data
	//--------------------------------------------------
	public int power, angleOffset;

	private long nextTick;
	private Rect meterBounds;
	private int leftEdge, center, rightEdge;
	private int limit, lockedPos, releasePos, marker;
	private boolean rising;

	private boolean needsRedraw, wasDrawn;
	private int speed;
	private Font font;

	//methods
	//--------------------------------------------------
	public PowerMeter(GameView hostView) {
		super(hostView);
		meterBounds = new Rect();
		reset();
	}
	
	public boolean isComplete() {
		return value == 4;
	}
	
	public boolean isRunning() {
		return value == 2 || value == 3;
	}
	
	/**
	 * True while the marker climbs in state 2. update then adds speed instead of subtracting it.
	 */
	public boolean isReversing() {
		return value == 2 && rising;
	}
	
	public void requestRedraw() {
		needsRedraw = true;
	}

	public boolean prepare() {
		// Example: a width of 176 first gives a margin of 8, but 176 > 116, so the margin becomes
		// 38 and the meter 100 wide. A width of 100 keeps a margin of 5 and a meter 90 wide.
		int margin = (view.screen.width / 20);
		
		if (view.screen.width > margin*2 + 100)
			margin = (view.screen.width - 100) / 2;
		
		meterBounds.x = margin;
		meterBounds.width = view.screen.width - margin*2;

		// The meter sits 34 px above the bottom of the screen.
		meterBounds.y = view.screen.height - 16 - 5 - 13;
		meterBounds.height = 8;

		// For a meter width of 100: leftEdge 20, rightEdge 80, center 50, limit 20 + 60*10/100 =
		// 26.
		int offset = meterBounds.width < 100 ? 10 : 20;
		leftEdge = offset;
		rightEdge = meterBounds.width - offset;
		center = (rightEdge + leftEdge) / 2;
		limit = leftEdge + (rightEdge - leftEdge) * 10 / 100;

		//copy the power meter's bounds to it's view bounds
		bounds.copyFrom(meterBounds);
		// The sprite bounds grow past the meter to cover the ticks above and the text row below,
		// then 2 px more on each side.
		bounds.y -= 6;
		bounds.height += 23;
		bounds.x -= 2;
		bounds.width += 4;

		GolfUtils.insetRect(bounds, -2);

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		return true;
	}

	public void paint(Graphics g, Rect r) {
		Rect screenRect = new Rect();
		//make sure we are on screen
		if (!GolfUtils.intersectRects(bounds, r, screenRect)) return;

		//check whether the full screen is being drawn
		if ((r.width == view.screen.width
				&& r.height == view.screen.height)
				|| (rising && marker <= speed))
			//if so the whole meter must be redrawn
			needsRedraw = true;

		boolean paintBlack = view.colorCount <= 2;

		// A full redraw happens on request, on a full-screen paint, near the start of the rise, or
		// on the first paint after being hidden. Otherwise only the strip the marker crossed is
		// redrawn.
		if (needsRedraw || !wasDrawn) {
			needsRedraw = false;
			
			//redraw the whole power meter
			int useColor = 0;

			int oldColor = g.getColor();


			//outer black border
			g.setColor(useColor);
			Rect b = new Rect(bounds);
			GolfUtils.drawFrame(g, b);

			//1 pixel white line
			GolfUtils.insetRect(b, 1);
			GolfUtils.fillRectangleColor(g, b, 0xFFFFFF);

			//draw the meter border;
			b.copyFrom(meterBounds);
			GolfUtils.insetRect(b, -2);

			//draw outline
			GolfUtils.drawFrame(g, b);

			//draw line around metar
			GolfUtils.insetRect(b, 1);
			GolfUtils.drawFrame(g, b);

			//size of a pointer tick
			b.width = 2;
			b.height = 3;
			//our draw message
			String message;

			//the height of the message
			int messageHeight = font.getHeight();

			//rect to draw the text in...
			Rect textRect = new Rect(bounds);
			textRect.y += textRect.height - messageHeight;
			textRect.height = messageHeight;

			//set up a clipping rect for releasing
			Rect oldClip = new Rect(g.getClipX(), g.getClipY(),
					g.getClipWidth(), g.getClipHeight());
			Rect clipRect = new Rect();
			clipRect.width = 50;
			clipRect.height = 4;

			//next, draw pointer-ships
			int offset;
			for (int i = 0; i < 3; i++) {

				//based on which pointer-ship we are drawing;
				offset = 0;
				switch (i) {
				case 0:
					//draw here
					offset = leftEdge;
					break;
				case 1:
					//draw here
					offset = center;
					break;
				case 2:
					//draw here
					offset = rightEdge;
					break;
				}

				b.x = offset + meterBounds.x;
				b.y = meterBounds.y - 5;

				//decide whether this pointer ship draws as an
				//arc, instead
				boolean arc = (i == 0 && value == 3) ||
				(i == 2 && (value == 2 || value == 0));

				// The left pointer becomes an arc with message 211 in state 3. The right pointer
				// does so with message 212 in states 0 and 2.
				if (arc) {
					//get the message string to use
					message = GolfUtils.getMessage(i == 0 ? 211 : 212);

					//set up clipping rect for drawing the arc
					clipRect.x = b.x - 10;
					clipRect.y = b.y - 1;
					// The 50x4 clip keeps only a thin band of each 90-degree wedge.
					g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
					g.fillArc(b.x - 10 + 1, b.y - 7, 20, 20, 45, 90);

					//now draw the bottom line
					offset = meterBounds.height + 4 + 3 + 1;
					b.y += offset;

					//set up clipping rect for drawing the arc
					clipRect.y += offset;
					g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
					g.fillArc(b.x - 10 + 1, b.y - 10, 20, 20, 225, 90);

					//restore the oldClip
					g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);

					//find where this pointer ship hugs our text from above
					textRect.width = font.stringWidth(message);
					textRect.x = b.x + 1 - textRect.width / 2;

					// Keeps the caption inside the meter's horizontal span.
					if (textRect.x < meterBounds.x)
						textRect.x = meterBounds.x;
					else if (textRect.x + textRect.width > meterBounds.x + meterBounds.width)
						textRect.x = meterBounds.x + meterBounds.width - textRect.width;

					Font oldFont = g.getFont();
					g.setFont(font);
					g.drawString(message, 
							textRect.x + textRect.width / 2, 
							textRect.y + textRect.height - 1,
							Graphics.BOTTOM|Graphics.HCENTER);
					g.setFont(oldFont);

				} else {
					GolfUtils.fillRectangle(g, b);
					//the matching tick below the meter
					b.y += meterBounds.height + 4 + 3;
					GolfUtils.fillRectangle(g, b);
				}
			}

			//draw the locked and clickpositions if necessary
			if (value >= 3) {

				useColor = paintBlack ? 0 : 0xFF0000;
				g.setColor(useColor);

				b.x = meterBounds.x + lockedPos;
				b.width = 2;
				b.y = meterBounds.y - 5;
				b.height = meterBounds.height + 10;
				GolfUtils.fillRectangleColor(g, b, useColor);

				if (value >= 4) {
					b.x = meterBounds.x + releasePos;
					GolfUtils.fillRectangleColor(g, b, useColor);
				}

			}

			// The marker is drawn as black fill from the meter's left edge.
			if (marker > 0) {
				b.copyFrom(meterBounds);
				b.width = marker;
				
				GolfUtils.fillRectangleColor(g, b, 0);
			}
			

			g.setColor(oldColor);
		} else if (marker > 0) {

			//only redraw the strip the marker moved over

			//just change the width
			Rect b = new Rect(meterBounds);
			// The strip is speed pixels wide. Reversing paints it black ahead of the marker;
			// otherwise it paints white behind it.
			b.width = speed;

			int color;
			if (isReversing()) {
				//as if backing up
				b.x += marker - speed;
				color = 0x000000;
			} else {
				//as if advancing forward
				b.x += marker;
				color = 0xFFFFFF;
			}

			//fill the dirty rect
			GolfUtils.fillRectangleColor(g, b, color);

		}

		wasDrawn = true;
	}

	/**
	 * paint reads meterBounds directly, so it has to follow bounds.
	 */
	public void move(int dx, int dy) {
		super.move(dx, dy);
		
		meterBounds.x += dx;
		meterBounds.y += dy;
	}

	public void update() {
		if (!visible)
			wasDrawn = false;

		// The marker steps at most once every TICK (66) ms.
		if (isRunning() && view.currentTime() >= nextTick) {

			int dir = isReversing() ? speed : -speed;
			int lastMarker = marker;

			marker += dir;

			//mark the old position dirty
			refresh();

			// In state 2 the marker bounces between limit and the meter width. With a width of 100
			// and speed 4, 98 goes to 102 and is clamped to 100, then 104 flips the direction and
			// becomes 96.
			if (value == 2) {

				//check for need to corret overlap beyond width
				if (rising && marker > meterBounds.width && lastMarker < meterBounds.width)
					marker = meterBounds.width;

				if ((rising && marker > meterBounds.width)
						|| (!rising && marker < limit)) {
					rising = !rising;
					//reverse marker by the dir;
					marker -= 2 * dir;
				}
			} else if (value == 3 && marker <= 0) {
				// In state 3 the marker falls, and reaching 0 releases.
				setValue(4);
			}

			nextTick = view.currentTime() + TICK;
		}
	}

	/**
	 * Runs before value is updated, so value still holds the old state here.
	 */
	public void onChanged(int newValue) {
		needsRedraw = true;
		
		switch (newValue) {
			case 3:
				// Example: leftEdge 20, rightEdge 80, lockedPos 50 gives (30*100)/60 = 50. The
				// result is clamped to 10..100.
				lockedPos = marker;
				refresh();

				//what percent are we at?
				power = (Math.min(lockedPos, rightEdge) - leftEdge) * 100 / (rightEdge - leftEdge);

				//clamp the power
				power = GolfUtils.clamp(power, 10, 100);

				//extra power for overrunners
				int offset = lockedPos - rightEdge;
				// Overrun bonus: width 100, rightEdge 80, lockedPos 90 gives 10*10/20 = 5, so
				// power is 105 and speed rises to 6.
				if (offset > 0) {
					//boost the power.
					offset = offset * 10 / (meterBounds.width - rightEdge);
					offset = GolfUtils.clamp(offset, 0, 10);
					power += offset;
					
					//if we have overrun, increase our speed
					if (power >= 105) speed = 6;
					
				}

				break;
			case 4:
				//record the release position
				releasePos = Math.max(marker, 0);
				marker = 0;
				refresh();
				//compute our angle offset
				angleOffset = (releasePos - leftEdge) * 10 / leftEdge;
				angleOffset = GolfUtils.clamp(angleOffset, -10, 10);
				break;
		}
	}

	/**
	 * Steps 0→2→3→4. In state 4 this does nothing.
	 */
	public void advanceState() {
		//begin running immediately,
		//if we are at 0;
		if (value == 0) {
			setValue(2);
			return;
		}
		
		//stop running
		if (value == 2) {
			setValue(3);
			return;
		}
		
		//release
		if (value == 3) {
			setValue(4);
			return;
		}
	}
	
	/**
	 * Assigns value directly, so onChanged is not called. speed returns to 4.
	 */
	public void reset() {
		power = 0;
		angleOffset = 0;
		value = 0;
		lockedPos = 0;
		releasePos = 0;
		marker = 0;
		rising = true;
		speed = 4;
		refresh();
	}
}
