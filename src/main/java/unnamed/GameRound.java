package unnamed;

/**
 * Runs one round as a state machine whose state number is held in super.value; update polls the
 * timed states, and onChanged and onChanging hold the entry and exit work for each state number.
 */
public class GameRound extends Component {


    // --- Session fields ---

    private CourseScreen game;          // parent screen
    public Scoreboard scores = new Scoreboard(); // state of the current hole
    private GameState holeData = new GameState(); // current hole data
    public short cardIndex;          // current hole index 1-18
    public short played;             // holes played in session
    public short target;             // holes to play
    public int parTotal;           // total par of the holes played
    private long deadline;         // generic deadline timer in ms
    private long nextMoveTime;     // aim indicator flash timer
    private ShotPath turn;           // current animated path
    public boolean speedUp;
    public boolean autoPlay;         // auto move adds random variance
    public boolean quick;
    private int baseWindSpeed;     // base wind speed of the round
    private int windSpeed;         // current wind speed on the wind label
    private int spread;            // variance of the label value
    private int shotCounter;       // label value cycle counter
    private int windDirection;     // wind direction 1-8
    private int slot;              // random offset 1-8
    public int mode;               // difficulty 0-2
    public short firstHole;        // first hole of the round
    private long nextGustTime;     // next wind speed change in ms
    private int roundType;         // round type 0=1 hole, 1=3 holes, 2/3=nine holes, else 18 holes
    private int windLevel;

    // --- Query helpers ---

    // true when player aims the shot
    public boolean isAiming() {
        // State 6 is the aim phase.
        return super.value == 6;
    }

    // true while the shot is being played
    public boolean isResolving() {
        // States 7 to 9 cover the visible power bar, waiting for it to stop, and the firing delay.
        return super.value == 7 || super.value == 8 || super.value == 9;
    }

    public GameRound() {
        // A new round object starts in state 2 until begin is called.
        super.value = 2;
    }

    // --- Main loop ---

    public void update() {
        // handles all time-based state cycling
        switch (super.value) {
            case 4:
                // wait for the timer, then start the shot
                if (!game.isDrawingLayout()
                        && game.currentTime() >= deadline) {
                    // Runs only after the deadline set by start has passed and the hole is not
                    // finished.
                    game.reset();
                    prepareShot();
                }
                break;
            case 5:
                prepareShot();
                break;
            case 6:
                long now = game.currentTime();
                // The deadline from refreshHud or prepareShot keeps the view paused; once it
                // passes, zeroing it lets the auto move below run.
                if (deadline > 0 && now >= deadline) {
                    game.setShotInfoVisible(false);
                    deadline = 0L;
                }

                // blink aim indicator and vary the label value
                if (!game.shotInfo.visible
                        && !game.hasScorecard()) {
                    if (now >= nextMoveTime) {
                        game.aimer.setVisible(!game.aimer.visible);
                        // Both branches give 400 ms, so the indicator blinks at a fixed rate.
                        nextMoveTime = game.currentTime()
                                + (game.aimer.visible ? 400 : 400);
                    }
                    if (now >= nextGustTime
                            && scores.category != 6
                            && scores.category != 8) {
                        // The counter runs 0 to 10. Counts 0 to 5 lower the value and 6 to 10
                        // raise it, so each cycle has six downward steps and five upward ones.
                        boolean up = shotCounter > 5;
                        shotCounter++;
                        if (shotCounter > 10) {
                            shotCounter = 0;
                        }
                        // With a non-negative random number, delta lies between 0 and spread. For
                        // example, spread 3 gives 0 to 3.
                        int delta = game.nextRandom()
                                % (spread + 1);
                        if (up) {
                            windSpeed = baseWindSpeed + delta;
                        } else {
                            windSpeed = baseWindSpeed - delta;
                        }
                        game.windLabel.setLabel(
                                windDirection, windSpeed, true);
                        // The label value changes at most once every 5 seconds.
                        nextGustTime = game.currentTime() + 5000;
                    }
                }

                // auto move once the hud delay is over
                if (speedUp && deadline == 0L) {
                    autoMove();
                }
                break;
            case 8:
                // wait for the power bar before firing
                if (game.powerBar.isComplete()) {
                    setValue(9);
                }
                break;
            case 9:
                // fire after delay
                if (game.currentTime() >= deadline) {
                    fire(
                            game.powerBar.power,
                            game.powerBar.angleOffset);
                }
                break;
            case 10:
                // advance the flight path
                if (game.currentTime() >= deadline) {
                    // Each node is shown for 50 ms, matching the delay set in processEvent.
                    processEvent();
                }
                if (speedUp && quick) {
                    // In quick speed-up play the animation is skipped and the path jumps to its
                    // end.
                    drainQueue();
                }
                break;
            case 11:
                // wait until the shot marker is gone
                if (!game.hasShotMarker()) {
                    setValue(12);
                }
                break;
            case 12:
                // finished hole shows the score card, else the shot message
                if (game.currentTime() >= deadline) {
                    // isDone is true only for category 9.
                    setValue(
                            scores.isDone() ? 14 : 13);
                }
                break;
            case 13:
                // shot message then play on
                if (game.currentTime() >= deadline) {
                    setValue(5);
                }
                break;
            case 14:
                // score card message
                if (game.currentTime() >= deadline) {
                    setValue(15);
                }
                break;
            case 15:
                // next hole or finish the round
                if (game.currentTime() >= deadline) {
                    // Once played reaches target, the round ends in state 16.
                    if (played >= target) {
                        setValue(16);
                    } else {
                        nextCard();
                    }
                }
                break;
        }
    }

    // --- State entry hooks ---

    public void onChanged(int state) {
        switch (state) {
            case 5:
                if (game.isInGreenView(scores.origin)
                        == game.wholeCourse) {
                    game.midlet.showProgressForm(3);
                }
                break;
            case 6:
                // A move with value 0 at the ball centres the view on it when aiming starts.
                Move mv = new Move();
                mv.value = 0;
                mv.position.set(scores.origin);
                game.followTarget(mv, true);
                game.aimer.aimAt(scores.origin, scores.aim);
                nextMoveTime = game.currentTime() + 400;

                // categories 6 and 8 show the hole values on the label
                LabelSprite cam = game.windLabel;
                boolean holeLabel = scores.category == 6
                        || scores.category == 8;
                // Categories 6 and 8 show the fixed hole values; the others show the cycling
                // column value.
                if (holeLabel) {
                    cam.setLabel(holeData.slopeDirection,
                            holeData.slope, false);
                } else {
                    cam.setLabel(windDirection, windSpeed, true);
                }
                cam.setVisible(true);
                game.powerBar.setVisible(false);
                game.powerBar.reset();
                ((GameView) game).focus = null;
                game.midlet.setCommandSet(1);
                break;
            case 7:
                game.powerBar.setVisible(true);
                game.aimer.setVisible(false);
                game.setShotInfoVisible(false);
                game.markDirty(null);
                game.hideMessage();
                ((GameView) game).focus = game.powerBar;
                break;
            case 8:
                // stop the power bar
                game.powerBar.advanceState();
                break;
            case 9:
                // With no added delay, state 9 fires on the next update tick.
                deadline = game.currentTime() + 0;
                break;
            case 10:
                // first node of the flight path
                Move nextMove = new Move();
                // turn is always set by fire before fire enters state 10.
                turn.advanceNode(nextMove);
                game.followTarget(nextMove, false);
                game.aimer.setVisible(false);
                game.windLabel.setVisible(false);
                deadline = game.currentTime() + 50;
                break;
            case 11:
                // hide the ball when the hole is done
                if (scores.category == 9) {
                    game.ball.setVisible(false);
                    break;
                }

                if (turn.penalty) {
                    game.ball.setVisible(false);
                    break;
                }

                // The shot marker is placed only for clubs below 14, and never in quick speed-up
                // play.
                if (scores.club < 14 && (!quick || !speedUp)) {
                    game.placeShotMarker();
                    break;
                }
                break;
            case 12:
                // quick play shortens the delay
                deadline = game.currentTime()
                        + (quick && speedUp ? 200 : 700);

                if (turn.penalty) {
                    // A shot without penalty with club 14 or above, on a hole not yet finished, waits 500
                    // ms longer, making 1200 ms in normal play.
                    deadline += 0;
                } else if (scores.club >= 14
                        && scores.category != 9) {
                    deadline += 500;
                }
                break;
            case 13:
                game.shotInfo.clearItems();

                String msg1 = new String();
                String msg2 = new String();
                if (turn.penalty) {
                    if (turn.score == 4) {
                        msg1 = GolfUtils.getMessage(1);
                    } else if (turn.score == 7) {
                        msg1 = GolfUtils.getMessage(2);
                    }
                    msg2 = GolfUtils.getMessage(3);
                } else {
                    // Below club 14 distances are shown divided by 3, as in refreshHud; from
                    // club 14 up they are shown raw.
                    int distance = GolfUtils.approximateDistance(scores.origin, scores.destination);
                    if (scores.club < 14) {
                        msg1 = GolfUtils.formatOne(4,
                                Integer.toString(distance / 3));
                    } else {
                        msg1 = GolfUtils.formatOne(5,
                                Integer.toString(distance));
                    }
                    msg2 = GolfUtils.formatOne(6,
                            Scoreboard.lieName(turn.result));
                }
                game.showMessage(msg1, msg2);

                deadline = game.currentTime()
                        + (quick && speedUp ? 200 : 2500);
                break;
            case 14:
                // recordResult must run before commitCell, because commitCell zeroes strokes,
                // greenInRegulation and driveDistance, which recordResult reads.
                recordResult();
                scores.commitCell(cardIndex);
                // parTotal sums the par of each hole played, so total minus parTotal is the strokes
                // over par for the round.
                parTotal += holeData.par;
                played++;
                // cardIndex is 1-based. diff is the hole's strokes minus par.
                int diff = scores.cardValues[cardIndex - 1]
                        - holeData.par;

                String holeText;
                int messageId = 0;

                // A par 3 at -2 uses message 56. Otherwise diffs from -3 to +3 map to messages 37
                // to 43, for example diff 0 gives 40.
                if (holeData.par == 3 && diff == -2) {
                    messageId = 56;
                } else if (diff >= -3 && diff <= 3) {
                    messageId = 37 + diff + 3;
                }

                // Diffs outside -3 to +3 are shown as signed numbers, for example "+4".
                if (messageId == 0) {
                    if (diff > 0) {
                        holeText = "+" + diff;
                    } else {
                        holeText = Integer.toString(diff);
                    }
                } else {
                    holeText = GolfUtils.getMessage(messageId);
                }

                // For example, total 40 against parTotal 36 gives "+4"; an even round uses message
                // 52.
                int totalDiff = scores.total - parTotal;

                String totalText;
                if (totalDiff == 0) {
                    totalText = GolfUtils.getMessage(52);
                } else if (totalDiff > 0) {
                    totalText = "+"
                            + Integer.toString(totalDiff);
                } else {
                    totalText = Integer.toString(totalDiff);
                }

                String summary = GolfUtils.formatTwo(53, totalText,
                        Integer.toString(played));

                game.showMessage(holeText, summary);

                deadline = game.currentTime()
                        + (quick && speedUp ? 200 : 4000);
                break;
            case 15:
                // With a zero deadline, state 15 moves on at the next update.
                deadline = 0;
                break;
            case 16:
                game.hideMessage();
                game.showMessage(GolfUtils.getMessage(36),
                        GolfUtils.getMessage(55));
                break;
        }
    }

    // --- State exit hooks ---

    public void onChanging(int state) {
        switch (state) {
            case 6:
                // Leaving the aim phase clears any pending HUD timer.
                deadline = 0;
                break;
            case 9:
                game.powerBar.setVisible(false);
                ((GameView) game).focus = null;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                game.hideMessage();
                game.setShotInfoVisible(false);
                game.markDirty(null);
                break;
        }
    }

    // --- Round setup ---

    public boolean begin(
            CourseScreen screen, int windIndex, int courseType) {
        // The screen is bound only on the first call; later calls keep it.
        if (game == null) {
            game = screen;
            scores.owner = game;
        }
        // reset must come first, because it sets target to 18 and firstHole to 1 before the course
        // type overrides them.
        reset();
        roundType = courseType;
        windLevel = windIndex;
        // random slot and label value
        int rv = game.nextRandom();
        // One random draw feeds slot, the value shift and the start hole. For example, rv 13 gives
        // slot 6.
        slot = 1 + rv % 8;

        switch (windIndex) {
            case 0:
                baseWindSpeed = 4;
                break;
            case 1:
                baseWindSpeed = 12;
                break;
            case 2:
            default:
                baseWindSpeed = 18;
                break;
        }
        // spread comes from the unshifted base: 4 gives 1, 12 gives 3, 18 gives 4. The shift of rv
        // % 5 - 2 is then between -2 and +2; with rv 13 the value 12 becomes 13.
        spread = baseWindSpeed / 4;
        baseWindSpeed = baseWindSpeed + rv % 5 - 2;
        windSpeed = baseWindSpeed;

        // set course parameters
        switch (courseType) {
            case 0:
                target = 1;
                // A random start hole from 1 to 18. nextCard wraps past 18 back to 1.
                firstHole = (short) (rv % 18 + 1);
                break;
            case 1:
                target = 3;
                firstHole = (short) (rv % 18 + 1);
                break;
            case 2:
            case 3:
                target = 9;
                // Type 2 starts at hole 1 and type 3 at hole 10.
                firstHole = (short) (courseType == 2 ? 1 : 10);
                break;
            case 4:
            default:
                target = 18;
                firstHole = 1;
                break;
        }
        mode = 1;

        // "E" gives mode 0, "H" gives 2, and anything else stays 1.
        if (HelpText.difficulty.compareTo("E") == 0) {
            mode = 0;
        } else if (HelpText.difficulty.compareTo("H") == 0) {
            mode = 2;
        }

        // first hole
        nextCard();
        return true;
    }

    // --- User input routing ---

    public void cancel() {
        // In the waiting states a zero deadline skips the remaining delay on the next update.
        boolean waiting = super.value == 13 || super.value == 14
                || super.value == 15 || super.value == 12;
        if (waiting || super.value == 4
                || super.value == 3) {
            // skip the remaining delay
            deadline = 0;
        } else if (super.value == 10) {
            drainQueue();
        } else if (super.value == 11) {
            game.removeShotMarker();
        }
    }

    public void advance() {
        // aim > power bar or power bar > flight
        if (super.value == 6
                && !game.shotInfo.visible) {
            setValue(7);
        } else if (super.value == 7) {
            setValue(8);
        } else if (super.value == 8) {
            // In state 8 a further press stops the bar again.
            game.powerBar.advanceState();
        }
    }

    public void fire(int power, int spin) {
        game.setShotInfoVisible(false);
        // destination keeps the pre-shot position, so origin and destination later give the shot
        // length.
        scores.destination.set(scores.origin);

        // label values passed to the shot
        int labelValue = 0;
        int labelColumn = 0;
        // The hole label applies from club 14 up on categories 6 and 8, and the cycling label
        // applies below club 14; otherwise both stay 0.
        if (scores.club >= 14
                && (scores.category == 6
                        || scores.category == 8)) {
            labelValue = holeData.slope;
            labelColumn = holeData.slopeDirection;
        } else if (scores.club < 14) {
            labelValue = windSpeed;
            labelColumn = windDirection;
        }

        // compute the shot path
        turn = new ShotPath(game);
        turn.fire(
                scores.club,
                power,
                spin,
                scores.origin,
                scores.aim,
                scores.category,
                holeData.hole,
                labelColumn,
                labelValue);

        // update scoring and determine follow-up phase
        scores.origin.set(turn.getEndPoint());
        scores.category = turn.result;
        scores.pinDistance = GolfUtils.approximateDistance(scores.origin, holeData.hole);
        scores.strokes++;

        // A penalty adds a second stroke to strokes.
        if (turn.penalty) {
            scores.strokes++;
        }
        // For example, on a par 4, reaching category 6 or 9 within 2 strokes sets greenInRegulation.
        if ((scores.strokes < holeData.par - 1)
                && (scores.category == 6
                        || scores.category == 9)) {
            scores.greenInRegulation = true;
        }

        // tee shot distance on longer holes
        if (holeData.par > 3 && scores.strokes == 1
                && turn.score == 2) {
            scores.driveDistance = GolfUtils.approximateDistance(holeData.ball,
                    scores.origin) / 3;
        }
        setValue(10);
    }

    public void goBack() {
        // power bar > aim, or skip a message
        if (super.value == 7) {
            setValue(6);
        } else if (super.value == 13 || super.value == 14 || super.value == 15) {
            cancel();
        }
    }

    public void toggleInfo() {
        game.toggleShotInfo();
        // The timer is set only when opening the shot info.
        if (game.shotInfo.visible) {
            deadline = game.currentTime()
                    + (quick && speedUp ? 200 : 3250);
        }
    }

    public void setClub(int club) {
        // manual club choice during aim
        if (!isAiming()) {
            return;
        }
        scores.club = club;
        // Restarts the paused 3250 ms HUD delay with the new club.
        refreshHud(true);
    }

    public void autoMove() {
        // auto move with or without variance
        if (autoPlay) {
            aimWithJitter();
        } else {
            computeTarget();
        }
    }

    public void computeTarget() {
        // auto-fire at exact distance
        if (super.value != 6) {
            return;
        }
        int threshold = Scoreboard.clubDistance(scores.club);
        // Power is the distance as a percentage of the club's distance, capped at 100. For
        // example, 300 with club 13 (270) gives 111, which becomes 100.
        int ax = scores.pinDistance * 100 / threshold;
        if (ax > 100) {
            ax = 100;
        }
        fire(ax, 0);
    }

    public void aimWithJitter() {
        // auto-fire with random variance
        if (super.value != 6) {
            return;
        }
        int threshold = Scoreboard.clubDistance(scores.club);
        int tp = scores.pinDistance * 100 / threshold;
        if (tp > 100) {
            tp = 100;
        }
        if (scores.pinDistance > 4) {
            // jitter power by up to 30 percent
            int jitter = 30 * tp / 100;
            if (jitter > 0) {
                tp = tp + game.nextRandom() % jitter - jitter / 2;
            }
        }
        // Spin is -10 to 9 when the random number is non-negative.
        fire(
                tp,
                -10 + game.nextRandom() % 20);
    }

    public void rotate(int delta) {
        // rotate aim angle and refresh display
        if (scores.origin.y > holeData.hole.y) {
            delta = -delta;
        }
        scores.addAngle(delta);
        game.aimer.aimAt(scores.origin, scores.aim);
        game.aimer.setVisible(true);
        nextMoveTime = game.currentTime() + 400;
    }

    public void nudge(boolean left) {
        // nudge by one max step
        rotate((left ? -1 : 1)
                * scores.aimStep);
    }

    // --- Session reset ---

    private void reset() {
        cardIndex = 0;
        firstHole = 1;
        played = 0;
        // This is 18; begin overrides it from the course type.
        target = (short) Math.min(18, 18);
        parTotal = 0;
        scores.reset();
        turn = null;
        baseWindSpeed = 0;
        windSpeed = 0;
        spread = 0;
        windDirection = 1;
        slot = 1;
        shotCounter = 0;
        deadline = 0;
        nextMoveTime = 0;
        nextGustTime = 0;
        mode = 1;
    }

    private void nextCard() {
        // advance to next hole on the course
        if (cardIndex == 0) {
            cardIndex = firstHole;
        } else {
            cardIndex++;
        }
        if (cardIndex > 18) {
            cardIndex = 1;
        }
        game.loadHole();
        setValue(4);
    }

    public void start(GameState hole) {
        // set up ball and hole data for a new hole
        holeData = hole;
        scores.strokes = 0;
        scores.origin.set(hole.ball);
        scores.category = 1;
        // The starting distance is length times 3, so below club 14 the HUD shows length
        // again.
        scores.pinDistance = hole.length * 3;
        // When slot and windTurn are both between 1 and 8, one wrap of +8 keeps the direction between
        // 1 and 8. For example, slot 2 and windTurn 5 give -2, which becomes 6.
        int offset = slot + 1 - hole.windTurn;
        if (offset < 1) {
            offset = offset + 8;
        }
        windDirection = offset;
        deadline = game.currentTime()
                + (quick && speedUp ? 200 : 200);
        game.reset();
    }

    private void prepareShot() {
        // pick the club and angle before aiming
        setValue(0);
        turn = null;
        boolean bn = game.isInGreenView(scores.origin);
        // If switchMap fails, the screen is cleared and the round is left in state 0.
        if (!game.switchMap(!bn)) {
            game.midlet.retryIfNull(null);
            return;
        }
        scores.club = Scoreboard.clubFor(scores.pinDistance, scores.category);
        // From the tee the aim point is used; after that the aim is at the hole.
        boolean atBall = scores.origin.x == holeData.ball.x
                && scores.origin.y == holeData.ball.y;
        scores.aim = Scoreboard.angleBetween(scores.origin,
                atBall ? holeData.aimPoint : holeData.hole);
        // For example, pinDistance 130 at zoom 2 gives 65, so the step is 5.
        int ef = scores.pinDistance / game.getScale();
        scores.aimStep = ef >= 65 ? 5 : 2;
        refreshHud(true);
        setValue(6);
        game.midlet.setCommandSet(1);
        game.midlet.hideInfoForm();
        deadline = game.currentTime()
                + (quick && speedUp ? 200 : 3250);
    }

    public void refreshHud(boolean delay) {
        MenuSprite menu = game.shotInfo;
        menu.clearItems();
        String line = new String();
        int row = 1;
        // From club 14 up distances are raw units; below it they are divided by 3.
        boolean pw = scores.club >= 14;
        line = GolfUtils.formatOne(48,
                Integer.toString(scores.strokes + 1));
        menu.setItem(row++, line);

        if (pw) {
            line = "   "
                    + GolfUtils.formatOne(49,
                            Integer.toString(scores.pinDistance));
        } else {
            line = "   "
                    + GolfUtils.formatOne(50,
                            Integer.toString(scores.pinDistance / 3));
        }
        menu.selectItem(row);
        menu.setItem(row++, line);

        line = GolfUtils.formatTwo(pw ? 17 : 18,
                Scoreboard.clubName(
                        scores.club, false),
                Integer.toString(
                        Scoreboard.clubDistance(scores.club) / (pw ? 1 : 3)));
        menu.setItem(row++, line);

        line = GolfUtils.formatOne(6,
                Scoreboard.lieName(scores.category));
        menu.setItem(row++, line);

        line = GolfUtils.formatTwo(47,
                Integer.toString(cardIndex),
                Integer.toString(holeData.par));
        menu.setItem(row++, line);

        line = "    " + GolfUtils.formatOne(4, Integer.toString(
                holeData.length));
        menu.setItem(row++, line);

        // pause if requested and set hide timer
        game.setShotInfoVisible(delay);
        if (delay) {
            deadline = game.currentTime()
                    + (quick && speedUp ? 200 : 3250);
        }
    }

    // --- Flight animation loop ---

    private void drainQueue() {
        // skip animation and jump to end of path
        if (super.value != 10) {
            return;
        }
        // Loops until processEvent leaves state 10, either at the path's end or when the path
        // leaves the view.
        while (super.value == 10) {
            processEvent();
        }
        deadline = 0;
    }

    private void processEvent() {
        // advance path one node and check bounds
        Move move = new Move();
        boolean hasNode = turn.advanceNode(move);
        // Leaving the view rectangle ends the flight early and hides the ball.
        if (!GolfUtils.containsPoint(move.position, game.getViewRect())) {
            game.ball.setVisible(false);
            game.markDirty(null);
            setValue(11);
            return;
        }
        game.followTarget(move, false);
        if (hasNode) {
            deadline = game.currentTime() + 50;
        } else {
            setValue(11);
        }
    }

    // --- Stats persistence ---

    public StatsStore loadStats() {
        // create record store and load stats
        StatsStore store = new StatsStore();
        // If loading fails, stats are silently not recorded.
        if (!store.load()) {
            return null;
        }
        return store;
    }

    public void recordResult() {
        // record hole stats
        StatsStore store = loadStats();
        if (store == null) {
            return;
        }
        StatsRecord stats = store.stats;

        // Only par 3, 4 and 5 holes are tallied.
        switch (holeData.par) {
            case 3: // par 3
                stats.par3Holes++;
                stats.par3Strokes += scores.strokes;
                break;
            case 4: // par 4
                stats.par4Holes++;
                stats.par4Strokes += scores.strokes;
                break;
            case 5: // par 5
                stats.par5Holes++;
                stats.par5Strokes += scores.strokes;
                break;
            default:
                break;
        }

        if (scores.greenInRegulation) {
            stats.greensInRegulation++;
        }

        // tee shots on longer holes
        if (holeData.par > 3) {
            stats.fairwayHoles++;
            if (scores.driveDistance > 0) {
                stats.fairwaysHit++;
                stats.fairwayDistance = stats.fairwayDistance + scores.driveDistance;
            }
        }

        // tally score result
        switch (scores.strokes - holeData.par) {
            case -3:
                stats.albatrosses++;
                break;
            case -2:
                stats.eagles++;
                if (holeData.par == 3) {
                    stats.holesInOne++;
                }
                break;
            case -1:
                stats.birdies++;
                break;
            case 0:
                stats.pars++;
                break;
            case 1:
                stats.bogeys++;
                break;
            default:
                break;
        }
        store.save();
    }

    // --- Hole index helper ---

    public static short wrapIndex(short c) {
        // wrap an index above 18
        int lim = 18;
        // For example, 19 gives 2 and 36 gives 1; values up to 18 are returned unchanged.
        if (c > lim) {
            c = (short) (c % lim + 1);
        }
        return c;
    }
}
