package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * bounds is the area marked dirty on every change. refresh does nothing while the sprite is
 * hidden.
 */
public abstract class Sprite extends Component {
	public Point offset = new Point();
	public GameView view;

	// properties
	/**
	 * Whether this sprite is currently visible.
	 */
	public boolean visible;
	public Rect bounds;

	public Sprite(GameView hostView) {
		bounds = new Rect();
		view = hostView;
	}

	public boolean prepare() {
		return true;
	}
	
	public abstract void paint(Graphics g, Rect r);

	/**
	 * set the sprite's bounds to r
	 * @param r
	 */
	public void setBounds(Rect r) {
		// Refreshing before and after repaints both the old and the new area.
		refresh();
		bounds.copyFrom(r);
		refresh();
	}

	/**
	 * set whether this sprite is visible,
	 * marking its bounds as dirty.
	 * @param v
	 */
	public void setVisible(boolean v) {
		// A repeat call does nothing. Otherwise the bounds are marked dirty after the flag flips,
		// so hiding still repaints the area.
		if (v == visible) return;

		visible = v;
		view.markDirty(bounds);
	}

	/**
	 * marks this sprite's bounds as dirty
	 */
	public void refresh() {
		if (!visible) return;
		view.markDirty(bounds);
	}

	/**
	 * move the sprites top left corner to x, y
	 * @param x coordinate
	 * @param y coordinate
	 */
	public final void moveTo(int x, int y) {
		
		// The target is the top-left minus offset. With offset (2,3) and bounds at (0,0),
		// moveTo(10,10) moves by (8,7).
		Point off = new Point(x - offset.x, y - offset.y);
		move(off.x - bounds.x, off.y - bounds.y);
	}

	
	/**
	 * move the sprite's bounds by dx, dy
	 * @param dx change in x
	 * @param dy change in y
	 */
	public void move(int dx, int dy) {

		// Refreshing before and after moving repaints both the old and the new spot.
		refresh();
		
		//apply the change
		bounds.x += dx;
		bounds.y += dy;

		//repaint
		refresh();
	}
}
