/*
 * Shows the account menu, a list of seven labelled entries with icons, and opens a screen for each
 * entry. Entry 4 instead sends a request on a worker thread: the thread posts message 1 to
 * uiHandler to show a progress dialog, stores RequestBuilder2's reply in responseMap, then posts
 * message 2. uiHandler then checks the freshness keys and status code on the main thread.
 * workerThread, pendingMessage and responseMap are shared by the two threads.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.AccountAdapter;

import java.util.HashMap;

public class Activity_MyAccount extends android.support.v7.app.AppCompatActivity {

	/**
	 * Icon order matches the positions of the My_Account string array given to AccountAdapter;
	 * indexes 4 and 5 use the same icon.
	 */
	private static final Integer[] menuIcons = {
			R.mipmap.ic_white_view_profile_icon,
			R.mipmap.ic_white_change_password_icon,
			R.mipmap.ic_white_mibile_icon,
			R.mipmap.ic_white_email,
			R.mipmap.ic_white_smspin,
			R.mipmap.ic_white_smspin,
			R.mipmap.ic_white_bank_icon
	};

	private AepsUtils sessionUtils;
    private ListView accountList;
	private Dialog progressDialog = null;
	private Thread workerThread;
	private Message pendingMessage;
	private HashMap<String, String> responseMap = null;
	private String authId = "";
	private String authToken = "";
	/**
	 * Set to "4" in onCreate and sent as the request type when entry 4 is tapped.
	 */
	private String menuType = "";
	private String[] menuLabels = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		bindViews();
		// Element 0 becomes authId, which is sent as the request's id.
		String[] loginData = sessionUtils.getMobileAndPin(this);
		authId = loginData[0];
		authToken = loginData[1];
		menuType = "4";
		this.menuLabels = this.getResources()
							.getStringArray(R.array.My_Account);
		AccountAdapter adapter = new AccountAdapter(
								Activity_MyAccount.this,
								this.menuLabels,
								menuIcons);
		accountList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		this.accountList.setOnItemClickListener(new ListView.
						                       OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Each position opens one screen, except position 4, which starts the background
                // request.
                if (position == 0) {
                    Intent profileIntent = new Intent(
                            Activity_MyAccount.this,
                            Activity_ViewProfile.class);
                    startActivity(profileIntent);
                }
                if (position == 1) {
                    Intent rIntent = new Intent(
                            Activity_MyAccount.this,
                            Activity_RChange_Password.class);
                    startActivity(rIntent);
                }
				if (position == 2) {
                    Intent mobileIntent = new Intent(
                            Activity_MyAccount.this,
                            Activity_Change_Mobile_Number.class);
                    startActivity(mobileIntent);
                }
				if (position == 3) {
                    Intent emailIntent = new Intent(
                            Activity_MyAccount.this,
                            Activity_Change_Email_Address.class);
                    startActivity(emailIntent);
                }
				if (position == 4) {
					// A new request starts only when no earlier worker is still running, so
					// repeated taps don't send overlapping requests.
					if (workerThread == null || !workerThread.isAlive()) {
						loadAccountDetails();
					}
                }
				if (position == 5) {
                    Intent spinIntent = new Intent(
                            Activity_MyAccount.this,
                            Activity_Change_SmsPin.class);
                    startActivity(spinIntent);
                }
				if (position == 6) {
                    Intent intent = new Intent(
                            Activity_MyAccount.this,
                            Activity_View_Self_Bank_List.class);
                    startActivity(intent);
                }
			}
		});
	}

	/**
	 * Created on the main thread as the activity is built, so handleMessage runs there and may
	 * show dialogs; messages are handled in the order sent, so 1 comes before 2.
	 */
	private Handler uiHandler = new Handler(){
	
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message message) {
			if(message.what == 1){
				progressDialog = sessionUtils.createProgressDialog("Wait",
						"Processing your request...",
						Activity_MyAccount.this);
				progressDialog.show();
			} if(message.what == 2){
			  if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			  }
			  // responseMap is assigned before message 2 is sent, so it holds this request's reply
			  // here.
			  String oldFreshnessKey = responseMap.get("OldSessionKey");
			  String newFreshnessKey = responseMap.get("NewSessionKey");
			  String sessionKey = sessionUtils.getNewFreshnessKey(
					  Activity_MyAccount.this
			  );
			  // The reply's OldSessionKey must equal the stored new key, ignoring case, before the
			  // keys are saved and STCODE is used; otherwise the authentication failure dialog
			  // appears.
			  boolean validationFinish = sessionKey.equalsIgnoreCase(oldFreshnessKey);
			  if(validationFinish){
			      sessionUtils.saveFreshnessKeys(
				    	         Activity_MyAccount.this,
				                 oldFreshnessKey,
                                 newFreshnessKey
				   );
			      int responseCode = Integer.parseInt(responseMap.get("STCODE"));
			      String statusMessage = responseMap.get("STMSG");
				  // STCODE 0 shows the logout dialog with the server message; 1 and unlisted codes
				  // show a plain status dialog; -2 session expired; 77 server down.
				  if (responseCode == 0) {
					sessionUtils.showLogoutDialog(
					  	statusMessage, Activity_MyAccount.this
				     );
				  }  else if (responseCode == 1) {
                      sessionUtils.showStatusDialog(statusMessage,
                              Activity_MyAccount.this);
                   } else if (responseCode == -2) {
					  sessionUtils.showLoginAlertOk(
						        "Session Expired", "",
						         statusMessage,
						         Activity_MyAccount.this,
								 R.drawable.session_expired_icon);
				  } else if (responseCode == 77) {
                      sessionUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.",
                              Activity_MyAccount.this);
                  } else {
					sessionUtils.showStatusDialog(statusMessage,
							Activity_MyAccount.this);
				  }
				} else {
				sessionUtils.showLoginAlertOk(
							"Error", "",
							"Authnetication Failed!!!",
							Activity_MyAccount.this,
							R.drawable.access_denied_icon);
					}
				}
			}
		};

	
	/**
	 * Each call makes a new Thread, and a new Message for each send, since a Message already
	 * queued can't be sent again.
	 */
	private void loadAccountDetails() {
		try {
			workerThread = new Thread(new Runnable() {
			public void run() {
				
				pendingMessage = new Message();
				pendingMessage.what = 1;
				uiHandler.sendMessage(pendingMessage);				
				String old =sessionUtils.getOldFreshnessKey(Activity_MyAccount.this);
				String newFreshnessKey = sessionUtils.getNewFreshnessKey(
						Activity_MyAccount.this
				);
				// A blocking call made on the worker thread; the reply map reaches uiHandler only
				// through message 2.
				responseMap = RequestBuilder2
						.fetchResponseMap(authId,
								menuType,
								newFreshnessKey);
				pendingMessage = new Message();
				pendingMessage.what = 2;
				uiHandler.sendMessage(pendingMessage);
			   }
		    });
			workerThread.start();
			} catch (Exception e) {
			 }		
		}

	
	private void bindViews() {
		sessionUtils = new AepsUtils();
        accountList = (ListView) findViewById(R.id.lvAccountList);
	}	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the home screen through AepsUtils, and the event is still passed to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sessionUtils.navigateToHome(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()){
		   case R.id.action_home:
                sessionUtils.navigateToHome(this);
			    handled = true;
			    break;
		    default:
			    handled = super.onOptionsItemSelected(item);
			    break;
	    }
		return handled;
	}
}
