/*
 * Draws an image, loaded from a resource path or given directly, either at its own bounds or
 * centered over a full-screen fill colour. prepare loads the image if needed and sizes bounds and
 * position from it. setFillColor switches to centered mode: bounds then cover the screen while
 * position holds where the image sits. center recomputes that spot from the screen size, and paint
 * clips to the dirty intersection.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Sprite {
	private String path;
	public Image image;

	private int color;
	private boolean centered;
	private Rect position = new Rect();

	public ImageSprite(String resource, GameView view) {
		super(view);
		path = new String(resource);
	}

	public ImageSprite(Image image, GameView view) {
		super(view);
		this.image = image;
	}

	public boolean load(String resource) {
		release();
		path = resource;
		if (!prepare()) return false;
		refresh();
		return true;
	}
	
	public boolean prepare() {
		try {
			if (image == null) {
				// An IOException leaves image null, so prepare returns false.
				image = Image.createImage(path);
			}
		} catch (IOException e) {
			image = null;
		}

		if (image == null) return false;

		bounds.y = bounds.x = 0;
		bounds.width = image.getWidth();
		bounds.height = image.getHeight();

		position.copyFrom(bounds);

		// In centered mode bounds stay the whole screen so the fill covers it.
		if (centered)
			bounds.copyFrom(view.screen);

		return true;
	}

	public void release() {
		image = null;
		path = null;
	}

	public void center() {
		if (image == null) return;

		//clear old spot
		refresh();
		
		Rect r = view.screen;
		// For example, a 40-wide image on a 176-wide screen lands at x = 68.
		position.x = (r.width - position.width) / 2;
		position.y = (r.height - position.height) / 2;

		if (!centered)
			bounds.copyFrom(position);
		
		//paint new spot
		refresh();
	}

	public void setFillColor(int c) {
		color = c;
		centered = true;
		bounds.copyFrom(view.screen);
		refresh();
	}

	public void paint(Graphics g, Rect r) {

		if (image == null) return;

		Rect intersect = new Rect();

		//skip if out of view
		if (!GolfUtils.intersectRects(bounds, r, intersect)) return;

		//back up the original clip
		Rect oldClip = new Rect();
		oldClip.set(g.getClipX(), g.getClipY(), 
				g.getClipWidth(), g.getClipHeight());

		//set the current clip rect
		g.setClip(intersect.x, intersect.y, 
				intersect.width, intersect.height);

		Rect rr = new Rect(bounds);
		if (centered) {
			GolfUtils.fillRectangleColor(g, bounds, color);
			rr.copyFrom(position);
		}
		
		g.drawImage(image, rr.x, rr.y, 
				Graphics.LEFT | Graphics.TOP);
		
		g.setClip(oldClip.x, oldClip.y, 
				oldClip.width, oldClip.height);
	}
}
