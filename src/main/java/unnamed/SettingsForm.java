/*
 * Builds a settings Form with two exclusive choice groups of localized labels, holding three and
 * five options, and gives it Play and Menu commands. The Menu command switches the display to an
 * implicit List of four entries, which carries its own Select and Back commands. A single
 * listener, this form, handles commands from both screens and tells them apart by command
 * identity. Play only stores code 5 in the midlet's pendingAction. Picking a list entry shows an
 * alert, or the last entry shuts the midlet down.
 */
package unnamed;

import talbevel.golf.GolfMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class SettingsForm extends Form implements CommandListener {
    /**
     * Owning midlet: it supplies the Display used to switch screens and receives pendingAction,
     * alert and shutdown calls.
     */
    public GolfMidlet midlet;
    public ChoiceGroup windGroup;
    public ChoiceGroup roundGroup;
    /**
     * Secondary screen opened by menuCommand; it shares this form's listener, so its commands also
     * arrive in commandAction.
     */
    public List menuList;
    public Command menuCommand;
    public Command playCommand;
    public Command selectCommand;
    public Command backCommand;

    public SettingsForm(GolfMidlet midlet) {
        super(GolfUtils.getMessage(70));
        this.midlet = midlet;

        // Choices are identified by position, so append order fixes each option's index (0-2 here,
        // 0-4 in the round group).
        this.windGroup = new ChoiceGroup(GolfUtils.getMessage(71), Choice.EXCLUSIVE);
        this.windGroup.append(GolfUtils.getMessage(73), null);
        this.windGroup.append(GolfUtils.getMessage(74), null);
        this.windGroup.append(GolfUtils.getMessage(75), null);

        this.roundGroup = new ChoiceGroup(GolfUtils.getMessage(72), Choice.EXCLUSIVE);
        this.roundGroup.append(GolfUtils.getMessage(76), null);
        this.roundGroup.append(GolfUtils.getMessage(77), null);
        this.roundGroup.append(GolfUtils.getMessage(78), null);
        this.roundGroup.append(GolfUtils.getMessage(79), null);
        this.roundGroup.append(GolfUtils.getMessage(80), null);

        this.append(GolfUtils.getMessage(81));
        this.append(this.windGroup);
        this.append(this.roundGroup);

        this.menuCommand = new Command(GolfUtils.getMessage(884), Command.SCREEN, 1);
        this.playCommand = new Command(GolfUtils.getMessage(885), Command.SCREEN, 1);
        this.selectCommand = new Command(GolfUtils.getMessage(883), Command.OK, 1);
        this.backCommand = new Command(GolfUtils.getMessage(887), Command.BACK, 1);

        // Only Play and Menu go on the form; Select and Back are attached to the list below, so
        // the commands offered depend on which screen is shown.
        this.addCommand(this.playCommand);
        this.addCommand(this.menuCommand);
        this.setCommandListener(this);

        // On an IMPLICIT list, choosing an entry fires List.SELECT_COMMAND, which commandAction
        // treats like selectCommand. Entry positions 0 to 3 must line up with the cases in
        // handleSelection.
        this.menuList = new List(GolfUtils.getMessage(88), List.IMPLICIT);
        this.menuList.append(GolfUtils.getMessage(206), null);
        this.menuList.append(GolfUtils.getMessage(207), null);
        this.menuList.append(GolfUtils.getMessage(208), null);
        this.menuList.append(GolfUtils.getMessage(93), null);

        this.menuList.addCommand(this.selectCommand);
        this.menuList.addCommand(this.backCommand);
        this.menuList.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.menuCommand) {
            this.midlet.display.setCurrent(this.menuList);
        } else if (command == this.playCommand) {
            // Only records request code 5 on the midlet; this branch changes no screen itself.
            this.midlet.pendingAction = 5;
        } else if (command == this.selectCommand || command == List.SELECT_COMMAND) {
            // The index is read from the list at the moment the command fires. For example, the
            // fourth entry gives 3, which leads to shutdown.
            int idx = this.menuList.getSelectedIndex();
            this.handleSelection(idx);
        } else if (command == this.backCommand) {
            // Back returns from the list to this form.
            this.midlet.display.setCurrent(this);
        }
    }

    /**
     * Maps list positions to actions, so a reordered append in the constructor changes what each
     * entry does. An index outside 0 to 3 matches no case and does nothing.
     */
    private void handleSelection(int index) {
        switch (index) {
            case 0:
                this.midlet.showAlert(GolfUtils.getMessage(66), GolfUtils.getMessage(68), this);
                break;
            case 1:
                this.midlet.showAlert(GolfUtils.getMessage(67), GolfUtils.getMessage(69), this);
                break;
            case 2:
                this.midlet.showAlert(GolfUtils.getMessage(208), GolfUtils.getMessage(92), this);
                break;
            case 3:
                // In MIDP, notifyDestroyed does not call destroyApp, so cleanup is run explicitly
                // first and only then is the platform told the midlet has ended.
                this.midlet.destroyApp(true);
                this.midlet.notifyDestroyed();
                break;
        }
    }
}
