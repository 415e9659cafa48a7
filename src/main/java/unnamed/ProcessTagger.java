/*
 * Holds per-process values in LazyValue wrappers: a process key, a label, and a tag, each built
 * from a provider. withSelfEntry returns a map that adds this process's ProcessEntry, built from
 * the current pid and the label and keyed by the process key, to a copy of the given map. It never
 * changes the caller's map.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessTagger {
    public final LazyValue processKey;
    public final int processId;
    public final LazyValue label;
    public final Context context;
    public boolean initialized;
    public final LazyValue tagLazy;

    public final String getProcessKey() {
        return (String) processKey.getValue();
    }

    public final String getLabel() {
        Object value = this.label.getValue();
        return (String) value;
    }

    public final Map withSelfEntry(Map map) {
        Map result;
        if (map != null) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(map);
            // put replaces any existing entry under the same process key, so the result holds one
            // entry for this process, carrying the current pid and label.
            linkedHashMap.put(getProcessKey(), new ProcessEntry(android.os.Process.myPid(), getLabel()));
            int size = linkedHashMap.size();
            if (size != 0) {
                if (size != 1) {
                    // With two or more entries, the copy keeps insertion order: the given map's
                    // order, with this process's entry last unless its key was already present.
                    result = new LinkedHashMap(linkedHashMap);
                }
                else {
                    Map.Entry entry = (Map.Entry) linkedHashMap.entrySet().iterator().next();
                    result = Collections.singletonMap(entry.getKey(), entry.getValue());
                }
            }
            else {
                result = EmptyMapHolder.INSTANCE;
            }
        }
        else {
            // A null input gives a map holding only this process's own entry.
            result = Collections.singletonMap(getProcessKey(), new ProcessEntry(android.os.Process.myPid(), getLabel()));
        }
        return result;
    }

    public ProcessTagger(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.processKey = new LazyValue(new LazyProvider(this, 0));
        this.processId = android.os.Process.myPid();
        this.label = new LazyValue(new DefaultLabelProvider(1, deviceInfo));
        this.tagLazy = new LazyValue(new LazyProvider(this, 1));
    }
}
