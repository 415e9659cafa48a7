package unnamed;

/** A transport over an API client. */
public final class ClientTransport {
    public final ApiClient api;

    public ClientTransport(ApiClient api) {
        this.api = api;
    }
}
