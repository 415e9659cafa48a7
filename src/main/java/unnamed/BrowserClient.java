package unnamed;

import android.content.Context;

/** The WebView's browser client, as the geolocation prompt reads it: the context of what it belongs to. */
public abstract class BrowserClient {
    public Host host;

    /** What the client belongs to. */
    public abstract static class Host {
        public Context context;
    }
}
