/*
 * Drives the Login, SignUp, GetUserNumber, ForgetPassword and both OTP confirmation screens
 * through their fields and buttons, using the shared helpers to start a screen, type, click and
 * pick up the activity it starts next. Each test registers a user or takes a new mobile of its
 * own, then reads the outcome from UserLocalStore, toasts, dialogs or a direct post to /login. The
 * success paths end with SelectCar started and the user stored. The refusal paths check the toast
 * and that nothing was stored or started.
 */
package quabemex.in.quabemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabemex.in.quabemex.Authentication.ConfirmOTPAndRegisterAccount;
import quabemex.in.quabemex.Authentication.ConfirmOTPAndResetPassword;
import quabemex.in.quabemex.Authentication.ForgetPassword;
import quabemex.in.quabemex.Authentication.GetUserNumber;
import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.Authentication.SignUp;
import quabemex.in.quabemex.Authentication.User;
import quabemex.in.quabemex.Authentication.UserLocalStore;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;

/** Log in, sign up, social sign-up and the forgotten password, with their OTP screens. */
public class AuthTest extends AppTestBase {

    /**
     * Returns a four-digit code that differs from the given one: "0000" gives "1111" and any other
     * code gives "0000", so a wrong-OTP step can never type the real code by chance.
     */
    static String wrongOtp(String otp) {
        return otp.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void logInStoresTheUserAndOpensSelectCar() throws Exception {
        // The login below succeeds with "secret1", so that is the password this registered account
        // has.
        JSONObject user = registeredUser();
        Login login = start(Login.class);
        type(login, R.id.etMobileLogin, user.getString("mobile"));
        type(login, R.id.etPasswordLogin, "secret1");
        click(login, R.id.btLogin);
        started(SelectCar.class);
        UserLocalStore store = new UserLocalStore(app);
        assertTrue(store.getUserLoggedIN());
        assertEquals(user.getString("id"), store.getLoggedin().uID);
        // Login finishes itself once SelectCar is started, so pressing back does not lead back to
        // it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInRefusesAShortMobileWithoutARequestAndShowsAWrongPassword() throws Exception {
        JSONObject user = registeredUser();
        Login login = start(Login.class);
        // Five digits fail the mobile check before any request is made: the toast is already there
        // and no dialog has opened.
        type(login, R.id.etMobileLogin, "98765");
        click(login, R.id.btLogin);
        assertEquals("Please Give Mobile Number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.etMobileLogin, user.getString("mobile"));
        type(login, R.id.etPasswordLogin, "not-the-password");
        click(login, R.id.btLogin);
        // The wrong-password refusal arrives only after the server answers, so the test waits for
        // the toast instead of reading the latest one.
        waitForToast("wrong mobile or password");
        assertFalse(new UserLocalStore(app).getUserLoggedIN());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signUpThenResendAndConfirmTheOtpLogsIn() throws Exception {
        String mobile = newMobile();
        Login login = start(Login.class);
        click(login, R.id.btSignUpLogin);
        SignUp signUp = next(SignUp.class);
        type(signUp, R.id.etNameSU, "Ravi");
        type(signUp, R.id.etEmailSU, mobile + "@mail.test");
        type(signUp, R.id.etMobileSU, mobile);
        type(signUp, R.id.etPasswordSU, "secret1");
        click(signUp, R.id.btSignUp);
        ConfirmOTPAndRegisterAccount confirm = next(ConfirmOTPAndRegisterAccount.class);
        // The resend produces a further OTP for this mobile, and otp(mobile, 1) picks that later
        // one by send order, so the resent code is the one accepted.
        click(confirm, R.id.btrequestOTPAgainCA);
        type(confirm, R.id.etOTPCA, otp(mobile, 1));
        click(confirm, R.id.btConfirmAC);
        started(SelectCar.class);
        UserLocalStore store = new UserLocalStore(app);
        assertTrue(store.getUserLoggedIN());
        assertEquals("Ravi", store.getLoggedin().uName);
        assertEquals(mobile, store.getLoggedin().uMobile);
    }

    @Test
    public void signUpChecksMobileAndPasswordLengthAndAWrongOtpIsRefused() throws Exception {
        String mobile = newMobile();
        SignUp signUp = start(SignUp.class);
        type(signUp, R.id.etNameSU, "Ravi");
        type(signUp, R.id.etEmailSU, mobile + "@mail.test");
        // The mobile check comes first; once the mobile is fixed, a five-character password fails
        // the six-character rule.
        type(signUp, R.id.etMobileSU, "12345");
        type(signUp, R.id.etPasswordSU, "secret1");
        click(signUp, R.id.btSignUp);
        assertEquals("Please Give Mobile Number", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etMobileSU, mobile);
        type(signUp, R.id.etPasswordSU, "12345");
        click(signUp, R.id.btSignUp);
        assertEquals("Password Should be 6 Characters Long", ShadowToast.getTextOfLatestToast());
        // Neither local refusal opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        type(signUp, R.id.etPasswordSU, "secret1");
        click(signUp, R.id.btSignUp);
        ConfirmOTPAndRegisterAccount confirm = next(ConfirmOTPAndRegisterAccount.class);
        // A two-digit OTP is refused locally at once, while the four-digit wrong code has to reach
        // the server, hence waitForToast below.
        type(confirm, R.id.etOTPCA, "12");
        click(confirm, R.id.btConfirmAC);
        assertEquals("Please Check OTP", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.etOTPCA, wrongOtp(otp(mobile, 0)));
        click(confirm, R.id.btConfirmAC);
        waitForToast("wrong OTP");
        assertFalse(new UserLocalStore(app).getUserLoggedIN());
    }

    @Test
    public void socialSignUpTakesNameAndEmailThenAMobileAndItsOtp() throws Exception {
        String mobile = newMobile();
        Login login = start(Login.class);
        click(login, R.id.btSocialLogin);
        // Social sign-in shows an AlertDialog whose view holds the name field at child 0 and the
        // email field at child 1; its positive button moves on to GetUserNumber.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(signIn).getView();
        ((EditText) fields.getChildAt(0)).setText("Meera");
        ((EditText) fields.getChildAt(1)).setText(mobile + "@social.test");
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GetUserNumber number = next(GetUserNumber.class);
        type(number, R.id.etUserNumForSocial, mobile);
        click(number, R.id.btConfirmNumberForSocial);
        ConfirmOTPAndRegisterAccount confirm = next(ConfirmOTPAndRegisterAccount.class);
        // Only one OTP has been sent for this new mobile, so index 0.
        type(confirm, R.id.etOTPCA, otp(mobile, 0));
        click(confirm, R.id.btConfirmAC);
        started(SelectCar.class);
        User user = new UserLocalStore(app).getLoggedin();
        assertEquals("Meera", user.uName);
        assertEquals(mobile + "@social.test", user.uEmail);
    }

    @Test
    public void socialSignUpTellsWhichDetailsAreAlreadyRegistered() throws Exception {
        JSONObject user = registeredUser();
        String email = user.getString("email"), mobile = user.getString("mobile");
        // Each row holds an email, a mobile and the expected toast: a taken email with a new
        // mobile, a new email with a taken mobile, and both taken.
        String[][] cases = {
                {email, newMobile(), "email already registered with account please sign-in"},
                {newMobile() + "@mail.test", mobile, "mobile already registered with account please sign-in"},
                {email, mobile, "email and mobile already registered with account please sign-in"}};
        for (String[] c : cases) {
            // NameFB and EmailFB are set directly, in place of the social dialog, so each case can
            // choose its email.
            GetUserNumber number = start(GetUserNumber.class, new Intent(app, GetUserNumber.class)
                    .putExtra("NameFB", "Asha").putExtra("EmailFB", c[0]));
            type(number, R.id.etUserNumForSocial, c[1]);
            click(number, R.id.btConfirmNumberForSocial);
            waitForToast(c[2]);
        }
        // With no extras and a five-digit number, the screen refuses locally without a request.
        GetUserNumber number = start(GetUserNumber.class);
        type(number, R.id.etUserNumForSocial, "12345");
        click(number, R.id.btConfirmNumberForSocial);
        assertEquals("Please Check Your Details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetWithTheResentOtpAndLogsIn() throws Exception {
        JSONObject user = registeredUser();
        String mobile = user.getString("mobile");
        Login login = start(Login.class);
        click(login, R.id.btForgetPasswordLogin);
        ForgetPassword forget = next(ForgetPassword.class);
        // The sign-up link starts SignUp, but the test goes on with the same ForgetPassword
        // instance.
        click(forget, R.id.btSignUPFP);
        started(SignUp.class);
        type(forget, R.id.etUserIDfp, mobile);
        // otp(mobile, 2) below goes with the resend that follows this request; the refusal test
        // further down, which makes no resend, uses index 1.
        click(forget, R.id.btrequestOTPfp);
        ConfirmOTPAndResetPassword reset = next(ConfirmOTPAndResetPassword.class);
        click(reset, R.id.btrequestOTPAgainfp);
        type(reset, R.id.etOTP, otp(mobile, 2));
        type(reset, R.id.etnewPwd, "newsecret");
        click(reset, R.id.btChangePWD);
        started(SelectCar.class);
        UserLocalStore store = new UserLocalStore(app);
        assertTrue(store.getUserLoggedIN());
        assertEquals(user.getString("id"), store.getLoggedin().uID);
        // Logging in over the API with the new password returns code 1, which shows the reset
        // reached the server and not only the local store.
        assertEquals(1, post("/login", "mobile", mobile, "password", "newsecret").getInt("code"));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownMobileAShortPasswordAndAWrongOtp() throws Exception {
        ForgetPassword forget = start(ForgetPassword.class);
        type(forget, R.id.etUserIDfp, newMobile());
        click(forget, R.id.btrequestOTPfp);
        // The unknown mobile is refused only after the server answers, and the same screen stays
        // usable for the next attempt.
        waitForToast("mobile not registered. Please SignUP");
        String mobile = registeredUser().getString("mobile");
        type(forget, R.id.etUserIDfp, mobile);
        click(forget, R.id.btrequestOTPfp);
        ConfirmOTPAndResetPassword reset = next(ConfirmOTPAndResetPassword.class);
        type(reset, R.id.etOTP, otp(mobile, 1));
        type(reset, R.id.etnewPwd, "12345");
        // The short password is refused at once by the length check, so the OTP can be tried
        // again, wrong, on the retry.
        click(reset, R.id.btChangePWD);
        assertEquals("Password Should be 6 Characters Long", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.etOTP, wrongOtp(otp(mobile, 1)));
        type(reset, R.id.etnewPwd, "newsecret");
        click(reset, R.id.btChangePWD);
        // The server's refusal of the wrong OTP uses the same text that the sign-up screen shows
        // for a too-short OTP.
        waitForToast("Please Check OTP");
        assertFalse(new UserLocalStore(app).getUserLoggedIN());
    }
}
