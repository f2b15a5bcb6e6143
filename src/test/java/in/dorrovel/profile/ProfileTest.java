/*
 * Checks the profile fragment, reached through the drawer with ProfileRun.openProfile. It covers
 * the fields and photo gallery of the fixed token-asha account, the names shown after Google and
 * Facebook sign-ins, saving a new account's profile, and Save's validation dialogs and server
 * refusal. Tests that save new values use a freshly registered account. The token-asha tests only
 * read, except for a refused Save whose handle is then checked to be unchanged.
 */
package in.dorrovel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.UserPhotoGalleryActivity;
import in.dorrovel.fragment.ProfileFragment;
import in.dorrovel.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25 and 28: the profile from the drawer, its edit and save rules, and the user's photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountAndOpensItsPhotos() {
        View root = ProfileRun.openProfile("token-asha").getView();
        // The regex accepts only a positive count without leading zeros, so the wait goes on until
        // the photos have loaded.
        AppRun.waitFor(() -> text(root, R.id.tvProfilePhotosCount).matches("[1-9]\\d* Photos"));
        assertEquals("Asha Verma", text(root, R.id.tvProfileName));
        assertEquals("asha_eats", text(root, R.id.tvHandle));
        assertEquals("9000000001", text(root, R.id.tvProfilePhone));
        // The stored picture URL is the server's base address followed by the account's image
        // path.
        assertEquals(AppRun.server() + "/img/u1.png", PrefsHelper.getValue(ProfileRun.home, "user_image_url", ""));

        root.findViewById(R.id.tvProfilePhotosCount).performClick();
        Intent gallery = shadowOf(ProfileRun.home).getNextStartedActivity();
        // The number before the first space is taken as the count. The test checks that the
        // gallery intent's "photos" list and the gallery's adapter both hold that many items.
        int count = Integer.parseInt(text(root, R.id.tvProfilePhotosCount).split(" ")[0]);
        assertEquals(count, gallery.getStringArrayListExtra("photos").size());
        UserPhotoGalleryActivity photos = (UserPhotoGalleryActivity) AppRun.launch(gallery);
        assertEquals(count, ((RecyclerView) photos.findViewById(R.id.rvUserPhotos)).getAdapter().getItemCount());
    }

    @Test
    public void googleAndFacebookAccountsShowTheirNames() {
        // Each row gives the sign-in endpoint, the form field carrying the provider token, and the
        // name the profile should show.
        String[][] accounts = {{"googleLogin", "id_token=google-token-neel", "Neel Kapoor"},
                {"facebookLogin", "access_token=facebook-token-tara", "Tara Fernandes"}};
        for (String[] account : accounts) {
            String token = ProfileRun.token(ProfileRun.call("POST", "/api/" + account[0], null, account[1]));
            View root = ProfileRun.openProfile(token).getView();
            AppRun.waitFor(() -> text(root, R.id.tvProfileName).equals(account[2]));
        }
    }

    @Test
    public void saveChecksTheNewHandleAndStoresTheProfile() {
        View root = ProfileRun.openProfile(ProfileRun.freshToken()).getView();
        // The layout already reads "0 Photos"; the handle's placeholder shows that the profile has loaded.
        AppRun.waitFor(() -> text(root, R.id.tvHandle).equals("Enter a Handle"));
        assertEquals("0 Photos", text(root, R.id.tvProfilePhotosCount));
        root.findViewById(R.id.tvProfilePhotosCount).performClick();
        // With zero photos, tapping the count shows a toast instead of starting the gallery.
        assertEquals(ProfileRun.home.getString(R.string.no_photos), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.bEditProfile).performClick();
        // Edit mode enables the handle field.
        assertTrue(root.findViewById(R.id.tvHandle).isEnabled());
        String handle = "fresh_" + System.nanoTime();
        ProfileRun.save(root, handle, "Fresh Person", "9123456789");
        // The wait ends once the new handle is in the preferences. The test then checks that name
        // and mobile were stored too, and that the handle field is disabled again.
        AppRun.waitFor(() -> handle.equals(PrefsHelper.getValue(ProfileRun.home, "user_handle", "")));
        assertEquals("Fresh Person", PrefsHelper.getValue(ProfileRun.home, "user_name", ""));
        assertEquals("9123456789", PrefsHelper.getValue(ProfileRun.home, "user_mobile", ""));
        assertFalse(root.findViewById(R.id.tvHandle).isEnabled());
    }

    @Test
    public void saveRefusesBadFieldsAndATakenHandle() {
        ProfileFragment profile = ProfileRun.openProfile("token-asha");
        View root = profile.getView();
        AppRun.waitFor(() -> text(root, R.id.tvHandle).equals("asha_eats"));
        root.findViewById(R.id.bEditProfile).performClick();
        // Each case gives a handle, name, phone and the expected message. Blank " " counts as
        // empty, a 5-digit phone is too short, and a handle with a space or "!" is invalid. The
        // check follows each click without waiting, so these checks run synchronously and show
        // their message in the latest dialog.
        Object[][] cases = {{" ", "Asha", "9000000001", R.string.empty_handle},
                {"asha_eats", " ", "9000000001", R.string.empty_username},
                {"asha_eats", "Asha", "", R.string.empty_number},
                {"asha_eats", "Asha", "90000", R.string.less_numbers},
                {"asha eats!", "Asha", "9000000001", R.string.invalid_handle}};
        for (Object[] c : cases) {
            ProfileRun.save(root, (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(profile.getString((Integer) c[3]),
                    text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        }

        // This handle belongs to another account, so the server refuses it with a toast. Edit mode
        // still ends, and the stored handle is left unchanged.
        ProfileRun.save(root, "neel_k", "Asha", "9000000001");
        AppRun.waitFor(() -> "Handle is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(root.findViewById(R.id.tvHandle).isEnabled());
        assertNotEquals("neel_k", PrefsHelper.getValue(profile.getActivity(), "user_handle", ""));
    }
}
