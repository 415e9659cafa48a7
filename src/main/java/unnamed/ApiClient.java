package unnamed;

/** A client of a remote API. */
public interface ApiClient {
}
