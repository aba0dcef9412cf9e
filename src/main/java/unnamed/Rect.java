/*
 * Holds a mutable box as a public top-left corner and size. Both non-default constructors and
 * copyFrom go through set, so all four fields are written together.
 */
package unnamed;

/**
 * Mutable rectangle: top-left corner and size.
 */
public class Rect {
	
	//variables
	//==============================================
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	//methods
	//==============================================
	public Rect(){}
	
	public Rect(int xVal, int yVal, int w, int h) {
		set(xVal, yVal, w, h);
	}
	
	public Rect(Rect r) {
		copyFrom(r);
	}
	
	public void set(int xVal, int yVal, int w, int h) {
		x = xVal;
		y = yVal;
		width = w;
		height = h;
	}
	
	public void copyFrom(Rect r) {
		set(r.x, r.y, r.width, r.height);
	}
}
