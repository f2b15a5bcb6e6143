/*
 * Shows and edits the signed-in user's profile: loadProfile fetches it asynchronously and fills
 * the three text fields, the picture and the photo count, while a pager hosts three favourites
 * tabs. Edit unlocks the fields; Save shows a progress dialog and, if a new picture was picked,
 * first uploads it to Cloudinary in UploadImageTask before saveProfile validates, checks a changed
 * handle and posts the profile. A picture is picked by tapping the image in edit mode, which
 * passes through a permission check, a context menu, the camera or gallery, a square crop and
 * decoding. The fields imageUrl, localImagePath, photoUri and progressDialog carry state from one
 * step to the next.
 */
package in.dorrovel.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.utils.ObjectUtils;
import com.soundcloud.android.crop.Crop;

import in.dorrovel.R;
import in.dorrovel.adapter.TabInfo;
import in.dorrovel.adapter.TabPagerAdapter;
import in.dorrovel.activity.UserPhotoGalleryActivity;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.BitmapConverter;
import in.dorrovel.helper.BitmapRotator;
import in.dorrovel.helper.CloudinaryManager;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.GetProfileResponse;
import in.dorrovel.model.HandleCheckResponse;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment {

    /**
     * Request code for the camera intent; onActivityResult tests it after 104 and 105 and before
     * the Crop codes.
     */
    private static int requestCodeCamera = 0;
    private static int extraFlag = 1;
    /**
     * Filled by each successful loadProfile and handed to the gallery activity when the photo
     * count is tapped.
     */
    private ArrayList<String> photoUrls = new ArrayList<String>();
    private FavStoriesFragment favStoriesFragment;
    private FavEateriesFragment favEateriesFragment;
    private FavTopFoodFragment favTopFoodFragment;
    public RelativeLayout menuLayout;
    private ImageButton homeButton;
    private TextView photosCountText;
    private Button editButton, saveButton;
    private EditText nameField, handleField, phoneField;
    private ImageView profileImage;
    /**
     * Loads the profile picture into profileImage; it is created after bindViews but before
     * loadProfile can deliver a response.
     */
    private ContentActions imageLoader;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab order is the page position: 0 foods, 1 stories, 2 eateries, which must match the
     * positions passed to shownTab.
     */
    private List<TabInfo> tabs = new ArrayList<>();
    /**
     * Created by the Save click; saveProfile's callbacks, its validation failure branch and a
     * failed upload dismiss it.
     */
    private ProgressDialog progressDialog;
    private int pendingAction = 0;
    /**
     * imageUrl is the picture URL sent with a save. localImagePath stays empty until a picture is
     * picked, and the Save click uses that to choose between a direct save and an upload first.
     */
    private String imageUrl, localImagePath = "";
    /**
     * File Uri handed to the camera as its output; onActivityResult reads its path when the camera
     * result arrives.
     */
    private Uri photoUri;
    /**
     * Set true on any RESULT_OK result reaching onActivityResult, false when the context menu is
     * cancelled or an unknown item is chosen.
     */
    public boolean isPickingImage = false;

    public FloatingActionButton floatingButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // bindViews must run first, since the lines after it use profileImage and the listeners it
        // installs.
        super.onCreateView(inflater, container, bundle);

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        bindViews(rootView);
        imageLoader = new ContentActions();

        // The image stays disabled until setEditable(true); it is registered for a context menu so
        // requestStoragePermissions can open that menu with openContextMenu.
        profileImage.setEnabled(false);
        registerForContextMenu(profileImage);

        loadProfile();
        // loadProfile only starts an asynchronous request, so this reads the URL stored before the
        // response arrives. The response then writes the preference and sets this field from it.
        imageUrl = PrefsHelper.getValue(getActivity(), "user_image_url", "");

        return rootView;
    }

    private void bindViews(View rootView) {

        // viewPager is bound before shownTab runs, because shownTab builds its tag from the
        // pager's id.
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        homeButton = (ImageButton) rootView.findViewById(R.id.ibHome);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.dorrovel_menu_ll_1);

        profileImage = (ImageView) rootView.findViewById(R.id.ivIcon);
        nameField = (EditText) rootView.findViewById(R.id.tvProfileName);
        handleField = (EditText) rootView.findViewById(R.id.tvHandle);
        phoneField = (EditText) rootView.findViewById(R.id.tvProfilePhone);
        photosCountText = (TextView) rootView.findViewById(R.id.tvProfilePhotosCount);
        editButton = (Button) rootView.findViewById(R.id.bEditProfile);
        saveButton = (Button) rootView.findViewById(R.id.bSaveProfile);

        floatingButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        floatingButton.setVisibility(View.GONE);

        /* Initialise fragment instances; a recreated view keeps the tabs the pager already holds */
        favEateriesFragment = (FavEateriesFragment) shownTab(2, new FavEateriesFragment());
        favStoriesFragment = (FavStoriesFragment) shownTab(1, new FavStoriesFragment());
        favTopFoodFragment = (FavTopFoodFragment) shownTab(0, new FavTopFoodFragment());

        // Uses the three tab fields just assigned, so it must follow the shownTab calls.
        addTabs();
        // With three pages and a limit of three on each side, every tab stays loaded, so swiping
        // never tears down a tab's view.
        viewPager.setOffscreenPageLimit(tabs.size());

        // The child fragment manager is used because the tabs are nested inside this fragment, and
        // shownTab looks them up there.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabs));

        // View elevation exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }

        // Builds one tab per adapter page, so the adapter has to be set just before.
        tabLayout.setupWithViewPager(viewPager);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlocks the fields and swaps Edit for Save; saving or a taken handle sets them
                // back.
                setEditable(true);
                pendingAction = 1;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is made on every Save tap and stored in the field the save and
                // upload callbacks dismiss.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Editing profile...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // With no picked picture the profile is saved with the current imageUrl; otherwise
                // the task uploads first and calls saveProfile itself when done.
                if (localImagePath.equals("")) {
                    saveProfile();
                } else {

                    try {
                        // The empty array is only there to satisfy execute; doUpload reads
                        // localImagePath, not its arguments.
                        new UploadImageTask().execute(new String[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps act only in edit mode, which is when setEditable has made Save visible.
                if (saveButton.getVisibility() == View.VISIBLE) {
                    requestStoragePermissions();
                }
            }
        });

        photosCountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list, as before the profile has loaded, only shows a toast.
                if (photoUrls.size() > 0) {
                    Intent intent = new Intent(getActivity(), UserPhotoGalleryActivity.class);
                    intent.putStringArrayListExtra("photos", photoUrls);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    new AlertHelper().showToast(getString(R.string.no_photos), getActivity());
                }
            }
        });
    }

    /**
     * Each empty value is replaced by a placeholder that is set as real text, not a hint, so an
     * unedited placeholder is what validateInputs reads. For example, the phone placeholder is 20
     * characters long and fails the 10-character check. A null argument throws here, and
     * loadProfile's catch then skips the picture and photo count.
     */
    private void showProfile(String name, String handle, String phone) {

        if (handle.equals("")) {
            handleField.setText("Enter a Handle");
        } else {
            handleField.setText(handle);
        }

        if (name.equals("")) {
            nameField.setText("Enter Username");
        } else {
            nameField.setText(name);
        }

        if (phone.equals("")) {
            phoneField.setText("Enter a phone number");
        } else {
            phoneField.setText(phone);
        }
    }

    /**
     * The pager tags each tab "android:switcher:<pager id>:<position>" and shows the one the child
     * manager holds under that tag, so that one is returned when there is one.
     */
    private Fragment shownTab(int position, Fragment fresh) {
        Fragment shown = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        return shown != null ? shown : fresh;
    }

    /**
     * Clearing first keeps a repeated call from adding a second set of three tabs.
     */
    private void addTabs() {

        tabs.clear();
        tabs.add(new TabInfo(getString(R.string.fav_foods), favTopFoodFragment));
        tabs.add(new TabInfo(getString(R.string.fav_stories), favStoriesFragment));
        tabs.add(new TabInfo(getString(R.string.fav_eateries), favEateriesFragment));

    }

    /**
     * Expects the Save click to have shown progressDialog. After validation, a changed handle is
     * first checked for availability and the profile call follows only if it is free; an unchanged
     * handle goes straight to the profile call. On success the four values are stored in
     * preferences and edit mode ends.
     */
    private void saveProfile() {

        DorrovelLog.logInfo("Imagurl", imageUrl);
        if (validateInputs(handleField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString())) {

            // The stored handle is the last one saved, so only an edited handle triggers the
            // availability request.
            if (!PrefsHelper.getValue(getActivity(), "user_handle", "").equals(handleField.getText().toString())) {

                /* Check if the handle is available */
                ApiClient.getApi().isHandleAvailable(handleField.getText().toString(), new Callback() {
                    @Override
                    public void success(Object o, Response response) {

                        // The body object is cast to Response and its text parsed as JSON.
                        handleResponse((Response) o, response);
                    }

                    public void handleResponse(Response result, Response response) {

                        HandleCheckResponse handleResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(result), HandleCheckResponse.class);

                        // A parse failure or missing field here throws out of the callback, since
                        // this step has no catch around the parse.
                        if (handleResponse.isAvailable) {

                            try {

                                /* Call profile API */
                                ApiClient.getApi().profile(handleField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(), imageUrl, new Callback() {
                                    @Override
                                    public void success(Object o, Response response) {

                                        handleResponse((Response) o, response);
                                    }

                                    public void handleResponse(Response result, Response response) {

                                        try {
                                            // Dismissed first so that a failure while storing the
                                            // values cannot leave the dialog up.
                                            progressDialog.dismiss();

                                            /* Store user profile locally */
                                            PrefsHelper.saveValue(getActivity(), "user_name", nameField.getText().toString());
                                            PrefsHelper.saveValue(getActivity(), "user_handle", handleField.getText().toString());
                                            PrefsHelper.saveValue(getActivity(), "user_mobile", phoneField.getText().toString());
                                            // Storing imageUrl lets the next onCreateView start
                                            // from the URL this save sent.
                                            PrefsHelper.saveValue(getActivity(), "user_image_url", imageUrl);

                                            // Only success returns to view mode; on any failure
                                            // the fields stay editable for another try.
                                            setEditable(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {

                                        try {
                                            // The dialog goes before parsing, so an error without
                                            // a body or with an unparsable one still clears it and
                                            // is only logged.
                                            progressDialog.dismiss();

                                            ErrorResponse response = JsonHelper.fromJson(ResponseUtils.bodyToString(retrofitError.getResponse()), ErrorResponse.class);
                                            new AlertHelper().showToast(response.message, getActivity());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {

                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        } else {

                            // A taken handle ends editing and shows the server's message after the
                            // word Handle.
                            progressDialog.dismiss();
                            setEditable(false);
                            new AlertHelper().showToast("Handle " + handleResponse.message, getActivity());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        try {
                            progressDialog.dismiss();

                            ErrorResponse response = JsonHelper.fromJson(ResponseUtils.bodyToString(retrofitError.getResponse()), ErrorResponse.class);
                            new AlertHelper().showToast(response.message, getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    // Same request and storage as the path after an availability check, used when
                    // the handle is unchanged.
                    ApiClient.getApi().profile(handleField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(), imageUrl, new Callback() {
                        @Override
                        public void success(Object o, Response response) {

                            handleResponse((Response) o, response);
                        }

                        public void handleResponse(Response result, Response response) {

                            try {
                                progressDialog.dismiss();

                                /* Store user profile locally */
                                PrefsHelper.saveValue(getActivity(), "user_name", nameField.getText().toString());
                                PrefsHelper.saveValue(getActivity(), "user_handle", handleField.getText().toString());
                                PrefsHelper.saveValue(getActivity(), "user_mobile", phoneField.getText().toString());
                                PrefsHelper.saveValue(getActivity(), "user_image_url", imageUrl);
                                setEditable(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                            try {
                                progressDialog.dismiss();

                                ErrorResponse response = JsonHelper.fromJson(ResponseUtils.bodyToString(retrofitError.getResponse()), ErrorResponse.class);
                                new AlertHelper().showToast(response.message, getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // validateInputs has already shown the reason; only the progress dialog needs
            // clearing, and the fields stay editable.
            progressDialog.dismiss();
        }
    }

    /**
     * Exactly one of Save and Edit is visible at any time, and the picture is tappable only while
     * Save is.
     */
    private void setEditable(boolean editable) {

        handleField.setEnabled(editable);
        nameField.setEnabled(editable);
        phoneField.setEnabled(editable);

        profileImage.setClickable(editable);
        profileImage.setEnabled(editable);

        if (editable) {
            saveButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure's dialog is shown. Handle and name
     * are trimmed before the empty check; the phone is not trimmed and only its length is tested,
     * so "98765 4321", ten characters with a space, passes here.
     */
    private boolean validateInputs(String handle, String name, String phone) {

        boolean status = false;

        if (handle.trim().length() == 0) {

            new AlertHelper().showInfoDialog(getString(R.string.empty_handle), getActivity());
        } else if (name.trim().length() == 0) {

            new AlertHelper().showInfoDialog(getString(R.string.empty_username), getActivity());
        } else if (phone.length() == 0) {

            new AlertHelper().showInfoDialog(getString(R.string.empty_number), getActivity());
        } else if (phone.length() != 10) {

            new AlertHelper().showInfoDialog(getString(R.string.less_numbers), getActivity());
        } else if (!ResponseUtils.isValidHandle(handle)) {

            new AlertHelper().showInfoDialog(getString(R.string.invalid_handle), getActivity());
        } else {

            status = true;
        }

        return status;
    }

    /**
     * Runs asynchronously and returns at once; the callbacks fill the views later, and a failure
     * only shows the server's message as a toast.
     */
    private void loadProfile() {

        try {
            ApiClient.getApi().getProfile(new Callback() {
                @Override
                public void success(Object o, Response response) {

                    handleResponse((Response) o, response);
                }

                public void handleResponse(Response result, Response response) {

                    try {

                        // A response without a user or provider throws here and the catch below
                        // leaves the views as they were.
                        GetProfileResponse getProfileResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(result), GetProfileResponse.class);

                        // Provider selects which nested account block supplies the name and
                        // picture. Any other provider leaves the fields and the stored image URL
                        // unchanged, but still fills in the photo count. The URL that a save
                        // sends is the stored one, as the response has just written it.
                        if (getProfileResponse.user.provider.equals("local")) {
                            showProfile(getProfileResponse.user.local.name, getProfileResponse.user.handle, getProfileResponse.user.phoneNumber);
                            imageLoader.loadProfileImage(getActivity(), false, getProfileResponse.user.local.profilePic, profileImage);
                            PrefsHelper.saveValue(getActivity(), "user_image_url", getProfileResponse.user.local.profilePic);
                        } else if (getProfileResponse.user.provider.equals("google")) {
                            showProfile(getProfileResponse.user.google.name, getProfileResponse.user.handle, getProfileResponse.user.phoneNumber);
                            imageLoader.loadProfileImage(getActivity(), false, getProfileResponse.user.google.profilePic, profileImage);
                            PrefsHelper.saveValue(getActivity(), "user_image_url", getProfileResponse.user.google.profilePic);
                        } else if (getProfileResponse.user.provider.equals("facebook")) {
                            showProfile(getProfileResponse.user.facebook.name, getProfileResponse.user.handle, getProfileResponse.user.phoneNumber);
                            imageLoader.loadProfileImage(getActivity(), false, getProfileResponse.user.facebook.profilePic, profileImage);
                            PrefsHelper.saveValue(getActivity(), "user_image_url", getProfileResponse.user.facebook.profilePic);
                        }
                        imageUrl = PrefsHelper.getValue(getActivity(), "user_image_url", "");

                        // The count is built from the list size, so two photos read "2 Photos" and
                        // one reads "1 Photos".
                        photosCountText.setText(getProfileResponse.photos.size() + " Photos");

                        // A new load replaces the URLs of an earlier one.
                        photoUrls.clear();
                        for (int i = 0; i < getProfileResponse.photos.size(); i++) {
                            photoUrls.add(getProfileResponse.photos.get(i).url);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    try {
                        ErrorResponse response = JsonHelper.fromJson(ResponseUtils.bodyToString(retrofitError.getResponse()), ErrorResponse.class);
                        new AlertHelper().showToast(response.message, getActivity());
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop error does not carry RESULT_OK, so it is routed here before the RESULT_OK block
        // and is not handled twice.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
            handleCropResult(resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {

            isPickingImage = true;

            // 104 and 105 are passed on to the child fragments that use them. Apart from a crop
            // error, only RESULT_OK results reach any branch.
            if (requestCode == 104) {
                favStoriesFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 105) {

                favEateriesFragment.onActivityResult(requestCode, resultCode, data);
            } else if(requestCode == requestCodeCamera){
                // The camera's file path is kept for now, and the crop's output path replaces it
                // when the crop succeeds.
                localImagePath = photoUri.getPath();
                startCrop(photoUri);
            } else if (requestCode == Crop.REQUEST_PICK) {

                // The gallery returns the picked content Uri in the intent data, and that goes
                // straight to the crop.
                startCrop(data.getData());
            } else if (requestCode == Crop.REQUEST_CROP){
                handleCropResult(resultCode, data);
            }
        }
    }

    /**
     * The crop always writes to the same file, named cropped in the app's cache directory, so each
     * crop overwrites the last.
     */
    private void startCrop(Uri uri){
        DorrovelLog.logInfo("beginCrop", uri.getPath());

        // asSquare keeps the output square, which is why the later 1000 by 1000 scale does not
        // distort it.
        Crop.of(uri, Uri.fromFile(new File(getActivity().getApplicationContext().getCacheDir(), "cropped")))
                .asSquare()
                .start(getActivity());
    }

    /**
     * The crop output is a file Uri, so getPathFromUri returns its path directly. That file is
     * decoded, rotated by BitmapRotator and scaled to 1000 by 1000 before display, and its path
     * stays in localImagePath for the upload.
     */
    private void handleCropResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {

            profileImage.setImageURI(Crop.getOutput(data));
            Uri imageUri = Crop.getOutput(data);

            try {
                localImagePath = getPathFromUri(imageUri);

                Bitmap bitmap= BitmapFactory.decodeFile(localImagePath);
                Bitmap rotatedBitmap = BitmapRotator.rotate(localImagePath, bitmap);
                // The bitmap shown is only the preview; the upload sends the file at
                // localImagePath, not this scaled copy.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 1000,1000,false);
                profileImage.setImageBitmap(BitmapConverter.convert(scaledBitmap));
            } catch (URISyntaxException e) {
                Toast.makeText(getActivity(), "Unable to get the file from the given URI.  See error log for details", Toast.LENGTH_LONG).show();
                Log.e("TAG", "Unable to upload file from the given uri", e);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The context menu opens only when storage read and write and the camera are all granted;
     * otherwise all three are requested under code 112 and onRequestPermissionsResult reopens the
     * menu.
     */
    private void requestStoragePermissions() {

        boolean hasPermissions = false;

        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            getActivity().openContextMenu(profileImage);
            hasPermissions = true;
        }

        if (!hasPermissions) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 112);
        }
    }

    /**
     * All three items share group 0, the view's id and order 0, so onContextItemSelected tells
     * them apart only by title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Choose Image Picker");
        menu.add(0, v.getId(), 0, "Take Picture");
        menu.add(0, v.getId(), 0, "Pick From Gallery");
        menu.add(0, v.getId(), 0, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The titles tested here must match the strings added in onCreateContextMenu exactly.
        if(item.getTitle()=="Take Picture"){

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // A fresh Uri is made for each capture and kept in photoUri for the result handler.
            photoUri = createImageUri();
            // With no picture folder there is nowhere for the camera to write.
            if (photoUri == null) {
                new AlertHelper().showToast(getString(R.string.something_went_wrong), getActivity());
                return true;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under requestCodeCamera.
            startActivityForResult(intent, requestCodeCamera);

            return true;
        }else if(item.getTitle()=="Pick From Gallery"){
            // The Crop library starts the picker, and its result arrives under Crop.REQUEST_PICK.
            Crop.pickImage(getActivity());
            return true;
        }else if(item.getTitle()=="Cancel"){

            isPickingImage = false;
            return true;
        }else{

            // Returning false lets other handlers take a menu item this fragment did not add.
            isPickingImage = false;

            return false;
        }
    }

    /**
     * Null when the picture folder cannot be created.
     */
    public Uri createImageUri(){
        File file = createImageFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * The folder is made under the external storage root if missing. The file itself is not
     * created here, since the camera writes it, and its name is fixed, so every capture replaces
     * the previous picture.
     */
    private static File createImageFile(){

        File file = new File(Environment.getExternalStorageDirectory() + "/acmeEateryPicDir");

        boolean isDirectoryCreated = file.exists();
        File imageFile = null;

        if (!isDirectoryCreated)
            isDirectoryCreated = file.mkdirs();

        if (isDirectoryCreated) {

            imageFile = new File(file.getPath() + File.separator + "acmeProfilePic" + ".jpg");

        } else {
            Log.d("status", "Oops! Failed create " + "/acmeEateryPicDir" + " directory");
        }

        return imageFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112: {
                // The menu reopens only when the request carries grants and the first three
                // entries all granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    getActivity().openContextMenu(profileImage);
                } else {
                    Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * These compare a Uri's authority with the platform's document providers so getPathFromUri can
     * pick a branch.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /* Resolves a document, content or file Uri to a path on the file system */
    @SuppressLint("NewApi")
    private String getPathFromUri(Uri uri) throws URISyntaxException {

        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");

                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {

                String id = DocumentsContract.getDocumentId(uri);
                // The downloads id is parsed as a long; a non-numeric id throws
                // NumberFormatException, which is outside the query's catch.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                // An unknown type leaves uri as the document Uri but still applies the _id
                // selection below.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The media document's id after the colon selects the single row in the chosen
                // table.
                selection = "_id=?";
                selectionArgs = new String[] {split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                // A null cursor or missing _data column throws inside the try, and the method then
                // returns null.
                cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");

                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }

            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Runs on the task's background thread. The emptiness test reads the field, while the file
     * uploaded is the argument. The public id is "images/", the stored user name or "user" if
     * none, "_img_" and a second-resolution timestamp. The returned URL is generated from that id
     * rather than read from the upload result, whose version is only logged; an IOException yields
     * null.
     */
    String uploadImage(String localImagePath) {

        String url = null;
        if (!TextUtils.isEmpty(this.localImagePath)) {

            try {
                @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                        .format(new Date());
                String uniqueId = "images/" + PrefsHelper.getValue(getActivity(), "user_name", "user") + "_img_" + timeStamp;

                Map config = ObjectUtils.asMap(
                        "public_id", uniqueId,
                        "use_filename", true,
                        "unique_filename", true
                );

                String version = String.valueOf(CloudinaryManager.cloudinary.uploader().upload(new File(localImagePath), config).get("version"));
                url = CloudinaryManager.cloudinary.url().generate(uniqueId);
                DorrovelLog.logInfo("Image uploading...", CloudinaryManager.cloudinary.url().generate(uniqueId) + " : " + "Upload Url version: " + version);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Started from the Save click. onPreExecute and onPostExecute run on the UI thread around
     * doInBackground, so saveProfile and the view updates it makes happen on the UI thread.
     */
    private class UploadImageTask extends AsyncTask {

        /**
         * This dialog shadows the fragment's progressDialog. While uploading, both dialogs are up:
         * this one is dismissed in onUploadFinished, the fragment's one by the saveProfile
         * callbacks, or in onUploadFinished when the upload fails.
         */
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the fragment passes a String array to execute; doUpload
            // ignores the values.
            return doUpload((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        // Uploads the picked image, NOT on the main thread
        protected String doUpload(String... args) {
            String url = null;

            try {

                // Reads the fragment's field through the enclosing instance; exceptions besides
                // IOException from the upload end up in this catch and give a null URL.
                if (localImagePath != null) {
                    url = uploadImage(localImagePath);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return url;
        }

        // this runs on UI thread
        @Override
        protected void onPostExecute(Object output) {
            onUploadFinished((String) output);
        }

        protected void onUploadFinished(String url) {
            DorrovelLog.logInfo("Image uploaded:", url);

            // This task's own dialog goes first in both outcomes; the fragment's dialog is left
            // for saveProfile on success.
            progressDialog.dismiss();

            // A failed upload saves nothing: the fragment's dialog goes, the error shows, and the
            // fields stay editable so that Save can try again.
            if (url == null) {
                ProfileFragment.this.progressDialog.dismiss();
                new AlertHelper().showToast(getString(R.string.something_went_wrong), getActivity());
                return;
            }

            // Assigned on the UI thread, replacing the URL loaded from preferences or the last
            // profile load.
            imageUrl = url;

            // Called only after imageUrl is assigned, so the profile request carries the uploaded
            // URL.
            saveProfile();
        }
    }
}
