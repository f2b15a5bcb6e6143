/*
 * Collects a handle, name and phone, checks them locally, then makes two chained server calls. The
 * first asks whether the handle is free, and only a free handle leads to the second, which saves
 * the profile. One progress dialog spans both calls, and every ending path dismisses it: the save
 * success, the taken-handle branch, or showError after either failure. On success the three values
 * are cached in preferences before home opens. The objId and contentType read in onCreate are
 * passed on so that they reach the home screen.
 */
package in.dorrovel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import in.dorrovel.R;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.HandleCheckResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * First profile of a new account: handle, name and phone, checked and saved as the profile screen
 * does, then the home screen opens with the objId/contentType extras handed on.
 */
public class ProfileSetupActivity extends AppCompatActivity {
    private EditText handleField, nameField, phoneField;
    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent's extras in onCreate. Both stay null when there were no
     * extras, and openHome then adds nothing.
     */
    private String objId, contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.profile_setup_title);
        setSupportActionBar(toolbar);

        handleField = (EditText) findViewById(R.id.etHandle);
        nameField = (EditText) findViewById(R.id.etName);
        phoneField = (EditText) findViewById(R.id.etPhone);
        ((Button) findViewById(R.id.bSaveProfile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        // An intent started without extras gives null here, so the fields keep their null
        // defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objId = extras.getString("objId");
            contentType = extras.getString("contentType");
        }
    }

    private void saveProfile() {
        final String handle = handleField.getText().toString();
        final String name = nameField.getText().toString();
        final String phone = phoneField.getText().toString();
        // validateInputs has already shown a dialog for the first problem it found, so no request
        // is sent.
        if (!validateInputs(handle, name, phone))
            return;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so Back cannot close it while the requests run; only the callbacks
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The profile call is nested in this success callback so that it runs only after the
        // handle is known to be free.
        ApiClient.getApi().isHandleAvailable(handle, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The raw body is parsed into HandleCheckResponse. isAvailable picks the branch,
                // and message is shown when the handle is taken.
                HandleCheckResponse handleResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(result), HandleCheckResponse.class);
                if (handleResponse.isAvailable) {
                    // The stored user_image_url is sent as the picture, or an empty string when
                    // none was saved.
                    ApiClient.getApi().profile(handle, name, phone, PrefsHelper.getValue(ProfileSetupActivity.this, "user_image_url", ""), new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                            progressDialog.dismiss();
                            // Preferences are written only after the server accepts the profile,
                            // so a failed save leaves the cached values unchanged.
                            PrefsHelper.saveValue(ProfileSetupActivity.this, "user_name", name);
                            PrefsHelper.saveValue(ProfileSetupActivity.this, "user_handle", handle);
                            PrefsHelper.saveValue(ProfileSetupActivity.this, "user_mobile", phone);
                            openHome();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showError(error);
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    // The toast reads "Handle " followed by the server's message text.
                    new AlertHelper().showToast("Handle " + handleResponse.message, ProfileSetupActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error);
            }
        });
    }

    /**
     * Shared failure path of both requests. It parses the error body into ErrorResponse and shows
     * its message. When there is no response to read or it does not parse, the exception is caught
     * and the generic something_went_wrong text is shown instead.
     */
    private void showError(RetrofitError error) {
        progressDialog.dismiss();
        try {
            ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
            new AlertHelper().showToast(errorResponse.message, this);
        } catch (Exception e) {
            e.printStackTrace();
            new AlertHelper().showToast(getString(R.string.something_went_wrong), this);
        }
    }

    private void openHome() {
        Intent homeIntent = new Intent(this, HomeScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK drops this screen and everything beneath it, so Back
        // from home cannot return to setup.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // contentType is passed on only together with a non-empty objId.
        if (!TextUtils.isEmpty(objId)) {
            homeIntent.putExtra("objId", objId);
            homeIntent.putExtra("contentType", contentType);
        }
        startActivity(homeIntent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    /**
     * Same checks and messages as the profile screen: the first failure shows its dialog.
     */
    private boolean validateInputs(String handle, String name, String phone) {
        // The order decides which message wins; for example, an empty handle and an empty phone
        // report only the handle. Handle and name are trimmed for the emptiness test, so spaces
        // alone count as empty, but phone is not trimmed.
        if (handle.trim().length() == 0)
            new AlertHelper().showInfoDialog(getString(R.string.empty_handle), this);
        else if (name.trim().length() == 0)
            new AlertHelper().showInfoDialog(getString(R.string.empty_username), this);
        else if (phone.length() == 0)
            new AlertHelper().showInfoDialog(getString(R.string.empty_number), this);
        else if (phone.length() != 10)
            new AlertHelper().showInfoDialog(getString(R.string.less_numbers), this);
        else if (!ResponseUtils.isValidHandle(handle))
            new AlertHelper().showInfoDialog(getString(R.string.invalid_handle), this);
        else
            return true;
        // Every failing branch falls through to here after its dialog is shown.
        return false;
    }
}
