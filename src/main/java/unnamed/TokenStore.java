package unnamed;

/** Told which choice the user made in a dialog. */
public interface TokenStore {

    void onDialogChoice(Object dialog, boolean accepted);
}
