package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import place.hike.app.R;

/** Hands a download the WebView starts to the system, as a VIEW intent for its URL; none to take it shows a toast. */
public final class DownloadListenerImpl implements DownloadListener {
    public final Activity activity;

    public DownloadListenerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(url), mimeType);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            BridgeLog.error("No app takes the download " + url, e);
            Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show();
        }
    }
}
