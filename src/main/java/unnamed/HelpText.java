package unnamed;

/**
 * Fixed texts and course figures that are not read from the app descriptor.
 */
public class HelpText {
    // how-to-play alert text
    public static final String instructions =
            "Keys 4 and 6 turn the aim. Press 5 or fire to show the swing meter, again to start it, "
            + "again to lock the power and once more to set the accuracy. "
            + "1 shows the shot info, 3 picks a club, 0 opens the options. "
            + "The arrow keys look around the hole. * cancels a swing.";

    // a line on every hole's intro form
    public static final String holeIntro = "Loading the hole...";

    // a note for each hole 1 to 18, empty for none
    public static final String[] holeNotes = {
        "A creek crosses the fairway.", "", "Carry the water.", "", "A long par 5.", "",
        "Water short of the green.", "", "", "", "A pond guards the green.", "",
        "", "Water short of the green.", "Carry the water.", "", "", "The last hole."
    };

    // "E" easy, "H" hard, any other letter the middle mode
    public static final String difficulty = "M";

    // par of holes 1 to 18
    public static final short[] pars = {
        4, 4, 3, 4, 5, 3, 4, 4, 5,
        4, 3, 5, 4, 4, 3, 4, 5, 4
    };
}
