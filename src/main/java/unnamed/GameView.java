package unnamed;

import talbevel.golf.GolfMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the sprite list and one dirty rect. Each markDirty call grows that rect, and update
 * repaints it once, then clears it.
 */
public class GameView extends Component {

	public int colorCount;

	/**
	 * A reference to the parent midlet.
	 */
	public GolfMidlet midlet;
	
	public Rect dirty = new Rect();
	public Rect screen = new Rect();
	
	public Sprite focus;
	
	public Vector sprites;

	//constructors
	//--------------------------------------
	
	public GameView(GolfMidlet m) {
		
		midlet = m;
		sprites = new Vector(10, 5);
	}
	
	//methods
	//--------------------------------------
	public boolean syncScreen() {
		// This shares the midlet's screen rect rather than copying it. Marking the whole screen
		// dirty makes the next repaintDirty redraw everything.
		screen = midlet.screenSize;
		colorCount = midlet.colorCount;
		dirty.copyFrom(screen);
		
		return true;
	}
	
	/**
	 * When prepare is requested and fails, the sprite is not added.
	 */
	public boolean addSprite(Sprite s, boolean prepare) {
		if (prepare && !s.prepare()) return false;
		
		sprites.addElement(s);
		markDirty(s.bounds);
		return true;
	}
	
	/**
	 * refresh marks the old bounds dirty only if the sprite was visible.
	 */
	public boolean removeSprite(Sprite s) {
		if (!sprites.removeElement(s)) return false;
		s.refresh();
		return true;
	}
	
	/**
	 * A null rect means midlet.viewBounds and replaces the pending area. A rect lying fully off
	 * screen is ignored. Any other rect widens dirty to the union, e.g. dirty (10,10,20,20) plus
	 * (0,15,5,5) gives (0,10,30,20).
	 */
	public void markDirty(Rect r) {
		
		//get info for the rect to paint
		Rect dirtyCopy = new Rect(r == null ? midlet.viewBounds : r);
		
		//make sure we are on screen
		if (dirtyCopy.x > screen.width
		   || dirtyCopy.y > screen.height
		   || dirtyCopy.x + dirtyCopy.width < 0
		   || dirtyCopy.y + dirtyCopy.height < 0) return;
		
		// An empty dirty rect means nothing is pending. Copy instead of merging, or the union
		// would stretch to the stale origin.
		if (dirty.width == 0 || dirty.height == 0 || r == null) {
			dirty.copyFrom(dirtyCopy);
			return;
		}
		
		// shift the dirty rects left edge
		int offset = dirtyCopy.x - dirty.x;
		if (offset < 0) {
			dirty.x = dirtyCopy.x;
			dirty.width += -offset;
		}
		
		//shift the dirty right edge
		offset = (dirty.x + dirty.width) - (dirtyCopy.x + dirtyCopy.width);
		if (offset < 0)
			dirty.width += -offset;
		
		//shift the dirty top edge
		offset = dirtyCopy.y - dirty.y;
		if (offset < 0) {
			dirty.y = dirtyCopy.y;
			dirty.height += -offset;
		}
		
		//shift the bottom edge of the dirty rect
		offset = (dirty.y + dirty.height) - (dirtyCopy.y + dirtyCopy.height);
		if (offset < 0)
			dirty.height += -offset;
	}
	
	public void clearDirty() {
		dirty.set(0, 0, 0, 0);
	}
	
	public void update() {
		
		// While a focus sprite is set, only it is updated.
		if (focus == null) {
			for (int i = 0; i < sprites.size(); i++) {
				
				Sprite s = (Sprite) sprites.elementAt(i);
				if (s != null)
					s.update();
			}
		} else {
			focus.update();
		}

		//now repaint any dirty screen areas
		repaintDirty();
		
	}
	
	/**
	 * serviceRepaints blocks until the paint has run. Dirty is cleared even when it lay entirely
	 * off screen.
	 */
	public void repaintDirty() {
		
		//make sure something needs to be done
		if (dirty.width == 0 || dirty.height == 0) return;
		
		Rect dirtyCopy = new Rect();
		if (GolfUtils.intersectRects(dirty, screen, dirtyCopy)) {
			((Canvas) midlet.gameCanvas).repaint(dirtyCopy.x, dirtyCopy.y,
					dirtyCopy.width, dirtyCopy.height);
			((Canvas) midlet.gameCanvas).serviceRepaints();
		}
		
		clearDirty();
	}

	public void paint(Graphics g, Rect r) {
		Rect rect = new Rect(r == null ? screen : r);
		Rect paintRect = new Rect();

		//intersect our rect with screen to clamp
		if (!GolfUtils.intersectRects(screen, rect, paintRect))
			return;
		
		rect.copyFrom(paintRect);
		
		// With a focus sprite, a partial repaint draws only that sprite. A full-screen repaint
		// still draws every sprite.
		if (focus != null 
				&& !(rect.width == screen.width && rect.height == screen.height)) {
			if (focus.visible)
				focus.paint(g, rect);
			return;
		}
		
		//paint the backbround
		//(of the entire canvas, mind you)
		if (rect.height >= screen.height
				&& rect.width >= screen.width) {
		
			//back up the original clip
			paintRect.set(g.getClipX(), g.getClipY(),
					g.getClipWidth(), g.getClipHeight());
			
			//first clear the viewRect
			Rect vr = new Rect(midlet.viewBounds);
			// The white fill is done only on full-screen paints. The caller's clip, saved in
			// paintRect, is restored afterwards.
			g.setClip(vr.x, vr.y, vr.width, vr.height);
			GolfUtils.fillRectangleColor(g, vr, 0xFFFFFF);
			
			//return to a clipRect
			g.setClip(paintRect.x, paintRect.y, 
					paintRect.width, paintRect.height);

		}
		
		for (int i = 0; i < sprites.size(); i++) {
			
			Sprite s = (Sprite) sprites.elementAt(i);
			if (s == null || !s.visible)
				continue;
					
			s.paint(g, rect);
		}
	}
	
	public long currentTime() {
		return System.currentTimeMillis();
	}

	public void paintBackground(Graphics g) {
		//first clear the viewRect
		Rect r = new Rect();
		r.set(g.getClipX(), g.getClipY(), 
				g.getClipWidth(), g.getClipHeight());
		Rect vr = midlet.viewBounds;
		g.setClip(vr.x, vr.y, vr.width, vr.height);
		GolfUtils.fillRectangleColor(g, vr, 0xFFFFFF);
		
		//return to a clipRect
		g.setClip(r.x, r.y, r.width, r.height);

	}

	/**
	 * The anchor point moves to the right edge or centre so it matches the Graphics anchor in
	 * align. When buffering, the colour is reset to black, not to the earlier colour.
	 */
	public void drawText(Graphics g, int index, Rect bounds, int align, boolean buffer) {
		//draw in white when buffering
		if (buffer) g.setColor(0xFFFFFF);
		
		int x = bounds.x;
		int y = bounds.y;
		
		if ((align & Graphics.RIGHT) != 0)
			x += bounds.width;
		else if ((align & Graphics.HCENTER) != 0)
			x += (bounds.width / 2);
		
		if ((align & Graphics.BOTTOM) != 0)
			y += bounds.height;
		
		//draw the string
		g.drawString(GolfUtils.getMessage(index), x, y, align);
		
		//reset the color
		if (buffer) g.setColor(0x000000);
	}
	
}
