package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches one map file into the offline map cache unless its file is there already, and counts it
 * in fetched when it is cached. Never throws; progress is reported either way.
 */
public final class FetchTask implements Runnable {
    public final OfflineMapCache cache;
    public final String url;
    public final Set<String> fetched;
    public final AtomicInteger done;
    public final ProgressCallback progress;
    public final ArrayList<String> all;

    public FetchTask(OfflineMapCache cache, String url, Set<String> fetched, AtomicInteger done,
                     ProgressCallback progress, ArrayList<String> all) {
        this.cache = cache;
        this.url = url;
        this.fetched = fetched;
        this.done = done;
        this.progress = progress;
        this.all = all;
    }

    @Override
    public void run() {
        try {
            File target = cache.fileFor(Uri.parse(url).getPath());
            // A file already there counts as fetched, so a repair only fetches what is missing.
            if (target.isFile()) {
                fetched.add(url);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                // Written aside and renamed, so a cut-off download never stands as the file.
                File tmp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
                try {
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[16384];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (tmp.renameTo(target)) {
                        fetched.add(url);
                    }
                } finally {
                    tmp.delete();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // The file stays missing: list counts it and repair fetches it again.
        } finally {
            // Counted and reported under one lock, so the web layer hears the counts in order.
            synchronized (done) {
                progress.onProgress(done.incrementAndGet(), all.size());
            }
        }
    }
}
