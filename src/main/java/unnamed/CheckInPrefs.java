/*
 * Persists the app's state as static helpers over one private preferences file, and turns that
 * state into check-in requests, notifications, alarms and download-row views. Reads fall back to
 * defaults, and every write commits at once, so the next read sees it. Check-in progress rests on
 * two shared times. markAnnounceStarted stores the attempt and arms a one-shot alarm, isAnnouncing
 * compares the attempt with the success time, and hasAnnounced and hasPendingCheck read the
 * success time. saveAnnouncement shifts eleven parallel text and sender slots. A download is
 * checked by hashing its file against the MD5 stored with its mirror URL, and codes above 100 pick
 * the texts its row shows.
 */
package unnamed;

import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.romdb.devtool.MainActivity;
import com.solmeno.romdb.devtool.R;
import com.solmeno.romdb.devtool.receivers.OnAlarmReceiver;
import com.solmeno.romdb.devtool.receivers.OnConnectivityReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's preference store and its static helpers: one SharedPreferences file (PREFS_NAME) holds
 * the current ROM, its upgrade, the announcements, the check-in and download state. Strings read
 * "null" where nothing was stored. Calls without a Context use the running application.
 */
public final class CheckInPrefs {
	/**
	 * Tag for every Log call here. logIntentExtras and computeHash log under it whatever DEBUG
	 * holds.
	 */
	private static String logTag = "ROMdBDevTool:CIP";
	/**
	 * A constant false, so the debug log in saveAnnouncement does not run as built.
	 */
	public static final boolean DEBUG = false;
	public static boolean debugLogging = DEBUG;

	/**
	 * Name of the one preferences file that prefs() opens in private mode. Every key below lives
	 * in it.
	 */
	public static final String PREFS_NAME = "ROMdBDevToolPrefs";
	/** The ROM-database server's address; defaults to R.string.server_url. */
	public static final String KEY_SERVER_URL = "serverUrl";

	// Check-in statuses, shown by getStatusText
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_NOT_CONNECTED = 2;
	/**
	 * 3 and 4 double as statuses: getStatusText reads them as a check-in done directly or by
	 * polling.
	 */
	public static final int ANNOUNCE_TYPE = 3;
	public static final int POLLING_ANNOUNCE_TYPE = 4;
	public static final int ANNOUNCE_FAILED = 5;
	public static final int STATUS_ERROR = 6;
	public static final int STATUS_UPDATE_FAILED = 7;
	public static final int STATUS_REGISTRATION_ERROR = 8;
	public static final int STATUS_DEVICE_ERROR = 9;
	public static final int STATUS_NOT_REGISTERED = 10;
	/**
	 * isSubscribedResult accepts 11 and 13, and isUnsubscribedResult accepts 12 and 15.
	 * isRegistered needs the stored status to be one of the first pair.
	 */
	public static final int STATUS_SUBSCRIBED = 11;
	public static final int STATUS_UNSUBSCRIBED = 12;
	public static final int STATUS_SUBSCRIBE_SUCCESS = 13;
	public static final int STATUS_SUBSCRIBE_FAILED = 14;
	public static final int STATUS_UNSUBSCRIBE_SUCCESS = 15;
	public static final int STATUS_UNSUBSCRIBE_FAILED = 16;

	// Download codes lie above 100 so that NotificationHelper never reads one as a percent. Row
	// states and task statuses are one set: each status lands in the branch its meaning names.
	public static final int DOWNLOAD_STARTED = 101;
	public static final int DOWNLOAD_COMPLETE = 102;
	public static final int DOWNLOAD_VERIFIED = 103;
	public static final int DOWNLOAD_FAILED = 104;
	public static final int DOWNLOAD_ABORTED = 105;
	public static final int DOWNLOAD_CANCELLED = 106;
	/**
	 * Each alias shares a code with a base value, so it reads the same text. 101 covers connecting
	 * or downloading, 102 a hash mismatch, 103 complete, 104 no length, 105 an invalid length and
	 * 106 a cancelled row.
	 */
	public static final int STATUS_CONNECTING = DOWNLOAD_STARTED;
	public static final int STATUS_DOWNLOADING = DOWNLOAD_STARTED;
	/**
	 * updateRowStyle treats 101 as a direct download starting and shows its own text for it, not
	 * getDownloadStatusText's.
	 */
	public static final int STATE_DIRECT = DOWNLOAD_STARTED;
	public static final int STATUS_HASH_MISMATCH = DOWNLOAD_COMPLETE;
	public static final int STATUS_COMPLETE = DOWNLOAD_VERIFIED;
	public static final int STATUS_NO_LENGTH = DOWNLOAD_FAILED;
	public static final int STATUS_INVALID_LENGTH = DOWNLOAD_ABORTED;
	public static final int STATE_CANCELLED = DOWNLOAD_CANCELLED;
	/**
	 * 107 has no alias; getDownloadStatusText shows it as opened in a browser.
	 */
	public static final int STATE_BROWSER = 107;
	/** Bytes per KiB, for the download speed. */
	public static final int SPEED_DIVISOR = 1024;

	// Launch actions ("extraAction") and notification intents
	public static final int ACTION_SHOW_WELCOME = 1;
	public static final int ACTION_SUBSCRIBE = 2;
	public static final int ACTION_LATER = 3;
	public static final int ACTION_VIEW_UPDATED_ROM = 4;
	public static final int ACTION_DOWNLOAD_UPDATED_ROM = 5;
	public static final int ACTION_CANCEL_UPDATED_ROM = 6;
	public static final int CONTENT_INTENT_ID = ACTION_VIEW_UPDATED_ROM;
	public static final int SECONDARY_INTENT_ID = ACTION_CANCEL_UPDATED_ROM;
	/**
	 * Each notification kind has its own id, 1 to 4, so posting one replaces only the earlier
	 * notification of the same kind.
	 */
	public static final int WELCOME_NOTIFICATION_ID = 1;
	public static final int ROM_NOTIFICATION_ID = 2;
	public static final int DOWNLOAD_NOTIFICATION_ID = 3;
	private static final int ANNOUNCEMENT_NOTIFICATION_ID = 4;
	/** A missed poll, recorded by markOffline. */
	public static final int OFFLINE_POLL = 1;

	// Push message extras
	public static final String EXTRA_RECENT_ANNOUNCEMENTS = "mostRecentAnnouncements";
	public static final String EXTRA_UPGRADE_ROM = "upgradeROM";
	public static final String EXTRA_PERIODIC_CHECK = "periodicCheck";

	// JSON names of the ROM-database answer
	public static final String JSON_CURRENT_ROM = "CurrentROMInfo";
	public static final String JSON_UPGRADE_ROM = "UpgradeROMInfo";
	public static final String JSON_ANNOUNCEMENTS = "Announcements";
	public static final String JSON_ERROR = "error";
	public static final String JSON_ANNOUNCEMENT_ID = "announcement_id";
	public static final String JSON_ANNOUNCEMENT_FROM = "announcement_from";
	public static final String JSON_ANNOUNCEMENT_TEXT = "announcement_text";
	public static final String JSON_ANNOUNCEMENT_DATE = "announcement_date";
	public static final String JSON_TITLE = "title";
	public static final String JSON_VERSION_NAME = "version_name";
	public static final String JSON_VERSION_INT = "version_int";
	public static final String JSON_RELEASE_DATE = "release_date";
	public static final String JSON_CHANGELOG = "changelog";
	public static final String JSON_ANDROID_API = "android_api";
	public static final String JSON_BUILD_NUMBER = "build_number";
	public static final String JSON_FILE_SIZE = "file_size";
	public static final String JSON_DEVELOPER = "developer";
	public static final String JSON_DEVICE = "device";
	public static final String JSON_ANDROID_VERSION = "android_version";
	public static final String JSON_DOWNLOAD_URL = "download_url";
	public static final String JSON_DD_NAME = "dd_name";
	public static final String JSON_MD5 = "md5";
	public static final String JSON_FORUM_URL = "forum_url";
	public static final String JSON_WEBSITE_URL = "website_url";
	public static final String JSON_DONATE_URL = "donate_url";
	public static final String JSON_SOURCE_URL = "source_url";
	public static final String JSON_KERNEL = "kernel";
	public static final String JSON_BASEBAND = "baseband";
	public static final String JSON_RECOVERY = "recovery";
	public static final String JSON_DESCRIPTION = "description";
	/**
	 * Each of the four mirrors has a name, URL, MD5 and direct field.
	 */
	public static final String JSON_MIRROR_1_NAME = "mirror_1_name";
	public static final String JSON_MIRROR_1_URL = "mirror_1_url";
	public static final String JSON_MIRROR_1_MD5 = "mirror_1_md5";
	public static final String JSON_MIRROR_1_DIRECT = "mirror_1_direct";
	public static final String JSON_MIRROR_2_NAME = "mirror_2_name";
	public static final String JSON_MIRROR_2_URL = "mirror_2_url";
	public static final String JSON_MIRROR_2_MD5 = "mirror_2_md5";
	public static final String JSON_MIRROR_2_DIRECT = "mirror_2_direct";
	public static final String JSON_MIRROR_3_NAME = "mirror_3_name";
	public static final String JSON_MIRROR_3_URL = "mirror_3_url";
	public static final String JSON_MIRROR_3_MD5 = "mirror_3_md5";
	public static final String JSON_MIRROR_3_DIRECT = "mirror_3_direct";
	public static final String JSON_MIRROR_4_NAME = "mirror_4_name";
	public static final String JSON_MIRROR_4_URL = "mirror_4_url";
	public static final String JSON_MIRROR_4_MD5 = "mirror_4_md5";
	public static final String JSON_MIRROR_4_DIRECT = "mirror_4_direct";
	public static final String JSON_SCREENSHOT_1 = "screenshot_1";
	public static final String JSON_SCREENSHOT_2 = "screenshot_2";
	public static final String JSON_SCREENSHOT_3 = "screenshot_3";
	public static final String JSON_SCREENSHOT_4 = "screenshot_4";
	public static final String JSON_SCREENSHOT_5 = "screenshot_5";

	// Preference keys of the upgrade ROM, as storeUpgradeRom writes them
	public static final String UPGRADE_TITLE = "upgradeTitle";
	public static final String UPGRADE_VERSION_NAME = "upgradeVersionName";
	public static final String UPGRADE_VERSION_INT = "upgradeVersionInt";
	public static final String UPGRADE_RELEASE_DATE = "upgradeReleaseDate";
	public static final String UPGRADE_CHANGELOG = "upgradeChangelog";
	public static final String UPGRADE_ANDROID_API = "upgradeAndroidApi";
	public static final String UPGRADE_BUILD_NUMBER = "upgradeBuildNumber";
	public static final String UPGRADE_FILE_SIZE = "upgradeFileSize";
	public static final String UPGRADE_DEVELOPER = "upgradeDeveloper";
	public static final String UPGRADE_DEVICE = "upgradeDevice";
	public static final String UPGRADE_ANDROID_VERSION = "upgradeAndroidVersion";
	public static final String UPGRADE_DOWNLOAD_URL = "upgradeDownloadUrl";
	public static final String UPGRADE_DD_NAME = "upgradeDdName";
	public static final String UPGRADE_MD5 = "upgradeMd5";
	public static final String UPGRADE_FORUM_URL = "upgradeForumUrl";
	public static final String UPGRADE_WEBSITE_URL = "upgradeWebsiteUrl";
	public static final String UPGRADE_DONATE_URL = "upgradeDonateUrl";
	public static final String UPGRADE_SOURCE_URL = "upgradeSourceUrl";
	public static final String UPGRADE_KERNEL = "upgradeKernel";
	public static final String UPGRADE_BASEBAND = "upgradeBaseband";
	public static final String UPGRADE_RECOVERY = "upgradeRecovery";
	public static final String UPGRADE_DESCRIPTION = "upgradeDescription";
	/**
	 * getStoredHash pairs each mirror URL key with the MD5 key of the same mirror, so the numbers
	 * must stay aligned when a mirror is added.
	 */
	public static final String UPGRADE_MIRROR_1_NAME = "upgradeMirror1Name";
	public static final String UPGRADE_MIRROR_1_URL = "upgradeMirror1Url";
	public static final String UPGRADE_MIRROR_1_MD5 = "upgradeMirror1Md5";
	public static final String UPGRADE_MIRROR_2_NAME = "upgradeMirror2Name";
	public static final String UPGRADE_MIRROR_2_URL = "upgradeMirror2Url";
	public static final String UPGRADE_MIRROR_2_MD5 = "upgradeMirror2Md5";
	public static final String UPGRADE_MIRROR_3_NAME = "upgradeMirror3Name";
	public static final String UPGRADE_MIRROR_3_URL = "upgradeMirror3Url";
	public static final String UPGRADE_MIRROR_3_MD5 = "upgradeMirror3Md5";
	public static final String UPGRADE_MIRROR_4_NAME = "upgradeMirror4Name";
	public static final String UPGRADE_MIRROR_4_URL = "upgradeMirror4Url";
	public static final String UPGRADE_MIRROR_4_MD5 = "upgradeMirror4Md5";
	public static final String UPGRADE_SCREENSHOT_1 = "upgradeScreenshot1";
	public static final String UPGRADE_SCREENSHOT_2 = "upgradeScreenshot2";
	public static final String UPGRADE_SCREENSHOT_3 = "upgradeScreenshot3";
	public static final String UPGRADE_SCREENSHOT_4 = "upgradeScreenshot4";
	public static final String UPGRADE_SCREENSHOT_5 = "upgradeScreenshot5";

	// Preference keys of the current ROM
	public static final String CURRENT_MIRROR_1_NAME = "currentMirror1Name";
	/**
	 * The KEY_DOWNLOAD_LINK_n names read these keys, and getStoredHash searches them after the
	 * four upgrade mirrors.
	 */
	public static final String CURRENT_MIRROR_1_URL = "currentMirror1Url";
	public static final String CURRENT_MIRROR_1_MD5 = "currentMirror1Md5";
	public static final String CURRENT_MIRROR_2_NAME = "currentMirror2Name";
	public static final String CURRENT_MIRROR_2_URL = "currentMirror2Url";
	public static final String CURRENT_MIRROR_2_MD5 = "currentMirror2Md5";
	public static final String CURRENT_MIRROR_3_NAME = "currentMirror3Name";
	public static final String CURRENT_MIRROR_3_URL = "currentMirror3Url";
	public static final String CURRENT_MIRROR_3_MD5 = "currentMirror3Md5";
	public static final String CURRENT_MIRROR_4_NAME = "currentMirror4Name";
	public static final String CURRENT_MIRROR_4_URL = "currentMirror4Url";
	public static final String CURRENT_MIRROR_4_MD5 = "currentMirror4Md5";
	public static final String CURRENT_SCREENSHOT_1 = "currentScreenshot1";
	public static final String CURRENT_SCREENSHOT_2 = "currentScreenshot2";
	public static final String CURRENT_SCREENSHOT_3 = "currentScreenshot3";
	public static final String CURRENT_SCREENSHOT_4 = "currentScreenshot4";
	public static final String CURRENT_SCREENSHOT_5 = "currentScreenshot5";

	// Preference keys read by the pages: where a name means a value that is stored under
	// another, both name the same key.
	private static final String KEY_ROM_TITLE = "romTitle";
	private static final String KEY_ROM_VERSION_NAME = "romVersionName";
	private static final String KEY_ROM_VERSION_INT = "romVersionInt";
	private static final String KEY_ROM_RELEASE_DATE = "romReleaseDate";
	private static final String KEY_ROM_CHANGELOG = "romChangelog";
	private static final String KEY_ROM_ANDROID_API = "romAndroidApi";
	private static final String KEY_ROM_BUILD_NUMBER = "romBuildNumber";
	private static final String KEY_ROM_FILE_SIZE = "romFileSize";
	private static final String KEY_ROM_DEVELOPER = "romDeveloper";
	private static final String KEY_ROM_DEVICE = "romDevice";
	private static final String KEY_ROM_ANDROID_VERSION = "romAndroidVersion";
	private static final String KEY_ROM_DOWNLOAD_URL = "romDownloadUrl";
	private static final String KEY_ROM_DD_NAME = "romDdName";
	private static final String KEY_ROM_MD5 = "romMd5";
	private static final String KEY_ROM_FORUM_URL = "romForumUrl";
	private static final String KEY_ROM_WEBSITE_URL = "romWebsiteUrl";
	private static final String KEY_ROM_DONATE_URL = "romDonateUrl";
	private static final String KEY_ROM_SOURCE_URL = "romSourceUrl";
	private static final String KEY_ROM_KERNEL = "romKernel";
	private static final String KEY_ROM_BASEBAND = "romBaseband";
	private static final String KEY_ROM_RECOVERY = "romRecovery";
	private static final String KEY_ROM_DESCRIPTION = "romDescription";
	/**
	 * setRomDescription therefore sets what getWelcomeMessage returns.
	 */
	public static final String KEY_WELCOME_MESSAGE = KEY_ROM_DESCRIPTION;
	public static final String KEY_DOWNLOAD_LINK_1 = CURRENT_MIRROR_1_URL;
	public static final String KEY_DOWNLOAD_LINK_2 = CURRENT_MIRROR_2_URL;
	public static final String KEY_DOWNLOAD_LINK_3 = CURRENT_MIRROR_3_URL;
	public static final String KEY_DOWNLOAD_LINK_4 = CURRENT_MIRROR_4_URL;
	/**
	 * These link names read the changelog and source URL stored for the current ROM, not separate
	 * keys.
	 */
	public static final String KEY_CHANGELOG_LINK_1 = KEY_ROM_CHANGELOG;
	public static final String KEY_SOURCE_CODE_LINK_1 = KEY_ROM_SOURCE_URL;
	public static final String KEY_BUG_TRACKER_LINK_1 = "bugTrackerLink1";
	public static final String KEY_BUG_TRACKER_LINK_2 = "bugTrackerLink2";
	public static final String KEY_WIKI_LINK_1 = "wikiLink1";

	/**
	 * KEY_TITLE and KEY_VERSION read the upgrade's title and version number, the values
	 * isUpdatedRomAvailable compares.
	 */
	public static final String KEY_TITLE = UPGRADE_TITLE;
	public static final String KEY_VERSION = UPGRADE_VERSION_INT;
	public static final String KEY_UPDATED_TITLE = UPGRADE_TITLE;
	public static final String KEY_UPDATED_VERSION_NAME = UPGRADE_VERSION_NAME;
	public static final String KEY_UPDATED_VERSION_CODE = UPGRADE_VERSION_INT;
	public static final String KEY_UPDATED_RELEASE_DATE = UPGRADE_RELEASE_DATE;
	public static final String KEY_UPDATED_WELCOME_MESSAGE = UPGRADE_DESCRIPTION;
	public static final String KEY_UPDATED_FORUM_XDA_LINK = UPGRADE_FORUM_URL;
	public static final String KEY_UPDATED_FORUM_RW_LINK = "updatedForumRwLink";
	public static final String KEY_UPDATED_FORUM_SDX_LINK = "updatedForumSdxLink";
	public static final String KEY_UPDATED_FORUM_AC_LINK = "updatedForumAcLink";
	public static final String KEY_UPDATED_CHANGELOG_LINK_1 = UPGRADE_CHANGELOG;
	public static final String KEY_UPDATED_SOURCE_CODE_LINK_1 = UPGRADE_SOURCE_URL;
	public static final String KEY_UPDATED_BUG_TRACKER_LINK_1 = "updatedBugTrackerLink1";
	public static final String KEY_UPDATED_BUG_TRACKER_LINK_2 = "updatedBugTrackerLink2";
	public static final String KEY_UPDATED_WIKI_LINK_1 = "updatedWikiLink1";
	public static final String KEY_UPDATED_DOWNLOAD_LINK_1 = UPGRADE_MIRROR_1_URL;
	public static final String KEY_UPDATED_DOWNLOAD_LINK_2 = UPGRADE_MIRROR_2_URL;
	public static final String KEY_UPDATED_DOWNLOAD_LINK_3 = UPGRADE_MIRROR_3_URL;
	public static final String KEY_UPDATED_DOWNLOAD_LINK_4 = UPGRADE_MIRROR_4_URL;
	/**
	 * Written under their own literals. They follow the upgradeMirrorN naming, but no UPGRADE_
	 * constant names them.
	 */
	public static final String KEY_UPDATED_DOWNLOAD_DIRECT_1 = "upgradeMirror1Direct";
	public static final String KEY_UPDATED_DOWNLOAD_DIRECT_2 = "upgradeMirror2Direct";
	public static final String KEY_UPDATED_DOWNLOAD_DIRECT_3 = "upgradeMirror3Direct";
	public static final String KEY_UPDATED_DOWNLOAD_DIRECT_4 = "upgradeMirror4Direct";
	/**
	 * Download-page names for the same four upgrade mirror URL keys and direct-flag keys.
	 */
	public static final String PREF_URL_1 = KEY_UPDATED_DOWNLOAD_LINK_1;
	public static final String PREF_URL_2 = KEY_UPDATED_DOWNLOAD_LINK_2;
	public static final String PREF_URL_3 = KEY_UPDATED_DOWNLOAD_LINK_3;
	public static final String PREF_URL_4 = KEY_UPDATED_DOWNLOAD_LINK_4;
	public static final String PREF_DIRECT_1 = KEY_UPDATED_DOWNLOAD_DIRECT_1;
	public static final String PREF_DIRECT_2 = KEY_UPDATED_DOWNLOAD_DIRECT_2;
	public static final String PREF_DIRECT_3 = KEY_UPDATED_DOWNLOAD_DIRECT_3;
	public static final String PREF_DIRECT_4 = KEY_UPDATED_DOWNLOAD_DIRECT_4;
	/**
	 * The URL of the mirror chosen for download; checkRomUpdateDownloadFile looks up the expected
	 * MD5 by this URL.
	 */
	public static final String KEY_DOWNLOAD_URL = "downloadUrl";
	public static final String PREF_SELECTED_URL = KEY_DOWNLOAD_URL;
	public static final String KEY_DOWNLOAD_FILENAME = "downloadFilename";
	/**
	 * Where the downloaded file was written; checkRomUpdateDownloadFile hashes the file at this
	 * path.
	 */
	public static final String KEY_DOWNLOAD_PATH = "downloadPath";
	/**
	 * Holds a download code. It reads 0 when none is stored, which matches no code.
	 */
	private static final String KEY_DOWNLOAD_STATUS = "downloadStatus";

	/**
	 * The current announcement and up to ten earlier ones, each with its sender.
	 */
	public static final String KEY_CURRENT_ANNOUNCEMENT = "currentAnnouncement";
	public static final String KEY_CURRENT_ANNOUNCEMENT_SENDER = "currentAnnouncementSender";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_1 = "previousAnnouncement1";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_2 = "previousAnnouncement2";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_3 = "previousAnnouncement3";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_4 = "previousAnnouncement4";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_5 = "previousAnnouncement5";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_6 = "previousAnnouncement6";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_7 = "previousAnnouncement7";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_8 = "previousAnnouncement8";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_9 = "previousAnnouncement9";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_10 = "previousAnnouncement10";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_1 = "previousAnnouncementSender1";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_2 = "previousAnnouncementSender2";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_3 = "previousAnnouncementSender3";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_4 = "previousAnnouncementSender4";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_5 = "previousAnnouncementSender5";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_6 = "previousAnnouncementSender6";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_7 = "previousAnnouncementSender7";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_8 = "previousAnnouncementSender8";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_9 = "previousAnnouncementSender9";
	public static final String KEY_PREVIOUS_ANNOUNCEMENT_SENDER_10 = "previousAnnouncementSender10";
	/**
	 * Number of filled slots, capped at eleven by saveAnnouncement.
	 */
	private static final String KEY_ANNOUNCEMENT_COUNT = "announcementCount";
	/**
	 * String set of every saved announcement id, kept as decimal text for hasAnnouncement.
	 */
	private static final String KEY_ANNOUNCEMENT_IDS = "announcementIds";
	/**
	 * Index 0 is the current announcement and 1 to 10 are the earlier ones. Both arrays have
	 * eleven entries, and saveAnnouncement moves the text and sender at the same index together.
	 */
	private static final String[] ANNOUNCEMENT_KEYS = { KEY_CURRENT_ANNOUNCEMENT, KEY_PREVIOUS_ANNOUNCEMENT_1,
			KEY_PREVIOUS_ANNOUNCEMENT_2, KEY_PREVIOUS_ANNOUNCEMENT_3, KEY_PREVIOUS_ANNOUNCEMENT_4, KEY_PREVIOUS_ANNOUNCEMENT_5,
			KEY_PREVIOUS_ANNOUNCEMENT_6, KEY_PREVIOUS_ANNOUNCEMENT_7, KEY_PREVIOUS_ANNOUNCEMENT_8, KEY_PREVIOUS_ANNOUNCEMENT_9,
			KEY_PREVIOUS_ANNOUNCEMENT_10 };
	private static final String[] ANNOUNCEMENT_SENDER_KEYS = { KEY_CURRENT_ANNOUNCEMENT_SENDER, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_1,
			KEY_PREVIOUS_ANNOUNCEMENT_SENDER_2, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_3, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_4,
			KEY_PREVIOUS_ANNOUNCEMENT_SENDER_5, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_6, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_7,
			KEY_PREVIOUS_ANNOUNCEMENT_SENDER_8, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_9, KEY_PREVIOUS_ANNOUNCEMENT_SENDER_10 };

	// Check-in state. The success time is the last check time that onAnnouncementStored records.
	public static final String KEY_ANNOUNCE_ATTEMPT = "announceAttempt";
	/**
	 * Wall-clock milliseconds of the last successful check; 0 until one is stored.
	 */
	public static final String LAST_CHECK_TIME = "lastCheckTime";
	public static final String KEY_ANNOUNCE_SUCCESS = LAST_CHECK_TIME;
	private static final String KEY_ANNOUNCE_STATUS = "announceStatus";
	/**
	 * Set while an announce is under way. isAnnouncing also needs a recent attempt, so a flag left
	 * set goes stale after ANNOUNCE_TIMEOUT.
	 */
	private static final String KEY_ANNOUNCING = "announcing";
	private static final String KEY_ANNOUNCED = "announced";
	private static final String KEY_FIRST_ANNOUNCE_SENT = "firstAnnounceSent";
	private static final String KEY_SUBSCRIBED = "subscribed";
	private static final String KEY_WELCOME_SEEN = "welcomeSeen";
	private static final String KEY_POLLING = "polling";
	/**
	 * A missed-poll mark; hasPendingPoll matches only OFFLINE_POLL exactly.
	 */
	private static final String KEY_OFFLINE = "offlineMissed";
	private static final String KEY_DB_TO_LOAD = "dbToLoad";
	/**
	 * Time of the last saveAlarmResetTime call, against which isAlarmResetNeeded measures one day.
	 */
	private static final String KEY_ALARM_RESET_TIME = "alarmResetTime";
	private static final String KEY_UPDATE_CHECK = "updateCheckEnabled";
	private static final String KEY_ANNOUNCEMENT_CHECK = "announcementCheckEnabled";
	/**
	 * Push state that resetGcmState clears together with the registration id.
	 */
	private static final String KEY_GCM_REGISTERED = "gcmRegistered";
	private static final String KEY_GCM_PENDING = "gcmPending";
	private static final String KEY_GCM_HANDSHAKE = "gcmHandshake";
	public static final String KEY_GCM_REG_ID = "gcmRegId";
	// One registration id, the one onRegistered stores, read under three names
	public static final String KEY_LAST_REG_ID = KEY_GCM_REG_ID;
	public static final String KEY_REG_ID = KEY_GCM_REG_ID;
	/**
	 * Developer profile and forum links, read by the getters above; each reads "null" until
	 * stored.
	 */
	private static final String KEY_DEV_TWITTER = "developerTwitter";
	private static final String KEY_DEV_GITHUB = "developerGithub";
	private static final String KEY_DEV_FACEBOOK = "developerFacebook";
	private static final String KEY_DEV_GOOGLE_PLUS = "developerGooglePlus";
	private static final String KEY_DEV_CODERWALL = "developerCoderwall";
	private static final String KEY_DEV_WEB_SITE = "developerWebSite";
	private static final String KEY_DEV_XDA = "developerXda";
	private static final String KEY_DEV_ROOTZWIKI = "developerRootzWiki";
	private static final String KEY_DEV_SDX = "developerSdx";
	private static final String KEY_FORUM_RW = "forumRwLink";
	private static final String KEY_FORUM_SDX = "forumSdxLink";
	private static final String KEY_FORUM_AC = "forumAcLink";

	/** An announce still in flight after this long has ended without an answer. */
	private static final long ANNOUNCE_TIMEOUT = 10 * 60 * 1000L;
	/**
	 * Twelve hours. It is both the period of the check alarm and the age after which
	 * hasPendingCheck reports a check due.
	 */
	private static final long CHECK_INTERVAL = AlarmManager.INTERVAL_HALF_DAY;
	/**
	 * The three actions make three distinct broadcast PendingIntents for the one receiver, so each
	 * alarm can be set and cancelled without touching the others.
	 */
	private static final String ALARM_ANNOUNCE = "com.solmeno.romdbdevtool.broadcast.ALARM_ANNOUNCE";
	private static final String ALARM_POLLING = "com.solmeno.romdbdevtool.broadcast.ALARM_POLLING";
	private static final String ALARM_GCM = "com.solmeno.romdbdevtool.broadcast.ALARM_GCM";

	/**
	 * Holds only static members; the private constructor keeps the class from being instantiated.
	 */
	private CheckInPrefs() {
	}

	// ======================================
	// ------- Preference store ----------
	// ======================================

	private static Context app() {
		// The running process's Application, used by the helpers that take no Context.
		return ActivityThread.currentApplication();
	}

	/**
	 * Every read and write goes through this one private file. The framework keeps the loaded file
	 * cached, so repeated calls do not reload it.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as the four-letter text "null", not Java null, so callers test with
	 * "null".equals. Storing a Java null through putString removes the key, so it also reads back
	 * as "null".
	 */
	public static String getPrefString(Context context, String key) {
		return prefs(context).getString(key, "null");
	}

	public static String getPref(Context context, String key) {
		return getPrefString(context, key);
	}

	/**
	 * A missing key reads 0, the same as a stored 0.
	 */
	public static int getPrefInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	/**
	 * 0 when missing, so the time checks treat a never-stored time as the epoch.
	 */
	public static long getLongPref(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	private static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/**
	 * commit writes to disk before returning, on the calling thread; its success result is
	 * dropped.
	 */
	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setPref(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void storePref(Context context, String key, String value) {
		putString(context, key, value);
	}

	/**
	 * The value is unboxed, so a null Integer throws NullPointerException.
	 */
	public static void putInt(Context context, String key, Integer value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	// ======================================
	// ------- Current ROM ----------
	// ======================================

	public static void setRomTitle(Context context, String value) { putString(context, KEY_ROM_TITLE, value); }
	public static void setRomVersionName(Context context, String value) { putString(context, KEY_ROM_VERSION_NAME, value); }
	public static void setRomVersionInt(Context context, int value) { putInt(context, KEY_ROM_VERSION_INT, value); }
	public static void setRomReleaseDate(Context context, String value) { putString(context, KEY_ROM_RELEASE_DATE, value); }
	public static void setRomChangelog(Context context, String value) { putString(context, KEY_ROM_CHANGELOG, value); }
	public static void setRomAndroidApi(Context context, int value) { putInt(context, KEY_ROM_ANDROID_API, value); }
	public static void setRomBuildNumber(Context context, int value) { putInt(context, KEY_ROM_BUILD_NUMBER, value); }
	public static void setRomFileSize(Context context, int value) { putInt(context, KEY_ROM_FILE_SIZE, value); }
	public static void setRomDeveloper(Context context, String value) { putString(context, KEY_ROM_DEVELOPER, value); }
	public static void setRomDevice(Context context, String value) { putString(context, KEY_ROM_DEVICE, value); }
	public static void setRomAndroidVersion(Context context, String value) { putString(context, KEY_ROM_ANDROID_VERSION, value); }
	public static void setRomDownloadUrl(Context context, String value) { putString(context, KEY_ROM_DOWNLOAD_URL, value); }
	public static void setRomDdName(Context context, String value) { putString(context, KEY_ROM_DD_NAME, value); }
	public static void setRomMd5(Context context, String value) { putString(context, KEY_ROM_MD5, value); }
	public static void setRomForumUrl(Context context, String value) { putString(context, KEY_ROM_FORUM_URL, value); }
	public static void setRomWebsiteUrl(Context context, String value) { putString(context, KEY_ROM_WEBSITE_URL, value); }
	public static void setRomDonateUrl(Context context, String value) { putString(context, KEY_ROM_DONATE_URL, value); }
	public static void setRomSourceUrl(Context context, String value) { putString(context, KEY_ROM_SOURCE_URL, value); }
	public static void setRomKernel(Context context, String value) { putString(context, KEY_ROM_KERNEL, value); }
	public static void setRomBaseband(Context context, String value) { putString(context, KEY_ROM_BASEBAND, value); }
	public static void setRomRecovery(Context context, String value) { putString(context, KEY_ROM_RECOVERY, value); }
	public static void setRomDescription(Context context, String value) { putString(context, KEY_ROM_DESCRIPTION, value); }

	/**
	 * Strings read "null" and ints read 0 until a setter stores them.
	 */
	public static String getRomTitle(Context context) { return getPrefString(context, KEY_ROM_TITLE); }
	public static String getRomVersionName(Context context) { return getPrefString(context, KEY_ROM_VERSION_NAME); }
	public static int getRomVersionInt(Context context) { return getPrefInt(context, KEY_ROM_VERSION_INT); }
	public static int getRomVersionCode(Context context) { return getRomVersionInt(context); }
	public static String getRomReleaseDate(Context context) { return getPrefString(context, KEY_ROM_RELEASE_DATE); }
	public static String getRomDdName(Context context) { return getPrefString(context, KEY_ROM_DD_NAME); }
	/**
	 * The XDA forum link is the current ROM's forum URL.
	 */
	public static String getRomForumXdaLink(Context context) { return getPrefString(context, KEY_ROM_FORUM_URL); }
	/**
	 * These three read forum keys of their own, not the ROM forum URL.
	 */
	public static String getRomForumRwLink(Context context) { return getPrefString(context, KEY_FORUM_RW); }
	public static String getRomForumSdxLink(Context context) { return getPrefString(context, KEY_FORUM_SDX); }
	public static String getRomForumAcLink(Context context) { return getPrefString(context, KEY_FORUM_AC); }
	public static String getWelcomeMessage(Context context) { return getPrefString(context, KEY_WELCOME_MESSAGE); }
	public static String getDeveloperName(Context context) { return getPrefString(context, KEY_ROM_DEVELOPER); }
	public static String getDeveloperDisplayName(Context context) { return getDeveloperName(context); }
	public static String getDeveloperTwitterName(Context context) { return getPrefString(context, KEY_DEV_TWITTER); }
	public static String getDeveloperGithubName(Context context) { return getPrefString(context, KEY_DEV_GITHUB); }
	public static String getDeveloperFacebookLink(Context context) { return getPrefString(context, KEY_DEV_FACEBOOK); }
	public static String getDeveloperGooglePlusLink(Context context) { return getPrefString(context, KEY_DEV_GOOGLE_PLUS); }
	public static String getDeveloperCoderwallLink(Context context) { return getPrefString(context, KEY_DEV_CODERWALL); }
	public static String getDeveloperWebSiteLink(Context context) { return getPrefString(context, KEY_DEV_WEB_SITE); }
	public static String getDeveloperXdaProfileLink(Context context) { return getPrefString(context, KEY_DEV_XDA); }
	public static String getDeveloperRootzWikiProfileLink(Context context) { return getPrefString(context, KEY_DEV_ROOTZWIKI); }
	public static String getDeveloperSdxProfileLink(Context context) { return getPrefString(context, KEY_DEV_SDX); }

	public static boolean hasRomdbEntry(Context context) {
		// Only the title decides; other fields may still be unset.
		return !"null".equals(getRomTitle(context));
	}

	/**
	 * An upgrade is shown while the stored upgrade is newer than the installed ROM.
	 */
	public static boolean isUpdatedRomAvailable(Context context) {
		// Both conditions must hold: an upgrade title is stored and its version is higher. Upgrade
		// version 12 against installed 11 gives true, and 11 against 11 gives false. Without an
		// installed ROM the installed version reads 0, so any positive upgrade version counts.
		return !"null".equals(getPrefString(context, UPGRADE_TITLE)) && getPrefInt(context, UPGRADE_VERSION_INT) > getRomVersionInt(context);
	}

	/**
	 * True when this title at this version, or a later one, is the ROM installed now.
	 */
	public static boolean wasInstalledBefore(Context context, String title, Integer versionInt) {
		// Neither argument may be null, as the title is dereferenced and versionInt is unboxed.
		// With the stored title, versionInt 5 against installed 7 gives true, and 8 gives false.
		return title.equals(getRomTitle(context)) && versionInt <= getRomVersionInt(context);
	}

	public static boolean isPaidVersion() {
		// This project builds the free edition.
		return false;
	}

	// ======================================
	// ------- Check-in ----------
	// ======================================

	public static String getServerUrl() {
		// A serverUrl stored in the preferences wins over R.string.server_url. The resource is
		// still read on every call, because the default argument is evaluated first.
		return prefs(app()).getString(KEY_SERVER_URL, app().getString(R.string.server_url));
	}

	public static String getPollUrl(Context context, int announceType) {
		// Both arguments are ignored; every announce type polls the same server address.
		return getServerUrl();
	}

	/**
	 * The check-in fields: this installation, the ROM the device reports, the subscription, the
	 * announce type and the push registration id where there is one.
	 */
	public static ArrayList<NameValuePair> getAnnounceParams(Context context, int announceType, String regId) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("InstallationId", InstallationId.getInstallationId(context)));
		// Device and DdName come from android.os.Build, so they describe the running firmware, not
		// any stored ROM.
		params.add(new BasicNameValuePair("Device", Build.DEVICE));
		params.add(new BasicNameValuePair("DdName", Build.DISPLAY));
		// The stored subscription flag is sent as "1" or "0".
		params.add(new BasicNameValuePair("Subscribed", isSubscribed(context) ? "1" : "0"));
		params.add(new BasicNameValuePair("AnnounceType", Integer.toString(announceType)));
		// An id that is null or the store's "null" default is left out, so a device with no push
		// registration sends no RegId field.
		if (regId != null && !"null".equals(regId)) {
			params.add(new BasicNameValuePair("RegId", regId));
		}
		return params;
	}

	public static int getAnnounceStatus(Context context) {
		// Until a status is stored, this reads STATUS_PENDING (1), not the 0 that getPrefInt would
		// give.
		return prefs(context).getInt(KEY_ANNOUNCE_STATUS, STATUS_PENDING);
	}

	public static int getAnnouncedStatus(Context context) {
		return getAnnounceStatus(context);
	}

	public static int getStatus(Context context) {
		return getAnnounceStatus(context);
	}

	public static void setAnnounceStatus(Context context, int status) {
		putInt(context, KEY_ANNOUNCE_STATUS, status);
	}

	public static String getAnnouncedStatusText(int status) {
		return getStatusText(status);
	}

	public static String getStatusText(int status) {
		// Covers 1 to 16. Any other value, such as a download code, reads "Unknown (n)".
		switch (status) {
		case STATUS_PENDING: return "Pending check-in with ROMdB...";
		case STATUS_NOT_CONNECTED: return "Not connected";
		case ANNOUNCE_TYPE: return "Checked in with ROMdB";
		case POLLING_ANNOUNCE_TYPE: return "Checked in with ROMdB (polling)";
		case ANNOUNCE_FAILED: return "Check-in failed";
		case STATUS_ERROR: return "Error";
		case STATUS_UPDATE_FAILED: return "ROM update failed";
		case STATUS_REGISTRATION_ERROR: return "Push registration error";
		case STATUS_DEVICE_ERROR: return "Device error";
		case STATUS_NOT_REGISTERED: return "Not registered";
		case STATUS_SUBSCRIBED: return "Checked in, subscribed to announcements";
		case STATUS_UNSUBSCRIBED: return "Checked in, not subscribed to announcements";
		case STATUS_SUBSCRIBE_SUCCESS: return "Subscribed";
		case STATUS_SUBSCRIBE_FAILED: return "Subscribe failed";
		case STATUS_UNSUBSCRIBE_SUCCESS: return "Unsubscribed";
		case STATUS_UNSUBSCRIBE_FAILED: return "Unsubscribe failed";
		default: return "Unknown (" + status + ")";
		}
	}

	public static boolean isConnectivityAvailable() {
		// Uses the application context, so it can be called where no Context is at hand.
		return isOnline(app());
	}

	public static boolean isOnline(Context context) {
		// getActiveNetworkInfo gives null when no network is active, which reads as offline.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True while an announce started less than ANNOUNCE_TIMEOUT ago has not yet succeeded.
	 */
	public static boolean isAnnouncing(Context context) {
		// An announce counts as in flight only when all three hold: the flag is set, no success
		// was stored after the attempt, and the attempt is under ten minutes old. With the attempt
		// at time T and no success, it is true at T + 5 minutes and false from T + 10 minutes,
		// because the age test is strict.
		long attempt = getLongPref(context, KEY_ANNOUNCE_ATTEMPT);
		return getBoolean(context, KEY_ANNOUNCING, false) && getLongPref(context, KEY_ANNOUNCE_SUCCESS) < attempt
				&& System.currentTimeMillis() - attempt < ANNOUNCE_TIMEOUT;
	}

	public static void setAnnouncing(Context context, boolean announcing) {
		putBoolean(context, KEY_ANNOUNCING, announcing);
	}

	public static boolean hasAnnounced(Context context) {
		// A success time above 0 means at least one check-in succeeded; a never-stored time reads
		// 0.
		return getLongPref(context, KEY_ANNOUNCE_SUCCESS) > 0;
	}

	public static boolean hasRegisteredAnnouncements() {
		return hasAnnounced(app());
	}

	public static boolean isFirstRun() {
		// Reads the application's store. A first run is one with no successful check-in yet.
		return !hasAnnounced(app());
	}

	public static boolean isAnnounced(Context context) {
		// Kept apart from hasAnnounced. This flag is written by setAnnounced and cleared by
		// resetAnnounceState, while hasAnnounced reads the success time.
		return getBoolean(context, KEY_ANNOUNCED, false);
	}

	public static void setAnnounced(Context context, boolean announced) {
		putBoolean(context, KEY_ANNOUNCED, announced);
	}

	public static void setFirstAnnounceSent(Context context, boolean sent) {
		putBoolean(context, KEY_FIRST_ANNOUNCE_SENT, sent);
	}

	/**
	 * Announced before while push messages were not used, and push messages can be used now.
	 */
	public static boolean hasAnnouncedWithoutGcm(Context context) {
		// The handshake flag defaults to false. So once a check-in succeeds on a device with the
		// services package, this stays true until setGcmHandshake(true) or resetGcmState.
		return hasAnnounced(context) && !getBoolean(context, KEY_GCM_HANDSHAKE, false) && isGcmSupported(context);
	}

	public static boolean isPollingEnabled(Context context) {
		return getBoolean(context, KEY_POLLING, false);
	}

	public static void setPollingEnabled(Context context, boolean enabled) {
		putBoolean(context, KEY_POLLING, enabled);
	}

	public static void setPolling(Context context, boolean enabled) {
		setPollingEnabled(context, enabled);
	}

	public static void markOffline(Context context, int missed) {
		putInt(context, KEY_OFFLINE, missed);
	}

	public static boolean hasPendingPoll(Context context) {
		// Only the exact value OFFLINE_POLL counts. The 0 written by resetAnnounceState, or any
		// other number, does not.
		return getPrefInt(context, KEY_OFFLINE) == OFFLINE_POLL;
	}

	public static boolean isUpgradeDue(Context context) {
		return isUpdatedRomAvailable(context);
	}

	public static boolean hasPendingUpdate(Context context) {
		return isUpgradeDue(context);
	}

	/**
	 * The last successful check is more than one check interval old.
	 */
	public static boolean hasPendingCheck(Context context) {
		// With no check stored, the time reads 0, so the difference covers the whole epoch and a
		// check is due. A check stored 13 hours ago is due; one stored 11 hours ago is not.
		return System.currentTimeMillis() - getLongPref(context, LAST_CHECK_TIME) > CHECK_INTERVAL;
	}

	public static void resetAnnounceState(Context context) {
		// The offline mark and both flags return to their defaults. The attempt and success times
		// stay, so hasAnnounced and hasPendingCheck are unchanged.
		putInt(context, KEY_OFFLINE, 0);
		setAnnounced(context, false);
		setAnnouncing(context, false);
	}

	public static boolean isGcmSupported(Context context) {
		try {
			// Support is decided by whether the Google services framework package is present,
			// looked up with no flags. A missing package lands in the catch.
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isGcmRegistered(Context context) {
		// Either the flag or a stored registration id is enough, so a device with an id but no
		// flag still counts as registered.
		return getBoolean(context, KEY_GCM_REGISTERED, false) || !"null".equals(getPrefString(context, KEY_GCM_REG_ID));
	}

	public static void setGcmRegistered(Context context, boolean registered) {
		putBoolean(context, KEY_GCM_REGISTERED, registered);
	}

	public static boolean isGcmEnabled(Context context) {
		// Needs both the services package and a registration.
		return isGcmSupported(context) && isGcmRegistered(context);
	}

	public static void setGcmPending(Context context, boolean pending) {
		putBoolean(context, KEY_GCM_PENDING, pending);
	}

	public static void setGcmHandshake(Context context, boolean handshake) {
		putBoolean(context, KEY_GCM_HANDSHAKE, handshake);
	}

	public static void resetGcmState(Context context) {
		// Removes the four push keys in one commit. Afterwards isGcmRegistered reads false, as
		// both its inputs fall back to their defaults.
		prefs(context).edit().remove(KEY_GCM_REGISTERED).remove(KEY_GCM_PENDING).remove(KEY_GCM_HANDSHAKE).remove(KEY_GCM_REG_ID).commit();
	}

	/**
	 * Registered with the ROM database for announcements: the last answer stored a subscription.
	 */
	public static boolean isRegistered(Context context) {
		// Needs a subscribed status (11 or 13) stored as the last announce status, and the local
		// subscribed flag as well. Either alone gives false.
		return isSubscribedResult(getAnnounceStatus(context)) && isSubscribed(context);
	}

	public static void logIntentExtras(Intent intent) {
		// getExtras is null for an intent without extras, and then nothing is logged. Each extra
		// is logged at debug level whatever DEBUG holds.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Log.d(logTag, "extra " + key + ": " + extras.get(key));
			}
		}
	}

	// ======================================
	// ------- Subscription and welcome ----------
	// ======================================

	public static boolean isSubscribed(Context context) {
		// false until setSubscribed stores otherwise.
		return getBoolean(context, KEY_SUBSCRIBED, false);
	}

	public static boolean isDeveloperSubscribed(Context context) {
		return isSubscribed(context);
	}

	public static boolean isUnsubscribed(Context context) {
		return !isSubscribed(context);
	}

	public static void setSubscribed(Context context, boolean subscribed) {
		putBoolean(context, KEY_SUBSCRIBED, subscribed);
	}

	public static int getSubscribeStatus(Context context) {
		// Maps the flag to 11 or 12, which getStatusText shows as checked in with or without a
		// subscription.
		return isSubscribed(context) ? STATUS_SUBSCRIBED : STATUS_UNSUBSCRIBED;
	}

	public static boolean isSubscribedResult(int status) {
		return status == STATUS_SUBSCRIBED || status == STATUS_SUBSCRIBE_SUCCESS;
	}

	public static boolean isUnsubscribedResult(int status) {
		return status == STATUS_UNSUBSCRIBED || status == STATUS_UNSUBSCRIBE_SUCCESS;
	}

	public static boolean hasSeenWelcome(Context context) {
		return getBoolean(context, KEY_WELCOME_SEEN, false);
	}

	/**
	 * The welcome has been answered: it is not shown again.
	 */
	public static void resetState(Context context) {
		// Only sets the welcome-seen flag; nothing else is reset, and no method in this class
		// clears that flag.
		putBoolean(context, KEY_WELCOME_SEEN, true);
	}

	public static void clearPendingAction(Context context) {
		resetState(context);
	}

	public static void showToast(Context context, String text) {
		// Toast.makeText needs a thread with a Looper, such as the main thread.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// ======================================
	// ------- Announcements ----------
	// ======================================

	public static int getAnnouncementCount(Context context) {
		// 0 before any announcement is saved, and never above eleven once saveAnnouncement has
		// written it.
		return getPrefInt(context, KEY_ANNOUNCEMENT_COUNT);
	}

	public static boolean hasAnnouncement(Context context, int id) {
		// Ids are compared as decimal text, so the int 7 matches the stored "7". With no stored
		// set, the empty default gives false.
		return prefs(context).getStringSet(KEY_ANNOUNCEMENT_IDS, new HashSet<String>()).contains(Integer.toString(id));
	}

	/**
	 * The newest becomes the current announcement and the older ones move down, eleven at most;
	 * the open screen is told through an AnnouncementEvent.
	 */
	public static void saveAnnouncement(Context context, int id, String fromUser, String announcement, String date) {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Copies slot i-1 into slot i, from 10 down to 1, and drops whatever was in slot 10. The
		// reads come from the committed file, not the editor, so each slot receives its old
		// neighbour. The former current announcement becomes previous 1, and previous 4 becomes
		// previous 5.
		for (int i = ANNOUNCEMENT_KEYS.length - 1; i > 0; i--) {
			// A missing slot copies as "", not the "null" default used elsewhere.
			editor.putString(ANNOUNCEMENT_KEYS[i], prefs.getString(ANNOUNCEMENT_KEYS[i - 1], ""));
			editor.putString(ANNOUNCEMENT_SENDER_KEYS[i], prefs.getString(ANNOUNCEMENT_SENDER_KEYS[i - 1], ""));
		}
		editor.putString(KEY_CURRENT_ANNOUNCEMENT, announcement);
		editor.putString(KEY_CURRENT_ANNOUNCEMENT_SENDER, fromUser);
		// Counts up by one per save and stops at 11, the number of slots: 10 becomes 11, and 11
		// stays 11.
		editor.putInt(KEY_ANNOUNCEMENT_COUNT, Math.min(getAnnouncementCount(context) + 1, ANNOUNCEMENT_KEYS.length));
		// The stored set is copied first, because a set returned by getStringSet must not be
		// modified. A repeated id adds nothing to the set but still shifts the slots.
		Set<String> ids = new HashSet<String>(prefs.getStringSet(KEY_ANNOUNCEMENT_IDS, new HashSet<String>()));
		ids.add(Integer.toString(id));
		editor.putStringSet(KEY_ANNOUNCEMENT_IDS, ids);
		// The slot, count and id changes are committed together before the event is posted, so a
		// subscriber reading the store sees the new announcement.
		editor.commit();
		// date is used only in this log line, which does not run while DEBUG is false.
		if (DEBUG) Log.d(logTag, "Saved announcement " + id + " of " + date);
		BusHolder.getBus().post(new AnnouncementEvent(fromUser, announcement));
	}

	public static void showAnnouncementNotification(Context context, String title, String text) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("ANNOUNCEMENT_VIEW");
		intent.putExtra("viewPager", 1);
		// SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task and clears what sits
		// above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and no flags. A later call with an equal intent reuses this PendingIntent
		// and keeps its first extras.
		notify(context, ANNOUNCEMENT_NOTIFICATION_ID, title, text, PendingIntent.getActivity(context, 0, intent, 0));
	}

	public static void notifyUpgradeAvailable(Context context) {
		// The text joins the upgrade title and version name with a space; either one shows as
		// "null" when unset. The tap intent carries ACTION_VIEW_UPDATED_ROM.
		notify(context, ROM_NOTIFICATION_ID, "ROM update available",
				getPrefString(context, UPGRADE_TITLE) + " " + getPrefString(context, UPGRADE_VERSION_NAME),
				NotificationHelper.buildPendingIntent(context, ACTION_VIEW_UPDATED_ROM));
	}

	@SuppressWarnings("deprecation")
	private static void notify(Context context, int id, String title, String text, PendingIntent intent) {
		// Auto-cancel removes the notification when tapped, and posting again under the same id
		// replaces it.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	// ======================================
	// ------- Alarms, boot and connectivity ----------
	// ======================================

	private static PendingIntent alarmIntent(Context context, String action) {
		// The intents differ only by action. So the three alarm actions give three PendingIntents,
		// while two calls with the same action give equal ones, and that equality lets cancel find
		// the alarm that set registered.
		return PendingIntent.getBroadcast(context, 0, new Intent(action).setClass(context, OnAlarmReceiver.class), 0);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Records the attempt and sets the announce alarm that checks it once the attempt has had its time.
	 */
	public static void markAnnounceStarted(Context context) {
		long now = System.currentTimeMillis();
		putLong(context, KEY_ANNOUNCE_ATTEMPT, now);
		// A one-shot wake-up alarm ten minutes after the attempt. Setting it again with the equal
		// PendingIntent replaces the earlier alarm, so only the latest attempt is checked.
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, now + ANNOUNCE_TIMEOUT, alarmIntent(context, ALARM_ANNOUNCE));
	}

	public static void cancelAnnounceAlarm(Context context) {
		// Cancels only the announce alarm; the check and push alarms use other actions.
		alarmManager(context).cancel(alarmIntent(context, ALARM_ANNOUNCE));
	}

	public static void startGcmAlarm(Context context) {
		// First fires a day from now, then about daily. Being inexact, the system may shift it to
		// batch with other alarms.
		alarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, alarmIntent(context, ALARM_GCM));
	}

	public static void startPollingAlarm(Context context) {
		scheduleCheckAlarm(context);
	}

	public static void scheduleCheckAlarm(Context context) {
		// First fires twelve hours from now, then about every twelve hours. Calling it again
		// replaces the running schedule rather than adding a second one.
		alarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CHECK_INTERVAL,
				CHECK_INTERVAL, alarmIntent(context, ALARM_POLLING));
	}

	public static void cancelCheckAlarm(Context context) {
		alarmManager(context).cancel(alarmIntent(context, ALARM_POLLING));
	}

	public static boolean isAlarmResetNeeded(Context context) {
		// With no reset stored, the time reads 0, so a reset is due. After saveAlarmResetTime, it
		// is due again only once a day has passed.
		return System.currentTimeMillis() - getLongPref(context, KEY_ALARM_RESET_TIME) > AlarmManager.INTERVAL_DAY;
	}

	public static void saveAlarmResetTime(Context context) {
		putLong(context, KEY_ALARM_RESET_TIME, System.currentTimeMillis());
	}

	public static boolean isUpdateCheckEnabled(Context context) {
		// Defaults to true, as does the announcement check below, so both checks run until false
		// is stored.
		return getBoolean(context, KEY_UPDATE_CHECK, true);
	}

	public static boolean isAnnouncementCheckEnabled(Context context) {
		return getBoolean(context, KEY_ANNOUNCEMENT_CHECK, true);
	}

	public static boolean isDbToLoad(Context context) {
		return getBoolean(context, KEY_DB_TO_LOAD, false);
	}

	public static void setDbToLoad(Context context, boolean toLoad) {
		putBoolean(context, KEY_DB_TO_LOAD, toLoad);
	}

	public static void enableConnectivityReceiver(Context context) {
		setConnectivityReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void disableConnectivityReceiver(Context context) {
		setConnectivityReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void setConnectivityReceiverState(Context context, int state) {
		// Enables or disables the manifest receiver for connectivity changes; DONT_KILL_APP keeps
		// the process running while the state changes.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, OnConnectivityReceiver.class), state,
				PackageManager.DONT_KILL_APP);
	}

	// ======================================
	// ------- Update download ----------
	// ======================================

	public static boolean isExternalStorageMounted() {
		// Only the fully mounted state counts; read-only or shared storage does not.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getDownloadDir() {
		// A ROMdB folder at the root of external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "ROMdB");
		// mkdirs returns false both on failure and when the folder already exists. Its result is
		// not checked, so the folder is returned either way.
		dir.mkdirs();
		return dir;
	}

	public static String getDownloadLocation() {
		// Gives "" when external storage is not mounted; the folder is created only in the mounted
		// case.
		return isExternalStorageMounted() ? getDownloadDir().getPath() : "";
	}

	public static int getDownloadStatus(Context context) {
		// 0 when no download has stored a status.
		return getPrefInt(context, KEY_DOWNLOAD_STATUS);
	}

	public static void setDownloadStatus(Context context, int status) {
		putInt(context, KEY_DOWNLOAD_STATUS, status);
	}

	public static void setStatus(Context context, int status) {
		setDownloadStatus(context, status);
	}

	/**
	 * The file name from Content-Disposition, else the last path segment of the redirect, the final
	 * URL or the requested URL. The caller refuses a name that leaves the download folder.
	 */
	public static String resolveFileName(String contentDisposition, String location, String finalUrl, String url) {
		if (contentDisposition != null) {
			// The key is searched in a lower-cased copy, so "FileName=" also matches. The index
			// then cuts the original text, which keeps the name's case.
			int at = contentDisposition.toLowerCase().indexOf("filename=");
			if (at >= 0) {
				String name = contentDisposition.substring(at + "filename=".length()).trim();
				int end = name.indexOf(';');
				// For attachment; filename="rom.zip"; size=5 this takes "rom.zip"; size=5, cuts at
				// the semicolon to "rom.zip" and drops the quotes, giving rom.zip.
				name = (end >= 0 ? name.substring(0, end) : name).trim().replace("\"", "");
				// An empty name, such as filename="", falls through to the URLs.
				if (name.length() > 0) {
					return name;
				}
			}
		}
		// Tried in order: redirect target, final URL, requested URL. A null one is skipped.
		for (String candidate : new String[] { location, finalUrl, url }) {
			if (candidate != null) {
				String path = candidate.replaceAll("[?#].*$", "");
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (name.length() > 0) {
					return name;
				}
			}
		}
		// Used when neither the header nor any URL yields a name.
		return "update.zip";
	}

	/**
	 * A length agrees with the upgrade's size from the ROM database, when that is known.
	 */
	public static boolean isValidLength(int length) {
		// The expected size is read from the application's store; it is 0 when the upgrade has no
		// size.
		int expected = getPrefInt(app(), UPGRADE_FILE_SIZE);
		// If either side is unknown (0 or below), the length is accepted; otherwise the sizes must
		// match exactly. Expected 1000 with length 999 gives false, and length 0 gives true.
		return length <= 0 || expected <= 0 || length == expected;
	}

	/**
	 * The MD5 stored with the mirror that has this URL, or "" when no mirror has it.
	 */
	public static String getStoredHash(Context context, String url) {
		// Upgrade mirrors are searched before current ones, and the first matching URL decides.
		String[][] mirrors = { { UPGRADE_MIRROR_1_URL, UPGRADE_MIRROR_1_MD5 }, { UPGRADE_MIRROR_2_URL, UPGRADE_MIRROR_2_MD5 },
				{ UPGRADE_MIRROR_3_URL, UPGRADE_MIRROR_3_MD5 }, { UPGRADE_MIRROR_4_URL, UPGRADE_MIRROR_4_MD5 },
				{ CURRENT_MIRROR_1_URL, CURRENT_MIRROR_1_MD5 }, { CURRENT_MIRROR_2_URL, CURRENT_MIRROR_2_MD5 },
				{ CURRENT_MIRROR_3_URL, CURRENT_MIRROR_3_MD5 }, { CURRENT_MIRROR_4_URL, CURRENT_MIRROR_4_MD5 } };
		for (String[] mirror : mirrors) {
			// An unset mirror URL reads "null", so a url argument of "null" matches the first
			// unset mirror and returns its MD5 text. A null url matches nothing and gives "".
			if (getPrefString(context, mirror[0]).equals(url)) {
				return getPrefString(context, mirror[1]);
			}
		}
		return "";
	}

	/**
	 * The hex digest of a file, or "" when it cannot be read.
	 */
	public static String computeHash(String path, String algorithm) {
		try {
			// An unknown algorithm throws here and, like a missing or unreadable file, ends in the
			// catch with "".
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			InputStream in = new FileInputStream(path);
			try {
				// Reads 8 KiB at a time. count holds the bytes actually read, so a short last read
				// hashes only those.
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					digest.update(buffer, 0, count);
				}
			} finally {
				// Closed in finally, so a read error still releases the file before the catch
				// handles it.
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each byte becomes two lowercase hex digits, negative bytes included, so a
				// 16-byte MD5 digest gives 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e(logTag, "computeHash: " + e);
			return "";
		}
	}

	/**
	 * An earlier download is complete when its file is there and matches the hash stored with its URL.
	 */
	public static boolean checkRomUpdateDownloadFile(Context context) {
		String path = getPrefString(context, KEY_DOWNLOAD_PATH);
		String hash = getStoredHash(context, getPrefString(context, KEY_DOWNLOAD_URL));
		// Checks run in order and stop at the first failure: the file must exist, a hash must be
		// stored for the URL, and only then is the file hashed. The comparison ignores case, as
		// the stored MD5 may be uppercase while computeHash writes lowercase.
		if (!new File(path).isFile() || hash.length() == 0 || !hash.equalsIgnoreCase(computeHash(path, "MD5"))) {
			return false;
		}
		// Records STATUS_COMPLETE, 103, which getDownloadStatusText shows as the hash confirmed.
		setDownloadStatus(context, STATUS_COMPLETE);
		return true;
	}

	/**
	 * Cancels only the download notification, by DOWNLOAD_NOTIFICATION_ID.
	 */
	public static void clearNotification(Context context, NotificationHelper notification) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DOWNLOAD_NOTIFICATION_ID);
	}

	public static String getDownloadStatusText(int[] ids) {
		// ids[0] holds a download code or a percent. Codes need only that element, while the
		// percent text also reads ids[1] as KiB/s and ids[2] as minutes left.
		switch (ids[0]) {
		case DOWNLOAD_STARTED: return "Download finished, checking hash...";
		case DOWNLOAD_COMPLETE: return "Download hash mismatch!";
		case DOWNLOAD_VERIFIED: return "Download hash confirmed!";
		case DOWNLOAD_FAILED: return "Download failed";
		case DOWNLOAD_ABORTED: return "Download aborted: wrong file length";
		case DOWNLOAD_CANCELLED: return "Download cancelled";
		case STATE_BROWSER: return "Opened in browser";
		// For {42, 350, 7} this gives "42% at 350 KiB/s, 7 min left". An array shorter than three
		// throws here.
		default: return ids[0] + "% at " + ids[1] + " KiB/s, " + ids[2] + " min left";
		}
	}

	/**
	 * The first mirror with a link, 1 to 4, or 0 when none has one.
	 */
	public static int getInitialCheckedDownload(Context context) {
		// Indices 0 to 3 map to mirrors 1 to 4, matching DOWNLOAD_RADIO_IDS.
		String[] links = { KEY_UPDATED_DOWNLOAD_LINK_1, KEY_UPDATED_DOWNLOAD_LINK_2, KEY_UPDATED_DOWNLOAD_LINK_3, KEY_UPDATED_DOWNLOAD_LINK_4 };
		for (int i = 0; i < links.length; i++) {
			String link = getPrefString(context, links[i]);
			// Both the unset "null" and an empty link are skipped, so with mirror 1 empty and
			// mirror 2 set the result is 2.
			if (!"null".equals(link) && !"".equals(link)) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Index i is the radio button for mirror i + 1, as getInitialCheckedDownload numbers them.
	 */
	private static final int[] DOWNLOAD_RADIO_IDS = { R.id.radioBtnUpdatedROMLinkDload1, R.id.radioBtnUpdatedROMLinkDload2,
			R.id.radioBtnUpdatedROMLinkDload3, R.id.radioBtnUpdatedROMLinkDload4 };

	public static void setupDownloadRadioButtons(View view, int[] state) {
		// state[0] is a mirror number. 1 to 4 checks that radio button, while 0 or anything out of
		// range leaves the group as it is; {2} checks the second button.
		if (state[0] >= 1 && state[0] <= DOWNLOAD_RADIO_IDS.length) {
			((RadioButton) view.findViewById(DOWNLOAD_RADIO_IDS[state[0] - 1])).setChecked(true);
		}
	}

	/**
	 * Picking another mirror clears the row's status.
	 */
	public static void setupDownloadListeners(final View view, Context context) {
		for (int id : DOWNLOAD_RADIO_IDS) {
			// Each listener captures the row view, not the clicked button, so it finds the row's
			// status and bar.
			view.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView) view.findViewById(R.id.UpdatedROMDownloadStatus)).setVisibility(View.GONE);
					// Hides the status text and the bar. The radio button still checks itself as
					// usual.
					view.findViewById(R.id.UpdatedROMDownloadProgress).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Shows the row's state: downloading with a bar, opened in a browser, or cancelled.
	 */
	public static void updateRowStyle(View view, int[] state) {
		// A null view does nothing.
		if (view == null) {
			return;
		}
		TextView status = (TextView) view.findViewById(R.id.UpdatedROMDownloadStatus);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.UpdatedROMDownloadProgress);
		// Only STATE_DIRECT (101) shows the bar, spinning without a known length; every other
		// state hides it.
		bar.setVisibility(state[0] == STATE_DIRECT ? View.VISIBLE : View.GONE);
		bar.setIndeterminate(state[0] == STATE_DIRECT);
		// 101 gets its own starting text in place of the hash-check text getDownloadStatusText has
		// for it. 106 reads as cancelled and 107 as opened in a browser.
		status.setText(state[0] == STATE_DIRECT ? "Starting download..." : getDownloadStatusText(state));
		status.setVisibility(View.VISIBLE);
	}

	/**
	 * A percent moves the bar; a download code shows its text.
	 */
	public static void updateProgressView(View view, int[] ids) {
		TextView status = (TextView) view.findViewById(R.id.UpdatedROMDownloadStatus);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.UpdatedROMDownloadProgress);
		// The bar is shown for every update, unlike in updateRowStyle.
		bar.setVisibility(View.VISIBLE);
		bar.setIndeterminate(ids[0] == DOWNLOAD_STARTED);
		// 0 to 100 is a percent and moves the bar, so {55, 200, 3} sets it to 55. Codes other than
		// 101 set it to 100 when verified (103) and to 0 otherwise, while 101 leaves the last
		// value under the spinning bar.
		if (ids[0] >= 0 && ids[0] <= 100) {
			bar.setProgress(ids[0]);
		} else if (ids[0] != DOWNLOAD_STARTED) {
			bar.setProgress(ids[0] == DOWNLOAD_VERIFIED ? 100 : 0);
		}
		// The text follows the same codes, and a percent needs all three elements.
		status.setText(getDownloadStatusText(ids));
		status.setVisibility(View.VISIBLE);
	}
}
