/*
 * Draws a white menu panel of up to six text lines, with the selected line in bold. Items and
 * selection take 1-based indexes and are stored 0-based, so selectItem(0) selects nothing. prepare
 * sizes the panel from the view's screen. paint lays out every slot at a fixed line height, so
 * empty slots still leave gaps.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MenuSprite extends Sprite {
	private String[] items = new String[6];

	private boolean wide;
	public boolean compact;
	private int selected = -1;

	public MenuSprite(GameView view) {
		super(view);
	}

	public void alignBelow(Point p) {
		
		//don't move a menu anchored at the top
		if (bounds.y == 0) return;
		
		bounds.y = p.y + 16;
		refresh();
	}

	public void selectItem(int index) {
		selected = index - 1;
	}

	public void clearItems() {
		for (int i = 0; i < items.length; i++) items[i] = null;
		selected = -1;
	}

	public boolean prepare() {
		Rect r = view.screen;
		
		// Screens up to 120 wide are compact and fill the whole screen with no border. Screens up
		// to 140 wide get a 105-pixel-tall panel, and wider ones a 75-pixel panel.
		wide = r.width <= 140;
		compact = r.width <= 120;
		if (compact)
			bounds.copyFrom(r);
		else
			bounds.set(r.x + 4, r.y + 16, r.width - 8, wide ? 105 : 75);
		
		return true;
	}

	public void paint(Graphics g, Rect r) {
		Rect intersect = new Rect();
		
		//skip if out of view
		if (!GolfUtils.intersectRects(bounds, r, intersect)) return;
		
		//back up the original clip
		Rect oldClip = new Rect();
		oldClip.set(g.getClipX(), g.getClipY(), 
				g.getClipWidth(), g.getClipHeight());
		
		
		
		//set the current clip rect
		g.setClip(intersect.x, intersect.y, intersect.width, intersect.height);
		
		boolean useBorder = !compact;
		
		GolfUtils.fillRectangleColor(g, bounds, 0xFFFFFF);
		
		//inner rect, one pixel in
		Rect textBounds = new Rect(bounds);
		GolfUtils.insetRect(textBounds, 1);
		
		//draw a double border unless compact
		if (useBorder) {
			 int black = GolfUtils.packRgb(0, 0, 0);
			 GolfUtils.drawFrameColor(g, bounds, black);
			 GolfUtils.drawFrameColor(g, textBounds, black);
		}
		
		int oldColor = g.getColor();
		g.setColor(0);

		Font oldFont = g.getFont();
		// The Use-Small-Info-Font app property is read on every paint to pick small or medium
		// fonts.
		boolean smallFont = ((MIDlet) view.midlet).getAppProperty("Use-Small-Info-Font").equals("true");
		Font masterFont = Font.getFont(Font.FACE_SYSTEM, 
				Font.STYLE_PLAIN, 
				smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
		Font boldFont = Font.getFont(Font.FACE_SYSTEM, 
				Font.STYLE_BOLD, 
				smallFont ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
		
		//now let's draw those strings!
		int padding = 5;
		
		if (useBorder) padding += 5;
		
		// With a border, text starts 7 pixels in and 10 below the inner edge, while compact menus
		// use 1 and 5.
		int x = textBounds.x + (useBorder ? 7 : 1);
		int y = textBounds.y + padding;
		
		for (int i = 0; i < items.length; i++ ) {
			
			String item = items[i];
			
			if (item != null) {
				
				g.setFont(selected == i ? boldFont : masterFont);
				g.drawString(item, x, y, Graphics.TOP | Graphics.LEFT);
			}
			
			// y advances even for null items, so each item keeps its slot.
			y += masterFont.getHeight();
		}
		
		g.setColor(oldColor);
		g.setFont(oldFont);
		
		g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
	}

	public void setItem(int index, String item) {
		items[index - 1] = item;
		refresh();
	}

}
