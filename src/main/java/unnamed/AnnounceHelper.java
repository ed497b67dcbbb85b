/*
 * Sends a device check-in to a server as an HTTP POST with retries, parses the JSON reply, and
 * stores the current ROM, upgrade ROM and announcement data it carries into CheckInPrefs. announce
 * is the entry point: it posts up to eight times with a growing, randomly jittered delay, reads
 * the body through readStream, and hands the text to parseResponse. parseResponse picks a branch
 * by which top-level keys are present. It always calls storeCurrentRom before storeUpgradeRom and
 * storeAnnouncements. When all stores succeed, onAnnouncementStored posts the caller's status,
 * refreshes the server-registration expiry and the check alarm, and records the check time.
 * Failures end by posting an AnnounceEvent on the bus.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AnnounceHelper {
    /**
     * Random source used only to jitter the first retry delay in announce.
     */
    private static final Random r = new Random();
    private static String logTag = "ROMdBDevTool:ServerUtils";
    
    /**
     * Parse bufferReader from url InputStream "content" to return String.
     */
    private static String readStream (InputStream is) {
        // Stays empty unless the whole read completes, so a read error returns "", which
        // parseResponse then fails to parse, posting ANNOUNCE_FAILED.
        String bufferReadResults = "";
    	try {
            // Decodes the body as ISO-8859-1, one byte per char, so multi-byte UTF-8 text in the
            // reply arrives as several chars; the 8 is the reader's buffer size in chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
            // readLine strips line endings; each line, the last included, gets "\n" back, which
            // JSON parsing treats as whitespace.
            sb.append(line + "\n");
            }
            bufferReadResults = sb.toString();
        } catch (Exception e) {
            if (CheckInPrefs.DEBUG) Log.e(logTag, "Error converting announcement: " + e.toString());
        } finally {
            // Closed on a read error too, so the response's connection is let go
            try {
                is.close();
            } catch (Exception e) {
                if (CheckInPrefs.DEBUG) Log.e(logTag, "Error closing announcement: " + e.toString());
            }
        }
    	if (CheckInPrefs.DEBUG) Log.d(logTag, "BufferedReader Results: " + bufferReadResults);
    	return bufferReadResults;
    }
    
    /**
     * Handle successful current-rom-info registration
     */
    private static void onAnnouncementStored(final Context context, final int aT) {
        if (CheckInPrefs.DEBUG) Log.d(logTag, "Registered and stored JSON response successfully");
        // Announcement is done; send success event
        BusHolder.getBus().post(new AnnounceEvent(context, aT));
        if (CheckInPrefs.isGcmRegistered(context)) {
            // Announcement success: set lifespan
            SharedPreferences.Editor editorA = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit();
            // Lifespan in milliseconds: 432,000,000 ms is five days. It is committed before the
            // expiry below reads it back, so that read returns this value rather than the
            // 604,800,000 default.
            editorA.putLong("onServerLifeSpan", 432000000L);
            editorA.commit();
            // Device is now registered on server
            SharedPreferences.Editor editorB = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit();
            editorB.putBoolean("onServer", true);
            // Expiry is lifespan plus now: with now at 1,000,000,000,000 ms it becomes
            // 1,000,432,000,000. editorB is a second editor on the same preferences file, so its
            // commit adds onServer and the expiry next to the lifespan already written.
            long expirationTime = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getLong("onServerLifeSpan", 604800000L)
                    + System.currentTimeMillis();
            Log.v("GCMRegistrar", "Setting registeredOnServer status as true until " + new Timestamp(expirationTime));
            editorB.putLong("onServerExpirationTime", expirationTime);
            editorB.commit();
        }
        // The check alarm is rebuilt only when at least one kind of check is enabled and
        // CheckInPrefs reports a reset is due; cancelling first keeps two alarms from coexisting,
        // and saving the reset time records that it happened.
        if ((CheckInPrefs.isUpdateCheckEnabled(context) || CheckInPrefs.isAnnouncementCheckEnabled(context)) && CheckInPrefs.isAlarmResetNeeded(context)) {
            CheckInPrefs.cancelCheckAlarm(context);
            CheckInPrefs.scheduleCheckAlarm(context);
            CheckInPrefs.saveAlarmResetTime(context);
        }
        // Remember last check
        CheckInPrefs.putLong(context, CheckInPrefs.LAST_CHECK_TIME, System.currentTimeMillis());
    }	
    
    /**
     * Posts params to service, up to 8 attempts, then parses the reply. It blocks on network I/O
     * and sleeps between attempts, so it must run off the UI thread. Each attempt posts the params
     * with its own AttemptCount pair; the caller's list is left as it was.
     */
    @SuppressLint("CommitPrefEdits") 
    public static void announce(final Context context, final String service, ArrayList<NameValuePair> params, final int aT) {
    	InputStream content = null;
		// The first delay falls in 2000–2999 ms and doubles after each failed attempt. At most
		// seven sleeps happen, since none follows attempt 8; starting from 2500 they run 2500,
		// 5000, … 160000 ms, 317,500 ms in total.
		long backoff = (r.nextInt(1000)) + 2000;
		// Attempts count from 1, and that count is what the AttemptCount pair sends.
		for (int i = 1; i <= 8; i++) {
	        if (CheckInPrefs.DEBUG) Log.d(logTag, "Attempt #" + i + " to announce with ROMdB");
			try {
				// A fresh client per attempt with 10 s connect and 10 s read timeouts, so no
				// connection state carries over from a failed attempt.
				HttpClient client = new TlsHttpClient(context);
	            final HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpPost post = new HttpPost(service);
				if (CheckInPrefs.DEBUG) Log.d(logTag, "nameValuePairs adding AttemptCount: " + i);
				// Each attempt posts a copy with its own AttemptCount, so retries do not pile them up
				ArrayList<NameValuePair> attemptParams = new ArrayList<NameValuePair>(params);
				attemptParams.add(new BasicNameValuePair("AttemptCount", Integer.toString(i)));
				post.setEntity(new UrlEncodedFormEntity(attemptParams));
		        // Exceptions from building the entity, connecting or executing land in the catch
		        // below and count as a failed attempt; an HTTP error status does not throw here,
		        // so its body is read and parsed like any other.
		        HttpResponse response = client.execute(post);	
		        HttpEntity entity = response.getEntity();
		        content = entity.getContent(); 
		        // On success content holds the open body stream; every other way out of the loop
		        // returns, so content is set when the read below runs.
		        break;
			} catch (Exception e) {
				if (CheckInPrefs.DEBUG) Log.e(logTag, "Failed to register on attempt " + i + ": " + e);
				// After the eighth failure the event carries the status already stored, so its
				// constructor writes back the same value instead of a new one.
				if (i == 8) {
					Log.e(logTag, "MAX_ATTEMPTS 8 reached. Exiting...");						
					// announcement is done - send fail event
	        		BusHolder.getBus().post(new AnnounceEvent(context, CheckInPrefs.getAnnounceStatus(context)));						
					return;
				}
				try {
					if (CheckInPrefs.DEBUG) Log.d(logTag, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException ee) {
					if (CheckInPrefs.DEBUG) Log.d(logTag, "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag that catching the exception cleared, so code
					// further up the stack can still see the interruption.
					Thread.currentThread().interrupt();
					// announcement is done - send fail event
	        		BusHolder.getBus().post(new AnnounceEvent(context, CheckInPrefs.getAnnounceStatus(context)));			
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			} 
		}
        // readStream closes the stream; parseResponse then stores the data and posts the outcome
        // event.
        String result = readStream (content);
        parseResponse(context, aT, result);
     } 
    /**
     * Handle general announce errors
     */
    private static void handleAnnounceError (final Context context, final JSONObject jO) {
	    // Logs the whole reply and posts ANNOUNCE_FAILED, which the AnnounceEvent constructor also
	    // saves as the announce status.
	    Log.e(logTag, "Announce Error: " + jO.toString());
	    // Send fail event
	    BusHolder.getBus().post(new AnnounceEvent(context, CheckInPrefs.ANNOUNCE_FAILED));
    }
    
    /**
     * Parse the json response from server after successful verification
     */
    private static boolean parseResponse(final Context context, final int aT, final String result) {
    	try {
    		// Throws on empty or malformed text, such as the "" readStream returns after a read
    		// error; the catch below then posts ANNOUNCE_FAILED.
    		JSONObject jObject = new JSONObject(result);
    		if (CheckInPrefs.DEBUG) Log.d(logTag, "jsonobject tostring: " + jObject.toString());
    		// CurrentROMInfo, UpgradeROMInfo, and Announcements
    		if (jObject.has(CheckInPrefs.JSON_CURRENT_ROM) && jObject.has(CheckInPrefs.JSON_UPGRADE_ROM) && jObject.has(CheckInPrefs.JSON_ANNOUNCEMENTS)) {
    			JSONObject cROMJSONObject = jObject.getJSONObject(CheckInPrefs.JSON_CURRENT_ROM);
    			JSONObject uROMJSONObject = jObject.getJSONObject(CheckInPrefs.JSON_UPGRADE_ROM); 
    			JSONArray announcements = jObject.getJSONArray(CheckInPrefs.JSON_ANNOUNCEMENTS);
    			// && short-circuits, so storeCurrentRom runs first and its freshly saved title,
    			// date, version and name are what storeUpgradeRom compares against; if an earlier
    			// store fails, the later ones are never called.
    			if (storeCurrentRom(context, cROMJSONObject) && storeUpgradeRom(context, uROMJSONObject) && storeAnnouncements(context, announcements)) {
    				if (CheckInPrefs.DEBUG) Log.d(logTag, "store JSON response: current, upgrade and announcements successful");
    				onAnnouncementStored(context, aT);
    			} else {
    				handleAnnounceError(context, jObject);
    			}
    		// CurrentROMInfo and Announcements
    		} else if (jObject.has(CheckInPrefs.JSON_CURRENT_ROM) && jObject.has(CheckInPrefs.JSON_ANNOUNCEMENTS)) {
    			JSONObject cROMJSONObject = jObject.getJSONObject(CheckInPrefs.JSON_CURRENT_ROM);
    			JSONArray announcements = jObject.getJSONArray(CheckInPrefs.JSON_ANNOUNCEMENTS);
    			if (storeCurrentRom(context, cROMJSONObject) && storeAnnouncements(context, announcements)) {
    				if (CheckInPrefs.DEBUG) Log.d(logTag, "store JSON response: current and announcements successful");
    				onAnnouncementStored(context, aT);
    			} else {
    				handleAnnounceError(context, jObject);
    			}
    		// CurrentROMInfo and UpgradeROMInfo
    		} else if (jObject.has(CheckInPrefs.JSON_CURRENT_ROM) && jObject.has(CheckInPrefs.JSON_UPGRADE_ROM)) {
    			JSONObject cROMJSONObject = jObject.getJSONObject(CheckInPrefs.JSON_CURRENT_ROM);
    			JSONObject uROMJSONObject = jObject.getJSONObject(CheckInPrefs.JSON_UPGRADE_ROM); 
    			if (storeCurrentRom(context, cROMJSONObject) && storeUpgradeRom(context, uROMJSONObject)) {
    				if (CheckInPrefs.DEBUG) Log.d(logTag, "store JSON response: current and upgrade successful");
    				onAnnouncementStored(context, aT);
    			} else {
    				handleAnnounceError(context, jObject);
    			}	
    		// CurrentROMInfo
    		} else if (jObject.has(CheckInPrefs.JSON_CURRENT_ROM)) {
    			JSONObject cROMJSONObject = jObject.getJSONObject(CheckInPrefs.JSON_CURRENT_ROM);
    			if (storeCurrentRom(context, cROMJSONObject)) {
    				if (CheckInPrefs.DEBUG) Log.d(logTag, "store JSON response: current successful");
    				onAnnouncementStored(context, aT);
    			} else {
    				handleAnnounceError(context, jObject);
    			}
    		} else if (jObject.has(CheckInPrefs.JSON_ERROR)) {
    			handleAnnounceError(context, jObject);
    		} else {
    			handleAnnounceError(context, jObject);
    		}	
    	} catch (Exception e) {
    		// If posting the fail event throws too, that is swallowed so the method still returns
    		// false.
    		try {
    			Log.e(logTag, "JSON Parsing Exception: " + e);
    			BusHolder.getBus().post(new AnnounceEvent(context, CheckInPrefs.ANNOUNCE_FAILED));
    			return false;
    		} catch (Exception e2) {
    			return false;
    		}
    	}
    	// Also true after handleAnnounceError ran; only a thrown exception gives false.
    	return true;
    }
    
    /**
     * Walks the array from last to first, saving each announcement whose id is not yet stored;
     * only index 0, and only when new, raises a notification. With three entries it visits indexes
     * 2, 1, 0, and if the id at index 2 is already stored only indexes 1 and 0 are saved. A
     * missing field or wrong type ends the walk with false, leaving entries saved so far in place.
     */
    public static boolean storeAnnouncements(final Context context, final JSONArray array) {
    	try {
    		for (int i = array.length() - 1; i >= 0; i--) {
    			final JSONObject object = array.getJSONObject(i);
    			// getInt and getString throw on a missing key, so each entry needs all four
    			// fields.
    			final int id = object.getInt(CheckInPrefs.JSON_ANNOUNCEMENT_ID);
    			final String fromUser = object.getString(CheckInPrefs.JSON_ANNOUNCEMENT_FROM);
    			final String announcement = object.getString(CheckInPrefs.JSON_ANNOUNCEMENT_TEXT);
    			final String date = object.getString(CheckInPrefs.JSON_ANNOUNCEMENT_DATE);
    			if (!CheckInPrefs.hasAnnouncement(context, id)) {
    				CheckInPrefs.saveAnnouncement(context, id, fromUser, announcement, date);
    				// Only the first announcement is shown
    				if (i == 0) {
    					if (CheckInPrefs.DEBUG) Log.d(logTag, "id: " + object.getInt(CheckInPrefs.JSON_ANNOUNCEMENT_ID));
    					CheckInPrefs.showAnnouncementNotification(context, "Announcement from: " + fromUser, announcement);
    				}
    			}
    		}
    	} catch (Exception e) {
    		Log.e(logTag, "Error parsing JSON Announcements: " + e.toString());
    		return false;
    	}
    	return true;
    }
    
    /**
     * Handle JSON data for Upgrade ROM
     */
    public static boolean storeUpgradeRom (Context context, JSONObject jO) {
    	try {
    		// Rejects the reply when any of these four fields reads as the text "null"; a missing
    		// key throws instead and the catch returns false.
    		if (jO.getString(CheckInPrefs.JSON_TITLE).equals("null") || jO.getString(CheckInPrefs.JSON_RELEASE_DATE).equals("null") || jO.getString(CheckInPrefs.JSON_VERSION_INT).equals("null") || jO.getString(CheckInPrefs.JSON_DD_NAME).equals("null")) {
    			Log.e(logTag, "Missing required information");
    			return false;
    		} else if ( (!jO.getString(CheckInPrefs.JSON_TITLE).equals(CheckInPrefs.getRomTitle(context))) || (!jO.getString(CheckInPrefs.JSON_RELEASE_DATE).equals(CheckInPrefs.getRomReleaseDate(context))) || jO.getInt(CheckInPrefs.JSON_VERSION_INT) != CheckInPrefs.getRomVersionInt(context) || !jO.getString(CheckInPrefs.JSON_DD_NAME).equals(CheckInPrefs.getRomDdName(context))) {
	    		// Reached when title, release date, version int or dd name differs from the stored
	    		// current ROM; the notification is then skipped if wasInstalledBefore reports this
	    		// title and version.
	    		boolean upRepriorInstall = true;
	    		// A version int that is not a decimal number makes Integer.valueOf throw here,
	    		// ending in false before any upgrade field is written.
	    		if (CheckInPrefs.wasInstalledBefore(context, jO.getString(CheckInPrefs.JSON_TITLE), Integer.valueOf(jO.getString(CheckInPrefs.JSON_VERSION_INT)))) {
	    			upRepriorInstall = false;
	    		}
	    		// Save all info regardless
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_TITLE, jO.getString(CheckInPrefs.JSON_TITLE));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_VERSION_NAME, jO.getString(CheckInPrefs.JSON_VERSION_NAME));
	    		CheckInPrefs.putInt(context, CheckInPrefs.UPGRADE_VERSION_INT, Integer.valueOf(jO.getString(CheckInPrefs.JSON_VERSION_INT)));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_RELEASE_DATE, jO.getString(CheckInPrefs.JSON_RELEASE_DATE));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_CHANGELOG, jO.getString(CheckInPrefs.JSON_CHANGELOG));
	    		CheckInPrefs.putInt(context, CheckInPrefs.UPGRADE_ANDROID_API, Integer.valueOf(jO.getString(CheckInPrefs.JSON_ANDROID_API)));
	    		CheckInPrefs.putInt(context, CheckInPrefs.UPGRADE_BUILD_NUMBER, Integer.valueOf(jO.getString(CheckInPrefs.JSON_BUILD_NUMBER)));
	    		CheckInPrefs.putInt(context, CheckInPrefs.UPGRADE_FILE_SIZE, Integer.valueOf(jO.getString(CheckInPrefs.JSON_FILE_SIZE)));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_DEVELOPER, jO.getString(CheckInPrefs.JSON_DEVELOPER));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_DEVICE, jO.getString(CheckInPrefs.JSON_DEVICE));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_ANDROID_VERSION, jO.getString(CheckInPrefs.JSON_ANDROID_VERSION));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_DOWNLOAD_URL,  jO.getString(CheckInPrefs.JSON_DOWNLOAD_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_DD_NAME, jO.getString(CheckInPrefs.JSON_DD_NAME));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MD5, jO.getString(CheckInPrefs.JSON_MD5));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_FORUM_URL, jO.getString(CheckInPrefs.JSON_FORUM_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_WEBSITE_URL, jO.getString(CheckInPrefs.JSON_WEBSITE_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_DONATE_URL, jO.getString(CheckInPrefs.JSON_DONATE_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_SOURCE_URL, jO.getString(CheckInPrefs.JSON_SOURCE_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_KERNEL, jO.getString(CheckInPrefs.JSON_KERNEL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_BASEBAND, jO.getString(CheckInPrefs.JSON_BASEBAND));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_RECOVERY, jO.getString(CheckInPrefs.JSON_RECOVERY));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_DESCRIPTION, jO.getString(CheckInPrefs.JSON_DESCRIPTION));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_1_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_1_NAME));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_1_URL, jO.getString(CheckInPrefs.JSON_MIRROR_1_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_1_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_1_MD5));
	    		// The direct-download flags are optional and default to "0"; every other field
	    		// uses getString or Integer.valueOf, so one missing or non-numeric field throws
	    		// partway and leaves the fields before it saved.
	    		CheckInPrefs.putString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_1, jO.optString(CheckInPrefs.JSON_MIRROR_1_DIRECT, "0"));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_2_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_2_NAME));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_2_URL, jO.getString(CheckInPrefs.JSON_MIRROR_2_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_2_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_2_MD5));
	    		CheckInPrefs.putString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_2, jO.optString(CheckInPrefs.JSON_MIRROR_2_DIRECT, "0"));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_3_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_3_NAME));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_3_URL, jO.getString(CheckInPrefs.JSON_MIRROR_3_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_3_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_3_MD5));
	    		CheckInPrefs.putString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_3, jO.optString(CheckInPrefs.JSON_MIRROR_3_DIRECT, "0"));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_4_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_4_NAME));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_4_URL, jO.getString(CheckInPrefs.JSON_MIRROR_4_URL));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_MIRROR_4_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_4_MD5));
	    		CheckInPrefs.putString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_4, jO.optString(CheckInPrefs.JSON_MIRROR_4_DIRECT, "0"));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_SCREENSHOT_1, jO.getString(CheckInPrefs.JSON_SCREENSHOT_1));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_SCREENSHOT_2, jO.getString(CheckInPrefs.JSON_SCREENSHOT_2));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_SCREENSHOT_3, jO.getString(CheckInPrefs.JSON_SCREENSHOT_3));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_SCREENSHOT_4, jO.getString(CheckInPrefs.JSON_SCREENSHOT_4));
	    		CheckInPrefs.putString(context, CheckInPrefs.UPGRADE_SCREENSHOT_5, jO.getString(CheckInPrefs.JSON_SCREENSHOT_5));
    			// Notify only if this upgrade was not installed before
    			if (upRepriorInstall) {
    				CheckInPrefs.notifyUpgradeAvailable(context);
    			}
    		} else {
    			// Upgrade ROM details match current installed. No update necessary
    			if (CheckInPrefs.DEBUG) {
    				// Debug-only dump of each compared pair and whether it matched, to show why
    				// the reply counted as the installed ROM.
    				Log.d(logTag, "json title: " + jO.getString(CheckInPrefs.JSON_TITLE) + " and current title: " + CheckInPrefs.getRomTitle(context));
    				Log.d(logTag, "title equals: " + jO.getString(CheckInPrefs.JSON_TITLE).equals(CheckInPrefs.getRomTitle(context)));
    				Log.d(logTag, "json release date: " + jO.getString(CheckInPrefs.JSON_RELEASE_DATE) + " and current rdate: " + CheckInPrefs.getRomReleaseDate(context));
    				Log.d(logTag, "rdate equals: " + jO.getString(CheckInPrefs.JSON_RELEASE_DATE).equals(CheckInPrefs.getRomReleaseDate(context)));
    				Log.d(logTag, "json vint: " + jO.getInt(CheckInPrefs.JSON_VERSION_INT) + " and current vint: " + CheckInPrefs.getRomVersionInt(context));
    				boolean vintEquals = jO.getInt(CheckInPrefs.JSON_VERSION_INT) == CheckInPrefs.getRomVersionInt(context);
    				Log.d(logTag, "vint equals: " + vintEquals);
    				Log.d(logTag, "json ddname: " + jO.getString(CheckInPrefs.JSON_DD_NAME) + " and current ddname: " + CheckInPrefs.getRomDdName(context));
    				Log.d(logTag, "ddnames equal: " + jO.getString(CheckInPrefs.JSON_DD_NAME).equals(CheckInPrefs.getRomDdName(context)));
    			}
    			if (CheckInPrefs.DEBUG) Log.d(logTag, "Upgrade ROM info is currently installed; ignore");
    		}
    	} catch (Exception e) {
    		Log.e(logTag, "Error parsing Update ROM JSON: " + e.toString());
    		return false;
    	}
    	// True both when upgrade info was saved and when it matched the installed ROM and nothing
    	// was written.
    	return true;
    }
    
    /**
     * Handle JSON data for Current ROM
     */
    private static boolean storeCurrentRom(Context context, JSONObject jO) {
    	// Set true only after the last field is written, so an exception partway returns false
    	// although the earlier fields are already saved.
    	boolean storeCurrentRom = false;
    	try {
    		// Title, release date and dd name must not read as "null"; other fields are not
    		// checked here, but a missing one makes its get call throw.
    		if (jO.getString(CheckInPrefs.JSON_TITLE).equals("null") || jO.getString(CheckInPrefs.JSON_RELEASE_DATE).equals("null") || jO.getString(CheckInPrefs.JSON_DD_NAME).equals("null")) {
    			Log.e(logTag, "Missing required information");
    		} else {
    			CheckInPrefs.setRomTitle(context, jO.getString(CheckInPrefs.JSON_TITLE));
    			CheckInPrefs.setRomVersionName(context, jO.getString(CheckInPrefs.JSON_VERSION_NAME));
    			// Numeric fields here are read with getInt, while storeUpgradeRom parses them from
    			// strings with Integer.valueOf.
    			CheckInPrefs.setRomVersionInt(context, jO.getInt(CheckInPrefs.JSON_VERSION_INT));
    			CheckInPrefs.setRomReleaseDate(context, jO.getString(CheckInPrefs.JSON_RELEASE_DATE));
    			CheckInPrefs.setRomChangelog(context, jO.getString(CheckInPrefs.JSON_CHANGELOG));
    			CheckInPrefs.setRomAndroidApi(context, jO.getInt(CheckInPrefs.JSON_ANDROID_API));
    			CheckInPrefs.setRomBuildNumber(context, jO.getInt(CheckInPrefs.JSON_BUILD_NUMBER));
    			CheckInPrefs.setRomFileSize(context, jO.getInt(CheckInPrefs.JSON_FILE_SIZE));
    			CheckInPrefs.setRomDeveloper(context, jO.getString(CheckInPrefs.JSON_DEVELOPER));
    			CheckInPrefs.setRomDevice(context, jO.getString(CheckInPrefs.JSON_DEVICE));
    			CheckInPrefs.setRomAndroidVersion(context, jO.getString(CheckInPrefs.JSON_ANDROID_VERSION));
    			CheckInPrefs.setRomDownloadUrl(context, jO.getString(CheckInPrefs.JSON_DOWNLOAD_URL));
    			CheckInPrefs.setRomDdName(context, jO.getString(CheckInPrefs.JSON_DD_NAME));	
    			CheckInPrefs.setRomMd5(context, jO.getString(CheckInPrefs.JSON_MD5));
    			CheckInPrefs.setRomForumUrl(context, jO.getString(CheckInPrefs.JSON_FORUM_URL));
    			CheckInPrefs.setRomWebsiteUrl(context, jO.getString(CheckInPrefs.JSON_WEBSITE_URL));
    			CheckInPrefs.setRomDonateUrl(context, jO.getString(CheckInPrefs.JSON_DONATE_URL));
    			CheckInPrefs.setRomSourceUrl(context, jO.getString(CheckInPrefs.JSON_SOURCE_URL));
    			CheckInPrefs.setRomKernel(context, jO.getString(CheckInPrefs.JSON_KERNEL));
    			CheckInPrefs.setRomBaseband(context, jO.getString(CheckInPrefs.JSON_BASEBAND));
    			CheckInPrefs.setRomRecovery(context, jO.getString(CheckInPrefs.JSON_RECOVERY));
    			CheckInPrefs.setRomDescription(context, jO.getString(CheckInPrefs.JSON_DESCRIPTION));
    			// Mirrors and screenshots go through the generic putString under CURRENT_ keys;
    			// unlike the upgrade path, no direct-download flags are stored.
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_1_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_1_NAME));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_1_URL, jO.getString(CheckInPrefs.JSON_MIRROR_1_URL));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_1_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_1_MD5));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_2_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_2_NAME));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_2_URL, jO.getString(CheckInPrefs.JSON_MIRROR_2_URL));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_2_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_2_MD5));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_3_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_3_NAME));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_3_URL, jO.getString(CheckInPrefs.JSON_MIRROR_3_URL));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_3_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_3_MD5));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_4_NAME, jO.getString(CheckInPrefs.JSON_MIRROR_4_NAME));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_4_URL, jO.getString(CheckInPrefs.JSON_MIRROR_4_URL));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_MIRROR_4_MD5, jO.getString(CheckInPrefs.JSON_MIRROR_4_MD5));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_SCREENSHOT_1, jO.getString(CheckInPrefs.JSON_SCREENSHOT_1));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_SCREENSHOT_2, jO.getString(CheckInPrefs.JSON_SCREENSHOT_2));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_SCREENSHOT_3, jO.getString(CheckInPrefs.JSON_SCREENSHOT_3));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_SCREENSHOT_4, jO.getString(CheckInPrefs.JSON_SCREENSHOT_4));
    			CheckInPrefs.putString(context, CheckInPrefs.CURRENT_SCREENSHOT_5, jO.getString(CheckInPrefs.JSON_SCREENSHOT_5));
    			storeCurrentRom = true;
    		}
    	} catch (Exception e) {
    		Log.e(logTag, "Error parsing current ROM JSON: " + e.toString());
    		return storeCurrentRom;
    	}
    	return storeCurrentRom;
    }
}
