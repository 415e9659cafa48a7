package unnamed;

/** A web view client; owner is its engine. */
public abstract class EngineClient {
    public WebEngine owner;
}
