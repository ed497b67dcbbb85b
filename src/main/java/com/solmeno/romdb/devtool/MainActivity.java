/*
 * Hosts the ROMdB developer tool screen: a ViewPager of ROM information pages, the
 * developer-announcement subscribe and unsubscribe buttons, and the mirror download button.
 * onCreate builds the pager and indicator. onResume refreshes the pages, registers with the shared
 * event bus and runs handleLaunchIntent, which reads the current intent's "viewPager" and
 * "extraAction" extras to pick a page, show a welcome dialog or subscribe. Bus events arrive in
 * the @Subscribe methods, which hand the work to runnables on the UI thread. onPause undoes the
 * bus registration by hand, so each pause needs a matching earlier onResume registration.
 * onNewIntent replaces the stored intent so the next resume sees its extras.
 */
package com.solmeno.romdb.devtool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import unnamed.PagerAdapterBase;
import unnamed.AppInitializer;
import unnamed.GcmRegistrar;
import unnamed.CheckRomUpdateFileTask;
import unnamed.FirstAnnounceTask;
import unnamed.DownloadTask;
import unnamed.BusHolder;
import unnamed.MainActivityOkListener;
import unnamed.MainActivityResetListener;
import unnamed.MainActivityRetryListener;
import unnamed.ProgressViewRunnable;
import unnamed.StatusUpdateRunnable;
import unnamed.UpdatedRomRunnable;
import unnamed.AnnouncementRunnable;
import unnamed.RomInfoPagerAdapter;
import unnamed.CheckInPrefs;
import unnamed.AnnounceEvent;
import unnamed.AnnouncementEvent;
import unnamed.DownloadStatusEvent;
import unnamed.UpdatedRomEvent;
import unnamed.EventBus;
import unnamed.EventHandlerMethod;
import unnamed.Subscribe;

public class MainActivity extends Activity {
	/**
	 * Tag used by every Log call in this class; getLogTag exposes it to other classes.
	 */
	private static String logTag                   = "ROMdBDevTool:MA";
	/**
	 * Public, and also returned by the static getViewPager; the bus handlers skip their work while
	 * it is still null, which is before onCreate assigns it.
	 */
	public  ViewPager viewPager;

	private RomInfoPagerAdapter pagerAdapter;
	private TitlePageIndicator titleIndicator;
	/**
	 * Last download started by startDownload, kept so btnDloadM1 can cancel it; null until the
	 * first direct download.
	 */
	private DownloadTask downloadTask;

	public static ViewPager getViewPager(MainActivity activity) {
		return activity.viewPager;
	}
	
	public static String getLogTag() {
		return logTag;
	}
	
	/**
	 * The stored subscribed flag is written before registerForAnnouncements runs. A second tap
	 * only shows a toast. findViewById returns null when the button is not in the current layout,
	 * and the caught NullPointerException covers that case.
	 */
	private void subscribe() {
		if (CheckInPrefs.isSubscribed(this)) {
			CheckInPrefs.showToast(this, "Already subscribed!");
		} else {
			CheckInPrefs.setSubscribed(this, true);
			registerForAnnouncements();
			CheckInPrefs.showToast(this, "Subscribing...");
			try {
				((Button) findViewById(R.id.btnSubscribe)).setEnabled(false);
				((Button) findViewById(R.id.btnSubscribe)).setText("Subscribing...");
			} catch (NullPointerException npe) {
				//ignore exception when btnSubscribe button is null
			}
		}
	}

	/**
	 * Toasts only once the welcome has been seen; a status that is neither a subscribed nor an
	 * unsubscribed result shows nothing.
	 */
	public static void showSubscriptionChange(Context context, int status) {
		if (CheckInPrefs.hasSeenWelcome(context)) {
			if (CheckInPrefs.isSubscribedResult(status)) {
				CheckInPrefs.showToast(context, "Subscribed to developer announcements!");
			} else if (CheckInPrefs.isUnsubscribedResult(status)) {
				CheckInPrefs.showToast(context, "Unsubscribed from developer announcements");
			}
		}
	}

	/**
	 * Passes true so the subscribe button is made visible again, but showSubscribePrompt does this
	 * only when the user is not yet subscribed to the developer.
	 */
	public static void updateSubscriptionUi(MainActivity activity) {
		activity.showSubscribePrompt(true);
	}

	/**
	 * downloadURI is only logged here; DownloadTask receives just the activity.
	 * determineMirrorAndAction stores the chosen URL under PREF_SELECTED_URL before calling this
	 * method.
	 */
	private void startDownload(String downloadURI) {
		if (CheckInPrefs.isExternalStorageMounted()) {
			if(CheckInPrefs.debugLogging) Log.d(logTag, "external storage state is media mounted!");
			if(CheckInPrefs.debugLogging) Log.d(logTag, "downloadURI: "+downloadURI);
			((PagerAdapterBase) viewPager.getAdapter()).dataSetObservable.notifyChanged();
			downloadTask = new DownloadTask(this);
			downloadTask.execute();
		} else {
			CheckInPrefs.showToast(this, "External storage is not mounted. No location to store the download. Unable to download.");
		}
	}

	/**
	 * isOnCreate is true only from onCreate. In that call, an intent with extras returns before
	 * any page is chosen and before the status text is set, and the onResume call that follows
	 * does that work. The "viewPager" extra picks page 1, 2 or 4. Any other value, including the 0
	 * that Bundle.getInt returns when the key is missing, changes no page.
	 */
	private void handleLaunchIntent(boolean isOnCreate) {
		// From onCreate this runs before onResume has registered the activity with the bus. From
		// onResume the activity is already registered, so onAnnounceEvent can receive the pending
		// status.
		if (!CheckInPrefs.hasRegisteredAnnouncements()) {
			BusHolder.getBus().post(new AnnounceEvent(this, CheckInPrefs.STATUS_PENDING));
		}

		// Because of setIntent in onNewIntent, these are the extras of the latest intent delivered
		// to the activity.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (isOnCreate) {
				return;
			} else if (1 == bundle.getInt("viewPager")) {
				if (CheckInPrefs.debugLogging) Log.d(logTag, "MainActivity received viewPager intent for and switching to VF_ANNOUNCEMENTS");
				((PagerAdapterBase) viewPager.getAdapter()).dataSetObservable.notifyChanged();
				viewPager.setCurrentItem(1);
			} else if (2 == bundle.getInt("viewPager")) {
				if (CheckInPrefs.debugLogging) Log.d(logTag, "MainActivity received viewPager intent for and switching to VF_MAIN");
				if (CheckInPrefs.debugLogging) Log.d(logTag, "bundle extraAction is: "+bundle.getInt("extraAction"));
				((PagerAdapterBase) viewPager.getAdapter()).dataSetObservable.notifyChanged();
				viewPager.setCurrentItem(2);
				// The welcome dialog opens only when it has not been seen yet. It uses dialog id 1
				// if the user is already subscribed to the developer and id 0, which asks to
				// subscribe, otherwise. The welcome notification is cancelled first.
				if (CheckInPrefs.ACTION_SHOW_WELCOME == bundle.getInt("extraAction") && !CheckInPrefs.hasSeenWelcome(this)) {
					if (CheckInPrefs.debugLogging) Log.d(logTag, "bundle extraAction is: welcome view dialog");
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(CheckInPrefs.WELCOME_NOTIFICATION_ID);
					if (CheckInPrefs.isDeveloperSubscribed(getBaseContext())) {
						showDialog(1);
					} else {
						showDialog(0);
					}
				} else if (CheckInPrefs.ACTION_SUBSCRIBE == bundle.getInt("extraAction")) {
					if (CheckInPrefs.debugLogging) Log.d(logTag, "bundle extraAction is: subscribe");
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(CheckInPrefs.WELCOME_NOTIFICATION_ID);
					subscribe();
					CheckInPrefs.clearPendingAction(getBaseContext());
					// Removing the extra from the stored intent means the next resume reads 0 for
					// "extraAction", so the subscribe action does not run again.
					getIntent().removeExtra("extraAction");
				} else if (CheckInPrefs.ACTION_LATER == bundle.getInt("extraAction")) {
					if (CheckInPrefs.debugLogging) Log.d(logTag, "bundle extraAction is: later");
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(CheckInPrefs.WELCOME_NOTIFICATION_ID);
					CheckInPrefs.clearPendingAction(getBaseContext());
					// Same reason as the subscribe branch: without the removal, every later resume
					// would repeat the "later" handling and its toast.
					getIntent().removeExtra("extraAction");
					showSubscribePrompt(false);
				}
			} else if (4 == bundle.getInt("viewPager")) {
				if (CheckInPrefs.debugLogging) Log.d(logTag, "MainActivity received viewPager intent for and switching to VF_ROM_UPDATES");
				if (CheckInPrefs.debugLogging) Log.d(logTag, "bundle extraAction is: "+bundle.getInt("extraAction"));
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Opening the ROM updates page dismisses the ROM notification that led here.
				notificationManager.cancel(CheckInPrefs.ROM_NOTIFICATION_ID);
				((PagerAdapterBase) viewPager.getAdapter()).dataSetObservable.notifyChanged();
				viewPager.setCurrentItem(4);
			}
		} else { //default page on entry
			// With no extras, page 2 is the entry page.
			if (CheckInPrefs.debugLogging) Log.d(logTag, "MainActivity launched without intent and defaulting to VF_MAIN");
			((PagerAdapterBase) viewPager.getAdapter()).dataSetObservable.notifyChanged();
			viewPager.setCurrentItem(2);
			//default to showing dialog
			if (!CheckInPrefs.hasSeenWelcome(this) && CheckInPrefs.getStatus(this) != CheckInPrefs.STATUS_PENDING) { //only show welcome dialog if user hasn't seen it yet
				if (CheckInPrefs.isDeveloperSubscribed(getBaseContext())) {
					showDialog(1);
				} else {
					showDialog(0);
				}
			}
		}

		int status = CheckInPrefs.getStatus(this);
		((TextView) findViewById(R.id.ROMdBStatus)).setText("Status: "+CheckInPrefs.getStatusText(status));
		// STATUS_ERROR also shows the pending status text. For example, status ERROR gives
		// "Status: " plus the error text in the view, but a toast with the pending text.
		if (CheckInPrefs.STATUS_PENDING == status || CheckInPrefs.STATUS_ERROR == status) {
			CheckInPrefs.showToast(this, CheckInPrefs.getStatusText(CheckInPrefs.STATUS_PENDING));
		} 

		if(!CheckInPrefs.isOnline(this)) {
			CheckInPrefs.showToast(this, "To receive ROM and Developer information, please connect to the internet");
		}
	}	

	/**
	 * When the stored GCM flag is already set, the flag is written true and GcmRegistrar.register
	 * is called with the sender id string. Otherwise the first-announce flag is set and
	 * FirstAnnounceTask runs with this activity. Both subscribe and unsubscribe use this path
	 * after changing the subscribed flag.
	 */
	private void registerForAnnouncements() {
		if (CheckInPrefs.isGcmRegistered(this)) {
			CheckInPrefs.setGcmRegistered(this, true);
			GcmRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			CheckInPrefs.setFirstAnnounceSent(this, true);
			new FirstAnnounceTask().execute(this, null, null);
		}	
	}

	public static void subscribeFromActivity(MainActivity mainActivity) {
		mainActivity.subscribe();		
	}

	/**
	 * The button swap and the reminder toast happen only when the user is not subscribed to the
	 * developer. The pending action is cleared in every case.
	 */
	private void showSubscribePrompt(boolean makeSubscribeButtonVisible) {
		if (!CheckInPrefs.isDeveloperSubscribed(getBaseContext())) {
			if (makeSubscribeButtonVisible) {
				((Button) findViewById(R.id.btnSubscribe)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnUnsubscribe)).setVisibility(View.GONE);
			}
			CheckInPrefs.showToast(getBaseContext(), "Please subscribe to your developer, " + CheckInPrefs.getDeveloperName(getBaseContext()) + "'s, announcements!");
		}
		CheckInPrefs.clearPendingAction(getBaseContext());
	}

	//click callback for btnDloadM1
	public void btnDloadM1(View target) {

		if(CheckInPrefs.debugLogging) Log.d(logTag, "btnDloadM1 clicked");
		// The detailed ROM page is found by its view tag 4. This relies on the page being
		// instantiated, which the offscreen page limit set in onCreate provides.
		View detailedLayout = viewPager.findViewWithTag(4);

		// Acts as a toggle. Cancelling needs all three: the stored status is DOWNLOADING, a task
		// exists, and that task has not finished. Otherwise the tap starts a new mirror action.
		// cancel(true) also interrupts the task's worker thread.
		if (CheckInPrefs.STATUS_DOWNLOADING == CheckInPrefs.getDownloadStatus(getBaseContext()) && downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
			CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_CANCELLED);
			CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_CANCELLED, 0, 0 });
			downloadTask.cancel(true);
		} else {
			determineMirrorAndAction(detailedLayout);	
		} 
	}
	
	//click callback for btnSubscribe
	public void btnSubscribe(View target) {
		if(CheckInPrefs.debugLogging) Log.d(logTag, "btnSubscribe clicked");
		subscribe();
	}

	public void btnUnsubscribe(View target) {
		if(CheckInPrefs.debugLogging) Log.d(logTag, "btnUnsubscribe clicked");

		// Mirrors subscribe(): a repeat tap only toasts, and the missing-button case is absorbed
		// the same way.
		if (CheckInPrefs.isUnsubscribed(this)) {
			CheckInPrefs.showToast(this, "Already unsubscribed!");
		} else {
			CheckInPrefs.setSubscribed(this, false);
			registerForAnnouncements();
			CheckInPrefs.showToast(this, "Unsubscribing...");
			try {
				((Button) findViewById(R.id.btnUnsubscribe)).setEnabled(false);
				((Button) findViewById(R.id.btnUnsubscribe)).setText("Unsubscribing...");
			} catch (NullPointerException npe) {
				//ignore exception when btnUnsubscribe button is null
			}
		}
	}
	
	/**
	 * The four mirror radio buttons are checked in order, and the first checked one wins; if none
	 * is checked, nothing happens. A mirror counts as direct when its direct pref contains "1".
	 * Example: radio 2 checked and PREF_DIRECT_2 equal to "1" stores URL_2 as the selected URL,
	 * sets state DIRECT and starts the download. Any other direct value sets state BROWSER and
	 * offers a browser chooser for URL_2.
	 */
	public void determineMirrorAndAction(View detailedLayout) {
			
		if (((RadioButton) detailedLayout.findViewById(R.id.radioBtnUpdatedROMLinkDload1)).isChecked()) {
			// The selected URL is stored before startDownload runs, because that method passes no
			// URL to DownloadTask.
			CheckInPrefs.setPref(this, CheckInPrefs.PREF_SELECTED_URL, CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_1));
			if (CheckInPrefs.getPref(this, CheckInPrefs.PREF_DIRECT_1).contains("1")) { // if a direct download link then do download
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_DIRECT);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_DIRECT, 0, 0 });
				startDownload(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_1));
			} else {  // not a direct link, open in a browser
				CheckInPrefs.setDownloadStatus(this,CheckInPrefs. STATE_BROWSER);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_BROWSER, 0, 0 });
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_1)));
				// A failure to launch the chooser is logged and swallowed, so the stored state
				// stays BROWSER.
				try {
					startActivity(Intent.createChooser(intent, "Not a direct link, please select a browser"));
				} catch (Exception e) {
					Log.e(logTag, "startActivity android.content.Intent.ACTION_SEND.createChooser exception: "+e);
				}
			}
		} else  if (((RadioButton) detailedLayout.findViewById(R.id.radioBtnUpdatedROMLinkDload2)).isChecked()) {
			CheckInPrefs.setPref(this, CheckInPrefs.PREF_SELECTED_URL, CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_2));
			if (CheckInPrefs.getPref(this, CheckInPrefs.PREF_DIRECT_2).contains("1")) { // if a direct download link then do download 
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_DIRECT);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_DIRECT, 0, 0 });
				startDownload(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_2));
			} else { // not a direct link, open in a browser
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_BROWSER);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_BROWSER, 0, 0 });
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_2)));
				try {
					startActivity(Intent.createChooser(intent, "Not a direct link, please select a browser"));
				} catch (Exception e) {
					Log.e(logTag, "startActivity android.content.Intent.ACTION_SEND.createChooser exception: "+e);
				}
			}				
		} else if (((RadioButton) detailedLayout.findViewById(R.id.radioBtnUpdatedROMLinkDload3)).isChecked()) {
			CheckInPrefs.setPref(this, CheckInPrefs.PREF_SELECTED_URL, CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_3));
			if (CheckInPrefs.getPref(this, CheckInPrefs.PREF_DIRECT_3).contains("1")) {// if a direct download link then do download
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_DIRECT);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_DIRECT, 0, 0 });
				startDownload(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_3));
			} else { // not a direct link, open in a browser
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_BROWSER);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_BROWSER, 0, 0 });
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_3)));
				try {
					startActivity(Intent.createChooser(intent, "Not a direct link, please select a browser"));
				} catch (Exception e) {
					Log.e(logTag, "startActivity android.content.Intent.ACTION_SEND.createChooser exception: "+e);
				}
			}
		} else if (((RadioButton) detailedLayout.findViewById(R.id.radioBtnUpdatedROMLinkDload4)).isChecked()) {
			CheckInPrefs.setPref(this, CheckInPrefs.PREF_SELECTED_URL, CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_4));
			if (CheckInPrefs.getPref(this, CheckInPrefs.PREF_DIRECT_4).contains("1")) { // if a direct download link then do download
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_DIRECT);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_DIRECT, 0, 0 });
				startDownload(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_4));
			} else { // not a direct link, open in a browser
				CheckInPrefs.setDownloadStatus(this, CheckInPrefs.STATE_BROWSER);
				CheckInPrefs.updateRowStyle(detailedLayout, new int[] { CheckInPrefs.STATE_BROWSER, 0, 0 });
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CheckInPrefs.getPref(this, CheckInPrefs.PREF_URL_4)));
				try {
					startActivity(Intent.createChooser(intent, "Not a direct link, please select a browser"));
				} catch (Exception e) {
					Log.e(logTag, "startActivity android.content.Intent.ACTION_SEND.createChooser exception: "+e);
				}
			}
		}
	}

	//event bus subscriber method
	@Subscribe
	public void onAnnounceEvent(AnnounceEvent event) {
		// Bus events can arrive off the main thread, so the status update is posted to the UI
		// thread.
		if(viewPager != null) {
			runOnUiThread(new StatusUpdateRunnable(this, event));
		}
	}

	//event bus subscriber method
	@Subscribe
	public void onAnnouncementEvent(AnnouncementEvent event) {
		// Same guard and UI-thread hand-off as onAnnounceEvent; the runnable receives only the
		// activity, not the event.
		if(viewPager != null) {
			runOnUiThread(new AnnouncementRunnable(this));
		}
	}

	@Override
	public void onBackPressed() {
		// Page 2 is the home page. Back from any other page returns to it, and back on page 2
		// closes the activity.
		if (2 == viewPager.getCurrentItem()) {
			finish();
		} else {
			viewPager.setCurrentItem(2);
		}
	}

	//lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(CheckInPrefs.debugLogging) Log.d(logTag, "onCreate called");
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate and before the layout is inflated.
		AppInitializer.initialize(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(CheckInPrefs.debugLogging) Log.d(logTag, "onCreate called with viewPager:" +bundle.getInt("viewPager"));
		}

		setContentView(R.layout.overall_main);

		pagerAdapter = new RomInfoPagerAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.supportViewPagerMain);

		//Code for Viewpager indicator implementation
		titleIndicator = (TitlePageIndicator)findViewById(R.id.indicator);

		viewPager.setAdapter(pagerAdapter);
		titleIndicator.setViewPager(viewPager);
		// Using the tab count as the offscreen limit keeps every page alive, so views such as the
		// tag-4 page can still be found while another page is showing.
		viewPager.setOffscreenPageLimit(pagerAdapter.tabTitles.length);
  
		((TextView) findViewById(R.id.authorInfo)).setMovementMethod(LinkMovementMethod.getInstance());

		// With launch extras this returns early, and onResume handles them.
		handleLaunchIntent(true);
		new CheckRomUpdateFileTask(getBaseContext()).execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1: //welcome dialog when already subscribed
			dialog = new AlertDialog.Builder(this)
			.setMessage("Welcome message from your developer " + CheckInPrefs.getDeveloperName(this) + ": " + CheckInPrefs.getWelcomeMessage(this))
			.setCancelable(false)
			.setTitle("Welcome to ROMdB")
			.setPositiveButton("Okay", new MainActivityRetryListener(this))
			.create();
			break;
		case 0: //welcome dialog asking to subscribe
			dialog = new AlertDialog.Builder(this)
			.setMessage("Welcome message from your developer " + CheckInPrefs.getDeveloperName(this) + ": " + CheckInPrefs.getWelcomeMessage(this) + System.getProperty("line.separator") +
					System.getProperty("line.separator") + CheckInPrefs.getDeveloperName(this) + " wants you to subscribe to future announcements about this ROM.")
				.setCancelable(false)
				.setTitle("Welcome to ROMdB")
				.setPositiveButton(R.string.btnSubscribe, new MainActivityResetListener(this))
				.setNegativeButton(R.string.btnLater, new MainActivityOkListener(this))
				.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//event bus subscriber method
	@Subscribe
	public void onDownloadROMStatus(DownloadStatusEvent status) {
			// Unlike the other bus handlers, this one posts its runnable without checking
			// viewPager.
			runOnUiThread(new ProgressViewRunnable(this, status));
	}

	//lifecycle
	@TargetApi(5)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only below API level 5, where onBackPressed is not called by the platform, a first back
		// press is forwarded to it. super.onKeyDown is still called afterwards.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && viewPager != null) {
			// Take care of calling this method on earlier versions of the platform where it doesn't exist.
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	//lifecycle
	@Override
	protected void onNewIntent(Intent intent) {
		if(CheckInPrefs.debugLogging) {
			Log.d(logTag, "onNewIntent called");
			if (intent.getExtras() != null) {
				if(CheckInPrefs.debugLogging) Log.d(logTag, "onNewIntent called with viewPager: " + intent.getExtras().getInt("viewPager"));
			}
		}
		// Without setIntent, getIntent would keep returning the first launch intent, and
		// handleLaunchIntent would act on stale extras.
		setIntent(intent);
	}

	//lifecycle
	@Override
	protected void onPause() {
		// Reverses the bus registration done in onResume by working directly on the bus's producer
		// and handler tables.
		super.onPause();

		// Unregister event producers
		EventBus bus =BusHolder.getBus();
		// The handler cache is cleared first, before any producer or handler is removed.
		bus.handlerCache.clearCache(bus);
		for (Map.Entry<Class<?>, EventHandlerMethod> entry : bus.finder.findProducers(this).entrySet()) {
			Class<?> type = entry.getKey();
			EventHandlerMethod producer = bus.producers.get(type);
			EventHandlerMethod value = entry.getValue();

			// Each producer the finder reports for this activity must be the exact one the bus
			// holds for that event type; a missing or different producer throws instead of being
			// skipped.
			if ((value == null) || (!value.equals(producer))) {
				throw new IllegalArgumentException("Missing event producer for an annotated method. Is " + getClass() + " registered?");
			}
			bus.producers.remove(type);
		}

		// Unregister event handlers
		for (Map.Entry<Class<?>, ? extends Collection<?>> entry : bus.finder.findHandlers(this).entrySet()) {
			Set<?> handlers = bus.getHandlers(entry.getKey());
			Collection<?> foundHandlers = entry.getValue();
			// removeAll returns false when nothing was removed, so a handler set that lacks this
			// activity's handlers throws, just as a missing set does.
			if ((handlers == null) || (!handlers.removeAll(foundHandlers))) {
				throw new IllegalArgumentException("Missing event handler for an annotated method. Is " + getClass() + " registered?");
			}
		}	    
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((AlertDialog) dialog).setMessage("Welcome message from your developer " + CheckInPrefs.getDeveloperName(this) + ": " + CheckInPrefs.getWelcomeMessage(this));
			break;
		case 0:
			((AlertDialog) dialog).setMessage("Welcome message from your developer " + CheckInPrefs.getDeveloperName(this) + ": " + CheckInPrefs.getWelcomeMessage(this) + System.getProperty("line.separator") +
					System.getProperty("line.separator") + CheckInPrefs.getDeveloperName(this) + " wants you to subscribe to future announcements about this ROM.");
			break;
		}
	}

	//lifecycle
	@Override
	protected void onResume() {
		super.onResume();

		if(CheckInPrefs.debugLogging) {
			Log.d(logTag, "onResume called");
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if(CheckInPrefs.debugLogging) Log.d(logTag, "onResume called with viewPager: " + bundle.getInt("viewPager"));
			}
		}

		((PagerAdapterBase) viewPager.getAdapter()).dataSetObservable.notifyChanged();
		// Registration comes before handleLaunchIntent, so the pending AnnounceEvent it may post
		// can reach onAnnounceEvent.
		BusHolder.getBus().register(this);
		handleLaunchIntent(false);
	}

	//event bus subscriber method
	@Subscribe
	public void onUpdatedROMEvent(UpdatedRomEvent event) {
		if(viewPager != null) {
			runOnUiThread(new UpdatedRomRunnable(this));
		}
	}

}
