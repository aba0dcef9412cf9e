package unnamed;

/**
 * Holds the round's score card and the state of the current shot.
 */
public class Scoreboard {

    // strokes per hole
    public short[] cardValues = new short[18];
    // cumulative strokes this round
    public short total;
    // strokes on the current hole
    public short strokes;
    // current ball position
    public Point origin = new Point();
    // ball position before the last shot
    public Point destination = new Point();
    // current aim angle
    public int aim;
    // aim angle step size
    public int aimStep;
    // distance to the hole
    public int pinDistance;
    // surface category at the ball position
    public int category;
    // selected club
    public int club;
    // set when category 6 or 9 was reached with strokes to spare
    public boolean greenInRegulation;
    // tee shot distance on longer holes
    public int driveDistance;

    // back reference to parent screen
    public CourseScreen owner;

    // --- Hole setup ---

    public void reset() {
        // reset scoreboard for a new round
        pinDistance = 0;
        total = 0;
        strokes = 0;
        origin.y = origin.x = 0;
        destination.y = destination.x = 0;
        aim = 0;
        aimStep = 5;
        club = 0;
        category = 0;
        for (int n = 0; n < 18; n++) {
            cardValues[n] = 0;
        }
        greenInRegulation = false;
        driveDistance = 0;
    }

    // --- Stroke tracking ---

    public void addAngle(int delta) {
        // add delta and normalize to 0-359 range
        aim = normalizeAngle(aim + delta);
    }

    /**
     * Directions 1 to 8 step by 45 degrees starting from 180; any other value gives 0.
     */
    public static int angleForDirection(int dir) {
        // convert direction 1-8 to degrees
        int result = 0;
        switch (dir) {
            case 1:
                result = 180;
                break;
            case 2:
                result = 225;
                break;
            case 3:
                result = 270;
                break;
            case 4:
                result = 315;
                break;
            case 5:
                result = 0;
                break;
            case 6:
                result = 45;
                break;
            case 7:
                result = 90;
                break;
            case 8:
                result = 135;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * n is a 1-based hole number. Per-hole fields are cleared, so read them before calling this.
     */
    public void commitCell(int n) {
        // commit hole score resetting temps
        cardValues[n - 1] = strokes;
        total += strokes;
        strokes = 0;
        greenInRegulation = false;
        driveDistance = 0;
    }

    /**
     * deg must be 0 to 359; anything else falls into quadrant 0 unreduced. For example, 200 gives
     * quadrant 2 with 20 degrees left.
     */
    public static Point offset(
            Point start, int deg, int dist, boolean positiveY) {
        // offset point by degrees and distance
        int qd = 0;
        if (deg >= 0 && deg < 90) {
            qd = 0;
        } else if (deg >= 90 && deg < 180) {
            qd = 1;
        } else if (deg >= 180 && deg < 270) {
            qd = 2;
        } else if (deg >= 270 && deg < 360) {
            qd = 3;
        }
        int qa = deg - 90 * qd;

        // compute trig components, scaled by 10000
        int along = dist
                * GolfUtils.trigValue(qa, true);
        int across = dist
                * GolfUtils.trigValue(qa, false);
        // trig values are scaled by 10000, and remainders of 5000 or more round up.
        int xv = along / 10000;
        int yv = across / 10000;
        if (along % 10000 >= 5000) {
            xv++;
        }
        if (across % 10000 >= 5000) {
            yv++;
        }

        // place in quadrant, swap if needed
        int dx;
        int dy;
        // Quadrants 1 and 3 swap the components; 2 and 3 negate x, and 1 and 2 negate y. positiveY
        // false negates y again.
        if (qd == 0 || qd == 2) {
            dx = xv;
            dy = yv;
        } else {
            dx = yv;
            dy = xv;
        }
        if (qd == 2 || qd == 3) {
            dx = -dx;
        }
        if (qd == 1 || qd == 2) {
            dy = -dy;
        }
        if (!positiveY) {
            dy = -dy;
        }

        // apply delta
        Point result = new Point();
        result.x = start.x + dx;
        result.y = start.y + dy;
        return result;
    }

    // --- Angle helpers ---

    public static int angleBetween(Point pointA, Point pointB) {
        // compute angle from point a to point b
        int dx = Math.abs(pointA.x - pointB.x);
        int dy = Math.abs(pointA.y - pointB.y);
        int dist = GolfUtils.approximateDistance(pointA, pointB);
        // the same point has no direction, and gives angle 0
        if (dist == 0) {
            return 0;
        }
        // short distances are measured again at ten times the scale
        if (dx > 0 && dy > 0) {
            // For very short or near-axis distances, the deltas are measured again at ten times
            // the scale. For example, 3 and 4 become 30 and 40.
            if (dist < 10 || (dist < 25 && (dist == dx || dist == dy))) {
                dx *= 10;
                dy *= 10;
                Point zero = new Point();
                Point scaled = new Point();
                zero.y = zero.x = 0;
                scaled.x = dx;
                scaled.y = dy;
                dist = GolfUtils.approximateDistance(zero, scaled);
            }
        }

        // determine quadrant
        int qd = 0;
        if (pointB.x >= pointA.x && pointB.y > pointA.y) {
            qd = 0;
        } else if (pointB.x > pointA.x && pointB.y <= pointA.y) {
            qd = 1;
        } else if (pointB.x <= pointA.x && pointB.y < pointA.y) {
            qd = 2;
        } else if (pointB.x < pointA.x && pointB.y >= pointA.y) {
            qd = 3;
        }

        // use the major axis
        int major = dx;
        boolean sz = qd == 0 || qd == 2;
        if (dy > dx) {
            major = dy;
            sz = !sz;
        }

        // angle within the quadrant
        int base;
        if (sz) {
            base = GolfUtils.angleFromTrig(
                    major * 10000 / dist, true);
        } else {
            base = GolfUtils.angleFromTrig(
                    major * 10000 / dist, false);
        }
        int tx = base + 90 * qd;
        // An angle of 360 folds back to 0.
        if (tx == 360) {
            tx = 0;
        }
        return tx;
    }

    // --- Category helpers ---

    public static boolean isPenalty(int lie) {
        return lie == 4 || lie == 7;
    }

    public static String lieName(int category) {
        // get category display name by offset
        return GolfUtils.getMessage(701 + category - 1);
    }

    // --- Club helpers ---

    public static String clubName(int club, boolean withDistance) {
        // return club name, optionally with its distance
        int nameIndex = club;
        // Clubs above 14 share name 14, and their distance is not divided by 3.
        if (club > 14) {
            nameIndex = 14;
        }
        String name = GolfUtils.getMessage(19 + nameIndex - 1);
        String result = new String(name);
        if (withDistance) {
            String base = new String(result);
            boolean putter = nameIndex == 14;
            int dist = clubDistance(club);
            if (!putter) {
                dist = dist / 3;
            }
            result = GolfUtils.formatTwo(putter ? 717 : 718,
                    base, Integer.toString(dist));
        }
        return result;
    }

    // true when the hole is done
    public boolean isDone() {
        return category == 9;
    }

    // --- Scoring helpers ---

    public static int normalizeAngle(int deg) {
        // normalize angle to 0-359 range
        int angle = deg;
        // For example, -370 becomes -10 and then 350.
        while (angle < 0 || angle > 359) {
            if (angle > 359) {
                angle = angle - 360;
            }
            if (angle < 0) {
                angle = angle + 360;
            }
        }
        return angle;
    }

    public static int clubFor(
            int distance, int category) {
        // pick club from distance and category
        if (category == 6 || category == 8) {
            if (distance > 30) {
                return 16;
            }
            if (distance > 10) {
                return 15;
            }
            return 14;
        }
        // Returns one below the first club whose distance is exceeded. For example, 700 exceeds
        // club 3 (663), giving 2. Above 735 gives 1, and 270 or less gives 13.
        int club = 2;
        while (club <= 13) {
            if (distance > clubDistance(club)) {
                return club - 1;
            }
            club++;
        }
        return 13;
    }

    public static int clubDistance(int club) {
        // return the distance of a club
        int[] distances = new int[] {
            0,
            825,
            735,
            663,
            627,
            591,
            555,
            519,
            483,
            447,
            411,
            375,
            315,
            270,
            10,
            30,
            100
        };
        return distances[club];
    }

    public int sumRange(int start, int length) {
        // sum scores across consecutive holes
        int sum = 0;
        // start is a 1-based hole number. For example, sumRange(10, 9) sums the back nine.
        for (int i = start; i < start + length; i++) {
            sum += cardValues[i - 1];
        }
        return sum;
    }
}
