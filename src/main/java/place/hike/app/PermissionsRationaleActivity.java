/*
 * Opens the privacy policy page in a browser as soon as it is created and finishes at once, so it
 * never shows a screen of its own.
 */
package place.hike.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Forwards to the online privacy policy and finishes.
 */
public class PermissionsRationaleActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://trails.example/privacy-policy"));
        // With no package set, the system resolves the view intent to any app that can handle the
        // link.
        browser.setPackage(null);
        startActivity(browser);
        finish();
    }
}
