/*
 * Runs a MIDP golf game whose frame step is tick, driven by a GameTimerTask that a Timer fires
 * every 20 ms. Each tick turns the latest stored key into a game action, then either runs one
 * queued pendingAction code or advances the course screen and the round. Most command events from
 * the canvas, lists and forms only store a key or an action code, or swap the current screen, and
 * leave the work to the next tick. commandAction, setPendingKey, handleKeyInput and
 * processPendingAction are synchronized on the midlet because they share pendingKey and
 * pendingAction. startApp must run first, since it sets display, the screen bounds and the timer.
 */
package talbevel.golf;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.CourseScreen;
import unnamed.GameRound;
import unnamed.GameTimerTask;
import unnamed.GameView;
import unnamed.GolfCanvas;
import unnamed.GolfUtils;
import unnamed.HelpText;
import unnamed.Rect;
import unnamed.Scoreboard;
import unnamed.SettingsForm;
import unnamed.StatsStore;

public class GolfMidlet extends MIDlet implements CommandListener
{
    /** bounding rectangle for the scene area (screen minus soft menu) */
    public Rect          screenSize = new Rect();

    /** full screen bounds */
    public Rect          viewBounds = new Rect();

    /** soft-menu height */
    public int           softMenuHeight;

    /** number of display colours */
    public int           colorCount;

    /**
     * Null until startApp runs, so any method that shows a screen needs startApp to have run
     * first.
     */
    public Display       display;

    /**
     * Set to null when syncScreen fails in startApp. After that, startApp returns at once and no
     * timer is ever created.
     */
    public CourseScreen       logic;

    public GolfCanvas    gameCanvas;

    /** currently open setup form */
    public SettingsForm         setupScreen;

    /**
     * Its value field selects behaviour across this class. For example, value 16 reroutes keys,
     * the menu and the back command, and values 6 to 8 make fire advance.
     */
    public GameRound     session;

    private Form infoForm;
    private List optionList;
    private Gauge progressGauge;

    // Private commands
    private Command cmdSelect;
    private Command cmdMenu;
    private Command cmdCancelList;
    /**
     * cmdLeft and cmdRight are never built here. They hold whichever two commands setCommandSet
     * last put on the canvas, so it can remove them and tell when nothing changed.
     */
    private Command cmdLeft;
    private Command cmdRight;
    private Command cmdLeave;
    private Command cmdStay;
    private Command cmdRetry;
    private Command cmdBack;
    private Command cmdQuit;
    private Command cmdClose;
    /**
     * Both have a single space as their label, so mode 5 fills the soft keys without showing any
     * text.
     */
    private Command cmdBlankLeft;
    private Command cmdBlankRight;

    private Timer        timer;           // drives the 20 ms game loop
    private GameTimerTask frameTask;      // TimerTask executing one frame
    private long          infoDeadline;   // time after which the info form counts as expired
    private int           pendingKey;     // latest key code seen (mapped to a game action by handleKeyInput)
    private boolean       errorShown;     // error form is shown
    private boolean       inUpdate;       // re-entrancy guard for update loop
    private boolean       suspended;      // pause flag

    /**
     * 0 means nothing is queued. processPendingAction handles codes 1 to 14, and at most one code
     * runs per tick.
     */
    public int            pendingAction;
    private int           listMode;          // list type shown (1=club list, 2=option list)

    /**
     * GolfMidlet constructor: inits the midlet reference, game objects and commands
     */
    public GolfMidlet()
    {
        super();

        GolfUtils.midlet = this;

        this.logic      = new CourseScreen(this);
        this.gameCanvas =  new GolfCanvas(this);

        cmdBack       = new Command(GolfUtils.getMessage(881), Command.SCREEN, 2);
        // Has the same label as cmdBack but a different object. Because of that, commandAction
        // treats it only as an exit and never shows the quit form for it.
        cmdRetry      = new Command(GolfUtils.getMessage(881), Command.SCREEN, 2);
        cmdMenu      = new Command(GolfUtils.getMessage(884), Command.SCREEN, 1);
        cmdCancelList = new Command(GolfUtils.getMessage(887), Command.SCREEN, 2);
        cmdSelect     = new Command(GolfUtils.getMessage(883), Command.SCREEN, 1);

        cmdQuit       = new Command(GolfUtils.getMessage(889), Command.OK, 1);
        cmdClose   = new Command(GolfUtils.getMessage(888), Command.OK, 1);
        cmdLeave   = new Command(GolfUtils.getMessage(890), Command.SCREEN, 1);
        cmdStay   = new Command(GolfUtils.getMessage(891), Command.SCREEN, 2);

        cmdBlankLeft  = new Command(" ", Command.OK, 1);
        cmdBlankRight = new Command(" ", Command.OK, 1);

        gameCanvas.setCommandListener(this);
        session = new GameRound();
    }

    /**
     * startApp() - initialises display, canvas, timer and command sets
     */
    public void startApp()
    {
        // A non-null timer means startApp already ran once, so a resume only resets the logic
        // instead of building a second timer. A null logic means the first start failed.
        if ((timer != null) || (logic == null))
        {
            if (logic != null)
                logic.reset();

            return;
        }

        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        colorCount = display.numColors();

        screenSize.width = gameCanvas.getWidth();
        screenSize.height = gameCanvas.getHeight();

        // SoftMenuHt must be a JAD or manifest property holding an integer, or Integer.parseInt
        // throws and startup stops here.
        softMenuHeight = Integer.parseInt(getAppProperty("SoftMenuHt"));

        // viewBounds keeps the full canvas and screenSize loses the soft-menu strip. For example,
        // a 176x208 canvas with SoftMenuHt 20 gives a view of 176x208 and a scene of 176x188.
        viewBounds.copyFrom(screenSize);
        screenSize.height -= softMenuHeight;

        if (logic.syncScreen() == false)
        {
            logic = null;

            return;
        }

        // Mode 0 puts no commands on the canvas, queues a redraw (action 10) and points the view
        // at the full bounds.
        setCommandSet(0);

        ((GameView)logic).screen = viewBounds;

        logic.setValue(3);

        int tickPeriod = 20;

        timer     = new Timer();
        frameTask = new GameTimerTask(this);

        // The first frame runs after 20 ms, then every 20 ms. A later startApp sees a non-null
        // timer and does not schedule a second one.
        timer.schedule(frameTask, tickPeriod, tickPeriod);
    }

    public void pauseApp()
    {
    }

    /**
     * destroyApp() - cancel and null the game timer and task
     */
    public void destroyApp(boolean unconditional)
    {
        if (frameTask != null)
        {
            // The task is cancelled before the timer. Both are nulled so that a later startApp can
            // build them again.
            frameTask.cancel();

            frameTask = null;
        }

        if (timer != null)
        {
            timer.cancel();

            timer = null;
        }
    }

    /**
     * commandAction() - handles all command events from canvas and forms
     */
    public synchronized void commandAction(Command command, Displayable displayable)
    {
        if (session.value == 7)
            session.goBack();

        // Injecting KEY_NUM4 makes the next handleKeyInput reach its value-16 branch, which opens
        // the scorecard no matter which game action the key maps to.
        if ((session.value == 16) && ((command == cmdMenu) || (command == cmdBack)) && (logic.hasScorecard() == false))
        {
            pendingKey = Canvas.KEY_NUM4;

            return;
        }

        if (displayable == optionList)
        {
            // The index, mode and current screen are read before clearList. clearList resets
            // listMode, and showClubMenu refuses to open while optionList is set, so a queued code
            // 6 could not reopen the club list otherwise.
            int selected = optionList.getSelectedIndex();
            int mode   = listMode;
            Displayable form = display.getCurrent();

            clearList();

            if ((command == cmdSelect) || (command == List.SELECT_COMMAND))
            {
                if (mode == 1)
                    session.setClub(selected + 1);
                else
                if (mode == 2)
                    selectListAction(selected);
            }

            // The canvas is restored only when no action was queued. Queued actions pick their own
            // screen: an alert returning to the canvas, the canvas itself, or a new list.
            if ((display.getCurrent() == form) && ((pendingAction == 0) == true))
                display.setCurrent(gameCanvas);
        }
        else
        if (command == cmdMenu)
            pendingAction = 11;
        else
        if (command == cmdBack && !errorShown && !session.isResolving())
        {
            // Builds a quit confirmation: Stay returns to the screen it covered and Leave exits.
            Form optForm = new Form(getAppProperty("MIDlet-Name"));

            optForm.append(GolfUtils.getMessage(210));
            optForm.addCommand(cmdStay);
            optForm.addCommand(cmdLeave);
            optForm.setCommandListener(this);
            display.setCurrent(optForm);
        }
        else
        if (command == cmdLeave || command == cmdRetry || command == cmdBack && errorShown)
        {
            destroyApp(true);
            notifyDestroyed();
        }
        else
        if (command == cmdStay)
        {
            // The screen to return to is picked in order: the setup form, then the info form, then
            // the canvas. Only the canvas case resets the logic.
            if (setupScreen != null)
                display.setCurrent(setupScreen);
            else
            if (infoForm != null)
                display.setCurrent(infoForm);
            else
            {
                display.setCurrent(gameCanvas);

                logic.reset();
            }
        }
        else
        if ((command == cmdClose) || (command == cmdQuit))
            pendingAction = 13;
    }

    /**
     * Forgets the active option list.
     */
    public void clearList()
    {
        if (optionList != null)
        {
            optionList = null;
            listMode   = 0;
        }
    }

    public boolean hasPendingAction()
    {
        return pendingAction != 0;
    }

    public String getResourcePath()
    {
        return new String("/talbevel/golf/res/");
    }

    /**
     * Returns true only when obj is null, and in that case the error form has already been shown.
     */
    public boolean retryIfNull(Object obj)
    {
        if (obj != null)
            return false;

        showErrorForm();

        return true;
    }

    public void showErrorForm()
    {
        Form form = new Form(GolfUtils.getMessage(85));

        form.append(GolfUtils.getMessage(86));
        form.addCommand(cmdBack);
        form.setCommandListener(this);

        // This class never clears errorShown, so isRunnable stays false and the loop halts. The
        // only way out is Back, which now exits.
        errorShown = true;

        display.setCurrent(form);
    }

    public void showSetup()
    {
        logic.clearMap();

        // Action 5 later reads this form's windGroup and roundGroup selections to start the round.
        setupScreen = new SettingsForm(this);

        display.setCurrent(setupScreen);
    }

    /**
     * tick() - single game loop iteration
     */
    public void tick()
    {
        // Skips the frame if an earlier tick has not finished. inUpdate is cleared after the
        // catch, so an Exception does not leave it set.
        if (inUpdate)
            return;

        inUpdate = true;

        try
        {
            handleKeyInput();

            // A frame that runs a queued action does not update the logic or the round. isRunnable
            // is checked again after logic.update, because that update may change what is shown.
            if ((processPendingAction() == false) && isRunnable())
            {
                logic.update();

                if (isRunnable())
                    session.update();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            showErrorForm();
        }

        inUpdate = false;
    }

    /**
     * isRunnable() - returns true if game is not suspended and display is shown
     */
    public boolean isRunnable()
    {
        // The loop keeps running while the info form is up, even though the canvas is hidden, so
        // progress work can continue behind it.
        return !suspended && (!errorShown) && (gameCanvas.isShown() || infoForm != null);
    }

    /**
     * setPendingKey() - stores key code for async processing
     */
    public synchronized void setPendingKey(int keyCode)
    {
        // A single slot: a second key before the next tick replaces the first.
        pendingKey = keyCode;
    }

    /**
     * handleKeyInput() - maps the stored key code to a game action
     */
    public synchronized void handleKeyInput()
    {
        if (pendingKey == 0)
            return;

        int mKey = pendingKey;
        // The key is consumed before the checks below, so a key that arrives during a demo, a
        // pause or a skipped wait is dropped, not deferred.
        pendingKey = 0;

        if ((logic == null) || (suspended) || (logic.isShowingDemo()))
            return;

        if (logic.skipWait())
            return;

        int action = gameCanvas.getGameAction(mKey);

        // While the scorecard is shown, only up and down do anything, and they scroll it. With
        // value 16 and no scorecard, any key opens it.
        if (logic.hasScorecard())
        {
            if ((action == Canvas.UP) || (action == Canvas.DOWN))
                logic.scrollScorecard(action == Canvas.UP);
        }
        else
        if (session.value == 16)
            logic.setScorecardOpen(true);
        else
        {
            switch (action)
            {
            case Canvas.UP:
            case Canvas.DOWN:
                moveVertical(action == Canvas.UP);
                break;
            case Canvas.LEFT:
            case Canvas.RIGHT:
                moveHorizontal(action == Canvas.LEFT);
                break;
            case Canvas.FIRE:
                handleFireAction();
                break;
            default:
                handleGameKey(mKey);
                break;
            }
        }
    }

    public void handleFireAction()
    {
        switch (session.value)
        {
        // Values 6 to 8 advance the round, value 16 ignores fire, and every other value cancels.
        case 6:
        case 7:
        case 8:
            session.advance();
            break;
        case 16:
            break;
        default:
            session.cancel();
            break;
        }
    }

    /**
     * moveVertical() - pans the view vertically while aiming
     */
    public void moveVertical(boolean up)
    {
        // Only pans while aiming, 5 units a key: up gives +5 on y and down gives -5.
        if (session.isAiming())
            logic.panBy(0, (up ? 1 : -1) * 5);
    }

    public void moveHorizontal(boolean left)
    {
        // Left gives +5 on x and right gives -5, mirroring moveVertical.
        if (session.isAiming())
            logic.panBy((left ? 1 : -1) * 5, 0);
    }

    public void handleGameKey(int keyCode)
    {
        switch (keyCode)
        {
        case Canvas.KEY_NUM0:
            showOptionsMenu();
            break;
        case Canvas.KEY_NUM1:
            toggleShotInfo();
            break;
        case Canvas.KEY_STAR:
            session.goBack();
            break;
        case Canvas.KEY_NUM3:
            showClubMenu();
            break;
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM6:
            if (session.isAiming())
                session.nudge(keyCode == Canvas.KEY_NUM4);
            break;
        case Canvas.KEY_NUM5:
            handleFireAction();
            break;
        default:
            return;
        }
    }

    public void toggleShotInfo()
    {
        // Value 7 is stepped back first, so a player in that state can still toggle the info once
        // the step back leaves them aiming.
        if (session.value == 7)
            session.goBack();

        if (session.isAiming())
            session.toggleInfo();
    }

    /**
     * Shows the club selection menu.
     */
    private void showClubMenu()
    {
        // Only one option list may be open at a time, and the club list opens only while aiming.
        if (optionList != null)
            return;

        if (!session.isAiming())
            return;

        session.goBack();

        // Row i holds club i+1, so the current club selects row club-1, and
        // commandAction maps the chosen row back with selected+1. List.setSelectedIndex throws if
        // club is outside 1..16.
        String[] clubs = new String[16];
        String title = GolfUtils.getMessage(57);

        for (int i = 1; i <= 16; i++)
            clubs[i - 1] = Scoreboard.clubName(i, true);

        optionList = new List(title, List.IMPLICIT, clubs, null);
        optionList.setSelectedIndex(session.scores.club - 1, true);
        optionList.setCommandListener(this);
        optionList.addCommand(cmdCancelList);
        optionList.addCommand(cmdSelect);
        display.setCurrent(optionList);
        listMode = 1;
    }

    /**
     * Opens a list with the eight in-game options.
     */
    private void showOptionsMenu()
    {
        // In value 16, key 0 skips the menu and queues 13, which closes the scorecard and moves on
        // to the setup form.
        if (session.value == 16)
        {
            pendingAction = 13;

            return;
        }

        if ((optionList == null) && session.isAiming())
        {
            session.goBack();
            // Shot info and the scorecard are hidden before the list covers the canvas.
            logic.setShotInfoVisible(false);
            logic.setScorecardOpen(false);

            String[] labels = new String[8];
            String title = GolfUtils.getMessage(200);

            // Messages 201 to 208 become rows 0 to 7, and selectListAction maps these rows to
            // action codes.
            for (int i = 201; i <= 208; i++)
                labels[i - 201] = GolfUtils.getMessage(i);

            optionList = new List(title, List.IMPLICIT, labels, null);
            optionList.setCommandListener(this);
            optionList.addCommand(cmdCancelList);
            optionList.addCommand(cmdSelect);
            display.setCurrent(optionList);
            listMode = 2;
        }
    }

    /**
     * selectListAction() - maps the option picked from the menu to a pending action
     */
    private void selectListAction(int selection)
    {
        switch (selection)
        {
        // Examples: row 1 queues 6, which reopens the club list. Row 3 queues 1, which shows the
        // stats alert.
        case 0:
            // Row 0 queues 9, which toggles shot info and returns to the canvas. An index outside
            // 0 to 7 queues nothing, so commandAction returns to the canvas itself.
            pendingAction = 9;
            break;
        case 1:
            pendingAction = 6;
            break;
        case 2:
            pendingAction = 7;
            break;
        case 3:
            pendingAction = 1;
            break;
        case 4:
            pendingAction = 2;
            break;
        case 5:
            pendingAction = 4;
            break;
        case 6:
            pendingAction = 3;
            break;
        case 7:
            pendingAction = 8;
            break;
        default:
        }
    }

    /**
     * processPendingAction() - dispatches pending input action codes
     */
    private synchronized boolean processPendingAction()
    {
        if (pendingAction == 0)
            return false;

        int action = pendingAction;
        // The slot is cleared before the switch, so an action that queues another code keeps it.
        // For example, code 14 calls setCommandSet(1), which queues 10, and the next tick performs
        // the redraw.
        pendingAction = 0;

        switch (action)
        {
        case 1:
            showStats();
            break;
        case 2:
            showAlert(GolfUtils.getMessage(65), HelpText.instructions, gameCanvas);
            break;
        case 3:
            showAlert(GolfUtils.getMessage(67), GolfUtils.getMessage(69), gameCanvas);
            break;
        case 4:
            showAlert(GolfUtils.getMessage(66), GolfUtils.getMessage(68), gameCanvas);
            break;
        case 5:
            // Code 5 does nothing without a setup form. Otherwise it starts the round from the two
            // selected indices, and dropping the form makes cmdStay go back to the info form or
            // the canvas.
            if (setupScreen == null)
                break;
            session.begin(logic, setupScreen.windGroup.getSelectedIndex(), setupScreen.roundGroup.getSelectedIndex());
            setupScreen = null;
            break;
        case 6:
            showClubMenu();
            break;
        case 7:
            logic.setScorecardOpen(true);
            display.setCurrent(gameCanvas);
            break;
        case 8:
            showAlert(GolfUtils.getMessage(208), GolfUtils.getMessage(92), gameCanvas);
            break;
        case 9:
            toggleShotInfo();
            display.setCurrent(gameCanvas);
            break;
        case 10:
            gameCanvas.setFullRedraw();
            break;
        case 11:
            showOptionsMenu();
            break;
        case 12:
            destroyApp(true);
            notifyDestroyed();
            break;
        case 13:
            logic.setScorecardOpen(false);
            if (session.value == 16)
            {
                session.setValue(2);
                showSetup();
            }
            break;
        case 14:
            setCommandSet(1);
            break;
        }

        // Reports true for any dequeued code, including unknown ones, so tick skips that frame's
        // update.
        return true;
    }

    /**
     * Shows the stats alert from GameRound stats.
     */
    private void showStats()
    {
        StatsStore store = session.loadStats();
        String summary = null;

        // loadStats can return null, in which case a fixed message is shown instead of the
        // summary.
        if (store != null)
            summary = store.buildSummary();
        else
            summary = "Error Loading Stats";

        showAlert(GolfUtils.getMessage(60), summary, gameCanvas);
    }

    /**
     * showAlert() - displays a modal Alert, then returns to the given screen
     */
    public void showAlert(String title, String message, Displayable returnTo)
    {
        Alert alert = new Alert(title, message, null, null);

        // FOREVER keeps the alert until the user dismisses it, after which the display switches to
        // returnTo.
        alert.setTimeout(Alert.FOREVER);

        display.setCurrent(alert, returnTo);
    }

    /**
     * setCommandSet() - updates canvas commands for modes 0..5 and picks the view bounds
     */
    public void setCommandSet(int mode)
    {
        Command left  = null;
        Command right = null;

        // Mode 0, and any mode outside 1 to 5, leaves both soft keys empty.
        switch (mode)
        {
        case 1:
            left  = cmdBack;
            right = cmdMenu;
            break;
        case 2:
            left = cmdClose;
            break;
        case 3:
            left  = cmdBack;
            right = cmdQuit;
            break;
        case 4:
            left = cmdBack;
            break;
        case 5:
            left  = cmdBlankLeft;
            right = cmdBlankRight;
            break;
        }

        // An unchanged pair returns before the redraw and the bounds update. For example, a second
        // setCommandSet(1) does nothing, and so does an unknown mode after mode 0.
        if ((left == cmdLeft) && (right == cmdRight))
            return;

        if (cmdLeft != null)
            gameCanvas.removeCommand(cmdLeft);

        if (cmdRight != null)
            gameCanvas.removeCommand(cmdRight);

        cmdLeft  = left;
        cmdRight = right;

        if (cmdLeft != null)
            gameCanvas.addCommand(cmdLeft);

        if (cmdRight != null)
            gameCanvas.addCommand(cmdRight);

        pendingAction = 10;

        ((GameView)logic).screen = (mode == 0) ? viewBounds : screenSize;
    }

    /**
     * showProgressForm() creates the progress form; returns false if one is already shown
     */
    public boolean showProgressForm(int mode)
    {
        // Returns false while a form is already up, so a second caller cannot replace the current
        // form and its gauge.
        if (infoForm != null)
            return false;

        infoForm = new Form(getAppProperty("MIDlet-Name"));
        infoForm.append(" ");

        switch (mode)
        {
        case 1:
        case 3:
            // Mode 3 shows message 89 and mode 1 shows message 90, each followed by message 91.
            // Any other mode besides 2 shows only the blank line and the gauge.
            infoForm.append(GolfUtils.getMessage(mode == 3 ? 89 : 90));
            infoForm.append(GolfUtils.getMessage(91));
            break;
        case 2:
            infoForm.append(GolfUtils.formatOne(58, Integer.toString(session.cardIndex)));
            infoForm.append(HelpText.holeIntro);
            // cardIndex is 1-based here: card 1 reads holeNotes[0]. An empty note is skipped.
            String blurb = HelpText.holeNotes[session.cardIndex - 1];

            if (blurb.length() > 0)
                infoForm.append(blurb);
            break;
        }

        // A non-interactive gauge running from 0 to 100, starting at 0.
        progressGauge = new Gauge(null, false, 100, 0);
        infoForm.append(progressGauge);
        infoForm.addCommand(cmdBack);
        infoForm.setCommandListener(this);
        display.setCurrent(infoForm);

        // The form counts as expired one second after it opens unless updateProgress pushes the
        // deadline back.
        infoDeadline = logic.currentTime() + 1000L;

        return true;
    }

    /**
     * hideInfoForm() - removes the info form and returns to canvas
     */
    public void hideInfoForm()
    {
        if (infoForm != null)
        {
            // The quit form shown over the info form stays until it is answered.
            if (display.getCurrent() == infoForm)
                display.setCurrent(gameCanvas);

            // Clearing both lets showProgressForm open a new form, and makes isRunnable depend on
            // the canvas again.
            infoForm = null;
            progressGauge = null;
        }
    }

    /**
     * updateProgress() - updates progress gauge, extends info deadline
     */
    public void updateProgress(int progress)
    {
        if (progressGauge != null)
        {
            // Shows progress plus 5. MIDP clamps values above the maximum, so a progress of 97
            // gives 102, which displays as 100.
            progressGauge.setValue(progress + 5);

            infoDeadline = logic.currentTime() + 1000L;
        }
    }

    /**
     * isInfoExpired() - true when info form is active and current time has reached the deadline
     */
    public boolean isInfoExpired()
    {
        // True only while the info form exists and a full second has passed since it opened or
        // since the last updateProgress. For example, an update at t=5000 makes it true from
        // t=6000.
        return (infoForm != null) && (logic.currentTime() >= infoDeadline);
    }
}
