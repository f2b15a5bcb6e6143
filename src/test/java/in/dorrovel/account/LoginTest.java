/*
 * Drives LoginActivity as a user would, through typed fields and clicks, and checks the errors,
 * toasts and screens that follow. Before each test, openLogin reaches the login screen the
 * launcher opens when no token is stored. loginWith types both fields, presses login and returns
 * the email layout's error, else the password layout's, else null when both pass. Server answers
 * arrive later, so tests call AppRun.waitFor on a started activity, a toast or a dialog's state
 * before asserting.
 */
package in.dorrovel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import in.dorrovel.AppRun;
import in.dorrovel.DorrovelApplication;
import in.dorrovel.R;
import in.dorrovel.activity.HomeScreenActivity;
import in.dorrovel.activity.LoginActivity;
import in.dorrovel.activity.TermsAndUseActivity;
import in.dorrovel.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: login, its field errors and server message, forgot password, the terms link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set afresh by openLogin before every test. The tests share no screen.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        AppRun.server();
        // Without a stored token the launcher's next screen is LoginActivity, so the cast holds.
        login = (LoginActivity) AppRun.next(AppRun.launch(null));
    }

    /** Types into a field as a user does: the field has focus (the login watcher reads it). */
    private void type(int id, String text) {
        EditText field = (EditText) login.findViewById(id);
        // Focus is set before setText so that the text change happens while this field is the
        // focused one.
        shadowOf(login).setCurrentFocus(field);
        field.setText(text);
    }

    private CharSequence loginWith(String email, String password) {
        type(R.id.etEmail, email);
        type(R.id.etPassword, password);
        login.findViewById(R.id.bLogin).performClick();
        TextInputLayout emailLayout = (TextInputLayout) login.findViewById(R.id.tilEmail);
        TextInputLayout passwordLayout = (TextInputLayout) login.findViewById(R.id.tilPassword);
        // When both layouts show an error, only the email one is returned. Null means neither
        // field was refused locally.
        return emailLayout.getError() != null ? emailLayout.getError() : passwordLayout.getError();
    }

    private String text(int id) {
        // Expected texts come from the app's own string resources, so a wording change in them
        // does not break the asserts.
        return login.getString(id);
    }

    @Test
    public void loginStoresTokenAndOpensHome() {
        assertNull(loginWith("asha@example.com", "asha1234"));
        // Login finishes asynchronously. peek leaves the intent in place for the get on the next
        // line.
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The default is "", so a non-empty value proves that a token was stored.
        assertFalse(PrefsHelper.getValue(login, "access_token", "").isEmpty());
    }

    @Test
    public void fieldErrorsStopTheLogin() {
        // The same screen takes four attempts in a row, each overwriting both fields: a blank
        // email, an email with an incomplete domain, a blank password and a five-character
        // password. Each yields its own error text.
        assertEquals(text(R.string.empty_email), loginWith(" ", "asha1234"));
        assertEquals(text(R.string.invalid_email), loginWith("asha@example", "asha1234"));
        assertEquals(text(R.string.empty_password), loginWith("asha@example.com", "  "));
        assertEquals(text(R.string.small_password), loginWith("asha@example.com", "asha1"));
        // None of the four refused attempts may start a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndKeepsLogin() {
        // Null only means the fields passed the local checks. The refusal comes back from the
        // server as a toast.
        assertNull(loginWith("asha@example.com", "wrong-password"));
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(DorrovelApplication.getInstance()).getNextStartedActivity());
        // A refused login leaves no token stored.
        assertEquals("", PrefsHelper.getValue(login, "access_token", ""));
    }

    /** Text restored into the fields on rotation, while no view has focus, keeps the screen. */
    @Test
    public void typedTextSurvivesRotation() {
        // Built with its own controller rather than through the launcher, because recreate() needs
        // an ActivityController.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        EditText email = (EditText) controller.get().findViewById(R.id.etEmail);
        shadowOf(controller.get()).setCurrentFocus(email);
        email.setText("asha@example.com");
        // recreate saves the instance state and restores it into a new activity, so the lookup
        // after it reads the new screen's field.
        controller.recreate();
        assertEquals("asha@example.com", ((EditText) controller.get().findViewById(R.id.etEmail)).getText().toString());
    }

    @Test
    public void toggleShowsAndHidesPassword() {
        type(R.id.etPassword, "asha1234");
        EditText password = (EditText) login.findViewById(R.id.etPassword);
        // The first click makes the password visible, so the transformation is no longer a
        // PasswordTransformationMethod. The second click masks it again.
        login.findViewById(R.id.ibTogglePassword).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.ibTogglePassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordChecksEmailThenSendsReset() {
        login.findViewById(R.id.tvForgotPassword).performClick();
        // Runs the main-thread work pending from the click, so the dialog exists before
        // getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) dialog.findViewById(R.id.etForgotEmail);
        TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.tilEmail);

        // The dialog checks run in order, first the empty field and then the email format. Both
        // errors show on the dialog's own tilEmail.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(text(R.string.invalid_empty_field), layout.getError());
        email.setText("nobody@example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(text(R.string.invalid_email), layout.getError());

        email.setText("nobody@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A well-formed but unknown address reaches the server. Its message comes back as a toast
        // and the dialog stays open for another try.
        assertEquals("No account is registered with this email", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The spaces around a registered address do not stop the reset: the dialog closes and a
        // second dialog confirms the mail.
        email.setText(" asha@example.com ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
        // getLatestDialog now returns the newer confirmation dialog, not the closed
        // forgot-password one.
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        assertEquals(text(R.string.alert_email_sent),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void termsLinkOpensTerms() {
        TextView agree = (TextView) login.findViewById(R.id.agree);
        Spanned terms = (Spanned) agree.getText();
        // Exactly one clickable span is expected, and it must cover only the words "Terms of Use".
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Terms of Use", terms.subSequence(terms.getSpanStart(links[0]), terms.getSpanEnd(links[0])).toString());
        // Calling the span's onClick starts the terms screen from login, which AppRun.next then
        // launches.
        links[0].onClick(agree);
        TermsAndUseActivity termsScreen = (TermsAndUseActivity) AppRun.next(login);
        assertEquals(text(R.string.terms_and_use_text),
                ((TextView) termsScreen.findViewById(R.id.tvTerms)).getText().toString());
    }
}
