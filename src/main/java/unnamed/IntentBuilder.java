/*
 * Builder contract: set a data URI, flags and extras, then build a BuiltIntent.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public interface IntentBuilder {
    void setData(Uri uri);

    BuiltIntent build();

    void setFlags(int i);

    void setExtras(Bundle bundle);
}
