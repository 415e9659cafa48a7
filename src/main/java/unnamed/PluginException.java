package unnamed;

/** A plugin could not be loaded or has no such method. */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }
}
