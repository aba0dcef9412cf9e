package unnamed;

/**
 * The statistics kept across rounds; StatsStore writes and reads the fields in this order.
 */
public class StatsRecord {
    public short version;

    // holes played and strokes taken, by par
    public short par3Holes;
    public short par4Holes;
    public short par5Holes;
    public int par3Strokes;
    public int par4Strokes;
    public int par5Strokes;

    // results counted
    public short albatrosses;
    public short holesInOne;
    public short eagles;
    public short bogeys;
    public short birdies;
    public short pars;

    // tee shots on par 4 and 5 holes
    public short fairwaysHit;
    public short fairwayHoles;
    public int fairwayDistance;

    public short greensInRegulation;
    public short spare;
}
