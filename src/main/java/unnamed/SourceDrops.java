package unnamed;

import java.util.List;

/** The drop counts of one log source. */
public final class SourceDrops {
    public final String source;
    public final List drops;

    public SourceDrops(String source, List drops) {
        this.source = source;
        this.drops = drops;
    }
}
