package place.hike.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import libcore.content.type.MimeMap;

import standin.PlayStore;
import standin.WebApp;

/** HikeApp: audio focus, opened track files, the review flow, sharing and saving files. */
@RunWith(RobolectricTestRunner.class)
public class HikeAppPluginTest {
    private static final int MIB = 1024 * 1024;

    private static Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private static Uri file(String name, byte[] data) throws Exception {
        File file = new File(Files.createTempDirectory("opened").toFile(), name);
        Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    private static JSONObject data(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("data");
    }

    private static Intent chooserTarget(WebApp app) {
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, but each test has a cache folder of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void unduckAbandonsTheFocusRequestDuckMade() throws Exception {
        WebApp app = new WebApp();
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(app.call("HikeApp", "duck", null).getBoolean("success"));
        android.media.AudioFocusRequest requested = shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, requested.getFocusGain());
        assertTrue(app.call("HikeApp", "unduck", null).getBoolean("success"));
        assertSame(requested, shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void aFileOpenedIntoTheAppIsAnnouncedAndTakenOnce() throws Exception {
        byte[] gpx = "<gpx/>".getBytes(StandardCharsets.UTF_8);
        WebApp app = new WebApp();
        List<JSONObject> opened = app.events("HikeApp", "trackFileOpened");
        app.activity.onNewIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, file("ridge.gpx", gpx)));
        assertTrue(app.until(() -> opened.size() == 1, 5000));
        assertTrue(data(app.call("HikeApp", "hasOpenedFile", null)).getBoolean("pending"));
        JSONObject taken = data(app.call("HikeApp", "takeOpenedFile", null));
        assertEquals("ridge.gpx", taken.getString("name"));
        assertArrayEquals(gpx, Base64.decode(taken.getString("data"), Base64.DEFAULT));
        assertEquals(0, data(app.call("HikeApp", "takeOpenedFile", null)).length());
        assertFalse(data(app.call("HikeApp", "hasOpenedFile", null)).getBoolean("pending"));
    }

    @Test
    public void aWaitingHasOpenedFileIsAnsweredWhenTheReadEnds() throws Exception {
        WebApp app = new WebApp();
        Uri uri = Uri.parse("content://downloads.example/track");
        CountDownLatch release = new CountDownLatch(1);
        shadowOf(app.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ByteArrayInputStream(new byte[] { 1 });
        });
        app.activity.onNewIntent(view(uri));
        String asked = app.post("HikeApp", "hasOpenedFile", null);
        app.until(() -> false, 300);
        assertNull(app.take(asked));
        release.countDown();
        assertTrue(data(app.await(asked, 5000)).getBoolean("pending"));
        // No display name comes from the resolver: the uri's last segment names the file.
        assertEquals("track", data(app.call("HikeApp", "takeOpenedFile", null)).getString("name"));
    }

    @Test
    public void aFileOfTwentyMibIsTakenButOneByteMoreOrAnUnreadableOneShowsItsToast() throws Exception {
        WebApp app = new WebApp();
        Uri limit = Uri.parse("content://downloads.example/limit.gpx");
        Uri over = Uri.parse("content://downloads.example/over.gpx");
        shadowOf(app.activity.getContentResolver()).registerInputStream(limit, new ByteArrayInputStream(new byte[20 * MIB]));
        shadowOf(app.activity.getContentResolver()).registerInputStream(over, new ByteArrayInputStream(new byte[20 * MIB + 1]));
        app.activity.onNewIntent(view(limit));
        assertEquals(20 * MIB, Base64.decode(data(app.call("HikeApp", "takeOpenedFile", null)).getString("data"), Base64.DEFAULT).length);
        app.activity.onNewIntent(view(over));
        assertEquals(0, data(app.call("HikeApp", "takeOpenedFile", null)).length());
        app.until(() -> ShadowToast.shownToastCount() == 1, 5000);
        assertEquals(app.activity.getString(R.string.file_too_large), ShadowToast.getTextOfLatestToast());
        app.activity.onNewIntent(view(Uri.fromFile(new File("/nonexistent/track.gpx"))));
        assertFalse(data(app.call("HikeApp", "hasOpenedFile", null)).getBoolean("pending"));
        app.until(() -> ShadowToast.shownToastCount() == 2, 5000);
        assertEquals(app.activity.getString(R.string.file_open_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLaunchFileIsReadButARelaunchFromHistoryIsIgnored() throws Exception {
        Uri uri = file("ridge.gpx", new byte[] { 1 });
        WebApp launched = new WebApp(view(uri));
        assertEquals("ridge.gpx", data(launched.call("HikeApp", "takeOpenedFile", null)).getString("name"));
        WebApp relaunched = new WebApp(view(uri).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertFalse(data(relaunched.call("HikeApp", "hasOpenedFile", null)).getBoolean("pending"));
    }

    @Test
    public void requestReviewResolvesWithoutThePlayStore() throws Exception {
        WebApp app = new WebApp();
        assertTrue(app.call("HikeApp", "requestReview", null).getBoolean("success"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void requestReviewShowsThePlayStoreDialogAndResolvesWhenItCloses() throws Exception {
        PlayStore.install(false);
        WebApp app = new WebApp();
        String id = app.post("HikeApp", "requestReview", null);
        assertTrue(app.until(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 5000));
        Intent wrapper = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), wrapper.getComponent().getClassName());
        ActivityController<PlayCoreDialogWrapperActivity> dialog = PlayStore.open(wrapper);
        Intent review = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("place.hike.app", review.getStringExtra("package_name"));
        assertNull(app.await(id, 300));
        PlayStore.close(dialog, Activity.RESULT_OK);
        assertTrue(app.await(id, 5000).getBoolean("success"));
    }

    @Test
    public void requestReviewResolvesAtOnceWhenThePlayStoreSaysTheReviewIsANoOp() throws Exception {
        PlayStore.install(true);
        WebApp app = new WebApp();
        assertTrue(app.call("HikeApp", "requestReview", null).getBoolean("success"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        // The answer came from the service, which was bound and let go again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void shareFileWritesTheShareCacheAndOffersItsContentUri() throws Exception {
        WebApp app = new WebApp();
        JSONObject options = new JSONObject().put("name", "a/b:c.gpx").put("mime", "application/gpx+xml").put("data", "PGdweC8+");
        assertTrue(app.call("HikeApp", "shareFile", options).getBoolean("success"));
        File shared = new File(app.activity.getCacheDir(), "share/a_b_c.gpx");
        assertEquals("<gpx/>", new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));
        Intent send = chooserTarget(app);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://place.hike.app.fileprovider/share/a_b_c.gpx", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.activity.getContentResolver().openInputStream(uri)) {
            assertEquals("<gpx/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertFalse(app.call("HikeApp", "shareFile", options.put("data", "PGdwe")).getBoolean("success"));
    }

    @Test
    public void safeNameReplacesSeparatorsReservedAndControlCharactersAndFallsBack() throws Exception {
        WebApp app = new WebApp();
        app.call("HikeApp", "shareFile", new JSONObject().put("name", "x\\y*z?\"<>|\u0001.gpx ").put("data", ""));
        assertEquals("x_y_z______.gpx", ((Uri) chooserTarget(app).getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        app.call("HikeApp", "shareFile", new JSONObject().put("name", "  ").put("data", ""));
        assertEquals("track.gpx", ((Uri) chooserTarget(app).getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void shareTextOffersTheTextWithItsSubject() throws Exception {
        WebApp app = new WebApp();
        app.call("HikeApp", "shareText", new JSONObject().put("text", "Ridge walk").put("title", "Our walk"));
        Intent send = chooserTarget(app);
        assertEquals("Ridge walk", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Our walk", send.getStringExtra(Intent.EXTRA_SUBJECT));
        app.call("HikeApp", "shareText", new JSONObject().put("text", "Ridge walk"));
        assertFalse(chooserTarget(app).hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void saveFileWritesToDownloadsAndBadDataWritesNothing() throws Exception {
        // The device's MIME table knows GPX (Android's own has no gpx); the media store checks saved names against it.
        MimeMap gpx = MimeMap.getDefault().buildUpon().addMimeMapping("application/gpx+xml", "gpx").build();
        MimeMap.setDefaultSupplier(() -> gpx);
        WebApp app = new WebApp();
        JSONObject options = new JSONObject().put("name", "a:b.gpx").put("mime", "application/gpx+xml").put("data", "PGdweC8+");
        Uri saved = Uri.parse(data(app.call("HikeApp", "saveFile", options)).getString("uri"));
        try (InputStream in = app.activity.getContentResolver().openInputStream(saved)) {
            assertEquals("<gpx/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(app.activity.getString(R.string.file_saved, "a_b.gpx"), ShadowToast.getTextOfLatestToast());
        assertFalse(app.call("HikeApp", "saveFile", options.put("data", "PGdwe")).getBoolean("success"));
        assertEquals(1, shadowOf(app.activity.getContentResolver()).getInsertStatements().size());
    }
}
