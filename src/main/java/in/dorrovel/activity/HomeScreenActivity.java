/*
 * Runs the app's main screen: a toolbar with a search field, a left drawer whose rows swap the
 * fragment shown in one content frame, and background location tracking. On creation it empties
 * the shared filter tag lists, builds the views, opens any item named in the launch extras, starts
 * location (asking permission first on Android 6 and later) and loads the user profile from the
 * server. A drawer click only records a pending position, and the fragment swap happens once the
 * drawer has closed. The location client and the sign-out client share the same connection
 * callbacks, so the signingOut and locationUpdatesPending flags decide what each connection does.
 */
package in.dorrovel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import in.dorrovel.R;
import in.dorrovel.adapter.DrawerAdapter;
import in.dorrovel.adapter.SearchAdapter;
import in.dorrovel.adapter.SearchItem;
import in.dorrovel.fragment.HomeScreenFragment;
import in.dorrovel.fragment.ProfileFragment;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.GPSTracker;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.DrawerItem;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.GetProfileResponse;
import in.dorrovel.model.Poll;
import in.dorrovel.model.SearchResponse;
import in.dorrovel.model.SearchTag;
import in.dorrovel.model.Tag;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the Play services connection and location listener interfaces so the activity itself
 * can be passed as the callback to both Google API clients and to the fused location provider.
 */
public class HomeScreenActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, TokenCompleteTextView.TokenListener {

    // Global Variables
    public static boolean searchEnabled = true;
    public static boolean locationEnabled = true;
    public static boolean notificationsEnabled = true;
    /**
     * These lists are static, so they outlive any one activity instance and other classes can read
     * and change them; onCreate empties all four, so each new home screen starts with no filters
     * or search tags.
     */
    public static ArrayList<Tag> topFoodFilterTags = new ArrayList<>();
    public static ArrayList<Tag> storyFilterTags = new ArrayList<>();
    public static ArrayList<Tag> eateryFilterTags = new ArrayList<>();
    /**
     * Read by updateSearchText to build the text shown in the search field after returning from
     * the search screen.
     */
    public static ArrayList<SearchTag> selectedSearchTags = new ArrayList<>();

    // Handlers
    private GPSTracker gpsTracker;

    // Location Data
    private double latitude;
    /**
     * Holds the last fix from onLocationChanged; stays at the Java default of 0.0 until the first
     * update arrives.
     */
    private double longitude;

    // Authentication
    private GoogleSignInOptions signInOptions;
    /**
     * Built fresh on each logout tap, never at start-up; onDestroy disconnects it only when it is
     * non-null.
     */
    private GoogleApiClient googleClient;

    // Location
    private GoogleApiClient locationClient;
    /**
     * Both stay null until buildLocationClient runs, which happens only once location permission
     * is held.
     */
    private LocationRequest locationRequest;

    // Views
    private TextView notificationCountText;
    public EditText searchView;
    public ListPopupWindow suggestionsPopup;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ImageButton homeButton;
    private ImageView backButton;
    private ListView drawerList;
    private RelativeLayout drawerContainer;
    private DrawerAdapter drawerAdapter;
    private SearchAdapter searchAdapter;
    private ArrayAdapter<Tag> tagAdapter;
    private TextView logoutText;
    private TextView notificationText;
    /**
     * Created only by the logout tap; onConnectionFailed checks it for null because a failure can
     * also come from the location client before any logout.
     */
    private ProgressDialog progressDialog;

    // Lists
    private ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * The tag adapter is built over this list.
     */
    public ArrayList<Tag> suggestedTags = new ArrayList<>();

    // State Variables
    private int selectedDrawerPosition = -1;
    /**
     * Placeholder label for the profile drawer row; loadDrawerItems reads this and profilePicUrl
     * once, when the rows are built, so later changes reach the row only through the direct
     * updates of drawerItems.get(1) in fetchProfile.
     */
    private String userHandle = "Profile"; // The Default Profile View Text
    private String profilePicUrl = ""; // The Default Profile Pic URL
    private String searchText = "";
    private ArrayList<SearchItem> searchResults = new ArrayList<>();
    /**
     * Checked in the search success callback so that a reply which arrives after the field was
     * cleared does not refill the results or reopen the popup.
     */
    private boolean searchActive = true;
    /**
     * Set by the logout tap before the sign-in client connects, so onConnected signs out instead
     * of only handling location.
     */
    private boolean signingOut = false;
    /**
     * Starts true and is cleared once updates are requested, or when a connection is suspended or
     * fails, so later onConnected calls, such as the sign-out client connecting, do not request
     * location updates a second time.
     */
    private boolean locationUpdatesPending = true;
    public ArrayList<ArrayList<String>> topFoodTagList = new ArrayList<>();
    public ArrayList<ArrayList<String>> storyTagList = new ArrayList<>();
    public ArrayList<ArrayList<String>> eateryTagList = new ArrayList<>();
    public ArrayList<String> globalTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and initViews look up their views, or
        // findViewById would return null.
        setContentView(R.layout.activity_home_screen);

        // Clear all the selected tags
        HomeScreenActivity.topFoodFilterTags.clear();
        HomeScreenActivity.storyFilterTags.clear();
        HomeScreenActivity.eateryFilterTags.clear();
        HomeScreenActivity.selectedSearchTags.clear();

        // Set the toolbar
        setupToolbar();

        // Setup the Views
        initViews();

        // Check for the Intent Extras
        handleIntentExtras();

        // Initialize the handlers first
        gpsTracker = new GPSTracker(this);

        // Setup Location Services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestLocationPermission();
        else buildLocationClient();

        // Fetch Data from the Server
        fetchProfile();
    }

    /**
     * When the launching intent carries a non-empty objId, opens the matching detail screen
     * through openItem; no extras or an empty id leave the home screen as it is. This runs during
     * onCreate, so the detail activity is started while this one is still being created.
     */
    private void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String objId = extras.getString("objId");
            String contentType = extras.getString("contentType");

            if (!TextUtils.isEmpty(objId)) {
                openItem(objId, contentType);
            }
        }
    }

    /**
     * Binds the views, builds the drawer, shows the home fragment and wires every click and drawer
     * listener; loadDrawerItems must run before the DrawerAdapter is created because the adapter
     * receives the list at construction.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerContainer = (RelativeLayout) findViewById(R.id.rlDrawer);
        homeButton = (ImageButton) findViewById(R.id.ibHome);
        backButton = (ImageView) findViewById(R.id.ivBack);
        searchView = (EditText) findViewById(R.id.etSearchView);
        logoutText = (TextView) findViewById(R.id.tvLogout);
        notificationText = (TextView) findViewById(R.id.tvNotification);
        notificationCountText = (TextView) findViewById(R.id.tvNotiCount);
        drawerList = (ListView) findViewById(R.id.lvDrawerList);

        loadDrawerItems();

        drawerAdapter = new DrawerAdapter(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);

        // Each creation starts on the home fragment, replacing whatever the frame holds.
        switchFragment(new HomeScreenFragment());

        setupUnused();

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap closes the drawer when it is open; otherwise it first hides the soft
                // keyboard of the focused view, so the keyboard does not stay over the opened
                // drawer.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.closeDrawers();
                else {

                    View focusedView = HomeScreenActivity.this.getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) HomeScreenActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }

                    drawerLayout.openDrawer(Gravity.LEFT);

                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
            }
        });

        // Setting a click listener makes the drawer panel clickable, so taps on its empty area are
        // consumed there instead of reaching the views behind the drawer.
        drawerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally Kept Blank
            }
        });

        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show a Progress Dialog
                signingOut = true;
                progressDialog = new ProgressDialog(HomeScreenActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // signOut in onConnected needs a connected client that carries
                // Auth.GOOGLE_SIGN_IN_API, so the options and the client are built here with the
                // sign-in scopes and the app's client id from resources.
                signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestProfile()
                        .requestEmail()
                        .requestIdToken(getString(R.string.google_signin_client_id))
                        .build();

                googleClient = new GoogleApiClient.Builder(HomeScreenActivity.this)
                        .addConnectionCallbacks(HomeScreenActivity.this)
                        .addOnConnectionFailedListener(HomeScreenActivity.this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                        .build();

                googleClient.connect();
            }
        });

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The fragment is not swapped here. The drawer listener's onDrawerClosed
                        // reads selectedDrawerPosition, switches the fragment, then resets it to
                        // -1.
                        selectedDrawerPosition = 0;

                        logoutText.setVisibility(View.GONE);
                        notificationText.setVisibility(View.GONE);
                        notificationCountText.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);

                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.closeDrawers();

                        break;
                    // Position 1 is the profile row, the second row added by loadDrawerItems; the
                    // toolbar swaps the search field for the logout text, and the fragment changes
                    // only once the drawer has closed.
                    case 1:
                        selectedDrawerPosition = 1;

                        searchView.setVisibility(View.GONE);
                        notificationText.setVisibility(View.GONE);
                        notificationCountText.setVisibility(View.GONE);
                        logoutText.setVisibility(View.VISIBLE);

                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.closeDrawers();

                        break;
                    default:
                        // With -1, onDrawerClosed leaves the current fragment in place.
                        selectedDrawerPosition = -1;
                        break;
                }
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Do Nothing

            }

            // Opening the drawer refreshes the profile each time, so the profile row shows the
            // latest handle and picture.
            @Override
            public void onDrawerOpened(View drawerView) {

                // Fetch the Profile Data
                fetchProfile();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Handle the selected drawer item
                if (selectedDrawerPosition == 0) {

                    // Change the Fragment
                    switchFragment(new HomeScreenFragment());
                    // Reset so that a later close without a row click, by swipe, back press or the
                    // back arrow, leaves the current fragment in place.
                    selectedDrawerPosition = -1;
                } else if (selectedDrawerPosition == 1) {

                    // Change the Fragment
                    switchFragment(new ProfileFragment());
                    selectedDrawerPosition = -1;
                } else if (selectedDrawerPosition == -1) {
                    // Drawer was closed without clicking an item
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Not implemented
            }
        });

        tagAdapter = new in.dorrovel.tokens.FilterableArrayAdapter<Tag>(this, R.layout.tag_suggestions, suggestedTags) {
            @Override
            protected boolean matchesFilter(Tag item, String filter) {
                // Both sides are lowercased with the default locale and only the start of the name
                // is compared, so the filter "Piz" matches a tag named "pizza" but not "thin
                // pizza".
                filter = filter.toLowerCase();
                String name = item.name.toLowerCase();
                return name.startsWith(filter);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a row only when there is no recycled view to reuse, then sets the tag
                // name on it.
                if(convertView == null){
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.tag_suggestions, parent, false);
                }
                Tag tag = getItem(position);
                ((TextView)convertView.findViewById(R.id.name)).setText(tag.name);
                return convertView;
            }
        };

        // The search screen is started for a result with request code 304; onActivityResult then
        // forwards the result to the current fragment and rebuilds the field text from
        // selectedSearchTags.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to the Search Screen
                Intent searchScreen = new Intent(HomeScreenActivity.this, SearchScreenActivity.class);
                startActivityForResult(searchScreen, 304);
            }
        });
    }

    /**
     * replace removes whatever fragment the frame holds, and the transaction is not added to the
     * back stack, which is why onBackPressed returns to the home fragment by hand. commit only
     * schedules the change, so getCurrentFragment called right after may still return the old
     * fragment.
     */
    void switchFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.frame_container, newFragment);
        transaction.commit();
    }

    private void setupUnused() {
    }

    /**
     * Rows are added in the order home then profile; the drawer click handler's positions 0 and 1
     * and the drawerItems.get(1) updates in fetchProfile all depend on this order.
     */
    private void loadDrawerItems() {

        // Loading items a row object
        DrawerItem home = new DrawerItem(R.drawable.home_big, "Home", "0", false);
        DrawerItem notification = new DrawerItem(R.drawable.notification_big, "Notification", "12", false);
        DrawerItem profile = new DrawerItem(profilePicUrl, userHandle, "0", true);
        drawerItems.add(home);
        drawerItems.add(profile);

    }

    /**
     * The title is set to an empty string so the toolbar shows no title text, and the toolbar is
     * installed as the action bar only after it is configured.
     */
    private void setupToolbar() {
        // Get a handle to the Toolbar
        toolbar = (Toolbar) findViewById(R.id.home_screen_toolbar);

        // Set a Title Color
        toolbar.setTitleTextColor(Color.WHITE);

        // Set the Title
        toolbar.setTitle("");

        // Set the Toolbar as the Action Bar
        setSupportActionBar(toolbar);
    }

    /**
     * If either location permission is not yet granted, asks for both together with request code
     * 111, answered in onRequestPermissionsResult; otherwise builds the location client right
     * away.
     */
    private void requestLocationPermission() {
        boolean isFineLocationAllowed = true;
        boolean isCoarseLocationAllowed = true;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            isFineLocationAllowed = false;
        }

        if (isFineLocationAllowed && isCoarseLocationAllowed) {
            buildLocationClient();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    111);
        }
    }

    /**
     * connect triggers onConnected, which requests updates while locationUpdatesPending is still
     * true; the request object must therefore exist before the client connects.
     */
    private void buildLocationClient() {
        // Create a Location Request Object
        locationRequest = LocationRequest.create();
        // Updates are asked for every 5 s (5 * 1000 ms), and the fastest interval allows them to
        // arrive as often as every 1 s when fixes are available sooner.
        locationRequest.setInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setFastestInterval(1 * 1000);

        // Initialize Google's Location Client
        locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        locationClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only a result where both fine and coarse location are granted builds the client;
            // anything else shows a long toast, and location stays off for this activity instance.
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    buildLocationClient();
                } else {
                    // permission denied
                    Toast.makeText(this, "The app was not allowed to get location. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }


    @Override
    public void onTokenAdded(Object token) {
    }

    @Override
    public void onTokenRemoved(Object token) {
    }

    /**
     * Called on creation and on every drawer opening. On success the JSON body is parsed, and the
     * provider, "local", "google" or "facebook", selects which nested account supplies the name,
     * picture and email; these are saved to preferences, put on the profile row and attached to
     * crash reports. Any other provider updates only the handle and row name. All exceptions are
     * printed and swallowed, so a bad reply leaves the previous values in place.
     */
    private void fetchProfile() {
        try {
            ApiClient.getApi().getProfile(new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    try {
                        // Get the response string from the Retrofit Response
                        String bodyString = ResponseUtils.bodyToString(response);

                        // Parse the JSON body
                        GetProfileResponse profileResponse = JsonHelper.fromJson(bodyString, GetProfileResponse.class);

                        userHandle = profileResponse.user.handle;
                        // Check whether the User is a Local User or a Google User
                        if (profileResponse.user.provider.equals("local")) {
                            profilePicUrl = profileResponse.user.local.profilePic;

                            // Save the user details in the shared preference
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_name", profileResponse.user.local.name);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_handle", profileResponse.user.handle);
                            // Local accounts take the phone number from the local record, while
                            // the google and facebook branches read it from the top-level user.
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_mobile", profileResponse.user.local.phoneNumber);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_image_url", profileResponse.user.local.profilePic);

                            // Update the drawer item uri
                            drawerItems.get(1).mImageSrc = profileResponse.user.local.profilePic;
                            logUserToCrashlytics(profileResponse.user.handle,
                                    profileResponse.user.local.email,
                                    profileResponse.user.local.name);
                        } else if (profileResponse.user.provider.equals("google")) {
                            profilePicUrl = profileResponse.user.google.profilePic;

                            // Save the user details in the shared preference
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_name", profileResponse.user.google.name);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_handle", profileResponse.user.handle);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_mobile", profileResponse.user.phoneNumber);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_image_url", profileResponse.user.google.profilePic);

                            // Update the drawer item uri
                            drawerItems.get(1).mImageSrc = profileResponse.user.google.profilePic;
                            logUserToCrashlytics(profileResponse.user.handle,
                                    profileResponse.user.google.email,
                                    profileResponse.user.google.name);
                        } else if (profileResponse.user.provider.equals("facebook")) {
                            DorrovelLog.logInfo("url", profileResponse.user.facebook.profilePic);
                            profilePicUrl = profileResponse.user.facebook.profilePic;

                            // Save the user details in the shared preference
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_name", profileResponse.user.facebook.name);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_handle", profileResponse.user.handle);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_mobile", profileResponse.user.phoneNumber);
                            PrefsHelper.saveValue(HomeScreenActivity.this, "user_image_url", profileResponse.user.facebook.profilePic);

                            // Update the drawer item uri
                            drawerItems.get(1).mImageSrc = profileResponse.user.facebook.profilePic;
                            logUserToCrashlytics(profileResponse.user.handle,
                                    profileResponse.user.facebook.email,
                                    profileResponse.user.facebook.name);
                        }

                        // Update the Drawer Items
                        drawerItems.get(1).isProfile = true;
                        drawerItems.get(1).mItemName = profileResponse.user.handle;
                        drawerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        // Any exception while reading or parsing the error body is caught and
                        // printed, so no toast appears in that case.
                        String errorBodyString = ResponseUtils.bodyToString(error.getResponse());
                        ErrorResponse errorResponse = JsonHelper.fromJson(errorBodyString, ErrorResponse.class);
                        new AlertHelper().showToast(errorResponse.message, HomeScreenActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started by this activity go only to the activity, so each one is
        // forwarded to the fragment in the frame before the search text is rebuilt.
        super.onActivityResult(requestCode, resultCode, data);

        // Notify the Current Fragment
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        // Update the Search Tags View Text
        updateSearchText();
    }

    /**
     * Function:    searchTags
     * Description: This function searches the server for the given text.
     *
     * @param text The text to search
     */
    private void searchTags(String text) {
        // Sends the given text to the search endpoint; on success it fills searchResults and shows
        // the suggestions popup, and a failure shows the server's error message as a toast.
        ApiClient.getApi().search(text, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    // Get the response string from the Retrofit Response
                    String bodyString = ResponseUtils.bodyToString(response);

                    // Parse the JSON body
                    SearchResponse searchResponse = JsonHelper.fromJson(bodyString, SearchResponse.class);

                    // Results are joined in the order restaurants, top foods, stories, tags; for
                    // example two eateries and one tag give three rows, and zero matches give one
                    // blank SearchItem so the popup still shows a row.
                    if (searchActive) {
                        searchResults.clear();
                        searchResults.addAll(searchResponse.Restaurants);
                        searchResults.addAll(searchResponse.TopFoods);
                        searchResults.addAll(searchResponse.Stories);
                        searchResults.addAll(searchResponse.Tags);

                        // Add an empty result to display that there are no results
                        if (searchResults.size() == 0) searchResults.add(new SearchItem());

                        searchAdapter.notifyDataSetChanged();

                        if (!suggestionsPopup.isShowing()) suggestionsPopup.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    String errorBodyString = ResponseUtils.bodyToString(error.getResponse());
                    ErrorResponse errorResponse = JsonHelper.fromJson(errorBodyString, ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, HomeScreenActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both the location client and the sign-out client arrive here when connected. While signing
     * out, the sign-out result clears the stored preferences, dismisses the dialog, finishes this
     * activity and opens the splash screen. Location updates are requested only while still
     * pending.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (signingOut) {
            // Perform a Google Logout
            Auth.GoogleSignInApi.signOut(googleClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // Clear the stored preferences
                            PrefsHelper.clearPrefs(HomeScreenActivity.this);
                            progressDialog.dismiss();

                            // Exit to the Splash Screen
                            HomeScreenActivity.this.finish();
                            Intent splashScreenIntent = new Intent();
                            splashScreenIntent.setClass(HomeScreenActivity.this, SplashScreenActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the task first, so
                            // pressing back on the splash screen cannot return to screens of the
                            // signed-out session.
                            splashScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(splashScreenIntent);
                            HomeScreenActivity.this.overridePendingTransition(R.anim.activity_back_in,
                                    R.anim.activity_back_out);
                        }
                    });
        }
        if (locationUpdatesPending) {
            requestLocationUpdates();
        }
    }

    /**
     * Either permission alone is enough here, whereas requestLocationPermission asks for both. The
     * pending flag is cleared only after updates were requested, so with neither permission a
     * later connection tries again.
     */
    private void requestLocationUpdates() {

        boolean isFineLocationAllowed = true;
        boolean isCoarseLocationAllowed = true;

        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isFineLocationAllowed = false;
        }

        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            isCoarseLocationAllowed = false;
        }

        if(isFineLocationAllowed || isCoarseLocationAllowed) {
            // Location permission was granted
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
            locationUpdatesPending = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Clearing the flag means a later reconnect does not request updates again.
        locationUpdatesPending = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Clearing the pending flag stops any later onConnected from requesting location updates.
        locationUpdatesPending = false;
        // A failed sign-out connection must not leave the user behind the logout dialog.
        if (progressDialog != null) progressDialog.dismiss();

        // Refer to the javadoc for ConnectionResult to see what error codes might be returned
        /*
         * Google Play services can resolve some errors it detects.
		 * If the error has a resolution, try sending an Intent to
		 * start a Google Play services activity that can resolve
		 * error.
		 */
        if (result.hasResolution()) {
            try {

                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(this, 9000);
				/*
                 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, display a dialog to the
            // user with the error.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    9000).show();
        }
    }

    /**
     * Saves each fix to preferences as strings through String.valueOf, for example a latitude of
     * 12.97 is stored as "12.97".
     */
    @Override
    public void onLocationChanged(Location location) {
        DorrovelLog.logInfo("Location Changed", location.toString());
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        PrefsHelper.saveValue(this, "latitude", String.valueOf(latitude));
        PrefsHelper.saveValue(this, "longitude", String.valueOf(longitude));
    }

    /**
     * Any exception from removing the updates is caught and printed, so onDestroy still goes on to
     * stop the GPS tracker and disconnect the clients.
     */
    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed before the location client is disconnected, since
        // removeLocationUpdates works through a connected client.
        stopLocationUpdates();
        gpsTracker.stopUsingGPS();
        if (locationClient != null) locationClient.disconnect();
        if (googleClient != null) googleClient.disconnect();
    }

    /**
     * "eateries" opens the single eatery screen with the id as eateryId, and "story" opens the
     * single story screen with it as storyId; an empty type or any other value opens nothing.
     */
    void openItem(String objId, String contentType) {
        if (!TextUtils.isEmpty(contentType)) {

            if (contentType.equals("eateries")) {
                Intent singleEateryIntent = new Intent(HomeScreenActivity.this, SingleEateryActivity.class);
                singleEateryIntent.putExtra("eateryId", objId);
                startActivity(singleEateryIntent);
            } else if (contentType.equals("story")) {
                Intent singleStoryIntent = new Intent(HomeScreenActivity.this, SingleStoryActivity.class);
                singleStoryIntent.putExtra("storyId", objId);
                startActivity(singleStoryIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns from any other fragment to the home
        // fragment with the search field restored, and only finishes the activity from the home
        // fragment.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) drawerLayout.closeDrawers();
        else if (!(getCurrentFragment() instanceof HomeScreenFragment)) {

            logoutText.setVisibility(View.GONE);
            notificationText.setVisibility(View.GONE);
            notificationCountText.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);

            switchFragment(new HomeScreenFragment());
        } else {
            finish();
        }
    }

    /**
     * Function:    getCurrentFragment
     * Description: This function returns the current fragment being displayed
     * in the app.
     *
     * @return The current Fragment
     */
    public Fragment getCurrentFragment() {
        // Returns whichever fragment the frame holds, or null when the frame is empty.
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Function:    updateSearchText
     * Description: This function modified the search text view to display
     * the text according to the number of search tags that have been selected.
     */
    void updateSearchText() {
        // No tags give an empty field; one tag "pizza" gives "pizza"; three tags give "pizza +2"
        // followed by the R.string.more text, since the count shown is the size minus one.
        String prefix = "";

        if (selectedSearchTags.size() > 0) {
            prefix = selectedSearchTags.get(0).name;

            if (selectedSearchTags.size() > 1) {
                prefix = selectedSearchTags.get(0).name + " +" + (selectedSearchTags.size() - 1) + getString(R.string.more);
            }
        }

        searchView.setText(prefix);
    }

    /**
     * Attaches the handle, email and name to crash reports; any exception is logged as a warning
     * so the profile update still completes.
     */
    private void logUserToCrashlytics(String userIdentifier, String emailId, String fullName) {
        try {
            com.crashlytics.android.Crashlytics.setUserIdentifier(userIdentifier);
            com.crashlytics.android.Crashlytics.setUserEmail(emailId);
            com.crashlytics.android.Crashlytics.setUserName(fullName);
        } catch (Exception e) {
            DorrovelLog.logWarning("Log User to Crashlytics", e.getMessage());
        }
    }

    /**
     * Callers must call this only while the home fragment is in the frame, because any other
     * fragment makes the cast throw.
     */
    public void removePoll(Poll poll) {
        ((HomeScreenFragment) getCurrentFragment()).removePoll(poll);
    }

    // Watcher for the Search Box
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Intentionally kept blank
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Intentionally kept blank
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change reads the full text, so each keystroke with text sends a new search
            // request.
            searchText = s.toString();
            if (searchText != null) {
                if (!searchText.isEmpty()) {
                    searchActive = true;
                    // The query is lowercased before sending, so "Piz" is searched as "piz".
                    searchTags(searchText.toLowerCase());
                } else {
                    // Clearing sets searchActive to false before dismissing the popup, so a reply
                    // still in flight for the old text is ignored and cannot reopen it.
                    searchActive = false;

                    if (suggestionsPopup.isShowing()) {
                        suggestionsPopup.dismiss();
                    }
                }
            }
        }
    };
}
