/*
 * Mutable record of ball, hole and aim positions, screen and view rectangles and per-hole numbers;
 * the constructor allocates every Point and Rect, so none starts null.
 */
package unnamed;

public class GameState {
	public Point ball;
	public Point hole;
	public Rect screen;
	public Rect view;
	public short par;
	public short fileIndex;
	public short number;
	public int windTurn;
	public int length;
	public int slope;
	public int slopeDirection;
	public Point aimPoint;
	public boolean mirrored;

	public GameState() {
		ball = new Point();
		hole = new Point();
		screen = new Rect();
		view = new Rect();
		aimPoint = new Point();
	}
}
