/*
 * Runs the golf course screen. It reads a course record and run-length terrain maps from resources
 * and renders a map image, either the whole course at quarter scale or the green view at full
 * scale, with the ball, aim line, power meter, labels, popups and scorecard drawn as sprites above
 * it. The map always occupies slot 0 of the sprite vector, and switchMap and clearMap manage that
 * slot. update runs a small state machine held in value: popup timeouts, deferred layout drawing
 * (8), course loading (9) and the scorecard (11), while onChanged does the work needed on entering
 * a state. syncScreen must succeed before anything else, since it creates the sprites and loads
 * the tiles and stamp sheet that the rest relies on.
 */
package unnamed;

import talbevel.golf.GolfMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CourseScreen extends GameView {
	public MenuSprite shotInfo;
	public Ball ball;
	public AimLine aimer;
	public PowerMeter powerBar;
	public ImageSprite courseMap;
	public MessageBox messages;
	public boolean wholeCourse;
	public GameState courseData;
	/**
	 * One timer serves both the shot-marker steps and the popup timeouts, so whichever sets it
	 * last decides when the next check fires.
	 */
	private long deadline;
	public ImageSprite banner;
	public LabelSprite windLabel;
	public Ball shotMarker;
	public PagedRowsPainter scorecard;
	/**
	 * Margin used to center a map smaller than the screen; clampView keeps the map's edges from
	 * moving past it.
	 */
	private Point scrollOffset;
	/**
	 * Counts finished shot-marker cycles; update removes the marker when the second one ends.
	 */
	private short hitCount;
	private Random random;
	private Image[] tiles;
	private Image spriteSheet;
	/**
	 * Mask reader for the preloaded sheet; it is rewound after each stamp rather than reopened.
	 */
	private RunLengthReader stampMask;
	/**
	 * Cached readers for the current course index, reused by rewinding until loadCourse drops
	 * them.
	 */
	private RunLengthReader greenMap;
	private RunLengthReader hazardMap;

	/**
	 * Matches the quarter scale of the whole-course map.
	 */
	public int getScale()
	{
		return wholeCourse ? 4 : 1;
	}

	public boolean isDrawingLayout()
	{
		// State 8 means the whole-course layout is still to be drawn; update draws it once and
		// returns to 0.
		return value == 8;
	}

	public boolean isShowingPopup()
	{
		// State 6 (the demo) is left out, so skipWait cannot cut the demo short.
		return value == 3 || value == 4 || value == 5;
	}

	public boolean isShowingDemo()
	{
		return value == 6;
	}

	public boolean hasShotMarker()
	{
		return shotMarker != null;
	}

	public boolean hasScorecard()
	{
		return scorecard != null;
	}

	public Rect getViewRect()
	{
		return wholeCourse ? courseData.screen : courseData.view;
	}

	public CourseScreen(final GolfMidlet midlet)
	{
		super(midlet);
		courseData = new GameState();
		scrollOffset = new Point();
		random = new Random();
		// Five tiles: index 0 fills the background and 1 to 4 paint the terrain values read from
		// the maps.
		tiles = new Image[5];
	}

	public boolean syncScreen()
	{
		// Each step below aborts on the first failure, leaving any sprites already added in place.
		if (!super.syncScreen()) {
			return false;
		}
		int i = 0;
		try {
			while (i < 5) {
				tiles[i] = Image.createImage(super.midlet.getResourcePath() + "p" + i + ".png");
				++i;
			}
		}
		catch (Exception ex) {
			return false;
		}
		ball = new Ball(true, this);
		if (!addSprite(ball, true)) {
			return false;
		}
		aimer = new AimLine(this);
		if (!addSprite(aimer, true)) {
			return false;
		}
		powerBar = new PowerMeter(this);
		if (!addSprite(powerBar, true)) {
			return false;
		}
		windLabel = new LabelSprite(this);
		if (!addSprite(windLabel, true)) {
			return false;
		}
		shotInfo = new MenuSprite(this);
		if (!addSprite(shotInfo, true)) {
			return false;
		}
		banner = new ImageSprite("", this);
		if (!addSprite(banner, false)) {
			return false;
		}
		messages = new MessageBox(this);
		if (!addSprite(messages, true)) {
			return false;
		}
		try {
			// Sheet 4 is loaded once here; drawStampSheet reuses this image and mask for every
			// sheet from 1 to 5.
			final String base = super.midlet.getResourcePath() + "s" + 4;
			spriteSheet = Image.createImage(base + ".png");
			stampMask = new RunLengthReader(base + "m.bmp", 250);
			stampMask.open();
			return true;
		}
		catch (Exception ex2) {
			return false;
		}
	}

	public void update()
	{
		super.update();
		// The marker advances every 100 ms. When advance returns true the cycle count rises, and
		// after the second cycle the marker is removed; otherwise the next step is scheduled.
		if (shotMarker != null && currentTime() >= deadline) {
			if (shotMarker.advance() && ++hitCount >= 2) {
				removeShotMarker();
				repaintDirty();
			}
			else {
				deadline = currentTime() + 100L;
			}
		}
		switch (value) {
			case 3: {
				// State 3 hands over to state 4 once its time runs out, so two popups show in
				// sequence.
				if (currentTime() > deadline) {
					setValue(4);
					break;
				}
				break;
			}
			case 4: {
				if (currentTime() > deadline) {
					hidePopup();
					setValue(0);
					super.midlet.showSetup();
				}
				break;
			}
			case 5:
			case 6: {
				if (currentTime() > deadline) {
					hidePopup();
					setValue(0);
					super.midlet.showSetup();
				}
				break;
			}
			case 8: {
				try {
					final long start = currentTime();
					drawCourseLayout();
					final long elapsed = currentTime() - start;
				}
				catch (IOException ex) {}
				// Whether or not drawing fails, the state returns to 0, so the layout is attempted
				// once per entry into state 8.
				setValue(0);
				break;
			}
			case 9: {
				try {
					// If loading or starting the session throws, the screen returns to state 0
					// instead of staying in 9.
					loadCourse(super.midlet.session.cardIndex);
					super.midlet.session.start(courseData);
				}
				catch (Exception ex2) {
					setValue(0);
					super.midlet.retryIfNull(null);
				}
				break;
			}
			case 11: {
				setValue(0);
				break;
			}
		}
	}

	public void onChanged(final int state)
	{
		switch (state) {
			case 3:
			case 4:
			case 5:
			case 6: {
				super.midlet.setCommandSet(0);
				// The default branch covers states 3 and 5.
				String path = new String(super.midlet.getResourcePath());
				int duration = 2500;
				switch (state) {
					default: {
						path += "eal.png";
						break;
					}
					case 4: {
						path += "course/intro.png";
						break;
					}
					case 6: {
						path += "demo.png";
						duration = 4000;
						hideMessage();
						break;
					}
				}
				// If the popup image fails to load, the deadline becomes 0 and the next update
				// ends the state at once.
				if (showPopup(path)) {
					deadline = currentTime() + duration;
					break;
				}
				deadline = 0L;
				break;
			}
			case 9: {
				super.midlet.showProgressForm(2);
				break;
			}
			case 11: {
				// The scorecard is built here in response to state 11; update then returns the state to
				// 0.
				scorecard = new PagedRowsPainter(this, super.midlet.session);
				addSprite(scorecard, true);
				scorecard.setVisible(true);
				// Command set 3 is used when the session value is 16; otherwise set 2.
				super.midlet.setCommandSet((super.midlet.session.value == 16) ? 3 : 2);
				break;
			}
		}
	}

	public boolean isInGreenView(final Point point)
	{
		// The view is shrunk by 4 on each side, so points near its border are handled with the
		// whole-course map.
		final Rect rect = new Rect(courseData.view);
		GolfUtils.insetRect(rect, 4);
		return GolfUtils.containsPoint(point, rect);
	}

	public boolean switchMap(final boolean wholeCourse)
	{
		// Asking again for the mode already shown only makes the existing map visible.
		if (wholeCourse == this.wholeCourse && courseMap != null) {
			courseMap.setVisible(true);
			return true;
		}
		if (courseMap != null) {
			clearMap();
		}
		else if (super.sprites.elementAt(0) != null) {
			super.sprites.insertElementAt(null, 0);
		}
		this.wholeCourse = wholeCourse;
		courseMap = createCourseMap(wholeCourse);
		if (courseMap != null && courseMap.prepare()) {
			super.sprites.setElementAt(courseMap, 0);
			courseMap.setVisible(true);
			// The green view gets its layout now; the whole-course map draws it later through state 8
			// in update.
			if (!wholeCourse) {
				try {
					drawCourseLayout();
				}
				catch (Exception ex) {}
			}
			scrollOffset.y = 0;
			scrollOffset.x = 0;
			final Rect bounds = courseMap.bounds;
			// center the map when it is smaller than the screen
			if (bounds.width < super.screen.width) {
				// For example, a 176-wide screen and a 155-wide map give an x offset of (176 -
				// 155) / 2 = 10.
				scrollOffset.x = (super.screen.width - bounds.width) / 2;
			}
			if (bounds.height < super.screen.height) {
				scrollOffset.y = (super.screen.height - bounds.height) / 2;
			}
			if (scrollOffset.x == 0 && scrollOffset.y == 0) {
				windLabel.moveTo(-1, -1);
			}
			else {
				windLabel.moveTo(scrollOffset.x, scrollOffset.y);
			}
			shotInfo.alignBelow(scrollOffset);
			if (this.wholeCourse) {
				setValue(8);
			}
			return true;
		}
		// When the reader is missing or prepare fails, no map is kept and the caller gets false.
		courseMap = null;
		return false;
	}

	private ImageSprite createCourseMap(final boolean scaled)
	{
		// The whole course is a quarter-scale image built from the hazard map; the green view
		// builds a view-sized image from the green map.
		final int mapWidth = scaled ? (courseData.screen.width / 4) : (courseData.view.width / 1);
		// For example, a 400 by 800 course gives a 100 by 200 whole-course image; the green view
		// is as large as the view rect.
		final int mapHeight = scaled ? (courseData.screen.height / 4) : (courseData.view.height / 1);
		// The green reader is requested only for the unscaled view, so the whole course is drawn
		// from the hazard map.
		final RunLengthReader reader = loadCourseMap(courseData.fileIndex, !scaled);
		if (reader == null) {
			return null;
		}
		final Image image = Image.createImage(mapWidth, mapHeight);
		final long start = currentTime();
		final boolean drawn = drawCourseTiles(image, reader, tiles);
		final long elapsed = currentTime() - start;
		ImageSprite imageSprite = null;
		if (drawn) {
			imageSprite = new ImageSprite(image, this);
		}
		return imageSprite;
	}

	private boolean drawCourseTiles(final Image image, final RunLengthReader reader, final Image[] tileImages)
	{
		final Graphics graphics = image.getGraphics();
		int y = 0;
		// Every tile is assumed to share the background tile's size for the fill below.
		final Image background = tileImages[0];
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int tileWidth = background.getWidth();
		final int tileHeight = background.getHeight();
		// With fewer than 256 colors, terrain borders are also outlined pixel by pixel.
		final boolean outline = super.colorCount < 256;
		// fill the whole image with the background tile
		while (y < height) {
			int x = 0;
			while (x < width) {
				graphics.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
				x += tileWidth;
			}
			y += tileHeight;
		}
		try {
			final Bounds bounds = new Bounds();
			int row = 0;
			short lastTop = -1;
			final short[] rowValues = new short[width];
			final short[] prevRowValues = new short[width];
			// Each run gives its row in top, start column in left, length in right and terrain
			// value in bottom.
			while (reader.readNext(bounds)) {
				Image tile = null;
				switch (bounds.bottom) {
					default: {
						if (!outline) {
							// Without outlining, runs of other values are skipped entirely,
							// including the row tracking below.
							continue;
						}
						tile = null;
						break;
					}
					case 1: {
						tile = tileImages[1];
						break;
					}
					case 2: {
						tile = tileImages[2];
						break;
					}
					case 3: {
						tile = tileImages[3];
						break;
					}
					case 4: {
						tile = tileImages[4];
						break;
					}
				}
				// A new row starts when top changes; the first run never counts as a change.
				if (bounds.top != lastTop && lastTop != -1) {
					++row;
					if (super.midlet.isInfoExpired()) {
						// The green view map spans 0 to 100 percent; the whole-course map stops at 67
						// since stamps follow.
						super.midlet.updateProgress(row * (wholeCourse ? 67 : 100) / height);
					}
					if (outline) {
						// mark pixels where the terrain changes between rows or columns
						if (row >= 2) {
							final int lineY = bounds.top + 1;
							graphics.setClip(0, lineY, width, 1);
							for (int i = 0; i < width; ++i) {
								// Marks a pixel where a column differs from the row before or from
								// its left neighbour, drawing one pixel below the new row's top.
								if (prevRowValues[i] != rowValues[i] || (i > 0 && rowValues[i] != rowValues[i - 1])) {
									graphics.drawRect(courseData.mirrored ? width - i - 1 : i, lineY, 0, 0);
								}
							}
						}
						// The copy comes after the comparison, so prevRowValues always holds the
						// last completed row.
						System.arraycopy(rowValues, 0, prevRowValues, 0, width);
					}
				}
				lastTop = bounds.top;
				if (outline) {
					// Values are stored in unmirrored columns, and mirroring happens only when the
					// outline pixel is drawn.
					for (int j = 0; j < bounds.right; ++j) {
						rowValues[bounds.left + j] = bounds.bottom;
					}
				}
				final short left = bounds.left;
				// Mirrors the run: left 10 with length 20 in a 100-wide image becomes left 70,
				// covering columns 70 to 89.
				bounds.left = (courseData.mirrored ? ((short)(width - bounds.left - bounds.right)) : bounds.left);
				if (tile != null) {
					// Tiles are aligned to multiples of their own size so the pattern stays
					// seamless across runs; a top of 37 with 16-high tiles starts at 32.
					final int tileY = bounds.top / tile.getHeight() * tile.getHeight();
					int tileX = bounds.left / tile.getWidth() * tile.getWidth();
					// The clip limits drawing to the run's single row, so whole tiles can be drawn
					// repeatedly.
					graphics.setClip(bounds.left, bounds.top, bounds.right, 1);
					graphics.drawImage(tile, tileX, tileY, Graphics.TOP | Graphics.LEFT);
					while (tileX + tile.getWidth() < bounds.left + bounds.right) {
						graphics.drawImage(tile, tileX += tile.getWidth(), tileY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			return true;
		}
		catch (Exception ex) {
			// Any read error discards the result; the caller then keeps no map.
			return false;
		}
	}

	public void drawCourseLayout() throws IOException
	{
		final Graphics graphics = courseMap.image.getGraphics();
		// The hole is converted in the current mode's scale, and the whole-course stamp is raised
		// by 4 pixels.
		final Point screenPoint = toScreenPoint(courseData.hole, !wholeCourse, false);
		if (wholeCourse) {
			final int lift = 4;
			screenPoint.y -= lift;
		}
		drawStampSheet(wholeCourse ? 7 : 6, graphics, screenPoint.x, screenPoint.y);
		if (!wholeCourse) {
			return;
		}
		// The ball stamp uses sheet 0, with its position stored in quarter units in y and z, as
		// drawStamp expects.
		final ShortVec3 shortVec3 = new ShortVec3();
		shortVec3.x = 0;
		shortVec3.z = (short)(courseData.ball.y / 4);
		if (!courseData.mirrored) {
			shortVec3.y = (short)(courseData.ball.x / 4);
		}
		else {
			// Undoes the mirroring in advance because drawStamp mirrors again: width 400 and ball
			// x 300 give 24, then 96, then 303.
			shortVec3.y = (short)((courseData.screen.width - courseData.ball.x - 1) / 4);
		}
		drawStamp(shortVec3, graphics);
		final DataInputStream openCourseStream = openCourseStream(courseData.fileIndex);
		// Skips the 22-byte record that loadCourse reads (four shorts and fourteen single bytes)
		// after the header short, reaching the stamp count.
		openCourseStream.skipBytes(22);
		final int stampCount = openCourseStream.readUnsignedByte();
		if (stampCount > 0) {
			for (int i = 0; i < stampCount; ++i) {
				// Each entry holds a sheet byte, x and y bytes in quarter units, and a
				// byte-swapped short that is not used for drawing.
				shortVec3.x = (short)openCourseStream.readUnsignedByte();
				shortVec3.y = (short)openCourseStream.readUnsignedByte();
				shortVec3.z = GolfUtils.swapShortBytes(openCourseStream.readShort());
				drawStamp(shortVec3, graphics);
				if (super.midlet.isInfoExpired()) {
					// Stamps fill progress from 67 to 100; with 3 stamps, the first reports 67 +
					// 33 / 3 = 78.
					super.midlet.updateProgress(67 + (i + 1) * 33 / stampCount);
				}
			}
		}
		openCourseStream.close();
	}

	/**
	 * Scales a quarter-unit position back to course units, mirrors it if needed, and converts it
	 * with whole-course scaling.
	 */
	public void drawStamp(final ShortVec3 shortVec3, final Graphics graphics) throws IOException
	{
		final Point point = new Point();
		point.y = shortVec3.z * 4;
		point.x = shortVec3.y * 4;
		if (courseData.mirrored) {
			point.x = courseData.screen.width - point.x - 1;
		}
		final Point screenPoint = toScreenPoint(point, false, false);
		drawStampSheet(shortVec3.x, graphics, screenPoint.x, screenPoint.y);
	}

	/**
	 * The mask is totalLength wide and frameCount high and is centered on the point. Each nonzero
	 * run clips drawing to that row segment before the whole sheet is drawn, so only masked pixels
	 * are painted.
	 */
	private void drawStampSheet(final int sheet, final Graphics graphics, final int centerX, final int centerY) throws IOException
	{
		// sheets 1..5 share the preloaded sprite sheet
		final boolean shared = sheet >= 1 && sheet <= 5;
		Image spriteSheet;
		RunLengthReader stampMask;
		if (shared) {
			spriteSheet = this.spriteSheet;
			stampMask = this.stampMask;
		}
		else {
			final String base = super.midlet.getResourcePath() + "s" + sheet;
			spriteSheet = Image.createImage(base + ".png");
			stampMask = new RunLengthReader(base + "m.bmp", 0);
			stampMask.open();
		}
		final int x = centerX - stampMask.totalLength / 2;
		final int y = centerY - stampMask.frameCount / 2;
		final Bounds bounds = new Bounds();
		while (stampMask.readNext(bounds)) {
			if (bounds.bottom > 0) {
				graphics.setClip(x + bounds.left, y + bounds.top, bounds.right, 1);
				graphics.drawImage(spriteSheet, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The shared mask is rewound for the next stamp; a mask opened for this call is closed.
		if (shared) {
			stampMask.rewind();
		}
		else {
			stampMask.close();
		}
	}

	public void toggleShotInfo()
	{
		this.setShotInfoVisible(!shotInfo.visible);
	}

	public void setShotInfoVisible(final boolean visible)
	{
		if (shotInfo == null) {
			return;
		}
		shotInfo.setVisible(visible);
		if (visible) {
			// Showing the info hides the aim line, but hiding the info does not bring it back.
			aimer.setVisible(false);
		}
		// A compact shot info panel shares space with the map, so the map hides while it shows.
		if (shotInfo.compact && courseMap != null) {
			courseMap.setVisible(!visible);
		}
		// Without a map, or when the map leaves space at the top or left, hiding the panel needs a
		// full redraw.
		if (!visible && (courseMap == null || courseMap.bounds.y > 0 || courseMap.bounds.x > 0)) {
			this.markDirty(null);
		}
	}

	public void showMessage(final String text, final String caption)
	{
		messages.setText(text, caption);
		messages.setVisible(true);
	}

	public void hideMessage()
	{
		messages.setVisible(false);
		messages.clear();
	}

	public void loadHole()
	{
		this.setValue(9);
	}

	/**
	 * Reads the course record in fixed order: width, height, view x and y as shorts, then single
	 * bytes for ball, three holes, aim point, par, wind turn, slope direction and one spare byte.
	 * Reordering any read shifts every later field.
	 */
	private void loadCourse(final short number) throws IOException
	{
		courseData.number = number;
		// The record file uses the wrapped index, while courseData.number keeps the requested
		// number.
		courseData.fileIndex = GameRound.wrapIndex(number);
		final DataInputStream openCourseStream = openCourseStream(courseData.fileIndex);
		final short courseWidth = GolfUtils.swapShortBytes(openCourseStream.readShort());
		final short courseHeight = GolfUtils.swapShortBytes(openCourseStream.readShort());
		final Rect screen = courseData.screen;
		courseData.screen.y = 0;
		screen.x = 0;
		courseData.screen.width = courseWidth;
		courseData.screen.height = courseHeight;
		final short viewX = GolfUtils.swapShortBytes(openCourseStream.readShort());
		final short viewY = GolfUtils.swapShortBytes(openCourseStream.readShort());
		courseData.view.width = 155;
		courseData.view.height = 191;
		courseData.view.x = viewX;
		courseData.view.y = viewY;
		final int ballX = openCourseStream.readUnsignedByte();
		final int ballY = openCourseStream.readUnsignedByte();
		// Ball positions are stored in quarter units; a byte of 25 becomes 100.
		courseData.ball.x = ballX * 4;
		courseData.ball.y = ballY * 4;
		// pick one of the three stored hole positions at random
		final int holeChoice = nextRandom() % 3 + 1;
		// All three hole pairs are read even when the first is chosen, to keep the stream aligned
		// for the later fields.
		for (int i = 1; i <= 3; ++i) {
			final int holeX = openCourseStream.readUnsignedByte();
			final int holeY = openCourseStream.readUnsignedByte();
			if (i == holeChoice) {
				// Hole positions are stored relative to the view origin at full scale.
				courseData.hole.x = courseData.view.x + holeX;
				courseData.hole.y = courseData.view.y + holeY;
			}
		}
		final int aimX = openCourseStream.readUnsignedByte();
		final int aimY = openCourseStream.readUnsignedByte();
		courseData.aimPoint.x = aimX * 4;
		// The aim point's y is scaled by 8 and its x by 4; an aimY of 10 becomes 80.
		courseData.aimPoint.y = aimY * 4 * 2;
		final int par = openCourseStream.readUnsignedByte();
		courseData.par = (short)par;
		// Must follow the hole choice; par 3 aims straight at the hole.
		if (courseData.par == 3) {
			courseData.aimPoint.set(courseData.hole);
		}
		final int windTurn = openCourseStream.readUnsignedByte();
		// Out-of-range wind turn or slope direction keep the value already in courseData.
		if (windTurn >= 1 && windTurn <= 8) {
			courseData.windTurn = (short)windTurn;
		}
		final int slopeDirection = openCourseStream.readUnsignedByte();
		if (slopeDirection >= 0 && slopeDirection <= 8) {
			courseData.slopeDirection = (short)slopeDirection;
		}
		openCourseStream.readUnsignedByte();
		openCourseStream.close();
		DataInputStream dataInputStream = null;
		final boolean odd = courseData.number % 2 == 1;
		final boolean quarter = courseData.number % 4 == 0;
		// Mode 0: odd index gives 0, a multiple of 4 gives 2, other even gives 1. Mode 2: odd
		// gives 2, a multiple of 4 gives 0, other even gives 1. Other modes leave slope
		// unchanged.
		switch (super.midlet.session.mode) {
			case 0: {
				if (odd) {
					courseData.slope = 0;
					break;
				}
				courseData.slope = (quarter ? 2 : 1);
				break;
			}
			case 1: {
				// Mode 1 cycles the slope by course number; number 7 gives 1.
				courseData.slope = courseData.number % 3;
				break;
			}
			case 2: {
				if (odd) {
					courseData.slope = 2;
					break;
				}
				courseData.slope = ((quarter ? 1 : 0) ^ 0x1);
				break;
			}
		}
		// Slope 0 forces direction 0; otherwise a stored direction of 0 becomes a random 1 to 8.
		if (courseData.slope == 0) {
			courseData.slopeDirection = 0;
		}
		else if (courseData.slopeDirection == 0) {
			// A random direction from 1 to 8.
			courseData.slopeDirection = (short)(nextRandom() % 8 + 1);
		}
		// the course is always mirrored horizontally
		courseData.mirrored = true;
		if (courseData.mirrored) {
			// Mirrors around the course width: width 400 turns x 100 into 299.
			courseData.ball.x = courseData.screen.width - courseData.ball.x - 1;
			courseData.hole.x = courseData.screen.width - courseData.hole.x - 1;
			courseData.aimPoint.x = courseData.screen.width - courseData.aimPoint.x - 1;
			// The view rect is mirrored as a whole: x 50 with width 155 in 400 becomes 400 - 205 -
			// 1 = 194.
			courseData.view.x = courseData.screen.width - (courseData.view.x + courseData.view.width) - 1;
		}
		courseData.length = GolfUtils.approximateDistance(courseData.ball, courseData.hole) / 3;
		// Cached readers belong to the previous course index and must be dropped before switchMap
		// reloads them.
		if (greenMap != null) {
			greenMap.close();
			greenMap = null;
		}
		if (hazardMap != null) {
			hazardMap.close();
			hazardMap = null;
		}
		clearMap();
		// The old map image is released before the new one is built.
		System.gc();
		if (!switchMap(true)) {
			// A map that cannot be built fails the whole load, so update's state 9 handler returns
			// to 0.
			throw new IOException();
		}
	}

	/**
	 * The caller owns the returned stream and must close it; a missing resource raises
	 * IOException.
	 */
	public DataInputStream openCourseStream(final short index) throws IOException
	{
		final InputStream resourceAsStream = getClass().getResourceAsStream(super.midlet.getResourcePath() + "course/i" + index);
		if (resourceAsStream == null) {
			throw new IOException();
		}
		final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
		// skip the header short
		dataInputStream.readShort();
		return dataInputStream;
	}

	public void followTarget(final Move move, final boolean recenter)
	{
		// The target is first converted to map-local pixels, then to screen pixels by adding the
		// map's position.
		final Point screenPoint = toScreenPoint(move.position, !wholeCourse, false);
		final Rect rect = new Rect(courseMap.bounds);
		final Point point = new Point();
		point.x = screenPoint.x + rect.x;
		point.y = screenPoint.y + rect.y;
		final boolean offScreen = !GolfUtils.containsPoint(point, super.screen);
		// A recenter places the target at half the width and three quarters of the height.
		// Otherwise only the axis that left the screen moves, putting the target 3 percent in from
		// the edge opposite its exit.
		if (recenter || offScreen) {
			int xNumerator = 0;
			int yNumerator = 0;
			int xDenominator = 0;
			int yDenominator = 0;
			if (recenter) {
				xNumerator = 1;
				xDenominator = 2;
				yNumerator = 3;
				yDenominator = 4;
			}
			else {
				if (point.x <= 0) {
					xNumerator = 97;
					xDenominator = 100;
				}
				else if (point.x >= super.screen.width) {
					xNumerator = 3;
					xDenominator = 100;
				}
				if (point.y <= 0) {
					yNumerator = 97;
					yDenominator = 100;
				}
				else if (point.y >= super.screen.height) {
					yNumerator = 3;
					yDenominator = 100;
				}
			}
			if (yDenominator != 0) {
				// For example, a point above a 208-high screen gets rect.y = 97 * 208 / 100 -
				// screenPoint.y, that is 201 - screenPoint.y.
				rect.y = yNumerator * super.screen.height / yDenominator - screenPoint.y;
			}
			if (xDenominator != 0) {
				rect.x = xNumerator * super.screen.width / xDenominator - screenPoint.x;
			}
			moveView(rect);
		}
		// moveView clamps rect in place, so the ball is placed using the map position actually
		// reached.
		ball.placeAt(screenPoint.x + rect.x, screenPoint.y + rect.y, move.value);
		ball.setVisible(true);
	}

	public void panBy(int dx, int dy)
	{
		if (courseMap == null) {
			return;
		}
		if (dx != 0) {
			// Each pan moves four fifths of the screen in the sign's direction; a 176-wide screen
			// pans 140 pixels.
			dx = super.screen.width * 4 / 5 * ((dx < 0) ? -1 : 1);
		}
		if (dy != 0) {
			dy = super.screen.height * 4 / 5 * ((dy < 0) ? -1 : 1);
		}
		final Rect current = new Rect(courseMap.bounds);
		final Rect target = new Rect(current);
		target.x += dx;
		target.y += dy;
		moveView(target);
		// Movement is measured after moveView clamps, so ball and aim line follow only as far as
		// the map moved.
		final int movedX = target.x - current.x;
		final int movedY = target.y - current.y;
		ball.move(movedX, movedY);
		aimer.move(movedX, movedY);
	}

	/**
	 * Codes are checked in this order: 1 at the ball, 9 within 1 unit of the hole when checkHole
	 * is set, 7 outside the course, and otherwise the terrain code from hitTestMap.
	 */
	public int classifyPoint(final Point point, final boolean checkHole, final boolean checkEdge)
	{
		if (GolfUtils.samePoint(point, courseData.ball)) {
			return 1;
		}
		if (checkHole && isWithinRange(point, 1)) {
			return 9;
		}
		if (!GolfUtils.containsPoint(point, courseData.screen)) {
			return 7;
		}
		final boolean insideArea = isInGreenView(point);
		int result = hitTestMap(toScreenPoint(point, insideArea, false), insideArea);
		// For code 2 within 200 units of the hole vertically, a point 15 units toward the hole is
		// probed, and code 6 there turns the result into 8. The probe passes false for both
		// checks, so recursion stops after one level.
		if (checkEdge && result == 2 && Math.abs(point.y - courseData.hole.y) < 200) {
			final int angleBetween = Scoreboard.angleBetween(point, courseData.hole);
			final Point offset = Scoreboard.offset(point, angleBetween, 15, true);
			if (classifyPoint(offset, false, false) == 6) {
				result = 8;
			}
		}
		return result;
	}

	/**
	 * Maps terrain values 2, 3, 4, 1 and 0 to codes 2, 6, 5, 4 and 3, and any other value to 0. A
	 * missing reader or a failed lookup gives 3.
	 */
	private int hitTestMap(final Point point, final boolean green)
	{
		int result = 0;
		final RunLengthReader reader = loadCourseMap(courseData.fileIndex, green);
		if (reader == null) {
			return 3;
		}
		final Point mapPoint = new Point(point);
		if (courseData.mirrored) {
			// The lookup mirrors x against the map's own width, since the map data is stored
			// unmirrored.
			mapPoint.x = reader.totalLength - point.x - 1;
		}
		try {
			switch (reader.findValue((short)mapPoint.x, (short)mapPoint.y)) {
				case 2: {
					result = 2;
					break;
				}
				case 3: {
					result = 6;
					break;
				}
				case 4: {
					result = 5;
					break;
				}
				case 1: {
					result = 4;
					break;
				}
				case 0: {
					result = 3;
					break;
				}
				default: {
					result = 0;
					break;
				}
			}
		}
		catch (Exception ex) {
			result = 3;
		}
		return result;
	}

	public boolean isWithinRange(final Point point, final int range)
	{
		return GolfUtils.approximateDistance(point, courseData.hole) <= range;
	}

	/**
	 * Screen y grows downward while course y grows upward. On a whole course 800 high, y 200 maps
	 * to (800 - 200) / 4 = 150.
	 */
	public Point toScreenPoint(final Point point, final boolean inView, final boolean addOffset)
	{
		final Point result = new Point();
		final int scale = inView ? 1 : 4;
		result.x = (point.x - (inView ? courseData.view.x : 0)) / scale;
		final Rect rect = inView ? courseData.view : courseData.screen;
		result.y = (rect.y + rect.height - point.y) / scale;
		if (addOffset) {
			final Rect bounds = courseMap.bounds;
			result.x += bounds.x;
			result.y += bounds.y;
		}
		return result;
	}

	/**
	 * Keeps the map between the margins. A 200-high map on a 208-high screen with an offset of 4
	 * is held at y = 4.
	 */
	private void clampView(final Rect rect)
	{
		if (rect.y > scrollOffset.y) {
			rect.y = scrollOffset.y;
		}
		else if (rect.y + rect.height < super.screen.height - scrollOffset.y) {
			rect.y = super.screen.height - scrollOffset.y - rect.height;
		}
		if (rect.x > scrollOffset.x) {
			rect.x = scrollOffset.x;
		}
		else if (rect.x + rect.width < super.screen.width - scrollOffset.x) {
			rect.x = super.screen.width - scrollOffset.x - rect.width;
		}
	}

	/**
	 * Shifts the ball by the same delta the map moved, so the ball stays over the same course
	 * spot.
	 */
	private void moveView(final Rect rect)
	{
		this.clampView(rect);
		final Rect current = new Rect(courseMap.bounds);
		if (rect.x == current.x && rect.y == current.y) {
			return;
		}
		courseMap.setBounds(rect);
		this.markDirty(null);
		ball.moveCenter(rect.x - current.x, rect.y - current.y);
	}

	public boolean showPopup(final String path)
	{
		if (!banner.load(path)) {
			return false;
		}
		banner.center();
		banner.setFillColor(16777215);
		banner.setVisible(true);
		return true;
	}

	public void hidePopup()
	{
		banner.setVisible(false);
		banner.release();
	}

	public boolean placeShotMarker()
	{
		// Only one marker at a time, and only on screens with 4 colors or fewer.
		if (shotMarker != null || super.colorCount > 4) {
			return false;
		}
		shotMarker = new Ball(false, this);
		if (!addSprite(shotMarker, true)) {
			return false;
		}
		shotMarker.setVisible(true);
		final Point center = ball.center;
		shotMarker.placeAt(center.x, center.y, 0);
		hitCount = 0;
		deadline = currentTime() + 100L;
		return true;
	}

	public void removeShotMarker()
	{
		if (shotMarker != null) {
			removeSprite(shotMarker);
			shotMarker = null;
		}
	}

	public void clearMap()
	{
		// Slot 0 is set to null rather than removed, keeping the other sprites' indexes and the
		// slot for the next map.
		if (courseMap != null) {
			courseMap = null;
			super.sprites.setElementAt(null, 0);
			System.gc();
		}
	}

	public void setScorecardOpen(final boolean open)
	{
		// Asking for the state already in place does nothing.
		if (this.hasScorecard() == open) {
			return;
		}
		final GameRound session = super.midlet.session;
		if (open == false) {
			removeSprite(scorecard);
			scorecard = null;
			super.midlet.setCommandSet(1);
		}
		else {
			// Opening goes through state 11, where onChanged builds and shows the scorecard.
			this.setValue(11);
		}
		// While the player aims, the map, aim line and wind label hide behind an open scorecard.
		if (session.isAiming()) {
			courseMap.setVisible(!open);
			aimer.setVisible(!open);
			windLabel.setVisible(!open);
		}
	}

	public void scrollScorecard(final boolean up)
	{
		if (scorecard != null) {
			scorecard.scroll(up);
		}
	}

	/**
	 * A cached reader is rewound and returned. Otherwise the file g or h plus the index is opened;
	 * on failure null is cached, so the next call tries again.
	 */
	private RunLengthReader loadCourseMap(final short index, final boolean green)
	{
		if (green && greenMap != null) {
			greenMap.rewind();
			return greenMap;
		}
		if (!green && hazardMap != null) {
			hazardMap.rewind();
			return hazardMap;
		}
		final String dir = super.midlet.getResourcePath() + "course/";
		final String name = dir + (green ? "g" : "h") + index;
		RunLengthReader runLengthReader = new RunLengthReader(name, green ? 2200 : 3800);
		try {
			runLengthReader.open();
		}
		catch (Exception ex) {
			runLengthReader = null;
		}
		if (green) {
			greenMap = runLengthReader;
		}
		else {
			hazardMap = runLengthReader;
		}
		return runLengthReader;
	}

	public int nextRandom()
	{
		return Math.abs(random.nextInt());
	}

	public boolean skipWait()
	{
		boolean handled = false;
		if (this.isShowingPopup()) {
			// A zero deadline makes update close the popup on its next pass.
			deadline = 0L;
			handled = true;
		}
		else if (super.midlet.session.value == 3) {
			super.midlet.session.cancel();
			handled = true;
		}
		return handled;
	}

	/**
	 * Repaints the whole screen and asks a visible power meter to redraw itself.
	 */
	public void reset()
	{
		this.markDirty(null);
		if (powerBar != null && powerBar.visible) {
			powerBar.requestRedraw();
		}
	}
}
