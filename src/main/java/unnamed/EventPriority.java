package unnamed;

/** How urgently a destination's events are to be uploaded. */
public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
