package unnamed;

/** An offline route answer: an HTTP-like status and its body (GeoJSON on 200, else the error text). */
public final class RouteResult {
    public final int status;
    public final String body;

    public RouteResult(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
