package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Centred two-line message box. prepare() must run before setText() or paint(), because both read
 * titleFont.
 */
public class MessageBox extends Sprite {
	private String title;
	private String subtitle;
	private Font titleFont;
	private Font subtitleFont;

	public MessageBox(GameView v) {
		super(v);
	}

	public void clear() {
		title = null;
		subtitle = null;
		refresh();
		bounds.width = bounds.height = 0;
	}

	/**
	 * Always succeeds. The title font is requested large and the subtitle font at the default
	 * size.
	 */
	public boolean prepare() {
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		subtitleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		return true;
	}

	public void paint(Graphics g, Rect clip) {
		Rect intersection;
		boolean lowResolution;

		if (!GolfUtils.intersectRects(bounds, clip, intersection = new Rect()))
			return;
		// Under 256 colours the text is black on a white, double-framed box. With more colours the
		// screens get white text with no box.
		lowResolution = view.colorCount < 256;
		Rect r = ((GameView) view).screen;
		// with few colours the box is framed white unless it fills the screen
		if (lowResolution && (bounds.width < r.width || bounds.height < r.height)) {
			Rect frameRect = new Rect(bounds);
			--frameRect.width;
			--frameRect.height;
			GolfUtils.fillRectangleColor(g, frameRect, 16777215);
			GolfUtils.drawFrameColor(g, frameRect, 0);
			// A second frame 2 pixels inside the first gives a double border.
			GolfUtils.insetRect(frameRect, 2);
			GolfUtils.drawFrameColor(g, frameRect, 0);
		}
		int textColor = lowResolution ? 0 : 16777215;
		int prevColor = g.getColor();
		g.setColor(textColor);
		Font prevFont = g.getFont();
		if ((title != null) && (title.length() > 0)) {
			g.setFont(titleFont);
			// The text is centred on the box's middle column.
			g.drawString(title, bounds.x + bounds.width / 2, bounds.y + 6, Graphics.TOP | Graphics.HCENTER);
		}
		if ((subtitle != null) && (subtitle.length() > 0)) {
			g.setFont(subtitleFont);
			// The subtitle starts 2 pixels below the line that follows the title's 6-pixel top
			// margin.
			g.drawString(subtitle, bounds.x + bounds.width / 2, bounds.y + titleFont.getHeight() + 8, Graphics.TOP | Graphics.HCENTER);
		}
		g.setFont(prevFont);
		g.setColor(prevColor);
	}

	public void setText(String t, String s) {
		refresh();
		// t and s must be non-null, or new String throws NullPointerException.
		title = new String(t);
		subtitle = new String(s);
		// Both strings are measured in the title font, plus 8 of padding. Widths 100 and 80 give w
		// = 108; on a 176-wide screen that is x = 34.
		int w = Math.max(titleFont.stringWidth(t), titleFont.stringWidth(s)) + 8;
		Rect r = ((GameView) view).screen;
		if (w >= r.width) {
			bounds.x = 0;
			bounds.width = r.width;
		} else {
			bounds.x = (r.width - w) / 2;
			bounds.width = w;
		}
		int h = titleFont.getHeight() + subtitleFont.getHeight() + 12;
		if (h >= r.height) {
			bounds.y = 0;
			bounds.height = r.height;
		} else {
			bounds.y = (r.height - h) / 2;
			bounds.height = h;
		}
		refresh();
	}
}
