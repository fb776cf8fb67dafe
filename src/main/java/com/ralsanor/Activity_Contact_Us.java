/*
 * Shows the website, email and phone number for contacting the service, taking them from a local
 * cache or from the server. onCreate first loads fallback values from the "DetailPref" store. If
 * the "ContactPref" preferences file exists, the cached values are shown. If not,
 * fetchContactDetails runs the request on a worker thread and posts message 1 and then message 2
 * to the handler on the main thread. The worker writes the shared response field before sending
 * message 2, and the handler reads it only then, so that order of steps must be kept.
 */
package com.ralsanor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.Utils.RequestBuilder2;

import java.io.File;
import java.util.HashMap;

public class Activity_Contact_Us extends AppCompatActivity {
    /**
     * website, email and contactNo are the fallbacks from "DetailPref". They are shown when the
     * server answers with STCODE 1 or with any code the handler does not recognise.
     */
    private String website, email, contactNo, code = "";
    private com.ralsanor.Utils.AepsUtils utils;
    private TextView contactNoView, websiteView, emailView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String prefName = "ContactPref";
    /**
     * Written by the worker thread in fetchContactDetails and read by the handler when it gets
     * message 2. It stays null until the first request returns.
     */
    private HashMap<String, String> response = null;
    /**
     * Values cached under prefName after a successful fetch. They are shown instead of fetching
     * whenever the cache file exists.
     */
    private String soapWebsite = "", soapEmail = "", soapContactNo = "";
    private Thread thread;
    private Message message;
    private Dialog progressDialog = null;
    /**
     * Filled from the first and second elements that getMobileAndPin returns, and passed unchanged
     * to getContactUsDetails.
     */
    private String apiUrl = "", apiToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__contact__us);
        // Must run before the rest of onCreate, because it creates utils, which is used to read
        // credentials, and looks up the three TextViews that both branches below write to.
        initViews();
        // The first callback fades the image from fully visible to invisible while shrinking it
        // from 1.5x to normal size. The second callback does nothing.
        a.a.a.b_2.a().a(new a.a.a.b.a_2(R.color.colorAccent, R.color.colorAccent) {
            @Override
            public void a(a.a.a.a.a_2 skingFrameLayout, ImageView imageView) {
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f), ObjectAnimator.ofFloat(imageView, "scaleX", 1.5f, 1f), ObjectAnimator.ofFloat(imageView, "scaleY", 1.5f, 1f));
                animSet.setInterpolator(new AccelerateInterpolator());
                animSet.setDuration(e / 4 * 2).start();
            }

            @Override
            public void b(a.a.a.a.a_2 skingFrameLayout, ImageView imageView) {
            }
        }).a(this, null);

        // If any read fails, all four fallbacks are reset to "", so the screen shows blank fields
        // rather than a mix of old and missing values.
        try
        {
            String prefsKey = com.ralsanor.Utils.AepsUtils.getPrefsPassword(this);
            SharedPreferences prefs = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b("DetailPref").a(prefsKey).a();
            website = prefs.getString("WEBSITEURL", "").toString();
            email = prefs.getString("EMAILID", "").toString();
            contactNo = prefs.getString("ContactNo", "").toString();
            code = prefs.getString("CODE", "").toString();
        } catch (Exception ex) {
            website = "";
            email = "";
            contactNo = "";
            code = "";
            ex.printStackTrace();
        }

        String[] creds = utils.getMobileAndPin(this);
        this.apiUrl = creds[0];
        this.apiToken = creds[1];

        // Whether this file exists decides the path. If it is present, cached values are displayed
        // at once. If it is absent, the details are requested from the server and the views stay
        // empty until the handler fills them.
        String filePath = "/data/data/" + getApplicationContext().getPackageName() + "/shared_prefs/" + prefName + ".xml";
        File prefFile = new File(filePath);
        if (prefFile.exists()) {
            prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
            soapWebsite = prefs.getString("SOAPWEBSITEURL", "");
            soapEmail = prefs.getString("SOAPEMAILID", "");
            soapContactNo = prefs.getString("SOAPCONTACTNO", "");

            // The values read from this store replace the three read just above. If it throws, all
            // three become "" before they are displayed.
            try
            {
                String prefsKey = com.ralsanor.Utils.AepsUtils.getPrefsPassword(this);
                SharedPreferences prefs2 = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b(prefName).a(prefsKey).a();
                soapWebsite = prefs2.getString("SOAPWEBSITEURL", "").toString();
                soapEmail = prefs2.getString("SOAPEMAILID", "").toString();
                soapContactNo = prefs2.getString("SOAPCONTACTNO", "").toString();
            } catch (Exception ex) {
                soapWebsite = "";
                soapEmail = "";
                soapContactNo = "";
                ex.printStackTrace();
            }

            websiteView.setText(soapWebsite);
            emailView.setText(soapEmail);
            contactNoView.setText(soapContactNo);
        } else {
            fetchContactDetails();
        }
    }

    private void initViews() {
        utils = new com.ralsanor.Utils.AepsUtils();
        contactNoView = (TextView) findViewById(R.id.tvContactNo);
        websiteView = (TextView) findViewById(R.id.tvWebsite);
        emailView = (TextView) findViewById(R.id.tvEmail);
    }

    /**
     * Created without a Looper during field initialisation, which happens on the main thread when
     * the activity is constructed. That is why handleMessage may touch views and dialogs. what 1
     * opens the progress dialog and what 2 processes the response.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_Contact_Us.this);
                progressDialog.show();
            }

            // The dialog is dismissed only if it is still showing, so a dialog that has already
            // closed is left alone.
            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The reply is accepted only when its OldSessionKey matches the stored new
                // freshness key, ignoring case. On a match the key pair is saved and STCODE is
                // acted on. Otherwise an authentication alert is shown and the text fields keep
                // whatever they held.
                String OldSessionKey = response.get("OldSessionKey");
                String NewSessionKey = response.get("NewSessionKey");
                String existingKey = utils.getNewFreshnessKey(Activity_Contact_Us.this);

                if (existingKey.equalsIgnoreCase(OldSessionKey)) {
                    utils.saveFreshnessKeys(Activity_Contact_Us.this, OldSessionKey, NewSessionKey);
                    int stcode = Integer.parseInt(response.get("STCODE"));

                    // For example, STCODE "0" caches and displays the server values. "1" or an
                    // unlisted code such as "5" shows the DetailPref fallbacks. "-2" shows the
                    // server's STMSG in a session-expired alert. "77" opens the server-down
                    // dialog.
                    if (stcode == 0) {
                        String websiteurl = response.get("WebSiteUrl").toString();
                        String emailid = response.get("EmailID").toString();
                        String contactno = response.get("ContactNo").toString();
                        String prefsKey = utils.getPrefsKey(Activity_Contact_Us.this);
                        prefs = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b(prefName).a(prefsKey).a();
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("SOAPWEBSITEURL", websiteurl);
                        prefsEditor.putString("SOAPEMAILID", emailid);
                        prefsEditor.putString("SOAPCONTACTNO", contactno);
                        // commit writes synchronously before the views are updated, so the values
                        // are stored even if the activity is then closed.
                        prefsEditor.commit();

                        websiteView.setText(websiteurl);
                        emailView.setText(emailid);
                        contactNoView.setText(contactno);
                    } else if (stcode == 1) {
                        websiteView.setText(website);
                        emailView.setText(email);
                        contactNoView.setText(contactNo);
                    } else if (stcode == -2) {
                        String stmsg = response.get("STMSG");
                        utils.showLoginAlertOk("Session Expired", "", stmsg, Activity_Contact_Us.this, R.drawable.session_expired_icon);
                    } else if (stcode == 77) {
                        utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Contact_Us.this);
                    } else {
                        websiteView.setText(website);
                        emailView.setText(email);
                        contactNoView.setText(contactNo);
                    }
                } else {
                    utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Contact_Us.this, R.drawable.access_denied_icon);
                }
            }
        }
    };

    /**
     * The worker sends message 1 before the blocking request so the dialog appears while it waits.
     * Each send uses a new Message because a queued Message must not be reused. Message 2 is sent
     * only after response is assigned.
     */
    private void fetchContactDetails() {
        try {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                    utils.getOldFreshnessKey(Activity_Contact_Us.this);
                    String newfreshnessKey = utils.getNewFreshnessKey(Activity_Contact_Us.this);
                    response = RequestBuilder2.getContactUsDetails(apiUrl, apiToken, newfreshnessKey);

                    message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            });
            thread.start();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen and then still passes the event to super, so the default
        // back handling also runs.
        if (keyCode == event.KEYCODE_BACK) {
            utils.navigateToHome(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_settings, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean ret = false;
        switch (item.getItemId()) {
            // The home item consumes the click and goes to the home screen. All other items fall
            // through to the default handling.
            case R.id.action_home:
                ret = true;
                utils.navigateToHome(this);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
