package unnamed;

public class GameState {
	public Point ball;
	public Point hole;
	public Rect screen;
	public Rect view;
	public short club;
	public short lieType;
	public short lieDirection;
	public int strokes;
	public int swingPower;
	public int elapsed;
	public int score;
	public Point aimPoint;
	public boolean isPutting;

	/**
	 * Every object field is allocated here, so none starts out null. Numeric fields start at 0.
	 */
	public GameState() {
		ball = new Point();
		hole = new Point();
		screen = new Rect();
		view = new Rect();
		aimPoint = new Point();
	}
}
