package unnamed;

/** A clock giving the time in milliseconds. */
public interface WallClock {

    long getTime();
}
