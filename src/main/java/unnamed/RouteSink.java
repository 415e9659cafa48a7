package unnamed;

import ixrelio.router.RoutingEngine;

/** Shared between an offline route calculation and its response, so closing the response stops the engine. */
public final class RouteSink {
    public volatile RoutingEngine engine;
    public volatile boolean cancelled;
}
