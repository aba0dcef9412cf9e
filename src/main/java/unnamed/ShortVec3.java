/*
 * Plain holder for three short components x, y and z as public mutable fields.
 */
package unnamed;

public class ShortVec3 {
    public short x;
    public short y;
    public short z;
}
