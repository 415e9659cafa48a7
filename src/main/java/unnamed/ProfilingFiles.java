/*
 * Reads a whole file into memory and returns it as one string.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the Profiling Manager's files. */
public final class ProfilingFiles {

    private ProfilingFiles() {
    }

    public static String readFile(File file) throws IOException {
        // Malformed UTF-8 bytes become replacement characters rather than an error; only the read
        // itself throws.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
