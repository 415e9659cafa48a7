package unnamed;

import android.net.Uri;

import ixrelio.router.RoutingEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Body of an offline /brouter answer. The first read waits for the route; a failed route is
 * asked of the route server when online, else its error text is the body. Closing stops the route.
 */
public final class RouteResponse extends InputStream {
    public final Future<?> future;
    public final RouteSink sink;
    public final boolean online;
    public final Uri uri;
    private InputStream body;

    public RouteResponse(Future<?> future, RouteSink sink, boolean online, Uri uri) {
        this.future = future;
        this.sink = sink;
        this.online = online;
        this.uri = uri;
    }

    private synchronized InputStream body() throws IOException {
        if (body == null) {
            RouteResult result;
            try {
                result = (RouteResult) future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("route interrupted");
            } catch (CancellationException | ExecutionException e) {
                throw new IOException("route failed", e);
            }
            String text = result.body;
            if (result.status != HttpURLConnection.HTTP_OK && online) {
                String fetched = OfflineRegionManager.fetchText(uri);
                // Without an answer from the server the error text is still the best answer.
                if (fetched != null) {
                    text = fetched;
                }
            }
            body = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
        return body;
    }

    @Override
    public int read() throws IOException {
        return body().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return body().read(b, off, len);
    }

    @Override
    public void close() {
        sink.cancelled = true;
        RoutingEngine engine = sink.engine;
        if (engine != null) {
            engine.terminate();
        }
        future.cancel(true);
    }
}
