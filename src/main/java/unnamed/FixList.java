package unnamed;

import java.util.ArrayList;

/** An exercise route: its locations in time order. */
public final class FixList {
    public final ArrayList<GpsFix> route;

    public FixList(ArrayList<GpsFix> route) {
        this.route = route;
    }
}
