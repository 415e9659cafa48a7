/*
 * Checks that PermissionsRationaleActivity, once setup has created, started and resumed it, opens
 * the privacy policy with a view intent and then finishes.
 */
package place.hike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRationaleActivityTest {

    @Test
    public void opensThePrivacyPolicyAndFinishes() {
        ActivityController<PermissionsRationaleActivity> controller =
                Robolectric.buildActivity(PermissionsRationaleActivity.class).setup();
        PermissionsRationaleActivity activity = controller.get();

        // The intent checked is the first one the activity started during setup.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://trails.example/privacy-policy", started.getDataString());
        // Still finishing rather than destroyed, because setup stops at resume.
        assertTrue(activity.isFinishing());
    }
}
