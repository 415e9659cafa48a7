package unnamed;

import java.util.concurrent.CancellationException;

/** The receiving side of a channel, which can be cancelled. */
public interface ChannelScope {
    void cancel(CancellationException cause);
}
