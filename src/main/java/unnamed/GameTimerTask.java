/*
 * Forwards each timer firing to the midlet's tick, on the timer's thread.
 */
package unnamed;

import talbevel.golf.GolfMidlet;

import java.util.TimerTask;

public class GameTimerTask extends TimerTask {
	public GolfMidlet midlet;

	public GameTimerTask(GolfMidlet midlet) {
		this.midlet = midlet;
	}

	public void run() {
		midlet.tick();
	}
}
