package unnamed;

/** Run once when a channel is closed, with the close cause. */
public interface CloseHandler {
    void handle(Throwable cause);
}
