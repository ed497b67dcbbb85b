/*
 * Builds the five pages of a swipeable ROM information screen and fills each one from locally
 * stored preferences. getCount and getPageTitle come from the tabTitles array, and instantiateItem
 * maps positions 0 to 4 to a credits, announcements, main, details or updates layout, attaches the
 * inflated page to the pager and binds its widgets. Most values come from CheckInPrefs helpers or
 * from one private SharedPreferences file, and the literal text "null" marks a value as absent so
 * its field stays hidden. Private static helpers either fill one announcement slot or toggle the
 * subscribe and unsubscribe buttons. destroyItem removes the same view object that instantiateItem
 * returned, and isViewFromObject matches pages by reference.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solmeno.romdb.devtool.R;

/**
 * Pager Adapter for ROM Information Activity View Pager
 */
public final class RomInfoPagerAdapter extends PagerAdapterBase {

    // ======================================
    // ------- Instance Fields ----------
    // ======================================
    Resources resources;
    /**
     * Kept for the life of the adapter and used for every preference lookup and string resource in
     * the page binding code. Layout inflation in instantiateItem uses the pager's own context
     * instead.
     */
    private final Context context;
    
    // Set Initial Tab Titles
    public String[] tabTitles = {"Credits", "Announcements", "Main", "Details", "Updates"};

    /**
     * Constructor of <code>RomInfoPagerAdapter</code>.
     */
    public RomInfoPagerAdapter(Context context) {
        // The context must be non-null, because getResources is called on it straight away. The
        // Resources it returns are cached in the resources field.
        this.context = context;
    	resources = this.context.getResources();
    }

    /**
     * The page count is the length of tabTitles, so the five titles bound the positions to 0
     * through 4. Both switches in instantiateItem have cases only for those five positions, so a
     * title added to the array needs a matching layout case and a matching binding case there.
     */
    @Override
    public final int getCount() {
        return tabTitles.length;
    }

    /**
     * Plain array lookup. A position outside 0 to 4 throws ArrayIndexOutOfBoundsException, so
     * callers must stay within getCount.
     */
    @Override
    public final CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Inflates and binds one page. The same position drives two switches: the first picks the
     * layout resource and the second binds that layout's widgets, so the cases must stay paired.
     * The view argument must be the ViewPager, because it is cast to one before the page is added.
     * The page view that is returned is also the key object the pager keeps.
     */
    @Override
    public final Object instantiateItem(View view, final int position) {
    	// Replaces the cached Resources with those of the pager's context each time a page is
    	// built. The binding code below reads its strings through the context field, not through
    	// this field.
    	this.resources = view.getContext().getResources();
        // Marks that no layout has been chosen yet. Every position within getCount matches one
        // case below and overwrites it.
        int layout = -1;

        // The inflater is looked up through the system service of the pager's context. The stored
        // context field is still used later for preferences and strings.
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                                                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Case order follows tabTitles: 0 is Credits, 1 Announcements, 2 Main, 3 Details and 4
        // Updates.
        switch (position) {
            case 0:
                layout = R.layout.credits;
                break;
            case 1:
                layout = R.layout.messages;
                break;
            case 2:
                layout = R.layout.main;
                break;
            case 3:
                layout = R.layout.rom_details;
                break;
            case 4:
                layout = R.layout.rom_updates;
                break;
        }

        // Inflated with a null parent, so the page is not attached yet. The addView call that
        // follows attaches it as the first child of the pager.
        View newView = inflater.inflate(layout, null);
        // The page is tagged with its position, boxed as an Integer, so any code holding the page
        // view can read back which tab it belongs to.
        newView.setTag(Integer.valueOf(position));
        ((ViewPager) view).addView(newView, 0);

        // Declared outside the switch so the announcement, main, details and updates cases can
        // each assign it. The credits case never reads preferences.
        SharedPreferences prefs = null;
        // Each case looks up widgets by id only inside the page that was just inflated, so every
        // id a case uses must exist in that case's layout. If findViewById returns null, the call
        // that follows it throws.
        switch (position) {
            case 0: // ===== 0 = Credits View/Page ===========================

            	// Make the credit links clickable and center the text
                TextView TestTxtCredits = (TextView) newView.findViewById(R.id.txtCredits);
                // LinkMovementMethod makes link spans in the text respond to taps. Without it the
                // links are drawn but cannot be clicked.
                TestTxtCredits.setMovementMethod(LinkMovementMethod.getInstance());
                TestTxtCredits.setGravity(Gravity.CENTER);
                TextView TestTxtAddApps = (TextView) newView.findViewById(R.id.txtAddApps);
                TestTxtAddApps.setMovementMethod(LinkMovementMethod.getInstance());
                TestTxtAddApps.setGravity(Gravity.CENTER);
                TextView TestTxtOtherApps = (TextView) newView.findViewById(R.id.otherAppsJK);
                TestTxtOtherApps.setMovementMethod(LinkMovementMethod.getInstance());
                TestTxtOtherApps.setGravity(Gravity.CENTER);

                // Determine if this version is the PAID version and set view text if so
                if (CheckInPrefs.isPaidVersion()) {
                    // The support text is changed only when CheckInPrefs reports the paid build.
                    // Otherwise it keeps whatever visibility the credits layout gives it.
                    TextView txtSupport = (TextView) newView.findViewById(R.id.txtSupportFIG);
                    txtSupport.setGravity(Gravity.CENTER);
                    txtSupport.setVisibility(View.VISIBLE);
                    txtSupport.setMovementMethod(LinkMovementMethod.getInstance());
                }
            	break;
            	
            case 1: // ===== 1 = Announcements/Messages ==========================

                // Opens the preference file privately, under the name CheckInPrefs defines, so the
                // announcement helpers read the same store that CheckInPrefs uses.
                prefs = context.getSharedPreferences(CheckInPrefs.PREFS_NAME, android.content.Context.MODE_PRIVATE);
                // The count decides how many slots are filled: the current announcement plus count
                // minus one previous ones. For example, a count of 4 fills the current slot and
                // previous slots 1, 2 and 3.
                int announcementCount = CheckInPrefs.getAnnouncementCount(context);
                // Logged only when the CheckInPrefs DEBUG flag is on.
                if (CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:MPA", "setupMessages and announcementCount: " + announcementCount);
                
                // Depending on total number of messages/announcements currently in SharedPrefs, parse and display existing ones
                if (announcementCount == 0) { // No Announcements so show a placeholder message
                    // With no announcements, the current slot shows a fixed placeholder text. The
                    // previous slots are not touched, so they keep their layout visibility.
                    TextView mostRecentTV = (TextView) newView.findViewById(R.id.mostRecentMessage);
                    mostRecentTV.setText("No ROMdB Announcements Received Yet...");
                    mostRecentTV.setVisibility(View.VISIBLE);
                    // Linkify.ALL scans the text for web addresses, email addresses, phone numbers
                    // and map addresses, and turns each match into a clickable span.
                    Linkify.addLinks(mostRecentTV, Linkify.ALL);
                } else if (announcementCount == 1) { // There is only 1, so show most recent
                    // One stored announcement fills only the current slot.
                    bindLatestAnnouncement(newView, prefs);
                } else if (announcementCount == 2) { // There are 2, so show most recent plus 1st previous
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                } else if (announcementCount == 3) { // There are 3, so show most recent plus 1st and 2nd previous
                    // Each higher count repeats the calls of the branch before it and adds one
                    // more slot. So the branch for count n calls the latest helper plus previous
                    // helpers 1 to n minus 1.
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                } else if (announcementCount == 4) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                } else if (announcementCount == 5) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                } else if (announcementCount == 6) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                    bindPreviousAnnouncement5(newView, prefs);
                } else if (announcementCount == 7) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                    bindPreviousAnnouncement5(newView, prefs);
                    bindPreviousAnnouncement6(newView, prefs);
                } else if (announcementCount == 8) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                    bindPreviousAnnouncement5(newView, prefs);
                    bindPreviousAnnouncement6(newView, prefs);
                    bindPreviousAnnouncement7(newView, prefs);
                } else if (announcementCount == 9) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                    bindPreviousAnnouncement5(newView, prefs);
                    bindPreviousAnnouncement6(newView, prefs);
                    bindPreviousAnnouncement7(newView, prefs);
                    bindPreviousAnnouncement8(newView, prefs);
                } else if (announcementCount == 10) {
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                    bindPreviousAnnouncement5(newView, prefs);
                    bindPreviousAnnouncement6(newView, prefs);
                    bindPreviousAnnouncement7(newView, prefs);
                    bindPreviousAnnouncement8(newView, prefs);
                    bindPreviousAnnouncement9(newView, prefs);
                } else if (announcementCount == 11) {
                    // The largest handled count is 11, which fills all ten previous slots. Slot 10
                    // has no helper and is bound inline below. A count above 11 or below 0 matches
                    // no branch, so the page is left as it was inflated.
                    bindLatestAnnouncement(newView, prefs);
                    bindPreviousAnnouncement1(newView, prefs);
                    bindPreviousAnnouncement2(newView, prefs);
                    bindPreviousAnnouncement3(newView, prefs);
                    bindPreviousAnnouncement4(newView, prefs);
                    bindPreviousAnnouncement5(newView, prefs);
                    bindPreviousAnnouncement6(newView, prefs);
                    bindPreviousAnnouncement7(newView, prefs);
                    bindPreviousAnnouncement8(newView, prefs);
                    bindPreviousAnnouncement9(newView, prefs);

                    // Bind and display last previous message/announcement
                    TextView previousMessagesTV10 = (TextView) newView.findViewById(R.id.previousMessages10);
                    previousMessagesTV10.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is built as "Previous Announcement 10 from " plus the sender, then
                    // ": " plus the body. A missing key reads as an empty string, so with both
                    // keys missing the text is "Previous Announcement 10 from : ".
                    previousMessagesTV10.setText("Previous Announcement 10 from " +
                            prefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_10, "") + ": " +
                            prefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_10, ""));
                    previousMessagesTV10.setVisibility(View.VISIBLE);
                    Linkify.addLinks(previousMessagesTV10, Linkify.ALL);
                }
                break; 
            	
            case 2: // ===== 2 = Main ==================================

            	// Get the SharedPrefs from local phone storage
                prefs = context.getSharedPreferences(CheckInPrefs.PREFS_NAME, android.content.Context.MODE_PRIVATE);

                // Set App Title and Welcome Message in case of updated ROMdB Entry
                if (CheckInPrefs.hasRomdbEntry(context)) {

                    // Display Welcome Message (Note: Intro msg better with first part here to easily construct
                    // a line break and then another message - single message omits the line break)
                    if (!"null".equals(prefs.getString(CheckInPrefs.KEY_WELCOME_MESSAGE, "null"))) {
                        // The welcome key is read twice. The first read, with default "null",
                        // decides whether a message exists; the second, with default "Pending...",
                        // is the one displayed. Because the first read already found a value other
                        // than "null", the second default applies only if the key disappeared in
                        // between.
                        TextView tvWelcomeMsg = (TextView) newView.findViewById(R.id.ROMWelcomeMsg);
                        tvWelcomeMsg.setText(context.getString(R.string.romWelcMsgIntro) +
                                // Get the system property obj and add the line break from there!
                                System.getProperty("line.separator") +
                                prefs.getString(CheckInPrefs.KEY_WELCOME_MESSAGE, "Pending..."));
                    }

                    // Display Title:
                    if (!"null".equals(CheckInPrefs.getRomTitle(context))) {
                        // Each field below follows the same pattern. Fetch the value from
                        // CheckInPrefs, skip the field when the text equals "null", and otherwise
                        // prefix the localized intro and a space. The getter runs twice per field,
                        // once for the test and once for the display.
                        TextView tvTitle = (TextView) newView.findViewById(R.id.ROMTitle);
                        tvTitle.setText(context.getString(R.string.romTitleIntro) +
                                " " + CheckInPrefs.getRomTitle(context));
                    }

                    // Handle the case when there is no Version Name - display Version
                    // number instead
                    if (!"null".equals(CheckInPrefs.getRomVersionName(context))) {
                        // A stored version name takes priority over the numeric code. The code is
                        // shown through the same view and intro only when the name is "null" and
                        // the code is non-zero. For example, name "null" with code 42 displays the
                        // intro followed by " 42".
                        TextView tvVersionName = (TextView) newView.findViewById(R.id.ROMVersionName);
                        tvVersionName.setText(context.getString(R.string.romVersionNameIntro) +
                                " " + CheckInPrefs.getRomVersionName(context));
                        ((TextView) newView.findViewById(R.id.ROMVersionName)).setVisibility(View.VISIBLE);
                    } else {
                        // A version code of 0 means neither value is shown, and the view keeps its
                        // layout visibility.
                        if (CheckInPrefs.getRomVersionCode(context) != 0) {
                            TextView tvVersionName = (TextView) newView.findViewById(R.id.ROMVersionName);
                            tvVersionName.setText(context.getString(R.string.romVersionNameIntro) +
                                    " " + CheckInPrefs.getRomVersionCode(context));
                            ((TextView) newView.findViewById(R.id.ROMVersionName)).setVisibility(View.VISIBLE);
                        }
                    }

                    // Display ReleaseDate:
                    if (!"null".equals(CheckInPrefs.getRomReleaseDate(context))) {
                        // The release date is shown exactly as stored, after the intro. No date
                        // parsing or formatting happens here.
                        TextView tvReleaseDate = (TextView) newView.findViewById(R.id.ROMReleaseDate);
                        tvReleaseDate.setText(context.getString(R.string.romReleaseDateIntro) +
                                " " + CheckInPrefs.getRomReleaseDate(context));
                    }

                    // Setup some View Links to be active and therefore clickable.
                    if (!"null".equals(CheckInPrefs.getRomForumXdaLink(context))) {
                        // Forum links are set as plain text and then linkified. Only text Linkify
                        // recognises, such as an http address, becomes clickable; the intro label
                        // stays plain text.
                        TextView tvXDALink = (TextView) newView.findViewById(R.id.ROMLinkForumXDA);
                        tvXDALink.setText(context.getString(R.string.romLinkForumXDA) +
                                " " + CheckInPrefs.getRomForumXdaLink(context));
                        tvXDALink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvXDALink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getRomForumRwLink(context))) {
                        TextView tvRWLink = (TextView) newView.findViewById(R.id.ROMLinkForumRW);
                        tvRWLink.setText(context.getString(R.string.romLinkForumRW) +
                                " " + CheckInPrefs.getRomForumRwLink(context));
                        tvRWLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvRWLink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getRomForumSdxLink(context))) {
                        TextView tvSDXLink = (TextView) newView.findViewById(R.id.ROMLinkForumSDX);
                        tvSDXLink.setText(context.getString(R.string.romLinkForumSDX) +
                                " " + CheckInPrefs.getRomForumSdxLink(context));
                        tvSDXLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvSDXLink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getRomForumAcLink(context))) {
                        TextView tvACLink = (TextView) newView.findViewById(R.id.ROMLinkForumAC);
                        tvACLink.setText(context.getString(R.string.romLinkForumAC) +
                                " " + CheckInPrefs.getRomForumAcLink(context));
                        tvACLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvACLink, Linkify.ALL);
                    }

                    // Display Developer Name(s), Links, etc.
                    // Author/Developer Display Name
                    if (!"null".equals(CheckInPrefs.getDeveloperDisplayName(context))) {
                        // The display name is plain text with no link handling. Its visibility is
                        // left as the layout defines it.
                        TextView devDisplayNameTV = (TextView) newView.findViewById(R.id.ROMDevDisplayName);
                        devDisplayNameTV.setText(context.getString(R.string.romDevDisplayNameIntro) +
                                " " + CheckInPrefs.getDeveloperDisplayName(context));
                    }
                    // Author/Developer Twitter
                    if (!"null".equals(CheckInPrefs.getDeveloperTwitterName(context))) {
                        TextView devTwitterTV = (TextView) newView.findViewById(R.id.ROMDevTwitterName);
                        devTwitterTV.setText(Html.fromHtml("<a href=\"" +
                                                           "https://twitter.com/" +
                                                           TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperTwitterName(context))) +
                                                           "\">Twitter</a>"));
                        devTwitterTV.setVisibility(View.VISIBLE);
                        // Html.fromHtml produces URL spans, and the movement method makes those
                        // spans respond to taps. Linkify is not used here because the visible
                        // label is a word, not an address.
                        devTwitterTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer GitHub
                    if (!"null".equals(CheckInPrefs.getDeveloperGithubName(context))) {
                        TextView devGithubTV = (TextView) newView.findViewById(R.id.ROMDevGithubName);
                        // Same anchor pattern as the Twitter entry, with the GitHub host placed
                        // before the escaped handle.
                        devGithubTV.setText(Html.fromHtml("<a href=\"" +
                                                          "https://github.com/" +
                                                          TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperGithubName(context))) +
                                                          "\">GitHub</a>"));
                        devGithubTV.setVisibility(View.VISIBLE);
                        devGithubTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer Facebook Profile
                    if (!"null".equals(CheckInPrefs.getDeveloperFacebookLink(context))) {
                        TextView devFBPTV = (TextView) newView.findViewById(R.id.ROMDevFBPLink);
                        // Unlike the Twitter and GitHub entries, the Facebook, Google+, coderwall,
                        // personal web site, XDA, RootzWiki and SDX entries are stored as whole
                        // links. They go into the href with only HTML escaping applied.
                        devFBPTV.setText(Html.fromHtml("<a href=\"" +
                                                       TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperFacebookLink(context))) +
                                                       "\">Facebook</a>"));
                        devFBPTV.setVisibility(View.VISIBLE);
                        devFBPTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer Google Plus Profile
                    if (!"null".equals(CheckInPrefs.getDeveloperGooglePlusLink(context))) {
                        TextView devGPlusPTV = (TextView) newView.findViewById(R.id.ROMDevGPlusPLink);
                        devGPlusPTV.setText(CheckInPrefs.getDeveloperGooglePlusLink(context));
                        devGPlusPTV.setText(Html.fromHtml("<a href=\"" +
                                                          TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperGooglePlusLink(context))) +
                                                          "\">Google+</a>"));
                        devGPlusPTV.setVisibility(View.VISIBLE);
                        devGPlusPTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer coderwall.com Profile
                    if (!"null".equals(CheckInPrefs.getDeveloperCoderwallLink(context))) {
                        TextView devCWATV = (TextView) newView.findViewById(R.id.ROMDevCWAName);
                        // The coderwall value, like the other whole-link entries, is used as the
                        // href as stored. It must already be a full address to open anything.
                        devCWATV.setText(Html.fromHtml("<a href=\"" +
                                                       TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperCoderwallLink(context))) +
                                                       "\">coderwall</a>"));
                        devCWATV.setVisibility(View.VISIBLE);
                        devCWATV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer Personal Web Site
                    if (!"null".equals(CheckInPrefs.getDeveloperWebSiteLink(context))) {
                        TextView devPWebSiteTV = (TextView) newView.findViewById(R.id.ROMDevPWebSiteLink);
                        devPWebSiteTV.setText(Html.fromHtml("<a href=\"" +
                                                            TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperWebSiteLink(context))) +
                                                            "\">Personal Web Site</a>"));
                        devPWebSiteTV.setVisibility(View.VISIBLE);
                        devPWebSiteTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer XDA Profile
                    if (!"null".equals(CheckInPrefs.getDeveloperXdaProfileLink(context))) {
                        TextView devXDAPTV = (TextView) newView.findViewById(R.id.ROMDevXDAPLink);
                        devXDAPTV.setText(Html.fromHtml("<a href=\"" +
                                                        TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperXdaProfileLink(context))) +
                                                        "\">XDA Profile</a>"));
                        devXDAPTV.setVisibility(View.VISIBLE);
                        devXDAPTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer RootzWiki Profile
                    if (!"null".equals(CheckInPrefs.getDeveloperRootzWikiProfileLink(context))) {
                        TextView devRWPTV = (TextView) newView.findViewById(R.id.ROMDevRWPLink);
                        devRWPTV.setText(Html.fromHtml("<a href=\"" +
                                                       TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperRootzWikiProfileLink(context))) +
                                                       "\">RootzWiki Profile</a>"));
                        devRWPTV.setVisibility(View.VISIBLE);
                        devRWPTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                    // Author/Developer SDX Profile
                    if (!"null".equals(CheckInPrefs.getDeveloperSdxProfileLink(context))) {
                        TextView devSDXPTV = (TextView) newView.findViewById(R.id.ROMDevSDXPLink);
                        devSDXPTV.setText(Html.fromHtml("<a href=\"" +
                                                        TextUtils.htmlEncode(String.valueOf(CheckInPrefs.getDeveloperSdxProfileLink(context))) +
                                                        "\">SDX Profile</a>"));
                        devSDXPTV.setVisibility(View.VISIBLE);
                        devSDXPTV.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                    }
                }
                
                // Determine Subscribe(d) Status and set Subscribe(d) button notifications accordingly
                int subscribeStatus = CheckInPrefs.getSubscribeStatus(context);
                // Runs even when hasRomdbEntry is false, because it sits outside that block.
                // Subscribed, subscribe success and unsubscribe failed pass false, which offers
                // only Unsubscribe. Unsubscribed, subscribe failed, not registered and unsubscribe
                // success pass true, which offers only Subscribe. Device and registration errors
                // show both buttons disabled. Any other status leaves the buttons as inflated.
                if (subscribeStatus == CheckInPrefs.STATUS_SUBSCRIBED) {
                    setSubscribeButtons(newView, false);
                } else if (subscribeStatus == CheckInPrefs.STATUS_UNSUBSCRIBED) {
                    setSubscribeButtons(newView, true);
                } else if (subscribeStatus == CheckInPrefs.STATUS_SUBSCRIBE_FAILED) {
                    setSubscribeButtons(newView, true);
                } else if (subscribeStatus == CheckInPrefs.STATUS_SUBSCRIBE_SUCCESS) {
                    setSubscribeButtons(newView, false);
                } else if (subscribeStatus == CheckInPrefs.STATUS_NOT_REGISTERED) {
                    setSubscribeButtons(newView, true);
                } else if (subscribeStatus == CheckInPrefs.STATUS_UNSUBSCRIBE_FAILED) {
                    setSubscribeButtons(newView, false);
                } else if (subscribeStatus == CheckInPrefs.STATUS_UNSUBSCRIBE_SUCCESS) {
                    setSubscribeButtons(newView, true);
                } else if (subscribeStatus == CheckInPrefs.STATUS_DEVICE_ERROR || subscribeStatus == CheckInPrefs.STATUS_REGISTRATION_ERROR) {
                    // Disable both subscribe and unsubscribe (error condition)
                    ((Button) newView.findViewById(R.id.btnSubscribe)).setVisibility(View.VISIBLE);
                    ((Button) newView.findViewById(R.id.btnSubscribe)).setEnabled(false);
                    ((Button) newView.findViewById(R.id.btnUnsubscribe)).setVisibility(View.VISIBLE);
                    ((Button) newView.findViewById(R.id.btnUnsubscribe)).setEnabled(false);
                }
            	
            	break; 

            // The details page repeats the main page's entry block, with welcome, title, version,
            // date and forum links, against the same view ids in the details layout. It then adds
            // download, bug tracker, changelog, source code and wiki links.
            case 3: // ===== 3 = Details ===============================

            	// Get the SharedPrefs from local phone storage
                prefs = context.getSharedPreferences(CheckInPrefs.PREFS_NAME, android.content.Context.MODE_PRIVATE);

                // Set App Title and Welcome Message in case of updated ROMdB Entry
                if (CheckInPrefs.hasRomdbEntry(context)) {

                    // Display Welcome Message (Note: Intro msg better with first part here to easily construct
                    // a line break and then another message - single message omits the line break)
                    if (!"null".equals(prefs.getString(CheckInPrefs.KEY_WELCOME_MESSAGE, "null"))) {
                        TextView tvWelcomeMsg = (TextView) newView.findViewById(R.id.ROMWelcomeMsg);
                        // The main and details layouts both use the ROMWelcomeMsg id. Each lookup
                        // searches only the page just inflated, so the two pages do not interfere.
                        tvWelcomeMsg.setText(context.getString(R.string.romWelcMsgIntro) +
                                // Get the system property obj and add the line break from there!
                                System.getProperty("line.separator") +
                                prefs.getString(CheckInPrefs.KEY_WELCOME_MESSAGE, "Pending..."));
                    }

                    // Display Title:
                    if (!"null".equals(CheckInPrefs.getRomTitle(context))) {
                        TextView tvTitle = (TextView) newView.findViewById(R.id.ROMTitle);
                        tvTitle.setText(context.getString(R.string.romTitleIntro) +
                                " " + CheckInPrefs.getRomTitle(context));
                    }

                    // Handle the case when there is no Version Name - display Version
                    // number instead
                    if (!"null".equals(CheckInPrefs.getRomVersionName(context))) {
                        TextView tvVersionName = (TextView) newView.findViewById(R.id.ROMVersionName);
                        tvVersionName.setText(context.getString(R.string.romVersionNameIntro) +
                                " " + CheckInPrefs.getRomVersionName(context));
                        ((TextView) newView.findViewById(R.id.ROMVersionName)).setVisibility(View.VISIBLE);
                    } else {
                        // Same fallback as on the main page: the version code is shown only when
                        // no name is stored and the code is non-zero.
                        if (CheckInPrefs.getRomVersionCode(context) != 0) {
                            TextView tvVersionName = (TextView) newView.findViewById(R.id.ROMVersionName);
                            tvVersionName.setText(context.getString(R.string.romVersionNameIntro) +
                                    " " + CheckInPrefs.getRomVersionCode(context));
                            ((TextView) newView.findViewById(R.id.ROMVersionName)).setVisibility(View.VISIBLE);
                        }
                    }

                    // Display ReleaseDate:
                    if (!"null".equals(CheckInPrefs.getRomReleaseDate(context))) {
                        TextView tvReleaseDate = (TextView) newView.findViewById(R.id.ROMReleaseDate);
                        tvReleaseDate.setText(context.getString(R.string.romReleaseDateIntro) +
                                " " + CheckInPrefs.getRomReleaseDate(context));
                    }

                    // Setup some View Links to be active and therefore clickable.
                    if (!"null".equals(CheckInPrefs.getRomForumXdaLink(context))) {
                        TextView tvXDALink = (TextView) newView.findViewById(R.id.ROMLinkForumXDA);
                        tvXDALink.setText(context.getString(R.string.romLinkForumXDA) +
                                " " + CheckInPrefs.getRomForumXdaLink(context));
                        tvXDALink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvXDALink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getRomForumRwLink(context))) {
                        TextView tvRWLink = (TextView) newView.findViewById(R.id.ROMLinkForumRW);
                        tvRWLink.setText(context.getString(R.string.romLinkForumRW) +
                                " " + CheckInPrefs.getRomForumRwLink(context));
                        tvRWLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvRWLink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getRomForumSdxLink(context))) {
                        TextView tvSDXLink = (TextView) newView.findViewById(R.id.ROMLinkForumSDX);
                        tvSDXLink.setText(context.getString(R.string.romLinkForumSDX) +
                                " " + CheckInPrefs.getRomForumSdxLink(context));
                        tvSDXLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvSDXLink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getRomForumAcLink(context))) {
                        TextView tvACLink = (TextView) newView.findViewById(R.id.ROMLinkForumAC);
                        tvACLink.setText(context.getString(R.string.romLinkForumAC) +
                                " " + CheckInPrefs.getRomForumAcLink(context));
                        tvACLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvACLink, Linkify.ALL);
                    }
                    // Display Download links
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_1))) {
                        // Download links 1 to 4 are read by key through getPrefString and hidden
                        // only when they equal "null". An empty stored string still shows the
                        // intro label with nothing after it; the updates page also hides empty
                        // values.
                        TextView tvDloadLink1 = (TextView) newView.findViewById(R.id.ROMLinkDload1);
                        tvDloadLink1.setText(context.getString(R.string.romLinkDload1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_1));
                        tvDloadLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvDloadLink1, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_2))) {
                        TextView tvDloadLink2 = (TextView) newView.findViewById(R.id.ROMLinkDload2);
                        tvDloadLink2.setText(context.getString(R.string.romLinkDload2) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_2));
                        tvDloadLink2.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvDloadLink2, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_3))) {
                        TextView tvDloadLink3 = (TextView) newView.findViewById(R.id.ROMLinkDload3);
                        tvDloadLink3.setText(context.getString(R.string.romLinkDload3) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_3));
                        tvDloadLink3.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvDloadLink3, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_4))) {
                        TextView tvDloadLink4 = (TextView) newView.findViewById(R.id.ROMLinkDload4);
                        tvDloadLink4.setText(context.getString(R.string.romLinkDload4) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_DOWNLOAD_LINK_4));
                        tvDloadLink4.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvDloadLink4, Linkify.ALL);
                    }
                    // Bug Tracking Links
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_BUG_TRACKER_LINK_1))) {
                        // Bug tracker, changelog, source code and wiki entries use the same
                        // test-then-linkify pattern as the download links, each with its own intro
                        // string and view id.
                        TextView tvBugTrackerLink1 = (TextView) newView.findViewById(R.id.ROMLinkBugTracker1);
                        tvBugTrackerLink1.setText(context.getString(R.string.romLinkBG1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_BUG_TRACKER_LINK_1));
                        tvBugTrackerLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvBugTrackerLink1, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_BUG_TRACKER_LINK_2))) {
                        TextView tvBugTrackerLink2 = (TextView) newView.findViewById(R.id.ROMLinkBugTracker2);
                        tvBugTrackerLink2.setText(context.getString(R.string.romLinkBG2) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_BUG_TRACKER_LINK_2));
                        tvBugTrackerLink2.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvBugTrackerLink2, Linkify.ALL);
                    }
                    // Change Log Links
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_CHANGELOG_LINK_1))) {
                        TextView tvChangeLinkLink1 = (TextView) newView.findViewById(R.id.ROMLinkChangeLog1);
                        tvChangeLinkLink1.setText(context.getString(R.string.romLinkCL1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_CHANGELOG_LINK_1));
                        tvChangeLinkLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvChangeLinkLink1, Linkify.ALL);
                    }
                    // Source Code Links
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_SOURCE_CODE_LINK_1))) {
                        TextView tvSourceCodeLink1 = (TextView) newView.findViewById(R.id.ROMLinkSourceCode1);
                        tvSourceCodeLink1.setText(context.getString(R.string.romLinkSC1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_SOURCE_CODE_LINK_1));
                        tvSourceCodeLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvSourceCodeLink1, Linkify.ALL);
                    }
                    // Wiki Links
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_WIKI_LINK_1))) {
                        TextView tvWikiLink1 = (TextView) newView.findViewById(R.id.ROMLinkWiki1);
                        tvWikiLink1.setText(context.getString(R.string.romLinkWiki1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_WIKI_LINK_1));
                        tvWikiLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvWikiLink1, Linkify.ALL);
                    }
                }
            	break; 
            	
            // The updates page keeps its inflated state unless CheckInPrefs reports an updated
            // ROM. All binding, including the radio buttons and listeners, happens inside that
            // check.
            case 4: // ===== 4 = Updates ===============================
            	
            	// Get the SharedPrefs from local phone storage
                prefs = context.getSharedPreferences(CheckInPrefs.PREFS_NAME, android.content.Context.MODE_PRIVATE);

                // The extra isUpdatedRomAvailable call happens only when DEBUG is on.
                if (CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:MPA", "getUpdatedROMAvailable: " + CheckInPrefs.isUpdatedRomAvailable(context));
                // Check to see if there is an updated version of the ROM, and if so, display it!
                if (CheckInPrefs.isUpdatedRomAvailable(context)) {

                    // Read in the ROM Update Download Links from SharedPreferences
                    final String UPDATED_ROM_LINK_DLOAD_1 = CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_LINK_1);
                    // The four update download links are read once into locals, because each one
                    // is used both for its visibility test and inside its radio button label.
                    final String UPDATED_ROM_LINK_DLOAD_2 = CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_LINK_2);
                    final String UPDATED_ROM_LINK_DLOAD_3 = CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_LINK_3);
                    final String UPDATED_ROM_LINK_DLOAD_4 = CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_LINK_4);

                    // Turn on the Dividers and section intros
                    newView.findViewById(R.id.viewDividerUpdatedROMWelcomeMsg).setVisibility(View.VISIBLE);
                    // Dividers and section intros are shown before any field is checked. So they
                    // appear whenever an update exists, even if every field below is absent.
                    newView.findViewById(R.id.viewDividerUpdatedROMInfo).setVisibility(View.VISIBLE);
                    ((TextView) newView.findViewById(R.id.UpdatedROMSectionIntro)).setVisibility(View.VISIBLE);
                    ((TextView) newView.findViewById(R.id.UpdatedROMDetailsIntro)).setVisibility(View.VISIBLE);

                    // Display Welcome Message (Note: Intro msg better with first part here to easily construct
                    // a line break and then another message - single message omits the line break)
                    if (!"null".equals(prefs.getString(CheckInPrefs.KEY_UPDATED_WELCOME_MESSAGE, "null"))) {
                        // Same double read as the welcome message on the main page, but using the
                        // updated welcome key and the updated intro string.
                        TextView tvWelcomeMsg = (TextView) newView.findViewById(R.id.UpdatedROMWelcomeMsg);
                        tvWelcomeMsg.setText(context.getString(R.string.updatedROMWelcMsgIntro) +
                                // Get the system property obj and add the line break from there!
                                System.getProperty("line.separator") +
                                prefs.getString(CheckInPrefs.KEY_UPDATED_WELCOME_MESSAGE, "Pending..."));
                    }

                    // Display Title:
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_TITLE)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_TITLE))) {
                        // Updated fields are hidden when the stored text is "null" or empty. For
                        // example, a stored title of "" leaves UpdatedROMTitle untouched.
                        TextView tvTitle = (TextView) newView.findViewById(R.id.UpdatedROMTitle);
                        tvTitle.setText(context.getString(R.string.updatedROMTitleIntro) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_TITLE));
                    }

                    // Handle the case when there is no Version Name - display Version
                    // number instead
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_VERSION_NAME)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_VERSION_NAME))) {
                        TextView tvVersionName = (TextView) newView.findViewById(R.id.UpdatedROMVersionName);
                        tvVersionName.setText(context.getString(R.string.updatedROMVersionNameIntro) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_VERSION_NAME));
                        ((TextView) newView.findViewById(R.id.UpdatedROMVersionName)).setVisibility(View.VISIBLE);
                    } else {
                        // The updated version code is read with getPrefInt and shown only when it
                        // is non-zero, matching the fallback on the main page.
                        if (CheckInPrefs.getPrefInt(context, CheckInPrefs.KEY_UPDATED_VERSION_CODE) != 0) {
                            TextView tvVersionName = (TextView) newView.findViewById(R.id.UpdatedROMVersionName);
                            tvVersionName.setText(context.getString(R.string.updatedROMVersionNameIntro) +
                                    " " + CheckInPrefs.getPrefInt(context, CheckInPrefs.KEY_UPDATED_VERSION_CODE));
                            ((TextView) newView.findViewById(R.id.UpdatedROMVersionName)).setVisibility(View.VISIBLE);
                        }
                    }

                    // Display ReleaseDate:
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_RELEASE_DATE)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_RELEASE_DATE))) {
                        TextView tvReleaseDate = (TextView) newView.findViewById(R.id.UpdatedROMReleaseDate);
                        tvReleaseDate.setText(context.getString(R.string.updatedROMReleaseDateIntro) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_RELEASE_DATE));
                    }

                    // Setup some View Links to be active and therefore clickable.
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_XDA_LINK)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_XDA_LINK))) {
                        TextView tvXDALink = (TextView) newView.findViewById(R.id.UpdatedROMLinkForumXDA);
                        tvXDALink.setText(context.getString(R.string.updatedROMLinkForumXDA) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_XDA_LINK));
                        tvXDALink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvXDALink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_RW_LINK)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_RW_LINK))) {
                        TextView tvRWLink = (TextView) newView.findViewById(R.id.UpdatedROMLinkForumRW);
                        tvRWLink.setText(context.getString(R.string.updatedROMLinkForumRW) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_RW_LINK));
                        tvRWLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvRWLink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_SDX_LINK)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_SDX_LINK))) {
                        TextView tvSDXLink = (TextView) newView.findViewById(R.id.UpdatedROMLinkForumSDX);
                        tvSDXLink.setText(context.getString(R.string.updatedROMLinkForumSDX) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_SDX_LINK));
                        tvSDXLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvSDXLink, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_AC_LINK)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_AC_LINK))) {
                        TextView tvACLink = (TextView) newView.findViewById(R.id.UpdatedROMLinkForumAC);
                        tvACLink.setText(context.getString(R.string.updatedROMLinkForumAC) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_FORUM_AC_LINK));
                        tvACLink.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvACLink, Linkify.ALL);
                    }

                    // Display Download Location plus (possible) download links
                    if (!"".equals(CheckInPrefs.getDownloadLocation())) {
                        // The download location comes from a CheckInPrefs call that takes no
                        // context. It is hidden only when empty and is not compared with "null".
                        TextView tvDloadLocation = (TextView) newView.findViewById(R.id.UpdatedROMDownloadLocation);
                        tvDloadLocation.setText(context.getString(R.string.updatedROMDownloadLocation) +
                                " " + CheckInPrefs.getDownloadLocation());
                        tvDloadLocation.setVisibility(View.VISIBLE);
                    }
                    if (!"null".equals(UPDATED_ROM_LINK_DLOAD_1) && !"".equals(UPDATED_ROM_LINK_DLOAD_1)) {
                        // Each of the four update links fills its own radio button. The label is
                        // the direct or browser prefix, then the numbered link label, then the
                        // address.
                        RadioButton tvDloadLink1 = (RadioButton) newView.findViewById(R.id.radioBtnUpdatedROMLinkDload1);
                        // Any direct flag whose text contains the character 1, such as "1",
                        // selects the direct download label. Values such as "0" or "" select the
                        // browser label.
                        if (CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_1).contains("1")) {
                            tvDloadLink1.setText(context.getString(R.string.updatedROMLinkDloadDirect) + " " +
                                    context.getString(R.string.updatedROMLinkDload1) +
                                    " " + UPDATED_ROM_LINK_DLOAD_1);
                        } else {
                            tvDloadLink1.setText(context.getString(R.string.updatedROMLinkDloadBrowser) + " " +
                                    context.getString(R.string.updatedROMLinkDload1) +
                                    " " + UPDATED_ROM_LINK_DLOAD_1);
                        }
                        // The upgrade button is shown by whichever link branch runs. It appears
                        // once at least one of the four links is present and otherwise keeps its
                        // layout visibility.
                        tvDloadLink1.setVisibility(View.VISIBLE);
                        // Make the Upgrade button visible so user can get "call-to-action"
                        ((Button) newView.findViewById(R.id.dloadUpgrade)).setVisibility(View.VISIBLE);
                    }
                    // Second update link, built the same way from its own direct flag key, label
                    // string and radio button.
                    if (!"null".equals(UPDATED_ROM_LINK_DLOAD_2) && !"".equals(UPDATED_ROM_LINK_DLOAD_2)) {
                        RadioButton tvDloadLink2 = (RadioButton) newView.findViewById(R.id.radioBtnUpdatedROMLinkDload2);
                        if (CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_2).contains("1")) {
                            tvDloadLink2.setText(context.getString(R.string.updatedROMLinkDloadDirect) + " " +
                                    context.getString(R.string.updatedROMLinkDload2) +
                                    " " + UPDATED_ROM_LINK_DLOAD_2);
                        } else {
                            tvDloadLink2.setText(context.getString(R.string.updatedROMLinkDloadBrowser) + " " +
                                    context.getString(R.string.updatedROMLinkDload2) +
                                    " " + UPDATED_ROM_LINK_DLOAD_2);
                        }
                        tvDloadLink2.setVisibility(View.VISIBLE);
                        // Make the Upgrade button visible so user can get "call-to-action"
                        ((Button) newView.findViewById(R.id.dloadUpgrade)).setVisibility(View.VISIBLE);
                    }
                    // Third update link, built the same way from its own direct flag key, label
                    // string and radio button.
                    if (!"null".equals(UPDATED_ROM_LINK_DLOAD_3) && !"".equals(UPDATED_ROM_LINK_DLOAD_3)) {
                        RadioButton tvDloadLink3 = (RadioButton) newView.findViewById(R.id.radioBtnUpdatedROMLinkDload3);
                        if (CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_3).contains("1")) {
                            tvDloadLink3.setText(context.getString(R.string.updatedROMLinkDloadDirect) + " " +
                                    context.getString(R.string.updatedROMLinkDload3) +
                                    " " + UPDATED_ROM_LINK_DLOAD_3);
                        } else {
                            tvDloadLink3.setText(context.getString(R.string.updatedROMLinkDloadBrowser) + " " +
                                    context.getString(R.string.updatedROMLinkDload3) +
                                    " " + UPDATED_ROM_LINK_DLOAD_3);
                        }
                        tvDloadLink3.setVisibility(View.VISIBLE);
                        // Make the Upgrade button visible so user can get "call-to-action"
                        ((Button) newView.findViewById(R.id.dloadUpgrade)).setVisibility(View.VISIBLE);
                    }
                    // Fourth update link, built the same way from its own direct flag key, label
                    // string and radio button.
                    if (!"null".equals(UPDATED_ROM_LINK_DLOAD_4) && !"".equals(UPDATED_ROM_LINK_DLOAD_4)) {
                        RadioButton tvDloadLink4 = (RadioButton) newView.findViewById(R.id.radioBtnUpdatedROMLinkDload4);
                        if (CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_DOWNLOAD_DIRECT_4).contains("1")) {
                            tvDloadLink4.setText(context.getString(R.string.updatedROMLinkDloadDirect) + " " +
                                    context.getString(R.string.updatedROMLinkDload4) +
                                    " " + UPDATED_ROM_LINK_DLOAD_4);
                        } else {
                            tvDloadLink4.setText(context.getString(R.string.updatedROMLinkDloadBrowser) + " " +
                                    context.getString(R.string.updatedROMLinkDload4) +
                                    " " + UPDATED_ROM_LINK_DLOAD_4);
                        }
                        tvDloadLink4.setVisibility(View.VISIBLE);
                        // Make the Upgrade button visible so user can get "call-to-action"
                        ((Button) newView.findViewById(R.id.dloadUpgrade)).setVisibility(View.VISIBLE);
                    }
                    // The remaining updated links use the same null-or-empty test and linkify
                    // pattern as the forum links above.
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_BUG_TRACKER_LINK_1)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_BUG_TRACKER_LINK_1))) {
                        TextView tvBugTrackerLink1 = (TextView) newView.findViewById(R.id.UpdatedROMLinkBugTracker1);
                        tvBugTrackerLink1.setText(context.getString(R.string.updatedROMLinkBG1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_BUG_TRACKER_LINK_1));
                        tvBugTrackerLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvBugTrackerLink1, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_BUG_TRACKER_LINK_2)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_BUG_TRACKER_LINK_2))) {
                        TextView tvBugTrackerLink2 = (TextView) newView.findViewById(R.id.UpdatedROMLinkBugTracker2);
                        tvBugTrackerLink2.setText(context.getString(R.string.updatedROMLinkBG2) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_BUG_TRACKER_LINK_2));
                        tvBugTrackerLink2.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvBugTrackerLink2, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_CHANGELOG_LINK_1)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_CHANGELOG_LINK_1))) {
                        TextView tvChangeLinkLink1 = (TextView) newView.findViewById(R.id.UpdatedROMLinkChangeLog1);
                        tvChangeLinkLink1.setText(context.getString(R.string.updatedROMLinkCL1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_CHANGELOG_LINK_1));
                        tvChangeLinkLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvChangeLinkLink1, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_SOURCE_CODE_LINK_1)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_SOURCE_CODE_LINK_1))) {
                        TextView tvSourceCodeLink1 = (TextView) newView.findViewById(R.id.UpdatedROMLinkSourceCode1);
                        tvSourceCodeLink1.setText(context.getString(R.string.updatedROMLinkSC1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_SOURCE_CODE_LINK_1));
                        tvSourceCodeLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvSourceCodeLink1, Linkify.ALL);
                    }
                    if (!"null".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_WIKI_LINK_1)) && !"".equals(CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_WIKI_LINK_1))) {
                        TextView tvWikiLink1 = (TextView) newView.findViewById(R.id.UpdatedROMLinkWiki1);
                        tvWikiLink1.setText(context.getString(R.string.updatedROMLinkWiki1) +
                                " " + CheckInPrefs.getPrefString(context, CheckInPrefs.KEY_UPDATED_WIKI_LINK_1));
                        tvWikiLink1.setVisibility(View.VISIBLE);
                        Linkify.addLinks(tvWikiLink1, Linkify.ALL);
                    }
                    
                    // Build the initial checked state for the download links and DLOAD button
                    int[] thisInitCheckedHolder = new int[3];
                    // Slot 0 takes the initially checked download from CheckInPrefs, and slots 1
                    // and 2 start at 0. The three-element array is passed to
                    // setupDownloadRadioButtons as it is.
                    thisInitCheckedHolder[0] = CheckInPrefs.getInitialCheckedDownload(context);
                    thisInitCheckedHolder[1] = 0;
                    thisInitCheckedHolder[2] = 0;
                    // The radio buttons are set up before the listeners are attached, and the two
                    // calls run in that order on the same page view.
                    CheckInPrefs.setupDownloadRadioButtons(newView, thisInitCheckedHolder);
                    // Do the Listener Setup
                    CheckInPrefs.setupDownloadListeners(newView, context);
                }
            	
            	break;
        }

        // The returned page view is the object the pager keeps for this position. destroyItem and
        // isViewFromObject later receive it back.
        return newView;
    }

    /**
     * Removes the page view that instantiateItem added. The object must be that View, because it
     * is cast to one.
     */
    @Override
    public final void destroyItem(View view, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    /**
     * instantiateItem returns the page view itself as the key, so reference equality is enough to
     * identify the page.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    /**
     * Every call returns POSITION_NONE, so no page is ever reported as still at its position.
     * Rebuilt pages read the preferences again in instantiateItem.
     */
    @Override
    public final int getItemPosition() {
		// Always report the page as changed so it gets recreated
		return POSITION_NONE;
    }

    /**
     * Fills the current announcement slot as "Current Announcement from " plus the sender, then ":
     * " plus the body, using empty strings for missing keys. It then shows the slot and linkifies
     * the text. The method keeps no state of its own; it needs only a page holding
     * mostRecentMessage and the preferences passed in.
     */
    private static void bindLatestAnnouncement(View view, SharedPreferences msgPrefs) {

        TextView mostRecentTV = (TextView) view.findViewById(R.id.mostRecentMessage);
        // The movement method is set on the view, and Linkify then adds URL spans that it makes
        // tappable. Without the movement method those spans would not respond to taps.
        mostRecentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mostRecentTV.setText("Current Announcement from " +
                msgPrefs.getString(CheckInPrefs.KEY_CURRENT_ANNOUNCEMENT_SENDER, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_CURRENT_ANNOUNCEMENT, ""));
        mostRecentTV.setVisibility(View.VISIBLE);
        Linkify.addLinks(mostRecentTV, Linkify.ALL);
    }

    /**
     * true offers only Subscribe, enabled, and sets Unsubscribe to GONE; false does the reverse.
     * GONE rather than INVISIBLE means the hidden button takes up no space in the layout.
     */
    private static void setSubscribeButtons(View view, boolean showSubscribeButton) {
        // If a button is missing, findViewById returns null and the next call throws a
        // NullPointerException, which is caught. Changes made before the throw stay in place, and
        // the later ones in that branch are skipped.
        try {
            if (showSubscribeButton) {
                // Show subscribe button and set to enabled
                ((Button) view.findViewById(R.id.btnSubscribe)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnSubscribe)).setEnabled(true);
                // Hide unsubscribe button
                ((Button) view.findViewById(R.id.btnUnsubscribe)).setVisibility(View.GONE);
            } else {
                // Hide subscribe button
                ((Button) view.findViewById(R.id.btnSubscribe)).setVisibility(View.GONE);
                // Show unsubscribe button and set to enabled
                ((Button) view.findViewById(R.id.btnUnsubscribe)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnUnsubscribe)).setEnabled(true);
            }
        } catch (NullPointerException e) {
            // Ignore if the buttons are missing from this view
        }
    }

    /**
     * Previous slots 1 to 9 each have a helper of the same shape. Slot n reads the sender and body
     * keys numbered n and writes to previousMessages n; for example, slot 3 shows "Previous
     * Announcement 3 from " plus the sender, then ": " plus the body.
     */
    private static void bindPreviousAnnouncement1(View view, SharedPreferences msgPrefs) {
        // Bind and display 1st previous message/announcement
        TextView previousMessagesTV1 = (TextView) view.findViewById(R.id.previousMessages1);
        previousMessagesTV1.setMovementMethod(LinkMovementMethod.getInstance());
        // The empty-string defaults mean a missing key still gives visible text with blank parts,
        // rather than hiding the slot.
        previousMessagesTV1.setText("Previous Announcement 1 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_1, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_1, ""));
        previousMessagesTV1.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV1, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 3 or more.
     */
    private static void bindPreviousAnnouncement2(View view, SharedPreferences msgPrefs) {
        // Bind and display 2nd previous message/announcement
        TextView previousMessagesTV2 = (TextView) view.findViewById(R.id.previousMessages2);
        previousMessagesTV2.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV2.setText("Previous Announcement 2 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_2, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_2, ""));
        previousMessagesTV2.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV2, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 4 or more.
     */
    private static void bindPreviousAnnouncement3(View view, SharedPreferences msgPrefs) {
        // Bind and display 3rd previous message/announcement
        TextView previousMessagesTV3 = (TextView) view.findViewById(R.id.previousMessages3);
        previousMessagesTV3.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV3.setText("Previous Announcement 3 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_3, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_3, ""));
        previousMessagesTV3.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV3, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 5 or more.
     */
    private static void bindPreviousAnnouncement4(View view, SharedPreferences msgPrefs) {
        // Bind and display 4th previous message/announcement
        TextView previousMessagesTV4 = (TextView) view.findViewById(R.id.previousMessages4);
        previousMessagesTV4.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV4.setText("Previous Announcement 4 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_4, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_4, ""));
        previousMessagesTV4.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV4, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 6 or more.
     */
    private static void bindPreviousAnnouncement5(View view, SharedPreferences msgPrefs) {
        // Bind and display 5th previous message/announcement
        TextView previousMessagesTV5 = (TextView) view.findViewById(R.id.previousMessages5);
        previousMessagesTV5.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV5.setText("Previous Announcement 5 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_5, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_5, ""));
        previousMessagesTV5.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV5, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 7 or more.
     */
    private static void bindPreviousAnnouncement6(View view, SharedPreferences msgPrefs) {
        // Bind and display 6th previous message/announcement
        TextView previousMessagesTV6 = (TextView) view.findViewById(R.id.previousMessages6);
        previousMessagesTV6.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV6.setText("Previous Announcement 6 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_6, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_6, ""));
        previousMessagesTV6.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV6, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 8 or more.
     */
    private static void bindPreviousAnnouncement7(View view, SharedPreferences msgPrefs) {
        // Bind and display 7th previous message/announcement
        TextView previousMessagesTV7 = (TextView) view.findViewById(R.id.previousMessages7);
        previousMessagesTV7.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV7.setText("Previous Announcement 7 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_7, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_7, ""));
        previousMessagesTV7.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV7, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only when the stored announcement count is 9 or more.
     */
    private static void bindPreviousAnnouncement8(View view, SharedPreferences msgPrefs) {
        // Bind and display 8th previous message/announcement
        TextView previousMessagesTV8 = (TextView) view.findViewById(R.id.previousMessages8);
        previousMessagesTV8.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV8.setText("Previous Announcement 8 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_8, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_8, ""));
        previousMessagesTV8.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV8, Linkify.ALL);
    }

    /**
     * instantiateItem calls this only for counts 10 and 11. Slot 10 has no helper of its own and
     * is bound inline in instantiateItem.
     */
    private static void bindPreviousAnnouncement9(View view, SharedPreferences msgPrefs) {
        // Bind and display 9th previous message/announcement
        TextView previousMessagesTV9 = (TextView) view.findViewById(R.id.previousMessages9);
        previousMessagesTV9.setMovementMethod(LinkMovementMethod.getInstance());
        previousMessagesTV9.setText("Previous Announcement 9 from " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_SENDER_9, "") + ": " +
                msgPrefs.getString(CheckInPrefs.KEY_PREVIOUS_ANNOUNCEMENT_9, ""));
        previousMessagesTV9.setVisibility(View.VISIBLE);
        Linkify.addLinks(previousMessagesTV9, Linkify.ALL);
    }
}
