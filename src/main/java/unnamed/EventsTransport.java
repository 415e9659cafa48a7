package unnamed;

import android.content.Context;

/** The transport of a datatransport events backend: its id, context and name. */
public final class EventsTransport {
    public static String ID;

    public final int id;
    public final Context context;
    public final String name;

    public EventsTransport(int id, Context context, String name) {
        this.id = id;
        this.context = context;
        this.name = name;
    }
}
