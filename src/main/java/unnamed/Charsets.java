/*
 * Holds one shared UTF-8 Charset constant for callers to reuse.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Shared charsets. */
public final class Charsets {
    public static final Charset utf8 = StandardCharsets.UTF_8;

    private Charsets() {
    }
}
