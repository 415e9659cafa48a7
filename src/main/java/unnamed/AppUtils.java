/*
 * Static helpers for one Android app, grouped by use rather than by class. They cover building a
 * regional extract of a clustered PMTiles archive and downloading it with resume, resuming Kotlin
 * coroutine continuations, and text and key-event shims across API levels. They also cover
 * permission and wake-lock handling, notification JSON conversion, font and emoji-font resource
 * loading, and small byte, bounds and zlib utilities. The tile helpers fit together: splitTileBox
 * keeps parts under a tile budget, and buildArchive computes one part's tile entries and new
 * archive header, trying per-square directories through collectTileData before the archive's own
 * root and leaf directories. downloadArchive then fetches the referenced tile bytes into a partial
 * file that replaces the target once complete. The mutable static state is the wake-lock manager
 * guarded by lock and the cached reflection lookups used by dispatchKeyEventCompat.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.icu.text.DecimalFormatSymbols;
import android.os.Build;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import kotlin.coroutines.CoroutineContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import place.hike.app.R;

public abstract class AppUtils {
    /**
     * Created once by initWakeLockManager and then reused. startWakefulService acquires it and
     * clearWakefulIntent releases it, both while holding lock, so acquire and release are tied to
     * the wakeful extra on one intent.
     */
    public static WakeLockManager wakeLockManager;
    /**
     * Set after the first lookup of the action bar's onMenuKeyEvent method, whether or not the
     * method was found, so a failed lookup is not repeated on every menu key press; menuKeyMethod
     * then stays null and the reflective step is skipped.
     */
    public static boolean menuKeyMethodLookedUp;
    public static Method menuKeyMethod;
    /**
     * Same caching scheme as the menu-key lookup, for Dialog's private mOnKeyListener field: the
     * flag is set once even when the field is missing, and a null dialogListenerField makes
     * dispatchKeyEventCompat treat the dialog as having no key listener.
     */
    public static boolean dialogListenerFieldLookedUp;
    public static Field dialogListenerField;
    public static final CompletionState undefinedState = new CompletionState(2, "UNDEFINED");
    public static final CompletionState reusableClaimedState = new CompletionState(2, "REUSABLE_CLAIMED");
    public static final CompletionState completingAlreadyState = new CompletionState(2, "COMPLETING_ALREADY");
    public static final CompletionState completingWaitingChildrenState = new CompletionState(2, "COMPLETING_WAITING_CHILDREN");
    public static final CompletionState completingRetryState = new CompletionState(2, "COMPLETING_RETRY");
    public static final CompletionState tooLateToCancelState = new CompletionState(2, "TOO_LATE_TO_CANCEL");
    public static final CompletionState sealedState = new CompletionState(2, "SEALED");
    public static final BooleanFlag FALSE = new BooleanFlag(false);
    public static final BooleanFlag TRUE = new BooleanFlag(true);
    public static final byte[] tag015 = new byte[]{48, 49, 53, 0};
    public static final byte[] tag010 = new byte[]{48, 49, 48, 0};
    public static final byte[] tag009 = new byte[]{48, 48, 57, 0};
    public static final byte[] tag005 = new byte[]{48, 48, 53, 0};
    public static final byte[] tag001 = new byte[]{48, 48, 49, 0};
    public static final byte[] tag001Alt = new byte[]{48, 48, 49, 0};
    public static final byte[] tag002 = new byte[]{48, 48, 50, 0};
    /**
     * Monitor shared by startWakefulService and clearWakefulIntent, so reading and flipping the
     * wakeful extra and the matching acquire or release happen as one step with respect to each
     * other.
     */
    public static final Object lock = new Object();

    /**
     * Fills exactly length bytes or gives up: a single read may return fewer bytes than asked, so
     * the loop keeps reading into the rest of the buffer. When the stream ends first the shortfall
     * is reported and null is returned, not an exception; readLittleEndianLong turns that null
     * into an EOFException. A length of 0 returns an empty array without touching the stream.
     */
    public static byte[] readFully(InputStream stream, int length) throws IOException {
        byte[] buffer = new byte[length];

        int read;
        for (int offset = 0; offset < length; offset += read) {
            // Each call asks only for the bytes still missing; for length 10 and a first read of
            // 4, the next call reads at offset 4 with room for 6.
            read = stream.read(buffer, offset, length - offset);
            if (read < 0) {
                String message = MessageFormatter.formatCount(length, "Not enough bytes to read: ");
                ErrorReporter.error(message);
                return null;
            }
        }

        return buffer;
    }

    /**
     * Resolves a resource array of base64 strings into lists of decoded byte arrays, one inner
     * list per set. If the first item is a reference (TypedValue type 1), every item is taken as
     * the id of its own string array, giving several sets; otherwise the array itself holds the
     * strings of one set. An id of 0 or an empty array gives an empty list. parseFontFamily passes
     * the result on as the certificates of the FontRequests it builds.
     */
    public static List readBase64Arrays(Resources resources, int arrayId) {
        if (arrayId == 0) {
            return Collections.emptyList();
        } else {
            TypedArray typedArray = resources.obtainTypedArray(arrayId);

            List result;
            try {
                if (typedArray.length() == 0) {
                    return Collections.emptyList();
                }

                ArrayList sets = new ArrayList();
                // The type of item 0 alone decides the layout for the whole array, so an array
                // mixing references and plain strings is read as whichever kind comes first.
                if (typedArray.getType(0) == 1) {
                    int length = typedArray.length();

                    for (int index = 0; index < length; ++index) {
                        int resourceId = typedArray.getResourceId(index, 0);
                        // Items that do not resolve to a resource are skipped, so the result can
                        // hold fewer sets than the array has items.
                        if (resourceId != 0) {
                            String[] encoded = resources.getStringArray(resourceId);
                            ArrayList decoded = new ArrayList();

                            for (String value : encoded) {
                                // Flag 0 is Base64.DEFAULT; malformed text throws
                                // IllegalArgumentException, and the finally block still recycles
                                // the TypedArray.
                                decoded.add(Base64.decode(value, 0));
                            }

                            sets.add(decoded);
                        }
                    }
                } else {
                    String[] encoded = resources.getStringArray(arrayId);
                    ArrayList decoded = new ArrayList();

                    for (String value : encoded) {
                        decoded.add(Base64.decode(value, 0));
                    }

                    sets.add(decoded);
                }

                result = sets;
            } finally {
                typedArray.recycle();
            }

            return result;
        }
    }

    /**
     * Inflates zlib data from the stream into a buffer of exactly inflatedLength bytes, feeding it
     * 2048 bytes at a time. It succeeds only when the counted input reaches compressedLength and
     * the inflater reports the end of the stream; a stream that runs dry, corrupt data, or a count
     * mismatch each raise IllegalStateException.
     */
    public static byte[] inflateStream(FileInputStream fileInputStream, int compressedLength, int inflatedLength) throws IOException {
        Inflater inflater = new Inflater();
        try {
            byte[] output = new byte[inflatedLength];
            byte[] chunk = new byte[2048];
            int inflated = 0;
            int totalRead = 0;
            // The loop also stops when the inflater has finished or needs a preset dictionary; the
            // checks after it turn either early stop into an error unless the byte count matches.
            while (!inflater.finished() && !inflater.needsDictionary() && totalRead < compressedLength) {
                int read = fileInputStream.read(chunk);
                if (read < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after " + totalRead + " bytes. Expected " + compressedLength + " bytes");
                }
                inflater.setInput(chunk, 0, read);
                try {
                    // Output goes in after the bytes already produced, with room only for what is
                    // left of inflatedLength, so the result never grows past the declared size.
                    int inflatedNow = inflater.inflate(output, inflated, inflatedLength - inflated);
                    inflated += inflatedNow;
                    totalRead += read;
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
            // Both conditions must hold: for compressedLength 5000 the reads might add up as 2048,
            // 2048 and 904, and the inflater must also have seen the end of the deflate stream by
            // then, or "Inflater did not finish" is thrown.
            if (totalRead == compressedLength) {
                if (!inflater.finished()) {
                    throw new IllegalStateException("Inflater did not finish");
                }
                return output;
            }
            throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + compressedLength + " actual=" + totalRead);
        } finally {
            // Inflater holds native memory outside the Java heap, so end() runs in finally on
            // every path instead of waiting for garbage collection.
            inflater.end();
        }
    }

    /**
     * The first byte is least significant; & 255 stops sign extension. Example: bytes 0x34, 0x12
     * with byteCount 2 give 0x1234 = 4660. Up to 8 bytes fit. A stream that ends early throws an
     * EOFException.
     */
    public static long readLittleEndianLong(InputStream inputStream, int byteCount) throws IOException {
        byte[] bytes = readFully(inputStream, byteCount);
        if (bytes == null) {
            throw new EOFException("Not enough bytes to read: " + byteCount);
        }
        long value = 0L;
        for (int index = 0; index < byteCount; index++) {
            // Each byte lands in its own 8-bit slot, byte index 2 shifted by 16; adding gives the
            // same result as OR-ing because the slots never overlap.
            value += ((long) (bytes[index] & 255)) << (index * 8);
        }
        return value;
    }

    /**
     * Requests runtime permissions after checking the list. Any null or empty entry aborts the
     * whole request with a warning. Below API 33 POST_NOTIFICATIONS is not a runtime permission
     * and is dropped; if that leaves nothing, requestPermissions is never called, so the activity
     * gets no permission-result callback for this requestCode. The remaining entries keep their
     * order.
     */
    public static void requestPermissionsSafely(Activity activity, String[] permissions, int requestCode) {
        HashSet<Integer> skippedIndices = new HashSet<>();
        for (int index = 0; index < permissions.length; index++) {
            if (TextUtils.isEmpty(permissions[index])) {
                ErrorReporter.warn(MessageFormatter.joinParts(new StringBuilder("Permission request for permissions "), Arrays.toString(permissions), " must not contain null or empty values"));
                return;
            }
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[index], "android.permission.POST_NOTIFICATIONS")) {
                // Indices rather than values are collected, so a permission listed twice keeps
                // both copies unless it is the dropped one.
                skippedIndices.add(index);
            }
        }
        int skippedCount = skippedIndices.size();
        // Example on API 30: CAMERA and POST_NOTIFICATIONS give skippedCount 1 and a one-element
        // array holding only CAMERA; with nothing skipped the caller's array is passed through
        // unchanged.
        String[] filtered = skippedCount > 0 ? new String[permissions.length - skippedCount] : permissions;
        if (skippedCount > 0) {
            if (skippedCount == permissions.length) {
                return;
            }
            int next = 0;
            for (int index = 0; index < permissions.length; index++) {
                if (!skippedIndices.contains(index)) {
                    filtered[next] = permissions[index];
                    next++;
                }
            }
        }
        activity.requestPermissions(filtered, requestCode);
    }

    /**
     * Merges two strings character by character, starting with first: "ace" and "bd" give "abcde",
     * "ab" and "cd" give "acbd". first must be as long as second or exactly one longer, since the
     * loop runs over first and only takes from second while it still has characters; any other
     * length pair is reported and null is returned.
     */
    public static String interleaveStrings(String first, String second) {
        int difference = first.length() - second.length();
        if (difference < 0 || difference > 1) {
            ErrorReporter.warn("Invalid input received");
            return null;
        }
        int totalLength = first.length() + second.length();
        StringBuilder builder = new StringBuilder(totalLength);
        for (int index = 0; index < first.length(); index++) {
            builder.append(first.charAt(index));
            if (second.length() > index) {
                builder.append(second.charAt(index));
            }
        }
        return builder.toString();
    }

    /**
     * Resolves tile ids to their source offsets and lengths through per-square directories instead
     * of the archive's root directory. Each square's bytes come from a RouteCalculation task over
     * cellSource, in parallel when there is more than one square; tileIds is then walked once,
     * decoding a directory only when square or zoom changes. tileIds must be grouped by ascending
     * zoom, as buildArchive builds it. The result is the total square bytes; 0, also reached when
     * every square is null or empty, makes buildArchive clear the builders and use the root
     * directory instead.
     */
    public static long collectTileData(
            CellSource cellSource,
            TileBox tileBox,
            long[] tileIds,
            int minZoom,
            int maxZoom,
            LongArrayBuilder foundTileIds,
            LongArrayBuilder foundOffsets,
            LongArrayBuilder foundLengths,
            CancelFlag cancelCheck
    ) throws IOException {
        // Zooms below 6 share one square; higher zooms use one square per zoom-6 cell.
        ArrayList squares = new ArrayList();
        if (minZoom < 6) {
            squares.add(new long[]{-1L, -1L, -1L});
        }
        if (maxZoom >= 6) {
            // tileBounds gives the inclusive tile range covering the box at zoom 6 as {minX, maxX,
            // minY, maxY}, the same order splitTileBox and countTilesInZoomRange read.
            int[] bounds = PmTilesUtil.tileBounds(tileBox.minLon, tileBox.minLat, tileBox.maxLon, tileBox.maxLat, 6);
            for (int x = bounds[0]; x <= bounds[1]; x++) {
                for (int y = bounds[2]; y <= bounds[3]; y++) {
                    // Each square is {position along the zoom-6 Hilbert curve, x, y}. Subtracting
                    // the zoom-6 id offset turns the global tile id into its position within zoom
                    // 6, the same number the walk below derives for deeper tiles.
                    squares.add(new long[]{PmTilesUtil.xyToHilbert(6, x, y) - PmTilesUtil.tileIdOffset(6), x, y});
                }
            }
        }
        HashMap dataBySquare = new HashMap();
        // The pool is capped at 6 threads; a single square is run inline, so no pool is created
        // for it.
        ExecutorService service = squares.size() > 1 ? Executors.newFixedThreadPool(Math.min(6, squares.size())) : null;
        long totalBytes;
        try {
            ArrayList futures = new ArrayList();
            for (Object square : squares) {
                RouteCalculation squareTask = new RouteCalculation(cellSource, (long[]) square, cancelCheck, 2);
                if (service == null) {
                    // Running the task through a FutureTask in the calling thread keeps one error
                    // path: an exception still arrives as ExecutionException from get(), as it
                    // would from the pool.
                    FutureTask futureTask = new FutureTask(squareTask);
                    futureTask.run();
                    futures.add(futureTask);
                } else {
                    futures.add(service.submit(squareTask));
                }
            }
            totalBytes = 0L;
            for (int index = 0; index < squares.size(); index++) {
                byte[] squareData;
                try {
                    // Futures are read in the order squares were added, so index lines up with
                    // squares; a failure in any one square aborts the whole call.
                    squareData = (byte[]) ((Future) futures.get(index)).get();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before the interruption becomes a
                    // cancellation, so code further up can still see it.
                    Thread.currentThread().interrupt();
                    throw new CancelledException();
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof IOException) {
                        throw ((IOException) cause);
                    }
                    throw new IOException(cause);
                }
                // A null result is stored too, so the walk can tell a square that was loaded but
                // empty (key present, value null) from one that was never in the list.
                dataBySquare.put(((long[]) squares.get(index))[0], squareData);
                if (squareData != null) {
                    totalBytes += squareData.length;
                }
            }
        } finally {
            if (service != null) {
                // shutdownNow also interrupts squares still running when an earlier get() has
                // thrown.
                service.shutdownNow();
            }
        }
        // lastKey and directory cache the decoded directory between consecutive tiles. key packs
        // square and zoom as 64 * squareId + zoom; zoom stays below 64, so distinct pairs give
        // distinct keys, for example square 62 at zoom 8 gives 3976 and the shared low-zoom square
        // -1 at zoom 3 gives -61.
        long lastKey = Long.MIN_VALUE;
        int zoom = 0;
        TileDirectory directory = null;
        for (long tileId : tileIds) {
            cancelCheck.checkCancelled();
            // zoom starts at 0 and only moves up, so this relies on tileIds ascending across
            // zooms; a tile id at or above the offset of zoom z + 1 cannot belong to zoom z.
            while (true) {
                int nextZoom = zoom + 1;
                if (tileId < PmTilesUtil.tileIdOffset(nextZoom)) {
                    break;
                }
                zoom = nextZoom;
            }
            // Along the Hilbert curve each zoom step splits a tile into 4 consecutive ids, so
            // shifting a zoom-z position right by 2 bits per level above 6 gives its zoom-6
            // ancestor: position 1000 at zoom 8 becomes 1000 >> 4 = 62.
            long squareId = zoom < 6 ? -1L : (tileId - PmTilesUtil.tileIdOffset(zoom)) >> ((zoom - 6) * 2);
            long key = 64L * squareId + zoom;
            if (key != lastKey) {
                if (!dataBySquare.containsKey(squareId)) {
                    // The IOException sends buildArchive to the root-directory path instead of
                    // failing the extract.
                    throw new IOException("No square for tile " + tileId);
                }
                byte[] squareData = (byte[]) dataBySquare.get(squareId);
                found:
                {
                    // Square data is a sequence of records: one unsigned zoom byte, a 4-byte
                    // big-endian length (ByteBuffer's default order), then that many bytes of
                    // gzip-compressed directory. Records for other zooms are skipped by moving the
                    // position past them.
                    if (squareData != null) {
                        ByteBuffer buffer = ByteBuffer.wrap(squareData);
                        while (buffer.remaining() >= 5) {
                            int entryZoom = buffer.get() & 255;
                            int entryLength = buffer.getInt();
                            // A length that is negative or runs past the data means the square is
                            // cut short; returning 0 abandons everything collected so far,
                            // including tiles already appended.
                            if (entryLength < 0 || entryLength > buffer.remaining()) {
                                ErrorReporter.log("A square of the server ends early");
                                return 0L;
                            }
                            if (entryZoom == zoom) {
                                byte[] entry = new byte[entryLength];
                                buffer.get(entry);
                                directory = PmTilesUtil.decodeDirectory(PmTilesUtil.gunzip(entry));
                                // Only flat directories are handled here; a square whose directory
                                // points to leaf directories makes the whole call return 0.
                                if (!directory.pointsToLeaves()) {
                                    break found;
                                }
                                ErrorReporter.log("A square of the server points to leaves");
                                return 0L;
                            }
                            ((Buffer) buffer).position(buffer.position() + entryLength);
                        }
                        // The while loop exits with 0 to 4 bytes left; any leftover means a record
                        // header was cut short.
                        if (buffer.hasRemaining()) {
                            ErrorReporter.log("A square of the server ends early");
                            return 0L;
                        }
                    }
                    // Reached when the square is null or has no record for this zoom, and the
                    // labelled break skips it when a directory was found. The tiles of that square
                    // and zoom are then left out rather than treated as an error.
                    directory = null;
                }
                // lastKey is updated even when directory is null, so an empty square and zoom is
                // scanned once, not once per tile.
                lastKey = key;
            }
            if (directory != null) {
                collectTileEntry(directory, tileId, foundTileIds, foundOffsets, foundLengths);
            }
        }
        return totalBytes;
    }

    /**
     * Resumes a continuation with a result, choosing between running it now and handing it to its
     * dispatcher. A dispatched continuation whose dispatcher asks for dispatch gets its result and
     * state stored on it and is dispatched. Otherwise it runs on the current thread's event loop:
     * directly if no unconfined run is active, or queued behind the active one. Any other
     * continuation is resumed directly.
     */
    public static final void resumeCoroutine(Continuation continuation, Object result) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            CoroutineDispatcher coroutineDispatcher = dispatchedContinuation.dispatcher;
            ContinuationWrapper continuationWrapper = dispatchedContinuation.continuation;
            Throwable exception = ResultUtils.exceptionOf(result);
            // An exception in the result is stored as a FailureResult; a normal value is stored as
            // it is.
            Object storedResult = exception == null ? result : new FailureResult(exception, false);
            if (isDispatchNeeded(coroutineDispatcher, continuationWrapper.getContext())) {
                // The result and state are written into the continuation before dispatch, because
                // the dispatched run reads them from the object, not from this call.
                dispatchedContinuation.result = storedResult;
                dispatchedContinuation.state = 1;
                dispatchSafely(coroutineDispatcher, continuationWrapper.getContext(), dispatchedContinuation);
                return;
            }
            EventLoop eventLoop = EventLoopHolder.current();
            // A use count of 1L << 32 or more means this thread is already running an unconfined
            // resumption. The continuation is queued instead of nested, which bounds stack depth,
            // and the outer call drains the queue.
            if (eventLoop.useCount >= 4294967296L) {
                dispatchedContinuation.result = storedResult;
                dispatchedContinuation.state = 1;
                TaskQueue taskQueue = eventLoop.unconfinedQueue;
                if (taskQueue == null) {
                    taskQueue = new TaskQueue();
                    eventLoop.unconfinedQueue = taskQueue;
                }
                taskQueue.addLast(dispatchedContinuation);
            } else {
                // Raising the use count marks an unconfined run on this thread, so a resumption
                // nested inside takes the queueing branch above; the finally block lowers it again
                // even when the body throws.
                eventLoop.incrementUseCount(true);
                try {
                    Job job = (Job) continuationWrapper.getContext().get(JobKey.KEY);
                    // If the context's job is no longer active, the continuation is resumed with
                    // the job's cancellation exception instead of the result it was given.
                    if (job != null && !job.isActive()) {
                        dispatchedContinuation.resumeWith(ResultFactory.failure(job.getCancellationException()));
                    } else {
                        Object contextValue = dispatchedContinuation.contextValue;
                        CoroutineContext context = continuationWrapper.getContext();
                        // The context's thread-local state is installed around resumeWith and
                        // restored afterwards; when updateThreadLocalContext found a
                        // ThreadLocalElement that reports itself invalid, the restore is skipped.
                        Object savedState = ListFactory.captureContextState(context, contextValue);
                        ThreadLocalElement threadLocalElement = savedState != ListFactory.NO_STATE ? updateThreadLocalContext(continuationWrapper, context, savedState) : null;
                        try {
                            continuationWrapper.resumeWith(result);
                        } finally {
                            if (threadLocalElement == null || threadLocalElement.isValid()) {
                                ListFactory.restoreContextState(context, savedState);
                            }
                        }
                    }
                    // Runs continuations that nested resumptions queued during the call above,
                    // until the queue is empty.
                    while (eventLoop.processUnconfinedEvent()) {
                    }
                } catch (Throwable e) {
                    // A throwable from the resumed code or the queue drain is passed back into the
                    // continuation instead of propagating to the caller.
                    dispatchedContinuation.resumeWithException(e);
                } finally {
                    eventLoop.decrementUseCount(true);
                }
            }
            return;
        }
        continuation.resumeWith(result);
    }

    /**
     * Runs the dispatcher's dispatch and wraps anything it throws in a DispatchFailureException
     * naming the dispatcher and context; sneakyThrow lets that exception leave unchecked.
     */
    public static final void dispatchSafely(CoroutineDispatcher coroutineDispatcher, CoroutineContext coroutineContext, Runnable runnable) {
        try {
            coroutineDispatcher.dispatch(coroutineContext, runnable);
        } catch (Throwable e) {
            throw sneakyThrow(new DispatchFailureException(e, coroutineDispatcher, coroutineContext));
        }
    }

    /**
     * Same wrapping as dispatchSafely, for the isDispatchNeeded check that resumeCoroutine makes
     * first.
     */
    public static final boolean isDispatchNeeded(CoroutineDispatcher coroutineDispatcher, CoroutineContext coroutineContext) {
        try {
            return coroutineDispatcher.isDispatchNeeded(coroutineContext);
        } catch (Throwable e) {
            throw sneakyThrow(new DispatchFailureException(e, coroutineDispatcher, coroutineContext));
        }
    }

    /**
     * Sets the distance from the view's top edge to the first baseline. From API 28 the platform
     * setter is used. Earlier, top padding is chosen so padding plus the font's top (or ascent
     * when font padding is off) equals height; both metrics are negative. Example: height 40 and
     * top -30 give top padding 10. A height no larger than the font's own top distance leaves the
     * padding as it is. Negative height throws.
     */
    public static void setFirstBaselineToTopHeight(TextView textView, int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            TextApiHelper.setFirstBaselineHeight(textView, height);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int top = textView.getIncludeFontPadding() ? fontMetricsInt.top : fontMetricsInt.ascent;
        if (height > Math.abs(top)) {
            textView.setPadding(textView.getPaddingLeft(), height + top, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }

    /**
     * Mirror of setFirstBaselineToTopHeight for the last baseline and bottom padding, with no
     * API-28 branch. bottom and descent are positive distances below the baseline, so height 20
     * and bottom 8 give bottom padding 12. A height not above the font's own distance leaves the
     * padding unchanged; negative height throws.
     */
    public static void setLastBaselineToBottomHeight(TextView textView, int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int bottom = textView.getIncludeFontPadding() ? fontMetricsInt.bottom : fontMetricsInt.descent;
        if (height > Math.abs(bottom)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), height - bottom);
        }
    }

    /**
     * Reaches the requested line height by adding extra spacing to the font's recommended line
     * spacing, keeping the multiplier at 1. With font spacing 20 px and a request of 28 px the
     * extra is 8; a request below the font spacing gives negative extra and pulls lines closer. An
     * equal value leaves the current spacing untouched.
     */
    public static void setLineHeightPx(TextView textView, int lineHeight) {
        if (lineHeight < 0) {
            throw new IllegalArgumentException();
        }
        int fontHeight = textView.getPaint().getFontMetricsInt(null);
        if (lineHeight != fontHeight) {
            textView.setLineSpacing(lineHeight - fontHeight, 1.0f);
        }
    }

    /**
     * Consumes the rest of the element whose start tag the parser is on, ending on its matching
     * end tag. depth counts open elements: event 2 is START_TAG and 3 is END_TAG in XmlPullParser,
     * and other events are passed over. For <a><b/></a> entered at <a>, depth goes 1, 2, 1, 0.
     */
    public static void skipSubTree(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int next = xmlPullParser.next();
            if (next != 2) {
                if (next == 3) {
                    depth--;
                }
            } else {
                depth++;
            }
        }
    }

    // Halves the box along its longer side until each part holds at most 400000 tiles.
    public static void splitTileBox(TileBox tileBox, ArrayList parts) {
        int zoom = tileBox.maxZoom;
        int[] bounds = PmTilesUtil.tileBounds(tileBox.minLon, tileBox.minLat, tileBox.maxLon, tileBox.maxLat, zoom);
        int columns = bounds[1] - bounds[0] + 1;
        int rows = bounds[3] - bounds[2] + 1;
        // The split is computed on the tile grid of the highest zoom, while the stop test counts
        // tiles over the whole zoom range. A box that is a single tile at that zoom is kept even
        // above the limit, since it cannot be halved further on this grid.
        if (countTilesInZoomRange(tileBox, tileBox.minZoom, tileBox.maxZoom) > 400000 && (columns >= 2 || rows >= 2)) {
            double tilesPerSide = 1 << zoom;
            if (columns >= rows) {
                int firstColumn = bounds[0];
                // Longitude of the west edge of tile column columns / 2 + firstColumn, x / 2^zoom
                // * 360 - 180. At zoom 10 with columns 0 to 3 the split column is 2, giving 2 /
                // 1024 * 360 - 180 = -179.296875.
                double splitLon = (columns / 2 + firstColumn) / tilesPerSide * 360.0 - 180.0;
                splitTileBox(new TileBox(tileBox.minLon, tileBox.minLat, splitLon, tileBox.maxLat, tileBox.minZoom, tileBox.maxZoom), parts);
                splitTileBox(new TileBox(splitLon, tileBox.minLat, tileBox.maxLon, tileBox.maxLat, tileBox.minZoom, tileBox.maxZoom), parts);
                return;
            }
            int firstRow = bounds[2];
            // Inverse Web Mercator: the north edge of tile row y lies at atan(sinh(pi * (1 - 2y /
            // 2^zoom))). Rows count from the north, so the first recursive call takes the northern
            // half.
            double splitLat = Math.toDegrees(Math.atan(Math.sinh((1.0 - (rows / 2 + firstRow) * 2 / tilesPerSide) * Math.PI)));
            splitTileBox(new TileBox(tileBox.minLon, splitLat, tileBox.maxLon, tileBox.maxLat, tileBox.minZoom, tileBox.maxZoom), parts);
            splitTileBox(new TileBox(tileBox.minLon, tileBox.minLat, tileBox.maxLon, splitLat, tileBox.minZoom, tileBox.maxZoom), parts);
            return;
        }
        // Boxes are appended depth first, so at each split the western or northern half's parts
        // come before the other half's.
        parts.add(tileBox);
    }

    /**
     * Starts a service with the wakeful extra set on its intent and takes the shared wake lock for
     * it. The lock is acquired only when the service was found and the intent was not already
     * marked, so resending a marked intent does not acquire twice. When startService returns null
     * nothing is acquired, null is returned, and the intent keeps the extra. clearWakefulIntent is
     * the matching release.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (lock) {
            initWakeLockManager(context);
            boolean wasWakeful = intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
            intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", true);
            ComponentName componentName = context.startService(intent);
            if (componentName != null) {
                if (!wasWakeful) {
                    wakeLockManager.acquire();
                }
                return componentName;
            }
        }
        return null;
    }

    /**
     * Throws a ClassCastException worded "X cannot be cast to T", naming the value's runtime class
     * or "null". It never returns, which checkFunctionType relies on.
     */
    public static void throwClassCast(String targetType, Object value) {
        String name;
        if (value == null) {
            name = "null";
        } else {
            name = value.getClass().getName();
        }
        ClassCastException classCastException = new ClassCastException(name + " cannot be cast to " + targetType);
        ListFactory.trimStackTrace(classCastException, AppUtils.class.getName());
        throw classCastException;
    }

    /**
     * Sums, for each zoom in the inclusive range, the tiles in the rectangle covering the box.
     * Example: 2 by 3 tiles at zoom 10 and 4 by 5 at zoom 11 count 6 + 20 = 26. Products are taken
     * in long because one zoom alone can exceed int: 65536 by 65536 tiles at zoom 16 is 2^32. A
     * minZoom above maxZoom gives 0.
     */
    public static long countTilesInZoomRange(TileBox tileBox, int minZoom, int maxZoom) {
        long count = 0;
        for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
            int[] bounds = PmTilesUtil.tileBounds(tileBox.minLon, tileBox.minLat, tileBox.maxLon, tileBox.maxLat, zoom);
            count += ((long) ((bounds[1] - bounds[0]) + 1)) * ((long) ((bounds[3] - bounds[2]) + 1));
        }
        return count;
    }

    /**
     * Returns the value held by a CompletedResultWrapper when it has one; a wrapper with a null
     * value, and any other object, come back unchanged.
     */
    public static final Object unwrapCompletedResult(Object obj) {
        CompletedResultWrapper wrapper = obj instanceof CompletedResultWrapper ? (CompletedResultWrapper) obj : null;
        if (wrapper != null) {
            CompletedValue value = wrapper.value;
            if (value != null) {
                return value;
            }
        }
        return obj;
    }

    /**
     * Undoes wrapActionModeCallback: from API 26 a wrapper yields its delegate, and any other
     * callback, null included, is returned as it is.
     */
    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        return ((callback instanceof ActionModeCallbackWrapper) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? ((ActionModeCallbackWrapper) callback).delegate : callback;
    }

    /**
     * Finds the ThreadLocalElement above a resuming continuation and passes it the context and
     * state. Returns null when there is no node, when the context has no ThreadLocalKey element,
     * when a ContinuationMarker is met first, or when the parent chain ends. The search for an
     * element starts at node's parent; node itself is checked only against the marker.
     * resumeCoroutine uses the result to decide whether to restore the thread context.
     */
    public static final ThreadLocalElement updateThreadLocalContext(ContinuationWrapper node, CoroutineContext ctx, Object state) {
        if (node == null || ctx.get(ThreadLocalKey.KEY) == null) {
            return null;
        }
        StackFrame frame = node;
        do {
            if (frame instanceof ContinuationMarker) {
                return null;
            }
            frame = frame.getParent();
            if (frame == null) {
                return null;
            }
        } while (!(frame instanceof ThreadLocalElement));
        ThreadLocalElement element = (ThreadLocalElement) frame;
        element.updateThreadContext(ctx, state);
        return element;
    }

    /**
     * Wraps the callback only on API 26 and 27, pairing it with the TextView. Null, callbacks
     * already wrapped, and all other API levels pass through, so a callback is never wrapped
     * twice.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 || (callback instanceof ActionModeCallbackWrapper) || callback == null) ? callback : new ActionModeCallbackWrapper(callback, textView);
    }

    /**
     * Saves download progress as three properties, fingerprint, chunks and bytes, which
     * downloadArchive reads back on a later run. The file is written in full under a .tmp name and
     * then renamed over the target, so a crash during the write leaves the previous state file in
     * place. If the rename fails the state is only logged as not written and the temporary file
     * stays.
     */
    public static void writeDownloadState(File file, String fingerprint, int chunks, long bytes) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("fingerprint", fingerprint);
        properties.setProperty("chunks", Integer.toString(chunks));
        properties.setProperty("bytes", Long.toString(bytes));
        File tempFile = new File(file.getPath() + ".tmp");
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
            properties.store(fileOutputStream, null);
        }
        if (tempFile.renameTo(file)) {
            return;
        }
        ErrorReporter.log("state not written");
    }

    /**
     * Writes the lowest byteCount bytes of value, least significant first: 0x1234 with byteCount 2
     * writes 0x34 then 0x12. Higher bytes are dropped, so 0x12345 with byteCount 2 writes 0x45,
     * 0x23.
     */
    public static void writeLongLittleEndian(ByteArrayOutputStream byteArrayOutputStream, long value, int byteCount) throws IOException {
        byte[] bytes = new byte[byteCount];
        for (int index = 0; index < byteCount; index++) {
            bytes[index] = (byte) ((value >> (index * 8)) & 255);
        }
        byteArrayOutputStream.write(bytes);
    }

    /**
     * Keeps only the low 16 bits of value.
     */
    public static void writeShortLittleEndian(ByteArrayOutputStream byteArrayOutputStream, int value) throws IOException {
        writeLongLittleEndian(byteArrayOutputStream, value, 2);
    }

    /**
     * Passes for 0 <= index < size and throws otherwise. A negative index is reported as such
     * before size is looked at; for a non-negative index a negative size throws
     * IllegalArgumentException instead. Example: index 5 with size 3 gives "index (5) must be less
     * than size (3)".
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            message = Coroutines.format("%s (%s) must be less than size (%s)", new Object[]{"index", Integer.valueOf(index), Integer.valueOf(size)});
        } else {
            message = Coroutines.format("%s (%s) must not be negative", new Object[]{"index", Integer.valueOf(index)});
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Accepts 0 <= start <= end <= size. On failure the message names the first problem found:
     * start out of range, then end out of range, then end before start. Example: start 4, end 2,
     * size 5 passes both range checks and reports "end index (2) must not be less than start index
     * (4)"; start 6, end 7, size 5 reports the start index.
     */
    public static void checkRangeBounds(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            if (start < 0 || start > size) {
                throw new IndexOutOfBoundsException(boundsErrorMessage(start, "start index", size));
            }
            if (end < 0 || end > size) {
                throw new IndexOutOfBoundsException(boundsErrorMessage(end, "end index", size));
            }
            throw new IndexOutOfBoundsException(Coroutines.format("end index (%s) must not be less than start index (%s)", new Object[]{Integer.valueOf(end), Integer.valueOf(start)}));
        }
    }

    /**
     * Checks that a non-null value is a function object of the given arity; null passes. The value
     * must carry FunctionMarker, and its arity comes from FunctionBase when it is one, otherwise
     * from which of Function0 to Function3 it implements, and -1 when none. A mismatch throws a
     * ClassCastException naming kotlin.jvm.functions.Function plus the arity.
     */
    public static void checkFunctionType(int arity, Object obj) {
        if (obj != null && (!(obj instanceof FunctionMarker) || (obj instanceof FunctionBase ? ((FunctionBase) obj).getArity()
                : obj instanceof Function0 ? 0 : obj instanceof Function1 ? 1 : obj instanceof Function2 ? 2 : obj instanceof Function3 ? 3 : -1) != arity)) {
            throwClassCast("kotlin.jvm.functions.Function" + arity, obj);
            // Never reached, since throwClassCast always throws; the statement only ends the
            // branch for the compiler.
            throw null;
        }
    }

    /**
     * Builds the message for one out-of-range index: a negative index is reported without looking
     * at size, and a negative size is itself an error. Example: end index 9 with size 5 gives "end
     * index (9) must not be greater than size (5)".
     */
    public static String boundsErrorMessage(int index, String description, int size) {
        if (index < 0) {
            return Coroutines.format("%s (%s) must not be negative", new Object[]{description, Integer.valueOf(index)});
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return Coroutines.format("%s (%s) must not be greater than size (%s)", new Object[]{description, Integer.valueOf(index), Integer.valueOf(size)});
    }

    /**
     * Serializes notifications into {"notifications": [...]} in the shape parseNotificationOptions
     * reads. Every entry gets id, title, body, extra and both exactness flags; sound, badge and
     * foreground are written only when set, which keeps their absence distinct from false or 0 on
     * the next parse. A schedule, when present, carries at, every, count, on and repeats.
     */
    public static JsonObjectBuilder buildNotificationsJson(ArrayList arrayList) {
        JsonObjectBuilder result = new JsonObjectBuilder();
        JSONArray notifications = new JsonArrayWrapper();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            NotificationData notificationData = (NotificationData) it.next();
            JsonObjectBuilder notificationJson = new JsonObjectBuilder();
            notificationJson.putValue("id", notificationData.id);
            notificationJson.putString("title", notificationData.title);
            notificationJson.putString("body", notificationData.body);
            NotificationSchedule notificationSchedule = notificationData.schedule;
            if (notificationSchedule != null) {
                JsonObjectBuilder scheduleJson = new JsonObjectBuilder();
                scheduleJson.putValue("at", notificationSchedule.at);
                scheduleJson.putString("every", notificationSchedule.every);
                // putInt takes the value before the key, unlike putValue and putString.
                scheduleJson.putInt(notificationSchedule.count, "count");
                JsonObjectBuilder source = notificationSchedule.source;
                JsonObjectBuilder on = null;
                try {
                    // "on" is copied from the schedule's raw source JSON rather than rebuilt from
                    // its parsed ScheduleDate; a lookup error leaves it null.
                    on = source.getObject("on", null);
                } catch (JSONException e) {
                }
                scheduleJson.putValue("on", on);
                // repeats is written true only for Boolean.TRUE, so null and false both become
                // false.
                scheduleJson.putBoolean("repeats", ListFactory.areEqual(notificationSchedule.repeats, Boolean.TRUE));
                notificationJson.putValue("schedule", scheduleJson);
            }
            notificationJson.putValue("extra", notificationData.extra);
            String sound = notificationData.sound;
            if (sound != null) {
                notificationJson.putString("sound", sound);
            }
            Number badge = notificationData.badge;
            if (badge != null) {
                notificationJson.putInt(badge.intValue(), "badge");
            }
            Boolean foreground = notificationData.foreground;
            if (foreground != null) {
                notificationJson.putBoolean("foreground", foreground);
            }
            notificationJson.putBoolean("isExactNotification", notificationData.isExactNotification);
            notificationJson.putBoolean("isExactMandatory", notificationData.isExactMandatory);
            notifications.put(notificationJson);
        }
        result.putValue("notifications", notifications);
        return result;
    }

    /**
     * Builds NotificationData from one notification's JSON, keeping the raw text as rawJson.
     * Missing keys fall back to defaults: autoCancel and isExactNotification true, the other flags
     * false, schedule count 1, strings null. Lookups that fail with JSONException are swallowed
     * and leave the field at its default, except extra, which is rethrown unchecked, and the at
     * date, whose ParseException reaches the caller.
     */
    public static NotificationData parseNotificationOptions(JsonObjectBuilder jsonObjectBuilder) throws ParseException {
        NotificationData notificationData = new NotificationData();
        notificationData.autoCancel = true;
        notificationData.isExactNotification = true;
        notificationData.rawJson = jsonObjectBuilder.toString();
        notificationData.id = jsonObjectBuilder.getInteger("id", null);
        notificationData.body = jsonObjectBuilder.getString("body", null);
        notificationData.largeBody = jsonObjectBuilder.getString("largeBody", null);
        notificationData.summaryText = jsonObjectBuilder.getString("summaryText", null);
        notificationData.actionTypeId = jsonObjectBuilder.getString("actionTypeId", null);
        notificationData.group = jsonObjectBuilder.getString("group", null);
        notificationData.sound = jsonObjectBuilder.getString("sound", null);
        notificationData.title = jsonObjectBuilder.getString("title", null);
        notificationData.smallIcon = ListFactory.parseIcon(jsonObjectBuilder.getString("smallIcon", null));
        notificationData.largeIcon = ListFactory.parseIcon(jsonObjectBuilder.getString("largeIcon", null));
        notificationData.iconColor = jsonObjectBuilder.getString("iconColor", null);
        ArrayList attachments = new ArrayList();
        JSONArray attachmentArray = null;
        try {
            // A missing or non-array "attachments" value lands in the catch, leaving an empty
            // attachment list.
            attachmentArray = jsonObjectBuilder.getJSONArray("attachments");
        } catch (Exception e) {
        }
        if (attachmentArray != null) {
            int length = attachmentArray.length();
            for (int index = 0; index < length; index++) {
                // One attachment per array element; elements that are not JSON objects are
                // skipped, and a failed id, url or options lookup leaves that field unset while
                // the attachment is still added.
                BridgeLog attachment = new BridgeLog(19);
                JSONObject attachmentObject = null;
                try {
                    attachmentObject = attachmentArray.getJSONObject(index);
                } catch (JSONException e) {
                }
                if (attachmentObject != null) {
                    JsonObjectBuilder attachmentJson = null;
                    try {
                        attachmentJson = JsonObjectBuilder.from(attachmentObject);
                    } catch (JSONException e) {
                    }
                    if (attachmentJson != null) {
                        attachment.id = attachmentJson.getString("id", null);
                    }
                    if (attachmentJson != null) {
                        attachment.url = attachmentJson.getString("url", null);
                    }
                    if (attachmentJson != null) {
                        try {
                            attachment.options = attachmentJson.getJSONObject("options");
                        } catch (JSONException e) {
                        }
                    }
                    attachments.add(attachment);
                }
            }
        }
        notificationData.attachments = attachments;
        Boolean groupSummary = jsonObjectBuilder.getBoolean("groupSummary", false);
        // getBoolean may return null, so each flag is unboxed with the same default as its
        // fallback.
        notificationData.groupSummary = groupSummary != null ? groupSummary.booleanValue() : false;
        notificationData.channelId = jsonObjectBuilder.getString("channelId", null);
        JsonObjectBuilder scheduleJson = null;
        try {
            scheduleJson = jsonObjectBuilder.getObject("schedule", null);
        } catch (JSONException e) {
        }
        if (scheduleJson != null) {
            NotificationSchedule notificationSchedule = new NotificationSchedule();
            notificationSchedule.count = 1;
            notificationSchedule.source = scheduleJson;
            notificationSchedule.every = scheduleJson.getString("every", null);
            Integer count = scheduleJson.getInteger("count", 1);
            notificationSchedule.count = count != null ? count.intValue() : 1;
            notificationSchedule.repeats = scheduleJson.getBoolean("repeats", null);
            String at = scheduleJson.getString("at", null);
            if (at != null) {
                // The pattern needs milliseconds and a literal trailing Z, read as UTC; a
                // timestamp without the fraction part throws ParseException, which
                // parseNotifications reports as INVALID_DATE_FORMAT.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                notificationSchedule.at = dateFormat.parse(at);
            }
            JsonObjectBuilder onJson = null;
            try {
                onJson = scheduleJson.getObject("on", null);
            } catch (JSONException e) {
            }
            if (onJson != null) {
                // Each field of "on" stays null when absent, so a ScheduleDate can name only some
                // of them, such as hour and minute.
                ScheduleDate scheduleDate = new ScheduleDate();
                scheduleDate.year = onJson.getInteger("year", null);
                scheduleDate.month = onJson.getInteger("month", null);
                scheduleDate.day = onJson.getInteger("day", null);
                scheduleDate.weekday = onJson.getInteger("weekday", null);
                scheduleDate.hour = onJson.getInteger("hour", null);
                scheduleDate.minute = onJson.getInteger("minute", null);
                scheduleDate.second = onJson.getInteger("second", null);
                notificationSchedule.on = scheduleDate;
            }
            Boolean allowWhileIdle = scheduleJson.getBoolean("allowWhileIdle", false);
            notificationSchedule.allowWhileIdle = allowWhileIdle != null ? allowWhileIdle.booleanValue() : false;
            notificationData.schedule = notificationSchedule;
        }
        try {
            // An absent key and an explicit JSON null both give a null extra; any other value is
            // kept as the raw JSON value.
            notificationData.extra = (!jsonObjectBuilder.has("extra") || jsonObjectBuilder.isNull("extra")) ? null : jsonObjectBuilder.get("extra");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        Boolean ongoing = jsonObjectBuilder.getBoolean("ongoing", false);
        notificationData.ongoing = ongoing != null ? ongoing.booleanValue() : false;
        Boolean autoCancel = jsonObjectBuilder.getBoolean("autoCancel", true);
        notificationData.autoCancel = autoCancel != null ? autoCancel.booleanValue() : true;
        // badge and foreground are assigned only when their keys exist, so an absent key stays
        // null and buildNotificationsJson leaves it out.
        if (jsonObjectBuilder.has("badge")) {
            notificationData.badge = jsonObjectBuilder.getInteger("badge", null);
        }
        if (jsonObjectBuilder.has("foreground")) {
            notificationData.foreground = jsonObjectBuilder.getBoolean("foreground", false);
        }
        Boolean isExactNotification = jsonObjectBuilder.getBoolean("isExactNotification", true);
        notificationData.isExactNotification = isExactNotification != null ? isExactNotification.booleanValue() : true;
        Boolean isExactMandatory = jsonObjectBuilder.getBoolean("isExactMandatory", false);
        notificationData.isExactMandatory = isExactMandatory != null ? isExactMandatory.booleanValue() : false;
        Boolean cancelled = jsonObjectBuilder.getBoolean("cancelled", false);
        notificationData.cancelled = cancelled != null ? cancelled.booleanValue() : false;
        try {
            // Any failure here, a missing key or an item that is not a string, is swallowed and
            // leaves inboxList unassigned rather than partly filled.
            JSONArray inboxArray = jsonObjectBuilder.getJSONArray("inboxList");
            if (inboxArray != null) {
                ArrayList inboxList = new ArrayList();
                int length = inboxArray.length();
                for (int index = 0; index < length; index++) {
                    inboxList.add(inboxArray.getString(index));
                }
                notificationData.inboxList = inboxList;
            }
        } catch (Exception e) {
        }
        return notificationData;
    }

    /**
     * Reads the call's "notifications" array and parses every element, stopping at the first
     * problem: it reports one NotificationError on the call and returns null. The checks run in
     * order: the array exists, converts to a list, each element has an "id" that fits in an int
     * (2147483648 is rejected as IDENTIFIER_NOT_INT), and each "at" date parses. A missing or
     * non-numeric id gives INVALID_JSON.
     */
    public static ArrayList parseNotifications(PluginCall pluginCall) {
        JsonArrayWrapper notifications = pluginCall.getArray("notifications", null);
        if (notifications == null) {
            NotificationError.INVALID_NOTIFICATIONS_ARRAY.report(pluginCall);
            return null;
        }
        ArrayList result = new ArrayList(notifications.length());
        ArrayList objects;
        try {
            objects = notifications.toList();
        } catch (JSONException e) {
            NotificationError.INVALID_NOTIFICATION_FORMAT.report(pluginCall);
            return null;
        }
        Iterator it = objects.iterator();
        while (it.hasNext()) {
            JSONObject jsonObject = (JSONObject) it.next();
            JsonObjectBuilder notificationJson;
            try {
                long id = jsonObject.getLong("id");
                if (id > Integer.MAX_VALUE || id < Integer.MIN_VALUE) {
                    NotificationError.IDENTIFIER_NOT_INT.report(pluginCall);
                    return null;
                }
                notificationJson = JsonObjectBuilder.from(jsonObject);
            } catch (JSONException e) {
                NotificationError.INVALID_JSON.report(pluginCall, e);
                return null;
            }
            try {
                result.add(parseNotificationOptions(notificationJson));
            } catch (ParseException e) {
                NotificationError.INVALID_DATE_FORMAT.report(pluginCall, e);
                return null;
            }
        }
        return result;
    }

    /**
     * Creates the shared manager on first use and marks it initialized under the manager's own
     * lock. It takes no lock around the null check itself; startWakefulService calls it while
     * holding lock.
     */
    public static void initWakeLockManager(Context context) {
        if (wakeLockManager == null) {
            WakeLockManager manager = new WakeLockManager(context);
            wakeLockManager = manager;
            synchronized (manager.lock) {
                manager.initialized = true;
            }
        }
    }

    /**
     * Reports message as a fatal error when value is null and returns quietly otherwise; what
     * follows the report is up to ErrorReporter.fatal.
     */
    public static void checkNotNullMessage(String message, Object value) {
        if (value != null) {
            return;
        }
        ErrorReporter.fatal(message);
    }

    /**
     * Answers with PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. Below API 33
     * POST_NOTIFICATIONS is not a runtime permission, so its state is taken from whether
     * notifications are enabled for the app; every other permission is checked for this process's
     * pid and uid.
     */
    public static int checkPermissionGranted(Context context, String permission) {
        if (permission != null) {
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                if (new NotificationManagerWrapper(context).manager.areNotificationsEnabled()) {
                    return PackageManager.PERMISSION_GRANTED;
                }
                return PackageManager.PERMISSION_DENIED;
            }
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
        ErrorReporter.fatal("permission must be non-null");
        return 0;
    }

    /**
     * Releases the wake lock for an intent started by startWakefulService. The extra is cleared
     * before the release, so calling this twice with the same intent releases only once, and an
     * intent that never got the extra releases nothing.
     */
    public static void clearWakefulIntent(Intent intent) {
        synchronized (lock) {
            if (wakeLockManager != null && intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false)) {
                intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
                wakeLockManager.release();
            }
        }
    }

    /**
     * Compresses into a zlib stream at level 1, the fastest setting. Closing the
     * DeflaterOutputStream finishes the stream, but a Deflater supplied by the caller is not ended
     * by it, so end() in finally frees its native memory.
     */
    public static byte[] deflate(byte[] bytes) throws IOException {
        Deflater deflater = new Deflater(1);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater)) {
            deflaterOutputStream.write(bytes);
        } finally {
            deflater.end();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Looks for a content provider that answers the LOAD_EMOJI_FONT intent and belongs to a system
     * app, then builds a font request bound to that provider's authority, package and signing
     * certificates. Returns null when no such provider exists or its package cannot be found when
     * reading signatures. The loader is chosen by API level and supplies those signatures.
     */
    public static EmojiConfig loadEmojiFontConfig(Context context) {
        EmojiFontLoader fontLoader = Build.VERSION.SDK_INT >= 28 ? new EmojiFontLoaderApi28(14) : new EmojiFontLoader(14);
        PackageManager packageManager = context.getPackageManager();
        checkNotNullMessage("Package manager required to locate emoji font provider", packageManager);
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        ProviderInfo providerInfo = null;
        Iterator<ResolveInfo> iterator = packageManager.queryIntentContentProviders(intent, 0).iterator();
        while (iterator.hasNext()) {
            ProviderInfo candidate = iterator.next().providerInfo;
            if (candidate == null) {
                continue;
            }
            ApplicationInfo applicationInfo = candidate.applicationInfo;
            // Only a provider from a system app is trusted.
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                providerInfo = candidate;
                break;
            }
        }
        FontRequest fontRequest;
        if (providerInfo != null) {
            try {
                String authority = providerInfo.authority;
                String packageName = providerInfo.packageName;
                Signature[] signatures = fontLoader.getSignatures(packageManager, packageName);
                ArrayList certificates = new ArrayList();
                // All signatures of the package go into one list, passed as the single certificate
                // set of the request.
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                fontRequest = new FontRequest(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(certificates), null, null);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                fontRequest = null;
            }
        } else {
            fontRequest = null;
        }
        return fontRequest != null ? new EmojiConfig(new EmojiFontConfigLoader(context, fontRequest)) : null;
    }

    public static ValueGroup createValueGroup(StartValue firstStart, StartValue secondStart, EndValue firstEnd, EndValue secondEnd) {
        return new ValueGroup(firstStart, secondStart, firstEnd, secondEnd);
    }

    /**
     * Deletes a file or a directory tree depth first. A child that fails does not stop its
     * siblings from being tried, and the result is true only when every child and the directory
     * itself were deleted. A directory whose listing fails returns false with nothing deleted.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            boolean allDeleted = true;
            for (File child : files) {
                if (!deleteRecursively(child) || !allDeleted) {
                    allDeleted = false;
                }
            }
            return file.delete() && allDeleted;
        }
        return file.delete();
    }

    /**
     * Below API 28, tracks unhandled key events for a view through an UnhandledKeyManager kept in
     * the view's tag and created on first use. The same KeyEvent object is handled once: the
     * manager keeps a weak reference to the last event, and a repeated call with it returns false.
     * Key codes map to weak view references. From API 28 the method returns false.
     */
    public static boolean dispatchUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        if (Build.VERSION.SDK_INT < 28) {
            UnhandledKeyManager manager = (UnhandledKeyManager) view.getTag(R.id.tag_unhandled_key_event_manager);
            Reference reference = null;
            if (manager == null) {
                manager = new UnhandledKeyManager();
                manager.viewsWithListeners = null;
                manager.keyToViews = null;
                manager.lastEvent = null;
                view.setTag(R.id.tag_unhandled_key_event_manager, manager);
            }
            Reference lastEvent = manager.lastEvent;
            if (lastEvent == null || lastEvent.get() != keyEvent) {
                // A weak reference lets the event be collected after dispatch even though the
                // manager lives on in the view's tag.
                manager.lastEvent = new WeakReference<>(keyEvent);
                if (manager.keyToViews == null) {
                    manager.keyToViews = new SparseArray<>();
                }
                SparseArray keyToViews = manager.keyToViews;
                // On key up, the mapping for the key code is removed after use.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    int index = keyToViews.indexOfKey(keyEvent.getKeyCode());
                    if (index >= 0) {
                        reference = (WeakReference) keyToViews.valueAt(index);
                        keyToViews.removeAt(index);
                    }
                }
                if (reference == null) {
                    reference = (WeakReference) keyToViews.get(keyEvent.getKeyCode());
                }
                if (reference != null) {
                    View target = (View) reference.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                        if (listeners != null) {
                            int last = listeners.size() - 1;
                            if (last >= 0) {
                                ErrorReporter.fail();
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches a key event step by step on releases below API 28; a null dispatcher gives false,
     * and from API 28 the dispatcher handles it directly. For an Activity the order is
     * onUserInteraction, the action bar's menu key handler, the window, the decor view's
     * consumers, then KeyEvent.dispatch to the activity. For a Dialog it is its OnKeyListener,
     * then the same window path. Any other callback tries the view, then the dispatcher.
     */
    public static boolean dispatchKeyEventCompat(KeyDispatcher keyDispatcher, View view, Window.Callback callback, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyDispatcher == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return keyDispatcher.dispatchKeyEvent(keyEvent);
        }
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();
            // The menu key is offered to the action bar first.
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                ActionBar actionBar = activity.getActionBar();
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                    if (!menuKeyMethodLookedUp) {
                        try {
                            // Looked up on the action bar's runtime class; the lookup runs once
                            // and its outcome, found or not, is cached in the static fields.
                            menuKeyMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException e) {
                        }
                        menuKeyMethodLookedUp = true;
                    }
                    Method method = menuKeyMethod;
                    if (method != null) {
                        try {
                            // A null result leaves handled false; reflection failures are ignored
                            // and the event continues down the normal path.
                            Object result = method.invoke(actionBar, keyEvent);
                            if (result != null) {
                                handled = (Boolean) result;
                            }
                        } catch (IllegalAccessException | InvocationTargetException e) {
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
            }
            if (!window.superDispatchKeyEvent(keyEvent)) {
                View decorView = window.getDecorView();
                if (KeyEventHelper.consumesKey(decorView, keyEvent)) {
                    return true;
                }
                // KeyEvent.dispatch calls the activity's onKeyDown, onKeyUp and related callbacks,
                // using the decor view's dispatcher state so long presses are tracked; a null
                // decor view dispatches without that state.
                return keyEvent.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null, activity);
            }
            return true;
        }
        if (!(callback instanceof Dialog)) {
            if (view == null || !KeyEventHelper.consumesKey(view, keyEvent)) {
                return keyDispatcher.dispatchKeyEvent(keyEvent);
            }
            return true;
        }
        Dialog dialog = (Dialog) callback;
        if (!dialogListenerFieldLookedUp) {
            try {
                // mOnKeyListener is private to Dialog, so it is read reflectively after
                // setAccessible; if the field is missing, the cached null means no listener is
                // consulted.
                dialogListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                dialogListenerField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            dialogListenerFieldLookedUp = true;
        }
        Field field = dialogListenerField;
        DialogInterface.OnKeyListener onKeyListener;
        if (field != null) {
            try {
                onKeyListener = (DialogInterface.OnKeyListener) field.get(dialog);
            } catch (IllegalAccessException e) {
                onKeyListener = null;
            }
        } else {
            onKeyListener = null;
        }
        if (onKeyListener != null && onKeyListener.onKey(dialog, keyEvent.getKeyCode(), keyEvent)) {
            return true;
        }
        Window dialogWindow = dialog.getWindow();
        if (!dialogWindow.superDispatchKeyEvent(keyEvent)) {
            View decorView = dialogWindow.getDecorView();
            if (KeyEventHelper.consumesKey(decorView, keyEvent)) {
                return true;
            }
            return keyEvent.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : null, dialog);
        }
        return true;
    }

    /**
     * Downloads the tile bytes listed in tileData into file, resuming earlier attempts. Tiles are
     * grouped into chunks, fetched by up to six threads with at most twelve chunks outstanding,
     * and appended in order to file.part after the archive header. Progress goes to
     * file.part.state and is reused on a later run only when the part file exists and the
     * fingerprint matches. When the written byte count equals tileData.tileBytes, the part file
     * replaces file.
     */
    public static void downloadArchive(RangeDownloader rangeDownloader, TileData tileData, File file, ByteProgress byteProgress, CancelFlag cancelFlag) throws IOException {
        rangeDownloader.etag = tileData.etag;
        rangeDownloader.totalLength = tileData.totalLength;
        File partFile = new File(file.getPath() + ".part");
        File stateFile = new File(file.getPath() + ".part.state");
        // Tiles that lie close together are fetched as one chunk.
        ArrayList chunkStarts = new ArrayList();
        long chunkStart = -1L;
        long chunkEnd = -1L;
        for (int index = 0; index < tileData.offsets.length; index++) {
            long start = tileData.offsets[index];
            long end = start + tileData.lengths[index];
            // A tile joins the current chunk while its gap from the chunk's end is at most 256 KiB
            // and the chunk would span at most 2 MiB. Example: tiles at [0, 100000) and [300000,
            // 400000) merge, with gap 200000 and span 400000; a next tile starting at 700000 opens
            // a new chunk, its gap being 300000.
            if (chunkStart >= 0L && (start - chunkEnd <= 262144 && end - chunkStart <= 2097152)) {
                chunkEnd = Math.max(chunkEnd, end);
            } else {
                chunkStarts.add(Integer.valueOf(index));
                chunkEnd = end;
                chunkStart = start;
            }
        }
        // A trailing sentinel makes chunk i cover tile indices chunkBounds[i] to chunkBounds[i +
        // 1] - 1, so chunkCount is one less than the bound count; with no tiles there are zero
        // chunks.
        chunkStarts.add(Integer.valueOf(tileData.offsets.length));
        int boundCount = chunkStarts.size();
        int[] chunkBounds = new int[boundCount];
        for (int index = 0; index < boundCount; index++) {
            chunkBounds[index] = (Integer) chunkStarts.get(index);
        }
        int chunkCount = boundCount - 1;
        Properties properties = new Properties();
        if (stateFile.isFile()) {
            try (FileInputStream fileInputStream = new FileInputStream(stateFile)) {
                properties.load(fileInputStream);
            } catch (IOException e) {
                // An unreadable state file is treated as missing, so the download starts over
                // rather than failing.
                properties.clear();
            }
        }
        int doneChunks;
        long written;
        if (partFile.isFile() && tileData.fingerprint.equals(properties.getProperty("fingerprint"))) {
            written = 0L;
            try {
                doneChunks = Integer.parseInt(properties.getProperty("chunks", "0"));
                written = Long.parseLong(properties.getProperty("bytes", "0"));
            } catch (NumberFormatException e) {
                doneChunks = 0;
            }
            // Saved progress is dropped if it claims more chunks than the plan has, or if the part
            // file is shorter than header plus saved bytes, meaning the bytes it counts are not
            // all on disk.
            if (doneChunks > chunkCount || partFile.length() < tileData.archiveSize + written) {
                doneChunks = 0;
                written = 0L;
            }
        } else {
            doneChunks = 0;
            written = 0L;
        }
        // Reported once before fetching, so a resumed run starts from the saved byte count.
        byteProgress.report(written, tileData.tileBytes);
        ExecutorService service = Executors.newFixedThreadPool(6);
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(partFile, "rw")) {
            randomAccessFile.seek(0L);
            // The header section is rewritten on each run; setLength then cuts anything written
            // after the last saved state, and the seek places the next write right after the bytes
            // the state counts.
            randomAccessFile.write(tileData.headerBytes);
            randomAccessFile.setLength(tileData.archiveSize + written);
            randomAccessFile.seek(tileData.archiveSize + written);
            ArrayList futures = new ArrayList();
            long lastSave = System.currentTimeMillis();
            int submitted = doneChunks;
            int completed = doneChunks;
            // submitted counts chunks handed to the pool, completed counts chunks written, and
            // savedChunks the chunk count in the last saved state; all start at the resumed chunk.
            int savedChunks = completed;
            // Up to 12 chunks are in flight; the state is saved every two seconds so the download can resume.
            while (completed < chunkCount) {
                try {
                    // Chunks are written in submission order because futures is consumed from the
                    // front, so a fast later chunk waits for an earlier one. Example: resuming at
                    // chunk 3 of 20, chunks 3 to 14 are submitted first, and chunk 15 goes in only
                    // once chunk 3 is written.
                    if (submitted >= chunkCount || submitted >= completed + 12) {
                        byte[] data;
                        try {
                            data = (byte[]) ((Future) futures.remove(0)).get();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new CancelledException();
                        } catch (ExecutionException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof IOException) {
                                throw ((IOException) cause);
                            }
                            throw new IOException(cause);
                        }
                        randomAccessFile.write(data);
                        written += data.length;
                        completed++;
                        byteProgress.report(written, tileData.tileBytes);
                        long now = System.currentTimeMillis();
                        if (now - lastSave > 2000L) {
                            // The sync comes before the state write, so a saved state never counts
                            // bytes that were not yet on disk.
                            randomAccessFile.getFD().sync();
                            writeDownloadState(stateFile, tileData.fingerprint, completed, written);
                            lastSave = now;
                            savedChunks = completed;
                        }
                    } else {
                        futures.add(service.submit(new TileChunkFetchTask(rangeDownloader, tileData, chunkBounds, submitted, cancelFlag)));
                        submitted++;
                    }
                } catch (Throwable e) {
                    // Any failure, cancellation included, saves progress not yet recorded before
                    // rethrowing, so the next run resumes from the last written chunk; an error
                    // while saving is dropped so the original failure is the one thrown.
                    if (completed > savedChunks) {
                        try {
                            randomAccessFile.getFD().sync();
                            writeDownloadState(stateFile, tileData.fingerprint, completed, written);
                        } catch (IOException ignored) {
                        }
                    }
                    throw sneakyThrow(e);
                }
            }
            if (completed > savedChunks) {
                try {
                    randomAccessFile.getFD().sync();
                    writeDownloadState(stateFile, tileData.fingerprint, completed, written);
                } catch (IOException ignored) {
                }
            }
            // A mismatch means the fetched chunks did not add up to the planned tile bytes; the
            // part and state files stay for a later attempt.
            if (written != tileData.tileBytes) {
                throw new IOException("The download is " + written + " bytes, " + tileData.tileBytes + " were planned");
            }
            randomAccessFile.getFD().sync();
        } finally {
            service.shutdownNow();
        }
        // An existing target is deleted before the rename; if either step fails the result is only
        // logged and the part file remains.
        if (file.exists() && !file.delete()) {
            ErrorReporter.logPair("Could not replace ", file.getName());
            return;
        }
        if (partFile.renameTo(file)) {
            // The state file is removed only once the part file has become the target.
            stateFile.delete();
            return;
        }
        ErrorReporter.logPair("Could not finish ", file.getName());
    }

    /**
     * Compares two characters, optionally ignoring case: equal characters match, then their
     * upper-case forms, then the lower-case forms of those upper-case forms, which also catches
     * characters whose upper-case forms differ but fold to the same lower case. Example: 'a' and
     * 'A' match through the upper-case check.
     */
    public static final boolean regionMatchesChar(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }

    /**
     * Obtains the WebView provider's factory object as an InvocationHandler. The provider's class
     * loader comes from WebView.getWebViewClassLoader from API 28, and before that from the class
     * of the object returned by WebView's private static getFactory, read through reflection. A
     * glue class is loaded from that loader without being initialized until its static
     * createWebViewProviderFactory is called. A failed getFactory step is logged and yields null;
     * failures in the last step are thrown.
     */
    public static InvocationHandler loadWebViewProviderFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader webViewClassLoader;
        if (Build.VERSION.SDK_INT >= 28) {
            webViewClassLoader = WebView.getWebViewClassLoader();
        } else {
            Object factory;
            try {
                Method method = WebView.class.getDeclaredMethod("getFactory", new Class[0]);
                method.setAccessible(true);
                factory = method.invoke(null, new Object[0]);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                ErrorReporter.logThrowable(e);
                return null;
            }
            webViewClassLoader = factory.getClass().getClassLoader();
        }
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, webViewClassLoader).getDeclaredMethod("createWebViewProviderFactory", new Class[0]).invoke(null, new Object[0]);
    }

    /**
     * Adds a tile to the found lists when the directory has an entry covering it. An entry with
     * run length 0 points to a leaf directory and is skipped here; otherwise it covers run-length
     * consecutive ids from its first tile id, all sharing one offset and length. Example: an entry
     * for id 100 with run length 3 covers 100, 101 and 102, so 103 is not added. A negative index
     * from findIndex adds nothing.
     */
    public static void collectTileEntry(TileDirectory tileDirectory, long tileId, LongArrayBuilder foundTileIds, LongArrayBuilder foundOffsets, LongArrayBuilder foundLengths) {
        int index = tileDirectory.findIndex(tileId);
        if (index < 0) {
            return;
        }
        long runLength = tileDirectory.runLengths[index];
        if (runLength == 0 || tileId >= tileDirectory.tileIds[index] + runLength) {
            return;
        }
        foundTileIds.append(tileId);
        foundOffsets.append(tileDirectory.offsets[index]);
        foundLengths.append(tileDirectory.lengths[index]);
    }

    /**
     * Combines two coroutine contexts. When a ContextFolder(2) fold finds nothing in either
     * context, they are simply added. Otherwise the first context is folded through
     * ContextFolder(3) from an empty context, the second through ContextFolder(4) only if it had a
     * match, and the results are added, elements of the second replacing same-key elements of the
     * first as plus does.
     */
    public static final CoroutineContext mergeContexts(CoroutineContext first, CoroutineContext second, boolean newCoroutine) {
        Boolean initial = Boolean.FALSE;
        boolean firstMatches = (Boolean) first.fold(initial, new ContextFolder(2));
        boolean secondMatches = (Boolean) second.fold(initial, new ContextFolder(2));
        if (!firstMatches && !secondMatches) {
            return first.plus(second);
        }
        ContextFolder folder = new ContextFolder(3);
        EmptyContext empty = EmptyContext.INSTANCE;
        return ((CoroutineContext) first.fold(empty, folder)).plus(secondMatches ? (CoroutineContext) second.fold(empty, new ContextFolder(4)) : second);
    }

    /**
     * Builds the parameters for measuring text as the given view would. From API 28 they come from
     * the platform; below that they are assembled from a copy of the view's paint, its break
     * strategy, its hyphenation frequency, and a text direction heuristic. Password fields are
     * forced left to right; otherwise the view's text direction setting picks the heuristic,
     * starting from first-strong left to right.
     */
    public static TextLayoutParams createTextLayoutParams(TextViewLike textViewLike) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new TextLayoutParams(TextApiHelper.getTextLayoutParams(textViewLike));
        }
        // A copy, so later changes to the view's paint do not alter these measuring parameters.
        TextPaint textPaint = new TextPaint(textViewLike.getPaint());
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = textViewLike.getBreakStrategy();
        int hyphenationFrequency = textViewLike.getHyphenationFrequency();
        if (textViewLike.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        } else if (sdk >= 28 && (textViewLike.getInputType() & 15) == 3) {
            String[] digitStrings = TextApiHelper.getDigitStrings(DecimalFormatSymbols.getInstance(textViewLike.getTextLocale()));
            byte directionality = Character.getDirectionality(digitStrings[0].codePointAt(0));
            textDirectionHeuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR : TextDirectionHeuristics.RTL;
        } else {
            boolean rtlLayout = textViewLike.getLayoutDirection() == 1;
            // Values follow View's TEXT_DIRECTION constants: 2 any-RTL, 3 LTR, 4 RTL, 5 locale, 6
            // first-strong LTR, 7 first-strong RTL. 6 keeps the FIRSTSTRONG_LTR default; any other
            // value, such as inherit or plain first-strong, switches to FIRSTSTRONG_RTL when the
            // layout direction is 1, right to left.
            switch (textViewLike.getTextDirection()) {
                case 2:
                    textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (rtlLayout) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        return new TextLayoutParams(textPaint, textDirectionHeuristic, breakStrategy, hyphenationFrequency);
    }

    // True for any byte that is not a UTF-8 continuation byte (0x80..0xBF).
    public static boolean isNotUtf8ContinuationByte(byte value) {
        // Bytes are signed, so 0x80 to 0xBF are -128 to -65: 0xBF is -65 and gives false, 0xC0 is
        // -64 and gives true, as does ASCII 'A' at 65.
        return value > -65;
    }

    /**
     * Grows a value that starts as nothing, becomes one element, then a list: null plus x gives x,
     * x plus y gives a new list [x, y] with capacity 4, and a list gets y appended in place. The
     * caller must keep the returned value. An element that is itself an ArrayList is taken for the
     * list form on the next call.
     */
    public static final Object appendToList(Object holder, Object element) {
        if (holder == null) {
            return element;
        }
        if (holder instanceof ArrayList) {
            ((ArrayList) holder).add(element);
            return holder;
        }
        ArrayList arrayList = new ArrayList(4);
        arrayList.add(holder);
        arrayList.add(element);
        return arrayList;
    }

    /**
     * Finds the permission that guards this app's non-exported dynamic receivers: the application
     * package name plus .DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION when granted, and from API 29
     * the same suffix on the op package name. If neither is granted, a notice asks for it in the
     * manifest and null is returned.
     */
    public static String getDynamicReceiverPermission(Context context) {
        String permission = context.getApplicationContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        if (Coroutines.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return permission;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            permission = context.getOpPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            if (Coroutines.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return permission;
            }
        }
        String message = MessageFormatter.joinStrings("Permission ", permission, " is required by your application to receive broadcasts, please add it to your manifest");
        ErrorReporter.notice(message);
        return null;
    }

    /**
     * Parses a font-family XML resource into one of two results. When the family names a provider
     * authority and package, it becomes a ProviderFontFamily of font requests, taken from its
     * fallback children or else from its query attributes, all sharing one certificate list read
     * by readBase64Arrays. Otherwise each font child becomes a ProviderFont, and no fonts gives
     * null. Unknown children are skipped whole; any throwable leaves through sneakyThrow.
     */
    public static FontFamilyResult parseFontFamily(XmlResourceParser xmlResourceParser, Resources resources) throws IOException, XmlPullParserException {
        try {
            TimeUnit timeUnit = TimeUnit.DAYS;
            int next;
            // Skips events before the first element; event 2 is START_TAG and 1 END_DOCUMENT, so a
            // document with no element fails with "No start tag found".
            do {
                next = xmlResourceParser.next();
            } while (next != 2 && next != 1);
            if (next != 2) {
                throw new XmlPullParserException("No start tag found");
            }
            xmlResourceParser.require(2, null, "font-family");
            if (xmlResourceParser.getName().equals("font-family")) {
                TypedArray familyAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), ThemeAttrs.fontFamilyAttrs);
                String providerAuthority = familyAttributes.getString(0);
                String providerPackage = familyAttributes.getString(5);
                String query = familyAttributes.getString(6);
                String secondQuery = familyAttributes.getString(2);
                int certificatesId = familyAttributes.getResourceId(1, 0);
                int fetchStrategy = familyAttributes.getInteger(3, 1);
                int fetchTimeout = familyAttributes.getInteger(4, 500);
                String familyName = familyAttributes.getString(7);
                // The attributes are read into locals before recycle, because a recycled
                // TypedArray may not be read again.
                familyAttributes.recycle();
                if (providerAuthority != null && providerPackage != null) {
                    List certificates = readBase64Arrays(resources, certificatesId);
                    ArrayList fontRequests = new ArrayList();
                    // Runs until the END_TAG closing font-family; START_TAG events of children are
                    // handled, and text and other events are passed over.
                    while (xmlResourceParser.next() != 3) {
                        if (xmlResourceParser.getEventType() != 2) {
                            continue;
                        }
                        if (xmlResourceParser.getName().equals("fallback")) {
                            TypedArray fallbackAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), ThemeAttrs.fontFallbackAttrs);
                            FontRequest fontRequest;
                            try {
                                String fallbackQuery = fallbackAttributes.getString(0);
                                String systemFontName = fallbackAttributes.getString(1);
                                String variationSettings = fallbackAttributes.getString(2);
                                // A fallback without a query fails the whole family, not just this
                                // child.
                                if (fallbackQuery == null) {
                                    throw new XmlPullParserException("query attribute must be set in fallback element");
                                }
                                // The fallback's own children are skipped: each next() that lands
                                // on a child's start tag is followed by skipSubTree, until the
                                // fallback's end tag.
                                while (xmlResourceParser.next() != 3) {
                                    skipSubTree(xmlResourceParser);
                                }
                                fontRequest = new FontRequest(providerAuthority, providerPackage, fallbackQuery, certificates, systemFontName, variationSettings);
                            } catch (Throwable e) {
                                if (fallbackAttributes != null) {
                                    try {
                                        // The TypedArray is closed through AutoCloseable where the
                                        // platform provides it and recycled otherwise; an error
                                        // while closing is attached to the original throwable as
                                        // suppressed instead of replacing it.
                                        if (fallbackAttributes instanceof AutoCloseable) {
                                            ((AutoCloseable) fallbackAttributes).close();
                                        } else if (fallbackAttributes instanceof ExecutorService) {
                                            ExecutorService executorService = (ExecutorService) fallbackAttributes;
                                            if (executorService != ForkJoinPool.commonPool()) {
                                                boolean terminated = executorService.isTerminated();
                                                if (!terminated) {
                                                    executorService.shutdown();
                                                    boolean interrupted = false;
                                                    while (!terminated) {
                                                        try {
                                                            terminated = executorService.awaitTermination(1L, timeUnit);
                                                        } catch (InterruptedException interruptedException) {
                                                            if (!interrupted) {
                                                                executorService.shutdownNow();
                                                                interrupted = true;
                                                            }
                                                        }
                                                    }
                                                    if (interrupted) {
                                                        Thread.currentThread().interrupt();
                                                    }
                                                }
                                            }
                                        } else {
                                            fallbackAttributes.recycle();
                                        }
                                    } catch (Throwable closeError) {
                                        e.addSuppressed(closeError);
                                    }
                                }
                                throw e;
                            }
                            if (fallbackAttributes instanceof AutoCloseable) {
                                ((AutoCloseable) fallbackAttributes).close();
                            } else if (fallbackAttributes instanceof ExecutorService) {
                                ExecutorService executorService = (ExecutorService) fallbackAttributes;
                                if (executorService != ForkJoinPool.commonPool()) {
                                    boolean terminated = executorService.isTerminated();
                                    if (!terminated) {
                                        executorService.shutdown();
                                        boolean interrupted = false;
                                        while (!terminated) {
                                            try {
                                                terminated = executorService.awaitTermination(1L, timeUnit);
                                            } catch (InterruptedException interruptedException) {
                                                if (!interrupted) {
                                                    executorService.shutdownNow();
                                                    interrupted = true;
                                                }
                                            }
                                        }
                                        if (interrupted) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            } else {
                                fallbackAttributes.recycle();
                            }
                            fontRequests.add(fontRequest);
                            continue;
                        }
                        skipSubTree(xmlResourceParser);
                    }
                    // Fallback children take precedence; query and secondQuery are used only when
                    // there were none, and query is then required.
                    if (!fontRequests.isEmpty()) {
                        return new ProviderFontFamily(fontRequests, fetchStrategy, fetchTimeout, familyName);
                    }
                    if (query == null) {
                        ErrorReporter.warn("The provider font XML requires query attribute or fallback children.");
                        return null;
                    }
                    fontRequests.add(new FontRequest(providerAuthority, providerPackage, query, certificates, null, null));
                    if (secondQuery != null) {
                        fontRequests.add(new FontRequest(providerAuthority, providerPackage, secondQuery, certificates, null, null));
                    }
                    return new ProviderFontFamily(fontRequests, fetchStrategy, fetchTimeout, familyName);
                }
                ArrayList fonts = new ArrayList();
                while (xmlResourceParser.next() != 3) {
                    if (xmlResourceParser.getEventType() != 2) {
                        continue;
                    }
                    if (xmlResourceParser.getName().equals("font")) {
                        TypedArray fontAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), ThemeAttrs.fontAttrs);
                        // Each attribute is read from the higher index when it has a value and
                        // from the lower one otherwise: weight 8 then 1 (default 400), italic 6
                        // then 2, variation settings 7 then 4, collection index 9 then 3, file 5
                        // then 0.
                        int weightIndex = 8;
                        if (!fontAttributes.hasValue(8)) {
                            weightIndex = 1;
                        }
                        int weight = fontAttributes.getInt(weightIndex, 400);
                        // Italic only when the style value is exactly 1; 0 and unset both read as
                        // upright.
                        boolean italic = 1 == fontAttributes.getInt(fontAttributes.hasValue(6) ? 6 : 2, 0);
                        int ttcIndexAttribute = 9;
                        if (!fontAttributes.hasValue(9)) {
                            ttcIndexAttribute = 3;
                        }
                        String variationSettings = fontAttributes.getString(fontAttributes.hasValue(7) ? 7 : 4);
                        int ttcIndex = fontAttributes.getInt(ttcIndexAttribute, 0);
                        int fileAttribute;
                        if (fontAttributes.hasValue(5)) {
                            fileAttribute = 5;
                        } else {
                            fileAttribute = 0;
                        }
                        int resourceId = fontAttributes.getResourceId(fileAttribute, 0);
                        String fileName = fontAttributes.getString(fileAttribute);
                        fontAttributes.recycle();
                        while (xmlResourceParser.next() != 3) {
                            skipSubTree(xmlResourceParser);
                        }
                        fonts.add(new ProviderFont(fileName, weight, italic, variationSettings, ttcIndex, resourceId));
                        continue;
                    }
                    skipSubTree(xmlResourceParser);
                }
                if (fonts.isEmpty()) {
                    return null;
                }
                return new ProviderFontFamilyResult((ProviderFont[]) fonts.toArray(new ProviderFont[0]));
            }
            skipSubTree(xmlResourceParser);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Plans an extract of a clustered PMTiles archive for one box. It reads the source header and
     * metadata, lists every tile id in the box at the shared zooms, resolves them to source
     * offsets and lengths, and lays out a new archive whose header, directories and metadata
     * precede densely packed tile data. The returned TileData carries those header bytes, the
     * source ranges to copy and a fingerprint for downloadArchive. Null, after a log, means an
     * unclustered archive, no shared zooms, more than 1500000 tiles, or no tiles found.
     */
    public static TileData buildArchive(RangeDownloader rangeDownloader, TileBox tileBox, CancelFlag cancelFlag, CellSource cellSource) {
        try {
            // The PMTiles v3 header is a fixed 127 bytes at the start of the archive, the same
            // size written back below.
            byte[] sourceHeaderBytes = rangeDownloader.fetchWithRetry(127, 0L);
            PmTilesHeader sourceHeader = PmTilesUtil.readPmTiles(sourceHeaderBytes);
            if (sourceHeader.clustered != 0) {
                TileData tileData = new TileData();
                long metadataLength = sourceHeader.metadataLength;
                int sortStart = 0;
                byte[] metadata;
                // Metadata is fetched only for 0 < length < 1000000 bytes; larger or missing
                // metadata becomes an empty block.
                if (metadataLength > 0L && metadataLength < 1000000L) {
                    metadata = rangeDownloader.fetchWithRetry((int) metadataLength, sourceHeader.metadataOffset);
                } else {
                    metadata = new byte[0];
                }
                // The new header declares internal compression 2, so metadata stored any other way
                // goes through PmTilesUtil.gzip first.
                if (sourceHeader.internalCompression != 2) {
                    metadata = PmTilesUtil.gzip(metadata);
                }
                // Only zooms that both the box and the source archive cover are extracted.
                int minZoom = Math.max(tileBox.minZoom, sourceHeader.minZoom);
                int maxZoom = Math.min(tileBox.maxZoom, sourceHeader.maxZoom);
                if (minZoom <= maxZoom) {
                    long tileTotal = countTilesInZoomRange(tileBox, minZoom, maxZoom);
                    if (tileTotal <= 1500000L) {
                        int tileCount = (int) tileTotal;
                        long[] tileIds = new long[tileCount];
                        // Ids are built zoom by zoom and each zoom's block is sorted; since each
                        // zoom's ids lie in a range above the previous zoom's, the whole array
                        // ends up ascending, which collectTileData and the leaf walk below both
                        // depend on.
                        for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
                            int[] bounds = PmTilesUtil.tileBounds(tileBox.minLon, tileBox.minLat, tileBox.maxLon, tileBox.maxLat, zoom);
                            int sortEnd = sortStart;
                            for (long x = bounds[0]; x <= bounds[1]; x += 1L) {
                                long y = bounds[2];
                                while (y <= bounds[3]) {
                                    tileIds[sortEnd] = PmTilesUtil.xyToHilbert(zoom, x, y);
                                    y += 1L;
                                    sortEnd++;
                                }
                            }
                            Arrays.sort(tileIds, sortStart, sortEnd);
                            sortStart = sortEnd;
                        }
                        LongArrayBuilder foundTileIds = new LongArrayBuilder(tileCount, 5);
                        LongArrayBuilder foundOffsets = new LongArrayBuilder(tileCount, 5);
                        LongArrayBuilder foundLengths = new LongArrayBuilder(tileCount, 5);
                        long sourceLength = rangeDownloader.totalLength;
                        boolean cellsUsable;
                        // The cell index is loaded once per CellSource, under its monitor; cellSet
                        // holds the names listed under "cells".
                        synchronized (cellSource) {
                            if (cellSource.cellSet == null) {
                                cellSource.indexJson = OfflineRegions.loadCachedJson((OfflineRegions) cellSource.owner, (String) cellSource.baseDir + "index.json", (String) cellSource.appKey);
                                cellSource.cellSet = new HashSet();
                                JSONObject index = (JSONObject) cellSource.indexJson;
                                JSONArray cells;
                                if (index == null) {
                                    cells = null;
                                } else {
                                    cells = index.optJSONArray("cells");
                                }
                                for (int cellIndex = 0; cells != null && cellIndex < cells.length(); cellIndex++) {
                                    ((HashSet) cellSource.cellSet).add(cells.optString(cellIndex));
                                }
                            }
                            JSONObject index = (JSONObject) cellSource.indexJson;
                            // The per-square directories are used only when the index was built at
                            // cell zoom 6, names a directory key of the expected form, and matches
                            // this archive's exact length and the SHA-1 of its header bytes.
                            cellsUsable = index != null && index.optInt("cellZoom") == 6
                                    && OfflineRegions.hexKeyPattern.matcher(index.optString("dir")).matches()
                                    && index.optLong("length", -1L) == sourceLength
                                    && OfflineRegions.sha1Hex(sourceHeaderBytes).equals(index.optString("header"));
                        }
                        collected:
                        {
                            if (cellsUsable) {
                                try {
                                    // 0 means a square was malformed or pointed to leaves: the
                                    // root directory is read instead.
                                    if (collectTileData(cellSource, tileBox, tileIds, minZoom, maxZoom, foundTileIds, foundOffsets, foundLengths, cancelFlag) != 0L) {
                                        break collected;
                                    }
                                    // Partial results from an unusable square walk are discarded
                                    // by resetting the builder sizes before the root-directory
                                    // path refills them.
                                    foundTileIds.size = 0;
                                    foundOffsets.size = 0;
                                    foundLengths.size = 0;
                                } catch (CancelledException e) {
                                    // Cancellation is rethrown explicitly so it never falls into
                                    // the IOException fallback.
                                    throw e;
                                } catch (IOException e) {
                                    foundTileIds.size = 0;
                                    foundOffsets.size = 0;
                                    foundLengths.size = 0;
                                }
                            }
                            byte[] rootBytes = rangeDownloader.fetchWithRetry((int) sourceHeader.rootLength, sourceHeader.rootOffset);
                            TileDirectory root = PmTilesUtil.decodeDirectory(PmTilesUtil.decompress(sourceHeader.internalCompression, rootBytes));
                            // A root with no leaf pointers holds every entry, so each tile is
                            // looked up in it directly.
                            if (!root.pointsToLeaves()) {
                                for (int index = 0; index < tileCount; index++) {
                                    collectTileEntry(root, tileIds[index], foundTileIds, foundOffsets, foundLengths);
                                }
                            } else {
                                ArrayList leafIndices = new ArrayList();
                                for (int index = 0; index < tileCount; index++) {
                                    int entry = root.findIndex(tileIds[index]);
                                    // Collects each leaf-pointer entry of the root that some tile
                                    // falls under, in order; comparing with the last one added is
                                    // enough to avoid duplicates because ascending tile ids reach
                                    // root entries in ascending order.
                                    if (entry >= 0 && root.runLengths[entry] == 0L
                                            && (leafIndices.isEmpty() || ((Integer) leafIndices.get(leafIndices.size() - 1)).intValue() != entry)) {
                                        leafIndices.add(Integer.valueOf(entry));
                                    }
                                }
                                // Neighbouring leaf directories are fetched in one request.
                                ArrayList ranges = new ArrayList();
                                int rangeEndIndex;
                                for (int rangeStartIndex = 0; rangeStartIndex < leafIndices.size(); rangeStartIndex = rangeEndIndex) {
                                    rangeEndIndex = rangeStartIndex + 1;
                                    long rangeStart = root.offsets[((Integer) leafIndices.get(rangeStartIndex)).intValue()];
                                    long rangeEnd = rangeStart + root.lengths[((Integer) leafIndices.get(rangeStartIndex)).intValue()];
                                    while (rangeEndIndex < leafIndices.size()) {
                                        long entryStart = root.offsets[((Integer) leafIndices.get(rangeEndIndex)).intValue()];
                                        long entryEnd = entryStart + root.lengths[((Integer) leafIndices.get(rangeEndIndex)).intValue()];
                                        // A leaf joins the current range when it starts at or
                                        // after the range's end, no more than 64 KiB later, and
                                        // the range would span at most 4 MiB. Example: leaves at
                                        // [0, 40000) and [50000, 90000) share one request; a leaf
                                        // starting at 200000 begins a new one, its gap being
                                        // 110000.
                                        if (entryStart < rangeEnd || entryStart - rangeEnd > 65536L || entryEnd - rangeStart > 4194304L) {
                                            break;
                                        }
                                        rangeEndIndex++;
                                        rangeEnd = entryEnd;
                                    }
                                    ranges.add(new int[]{rangeStartIndex, rangeEndIndex});
                                }
                                ExecutorService service;
                                // A pool is created only for more than one range; a single range
                                // is fetched inline on this thread.
                                if (ranges.size() > 1) {
                                    service = Executors.newFixedThreadPool(6);
                                } else {
                                    service = null;
                                }
                                try {
                                    ArrayList futures = new ArrayList();
                                    int submitted = 0;
                                    int tileIndex = 0;
                                    for (int rangeIndex = 0; rangeIndex < ranges.size(); rangeIndex++) {
                                        cancelFlag.checkCancelled();
                                        // Keeps up to 12 ranges submitted ahead of the one being
                                        // consumed; futures is read from the front, so ranges are
                                        // processed in order.
                                        for (; submitted < ranges.size() && submitted < rangeIndex + 12; submitted++) {
                                            int[] range = (int[]) ranges.get(submitted);
                                            long rangeStart = root.offsets[((Integer) leafIndices.get(range[0])).intValue()];
                                            long rangeEnd = root.offsets[((Integer) leafIndices.get(range[1] - 1)).intValue()]
                                                    + root.lengths[((Integer) leafIndices.get(range[1] - 1)).intValue()];
                                            TileReadTask tileReadTask = new TileReadTask(rangeDownloader, sourceHeader, rangeStart, rangeEnd);
                                            if (service == null) {
                                                FutureTask futureTask = new FutureTask(tileReadTask);
                                                futureTask.run();
                                                futures.add(futureTask);
                                            } else {
                                                futures.add(service.submit(tileReadTask));
                                            }
                                        }
                                        byte[] rangeData;
                                        try {
                                            // Interruption and task failures are converted the
                                            // same way as in collectTileData.
                                            rangeData = (byte[]) ((Future) futures.remove(0)).get();
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            throw new CancelledException();
                                        } catch (ExecutionException e) {
                                            Throwable cause = e.getCause();
                                            if (cause instanceof IOException) {
                                                throw ((IOException) cause);
                                            }
                                            throw new IOException(cause);
                                        }
                                        int[] range = (int[]) ranges.get(rangeIndex);
                                        long[] firstTileIds = root.tileIds;
                                        long rangeStart = root.offsets[((Integer) leafIndices.get(range[0])).intValue()];
                                        for (int index = range[0]; index < range[1]; index++) {
                                            int leafIndex = (Integer) leafIndices.get(index);
                                            // Each leaf is cut out of its range's bytes by its
                                            // offset relative to the range start: a leaf at 50000
                                            // in a range starting at 0, with length 40000, is
                                            // bytes 50000 to 89999.
                                            int from = (int) (root.offsets[leafIndex] - rangeStart);
                                            byte[] leafBytes = Arrays.copyOfRange(rangeData, from, (int) root.lengths[leafIndex] + from);
                                            TileDirectory leaf = PmTilesUtil.decodeDirectory(PmTilesUtil.decompress(sourceHeader.internalCompression, leafBytes));
                                            if (leaf.pointsToLeaves()) {
                                                throw new IOException("The archive nests leaf directories, which is not supported");
                                            }
                                            int nextLeaf = leafIndex + 1;
                                            // A leaf covers tile ids up to the first id of the
                                            // next root entry; the last root entry's leaf covers
                                            // everything after it.
                                            long leafEnd = nextLeaf < firstTileIds.length ? firstTileIds[nextLeaf] : Long.MAX_VALUE;
                                            // tileIndex only moves forward. This is correct
                                            // because both the tile ids and the leaf order ascend.
                                            // Tiles before this leaf whose root entry is a direct
                                            // tile entry (run length above 0) are resolved from
                                            // the root, in tile id order with the leaf entries.
                                            while (tileIndex < tileCount && tileIds[tileIndex] < firstTileIds[leafIndex]) {
                                                collectTileEntry(root, tileIds[tileIndex], foundTileIds, foundOffsets, foundLengths);
                                                tileIndex++;
                                            }
                                            for (; tileIndex < tileCount; tileIndex++) {
                                                long tileId = tileIds[tileIndex];
                                                if (tileId >= leafEnd) {
                                                    break;
                                                }
                                                collectTileEntry(leaf, tileId, foundTileIds, foundOffsets, foundLengths);
                                            }
                                        }
                                    }
                                    // Tiles after the last leaf are resolved against the root's
                                    // direct entries.
                                    for (; tileIndex < tileCount; tileIndex++) {
                                        collectTileEntry(root, tileIds[tileIndex], foundTileIds, foundOffsets, foundLengths);
                                    }
                                } finally {
                                    if (service != null) {
                                        service.shutdownNow();
                                    }
                                }
                            }
                        }
                        if (foundTileIds.size != 0) {
                            // Tile contents are packed without gaps, each distinct source offset once.
                            long[] uniqueOffsets = Arrays.copyOf((long[]) foundOffsets.values, foundOffsets.size);
                            // Sorting and dropping repeats gives one entry per distinct tile
                            // content, so tiles that share bytes in the source share them in the
                            // extract.
                            Arrays.sort(uniqueOffsets);
                            int uniqueCount = 0;
                            for (int index = 0; index < uniqueOffsets.length; index++) {
                                if (index == 0 || uniqueOffsets[index] != uniqueOffsets[index - 1]) {
                                    uniqueOffsets[uniqueCount] = uniqueOffsets[index];
                                    uniqueCount++;
                                }
                            }
                            long[] sourceOffsets = Arrays.copyOf(uniqueOffsets, uniqueCount);
                            int[] sourceLengths = new int[uniqueCount];
                            for (int index = 0; index < foundTileIds.size; index++) {
                                // Each found tile's offset is located among the distinct offsets
                                // to record that content's length.
                                sourceLengths[Arrays.binarySearch(sourceOffsets, ((long[]) foundOffsets.values)[index])] = (int) ((long[]) foundLengths.values)[index];
                            }
                            long[] newOffsets = new long[uniqueCount];
                            long dataLength = 0L;
                            // New offsets are running sums of the lengths. Example: source offsets
                            // 500, 100 and 500 with lengths 30, 20 and 30 give distinct offsets
                            // [100, 500], lengths [20, 30], new offsets [0, 20] and dataLength 50.
                            for (int index = 0; index < uniqueCount; index++) {
                                newOffsets[index] = dataLength;
                                dataLength += sourceLengths[index];
                            }
                            int found = foundTileIds.size;
                            long[] entryIds = new long[found];
                            long[] runLengths = new long[found];
                            long[] entryLengths = new long[found];
                            long[] entryOffsets = new long[found];
                            int entryCount = 0;
                            for (int index = 0; index < foundTileIds.size; index++) {
                                long offset = newOffsets[Arrays.binarySearch(sourceOffsets, ((long[]) foundOffsets.values)[index])];
                                // Found tiles come in ascending id order, so a tile is folded into
                                // the previous entry when it has the same new offset and continues
                                // its run: entry 10 with run 1 at offset 0 followed by tile 11 at
                                // offset 0 becomes run 2.
                                if (entryCount > 0) {
                                    int last = entryCount - 1;
                                    if (entryOffsets[last] == offset) {
                                        long lastId = entryIds[last];
                                        long lastRun = runLengths[last];
                                        if (lastId + lastRun == ((long[]) foundTileIds.values)[index]) {
                                            runLengths[last] = lastRun + 1L;
                                            continue;
                                        }
                                    }
                                }
                                entryIds[entryCount] = ((long[]) foundTileIds.values)[index];
                                runLengths[entryCount] = 1L;
                                entryLengths[entryCount] = ((long[]) foundLengths.values)[index];
                                entryOffsets[entryCount] = offset;
                                entryCount++;
                            }
                            byte[] rootDirectory = PmTilesUtil.encodeDirectory(entryIds, runLengths, entryLengths, entryOffsets, 0, entryCount);
                            byte[][] directories;
                            // The root directory has to fit between the 127-byte header and the metadata at 16384.
                            if (rootDirectory.length > 16257) {
                                // When the flat root is too big, entries are split into leaves of
                                // entriesPerLeaf each, starting at 4096 and growing by 20 percent
                                // until the root of leaf pointers fits. Leaf offsets are relative
                                // to the start of the leaf section.
                                int entriesPerLeaf = 4096;
                                while (true) {
                                    ByteArrayOutputStream leafStream = new ByteArrayOutputStream();
                                    int leafCount = (entryCount + entriesPerLeaf - 1) / entriesPerLeaf;
                                    long[] leafIds = new long[leafCount];
                                    long[] leafRuns = new long[leafCount];
                                    long[] leafLengths = new long[leafCount];
                                    long[] leafOffsets = new long[leafCount];
                                    int leafIndex = 0;
                                    int nextEntry;
                                    for (int firstEntry = 0; firstEntry < entryCount; firstEntry = nextEntry) {
                                        nextEntry = firstEntry + entriesPerLeaf;
                                        byte[] leafDirectory = PmTilesUtil.encodeDirectory(entryIds, runLengths, entryLengths, entryOffsets, firstEntry, Math.min(entryCount, nextEntry));
                                        leafIds[leafIndex] = entryIds[firstEntry];
                                        leafRuns[leafIndex] = 0L;
                                        leafLengths[leafIndex] = leafDirectory.length;
                                        leafOffsets[leafIndex] = leafStream.size();
                                        leafStream.write(leafDirectory, 0, leafDirectory.length);
                                        leafIndex++;
                                    }
                                    byte[] newRoot = PmTilesUtil.encodeDirectory(leafIds, leafRuns, leafLengths, leafOffsets, 0, leafCount);
                                    if (newRoot.length <= 16257) {
                                        directories = new byte[][]{newRoot, leafStream.toByteArray()};
                                        break;
                                    }
                                    entriesPerLeaf = (int) (entriesPerLeaf * 1.2);
                                }
                            } else {
                                directories = new byte[][]{rootDirectory, new byte[0]};
                            }
                            // All source fields are copied first, so those not set again below,
                            // tile compression and tile type, keep their source values.
                            PmTilesHeader header = new PmTilesHeader();
                            header.rootLength = sourceHeader.rootLength;
                            header.metadataOffset = sourceHeader.metadataOffset;
                            header.metadataLength = sourceHeader.metadataLength;
                            header.leafOffset = sourceHeader.leafOffset;
                            header.leafLength = sourceHeader.leafLength;
                            header.dataOffset = sourceHeader.dataOffset;
                            header.dataLength = sourceHeader.dataLength;
                            header.addressedTiles = sourceHeader.addressedTiles;
                            header.tileEntries = sourceHeader.tileEntries;
                            header.tileContents = sourceHeader.tileContents;
                            header.clustered = sourceHeader.clustered;
                            header.internalCompression = sourceHeader.internalCompression;
                            header.tileCompression = sourceHeader.tileCompression;
                            header.tileType = sourceHeader.tileType;
                            header.minZoom = sourceHeader.minZoom;
                            header.maxZoom = sourceHeader.maxZoom;
                            header.minLon = sourceHeader.minLon;
                            header.minLat = sourceHeader.minLat;
                            header.maxLon = sourceHeader.maxLon;
                            header.maxLat = sourceHeader.maxLat;
                            header.centerZoom = sourceHeader.centerZoom;
                            header.centerLon = sourceHeader.centerLon;
                            header.centerLat = sourceHeader.centerLat;
                            header.rootOffset = 127L;
                            header.rootLength = directories[0].length;
                            // Layout of the new archive: header 0 to 126, root directory from 127,
                            // metadata at 16384, leaf directories right after the metadata, and
                            // tile data after the leaves. Example: 2000 bytes of metadata and 5000
                            // of leaves put leaves at 18384 and data at 23384.
                            header.metadataOffset = 16384L;
                            header.metadataLength = metadata.length;
                            long leafSectionOffset = header.leafOffset = metadata.length + 16384;
                            byte[] leafSection = directories[1];
                            header.leafLength = leafSection.length;
                            header.dataOffset = leafSectionOffset + leafSection.length;
                            header.dataLength = dataLength;
                            header.addressedTiles = foundTileIds.size;
                            header.tileEntries = entryCount;
                            header.tileContents = uniqueCount;
                            header.clustered = 1;
                            header.internalCompression = 2;
                            header.minZoom = minZoom;
                            header.maxZoom = maxZoom;
                            header.minLon = (int) Math.round(tileBox.minLon * 1E07);
                            // Latitudes are clamped to the Web Mercator limit of 85.0511287
                            // degrees, and all coordinates are stored as degrees times 10^7 in an
                            // int.
                            header.minLat = (int) Math.round(Math.max(-85.0511287, tileBox.minLat) * 1E07);
                            header.maxLon = (int) Math.round(tileBox.maxLon * 1E07);
                            header.maxLat = (int) Math.round(Math.min(85.0511287, tileBox.maxLat) * 1E07);
                            header.centerZoom = Math.min(maxZoom, 8);
                            header.centerLon = (int) Math.round((tileBox.minLon + tileBox.maxLon) / 2.0 * 1E07);
                            header.centerLat = (int) Math.round((tileBox.minLat + tileBox.maxLat) / 2.0 * 1E07);
                            // archiveHeader holds everything before the tile data, so its length
                            // equals dataOffset; gaps between sections stay zero.
                            byte[] archiveHeader = new byte[(int) header.dataOffset];
                            // The fields add up to 127 bytes: 7 magic bytes and the version byte
                            // make 8, eleven longs add 88, six single bytes add 6, four ints add
                            // 16, and the center zoom byte plus two ints add 9. Little-endian
                            // order is set explicitly because ByteBuffer defaults to big-endian.
                            ByteBuffer buffer = ByteBuffer.allocate(127).order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put("PMTiles".getBytes(StandardCharsets.US_ASCII)).put((byte) 3);
                            buffer.putLong(header.rootOffset).putLong(header.rootLength).putLong(header.metadataOffset).putLong(header.metadataLength);
                            buffer.putLong(header.leafOffset).putLong(header.leafLength).putLong(header.dataOffset).putLong(header.dataLength);
                            buffer.putLong(header.addressedTiles).putLong(header.tileEntries).putLong(header.tileContents);
                            buffer.put((byte) header.clustered).put((byte) header.internalCompression).put((byte) header.tileCompression);
                            buffer.put((byte) header.tileType).put((byte) header.minZoom).put((byte) header.maxZoom);
                            buffer.putInt(header.minLon).putInt(header.minLat).putInt(header.maxLon).putInt(header.maxLat);
                            buffer.put((byte) header.centerZoom).putInt(header.centerLon).putInt(header.centerLat);
                            System.arraycopy(buffer.array(), 0, archiveHeader, 0, 127);
                            byte[] rootSection = directories[0];
                            System.arraycopy(rootSection, 0, archiveHeader, 127, rootSection.length);
                            System.arraycopy(metadata, 0, archiveHeader, 16384, metadata.length);
                            System.arraycopy(leafSection, 0, archiveHeader, (int) header.leafOffset, leafSection.length);
                            tileData.header = header;
                            tileData.headerBytes = archiveHeader;
                            // archiveSize is where tile data begins in the output and tileBytes
                            // its planned length; downloadArchive writes headerBytes and then
                            // checks that exactly tileBytes more arrived.
                            tileData.archiveSize = header.dataOffset;
                            tileData.tileBytes = dataLength;
                            tileData.tileCount = foundTileIds.size;
                            // offsets and lengths are the sorted distinct source ranges, in the
                            // same order as the new offsets, so copying them in order lays out the
                            // data where the directories expect it.
                            tileData.offsets = sourceOffsets;
                            tileData.lengths = sourceLengths;
                            tileData.etag = rangeDownloader.etag;
                            tileData.totalLength = rangeDownloader.totalLength;
                            tileData.sourceSize = sourceHeader.dataOffset;
                            String fingerprint;
                            try {
                                // The fingerprint covers the source (etag, total length,
                                // sourceSize) and the whole plan (tile bytes and count, header
                                // bytes, and every source offset and length as 8 and 4
                                // little-endian bytes), so downloadArchive reuses saved progress
                                // only for the same source and the same extract.
                                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                                messageDigest.update((tileData.etag + "|" + tileData.totalLength + "|" + tileData.sourceSize + "|" + tileData.tileBytes + "|" + tileData.tileCount)
                                        .getBytes(StandardCharsets.UTF_8));
                                messageDigest.update(tileData.headerBytes);
                                byte[] entryBytes = new byte[12];
                                for (int index = 0; index < tileData.offsets.length; index++) {
                                    long offset = tileData.offsets[index];
                                    for (int shift = 0; shift < 8; shift++) {
                                        entryBytes[shift] = (byte) (offset >>> shift * 8);
                                    }
                                    int length = tileData.lengths[index];
                                    for (int shift = 0; shift < 4; shift++) {
                                        entryBytes[shift + 8] = (byte) (length >>> shift * 8);
                                    }
                                    messageDigest.update(entryBytes);
                                }
                                StringBuilder builder = new StringBuilder();
                                byte[] digest = messageDigest.digest();
                                for (byte value : digest) {
                                    // %02x on a Byte prints a negative value as its unsigned two
                                    // hex digits, so each of the 20 digest bytes gives exactly two
                                    // lowercase characters.
                                    builder.append(String.format("%02x", Byte.valueOf(value)));
                                }
                                fingerprint = builder.toString();
                            } catch (Exception e) {
                                // Any failure, including a missing SHA-1 provider, becomes an
                                // unchecked exception; the outer catch passes it on unchanged.
                                throw new IllegalStateException(e);
                            }
                            tileData.fingerprint = fingerprint;
                            return tileData;
                        }
                        ErrorReporter.log("The archive has no tiles in this area");
                    } else {
                        ErrorReporter.log("This area is too big for one part; split it first");
                    }
                } else {
                    ErrorReporter.log("The archive has no tiles at these zooms");
                }
            } else {
                ErrorReporter.log("The archive is not clustered");
            }
            return null;
        } catch (Throwable e) {
            // Checked exceptions such as IOException leave unchanged through sneakyThrow, even
            // though the method declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
