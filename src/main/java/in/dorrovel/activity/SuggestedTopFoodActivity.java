/*
 * Hosts a single TopFoodFragment and hands it the whole extras bundle of the intent as its
 * arguments, so the fragment sees every extra the caller set. The toolbar shows a fixed title, and
 * its navigation icon acts as Back.
 */
package in.dorrovel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.dorrovel.R;
import in.dorrovel.fragment.TopFoodFragment;

/**
 * Lists the top foods handed in as "topFoods" through TopFoodFragment's argument mode.
 * "food_type" is 1 from an eatery (named by "eateryLocation") and 2 from a story; the fragment
 * picks its empty message and row mode from it.
 */
public class SuggestedTopFoodActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_top_food);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.suggested_top_foods_title));
        // Without an eateryLocation extra the subtitle is null, so no subtitle is shown, as when
        // coming from a story.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("eateryLocation"));
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment with its arguments, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            // The fragment reads "topFoods" and "food_type" from the extras as its arguments.
            TopFoodFragment fragment = new TopFoodFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.flTopFoods, fragment).commit();
        }
    }
}
