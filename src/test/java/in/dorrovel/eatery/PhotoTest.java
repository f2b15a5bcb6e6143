/*
 * Exercises the eatery's photos: the gallery strip, whose "more" card leads to a grid and a
 * zoomable pager; the menu pager with call and directions; adding a photo from the gallery or the
 * camera; and the suggested top foods list. Photos are small JPEGs written to the cache directory
 * with an EXIF orientation, so the preview's source bitmap shows whether the photo was turned
 * upright. pick opens the picture chooser and returns the intent it starts. receiveResult hands
 * that intent's answer back. read fetches uploads and gallery records from the server over HTTP.
 */
package in.dorrovel.eatery;

import static in.dorrovel.eatery.EateryRun.count;
import static in.dorrovel.eatery.EateryRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.AddPhotoActivity;
import in.dorrovel.activity.RecommendDialogActivity;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.model.Gallery;
import in.dorrovel.model.TopFood;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 to 22: the eatery's gallery, menu gallery, adding a photo and its suggested top foods. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        AppRun.server();
        // Granted before any screen opens, so the add screen finds storage and camera access
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void galleryThumbnailsGridAndZoomablePager() {
        SingleEateryActivity eatery = EateryRun.open("r1");
        final RecyclerView strip = (RecyclerView) eatery.findViewById(R.id.dorrovel_eateries_gallery);
        // Six cards are laid out, and the one at index 5 shows bCardMore.
        AppRun.waitFor(() -> strip.getChildCount() == 6);
        assertEquals(View.VISIBLE, strip.getChildAt(5).findViewById(R.id.bCardMore).getVisibility());
        strip.getChildAt(5).findViewById(R.id.bShowMore).performClick();
        // next reads eatery's latest started intent, so each click is followed by exactly one
        // next.
        final Activity thumbs = EateryRun.next(eatery);
        RecyclerView grid = (RecyclerView) thumbs.findViewById(R.id.rvGridGallery);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid uses three columns and loads all eleven photos, more than the strip shows.
        AppRun.waitFor(() -> count(thumbs, R.id.rvGridGallery) == 11);

        strip.getChildAt(3).findViewById(R.id.ivMenu).performClick();
        final ViewPager pager = (ViewPager) EateryRun.next(eatery).findViewById(R.id.pager);
        // Tapping the card at index 3 opens the pager over the same eleven photos, on item 3.
        AppRun.waitFor(() -> pager.getAdapter().getCount() == 11 && pager.getCurrentItem() == 3);
        // Each page uses ImageViewTouch, which lets the photo be zoomed.
        assertTrue(pager.getChildAt(0).findViewById(R.id.imageView) instanceof ImageViewTouch);
    }

    @Test
    public void menuGalleryPagesCallAndDirections() {
        SingleEateryActivity eatery = EateryRun.open("r1");
        ((RecyclerView) eatery.findViewById(R.id.dorrovel_eateries_menu)).getChildAt(0).findViewById(R.id.ivMenu).performClick();
        Activity menu = EateryRun.next(eatery);
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Copper Ladle", text(menu, R.id.tvRestarantName));
        menu.findViewById(R.id.tvCallButton).performClick();
        assertEquals("tel:020-5550101", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.tvLocate).performClick();
        Intent directions = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions is an ACTION_VIEW intent with the same geo: URI the eatery screen builds.
        assertEquals("geo:18.5204,73.8567?q=18.5204,73.8567(Copper Ladle)", directions.getDataString());
    }

    @Test
    public void addedPhotoIsTurnedUprightUploadedAndPostedWithItsCaption() throws IOException {
        final SingleEateryActivity eatery = EateryRun.open("r4");
        eatery.findViewById(R.id.tvAddphoto).performClick();
        // peek leaves the intent for EateryRun.next. addIntent is kept so the add screen's result
        // can be handed back to eatery later.
        Intent addIntent = shadowOf(eatery).peekNextStartedActivityForResult().intent;
        final Activity add = EateryRun.next(eatery);
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bakery.jpg"));
        // Entry 1 opens the gallery through ACTION_OPEN_DOCUMENT, and the result carries the
        // file's URI.
        Intent picker = pick(add, 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap preview = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.ivPicture)).getDrawable()).getBitmap();
        // The bitmap the preview was made from is 20x40, because the 40x20 file was turned by the
        // 90 degrees its EXIF asks for.
        Bitmap upright = shadowOf(preview).getCreatedFromBitmap();
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        ((EditText) add.findViewById(R.id.etComment)).setText("Morning bake");
        // Posting uploads the photo and its caption. The screen finishes with RESULT_OK once that
        // is done.
        add.findViewById(R.id.tvCommentPost).performClick();
        AppRun.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result is handed to eatery with the saved request intent, and the strip is then
        // waited on to hold three cards.
        shadowOf(eatery).receiveResult(addIntent, Activity.RESULT_OK, null);
        final RecyclerView strip = (RecyclerView) eatery.findViewById(R.id.dorrovel_eateries_gallery);
        AppRun.waitFor(() -> strip.getChildCount() == 3);
        strip.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        // The tapped card's intent carries the Gallery list under imageUrl. The first item's url
        // must serve as many bytes as the picked file, and gallery record 1 of r4 must hold the
        // caption.
        ArrayList<Gallery> shown = shadowOf(eatery).getNextStartedActivity().getParcelableArrayListExtra("imageUrl");
        assertEquals(photo.length(), read(shown.get(0).url, null).length());
        assertTrue(read(AppRun.server() + "/api/gallery/r4/1", "Bearer token-asha").contains("\"caption\":\"Morning bake\""));
    }

    @Test
    public void failedUploadIsReportedAndNothingPosted() throws IOException {
        // AddPhotoActivity as SingleEateryActivity starts it.
        PrefsHelper.saveValue(RuntimeEnvironment.getApplication(), "access_token", "token-asha");
        // Opened directly with the eatery id under "id", without going through the eatery screen.
        Activity add = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AddPhotoActivity.class).putExtra("id", "r4"));
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
        shadowOf(add).receiveResult(pick(add, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked file is gone by the time the upload reads it.
        assertTrue(photo.delete());
        add.findViewById(R.id.tvCommentPost).performClick();
        AppRun.waitFor(() -> add.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void cameraPhotoOutlivesTheScreensRecreationAndMissingStorageIsReported() throws IOException {
        // Built with a controller so that it can be recreated while the camera is out.
        ActivityController<AddPhotoActivity> screen = Robolectric.buildActivity(AddPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPhotoActivity.class).putExtra("id", "r4")).setup();
        // Registered before entry 0 is picked, so the platform's scan of the camera output reaches
        // MediaScan.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        // Entry 0 opens the camera. jpeg writes the photo at the EXTRA_OUTPUT path that the camera
        // was given.
        Intent camera = pick(screen.get(), 0);
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The camera app is open while the screen is recreated.
        AddPhotoActivity add = screen.recreate().get();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(40, preview(add).getHeight());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-storage");
        assertTrue(file.createNewFile() || file.isFile());
        // External storage is pointed at a plain file, so there is no directory for a camera
        // output. The camera pick then starts nothing and shows something_went_wrong.
        ShadowEnvironment.setExternalStorageDirectory(file.toPath());
        assertNull(pick(add, 0));
        assertEquals(add.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickFromDownloadsIsShownAndAnUnresolvableOneRefused() throws IOException {
        Activity add = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AddPhotoActivity.class).putExtra("id", "r4"));
        // A URI under an authority the screen cannot resolve to a file is refused with this toast,
        // asserted verbatim including its double space.
        shadowOf(add).receiveResult(pick(add, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/photo/7")));
        assertEquals("Unable to get the file from the given URI.  See error log for details", ShadowToast.getTextOfLatestToast());

        // The Downloads provider of a recent OS names a file by "raw:" and its path.
        ProviderInfo downloads = new ProviderInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        downloads.authority = "com.android.providers.downloads.documents";
        ShadowPackageManager packages = shadowOf(add.getPackageManager());
        packages.addOrUpdateProvider(downloads);
        packages.addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.jpg"));
        shadowOf(add).receiveResult(pick(add, 1), Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + photo.getPath())));
        assertEquals(40, preview(add).getHeight());
    }

    @Test
    public void suggestedTopFoodsListTheEateryFoodsAndOpenTheirSheet() {
        SingleEateryActivity eatery = EateryRun.open("r1");
        eatery.findViewById(R.id.fab).performClick();
        // peek keeps a copy of the list's intent for a second launch with an empty list.
        Intent suggested = shadowOf(eatery).peekNextStartedActivity();
        AppCompatActivity list = (AppCompatActivity) EateryRun.next(eatery);
        // The subtitle is the eatery's name. The first row shows its first food with the order
        // button invisible.
        assertEquals("Copper Ladle", list.getSupportActionBar().getSubtitle());
        View row = ((RecyclerView) list.findViewById(R.id.dorrovel_topfood_recycleview)).getChildAt(0);
        assertEquals("Butter Paneer", ((TextView) row.findViewById(R.id.dish_text)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.dorrovel_order_button).getVisibility());
        row.findViewById(R.id.cardview_rl).performClick();
        // Tapping the row opens RecommendDialogActivity with that food as its topFoods extra,
        // after a trip through a Parcel.
        Activity sheet = EateryRun.next(list);
        assertTrue(sheet instanceof RecommendDialogActivity);
        assertEquals("Butter Paneer", ((TopFood) sheet.getIntent().getParcelableExtra("topFoods")).name);

        // The kept intent, relaunched with an empty topFoods list, shows no_suggested_top_foods in
        // a visible tvNoResult.
        suggested.putParcelableArrayListExtra("topFoods", new ArrayList<TopFood>());
        Activity none = AppRun.launch(suggested);
        assertEquals(none.getString(R.string.no_suggested_top_foods), text(none, R.id.tvNoResult));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvNoResult).getVisibility());
    }

    /** Opens the picture's chooser menu and picks an entry (1: gallery); returns the intent it starts. */
    private static Intent pick(Activity add, int entry) {
        // The click opens the chooser, and the item click picks the entry (0 opens the camera in
        // these tests). The result is null when nothing was started.
        add.findViewById(R.id.ivPicture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        return shadowOf(add).getNextStartedActivity();
    }

    /** The media provider's file scan, which the platform asks for a camera's file output; it answers with the file's URI. */
    public static class MediaScan extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle found = new Bundle();
            // Answers every method with EXTRA_STREAM holding a file URI for the given path. The
            // other operations return null or 0.
            found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return found;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** The picture the screen previews, as decoded and turned upright. */
    private static Bitmap preview(Activity add) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.ivPicture)).getDrawable()).getBitmap();
        // The same source-bitmap lookup the add test does inline: the height is 40 once the photo
        // stands upright.
        return shadowOf(shown).getCreatedFromBitmap();
    }

    /** A 40x20 JPEG whose EXIF says it must be turned 90 degrees to stand upright. */
    private static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 40 wide and 20 high, at quality 90. The EXIF rotation is written afterwards, into
            // the saved file itself.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    private static String read(String url, String auth) throws IOException {
        // A plain GET. The Authorization header is set only when auth is given.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (auth != null) {
            connection.setRequestProperty("Authorization", auth);
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "ISO-8859-1")) {
            // The \A delimiter returns the whole body as one token. ISO-8859-1 maps one byte to
            // one char, so the length equals the byte count that is compared with photo.length().
            // An empty body makes next() throw.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
