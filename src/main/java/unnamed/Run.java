/*
 * A length and code pair; copyFrom copies both fields from another Run.
 */
package unnamed;

public class Run {
	public short length;
	public short code;

	public void copyFrom(Run r) {
		length = r.length;
		code = r.code;
	}
}
