/*
 * Shows the member's profile: name with member code, firm, mobile number and email. onCreate reads
 * the user id and token, then starts loadProfileAsync, whose worker thread posts message 1 so
 * profileHandler shows a progress dialog, fetches the profile through RequestBuilder2 into the
 * profileResponse field, and posts message 2. On message 2 the handler accepts the reply only when
 * its OldSessionKey equals the stored freshness key; it then saves the new key pair and either
 * fills the views from the reply or falls back to showSavedProfile, which reads values kept in
 * preferences. Email and alias also come from those preferences, and the edit icon opens the
 * profile update screen.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.ItemHolderContract;
import com.ralsanor.presenter.ItemHolderPresenter;
import com.ralsanor.presenter2.SettingsPresenter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class Activity_ViewProfile extends android.support.v7.app.AppCompatActivity implements 
ItemHolderContract.ItemHolderPresenterMarker
{

	private ImageView logoView, editButton ;
	private CircleImageView userImage;
	private TextView firstNameView, firmNameView, mobileView,emailView, aliasView;
	/**
	 * Both are set in onCreate before loadProfileAsync starts, because the worker thread reads
	 * them to build the request.
	 */
	private String userId = "", userToken = "";
	private String  newAlias = "", alias= "";
	private Dialog progressDialog  = null,  waitDialog;
	private String   upi = "",email = "";
	private AepsUtils utils;
	private String deviceId ="";

	private HashMap<String, String>  sessionResponse = null;
	/**
	 * Written by the worker thread and read by profileHandler only after message 2, which is sent
	 * after the assignment.
	 */
	private HashMap<String, String>  profileResponse = null;

	private Thread profileThread;

	/**
	 * A new Message is created for each send, because a Message that is still queued cannot be
	 * sent again.
	 */
	private Message uiMessage, workerMessage;
	private String appVersion = "";
	private ItemHolderContract.ItemHolderView presenter;

	private final FragmentStateHolder presenterFactory =
			new FragmentStateHolder(getFragmentManager(), Activity_ViewProfile.class.getName());

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_profile);

		initViews();
		initPresenter();
		// Element 0 is sent as the user id and also shown as the mobile number; element 1 is sent
		// as the token.
		String[] array = utils.getMobileAndPin(Activity_ViewProfile.this);
		userId = array[0];
		userToken = array[1];

		// The request runs on its own thread, so the preference reads below do not wait for the
		// network call.
		loadProfileAsync();

		SharedPreferences sharedPrefs;
		try {
			// The preferences are opened with a key from AepsUtils; any exception while opening or
			// reading leaves email, UPI and alias empty.
			String encKey = utils.getPrefsKey(Activity_ViewProfile.this);

			sharedPrefs = new b.a.a.a.a.b_2()
					.a(MyApp.getInstance())
					.a(true).b(true)
					.b("KeyLoginDetails")
					.a(encKey)
					.a();
			upi = sharedPrefs.getString("UPI", "").toString();
			email = sharedPrefs.getString("Email", "").toString();
			alias = sharedPrefs.getString("ALIAS", "").toString();

		} catch (Exception e) {
			e.printStackTrace();
			email = "";
			upi = "";
			alias = "";
		}

		// An empty stored email is shown as a dash.
		if(email.equalsIgnoreCase("") || email.isEmpty() || email == null )
		{
			emailView.setText("-");
		}
		else
		{
			emailView.setText(email);
		}

		// Shows the id at once; showSavedProfile may later replace it with the stored MOBILENO.
		mobileView.setText(userId);
		// Lifts the edit icon above overlapping views so it receives the taps.
		editButton.bringToFront();
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				// The flag is sent as the string "true", not a boolean, so the receiver must read
				// it as a string.
				bundle.putString("FromViewProfile", "true");
				Intent mIntent = new Intent(Activity_ViewProfile.this,Activity_RUpdate_Profile.class);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}
		});
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{

		case R.id.action_home:
			utils.goHome(Activity_ViewProfile.this);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back opens the account screen and finishes this one, and the key still reaches the
		// superclass, so its default handling runs as well.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			startActivity(new Intent(Activity_ViewProfile.this, Activity_MyAccount.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	void initViews()
	{
		utils = new AepsUtils();

		firstNameView = (TextView) findViewById(R.id.tvFirstname);
		firmNameView = (TextView) findViewById(R.id.tvFirmname);
		mobileView = (TextView) findViewById(R.id.tvMobileno);
		emailView =  (TextView) findViewById(R.id.tvEmail);
		logoView = (ImageView) findViewById(R.id.ivUserLogo);
		userImage = (CircleImageView) findViewById(R.id.civUserImage);
		editButton  = (ImageView) findViewById(R.id.ivEdit);

		deviceId = utils.getCsrId(Activity_ViewProfile.this);
		appVersion = utils.getCsrName(Activity_ViewProfile.this);
	}

	private void initPresenter() {
		// Create the presenters on first start, otherwise reattach the stored one
		if (presenterFactory.firstTimeIn2())
		{
		// Mirrors the other screens: the settings presenter takes this activity and the
		// item-holder presenter as its model, and both are stored by class name for later
		// reattachment.
		SettingsPresenter mPresenter = new SettingsPresenter(this);
		ItemHolderPresenter itemHolderPresenter = new ItemHolderPresenter(mPresenter);
		mPresenter.setModel(itemHolderPresenter);

		presenterFactory.putStateByClass(mPresenter);
		presenterFactory.putStateByClass(itemHolderPresenter);
		presenter = mPresenter;
		}
		else
		{
			// On later creations only the settings presenter is fetched, and bindItem points it at
			// this activity instance.
			presenter = (ItemHolderContract.ItemHolderView)presenterFactory
					.getState(SettingsPresenter.class.getName());
			presenter.bindItem(this);
		}
	}
	
	private void showStatusDialog(String message)
	{
		final d.a.a.a_2 builder = new d.a.a.a_2(Activity_ViewProfile.this);

		builder.a("Status");
		builder.b(message);
		// Only when OK is pressed is newAlias copied to the alias view, the alias field and the
		// stored ALIAS value; commit writes synchronously.
		builder.a("OK", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.b();

				aliasView.setText(newAlias.toString());
				alias = newAlias.toString();

				String encKey = utils.getPrefsKey(Activity_ViewProfile.this);

				SharedPreferences.Editor editor = new b.a.a.a.a.b_2()
						.a(MyApp.getInstance())
						.a(true).b(true)
						.b("KeyLoginDetails")
						.a(encKey)
						.a().edit();
				editor.putString("ALIAS", newAlias.toString());
				editor.commit();
			}
		});
		builder.a();
	}

	private Handler sessionHandler = new Handler()
	{
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) 
		{
		
		if(uiMessage.what == 1)
		{
			waitDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_ViewProfile.this);
			waitDialog.show();
		}

		if(uiMessage.what == 2)
		{
			waitDialog.dismiss();
			
			String oldKey =  sessionResponse.get("OldSessionKey");
			String newKey =  sessionResponse.get("NewSessionKey");

			String freshnessKey = utils.getNewFreshnessKey(Activity_ViewProfile.this);

			// The reply counts only if its OldSessionKey matches the held freshness key; the new
			// key pair is saved before the status code is read, so the next request uses
			// NewSessionKey.
			if(freshnessKey.equalsIgnoreCase(oldKey))
			{
					utils.saveFreshnessKeys(Activity_ViewProfile.this, oldKey, newKey);

					// parseInt throws if STCODE is missing or not numeric. Code 0 shows STMSG in
					// the status dialog, -2 a session alert, 77 a fixed message, and 1 or any
					// other code shows STMSG.
					int STCODE = Integer.parseInt(sessionResponse.get("STCODE"));

					if(STCODE == 0)
					{
						String ALIAS = sessionResponse.get("STMSG");
						showStatusDialog(ALIAS);
					}
					else if(STCODE == 1)
					{
						String message = sessionResponse.get("STMSG");
						utils.showMessage(message, Activity_ViewProfile.this);
					}
					else if(STCODE == -2)
					{
						String message = sessionResponse.get("STMSG");
						utils.showLoginAlertOk("Session Expired", "", message, Activity_ViewProfile.this, R.drawable.session_expired_icon);
					}
					else if(STCODE == 77)
					{
						String message = "The server is temporarily unable to process your request. Try again later.";
						utils.showAlert(message, Activity_ViewProfile.this);
					}
					else
					{
						String message = sessionResponse.get("STMSG");
						utils.showMessage(message, Activity_ViewProfile.this);
					}

			}
			else
			{
				utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_ViewProfile.this, R.drawable.access_denied_icon);
			}
			
		}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * uses the main looper and handleMessage may update views.
	 */
	private Handler profileHandler = new  Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			
			if(msg.what == 1)
			{
				progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_ViewProfile.this);
				progressDialog.show();
			}
			
			if(msg.what == 2)
			{
				
				// The progress dialog is dismissed only if message 1 created it and it is still
				// showing.
				if(progressDialog !=null)
				{
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				}
				
				String oldKey =  profileResponse.get("OldSessionKey");
				String newKey =  profileResponse.get("NewSessionKey");
				String freshnessKey = utils.getNewFreshnessKey(Activity_ViewProfile.this);

				if(freshnessKey.equalsIgnoreCase(oldKey))
				{
						utils.saveFreshnessKeys(Activity_ViewProfile.this, oldKey, newKey);

						// Code 0 fills the views from the reply, -2 shows a session-expired alert
						// with the server text, 77 a fixed retry message, and 1 or any other code
						// falls back to the saved profile.
						int STCODE = Integer.parseInt(profileResponse.get("STCODE"));

						if(STCODE == 0)
						{
							String FIRSTNAME = profileResponse.get("FirstName");
							String LASTNAME = profileResponse.get("LastName");
							String BIRTHDATE = profileResponse.get("BirthDate");
							String HOMEADDRESS = profileResponse.get("HomeAddress");
							String CITYNAME = profileResponse.get("CityName");
							String FIRMNAME = profileResponse.get("FirmName");
							String FIRMADDRESS = profileResponse.get("FirmAddress");
							String LATITUDE = profileResponse.get("Latitude");
							String LONGITUDE = profileResponse.get("Longitude");
							String MIDDLENAME = profileResponse.get("MiddleName");
							String AGE = profileResponse.get("Age");
							String PANCARDNO = profileResponse.get("PanCardNo");
							String PHOTO = profileResponse.get("Photo");
							String ADDRESSPROOF = profileResponse.get("AddressProof");
							String IDPROOF = profileResponse.get("IDProof");
							String CITYID = profileResponse.get("CityID");
							String IMGURL = profileResponse.get("ImgURL");

							// The first letter is upper-cased and the middle name sits between
							// spaces: "abc", "d", "e" gives "Abc d e".
							String fullName = FIRSTNAME.substring(0, 1).toUpperCase() + FIRSTNAME.substring(1) + " "+  MIDDLENAME+" " +LASTNAME;
							// This local shadows the userId field, so the field keeps the mobile
							// number; the member code is only displayed.
							String userId = profileResponse.get("MemberCode");

							firstNameView.setText(fullName+"(MemberCode:"+userId+")");
							firmNameView.setText(FIRMNAME);
						}
						else if(STCODE == 1)
						{
							showSavedProfile();
						}
						else if(STCODE == -2)
						{
							String message = profileResponse.get("STMSG");

						   utils.showLoginAlertOk("Session Expired", "", message, Activity_ViewProfile.this, R.drawable.session_expired_icon);
						}
						else if(STCODE == 77)
						{
							String message = "The server is temporarily unable to process your request. Try again later.";
							utils.showAlert(message, Activity_ViewProfile.this);
						}
						else
						{
							showSavedProfile();
						}

				
				}
				else
				{
					utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_ViewProfile.this, R.drawable.access_denied_icon);
				}
			}
		}
		
	};

	private void loadProfileAsync()
	{
		// multi threaded..
		try
		{
			// The surrounding try only covers creating and starting the thread; an exception
			// inside run is not caught there.
			profileThread = new Thread(new Runnable()
			{
				public void run()
				{

					workerMessage = new Message();
					workerMessage.what = 1;
					// Message 1 goes out before the network call, so the progress dialog appears
					// while the request is running.
					profileHandler.sendMessage(workerMessage);

					// make connection and get the response
					utils.prepareSession(Activity_ViewProfile.this);
					String mKey = utils.getNewFreshnessKey(Activity_ViewProfile.this);
					profileResponse = RequestBuilder2.getProfile(userId,userToken, mKey);

					// Sent after profileResponse is assigned, so the handler sees the reply when
					// it reads the field.
					workerMessage = new Message();
					workerMessage.what  = 2;
					profileHandler.sendMessage(workerMessage);
				}
			});
			
			profileThread.start();
		}
		catch(Exception ex){}
	
	}

	/**
	 * Fallback used when the server reports code 1 or an unknown code; it shows the values saved
	 * in preferences instead of the reply.
	 */
	private void showSavedProfile()
	{
		try {

			String encKey = utils.getPrefsKey(Activity_ViewProfile.this);

			SharedPreferences sharedPrefs = new b.a.a.a.a.b_2()
					.a(MyApp.getInstance())
					.a(true).b(true)
					.b("KeyLoginDetails")
					.a(encKey)
					.a();
			String FIRSTNAME = sharedPrefs.getString("FIRSTNAME", "").toString();
			String LASTNAME = sharedPrefs.getString("LASTNAME", "").toString();
			String MIDDLENAME = sharedPrefs.getString("MIDDLENAME", "").toString();
			String FIRMNAME = sharedPrefs.getString("FirmName", "").toString();
			String MOBILENO = sharedPrefs.getString("MOBILENO", "").toString();
			String UPI = sharedPrefs.getString("UPI", "").toString();

			// With an empty stored first name, substring(0, 1) throws, and the catch below shows
			// blank fields instead.
			String fullName = FIRSTNAME.substring(0, 1).toUpperCase()
					+ FIRSTNAME.substring(1) + " " + MIDDLENAME + " "
					+ LASTNAME;

			firstNameView.setText(fullName);
			firmNameView.setText(FIRMNAME);
			mobileView.setText(MOBILENO);

		} catch (Exception e) {
			e.printStackTrace();
			
			String FIRSTNAME = "";
			String LASTNAME = "";
			String MIDDLENAME = "";
			String FIRMNAME = "";
			String MOBILENO = "";
			String UPI = "";

			// With all parts empty the name becomes two spaces, so the name view looks empty.
			String fullName = FIRSTNAME + " "+  MIDDLENAME+" " +LASTNAME;
			firstNameView.setText(fullName);
			firmNameView.setText(FIRMNAME);
			mobileView.setText(MOBILENO);
		}
	}
}
