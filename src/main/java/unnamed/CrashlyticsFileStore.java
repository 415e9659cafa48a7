package unnamed;

import java.io.File;

/** Where a crash-report session's files live. */
public interface CrashlyticsFileStore {

    File sessionFile(String sessionId, String name);
}
