package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads a Profiling Manager file's JSON object into ProfileData. */
public final class ProfileParser {

    private ProfileParser() {
    }

    /** Keeps the top-level strings and numbers; other values are skipped. */
    public static ProfileData parse(JsonReader reader) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                values.put(name, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new ProfileData(values);
    }
}
