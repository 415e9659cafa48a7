package unnamed;

import java.util.logging.Logger;

/** The event scheduler as the transport runtime sees it: the registered backends and the guard that stores events. */
public abstract class TransportManager extends EventScheduler {
    public static final Logger LOGGER = Logger.getLogger(TransportManager.class.getName());
    public BackendRegistry backends;
    public ActionExecutor executor;
}
