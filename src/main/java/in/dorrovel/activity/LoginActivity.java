/*
 * Sign-in screen: it checks an email and password locally, then sends them through ApiClient's
 * login call. On a "success" status it stores the returned access token with PrefsHelper and
 * replaces the task with ProfileSetupActivity when the handle is empty, or with HomeScreenActivity
 * otherwise. The objId and contentType extras read at start are passed on to that screen when
 * objId is non-empty. A shared TextWatcher clears a field's error once it is edited. A dialog
 * takes an email for a password-reset request and stays open until validation passes and the
 * request succeeds. Failed calls toast the server's message or a fixed fallback.
 */
package in.dorrovel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.AlertHelper;
import in.dorrovel.helper.JsonHelper;
import in.dorrovel.helper.PrefsHelper;
import in.dorrovel.helper.ResponseUtils;
import in.dorrovel.model.ErrorResponse;
import in.dorrovel.model.LoginResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is the click listener for the login button, the password visibility toggle and the
 * forgot-password link, and onClick picks the action by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextInputLayout emailLayout, passwordLayout, forgotEmailLayout;
    private EditText emailField, passwordField, forgotEmailField;
    private TextView forgotPasswordView;
    private Button loginButton;
    private ProgressDialog progressDialog;
    private ImageButton togglePasswordButton;
    /**
     * Tracks whether the password is shown as plain text; it starts false, so the first tap on the
     * toggle reveals it.
     */
    private boolean passwordVisible;
    /**
     * Rebuilt on each forgot-password tap; the button listeners read this field rather than a
     * local, so it must refer to the dialog currently on screen.
     */
    private AlertDialog forgotPasswordDialog;
    private TextView termsView;
    /**
     * Optional values from the launching intent; they stay null when no extras were sent and are
     * forwarded after login only when objId is non-empty.
     */
    private String objId, contentType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dorrovel_bg));
        setupToolbar();
        // Runs after setContentView and setupToolbar because every lookup in initViews searches
        // the inflated layout.
        initViews();
    }

    private void initViews() {
        emailLayout = (TextInputLayout) findViewById(R.id.tilEmail);
        passwordLayout = (TextInputLayout) findViewById(R.id.tilPassword);
        emailField = (EditText) findViewById(R.id.etEmail);
        passwordField = (EditText) findViewById(R.id.etPassword);
        forgotPasswordView = (TextView) findViewById(R.id.tvForgotPassword);
        loginButton = (Button) findViewById(R.id.bLogin);
        togglePasswordButton = (ImageButton) findViewById(R.id.ibTogglePassword);
        termsView = (TextView) findViewById(R.id.agree);
        // One watcher serves both fields; it decides which error to clear from the currently
        // focused view, not from the Editable it receives.
        emailField.addTextChangedListener(loginTextWatcher);
        passwordField.addTextChangedListener(loginTextWatcher);
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        togglePasswordButton.setOnClickListener(this);
        SpannableString terms = new SpannableString(getString(R.string.agree_terms_of_use));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent termsActivity = new Intent(LoginActivity.this, TermsAndUseActivity.class);
                startActivity(termsActivity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ds.setUnderlineText(false);
            }
        };
        // Only characters 17 through 28 of the agreement string (the end index 29 is exclusive)
        // open TermsAndUseActivity, so these indices must change whenever that string resource
        // changes.
        terms.setSpan(clickableSpan, 17, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(terms);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the pressed-state background.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setHighlightColor(Color.TRANSPARENT);
        readIntentExtras();
    }

    private void readIntentExtras() {
        // Extras may be absent, and in that case objId and contentType keep their null defaults.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            objId = extras.getString("objId");
            contentType = extras.getString("contentType");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; the only toolbar action is the up arrow, handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id belongs to the up arrow enabled in setupToolbar, and it behaves like Back,
        // including the reverse transition.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.dorrovel_secpage_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.get_started_with);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibTogglePassword:
                // Changing the transformation method moves the cursor, so each branch puts the
                // selection back at the end of the text.
                if(passwordVisible) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                    passwordField.setSelection(passwordField.getText().toString().length());
                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                    passwordField.setSelection(passwordField.getText().toString().length());
                }
                break;
            case R.id.bLogin:
                attemptLogin();
                break;
            case R.id.tvForgotPassword:
                showForgotPasswordDialog();
                break;
        }
    }

    TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text restored on rotation arrives while no view has focus; no error is cleared then.
            if(getCurrentFocus() == null)
                return;
            // Only the focused field's error is cleared; for the forgot-password field the text
            // must also be non-empty before its error is hidden.
            if(getCurrentFocus().getId() == R.id.etEmail) {
                emailLayout.setErrorEnabled(false);
            }else
                if(getCurrentFocus().getId() == R.id.etPassword) {
                    passwordLayout.setErrorEnabled(false);
                    }
                    else
                        if(getCurrentFocus().getId() == R.id.etForgotEmail) {
                            if (forgotEmailField.getText().toString().length() > 0)
                                forgotEmailLayout.setErrorEnabled(false);
                        }
        }
    };

    private void attemptLogin(){
        // The progress dialog appears before validation, so every path must dismiss it: the else
        // branch below on a local failure, and the callbacks after a network reply.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Registering...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The fields are sent as typed; validation trims only for its own checks, so spaces around
        // the email still reach the server.
        if(validateCredentials(emailField.getText().toString(), passwordField.getText().toString())) {
            ApiClient.getApi().login(emailField.getText().toString(), passwordField.getText().toString(), new Callback() {
                @Override
                public void success(Object o, Response response) {
                    progressDialog.dismiss();
                    try {
                        // The raw Response passed as o is read back to a string and parsed into
                        // LoginResponse; any exception while reading or parsing goes to the catch
                        // below and leaves the user on this screen.
                        LoginResponse loginResponse = JsonHelper.fromJson(ResponseUtils.bodyToString((Response) o), LoginResponse.class);
                        // For any status other than "success" nothing further happens, because the
                        // progress dialog is already dismissed.
                        if(loginResponse.status.equals("success")) {
                            PrefsHelper.saveValue(getApplicationContext(), "access_token", loginResponse.access_token);
                            // An empty handle sends the user to profile setup first; any other
                            // handle goes straight to the home screen.
                            if(loginResponse.handle.equals("")) {
                                Intent setupProfileIntent = new Intent(LoginActivity.this, ProfileSetupActivity.class);
                                // NEW_TASK together with CLEAR_TASK clears every existing activity
                                // in the task, so Back from the next screen cannot return here.
                                setupProfileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                if(!TextUtils.isEmpty(objId)) {
                                    setupProfileIntent.putExtra("objId", objId);
                                    setupProfileIntent.putExtra("contentType", contentType);
                                }
                                finish();
                                startActivity(setupProfileIntent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            }
                            else {
                                Intent homeIntent = new Intent(LoginActivity.this, HomeScreenActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                if(!TextUtils.isEmpty(objId)) {
                                    homeIntent.putExtra("objId", objId);
                                    homeIntent.putExtra("contentType", contentType);
                                }
                                startActivity(homeIntent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        progressDialog.dismiss();
                        // error.getResponse() carries the server's error body; when reading or
                        // parsing it throws, the catch shows the generic message instead.
                        ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                        new AlertHelper().showToast(errorResponse.message, LoginActivity.this);
                    } catch(Exception e) {
                        e.printStackTrace();
                        new AlertHelper().showToast(getString(R.string.something_went_wrong), LoginActivity.this);
                    }
                }
            });
        }

        else {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one layout gets an error: empty
     * email, malformed email, empty password, then a password shorter than 6 characters. The
     * length test uses the untrimmed text, so "abcde" fails while "   abc" (six characters,
     * non-blank when trimmed) passes.
     */
    private boolean validateCredentials(String email, String password){
        if(email.trim().length() == 0)
            emailLayout.setError(getString(R.string.empty_email));
        else
            if(!ResponseUtils.isValidEmail(email.trim()))
                emailLayout.setError(getString(R.string.invalid_email));
            else
                if(password.trim().length() == 0)
                    passwordLayout.setError(getString(R.string.empty_password));
                else
                    if(password.length() < 6)
                        passwordLayout.setError(getString(R.string.small_password));
                    else
                        return true;
        return false;
    }

    void showForgotPasswordDialog() {
        // Inflated with a null parent because AlertDialog supplies its own container through
        // setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_password, null);
        // Both buttons get null listeners here. The real handlers are attached in onShow because
        // the buttons exist only once the dialog is shown, and a listener set there replaces
        // AlertDialog's automatic dismiss.
        forgotPasswordDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(getString(R.string._continue), null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // tilEmail is also an id in the activity layout; searching the dialog's view picks the
        // dialog's own copy, and these fields are reassigned each time the dialog is built.
        forgotEmailLayout = (TextInputLayout) view.findViewById(R.id.tilEmail);
        forgotEmailField = (EditText) view.findViewById(R.id.etForgotEmail);
        forgotEmailField.addTextChangedListener(forgotEmailTextWatcher);
        // The custom background is applied only on Lollipop and later; older versions keep the
        // default dialog frame.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            forgotPasswordDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        // Back and outside taps do not close it, so Cancel is the only way out without a
        // successful reset.
        forgotPasswordDialog.setCancelable(false);
        forgotPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                forgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK) ;
                forgotPasswordDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK) ;
                forgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(ContextCompat.getColor(LoginActivity.this, android.R.color.white));
                forgotPasswordDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(ContextCompat.getColor(LoginActivity.this, android.R.color.white));
                Button okay = forgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Invalid input shows an error and keeps the dialog open; only a valid
                        // address starts the request.
                        if (validateForgotEmail())
                            requestPasswordReset(forgotPasswordDialog, forgotEmailField.getText().toString().trim());
                    }
                });
                Button cancel = forgotPasswordDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        forgotPasswordDialog.cancel();
                    }
                });
            }
        });
        forgotPasswordDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override follows super.onBackPressed(), which finishes the activity, so
        // the reverse animation replaces the default one.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Returns true only for a non-blank address that ResponseUtils.isValidEmail accepts. Otherwise
     * it sets one error message and returns false; the trimmed text is what gets checked and later
     * sent.
     */
    boolean validateForgotEmail() {
        if (forgotEmailField.getText().toString().trim().length() == 0) {
            forgotEmailLayout.setErrorEnabled(true);
            forgotEmailLayout.setError(getString(R.string.invalid_empty_field));
        } else if (!ResponseUtils.isValidEmail(forgotEmailField.getText().toString().trim())) {
            forgotEmailLayout.setErrorEnabled(true);
            forgotEmailLayout.setError(getString(R.string.invalid_email));
        } else {
            return true;
        }

        return false;
    }

    /**
     * Hides the dialog field's error once it holds any text, even just spaces; validateForgotEmail
     * shows it again on the next failed Continue.
     */
    TextWatcher forgotEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (forgotEmailField.getText().toString().length() > 0)
                forgotEmailLayout.setErrorEnabled(false);
        }
    };

    /**
     * Closes the reset dialog only on success and then confirms with an alert. On failure the
     * dialog stays open for another try, with the server's message or a fixed fallback toast.
     */
    private void requestPasswordReset(final AlertDialog dialog, String email) {
        // A final local progress dialog, separate from the login one, so both anonymous callbacks
        // can dismiss it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait));
        progress.show();

        ApiClient.getApi().resetPassword(email, new Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    progress.dismiss();
                    dialog.dismiss();
                    new AlertHelper().showDialog(getString(R.string.alert_success),
                            getString(R.string.alert_email_sent),
                            LoginActivity.this);
                }catch (Exception e)  {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    progress.dismiss();
                    ErrorResponse errorResponse = JsonHelper.fromJson(ResponseUtils.bodyToString(error.getResponse()), ErrorResponse.class);
                    new AlertHelper().showToast(errorResponse.message, LoginActivity.this);
                }catch (Exception e) {
                    e.printStackTrace();
                    new AlertHelper().showToast(getString(R.string.failed_reset_password), LoginActivity.this);
                }
            }
        });
    }
}
