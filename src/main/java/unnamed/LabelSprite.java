package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An icon plus right-aligned text inside a white, framed box.
 */
public class LabelSprite extends Sprite {

	private int imageIndex;
	private String text;
	
	private Font font;
	
	public LabelSprite(GameView view) {
		super(view);
	}

	public void paint(Graphics g, Rect r) {
		Rect intersect = new Rect();
		
		//skip if out of view
		if (!GolfUtils.intersectRects(bounds, r, intersect)) return;
		
		Rect border = new Rect(bounds);
		
		//first fill with white
		GolfUtils.fillRectangleColor(g, border, 0xFFFFFF);
		
		GolfUtils.drawFrame(g, border);
		
		//draw the image
		String imagePath = view.midlet.getResourcePath() + 
			"a" + Integer.toString(imageIndex) + ".png";
		
		// The icon is loaded again on every paint. If loading fails, the text is skipped too.
		try {
			g.drawImage(Image.createImage(imagePath), 
					bounds.x + 2, bounds.y + 2, 
					Graphics.LEFT | Graphics.TOP);
		} catch (IOException e) {
			return;
		}
		
		//draw the label next to it
		border.width -= 2;
		
		// The text is right-aligned 2 px in from the edge, with its bottom 1 px above the box
		// bottom.
		Font oldFont = g.getFont();
		g.setFont(font);
		
		//draw the text
		g.drawString(text, 
				border.x + border.width, 
				border.y + border.height - 1, 
				Graphics.BOTTOM | Graphics.RIGHT);
		
		//return the font to it's old state
		g.setFont(oldFont);
	}
	
	/**
	 * Width 0 until setLabel sizes the box to the text.
	 */
	public boolean prepare() {
		
		bounds.x = - 1;
		bounds.y = -1;
		bounds.width = 0;
		bounds.height = 14;
		
		text = new String();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		
		return true;
		
	}
	
	public void setLabel(int index, int value, boolean power) {

		//mark the old area dirty
		refresh();
		
		imageIndex = index;
		
		// Power labels format message 54 with the value. Others use message 170 plus value.
		if (power) {
			text = GolfUtils.formatOne(54, Integer.toString(value));
		} else {
			text = GolfUtils.getMessage(170 + value);
		}
		
		//resize to fit the text
		int extraWidth = font.stringWidth(text);
		// The width is the text width plus 18.
		bounds.width = extraWidth + 12 + 6;
		
		//mark the new area dirty
		refresh();
	}
	
}
