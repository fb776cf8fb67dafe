/*
 * Opens the web-based money transfer page in a WebView for the logged-in user. onCreate gets the
 * page URL and the stored mobile number and SMS password through AepsUtils, and reads a unique log
 * ID from the encrypted login preferences. It packs all three into one JSON object, sets that as a
 * MobileSession cookie for the page URL, and then loads the page. initViews must run first,
 * because the URL lookup, the credential lookup and configureWebView all use the utils and webView
 * fields it sets. Both the back key and the home menu item send the user home through AepsUtils.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;

import java.util.HashMap;

public class Activity_Money_Transfer extends AppCompatActivity {

	// Controls
	private WebView webView;

	// Helper class
	@SuppressLint("NewApi")
	private AepsUtils utils;

	// Local Variables
	private String mobileNumber = "";
	private String password = "";
	private String defaultPin = "123456";

	private String uniqueLogId = "";
	private String mobileNo = "";
	private String smsPassword = "";

	private static String unusedPrefix = "";
	private static String webUrl = unusedPrefix+"";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__money__transfer);

		initViews();
		// webUrl is static, so each onCreate overwrites it. It must be assigned before the cookie
		// is set and the page is loaded, since both calls use it.
		webUrl = utils.getMoneyTransferUrl(this);

		// getMobileAndPin returns the mobile number at index 0 and the SMS password at index 1.
		String[] credentials = utils.getMobileAndPin(Activity_Money_Transfer.this);
		mobileNo = credentials[0];
		smsPassword = credentials[1];

		try
		{
			String encryptionKey = utils.getPrefsKey(Activity_Money_Transfer.this);
			SharedPreferences sharedPrefs = new b.a.a.a.a.b_2()
					.a(MyApp.getInstance())
					.a(true)
					.b(true)
					.b("KeyLoginDetails")
					.a(encryptionKey)
					.a();
			// If building or reading the preferences throws, the catch leaves uniqueLogId empty.
			// The screen still loads, with an empty UniqueLogID in the cookie.
			uniqueLogId = sharedPrefs.getString("UNIQUELOGID", "").toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			uniqueLogId = "";
		}

		// Create JSON request
		String jsonCredentials="";
		try {
			// Builds {"MobileNo":…, "SMSPWD":…, "LoginInfo":{"MemberDetail":{"UniqueLogID":…}}}.
			// If any put fails, jsonCredentials stays "" and the cookie becomes just
			// "MobileSession=".
			org.json.JSONObject credentialsJson = new org.json.JSONObject();
			credentialsJson.put("MobileNo", mobileNo);
			credentialsJson.put("SMSPWD", smsPassword);
			
			org.json.JSONObject uniqueIdJson = new org.json.JSONObject();
			uniqueIdJson.put("UniqueLogID", uniqueLogId);
			
			org.json.JSONObject memberDetail= new org.json.JSONObject();
			memberDetail.put("MemberDetail",uniqueIdJson);
			
			
			credentialsJson.put("LoginInfo",memberDetail);
			jsonCredentials = credentialsJson.toString();
		} catch (Exception e) {
			e.printStackTrace();

		}

		configureWebView();

		HashMap<String, String> cookieJar = new HashMap<String,String>();

		String cookie = "MobileSession="+jsonCredentials;

		// The cookie is stored for webUrl before loadUrl, so the first request for the page
		// already carries the session JSON.
		CookieManager.getInstance().setCookie(webUrl, cookie);
		webView.loadUrl(webUrl);  
	}

	private void configureWebView() {

		// Installs the client below so that page load errors appear as toasts. Without it, the
		// WebView's default link handling would apply.
		webView.setWebViewClient(new MoneyTransferWebViewClient());

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// The page depends on JavaScript and DOM storage. The application cache is turned off, and
		// wide viewport with overview mode fits the page to the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings
				.setLoadWithOverviewMode(true);
		webSettings
				.setSupportZoom(true);
		webSettings
				.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(false);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.webviewmoneytransfer);

		utils=new AepsUtils();
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// The back key first sends the user home, then still passes the event to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			utils.navigateToHome(Activity_Money_Transfer.this);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_home:
			utils.navigateToHome(Activity_Money_Transfer.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Most callbacks defer to the default WebViewClient behaviour. Only a load error is surfaced,
	 * as a short toast that includes the error description.
	 */
	public class MoneyTransferWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(Activity_Money_Transfer.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){

			super.onReceivedSslError(view, handler, error);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}


		@Override
		public void onLoadResource (WebView view, String url) {
			super.onLoadResource(view, url);

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			url.trim();
			super.onPageFinished(view, url);
		}
	}
}
