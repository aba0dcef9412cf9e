/*
 * Mutable integer x, y pair; the copy constructor and set copy another point's coordinates.
 */
package unnamed;

public class Point {
	
	//variables
	//==============================================
	public int x = 0;
	public int y = 0;
	
	//methods
	//==============================================
	public Point(){}
	
	public Point(int xVal, int yVal) {
		x = xVal;
		y = yVal;
	}
	
	public Point(Point p) {
		set(p);
	}
	
	public void set(Point p) {
		x = p.x;
		y = p.y;
	}
}
