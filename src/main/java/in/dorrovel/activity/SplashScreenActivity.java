/*
 * Chooses the next screen from one stored value: a non-empty access_token leads to home, and
 * anything else to login. The extras are passed on only when objId is non-empty, and finish
 * removes the splash screen from the back stack.
 */
package in.dorrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import in.dorrovel.R;
import in.dorrovel.helper.PrefsHelper;

/**
 * Launcher. Opens the login screen when no access token is stored, or the home screen when one is,
 * handing on the objId/contentType extras of the launching intent, then finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        openNextScreen();
    }

    private void openNextScreen() {
        // The empty default makes a missing token count as logged out.
        boolean loggedIn = !TextUtils.isEmpty(PrefsHelper.getValue(this, "access_token", ""));
        Intent intent = new Intent(this, loggedIn ? HomeScreenActivity.class : LoginActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null && !TextUtils.isEmpty(extras.getString("objId"))) {
            intent.putExtra("objId", extras.getString("objId"));
            intent.putExtra("contentType", extras.getString("contentType"));
        }
        startActivity(intent);
        // Custom enter and exit animations replace the default transition to the chosen screen.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }
}
