/*
 * Static helpers for the game: integer geometry on Point and Rect (an approximate distance,
 * intersection, containment, inset and clamp), drawing that puts back the previous colour, byte
 * swapping for little-endian file fields, text lookup with placeholder filling, and a fixed-point
 * sine and cosine lookup with an inverse search over whole degrees. Text lookup needs the static
 * midlet set before any id outside the built-in ones is asked for.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GolfUtils {
	/**
	 * Source of application properties for getMessage; it must be assigned before getMessage falls
	 * back to it.
	 */
	public static MIDlet midlet;

	public static boolean samePoint(Point p1, Point p2) {
		return (p1.x == p2.x) && (p1.y == p2.y);
	}

	/**
	 * Returns the integer whose square lies closest to dx squared plus dy squared, found by a
	 * linear search instead of a square root. For offsets 3 and 4 the search tries 4, 5 and 6, and
	 * stops at 6 because 36 is farther from 25 than 25 is, giving 5. When one offset is zero, the
	 * other is returned directly.
	 */
	public static int approximateDistance(Point p1, Point p2) {
		int x1 = Math.abs(p2.x - p1.x);
		int y1 = Math.abs(p2.y - p1.y);
		if ((x1 == 0) && (y1 == 0))
			return 0;
		if (x1 == 0)
			return y1;
		if (y1 == 0)
			return x1;
		int x2 = x1 * x1;
		int y2 = y1 * y1;
		int xMax = Math.max(x1, y1);
		// Despite its name, xMin holds dx + dy, the upper bound of the true distance, while xMax
		// holds the lower bound.
		int xMin = x1 + y1;
		int x22 = x2 + y2;
		// When neither offset is more than double the other, the search climbs from the lower
		// bound; otherwise it descends from the sum toward the larger offset. For 1 and 5 it tries
		// 6 and then 5, and ends at the bound 5.
		boolean coherent = (x1 < 2 * y1)
				&& (y1 < 2 * x1);
		int step = coherent ? 1 : -1;
		int minX = coherent ? xMax : xMin;
		int maxX = coherent ? xMin : xMax;
		int prevDiff = 0;
		int best = -1;
		// search between max(dx, dy) and dx + dy for the integer whose square is nearest dx^2 + dy^2
		for (int xx = minX; ((step > 0) && (xx <= maxX)) || ((step < 0) && (xx >= maxX)); xx += step) {
			int newXX = xx * xx;
			int diff = Math.abs(newXX - x22);
			// prevDiff holds the previous square, not a difference; the first candidate that is
			// farther than its predecessor stops the search, and the predecessor is kept.
			if ((xx != minX) && (Math.abs(prevDiff - x22) < diff)) {
				best = xx - step;
				break;
			}
			prevDiff = newXX;
		}
		// The loop reached its end without turning back, so the final bound is taken.
		if (best == -1)
			best = maxX;
		return best;
	}

	/**
	 * Stores the overlap in out and reports whether it is non-empty; rectangles that only touch
	 * count as no overlap. When the width test fails, out.y and out.height keep their old values.
	 */
	public static boolean intersectRects(Rect r1, Rect r2, Rect out) {
		out.x = Math.max(r1.x, r2.x);
		out.width = (Math.min(r1.x + r1.width, r2.x + r2.width) - out.x);
		if (out.width <= 0)
			return false;
		out.y = Math.max(r1.y, r2.y);
		out.height = (Math.min(r1.y + r1.height, r2.y + r2.height) - out.y);
		if (out.height <= 0)
			return false;
		return true;
	}

	/**
	 * Right and bottom edges are exclusive, matching the width and height extents.
	 */
	public static boolean containsPoint(Point p, Rect r) {
		return (p.x >= r.x) && (p.y >= r.y) && (p.x < r.x + r.width) && (p.y < r.y + r.height);
	}

	/**
	 * Moves every side inward by i (outward for a negative i); width and height never drop below
	 * 1, though x and y still move.
	 */
	public static void insetRect(Rect r, int i) {
		r.x += i;
		r.y += i;
		r.width -= 2 * i;
		if (r.width <= 0)
			r.width = 1;
		r.height -= 2 * i;
		if (r.height <= 0)
			r.height = 1;
	}

	public static int clamp(int v, int min, int max) {
		int out = v;
		if (out > max)
			out = max;
		if (out < min)
			out = min;
		return out;
	}

	/**
	 * drawRect outlines width+1 by height+1 pixels, so one is taken off each extent to stay inside
	 * r.
	 */
	public static void drawFrame(Graphics g, Rect r) {
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	public static void fillRectangle(Graphics g, Rect r) {
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	/**
	 * The caller's colour is put back, so later drawing is unaffected.
	 */
	public static void drawFrameColor(Graphics g, Rect r, int c) {
		int prevColor = g.getColor();
		g.setColor(c);
		drawFrame(g, r);
		g.setColor(prevColor);
	}

	public static void fillRectangleColor(Graphics g, Rect r, int c) {
		int prevColor = g.getColor();
		g.setColor(c);
		fillRectangle(g, r);
		g.setColor(prevColor);
	}

	/**
	 * Components are not masked, so each must lie in 0..255 or it spills into its neighbour.
	 */
	public static int packRgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Reverses all four bytes, turning a big-endian readInt into the little-endian value:
	 * 0x11223344 becomes 0x44332211. The & 0xFFFF keeps the sign extension of a short at or above
	 * 0x8000 out of the upper half.
	 */
	public static int swapIntBytes(int i) {
		short s1 = (short) (i & 0xFFFF);
		short s2 = (short) ((i & 0xFFFF0000) >> 16);
		int result = swapShortBytes(s1) << 16;
		result |= swapShortBytes(s2) & 0xFFFF;
		return result;
	}

	/**
	 * Swaps the two bytes: 0x1234 becomes 0x3412.
	 */
	public static short swapShortBytes(short s) {
		short s1 = (short) ((s & 0xFF00) >> 8);
		short s2 = (short) ((s & 0xFF) << 8);
		return (short) (s1 | s2);
	}

	/**
	 * Treats i as hundredths: 1234 gives "12.34" and 7 gives "0.07".
	 */
	public static String formatDecimal(int i) {
		int j = i / 100;
		int k = (i - j * 100) / 10;
		return new StringBuffer().append(Integer.toString(j)).append(".").append(Integer.toString(k)).append(
				Integer.toString(i - j * 100 - k * 10)).toString();
	}

	/**
	 * Only four ids are answered from built-in strings; every other id needs the static midlet to
	 * be set.
	 */
	public static String getMessage(int id) {
		switch (id) {
		case 68:
			return "On the Main Menu, choose the wind conditions and choose the number of holes you want to play.  Select 'Play' to start the game. While golfing, press '1' to bring up your current shot info, press '3' to choose a different club and press '0' to bring up an Options Menu. Press the 'Send' or '5' button to activate and operate the swing meter. Use the Up/ Down/ Left/ Right keys to scroll and see the entire hole. Use the 4 / 6 keys to adjust the aim arrow. Press '5' or 'Send' once to start the flow indicator. Press a 2nd time when the indicator crosses the far right mark to set the power at 100%. Press a third time when it crosses the far left mark to set the L / R accuracy at straight. Missing the marks will cause the shot to vary in power and/or accuracy.";
		case 69:
			return "The name, likeness and other attributes of Tiger Woods reproduced on this product are the trademarks and copyrighted designs, and/or other forms of intellectual property, that are the exclusive property of those licensors and may not be used, in whole or in part, without their respective written consents. PGA TOUR and Swinging Golfer Design are trademarks of PGA TOUR, INC. and used by permission. Pebble Beach, Pebble Beach Golf Links, Spyglass Hill Golf Course, The Links at Spanish Bay, The Lone Cypress, the Heritage logo, their distinctive images, and individual golf hole designs are trademarks, service marks, and trade dress of Pebble Beach Company. Used under license by Northwind Games Ltd.";
		case 92:
			return "Published by Northwind Games Ltd.\nDeveloped by Bluefield Studio\nPresented by Redpine Media";
		case 93:
			return "Exit Tiger Woods Golf";
		}
		// other texts come from the application descriptor as S<id>
		return midlet.getAppProperty(new StringBuffer().append("S").append(id).toString());
	}

	public static String formatOne(int id, String s1) {
		return replaceFirst(getMessage(id), "%s1", s1);
	}

	/**
	 * Placeholders are filled in order; if %s1 is absent the string becomes empty and stays empty
	 * through the later steps.
	 */
	public static String formatTwo(int id, String s1, String s2) {
		String str = getMessage(id);
		str = replaceFirst(str, "%s1", s1);
		str = replaceFirst(str, "%s2", s2);
		return str;
	}

	public static String formatThree(int id, String s1, String s2, String s3) {
		String str = getMessage(id);
		str = replaceFirst(str, "%s1", s1);
		str = replaceFirst(str, "%s2", s2);
		str = replaceFirst(str, "%s3", s3);
		return str;
	}

	// returns an empty string when the target is not found
	private static String replaceFirst(String source, String target, String replacement) {
		String prefix = new String();
		String suffix = new String();
		int pos = source.indexOf(target);
		if (pos == -1)
			return prefix;
		if (pos > 0)
			prefix = source.substring(0, pos);
		String outStr = new StringBuffer().append(prefix).append(replacement).toString();
		// nextPos is the index of the target's last character. For "Hole %s1 done" it is 7, so the
		// suffix starts at 8 and the result is "Hole X done". When the target ends the source, no
		// suffix is taken.
		int nextPos = pos + target.length() - 1;
		if (nextPos < source.length() - 1)
			suffix = source.substring(nextPos + 1);
		return new StringBuffer().append(outStr).append(suffix).toString();
	}

	/**
	 * Returns a fixed-point value, scaled so that 90 gives 10000, for whole angles 0..90. Any
	 * other angle returns 0 instead of wrapping, so angles beyond this quadrant are not handled
	 * here.
	 */
	public static int sinTable(int a) {
		if ((a < 0) || (a > 90))
			return 0;
		int[] table = { 0, 174, 348, 523, 697, 871, 1045, 1218,
				1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756,
				2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226,
				4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446, 5591,
				5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819,
				6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880,
				7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746,
				8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396,
				9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816,
				9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993,
				9998, 10000 };
		return table[a];
	}

	/**
	 * Uses the same scale as sinTable, running from 10000 at 0 down to 0 at 90; out-of-range
	 * angles also give 0.
	 */
	public static int cosTable(int a) {
		if ((a < 0) || (a > 90))
			return 0;
		int[] table = { 10000, 9998, 9993, 9986, 9975, 9961, 9945,
				9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659,
				9612, 9563, 9510, 9455, 9396, 9335, 9271, 9205, 9135,
				9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386,
				8290, 8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431,
				7313, 7193, 7071, 6946, 6819, 6691, 6560, 6427, 6293,
				6156, 6018, 5877, 5735, 5591, 5446, 5299, 5150, 5000,
				4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583,
				3420, 3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079,
				1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523, 348,
				174, 0 };
		return table[a];
	}

	/**
	 * Inverts sinTable by walking the table until the gap to v stops shrinking. Values at or above
	 * the entry for 45 are scanned down from 90, so the walk starts at the nearer end. For 9990
	 * the gaps are 10, 8 and 3, then 4 at 87, so 88 is returned.
	 */
	public static int angleFromSin(int v) {
		int bestAngle = -1;
		int start = 0;
		int end = 90;
		int stepAngle = 1;
		if (v >= sinTable(45)) {
			start = 90;
			end = 0;
			stepAngle = -1;
		}
		int prevDiff = -1;
		for (int a = start; ((stepAngle > 0) && (a <= end)) || ((stepAngle < 0) && (a >= end)); a += stepAngle) {
			int table = Math.abs(sinTable(a) - v);
			if (a == start) {
				prevDiff = table;
			} else if ((table == 0) || (table > prevDiff)) {
				bestAngle = table == 0 ? a : a - stepAngle;
				break;
			}
			prevDiff = table;
		}
		// No turn was found, so the far end of the scan is the closest.
		if (bestAngle == -1)
			bestAngle = end;
		return bestAngle;
	}

	/**
	 * Mirrors angleFromSin on cosTable: values at or below the entry for 45 are scanned down from
	 * 90, where the cosine is small. 5000 is matched exactly at 60.
	 */
	public static int angleFromCos(int v) {
		int bestAngle = -1;
		int start = 0;
		int end = 90;
		int stepAngle = 1;
		if (v <= cosTable(45)) {
			start = 90;
			end = 0;
			stepAngle = -1;
		}
		int prevDiff = -1;
		for (int a = start; ((stepAngle > 0) && (a <= end)) || ((stepAngle < 0) && (a >= end)); a += stepAngle) {
			int table = Math.abs(cosTable(a) - v);
			if (a == start) {
				prevDiff = table;
			} else if ((table == 0) || (table > prevDiff)) {
				bestAngle = table == 0 ? a : a - stepAngle;
				break;
			}
			prevDiff = table;
		}
		if (bestAngle == -1)
			bestAngle = end;
		return bestAngle;
	}

	/**
	 * Dispatches on isSin, so a caller can switch between the two tables with a flag.
	 */
	public static int trigValue(int a, boolean isSin) {
		if (isSin) {
			return sinTable(a);
		}
		return cosTable(a);
	}

	public static int angleFromTrig(int v, boolean isSin) {
		if (isSin) {
			return angleFromSin(v);
		}
		return angleFromCos(v);
	}
}
