/*
 * Launches three screens directly instead of through navigation: the top food sheet from a TopFood
 * built in the test, the menu page, and the notification fragment hosted in a bare
 * AppCompatActivity. Before each test, AppRun.server() is called and an access token is stored in
 * the app's preferences. The checks read the intents the sheet starts and the views each screen
 * fills in.
 */
package in.dorrovel.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.R;
import in.dorrovel.activity.DorrovelMenuPage;
import in.dorrovel.activity.OrderFoodActivity;
import in.dorrovel.fragment.NotificationFragment;
import in.dorrovel.helper.ContactsCompletionView;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.model.Notification;
import in.dorrovel.model.Restaurant;
import in.dorrovel.model.ShopName;
import in.dorrovel.model.TopFood;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 29 to 31: the top food sheet, the menu page and the notification list. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void pointAtServer() {
        AppRun.server();
        // Stored under "access_token" before any screen is launched in the test.
        PrefsHelper.saveValue(RuntimeEnvironment.getApplication(), "access_token", "token-asha");
    }

    @Test
    public void topFoodSheetCallsAndLocatesItsEatery() {
        // The sheet gets this object as its "topFood" extra. The dial and map intents asserted
        // below come from its restaurant's first contact number, coordinates and name.
        TopFood food = new TopFood();
        food.name = "Masala Dosa";
        food.restaurantId = new Restaurant();
        food.restaurantId.name = "Green Leaf Kitchen";
        food.restaurantId.contactNumbers = new ArrayList<>(Arrays.asList("020-5550102"));
        food.restaurantId.latitude = 18.531;
        food.restaurantId.longitude = 73.8446;
        Activity sheet = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), OrderFoodActivity.class)
                .putExtra("topFood", food));
        assertEquals("Masala Dosa", ((TextView) sheet.findViewById(R.id.tvFoodName)).getText().toString());

        sheet.findViewById(R.id.tvCall).performClick();
        Intent dial = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-5550102", dial.getDataString());
        sheet.findViewById(R.id.tvLocate).performClick();
        Intent geo = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The coordinates appear twice: once as the geo point, and again in q= with the eatery
        // name in parentheses. For example, 18.531 and 73.8446 give
        // "geo:18.531,73.8446?q=18.531,73.8446(Green Leaf Kitchen)".
        assertEquals("geo:18.531,73.8446?q=18.531,73.8446(Green Leaf Kitchen)", geo.getDataString());
    }

    @Test
    public void menuPageAddsMealTokensAndShowsThreeTabs() {
        Activity menu = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), DorrovelMenuPage.class));
        TabLayout tabs = menu.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(menu.getString(R.string.dorrovel_tab3), tabs.getTabAt(2).getText().toString());
        RecyclerView stories = menu.findViewById(R.id.dorrovel_stories_recycleview);
        RecyclerView eateries = menu.findViewById(R.id.dorrovel_eateries_recycleview);
        // Both lists must have loaded before the meal buttons are tapped.
        AppRun.waitFor(() -> stories.getAdapter().getItemCount() > 0 && eateries.getAdapter().getItemCount() > 0);

        ViewGroup meals = menu.findViewById(R.id.dorrovel_menu_fl);
        // Children 0 and 2 of the meal layout are tapped. Each tap adds that meal to the search
        // view as a token, in tap order, so the object list ends up holding the first meal, then
        // the third.
        meals.getChildAt(0).performClick();
        meals.getChildAt(2).performClick();
        ContactsCompletionView search = menu.findViewById(R.id.dorrovel_menu_search);
        AppRun.waitFor(() -> search.getObjects().size() == 2);
        assertEquals("Breakfast", ((ShopName) search.getObjects().get(0)).mButtonNames);
        assertEquals("Dinner", ((ShopName) search.getObjects().get(1)).mButtonNames);
    }

    @Test
    public void notificationFragmentListsItsSamples() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is added into a container with the frame_container id. commitNow attaches
        // it at once, so lvNotification exists before the lookup that follows.
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new NotificationFragment()).commitNow();

        ListView list = host.findViewById(R.id.lvNotification);
        // The two items come from the fragment's own sample data; no server call is waited for.
        assertEquals(2, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a new row for position 1. That row
        // is checked against the item's own text and its relative time.
        View row = list.getAdapter().getView(1, null, list);
        Notification second = (Notification) list.getAdapter().getItem(1);
        assertEquals(second.notificationText, ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("2 days ago", ((TextView) row.findViewById(R.id.tvTimeAgo)).getText().toString());
    }
}
