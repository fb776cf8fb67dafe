/*
 * Tests the account security screens of the member from AccountScreens (retailer3): change
 * password (row 1), mobile (row 2), email (row 3) and SMS PIN (row 5). Each change opens with a
 * step that takes mobile and PIN and sends an OTP, followed by a screen that takes the new value
 * with the OTP from server.lastOtp. The tests check local refusals by toast, server answers by
 * dialog, the member's stored fields, and where shown, logging in with the new credential. Forgot
 * password and the fingerprint login screen are also covered. New values switch between two, so
 * each run really changes the state.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AccountScreens {

    /**
     * Dialog text expected after every first step and after a resend.
     */
    private static final String OTP_SENT = "An OTP has been sent to your registered mobile number.";

    /** Fills the first step of a change screen with the member's mobile number and PIN and confirms the OTP it sends. */
    private void firstStep(int mobileId, int pinId, int submitId) {
        // The member's own mobile and PIN from server state, so the server accepts them and sends
        // an OTP.
        app.type(mobileId, me().mobile);
        app.type(pinId, me().smsPin);
        app.click(submitId);
        assertDialogShows(OTP_SENT);
        ok();
    }

    @Test
    public void changedPasswordLogsInNextTime() {
        openAccountRow(1);
        firstStep(R.id.etEnterMobileNo, R.id.etEnterPinNo, R.id.btnSubmit);
        assertTrue(app.current instanceof Activity_RChange_Password_OTP);
        // Switches between two passwords, so the new one always differs from the stored one.
        String password = me().password.equals("Joshi@2025!") ? "Joshi@2026!" : "Joshi@2025!";
        app.type(R.id.etEnterNewPassword, password);
        app.type(R.id.etConfirmPassword, password);
        // Types the OTP the server actually sent to this member.
        app.type(R.id.etEnterOtp, server.lastOtp(me().mobile));
        app.click(R.id.btnSubmit);
        assertDialogShows("Your password has been changed successfully.");
        ok();
        assertTrue(app.current instanceof Activity_Login);
        // Login with the new password proves the server stored it.
        login("retailer3", password, me().mobile);
        assertTrue(app.current instanceof Activity_WalletTopUp);
    }

    @Test
    public void firstStepRefusesShortMobileAndWrongPin() {
        openAccountRow(1);
        // Nine digits, one short.
        app.type(R.id.etEnterMobileNo, me().mobile.substring(0, 9));
        app.type(R.id.etEnterPinNo, me().smsPin);
        app.click(R.id.btnSubmit);
        assertEquals("MobileNo cannot be less than 10 digits.", app.toast());
        app.type(R.id.etEnterMobileNo, me().mobile);
        // An extra digit makes the PIN wrong, and the screen stays on the first step with a toast.
        app.type(R.id.etEnterPinNo, me().smsPin + "1");
        app.click(R.id.btnSubmit);
        assertEquals("Enter Correct Pin Number.", app.toast());
    }

    @Test
    public void newPasswordRulesAndWrongOtp() {
        openAccountRow(1);
        firstStep(R.id.etEnterMobileNo, R.id.etEnterPinNo, R.id.btnSubmit);
        // Each case is new password, confirmation and expected toast, and each breaks one rule: a
        // leading 0, under 10 characters, a space, or a mismatch.
        String[][] cases = {
                {"0Joshi@2025", "0Joshi@2025", "Password cannot start with 0."},
                {"Joshi@25", "Joshi@25", "Password Required Minimum 10 Characters"},
                {"Joshi @2025", "Joshi @2025", "Space not allowed in password"},
                {"Joshi@2025", "Joshi@2024", "Password does not match"}};
        // Any OTP will do here, since each rule case is refused with a toast.
        app.type(R.id.etEnterOtp, "123456");
        for (String[] c : cases) {
            app.type(R.id.etEnterNewPassword, c[0]);
            app.type(R.id.etConfirmPassword, c[1]);
            app.click(R.id.btnSubmit);
            assertEquals(c[2], app.toast());
        }
        String otp = server.lastOtp(me().mobile);
        // The last case left "Joshi@2025" as the new password, so matching confirmation lets the
        // request reach the OTP check.
        app.type(R.id.etConfirmPassword, "Joshi@2025");
        // Picks an OTP that differs from the one sent, so the server must answer Invalid OTP.
        app.type(R.id.etEnterOtp, otp.equals("123456") ? "654321" : "123456");
        app.click(R.id.btnSubmit);
        assertDialogShows("Invalid OTP.");
    }

    @Test
    public void changedSmsPinIsAskedNextTime() {
        openAccountRow(5);
        firstStep(R.id.etChangeMobileNo, R.id.etChangePinNo, R.id.btnSubmitData);
        assertTrue(app.current instanceof Activity_Change_SmsPin_OTP);
        String old = me().smsPin;
        String pin = old.equals("9753") ? "8642" : "9753";
        // A leading 0 is refused even with a valid OTP.
        app.type(R.id.etNewPin, "0" + pin);
        app.type(R.id.etChangePinOtp, server.lastOtp(me().mobile));
        app.click(R.id.btnSubmitPin);
        assertEquals("SmsPin cannot start with 0.", app.toast());
        app.type(R.id.etNewPin, pin);
        app.click(R.id.btnSubmitPin);
        assertDialogShows("Your SMS PIN has been changed successfully.");
        ok();
        assertTrue(app.current instanceof Activity_Login);

        // After the change, the old PIN no longer passes the first step.
        openAccountRow(5);
        app.type(R.id.etChangeMobileNo, me().mobile);
        app.type(R.id.etChangePinNo, old);
        app.click(R.id.btnSubmitData);
        assertEquals("Enter Correct Pin Number.", app.toast());
    }

    @Test
    public void changedMobileWithResentOtpLogsInNextTime() {
        openAccountRow(2);
        firstStep(R.id.etEnterMobileNo, R.id.etEnterPinNo, R.id.btnSubmit);
        assertTrue(app.current instanceof Activity_Change_Mobile_OTP);
        // Resend sends another OTP, and lastOtp below reads the newest one, which the change then
        // accepts.
        app.click(R.id.tvResendOtp);
        assertDialogShows(OTP_SENT);
        ok();
        String mobile = me().mobile.equals("9000054321") ? "9000012345" : "9000054321";
        // Nine digits, refused before the request.
        app.type(R.id.etEnterNewMobileNo, mobile.substring(0, 9));
        app.type(R.id.etEnterOtp, server.lastOtp(me().mobile));
        app.click(R.id.btnSubmit);
        assertEquals("MobileNo cannot be less than 10 digits.", app.toast());
        app.type(R.id.etEnterNewMobileNo, mobile);
        app.click(R.id.btnSubmit);
        assertDialogShows("Your mobile number has been changed successfully.");
        ok();
        assertEquals(mobile, me().mobile);
        // Login with the new mobile shows the server now sends the login OTP there.
        login("retailer3", me().password, mobile);
        assertTrue(app.current instanceof Activity_WalletTopUp);
    }

    @Test
    public void changedEmailNeedsANewAddress() {
        openAccountRow(3);
        firstStep(R.id.etEnterMobileNo, R.id.etEnterPinNo, R.id.btnSubmit);
        assertTrue(app.current instanceof Activity_Change_Email_OTP);
        String old = me().email;
        String email = old.equals("meena.joshi@example.com") ? "retailer3@example.com" : "meena.joshi@example.com";
        app.type(R.id.etEnterOldEmailId, old);
        // New email equal to old is refused locally.
        app.type(R.id.etEnterNewEmailId, old);
        app.type(R.id.etEnterOtp, server.lastOtp(me().mobile));
        app.click(R.id.btnSubmit);
        assertEquals("OLD Email And New Email Can Not Be Same", app.toast());
        app.type(R.id.etEnterNewEmailId, email);
        app.click(R.id.btnSubmit);
        assertDialogShows("Your Email Address Successfully Changed");
        assertEquals(email, me().email);
    }

    @Test
    public void forgotPasswordAnswersFromServer() {
        app.launch();
        app.click(R.id.btnForgotPassword);
        app.settle(2000);
        assertTrue(app.current instanceof Activity_Forgot_Password);
        // Five digits.
        app.type(R.id.etMobileNo, "98765");
        app.click(R.id.btnSubmit);
        assertEquals("MobileNo cannot be less than 10 digits.", app.toast());
        app.type(R.id.etMobileNo, "9999999999");
        app.click(R.id.btnSubmit);
        // A ten-digit number with no member gets the server's message.
        assertDialogShows("Mobile number is not registered.");
        ok();
        String before = me().password;
        app.type(R.id.etMobileNo, me().mobile);
        app.click(R.id.btnSubmit);
        assertDialogShows("Your new password has been sent to your registered mobile number.");
        // Forgot password replaces the stored password on the server.
        assertNotEquals(before, me().password);
    }

    /**
     * Shadow of the FingerprintManager, used to set whether hardware exists and how many
     * fingerprints are enrolled.
     */
    private static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    @Test
    public void fingerprintLoginScreenRunsOnTheFingerprintShadow() {
        app.launch();
        // By default the login screen hides the touch ID button.
        assertEquals(View.GONE, app.current.findViewById(R.id.btnLoginWithTouchId).getVisibility());
        Context context = RuntimeEnvironment.getApplication();
        Intent screen = new Intent(context, Activity_Fingureprint_Login.class);
        // The fingerprint feature is declared, so the screen goes on to check the hardware.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints().setIsHardwareDetected(false);
        // The screen is reopened after each shadow change so it checks again on creation, passing
        // first the sensor check, then enrolment, then lock-screen security.
        app.open(screen);
        assertEquals("Your Device does not have a Fingerprint Sensor", ((TextView) app.current.findViewById(R.id.errorText)).getText().toString());
        fingerprints().setIsHardwareDetected(true);
        app.open(screen);
        assertEquals("Register at least one fingerprint in Settings", ((TextView) app.current.findViewById(R.id.errorText)).getText().toString());
        fingerprints().setDefaultFingerprints(1);
        // Fingerprints are enrolled but the keyguard is not secure, which leaves only the
        // lock-screen message.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        app.open(screen);
        assertEquals("Lock screen security not enabled in Settings", ((TextView) app.current.findViewById(R.id.errorText)).getText().toString());
    }
}
