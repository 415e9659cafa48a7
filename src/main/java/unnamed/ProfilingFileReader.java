/*
 * Reads a file's text, parses it as JSON into ProfileData and returns it inside an Optional; a
 * read or parse failure is logged as a warning and yields an empty Optional instead of throwing.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Optional;
import java.util.function.Function;

public final class ProfilingFileReader implements Function {

    @Override
    public final Object apply(Object o) {
        File file = (File) o;
        try {
            String json = ProfilingFiles.readFile(file);
            ProfileData parsedData;
            try (JsonReader reader = new JsonReader(new StringReader(json))) {
                parsedData = ProfileParser.parse(reader);
            } catch (IllegalStateException e) {
                throw new IOException(e);
            }
            return Optional.of(parsedData);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Unable to read the Profiling Manager file ", e);
            return Optional.empty();
        }
    }
}
