package unnamed;

/** Told which choice the user made in a dialog. */
public interface DialogChoiceListener {

    void onDialogChoice(Object dialog, boolean accepted);
}
