/*
 * Follows a new profile picture from the icon on the edit screen through the permission request,
 * the source dialog, the gallery pick and the crop activity. It then checks that the picture is
 * uploaded and saved. Robolectric runs none of the activities that get started, so each step takes
 * the intent the home activity launched and answers it with receiveResult, in the order the
 * fragment asks. FileImageDecoderShadow lets the cropped file Uri be decoded when it is shown. The
 * test also covers a camera pick with nowhere to store the photo, a failed upload, and a crop
 * error.
 */
package in.dorrovel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.helper.CloudinaryManager;
import in.dorrovel.fragment.ProfileFragment;
import in.dorrovel.helper.PrefsHelper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 26: a new profile picture is picked, cropped, uploaded and saved with the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ProfilePictureTest {

    @Before
    public void pointAtServer() {
        AppRun.server();
    }

    private static Uri image(File file) throws Exception {
        // ImageIO, from the JVM rather than Android, writes a 60×40 all-black PNG, and the file's
        // Uri is returned.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndSaved() throws Exception {
        String token = ProfileRun.freshToken();
        // System.nanoTime makes the handle different on every run.
        String handle = "pic_" + System.nanoTime();
        ProfileRun.call("PUT", "/api/profile", token, "handle=" + handle);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ProfileFragment profile = ProfileRun.openProfile(token);
        Activity home = ProfileRun.home;
        View root = profile.getView();
        // Edit mode is switched on before the icon is tapped.
        root.findViewById(R.id.bEditProfile).performClick();

        root.findViewById(R.id.ivIcon).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        // The permissions the fragment asked for are read back and granted. The permission
        // activity's result then reports 0, which means granted, for each one. The array holds
        // three results, to match the three names that are expected.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(home.getApplication()).grantPermissions(asked);
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0, 0}));
        // A plain file, not a folder, is set as external storage, so "Take Picture" has nowhere to
        // put the photo and only the generic error toast appears.
        File noFolder = new File(home.getCacheDir(), "storage");
        noFolder.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(noFolder.toPath());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Picture, with no folder for it
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.ivIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Pick From Gallery

        Intent pick = shadowOf(home).getNextStartedActivity();
        Uri picked = image(new File(home.getCacheDir(), "picked.png"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity never runs, so the test itself writes an image to the output file
        // named in the crop intent's EXTRA_OUTPUT. It then returns that file's Uri as the crop
        // result.
        Uri cropped = image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The shown picture is the cropped file turned upright, scaled and cut round.
        assertEquals(1000, ((BitmapDrawable) ((ImageView) root.findViewById(R.id.ivIcon)).getDrawable()).getBitmap().getWidth());

        // An upload that cannot reach the server saves nothing and says so; Save then tries again.
        AppRun.waitFor(() -> handle.equals(PrefsHelper.getValue(home, "user_handle", "")));
        // Nothing listens on port 1 of the loopback address, so the upload fails.
        // ShadowToast.reset makes shownToastCount count only this Save's toast.
        CloudinaryManager.cloudinary.config.uploadPrefix = "http://127.0.0.1:1";
        ShadowToast.reset();
        ProfileRun.save(root, handle, "Pic Person", "9123456780");
        AppRun.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        AppRun.server();
        // This second Save is expected to upload the picture and store a URL under /images/ on the
        // server's address. The assertions below check this in the preferences and in the server's
        // profile reply.
        ProfileRun.save(root, handle, "Pic Person", "9123456780");
        AppRun.waitFor(() -> PrefsHelper.getValue(home, "user_image_url", "").contains("/images/"));
        String url = PrefsHelper.getValue(home, "user_image_url", "");
        assertTrue(url.startsWith(AppRun.server()));
        assertTrue(ProfileRun.call("GET", "/api/profile", token, null).contains(url));

        // The fragment's result handler is called directly with the crop library's request code
        // and error result. The message of the exception passed as "error" becomes the toast.
        profile.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new IllegalStateException("Image could not be cropped")));
        assertEquals("Image could not be cropped", ShadowToast.getTextOfLatestToast());
    }
}
