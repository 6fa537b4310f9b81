/*
 * Maps the app's screens and taps to Google Analytics page views and events through one shared
 * helper. getInstance builds the single instance, starts a tracker session, fills a list of
 * AnalyticsEntry rows by running each setup method, and then reports the launch event.
 * track(Identifier) looks up the row for an identifier and sends either a page view or an event
 * with that row's fixed category, action, label and value. The other track methods build labels
 * from runtime data such as salons, dresses and counts and call the tracker directly, without the
 * table. stopTracker sends queued hits and ends the session.
 */
package com.callarix.iBridalGown.analytics;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.Salon;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class AnalyticsHelper {
    /**
     * Holds the one shared helper; it is read and set only inside the synchronized getInstance.
     */
    private static AnalyticsHelper _instance = null;
    /**
     * track can report only the constants that some setup method registers as a row; getEntry
     * returns null for the others. SAVED_NEW_DRESS and SAVED_EDITED_DRESS are also passed to
     * trackSavedDress, which uses them only to choose the event category.
     */
    public enum Identifier {
        //App stuff
        APP_STARTED,
            
        //Splash section
        LOAD_SPLASH_SCREEN,
            
        TAP_VISIT_OUR_BLOG,
        TAP_VISIT_FACEBOOK_PAGE,
        TAP_FOLLOW_ON_TWITTER,
        TAP_SHARE_THIS_APP,
        TAP_PREMIUM_FEATURES,
        TAP_RATE_OR_REVIEW,
        TAP_MY_DRESSES_MENU,
        TAP_MY_DRESSES_ARROW,
        TAP_FB_LIKE_BUTTON,
            
        TAP_BACK_EXIT_APP,

        //Tabs
        TAB_MY_DRESSES,
        TAB_BRIDAL_SALONS,
        TAB_GOWNS_101,

        //My Dresses
        LOAD_MY_DRESSES,
        /**
         * Its table row always sends the value 0 and the label "Number"; trackNumberDresses sends
         * the real count under the same category and action.
         */
        NUMBER_DRESSES_LOADED,
        TAP_ADD_DRESS,
        TAP_EDIT_LIST,
        TAP_DONE_EDITING,
        TAP_DRESS_IN_LIST,
        
        //Add/Edit Dress
        LOAD_ADD_DRESS,
        LOAD_EDIT_DRESS,
        ADD_DRESS_USE_MY_LOCATION,
        EDIT_DRESS_USE_MY_LOCATION,
        ADD_DRESS_TAP_SAVE,
        EDIT_DRESS_TAP_SAVE,
        ADD_DRESS_REQUIRED_FIELDS_ERROR,
        EDIT_DRESS_REQUIRED_FIELDS_ERROR,
        SAVED_NEW_DRESS,
        SAVED_EDITED_DRESS,
            
        //Use Current Location
        LOAD_USE_CURRENT_LOCATION,
        USE_CURRENT_LOCATION_GPS_FAILURE,
        USE_CURRENT_LOCATION_RESULTS_CANCELLED,
            
        //Dress Detail
        LOAD_DRESS_DETAIL,

        DRESS_DETAIL_TAP_SHARE,
        DRESS_DETAIL_CANCEL_SHARE,
        DRESS_DETAIL_TAP_SHARE_EMAIL,
        DRESS_DETAIL_TAP_SHARE_FACEBOOK,
        DRESS_DETAIL_FACEBOOK_CONNECT_BEGIN,
        DRESS_DETAIL_FACEBOOK_CONNECT_SUCCESS,
        DRESS_DETAIL_SHARE_FACEBOOK_COMPLETE,

        DRESS_DETAIL_TAP_ADD_PHOTO_ICON,
        DRESS_DETAIL_CANCEL_ADD_PHOTO,

        DRESS_DETAIL_TAP_ADD_FROM_CAMERA,
        DRESS_DETAIL_ADD_FROM_CAMERA_COMPLETE,
        DRESS_DETAIL_ADD_FROM_CAMERA_CANCEL,

        DRESS_DETAIL_TAP_ADD_FROM_LIBRARY,
        DRESS_DETAIL_ADD_FROM_LIBRARY_COMPLETE,
        DRESS_DETAIL_ADD_FROM_LIBRARY_CANCEL,

        DRESS_DETAIL_TAP_DELETE,
        DRESS_DETAIL_DELETE_REALLY,
        DRESS_DETAIL_DELETE_CANCEL,

        DRESS_DETAIL_TAP_EXISTING_PHOTO,

        DRESS_DETAIL_TAP_EDIT,

        //Dress Photo
        LOAD_PHOTO_SCREEN,

        PHOTO_TAP_SHARE,
        PHOTO_TAP_SET_DEFAULT,
        PHOTO_TAP_DELETE,
            
        PHOTO_DELETE_REALLY,
        PHOTO_DELETE_CANCEL,
         
        //Search Settings
        LOAD_SEARCH_SETTINGS,
        SEARCH_SETTINGS_TAP_USE_LOCATION,

        //Search Results
        LOAD_SEARCH_RESULTS,
        SEARCH_RESULTS_GPS_SUCCESS,
        SEARCH_RESULTS_GPS_FAILURE,

        //Billing
        BILLING_LAUNCH,
        BILLING_CANCEL,
        BILLING_SUCCESS
    };

    /**
     * Only the first call uses mApplication; later calls return the existing instance whatever
     * they pass. The steps run in order because track(APP_STARTED) needs both a started tracker
     * and the APP_STARTED row, which setupSplash adds.
     */
    synchronized public static AnalyticsHelper getInstance(MyApplication mApplication) {
        if (_instance == null) {
            _instance = new AnalyticsHelper(mApplication);
            _instance.startTracker();
            _instance.setupSplash();
            _instance.setupTabs();
            _instance.setupMyDresses();
            _instance.setupAddEditDress();
            _instance.setupUseCurrentLocation();
            _instance.setupDressDetail();
            _instance.setupPhotoDetail();
            _instance.setupSearchSettings();
            _instance.setupSearchResults();
            _instance.setupBilling();
            _instance.track(Identifier.APP_STARTED);
        }
        return _instance;
    }

    /**
     * Supplies the analytics account id from string resources and serves as the context for the
     * tracker session.
     */
    private MyApplication mApplication;
    /**
     * Stays null until startTracker runs, so every method that sends hits depends on startTracker
     * having been called first.
     */
    private GoogleAnalyticsTracker tracker;
    /**
     * Takes the library's shared tracker and opens a session with the account id read from
     * resources, using the application as context.
     */
    public void startTracker() {
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(mApplication.getString(R.string.googleAnalyticsId), 25,
                                mApplication);
    }
    /**
     * Calls dispatch before stopSession so that hits still queued on the tracker are sent before
     * the session closes.
     */
    public void stopTracker() {
        tracker.dispatch();
        tracker.stopSession();
    }

    /**
     * An instance built here directly has an empty table and no tracker; getInstance is the path
     * that starts the tracker and fills the table.
     */
    public AnalyticsHelper(MyApplication mApplication) {
        this.mApplication = mApplication;
        this.analyticsEntries = new ArrayList<AnalyticsEntry>();
    }

    /**
     * One row of the identifier-to-hit table. mPageOrCategory holds the page path when mIsPage is
     * true and the event category otherwise, so getPagename and getCategory read the same field.
     */
    private class AnalyticsEntry {
        private Identifier mId;
        private boolean mIsPage;
        private String mPageOrCategory, mAction, mLabel;
        /**
         * Kept as text and converted by getNumber on each read. Page rows leave it null, and every
         * event row in this file stores "0".
         */
        private String mNumber;

        public Identifier getId() { return mId; }
        public boolean isPage() { return mIsPage; }
        public String getPagename() { return mPageOrCategory; }
        public String getCategory() { return mPageOrCategory; }
        public String getAction() { return mAction; }
        public String getLabel() { return mLabel; }
        /**
         * Integer.parseInt throws NumberFormatException for null or non-numeric text, so this
         * suits event rows only; track calls it only when isPage is false.
         */
        public int getNumber() { return Integer.parseInt(mNumber); }

        /**
         * Page rows set only the id and path, leaving action, label and number null.
         */
        public AnalyticsEntry(Identifier id, String pagename) {
            mId = id;
            mIsPage = true;
            mPageOrCategory = pagename;
        }
        public AnalyticsEntry(Identifier id, String category, String action, String label,
                              String number) {
            mId = id;
            mIsPage = false;
            mPageOrCategory = category;
            mAction = action;
            mLabel = label;
            mNumber = number;
        }
    };

    /**
     * Filled once by the setup methods. Order matters only between rows with the same identifier,
     * because getEntry returns the first match.
     */
    private ArrayList<AnalyticsEntry> analyticsEntries;

    private void setupSplash() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_SPLASH_SCREEN, "/Splash"));

        // The launch event is registered here rather than in a separate method, and getInstance
        // depends on it being present before it calls track(APP_STARTED).
        analyticsEntries.add(new AnalyticsEntry(Identifier.APP_STARTED, "App", "Launch", "", "0"));
        
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_VISIT_OUR_BLOG, "Splash", "Tap", "Visit Our Blog", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_VISIT_FACEBOOK_PAGE, "Splash", "Tap", "Visit Our Facebook Page", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_FOLLOW_ON_TWITTER, "Splash", "Tap", "Follow Us On Twitter", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_SHARE_THIS_APP, "Splash", "Tap", "Share This App", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_PREMIUM_FEATURES, "Splash", "Tap", "Premium Features", "0")); 
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_RATE_OR_REVIEW, "Splash", "Tap", "Rate or Review This App", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_MY_DRESSES_MENU, "Splash", "Tap", "My Dresses (Menu)", "0"));
        
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_FB_LIKE_BUTTON, "Splash", "Tap", "Facebook Like Button", "0"));

        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_MY_DRESSES_ARROW, "Splash", "Tap", "My Dresses (Arrow)", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_BACK_EXIT_APP, "Splash", "Tap", "Back Exit", "0"));
    }

    private void setupTabs() {
        // All tab rows share the category "Tabs" and the action "Tap", so only the label tells
        // them apart in reports.
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAB_MY_DRESSES,       "Tabs", "Tap", "My Dresses", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAB_BRIDAL_SALONS,    "Tabs", "Tap", "Bridal Salons", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAB_GOWNS_101,        "Tabs", "Tap", "Gowns 101", "0"));
    }

    private void setupMyDresses() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_MY_DRESSES, "/MyDresses"));
        // Same category and action as trackNumberDresses, but with the fixed label "Number" and
        // value 0 rather than the count.
        analyticsEntries.add(new AnalyticsEntry(Identifier.NUMBER_DRESSES_LOADED, "MyDresses", "Dresses Loaded", "Number", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_ADD_DRESS, "MyDresses", "Tap", "Add Dress", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_EDIT_LIST, "MyDresses", "Tap", "Edit List", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.TAP_DONE_EDITING, "MyDresses", "Tap", "Done Editing", "0"));
    }

    private void setupAddEditDress() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_ADD_DRESS, "/AddDress"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_EDIT_DRESS, "/EditDress"));
        
        // The add and edit variants share action and label and differ only in category, "AddDress"
        // or "EditDress".
        analyticsEntries.add(new AnalyticsEntry(Identifier.ADD_DRESS_USE_MY_LOCATION, "AddDress", "Tap", "Use My Location", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.EDIT_DRESS_USE_MY_LOCATION, "EditDress", "Tap", "Use My Location", "0"));

        analyticsEntries.add(new AnalyticsEntry(Identifier.ADD_DRESS_TAP_SAVE, "AddDress", "Tap", "Save", "0"));        
        analyticsEntries.add(new AnalyticsEntry(Identifier.EDIT_DRESS_TAP_SAVE, "EditDress", "Tap", "Save", "0"));

        // The action "Save Cancel" keeps a failed save apart from the "Tap"/"Save" row that is
        // sent for the tap itself.
        analyticsEntries.add(new AnalyticsEntry(Identifier.ADD_DRESS_REQUIRED_FIELDS_ERROR, "AddDress", "Save Cancel", "Required Fields Error", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.EDIT_DRESS_REQUIRED_FIELDS_ERROR, "EditDress", "Save Cancel", "Required Fields Error", "0"));
    }

    private void setupUseCurrentLocation() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_USE_CURRENT_LOCATION, "/UseCurrentLocation"));
        // These event rows have an empty label, so the category and action alone identify the hit.
        analyticsEntries.add(new AnalyticsEntry(Identifier.USE_CURRENT_LOCATION_GPS_FAILURE, "UseCurrentLocation", "GPS Failure", "", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.USE_CURRENT_LOCATION_RESULTS_CANCELLED, "UseCurrentLocation", "Yelp Results Cancelled", "", "0"));
    }

    private void setupDressDetail() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_DRESS_DETAIL, "/DressDetail"));
        
        // Each Tap row records the button press, and the rows with other actions record how the
        // flow it started ended, such as Cancel, Complete or Confirm.
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_SHARE, "DressDetail", "Tap", "Share", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_CANCEL_SHARE, "DressDetail", "Cancel", "Share", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_SHARE_EMAIL, "DressDetail", "Tap", "Share in Email", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_SHARE_FACEBOOK, "DressDetail", "Tap", "Share on Facebook", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_FACEBOOK_CONNECT_BEGIN, "DressDetail", "Facebook Connect", "Begin", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_FACEBOOK_CONNECT_SUCCESS, "DressDetail", "Facebook Connect", "Success", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_SHARE_FACEBOOK_COMPLETE, "DressDetail", "Facebook Share", "Complete", "0"));
        
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_ADD_PHOTO_ICON, "DressDetail", "Tap", "Add Photo Icon", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_CANCEL_ADD_PHOTO, "DressDetail", "Cancel", "Add Photo", "0"));        
        
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_ADD_FROM_CAMERA,       "DressDetail", "Tap", "Add From Camera", "0"));        
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_ADD_FROM_CAMERA_COMPLETE,  "DressDetail", "Add From Camera", "Complete", "0"));        
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_ADD_FROM_CAMERA_CANCEL,    "DressDetail", "Add From Camera", "Cancel", "0"));        

        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_ADD_FROM_LIBRARY,      "DressDetail", "Tap", "Add From Library", "0"));        
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_ADD_FROM_LIBRARY_COMPLETE, "DressDetail", "Add From library", "Complete", "0"));        
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_ADD_FROM_LIBRARY_CANCEL,   "DressDetail", "Add From Library", "Cancel", "0"));

        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_DELETE, "DressDetail", "Tap", "Delete", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_DELETE_CANCEL, "DressDetail", "Delete Dress", "Cancel", "0")); 
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_DELETE_REALLY, "DressDetail", "Delete Dress", "Confirm", "0"));

        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_EXISTING_PHOTO, "DressDetail", "Tap", "Existing Photo", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.DRESS_DETAIL_TAP_EDIT, "DressDetail", "Tap", "Edit", "0"));
    }

    private void setupPhotoDetail() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_PHOTO_SCREEN, "/DressPhoto"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.PHOTO_TAP_SHARE, "DressPhoto", "Tap","Share", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.PHOTO_TAP_SET_DEFAULT, "DressPhoto", "Tap","Set As Default Photo", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.PHOTO_TAP_DELETE, "DressPhoto", "Tap", "Delete", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.PHOTO_DELETE_REALLY, "DressPhoto", "Delete", "Really Delete", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.PHOTO_DELETE_CANCEL, "DressPhoto", "Delete", "Cancel", "0"));
    }

    private void setupSearchSettings() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_SEARCH_SETTINGS, "/SearchSettings"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.SEARCH_SETTINGS_TAP_USE_LOCATION, "SearchSettings", "Tap","Use My Location", "0"));
    }

    private void setupSearchResults() {
        analyticsEntries.add(new AnalyticsEntry(Identifier.LOAD_SEARCH_RESULTS, "/SearchResults"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.SEARCH_RESULTS_GPS_SUCCESS, "SearchResults", "GPS Success","", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.SEARCH_RESULTS_GPS_FAILURE, "SearchResults", "GPS Failure","", "0"));
    }

    private void setupBilling() {
        // Billing has no page row; its three outcomes are events under one category with empty
        // labels and differ only by action.
        analyticsEntries.add(new AnalyticsEntry(Identifier.BILLING_LAUNCH, "Billing", "Launch", "", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.BILLING_CANCEL, "Billing", "Cancel", "", "0"));
        analyticsEntries.add(new AnalyticsEntry(Identifier.BILLING_SUCCESS, "Billing", "Success", "", "0"));
    }

    // The tricky non-repetitive ones
    public void trackEducationCategoryView(String category) {
        // Categories and terms both produce page paths under "/Education/", so the page view alone
        // cannot tell them apart; the event's action, "Category" or "Term", does.
        tracker.trackPageView("/Education/" + category);
        tracker.trackEvent("Education", "Category", category, 0);
    }
    public void trackEducationTermView(String term) {
        tracker.trackPageView("/Education/" + term);
        tracker.trackEvent("Education", "Term", term, 0);
    }

    public void trackSearchResultsNumberReturned(int num) {
        // The count is sent both as the label text and as the event value; for example, 7 results
        // give label "7" and value 7.
        tracker.trackEvent("SearchResults", "Number Yelp Results", Integer.toString(num), num);
    }
    public void trackSearchResultsSalonTapped(Salon salon) {
        // The label is the salon name, plus ", " and the address when the address is non-null and
        // non-empty. For example, name "A" with address "B" gives "A, B", and an empty address
        // leaves "A". The same rule is repeated in the two methods that follow.
        String label = salon.name;
        if (salon.location != null && salon.location.address != null && salon.location.address.equals("") == false) {
            label = label + ", " + salon.location.address;
        }
        tracker.trackEvent("SearchResults", "Salon Tapped", label, 0);
    }
    public void trackSearchResultsLaunchYelp(Salon salon) {
        String label = salon.name;
        if (salon.location != null && salon.location.address != null && salon.location.address.equals("") == false) {
            label = label + ", " + salon.location.address;
        }
        tracker.trackEvent("SearchResults", "Launch Yelp", label, 0);
    }
    public void trackSearchResultsLaunchMap(Salon salon) {
        String label = salon.name;
        if (salon.location != null && salon.location.address != null && salon.location.address.equals("") == false) {
            label = label + ", " + salon.location.address;
        }
        tracker.trackEvent("SearchResults", "Launch Map", label, 0);
    }
    public void trackSearchSettingsLocationEntered(String locationInput) {
        // The user's typed text becomes the label as given.
        tracker.trackEvent("SearchSettings", "Location Input", locationInput, 0);
    }
    public void trackDressDetailShareFacebookCancel(String message) {
        // The message passed by the caller becomes the event label.
        tracker.trackEvent("DressDetail", "Facebook Share Cancel", message, 0);
    }
    public void trackUseCurrentLocationNumResults(int num) {
        // Unlike trackSearchResultsNumberReturned, the label here is the fixed text "Number", so
        // the count appears only as the event value.
        tracker.trackEvent("UseCurrentLocation", "Yelp Results", "Number", num);
    }
    public void trackUseCurrentLocationGPSSuccess(String latlon) {
        // The caller's latlon string is used as the label without any parsing.
        tracker.trackEvent("UseCurrentLocation", "GPS Success", latlon, 0);
    }
    /**
     * Sends up to two events: a coordinates event first when the salon has a location with a
     * positive latitude, then the salon event, which is always sent.
     */
    public void trackUseCurrentLocationResultSelected(Salon salon) {
        String label = salon.name;
        if (salon.location != null) {
            if (salon.location.address != null && salon.location.address.equals("") == false) {
                label = label + ", " + salon.location.address;
            }
            // Only a latitude above zero sends coordinates, so a location at zero or at a negative
            // latitude sends no coordinates event. For example, latitude 40.5 with longitude -3.2
            // gives the label "40.5,-3.2".
            if (salon.location.latitude > 0) {
                String llstr = salon.location.latitude + "," + salon.location.longitude;
                // These two events use the category "Use Current Location" with spaces, which is
                // not the same string as the "UseCurrentLocation" category used by the table rows
                // and by the other methods for this screen.
                tracker.trackEvent("Use Current Location", "Salon Coords", llstr, 0);
            }
        }
        tracker.trackEvent("Use Current Location", "Salon", label, 0);
    }
    /**
     * Requires d and d.salon to be non-null, because both are dereferenced. Sends a designer
     * event, then a coordinates event under the same positive-latitude rule as above, then the
     * salon event.
     */
    public void trackSavedDress(AnalyticsHelper.Identifier analID, Dress d) {
        String category = "AddDress";
        // Only SAVED_EDITED_DRESS selects "EditDress"; any other identifier, including
        // SAVED_NEW_DRESS or null, keeps "AddDress".
        if (analID == AnalyticsHelper.Identifier.SAVED_EDITED_DRESS) {
            category = "EditDress";
        }
        // The designer is passed as is, so a null designer reaches the tracker as a null label.
        tracker.trackEvent(category, "Designer", d.designer, 0);
        String label = d.salon.name;
        if (d.salon.location != null) {
            if (d.salon.location.address != null && d.salon.location.address.equals("") == false) {
                label = label + ", " + d.salon.location.address;
            }
            if (d.salon.location.latitude > 0) {
                String llstr = d.salon.location.latitude + "," + d.salon.location.longitude;
                tracker.trackEvent(category, "Salon Coords", llstr, 0);
            }
        }
        tracker.trackEvent(category, "Salon", label, 0);
    }
    public void trackGlossaryTapInPicker(String twhere, String pickerType, String term) {
        // The caller's twhere becomes the category, and the picker type is added to the action;
        // for example, pickerType "Fabric" gives the action "Glossary Tap from Fabric".
        tracker.trackEvent(twhere, "Glossary Tap from " + pickerType, term, 0);
    }
    public void trackNumberDresses(int num) {
        // Sends the real count as both label and value, for example 3 gives label "3" and value 3,
        // while the NUMBER_DRESSES_LOADED row always sends 0.
        tracker.trackEvent("MyDresses", "Dresses Loaded", Integer.toString(num), num);
    }
    public void trackDressDetailTapped(String designer, String salon) {
        // Concatenation turns null into "null", so a missing designer or salon still yields a
        // label. For example, "X" and "Y" give "X at Y".
        String label = designer + " at " + salon;
        tracker.trackEvent("MyDresses", "Dress Detail Tapped", label, 0);
    }

    /**
     * Sends a page view for page rows and an event for every other row, using only the values
     * stored when the row was registered.
     */
    public void track(Identifier identifier) {
        AnalyticsEntry ae = getEntry(identifier);
        if (ae.isPage()) {
            tracker.trackPageView(ae.getPagename());
        }
        else {
            tracker.trackEvent(ae.getCategory(), ae.getAction(), ae.getLabel(), ae.getNumber());
        }
    }

    /**
     * Does a linear scan over the table and returns the first row whose id matches. It returns
     * null when no setup method registered that identifier.
     */
    private AnalyticsEntry getEntry(Identifier identifier) {
        for (AnalyticsEntry ae : analyticsEntries) {
            if (ae.getId() == identifier) {
                return ae;
            }
        }
        return null;
    }
}
