/*
 * Holds one path node, a position and an int value, which can be copied from another Move.
 */
package unnamed;

public class Move {

    // node position
    public Point position = new Point();

    public int value;

    public Move() {
        position.x = position.y = value = 0;
    }

    public Move(Move other) {
        // position already exists here, since field initializers run before this constructor body.
        copyFrom(other);
    }

    public void copyFrom(Move other) {
        position.set(other.position);
        value = other.value;
    }
}
