package place.hike.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.Status;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AudioFocusCompat;
import unnamed.RequestPermissions;
import unnamed.ComponentFactory;
import unnamed.JsonObjectBuilder;
import unnamed.OpenedFile;
import unnamed.PlayLogger;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PromiseMethod;
import unnamed.RequestReviewRunnable;
import unnamed.ResultReceiverCallback;
import unnamed.ReviewContext;
import unnamed.ReviewErrorCodes;
import unnamed.ReviewInfo;
import unnamed.ReviewManager;
import unnamed.ReviewRequestCall;
import unnamed.ReviewService;
import unnamed.ReviewSource;
import unnamed.StatusException;
import unnamed.Task;
import unnamed.TaskCompletion;
import unnamed.TaskResult;
import unnamed.TextUtil;

/**
 * Native bridge for HikeApp: in-app review, audio focus for spoken guidance,
 * saving and sharing files, sharing text, and handing files opened into the app
 * to the web layer.
 *
 * When the app is opened with a file (view or send intent), the file is read into
 * memory on a background thread; the web layer asks with {@link #hasOpenedFile}
 * and fetches it with {@link #takeOpenedFile}, or listens for the
 * {@code trackFileOpened} event.
 */
@RequestPermissions(name = "HikeApp")
public class HikeAppPlugin extends Plugin {

	/** Largest opened track file we accept, in bytes, read wholly into memory. */
	private static final int MAX_OPENED_BYTES = 20 * 1024 * 1024;

	/** The most recently opened file, consumed by {@link #takeOpenedFile}. */
	private OpenedFile opened;
	/** True while a background read of an opened file is in flight. */
	private boolean reading;
	/** Counts the reads started; only the newest one publishes its result. */
	private int readsStarted;
	/**
	 * Callers waiting for an in-flight read to finish. Answered by {@link #answer}
	 * on completion.
	 */
	private final List<PluginCall> waiting = new ArrayList<>();
	/**
	 * The request object is reused so that abandoning focus matches the request
	 * that was made.
	 */
	private AudioFocusRequest focusRequest;

	/** Resolves a call with the current opened-file state. */
	private void answer(PluginCall call) {
		JsonObjectBuilder response = new JsonObjectBuilder();
		synchronized (this) {
			// takeOpenedFile delegates to hasOpenedFile, so both wait on the same in-flight read.
			// The method name alone decides whether to consume the file or only report it.
			if ("takeOpenedFile".equals(call.methodName)) {
				OpenedFile current = opened;
				if (current != null) {
					response.put("name", current.name);
					response.put("data", Base64.encodeToString(current.data, Base64.NO_WRAP));
					// Taking consumes the file, so a second takeOpenedFile resolves with an empty
					// object until another file is opened.
					opened = null;
				}
			} else {
				response.put("pending", opened != null);
			}
		}
		// Resolved outside the lock so no call is completed while the state is held.
		call.resolve(response);
	}

	/** Reads an opened file, then answers the waiting callers and notifies or reports the failure. */
	private void readOpenedFile(Context context, Uri uri, int readNumber) {
		// This default covers the exception path. A null result with no exception means too large,
		// and 0 marks success, where no toast is shown.
		int failureMessage = R.string.file_open_failed;
		OpenedFile file;
		try {
			file = read(context, uri);
			failureMessage = file == null ? R.string.file_too_large : 0;
		} catch (IOException | SecurityException | IllegalArgumentException failure) {
			file = null;
		}
		List<PluginCall> answered;
		// Clearing reading and publishing the result in one block means any hasOpenedFile arriving
		// afterwards sees the finished state instead of queuing forever.
		synchronized (this) {
			// A newer file was opened while this one was read: that read answers instead.
			if (readNumber != readsStarted) {
				return;
			}
			reading = false;
			opened = file;
			// The queue is copied and cleared under the lock, then answered outside it, so
			// answer's own locking never nests with this block.
			answered = new ArrayList<>(waiting);
			waiting.clear();
		}
		for (PluginCall call : answered) {
			answer(call);
		}
		if (file != null) {
			notifyListeners("trackFileOpened", new JsonObjectBuilder());
		} else {
			int message = failureMessage;
			// This runs on the reader thread, so the toast is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
		}
	}

	/** Resolves the call whatever the review outcome. */
	private static void completeReview(PluginCall call, TaskResult task) {
		call.resolve();
	}

	/**
	 * Runs once the review info request completes: launches the Play review dialog
	 * from its confirmation intent, then resolves the call when that finishes.
	 */
	public void handleReviewResult(PluginCall call, ReviewSource manager, TaskResult task) {
		// The promise never rejects. A failed request or a missing activity still resolves.
		if (!task.isSuccessful() || getActivity() == null) {
			completeReview(call, task);
			return;
		}
		Activity activity = getActivity();
		ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
		Task completion;
		// No dialog is shown when Play reports the flow already finished; a completed task stands
		// in.
		if (reviewInfo.alreadyFinished) {
			completion = ComponentFactory.forResult(null);
		} else {
			// Launch Play's review dialog from its confirmation intent; the result
			// comes back through the result receiver.
			Intent dialogIntent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
			dialogIntent.putExtra("confirmation_intent", reviewInfo.confirmationIntent);
			// Passes the current system UI visibility so the wrapper activity can match it.
			dialogIntent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
			TaskCompletion dialogCompletion = new TaskCompletion();
			// The result receiver reports back on the manager's handler, which completes
			// dialogCompletion.
			Handler handler = ((ReviewManager) manager).handler;
			dialogIntent.putExtra("result_receiver", new ResultReceiverCallback(handler, dialogCompletion));
			activity.startActivity(dialogIntent);
			completion = dialogCompletion.task;
		}
		completion.addOnCompleteListener(done -> completeReview(call, done));
	}

	/**
	 * Reads a content (or file) URI fully into memory, returning null when it
	 * exceeds {@link #MAX_OPENED_BYTES}, and throwing (for the caller to map to
	 * {@code file_open_failed}) on I/O or permission failure.
	 */
	private static OpenedFile read(Context context, Uri uri) throws IOException {
		String rawName = null;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
					rawName = cursor.getString(0);
				}
			} catch (RuntimeException ignored) {
				rawName = null;
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (RuntimeException ignored) {
						// A failed close does not affect the name already read.
					}
				}
			}
		}
		// The display name may be absent or blank. The path segment may also be null, which
		// safeName turns into "track.gpx".
		if (rawName == null || rawName.trim().isEmpty()) {
			rawName = uri.getLastPathSegment();
		}

		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null) {
				throw new IOException("no stream");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[64 * 1024];
			int read;
			while ((read = in.read(buf)) != -1) {
				out.write(buf, 0, read);
				// The size is checked after each chunk, so exactly MAX_OPENED_BYTES is accepted
				// and one byte more returns null. Up to one buffer (64 KiB) past the limit may be
				// held before stopping.
				if (out.size() > MAX_OPENED_BYTES) {
					return null; // Oversized: reported as file_too_large.
				}
			}
			return new OpenedFile(safeName(rawName), out.toByteArray());
		}
	}

	/**
	 * Starts reading the file an intent carries, unless the intent was relaunched
	 * from history. On a cold start the activity's intent is replaced so the file
	 * is not opened again.
	 */
	private void receive(Intent intent, boolean coldStart) {
		Uri uri = sharedUri(intent);
		// A relaunch from recents carries the old intent again, so it is ignored to avoid
		// reopening the same file.
		if (uri == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return;
		}
		if (coldStart) {
			// Replacing the intent keeps a later load() on this activity from reading the same
			// file a second time.
			getActivity().setIntent(new Intent(Intent.ACTION_MAIN));
		}
		int readNumber;
		synchronized (this) {
			// Set before the thread starts, so a hasOpenedFile issued right after waits for this
			// read instead of seeing stale state.
			reading = true;
			// Any earlier file not yet taken is dropped in favour of the new one.
			opened = null;
			readNumber = ++readsStarted;
		}
		// The read can outlive the activity, so the thread holds only the application context.
		Context applicationContext = getContext().getApplicationContext();
		new Thread(() -> readOpenedFile(applicationContext, uri, readNumber), "opened-track-file").start();
	}

	@PromiseMethod
	public void duck(PluginCall call) {
		AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (manager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Built once and kept, because unduck must abandon the same request object that
				// was granted.
				if (focusRequest == null) {
					AudioAttributes attrs = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build();
					focusRequest = AudioFocusCompat.newFocusRequestBuilder()
						.setAudioAttributes(attrs)
						.build();
				}
				AudioFocusCompat.requestFocus(manager, focusRequest);
			} else {
				// Uses a null listener, matching the null passed to abandonAudioFocus in unduck.
				manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			}
		}
		call.resolve();
	}

	@Override
	public void handleOnNewIntent(Intent intent) {
		super.handleOnNewIntent(intent);
		receive(intent, false);
	}

	// -- Opened-file handoff ------------------------------------------------

	@PromiseMethod
	public void hasOpenedFile(PluginCall call) {
		// Hold the call while a read is in flight so the answer reflects the
		// completed read; once idle, answer immediately.
		synchronized (this) {
			if (reading) {
				waiting.add(call);
				return;
			}
		}
		answer(call);
	}

	@Override
	public void load() {
		receive(getActivity().getIntent(), true);
	}

	/**
	 * Asks Google Play for the in-app review flow and shows it; the call resolves
	 * whatever the outcome.
	 */
	@PromiseMethod
	public void requestReview(PluginCall call) {
		// Nothing on screen to anchor the review UI (e.g. a torn-down activity).
		if (getActivity() == null) {
			call.resolve();
			return;
		}

		Context context = getContext();
		// Prefer the application context when there is one.
		Context reviewContext = context.getApplicationContext();
		if (reviewContext == null) {
			reviewContext = context;
		}
		ReviewManager reviewManager = new ReviewManager(new ReviewContext(reviewContext));
		ReviewContext client = reviewManager.client;
		PlayLogger logger = ReviewContext.logger;
		logger.info("requestInAppReview (%s)", new Object[] { client.packageName });
		ReviewService service = client.service;
		Task task;
		if (service == null) {
			if (Log.isLoggable("PlayCore", Log.ERROR)) {
				Log.e("PlayCore",
						PlayLogger.format((String) logger.tag, "Play Store app is either not installed or not the official version", new Object[0]));
			}
			// -1 is looked up in ReviewErrorCodes for a name and anchor; an unknown code leaves
			// the message detail empty.
			Integer errorCode = -1;
			HashMap names = ReviewErrorCodes.names;
			String message = String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode,
					!names.containsKey(errorCode) ? ""
					: TextUtil.concat((String) names.get(errorCode),
					" (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#",
					ReviewErrorCodes.anchors.get(errorCode), ")"));
			Status status = new Status(-1, message, null);
			// A failed task still reaches handleReviewResult, which resolves the call.
			task = ComponentFactory.forException(new StatusException(status));
		} else {
			TaskCompletion completion = new TaskCompletion();
			ReviewRequestCall request = new ReviewRequestCall(client, completion, completion);
			RequestReviewRunnable runnable = new RequestReviewRunnable(service, completion, completion, request);
			// The info request runs on the service's handler; its outcome completes the task.
			service.handler().post(runnable);
			task = completion.task;
		}
		task.addOnCompleteListener(done -> handleReviewResult(call, reviewManager, done));
	}

	/**
	 * Replaces path separators, control characters, and Windows-reserved punctuation
	 * so a name can't escape a directory or produce an invalid filename. Falls back
	 * to a neutral name when nothing usable remains.
	 */
	private static String safeName(String name) {
		// Replacement happens before trimming. For example, "a/b:c.gpx" becomes "a_b_c.gpx", and "
		// " becomes empty and falls back.
		String clean = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		return clean.isEmpty() ? "track.gpx" : clean;
	}

	/** Resolves a view/send intent to the URI it carries, or null if none/unsupported. */
	private static Uri sharedUri(Intent intent) {
		if (intent == null) {
			return null;
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			// Only content and file URIs are accepted from a view intent; other schemes return
			// null.
			return uri != null && ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) ? uri : null;
		}
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (stream instanceof Uri) {
				return (Uri) stream;
			}
		}
		return null;
	}

	@PromiseMethod
	public void shareFile(PluginCall call) {
		String name = safeName(call.getString("name", "track.gpx"));
		String mime = call.getString("mime", "application/octet-stream");
		Context context = getContext();
		try {
			// Malformed Base64 throws IllegalArgumentException, which rejects the call below.
			byte[] bytes = Base64.decode(call.getString("data", ""), Base64.DEFAULT);
			File dir = new File(context.getCacheDir(), "share");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("no dir");
			}
			// A file with the same name in the share cache is overwritten.
			File file = new File(dir, name);
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(bytes);
			}
			// The authority must match the FileProvider declared for this package. A file outside
			// its configured paths throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType(mime);
			send.putExtra(Intent.EXTRA_STREAM, uri);
			// Lets the chosen app read the cached file through the content URI.
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooser = Intent.createChooser(send, call.getString("title", name));
			// Needed because the context need not be an activity.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
			call.resolve();
		} catch (IOException | IllegalArgumentException failure) {
			call.reject("share failed", null, failure);
		}
	}

	@PromiseMethod
	public void shareText(PluginCall call) {
		String text = call.getString("text", "");
		if (text == null || text.isEmpty()) {
			call.reject("no text", null, null);
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		String title = call.getString("title", "");
		if (title != null && !title.isEmpty()) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// With no title, the chooser is shown without one.
		Intent chooser = Intent.createChooser(send, title == null || title.isEmpty() ? null : title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(chooser);
			call.resolve();
		} catch (ActivityNotFoundException failure) {
			call.reject("share failed", null, failure);
		}
	}

	@PromiseMethod
	public void saveFile(PluginCall call) {
		String name = safeName(call.getString("name", "track.gpx"));
		String mime = call.getString("mime", "application/octet-stream");
		byte[] bytes;
		try {
			// Data is decoded before any storage is touched, so bad input leaves nothing behind.
			bytes = Base64.decode(call.getString("data", ""), Base64.DEFAULT);
		} catch (IllegalArgumentException failure) {
			call.reject("bad data", null, null);
			return;
		}

		Context context = getContext();
		try {
			Uri saved;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Scoped storage: write through MediaStore into the public Downloads
				// collection.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Downloads.DISPLAY_NAME, name);
				values.put(MediaStore.Downloads.MIME_TYPE, mime);
				values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
				Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
				// The returned URI, not the requested name, identifies the saved item.
				saved = context.getContentResolver().insert(collection, values);
				if (saved == null) {
					throw new IOException("no uri");
				}
				try (OutputStream out = context.getContentResolver().openOutputStream(saved)) {
					if (out == null) {
						throw new IOException("no stream");
					}
					out.write(bytes);
				}
			} else {
				// Below Android 10: write to the app's own external Downloads directory.
				File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				File file = new File(dir, name);
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(bytes);
				}
				saved = Uri.fromFile(file);
			}

			// The toast shows the sanitised name, not the one the caller passed.
			Toast.makeText(context, context.getString(R.string.file_saved, name), Toast.LENGTH_SHORT).show();
			JsonObjectBuilder response = new JsonObjectBuilder();
			response.put("uri", saved.toString());
			call.resolve(response);
		} catch (IOException | SecurityException failure) {
			// Pass the native failure along with the rejection.
			Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
			call.reject("save failed", null, failure);
		}
	}

	@PromiseMethod
	public void takeOpenedFile(PluginCall call) {
		hasOpenedFile(call);
	}

	@PromiseMethod
	public void unduck(PluginCall call) {
		AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (manager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// If duck never ran on this path, there is no request to abandon.
				if (focusRequest != null) {
					AudioFocusCompat.abandonFocus(manager, focusRequest);
				}
			} else {
				manager.abandonAudioFocus(null);
			}
		}
		call.resolve();
	}
}
