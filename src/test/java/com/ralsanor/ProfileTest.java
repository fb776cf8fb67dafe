/*
 * Tests the profile screens reached from My Account row 0: viewing the profile, editing it with
 * city, birth date and avatar, and refusing an edit that is empty or unchanged. openAccountRow,
 * me(), ok and assertDialogShows come from AccountScreens, and the member's stored fields in
 * server state serve as the expected values. First names switch between two values, so each run
 * makes a real change to the same state.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsanor.CarouselPicker.CarouselPicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountScreens {

    /**
     * Visible text of a TextView on the current screen.
     */
    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    @Test
    public void updatedProfileShowsOnTheViewScreen() {
        openAccountRow(0);
        assertTrue(app.current instanceof Activity_ViewProfile);
        app.settle(2000);
        // The name line joins first, middle and last name with single spaces and puts the member
        // code in parentheses with no space before it.
        assertEquals(me().firstName + " " + me().middleName + " " + me().lastName + "(MemberCode:RT1003)", text(R.id.tvFirstname));
        assertEquals(me().firm, text(R.id.tvFirmname));
        // Kept so the test can later send BACK to this very screen and return to it.
        Activity view = app.current;

        app.click(R.id.ivEdit);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_RUpdate_Profile);
        Spinner cities = (Spinner) app.current.findViewById(R.id.searchSpnCity);
        // The profile, then the city list, arrive after the screen opens.
        for (int i = 0; i < 100 && cities.getAdapter() == null; i++) app.settle(100);
        assertEquals(me().lastName, text(R.id.etLastName));
        // One spinner entry per server city.
        assertEquals(server.state.cities.size(), cities.getAdapter().getCount());

        // Switches between two names, so the stored name always changes whatever the last run
        // left.
        String first = me().firstName.equals("Meenakshi") ? "Meena" : "Meenakshi";
        app.type(R.id.etFirstName, first);
        app.type(R.id.etAddress, "21 Fateh Sagar Road");
        // Position 1 must map to Kota for the check on me().city below, so this depends on the
        // server's city order.
        cities.setSelection(1);
        app.click(R.id.etBirthDate);
        DatePickerDialog picker = (DatePickerDialog) app.current.getFragmentManager().findFragmentByTag("DatePicker");
        // The month argument is zero-based: 2 means March, giving 1990-03-05 once OK is pressed.
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getDialog().findViewById(R.id.ok).performClick();
        assertEquals("1990-03-05", text(R.id.etBirthDate));
        app.click(R.id.profile_image);
        CarouselPicker carousel = (CarouselPicker) ShadowDialog.getLatestDialog().findViewById(R.id.carousel);
        // Item 2 is stored as avatar-03, so the avatar names count from 1.
        carousel.setCurrentItem(2);
        ok();

        app.click(R.id.btnSubmit);
        assertDialogShows("Your profile has been updated successfully.");
        ok();
        assertEquals(first, me().firstName);
        assertEquals("Kota", me().city);
        assertEquals("avatar-03", me().photo);

        // Back from the profile screen to My Account, and View profile again
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The driver's current screen is set by hand because BACK was delivered straight to the
        // activity.
        app.current = view;
        app.settle(3000);
        // View profile reloads from the server, so the new first name appears only if the update
        // was stored.
        shadowOf((ListView) app.current.findViewById(R.id.lvAccountList)).performItemClick(0);
        app.settle(5000);
        assertEquals(first + " " + me().middleName + " " + me().lastName + "(MemberCode:RT1003)", text(R.id.tvFirstname));
        app.click(R.id.ivEdit);
        app.settle(5000);
        // The edit screen refills birth date and address from the saved profile, which shows that
        // both were sent.
        assertEquals("1990-03-05", text(R.id.etBirthDate));
        assertEquals("21 Fateh Sagar Road", text(R.id.etAddress));
    }

    @Test
    public void nameOnlyUpdateKeepsTheCity() {
        String city = me().city;
        openAccountRow(0);
        app.click(R.id.ivEdit);
        app.settle(5000);
        Spinner cities = (Spinner) app.current.findViewById(R.id.searchSpnCity);
        for (int i = 0; i < 100 && cities.getAdapter() == null; i++) app.settle(100);
        // Extra settle lets the loaded profile finish filling the form before anything is typed.
        app.settle(500);
        app.type(R.id.etFirstName, me().firstName.equals("Meenakshi") ? "Meena" : "Meenakshi");
        app.click(R.id.btnSubmit);
        assertDialogShows("Your profile has been updated successfully.");
        // Only the name changed, so the stored city must stay as it was.
        assertEquals(city, me().city);
    }

    @Test
    public void unchangedOrIncompleteProfileIsNotSent() {
        openAccountRow(0);
        app.click(R.id.ivEdit);
        app.settle(5000);
        String first = text(R.id.etFirstName);
        // An empty first name trips the required-field toast. Restoring the loaded value then
        // trips the nothing-changed check, so both refusals happen before any update is sent.
        app.type(R.id.etFirstName, "");
        app.click(R.id.btnSubmit);
        assertEquals("Enter First Name.", app.toast());
        app.type(R.id.etFirstName, first);
        app.click(R.id.btnSubmit);
        assertEquals("Please Update Any One Item", app.toast());
    }
}
