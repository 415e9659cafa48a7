package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** Audio focus through AudioFocusRequest (API 26+): a transient, duckable focus for spoken guidance. */
public final class AudioFocusCompat {

    private AudioFocusCompat() {
    }

    // Transient and may-duck, as the pre-26 request in HikeAppPlugin.duck asks.
    public static AudioFocusRequest.Builder newFocusRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    public static int requestFocus(AudioManager manager, AudioFocusRequest request) {
        return manager.requestAudioFocus(request);
    }

    public static int abandonFocus(AudioManager manager, AudioFocusRequest request) {
        return manager.abandonAudioFocusRequest(request);
    }
}
