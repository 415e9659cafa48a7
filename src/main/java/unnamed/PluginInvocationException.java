package unnamed;

/** A plugin method was found but could not be invoked. */
public class PluginInvocationException extends Exception {

    public PluginInvocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
