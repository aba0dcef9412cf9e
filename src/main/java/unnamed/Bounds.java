/*
 * Plain holder for four short edge values, bottom, left, right and top, kept as public mutable
 * fields.
 */
package unnamed;

public class Bounds {
    public short bottom;
    public short left;
    public short right;
    public short top;
}
