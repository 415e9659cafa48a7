package unnamed;

import java.util.ArrayList;

/** An exercise route: its locations in time order. */
public final class ExerciseRoute {
    public final ArrayList<GpsFix> route;

    public ExerciseRoute(ArrayList<GpsFix> route) {
        this.route = route;
    }
}
