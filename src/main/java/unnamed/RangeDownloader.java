/*
 * Downloads fixed-length byte ranges of a single URL over HTTP Range requests, checking that the
 * remote file stays the same across calls. fetchRange makes one request and accepts only a 206
 * answer. The first accepted answer records the ETag (or Last-Modified) and total length under a
 * lock, and every later answer must match them. fetchWithRetry wraps fetchRange with exponential
 * backoff. It retries only plain IOExceptions and rethrows ResumeFailedException,
 * HttpStatusException and CancelledException at once. The cancel flag is checked before each
 * attempt and between reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RangeDownloader {
    public final String url;
    public final String referer;
    public final CancelFlag cancelFlag;
    public final int maxAttempts;
    /**
     * Null until the first 206 answer, and totalLength stays -1 until then. Together they form the
     * baseline that later ranges are compared against.
     */
    public volatile String etag;
    public volatile long totalLength;
    public String appKey;

    public RangeDownloader(String url, String referer, CancelFlag cancelFlag) {
        this(url, referer, cancelFlag, 6);
    }

    public RangeDownloader(String url, String referer, CancelFlag cancelFlag, int maxAttempts) {
        // An empty key means the app key header is not sent.
        this.appKey = "";
        this.totalLength = -1L;
        this.url = url;
        this.referer = referer;
        if (cancelFlag == null) {
            // A null flag is replaced with CancelCheck.DEFAULT, so later calls never need a null
            // check.
            cancelFlag = CancelCheck.DEFAULT;
        }
        this.cancelFlag = cancelFlag;
        this.maxAttempts = maxAttempts;
    }

    public final byte[] fetchRange(int len, long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The range end is inclusive. For example, offset 1000 with len 500 requests
            // bytes=1000-1499.
            connection.setRequestProperty(
                "Range", "bytes=" + offset + "-" + (offset + len - 1L));
            // Asking for identity encoding keeps the server from compressing, so the body length
            // should equal the requested range length.
            connection.setRequestProperty("Accept-Encoding", "identity");
            String ref = this.referer;
            if (ref != null) {
                connection.setRequestProperty("Referer", ref);
            }
            if (!this.appKey.isEmpty()) {
                connection.setRequestProperty("X-Hike-App-Key", this.appKey);
            }
            int code = connection.getResponseCode();
            if (code != 206) {
                // 5xx, 429 and 408 become plain IOExceptions, which fetchWithRetry retries. Any
                // other non-206 code, including a 200 full-file answer, becomes an
                // HttpStatusException, which is not retried.
                if (code >= 500 || code == 429 || code == 408) {
                    throw new IOException("HTTP " + code);
                }
                if (code == 403) {
                    throw new HttpStatusException(
                        "The server did not let this app download (HTTP 403): its key is missing or no longer valid");
                }
                else {
                    throw new HttpStatusException(
                        "The server does not answer byte ranges of " + this.url + " (HTTP " + code + ")");
                }
            }
            else {
                long total = -1L;
                String contentRange = connection.getHeaderField("Content-Range");
                // The text after the last character 47 in Content-Range is parsed as the total
                // size. A value that does not parse as a number leaves total at -1.
                if (contentRange != null && contentRange.lastIndexOf(47) >= 0) {
                    try {
                        total = Long.parseLong(contentRange.substring(contentRange.lastIndexOf(47) + 1).trim());
                    }
                    catch (NumberFormatException ignored) {
                    }
                }
                String tag = connection.getHeaderField("ETag");
                // Falls back to Last-Modified, then to an empty string. With an empty tag, the
                // consistency check rests only on the total length.
                if (tag == null) {
                    tag = connection.getHeaderField("Last-Modified");
                }
                if (tag == null) {
                    tag = "";
                }
                // The lock makes concurrent fetches agree on one baseline: the first answer to get
                // here sets it, and all later ones are compared to it.
                synchronized (this) {
                    if (this.etag == null) {
                        this.etag = tag;
                        this.totalLength = total;
                    }
                    else if (!this.etag.equals(tag) || this.totalLength != total) {
                        throw new ResumeFailedException(
                            "The map data on the server was updated during the download");
                    }
                }
                byte[] buffer = new byte[len];
                int filled = 0;
                try (InputStream input = connection.getInputStream()) {
                    // Reads in chunks of at most 64 KiB, checking the cancel flag between chunks.
                    // If the stream ends early, filled stays below len.
                    while (filled < len) {
                        this.cancelFlag.throwIfCancelled();
                        int n = input.read(buffer, filled, Math.min(65536, len - filled));
                        if (n < 0) {
                            break;
                        }
                        filled += n;
                    }
                }
                // A short body becomes a plain IOException, so fetchWithRetry treats it as
                // retryable.
                if (filled != len) {
                    throw new IOException("Short answer: " + filled + " of " + len + " bytes");
                }
                return buffer;
            }
        }
        catch (Throwable t) {
            // On any failure the connection is disconnected before the exception is rethrown
            // unchanged.
            connection.disconnect();
            throw t;
        }
    }

    public final byte[] fetchWithRetry(int len, long offset) {
        try {
            Throwable last = null;
            int attempt = 0;
            while (attempt < this.maxAttempts) {
                this.cancelFlag.throwIfCancelled();
                // Attempts 0 and 1 start without waiting. From attempt 2 the wait is 1000 ms
                // shifted left by attempt − 1: 2 s, then 4 s, 8 s, 16 s, up to a cap of 30 s.
                if (attempt > 1) {
                    long wait = Math.min(30000L, 1000L << attempt - 1);
                    try {
                        Thread.sleep(wait);
                    }
                    catch (InterruptedException ignored) {
                        // Restores the interrupt flag, then reports the interruption as an
                        // InterruptedIOException.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }
                try {
                    return this.fetchRange(len, offset);
                }
                catch (ResumeFailedException | HttpStatusException | CancelledException ex) {
                    throw ex;
                }
                catch (IOException ex) {
                    last = ex;
                }
                attempt++;
            }

            // Reached once every attempt has failed; the last error becomes both part of the
            // message and the cause. If maxAttempts is 0 or less, no request is made and the
            // message ends with ": ".
            throw new IOException(
                new StringBuilder()
                    .append("Could not read ").append(len).append(" bytes at ").append(offset)
                    .append(": ")
                    .append(last == null ? "" : last.getMessage())
                    .toString(),
                last
            );
        }
        catch (Throwable t) {
            // Lets the checked IOException leave this method even though it declares no throws
            // clause.
            throw sneakyRethrow(t);
        }
    }

    public final void setAppKey(String key) {
        // A null key is stored as empty, which turns the header off.
        this.appKey = key == null ? "" : key;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
