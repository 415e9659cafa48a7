/*
 * Copies org.json arrays into the bridge's array type: of copies element by element into a new
 * wrapper, and toList reads a wrapper back out as an ArrayList.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** A JSONArray that the bridge hands to plugins. */
public class JsonArrayWrapper extends JSONArray {

    public JsonArrayWrapper() {
        super();
    }

    /** A copy of array. */
    public static JsonArrayWrapper of(JSONArray array) {
        JsonArrayWrapper copy = new JsonArrayWrapper();
        for (int i = 0; i < array.length(); i++) {
            // Elements are put by reference, so nested arrays and objects stay shared with the
            // source.
            copy.put(array.opt(i));
        }
        return copy;
    }

    public ArrayList toList() throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < length(); i++) {
            list.add(get(i));
        }
        return list;
    }
}
