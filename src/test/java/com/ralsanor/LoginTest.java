/*
 * Checks the launcher's login screen without a server: empty fields are refused with a toast, the
 * user name first and then the password.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void launcherShowsLoginAndAsksForUserName() {
        assertTrue(app.launch() instanceof Activity_Login);
        // With both fields empty, the user-name check fires first; once a name is typed, the same
        // button reports the missing password.
        app.click(R.id.btnValidateLogin);
        assertEquals("Enter User Name", app.toast());
        app.type(R.id.etUsername, "someone");
        app.click(R.id.btnValidateLogin);
        assertEquals("Enter Password", app.toast());
    }
}
