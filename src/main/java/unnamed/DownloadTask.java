package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.solmeno.romdb.devtool.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the update, publishing progress and statuses to the notification, status pref and bus.
 */
public final class DownloadTask extends AsyncTask<Object, Object, Object> {
	private Context context;
	private NotificationHelper notification;
	private String url;
	private String localPath;

	public DownloadTask(Context context) {

		this.context = context;
		this.notification = new NotificationHelper(context);
	}

	/**
	 * Runs on the worker thread and expects url to be set by onPreExecute. It returns false on
	 * every path, and callers ignore the result.
	 */
	private Boolean downloadFile() {

		try {
			// Acquire wake lock so we keep cpu on while downloading
			if (CheckInPrefs.debugLogging) {
				Log.d(AtnuLogTag.TAG, "Acquiring wakelocker...");
			}
			WakeLockHelper.acquire(this.context);

			// Open the connection and get the content length
			URL destUrl = new URL(this.url);
			URLConnection connection = destUrl.openConnection();
			connection.connect();
			int fileLength = connection.getContentLength();

			// Get the final filename
			String detectedLocalName = CheckInPrefs.resolveFileName(
					connection.getHeaderField("Content-Disposition"),
					connection.getHeaderField("Location"), connection
							.getURL().toString(), this.url);

			// Set final filename and local path
			String candidatePath = CheckInPrefs.getDownloadDir() + "/"
					+ detectedLocalName;
			// The name comes from server headers, so a name such as "../x" could point outside the
			// download dir. The check runs before anything is stored.
			if (!isInsideDir(new File(String.valueOf(CheckInPrefs.getDownloadDir())), new File(candidatePath))) {
				throw new IOException("Invalid download file name: " + detectedLocalName);
			}
			// The filename and path prefs are written only after the path passes the directory
			// check.
			CheckInPrefs.storePref(this.context, CheckInPrefs.KEY_DOWNLOAD_FILENAME, detectedLocalName);
			this.localPath = candidatePath;
			CheckInPrefs.storePref(this.context, CheckInPrefs.KEY_DOWNLOAD_PATH, this.localPath);

			if (CheckInPrefs.debugLogging) {
				Log.d(AtnuLogTag.TAG, "downloadFile length: " + fileLength);
			}

			// Check if we've already downloaded it and check if it's a reasonable size (sanity check)
			boolean alreadyDownloaded = CheckInPrefs.checkRomUpdateDownloadFile(this.context);
			boolean sizeReasonable = CheckInPrefs.isValidLength(fileLength);

			// A download starts only when the length is positive, sane and not already present
			// locally.
			if (sizeReasonable && fileLength > 0 && !alreadyDownloaded) {

				// Download the file
				CheckInPrefs.setStatus(this.context,
						CheckInPrefs.STATUS_CONNECTING);
				InputStream input = new BufferedInputStream(
						connection.getInputStream());
				OutputStream output = new FileOutputStream(this.localPath);

				int lastProgress = 0;
				byte buffer[] = new byte[4096];
				int count;
				long total = 0;
				long startTime = (SystemClock.elapsedRealtime() / 1000);
				long currentTime = 0;
				long lastTime = 0;
				int published = 0;
				String[] progressArray = { "0", "0", "0" };

				try {
					while ((count = input.read(buffer)) != -1) {

						if (isCancelled()) {
							output.flush();
							output.close();
							input.close();
							return false;
						}

						// Keep track of progress for notification updating and
						// publishing progress to main thread
						total += count;
						// Long arithmetic: 52,428,800 of 104,857,600 bytes gives 50.
						int progress = (int) (total * 100 / fileLength);

						// Get current time for calculating download speed
						currentTime = (SystemClock.elapsedRealtime() / 1000);
						// Whole seconds; the elapsedSeconds > 0 check keeps the divisions below
						// from dividing by zero.
						long elapsedSeconds = currentTime - startTime;

						// Publish at most once per second; the first update only once progress has increased
						if (currentTime > lastTime && elapsedSeconds > 0 && (published != 0 || progress > lastProgress)) {

							// Average download speed
							int downloadSpeed = (int) ((float) total / CheckInPrefs.SPEED_DIVISOR / elapsedSeconds);

							// Remaining time in minutes at the average byte rate
							int downloadTimeRemaining = (int) ((fileLength - total) / (total / elapsedSeconds)) / 60;

							progressArray[0] = Integer.toString(progress);
							progressArray[1] = Integer.toString(downloadSpeed);
							progressArray[2] = Integer.toString(downloadTimeRemaining);

							// A copy each time, as the next publish overwrites the array before this one is shown
							publishProgress(progressArray.clone());

							published = 1;

							// Store the last iteration of time for update check
							lastTime = currentTime;

							// Store the last iteration of the progress for update
							// check
							lastProgress = progress;
						}

						// Write the data
						output.write(buffer, 0, count);
					}
				} finally {
					// Close the streams
					output.flush();
					output.close();
					input.close();
				}

				// Update progress to main thread
				publishProgress(new String[] { Integer.toString(CheckInPrefs.STATUS_DOWNLOADING), "0", "0" });

				// Get the computed hash from file
				String currentDownloadStoredHash = CheckInPrefs
						.getStoredHash(this.context, this.url);
				if (CheckInPrefs.debugLogging) {
					Log.d(AtnuLogTag.TAG, "currentDownloadStoredHash: "
							+ currentDownloadStoredHash);
				}

				String fileDownloadComputedHash = CheckInPrefs.computeHash(
						this.localPath, "MD5");
				if (CheckInPrefs.debugLogging) {
					Log.d(AtnuLogTag.TAG, "fileDownloadComputedHash: "
							+ fileDownloadComputedHash);
				}

				// Compare them
				if (currentDownloadStoredHash
						.equalsIgnoreCase(fileDownloadComputedHash)) {
					// If they match we're good to go
					progressArray[0] = Integer.toString(CheckInPrefs.STATUS_COMPLETE);
					progressArray[1] = "0";
					progressArray[2] = "0";
					publishProgress(progressArray);
				} else {
					// If they don't match don't let them install
					progressArray[0] = Integer.toString(CheckInPrefs.STATUS_HASH_MISMATCH);
					progressArray[1] = "0";
					progressArray[2] = "0";
					publishProgress(progressArray);
				}
			} else {
				// More than one of these statuses can be published in one run. They arrive in this
				// order, so the last one sets the status.
				if (fileLength <= 0) {
					// If no file length was received from the server probably
					// couldn't get the file
					publishProgress(new String[] { Integer.toString(CheckInPrefs.STATUS_NO_LENGTH), "0", "0" });
				}

				if (!sizeReasonable) {
					// Sanity check to make sure the file size is sane
					publishProgress(new String[] { Integer.toString(CheckInPrefs.STATUS_INVALID_LENGTH), "0", "0" });
				}

				if (alreadyDownloaded) {
					// Update complete status to main thread if it's already
					// been locally downloaded
					publishProgress(new String[] { Integer.toString(CheckInPrefs.STATUS_COMPLETE), "0", "0" });
				}
			}

		} catch (Exception e) {
			CheckInPrefs.clearNotification(this.context, this.notification);
			Log.e(AtnuLogTag.TAG, "Download file exception: " + e.toString());
			// Report the failure, so the status does not stay at connecting
			publishProgress(new String[] { Integer.toString(CheckInPrefs.DOWNLOAD_FAILED), "0", "0" });
		}

		return false;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator keeps a sibling such as
	 * "dir-other" from matching "dir".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {

		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	protected final Object doInBackground(Object... params) {

		return downloadFile();
	}

	protected final void onCancelled() {

		CheckInPrefs.clearNotification(this.context, this.notification);
		// A cancelled task never reaches onPostExecute, so the wake lock is released here too
		WakeLockHelper.release();
	}

	protected final void onPostExecute(Object result) {

		if (CheckInPrefs.debugLogging) {
			Log.d(AtnuLogTag.TAG, "From onPostExecute: Releasing wakelocker...");
		}

		WakeLockHelper.release();

	}

	/**
	 * Runs on the main thread before doInBackground: it shows a notification at 0 of 100, then
	 * reads the URL.
	 */
	protected final void onPreExecute() {

		String contentTitle = CheckInPrefs.getPref(this.context, CheckInPrefs.KEY_TITLE)
				+ " Version "
				+ Integer.toString(CheckInPrefs.getPrefInt(this.context,
						CheckInPrefs.KEY_VERSION));

		this.notification.contentIntent = NotificationHelper.buildPendingIntent(this.context, CheckInPrefs.CONTENT_INTENT_ID);
		this.notification.actionIntent = NotificationHelper.buildPendingIntent(this.context, CheckInPrefs.SECONDARY_INTENT_ID);
		this.notification.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);
		long when = System.currentTimeMillis();
		NotificationBuilder builder = new NotificationBuilder(this.context);
		builder.largeIcon = largeIcon;
		NotificationBuilder configured = builder.applyDefaults().setWhen(when);
		configured.contentTitle = contentTitle;
		configured.contentText = "Starting download...";
		configured.contentIntent = this.notification.contentIntent;
		this.notification.builder = configured.setProgress(100, 0, false);
		this.notification.notification = this.notification.builder.build();
		this.notification.notificationManager.notify(CheckInPrefs.DOWNLOAD_NOTIFICATION_ID, this.notification.notification);

		// This must stay in onPreExecute, since downloadFile reads url as soon as it starts.
		this.url = CheckInPrefs.getPref(this.context, CheckInPrefs.KEY_DOWNLOAD_URL);
	}

	protected final void onProgressUpdate(Object[] values) {

		// Every publishProgress call passes one String[], which varargs hands over as the values
		// array itself. Each of its three entries must parse as an int.
		String[] stringArray = (String[]) values;
		int[] intArray = { Integer.valueOf(stringArray[0]),
				Integer.valueOf(stringArray[1]),
				Integer.valueOf(stringArray[2]) };

		int progress = intArray[0];
		int avgSpeedKiB = intArray[1];
		int timeRemaining = intArray[2];

		if (CheckInPrefs.debugLogging) {
			Log.d(AtnuLogTag.TAG, "progress: " + progress);
		}

		if (CheckInPrefs.debugLogging) {
			Log.d(AtnuLogTag.TAG, "avgSpeedKiB: " + avgSpeedKiB);
		}

		if (CheckInPrefs.debugLogging) {
			Log.d(AtnuLogTag.TAG, "timeRemaining: " + timeRemaining);
		}

		// Only status constants are stored; plain percentages only update the notification and
		// bus.
		if (progress == CheckInPrefs.STATUS_DOWNLOADING
				|| progress == CheckInPrefs.STATUS_COMPLETE
				|| progress == CheckInPrefs.STATUS_HASH_MISMATCH
				|| progress == CheckInPrefs.STATUS_NO_LENGTH
				|| progress == CheckInPrefs.STATUS_INVALID_LENGTH) {

			// Update status pref so main activity can display it
			CheckInPrefs.setStatus(this.context, progress);
		}

		this.notification.updateNotification(intArray);

		BusHolder.getBus().post(new DownloadStatusEvent(this.context, intArray));
	}
}
