package unnamed;

import java.util.List;

/** The items to run and the list that collects their evaluations. */
public final class ConcurrentScope {
    public final List<Object> items;
    public final List<Object> setupData;
    public final Object parent;

    public ConcurrentScope(List<Object> items, List<Object> setupData, Object parent) {
        this.items = items;
        this.setupData = setupData;
        this.parent = parent;
    }
}
