package unnamed;

/** Holds the dispatcher that results are handed to. */
public abstract class ResultHolder {
    public Object dispatcher;
}
