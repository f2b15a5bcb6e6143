/*
 * Helpers shared by the eatery tests. open stores a token, launches the eatery screen for one id
 * and returns only once that eatery has loaded. next rebuilds an activity's last started intent
 * through a Parcel before launching it, so extras that do not survive parcelling fail here. count
 * and text read an adapter's item count and a TextView's text.
 */
package in.dorrovel.eatery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.activity.SingleEateryActivity;
import in.dorrovel.helper.PrefsHelper;

import org.robolectric.RuntimeEnvironment;

/** Opens an eatery the way the app's lists do, and the screens it starts as the platform hands them over. */
final class EateryRun {

    /** SingleEateryActivity with the "eateryId" extra, as EateryAdapter builds it, once the eatery has loaded. */
    static SingleEateryActivity open(String eateryId) {
        AppRun.server();
        // Stored before the launch so that the screen's requests already carry it.
        PrefsHelper.saveValue(RuntimeEnvironment.getApplication(), "access_token", "token-asha");
        final SingleEateryActivity eatery = (SingleEateryActivity) AppRun.launch(
                new Intent(RuntimeEnvironment.getApplication(), SingleEateryActivity.class).putExtra("eateryId", eateryId));
        // eatery.eatery is set once the eatery has loaded. Callers read its fields and views
        // straight away.
        AppRun.waitFor(() -> eatery.eatery != null);
        return eatery;
    }

    /** The activity that from started last, built from its intent after a trip through a Parcel, as between processes. */
    static Activity next(Activity from) {
        Parcel parcel = Parcel.obtain();
        // getNextStartedActivity removes the intent, so each started screen can be followed only
        // once.
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return AppRun.launch(intent);
    }

    static int count(Activity activity, int recyclerId) {
        // Counts adapter items, not laid-out children, so rows that are off screen are included.
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
