/*
 * Canvas that passes key presses and repeats to the midlet as pending keys and hands painting to
 * its logic, giving either the clip rectangle or null for a full redraw.
 */
package unnamed;

import talbevel.golf.GolfMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GolfCanvas extends Canvas {
	private GolfMidlet midlet;
	private boolean fullRedraw;

	public void setFullRedraw() {
		fullRedraw = true;
	}

	public GolfCanvas(GolfMidlet m) {
		midlet = m;
	}

	public void paint(Graphics g) {
		if (midlet.hasPendingAction())
			return;
		Rect clip = new Rect();
		clip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		// A clip that is exactly the soft-menu strip below the screen forces a full repaint.
		if ((clip.height == midlet.softMenuHeight) && (clip.y == midlet.screenSize.height)) {
			fullRedraw = true;
		}
		midlet.logic.paint(g, fullRedraw ? null : clip);
		fullRedraw = false;
	}

	public void keyPressed(int key) {
		midlet.setPendingKey(key);
	}

	public void keyRepeated(int key) {
		midlet.setPendingKey(key);
	}

	public void showNotify() {
		midlet.logic.markDirty((Rect) null);
		fullRedraw = true;
	}
}
