/*
 * Lets a user attach a photo and a comment and post them for the eatery whose id arrives in the
 * "id" extra. Tapping the picture opens a context menu, and its choice starts either the camera or
 * a document or gallery picker. onActivityResult resolves the chosen image to a file path in
 * imagePath, rotates it with BitmapRotator, scales it and shows it as a preview. Tapping post runs
 * UploadImageTask, which uploads the file at imagePath off the main thread and then calls
 * submitPost on the main thread with the resulting URL. The camera's target URI is carried across
 * activity recreation through the saved instance state.
 */
package in.dorrovel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.utils.ObjectUtils;

import in.dorrovel.R;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.BitmapRotator;
import in.dorrovel.helper.CloudinaryManager;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that route onActivityResult: 0 is the camera and 1 is the picker.
     */
    private static int requestCodeCamera = 0;
    private static int requestCodeGallery = 1;
    /**
     * Set true on any RESULT_OK and false when a result is cancelled or the Cancel item is chosen;
     * this class never reads it itself.
     */
    public boolean imageSelected = false;
    private ImageView closeButton, pictureView;
    private TextView commentPostButton;
    private EditText commentInput;
    private String eateryId;
    /**
     * File URI passed to the camera as EXTRA_OUTPUT; the camera branch of onActivityResult reads
     * the captured image back from its path.
     */
    private Uri photoUri;
    /**
     * File-system path of the chosen image, null until one is picked; the upload step relies on
     * this to tell a photo post from a text-only post.
     */
    private String imagePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        // The camera may outlive this instance, so the URI it writes to comes back from the saved
        // state.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // The request runs on every creation that lacks any of the three permissions, and a
        // refusal closes the activity in onRequestPermissionsResult.
        requestStoragePermissions();
        Bundle bundle = getIntent().getExtras();
        // The eatery id is later sent with the post by submitPost.
        eateryId = bundle.getString("id");
        pictureView = (ImageView) findViewById(R.id.ivPicture);
        commentPostButton = (TextView) findViewById(R.id.tvCommentPost);
        closeButton = (ImageView) findViewById(R.id.close);
        commentInput = (EditText) findViewById(R.id.etComment);

        // The picture view owns the context menu and also opens it from onClick, so a plain tap
        // shows the picker choices.
        registerForContextMenu(findViewById(R.id.ivPicture));
        pictureView.setOnClickListener(this);
        commentPostButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would have a null photoUri when the camera result
        // arrives.
        outState.putParcelable("photoUri", photoUri);
    }

    private void requestStoragePermissions() {
        // True only when all three permissions are already granted; if any one is missing, all
        // three are requested together under code 112.
        boolean status = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (!status) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA},
                    112);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Every item uses the clicked view's id as its item id, so onContextItemSelected tells the
        // items apart by title, not by id.
        menu.setHeaderTitle("Choose Image Picker");

        // groupId, itemId, order, title
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Take Picture");
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Pick From Gallery");
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Items are matched by title text; an item matching none of them returns false so that
        // other handlers may take it.
        if (item.getTitle() == "Take Picture") {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file name is fixed, so each capture overwrites the previous picture in the same
            // folder.
            photoUri = createPhotoUri();
            if (photoUri == null) {
                new AlertHelper().showToast(getString(R.string.something_went_wrong), this);
                return true;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // With EXTRA_OUTPUT set, the camera writes the full image to photoUri instead of
            // returning it in the result intent.
            startActivityForResult(intent, requestCodeCamera);
        } else if (item.getTitle() == "Pick From Gallery") {
            Intent intent = new Intent();

            // From KitKat the document picker is used and limited to local files; older versions
            // fall back to GET_CONTENT. Either URI is later resolved by getFilePathFromUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }

            intent.setType("image/*");
            // The result comes back in the gallery branch of onActivityResult, with the image URI
            // in data.getData().
            startActivityForResult(intent, requestCodeGallery);

        } else if (item.getTitle() == "Cancel") {

            imageSelected = false;
        } else {
            imageSelected = false;
            return false;
        }
        return true;
    }


    public Uri createPhotoUri() {
        File file = getPhotoFile();
        return file == null ? null : Uri.fromFile(file);
    }


    /**
     * Builds <external storage>/dorrovelEateryPicDir/dorrovelEateryPic.jpg and creates the folder
     * first if needed; returns null only when the folder neither exists nor can be made.
     */
    private static File getPhotoFile() {
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/dorrovelEateryPicDir");
        File file = null;

        if (!fileDir.exists() && !fileDir.mkdirs()) {
            Log.d("status", "Oops! Failed create " + "/dorrovelEateryPicDir" + " directory");
            return null;
        } else {
            file = new File(fileDir.getPath() + File.separator + "dorrovelEateryPic" + ".jpg");
        }
        return file;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Plays the custom back animation after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112: {
                // The three results are checked in the order the permissions were requested; if
                // any is denied the user is told and the activity closes.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            default:
                break;
        }
    }

    @Override

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than OK and CANCELED leave all state unchanged.
        if (resultCode == RESULT_OK) {

            imageSelected = true;
            if (requestCode == requestCodeCamera) {

                // When an Image is picked
                // Get the Image from Camera and display in a ImageView
                imagePath = photoUri.getPath();
                // Only the preview is scaled, and the later upload reads the original file at
                // imagePath. createScaledBitmap sets exact dimensions, so a 4000 by 3000 photo is
                // squeezed to 1000 by 1000, and filter=false skips bilinear filtering.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Bitmap rotatedBitmap = BitmapRotator.rotate(imagePath, bitmap);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                        rotatedBitmap, 1000, 1000, false);

                pictureView.setImageBitmap(resizedBitmap);

            } else if ((requestCode == requestCodeGallery) && (data != null)) {
                // When an Image is picked
                // Get the Image from data
                Uri photoUri = data.getData();
                // This photoUri is a local variable that hides the field, so a gallery pick does
                // not overwrite the camera URI. getFilePathFromUri throws when no path resolves.
                try {
                    // Get the Image from data
                    imagePath = getFilePathFromUri(photoUri);
                    // Same decode, rotate and square scaling as the camera branch, using the path
                    // resolved from the picker's URI.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    Bitmap rotatedBitmap = BitmapRotator.rotate(imagePath, bitmap);
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                            rotatedBitmap, 1000, 1000, false);
                    pictureView.setImageBitmap(resizedBitmap);
                    DorrovelLog.logInfo("Image Path", imagePath);

                } catch (URISyntaxException e) {
                    Toast.makeText(this, "Unable to get the file from the given URI.  See error log for details",
                            Toast.LENGTH_LONG).show();
                    // The throw happens before the assignment, so imagePath keeps whatever value
                    // it held before this pick.
                    Log.e("TAG", "Unable to upload file from the given uri", e);
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A cancel clears only the flag; the picture already shown and imagePath stay as they
            // were.
            imageSelected = false;
        }

    }

    // The following code fetches the file path from the given image URI

    /**
     * Whether the Uri authority is ExternalStorageProvider.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri
                .getAuthority());
    }

    /**
     * Whether the Uri authority is DownloadsProvider.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri
                .getAuthority());
    }

    /**
     * Whether the Uri authority is MediaProvider.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri
                .getAuthority());
    }


    /**
     * Resolves a picker URI to a file-system path so the image can be decoded and uploaded as a
     * File. Throws URISyntaxException when nothing resolves, a failed query included.
     */
    @SuppressLint("NewApi")
    private String getFilePathFromUri(Uri uri)
            throws URISyntaxException {
        // selection and selectionArgs stay null except for media documents, where they select one
        // row by _id.
        String filePath = null;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage document ids have the form "volume:relative/path". For example,
                // "primary:DCIM/a.jpg" becomes <external storage>/DCIM/a.jpg, and "1A2B-3C4D:a.jpg"
                // on a secondary volume becomes /storage/1A2B-3C4D/a.jpg.
                final String[] split = docId.split(":");
                return ("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory().getPath()
                        : "/storage/" + split[0]) + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A numeric downloads document id is a row id, appended to the public downloads
                // URI. A "raw:" id carries the file's path; any other id is queried as it is.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                } else if (TextUtils.isDigitsOnly(id)) {
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                }
            } else if (isMediaDocument(uri)) {
                // Media document ids have the form "type:rowId", so "image:57" queries the images
                // table with _id=57. An unknown type keeps the original document URI but still
                // applies the _id selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // The URI here is the rewritten one for downloads and media documents, and the original
        // one for every other URI.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only the DATA column, which holds the file path, is requested.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty cursor falls through to the throw below.
                if (cursor.moveToFirst() && cursor.getString(column_index) != null) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // Query errors are logged and swallowed, so every unresolved case reaches the
                // single throw below.
                Log.e("TAG", "Unable to query the file path", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        throw new URISyntaxException(uri.toString(), "No file path for this URI");
    }

    // Method to Upload File onto the Server:
    String uploadImage(String path) {
        // Uploads the file under the public id images/<user>_img_<timestamp> and returns a URL
        // built from that id. Returns null when imagePath is empty or the upload throws an
        // IOException.
        String uploadedImageUrl = null;
        if (!TextUtils.isEmpty(imagePath))
            try {

                File fileToUpload = new File(path);
                String userName = PrefsHelper.getValue(this, "user_name", "user");

                // The yyyyMMdd_HHmmss pattern in the default locale gives a public id of images/
                // followed by the user name, _img_ and fourteen date and time digits joined by an
                // underscore.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());

                String publicId = "images/" + userName + "_img_" + timeStamp;
                @SuppressWarnings("unchecked")
                Map<String, Object> uploadOptions = ObjectUtils.
                        asMap("public_id", publicId, "use_filename", true, "unique_filename", true);

                // Blocking network call; this class calls it only from
                // UploadImageTask.doInBackground, off the main thread.
                Map upload = CloudinaryManager.cloudinary.uploader().upload(fileToUpload, uploadOptions);

                String version = String.valueOf(upload.get("version"));
                // The returned URL is generated from the public id, not read from the upload
                // result; the result's version is only logged.
                uploadedImageUrl = CloudinaryManager.cloudinary.url().generate(publicId);

                DorrovelLog.logInfo("Image uploading...", CloudinaryManager.cloudinary.url().generate(publicId)
                        + " : " + "Upload Url version: " + version);

            } catch (IOException e) {
                e.printStackTrace();

            }

        return uploadedImageUrl;
    }

    /**
     * imageUrl is the uploaded URL, or null when no image was picked; either way it is sent to
     * postImage.
     */
    private void submitPost(String shopId, String imageUrl) {

        // Not cancelable, so the screen stays blocked until one of the callbacks dismisses the
        // dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.show();


        // The comment text is read on the main thread at the moment of posting.
        ApiClient.getApi().postImage(shopId, commentInput.getText().toString(), imageUrl, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                try {
                    progressDialog.dismiss();
                    // RESULT_OK tells the calling screen that a post was made.
                    setResult(RESULT_OK);
                    finish();

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    progressDialog.dismiss();
                    // The error body is parsed as an ErrorResponse. Any failure while reading or
                    // parsing it, as on a network error, shows the generic message.
                    ErrorResponse err = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    new AlertHelper().showToast(err.message, AddPhotoActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new AlertHelper().showToast(getString(R.string.something_went_wrong), AddPhotoActivity.this);
                }

            }
        });


    }


    @Override
    public void onClick(final View v) {
        // Routes taps by view id: close goes back, the picture opens the picker menu, and post
        // starts the upload and post chain.
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.ivPicture:

                openContextMenu(findViewById(R.id.ivPicture));
                break;
            case R.id.tvCommentPost:

                try {
                // An AsyncTask instance can run only once, so each tap creates a new task.
                new UploadImageTask().execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Runs the upload on a background thread, with a modal progress dialog shown in onPreExecute
     * and dismissed in onPostExecute.
     */
    private class UploadImageTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            // execute is called with no arguments, so strings is empty and has no effect on the
            // upload.
            return uploadSelectedImage(strings);
        }

        @Override
        protected void onPostExecute(String imageUrl) {

            onUploaded(imageUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddPhotoActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }


        protected String uploadSelectedImage(String... strings) {
            String uploadedImageUrl = null;
            try {
                // With no image picked the URL stays null, and onUploaded goes on to a text-only
                // post.
                if (imagePath != null) {
                    uploadedImageUrl = uploadImage(imagePath);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return uploadedImageUrl;
        }

        protected void onUploaded(String imageUrl) {
            DorrovelLog.logInfo("Image uploaded:", imageUrl);
            progressDialog.dismiss();
            // A picked image that failed to upload is reported, and nothing is posted.
            if (imageUrl == null && imagePath != null) {
                new AlertHelper().showToast(getString(R.string.something_went_wrong), AddPhotoActivity.this);
                return;
            }
            // Reached with a URL after a successful upload, or with null when no image was picked.
            submitPost(eateryId, imageUrl);

        }
    }

}
