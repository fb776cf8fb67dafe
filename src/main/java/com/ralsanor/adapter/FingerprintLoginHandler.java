/*
 * Runs fingerprint sign-in on an Activity. startFingerprintAuth hands this object to
 * FingerprintManagerCompat as the callback, and the error, help and failure callbacks write text
 * into the activity's errorText view. On a successful scan it reads the user name and password
 * kept from an earlier login, along with license details from stored preferences. If the license
 * date has passed, it shows a warning instead of logging in. Otherwise a worker thread sends the
 * login request and posts two messages to the handler: the first shows a progress dialog, and the
 * second, on STCODE 0, rewrites the stored login details and session keys and moves to the OTP
 * screen.
 */
package com.ralsanor.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.TextView;

import com.ralsanor.Activity_Login_OTP;
import com.ralsanor.MyApp;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.Utils.UserSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintLoginHandler extends FingerprintManagerCompat.AuthenticationCallback
{
	/**
	 * Must be an Activity that holds an errorText TextView, because the callbacks and the handler
	 * cast it and look views up in it.
	 */
	private Context context;
	private Dialog progressDialog;
	private com.leo.simplearcloader.c_2 loader = null;
	/**
	 * A fresh Message is built for each post because a sent Message belongs to the queue until it
	 * is handled.
	 */
	private Message responseMessage;
	private String spareText1 = "", spareText2 = "", spareText3 = "", spareText4 = "", spareText5 = "", appVersion = "1.2.7.1", licenseType = "";
	/**
	 * Set only by checkLicenseExpiry; when the expiry date cannot be parsed or equals today, it
	 * keeps its last value, which starts as false.
	 */
	private boolean licenseExpired = false;
	/**
	 * Follows SERVICEIDFOUND: "true" sets it, "false" clears it, and any other value leaves the
	 * last one in place.
	 */
	private Boolean authorized = false;
	private String expireDate = "", spareText6 = "", deviceId = "", firmName = "";
	private Thread loginThread;
	/**
	 * Written by the login worker thread and read on the handler's thread once message 2 arrives;
	 * null means the request returned nothing.
	 */
	private HashMap<String, String> responseMap = null;
	/**
	 * Loaded from KeyLoginDetails on a successful scan, sent with the login request, and written
	 * back to the same store after a successful response.
	 */
	private String loginUserName = "", loginPassword = "";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private AepsUtils utils;
	private String logoUrl = "";
	private String serviceIdFound = "";
	
	// what == 1: show the progress dialog, what == 2: handle the login response
	private Handler handler = new Handler()
	{
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg)
		{
			// Built with no Looper argument, the Handler runs on the thread that created this
			// object, so the dialog and alerts are handled there and not on the login worker. The
			// worker posts 1 before 2 to the same queue, so progressDialog exists before message 2
			// dismisses it.
			if(msg.what == 1)
			{
				progressDialog = utils.createProgressDialog("Wait", "Processing your request...", (Activity) context);
				progressDialog.show();
			}
			if (msg.what == 2)
			{
				progressDialog.dismiss();
				// A null map is treated as a slow or lost connection and reported as such in the
				// else branch.
				if (responseMap != null)
				{
					// STCODE must be a decimal integer: 0 logs in, 77 shows a fixed server-busy
					// alert, and 1 or any other code shows the server's STMSG.
					int stCode = Integer.parseInt(responseMap.get("STCODE"));
					if (stCode == 0)
					{
						// Cached preference files from the previous session are removed before the
						// new login is stored; FreshnessPref is recreated below with the new
						// session keys.
						String filePatch = "/data/data/"+ context.getApplicationContext().getPackageName() +"/shared_prefs/DistNewsTicketPref.xml";
						File file = new File(filePatch);
						if(file.exists())
							file.delete();
						
						String filePatch1 = "/data/data/"+ context.getApplicationContext().getPackageName() +"/shared_prefs/CustNewsTicketPref.xml";
						File file1 = new File(filePatch1);
						if(file1.exists())
							file1.delete();
						
						String filePatch2 = "/data/data/"+ context.getApplicationContext().getPackageName() +"/shared_prefs/FreshnessPref.xml";
						File file2 = new File(filePatch2);
						if(file2.exists())
							file2.delete();
						
						UserSession userSession = new UserSession();
						userSession.setMobileNo(responseMap.get("MOBNO"));
						userSession.setSmsPin(responseMap.get("SMSPWD"));
						userSession.setBalance(responseMap.get("BAL"));
						userSession.setDiscount(responseMap.get("DISC"));
						userSession.setFirstName(responseMap.get("FirstName"));
						
						// Each of these keys must be present, because toString on a missing value
						// throws and the handler stops before the new details are stored.
						String memberMobileNo = responseMap.get("MOBNO").toString();
						String mpin = responseMap.get("SMSPWD").toString();
						String disPatternType = responseMap.get("DISCPATTERNTYPE").toString();
						String firstName = responseMap.get("FirstName").toString();
						String middleName = responseMap.get("MiddleName").toString();
						String lastName = responseMap.get("LastName").toString();
						String firmName = responseMap.get("FirmName").toString();
						String memberType = responseMap.get("MemberType").toString();
						String memberId = responseMap.get("MemberID").toString();
						String balance = responseMap.get("BAL").toString();
						String memberUrl = responseMap.get("URL").toString();
						String expiredTime = responseMap.get("ExpiredTime").toString();
						String memberNo = responseMap.get("MemberNo").toString();
						String balInquiryAmt = responseMap.get("BalInquiryAmt").toString();
						String emailId = responseMap.get("Email").toString();
						
						// Deleting the whole file first means that keys from an older login which
						// are not written below do not survive.
						String filePatch3 = "/data/data/"+ context.getApplicationContext().getPackageName() +"/shared_prefs/KeyLoginDetails.xml";
						File file3 = new File(filePatch3);
						if(file3.exists())
							file3.delete();
						
						// The same factor is passed into the preference builder for both stores
						// written below.
						String factor = utils.getPrefsKey((Activity) context);
						
						preferences = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b("KeyLoginDetails").a(factor).a();
						editor = preferences.edit();
						editor.putString("MOBILENO", memberMobileNo);
						editor.putString("SMSPIN", mpin);
						editor.putString("FIRSTNAME", firstName);
						// The credentials read from storage at the start of the scan are written
						// back, so the next fingerprint login can reuse them.
						editor.putString("LOGINPASSWORD", loginPassword);
						editor.putString("LOGINUSERNAME", loginUserName);
						editor.putString("DISCOUNTPATTERNTYPE", disPatternType);
						editor.putString("MEMBERTYPE", memberType);
						editor.putString("MEMBERID", memberId);
						editor.putString("ClientBalance", balance);
						editor.putString("MIDDLENAME", middleName);
						editor.putString("LASTNAME", lastName);
						editor.putString("FirmName", firmName);
						editor.putString("URL", memberUrl);
						editor.putString("ExpiredTime", expiredTime);
						editor.putString("MemberNo", memberNo);
						editor.putString("BalInquiryAmt", balInquiryAmt);
						editor.putString("Email", emailId);
					    // commit writes synchronously, so the details are on disk before the OTP
					    // screen starts.
					    editor.commit();
					    
						String oldFreshnessKey = responseMap.get("OldSessionKey");
						String newFreshnessKey = responseMap.get("NewSessionKey");
					    					    
						SharedPreferences oldFreshnessKeyPref = null;
						SharedPreferences.Editor oldFreshnessKeyEditor = null;
					    
						oldFreshnessKeyPref = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b("FreshnessPref").a(factor).a();
						oldFreshnessKeyEditor = oldFreshnessKeyPref.edit();
						oldFreshnessKeyEditor.putString("OldFreshnessKey", oldFreshnessKey);
						oldFreshnessKeyEditor.putString("NewFreshnessKey", newFreshnessKey);
					    oldFreshnessKeyEditor.commit();
					   
					    RequestBuilder2.userSession=userSession;
						// The current screen is finished after launching the OTP screen, so Back
						// does not return to it.
						context.startActivity(new Intent(context,Activity_Login_OTP.class));
						((Activity) context).finish();
					}
					else if (stCode == 1)
					{
						String message = responseMap.get("STMSG");
						utils.showAlert(message,(Activity) context);
					}
					else
					{	
						if (stCode == 77)
						{
							utils.showAlert("The server is temporarily unable to process your request. Try again later.", (Activity) context);
						}
						else
						{
							String message = responseMap.get("STMSG");
							utils.showAlert(message,(Activity) context);
						}
					}
				}
				else
					utils.showAlert("Your internet connection might be slow. Please connect to working internet connection.", (Activity)context);
						
			}
		}
	};

	public FingerprintLoginHandler(Context context) {
		this.context = context;
		this.utils = new AepsUtils();
	}
	
	/**
	 * Returns without starting a scan when USE_FINGERPRINT is not granted, and calls authenticate
	 * only on API 23 or later. Results arrive through the callbacks below, with this object
	 * registered as the callback.
	 */
	public void startFingerprintAuth(FingerprintManagerCompat manager, FingerprintManagerCompat.CryptoObject CryptoObject){
		CancellationSignal cancellationSignal = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			cancellationSignal = new CancellationSignal();
		if(ActivityCompat.checkSelfPermission(context,Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
			return;
		}
		if(Build.VERSION.SDK_INT >= 23)
			manager.authenticate(CryptoObject, 0, cancellationSignal, this, null);
	}
	
	/**
	 * Error, help and failure text all go to the activity's errorText view; none of these
	 * callbacks retries or cancels the scan.
	 */
	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString){
		showError("Fingerprint Authentication error\n" + errString);
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString){
		showError("Fingerprint Authentication help\n" + helpString);
	}

	@Override
	public void onAuthenticationFailed(){
		showError("Fingerprint Authentication failed.");
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result){
			((TextView)((Activity)context).findViewById(R.id.errorText)).setText("");
			// Without the KeyLoginDetails file there are no stored credentials, so the user is
			// told to log in first.
			String filePatch = "/data/data/" + ((Activity)context).getPackageName() + "/shared_prefs/KeyLoginDetails.xml";
			File file = new File(filePatch);
			if (file.exists())
			{
				// A failure to open or read the store leaves empty credentials, which are still
				// sent if the license check passes.
				try
				{
					String factor = AepsUtils.getPrefsKeyFromContext(context);
					SharedPreferences preferences = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b("KeyLoginDetails").a(factor).a();
					loginUserName = preferences.getString("LOGINUSERNAME", "").toString();
					loginPassword = preferences.getString("LOGINPASSWORD", "").toString();
				}
				catch (Exception e)
				{
					loginUserName = "";
					loginPassword = "";
					e.printStackTrace();
				}
				deviceId = utils.getAndroidId((Context)(Activity) context);
				
				// License details come from DetailPref. On any failure every value falls back to
				// empty, so authorized keeps its last value and the expiry check cannot parse a
				// date.
				try
				{
					String prefsKey = utils.getPrefsKey((Activity) context);
					SharedPreferences preferences = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b("DetailPref").a(prefsKey).a();
					firmName = preferences.getString("FirmName", "").toString();
					logoUrl = preferences.getString("LOGOURL","");
					expireDate = preferences.getString("EXPIREDATE", "");
					serviceIdFound = preferences.getString("SERVICEIDFOUND", "");
					licenseType = preferences.getString("LICENSETYPE", "");
				}
				catch (Exception e)
				{
					firmName = "";
					expireDate = "";
					logoUrl = "";
					serviceIdFound = "";
					licenseType = "";
					e.printStackTrace();
				}
				
				if(serviceIdFound.equalsIgnoreCase("true"))
					authorized = true;
				if(serviceIdFound.equalsIgnoreCase("false"))
					authorized = false;
				
				// Must run after expireDate has been loaded above.
				checkLicenseExpiry();
				
				// An expired license only shows a warning and sends no request. Authorized users
				// get a message chosen by licenseType, with none for other types, and unauthorized
				// users get a no-authorization notice.
				if(licenseExpired)
				{
					if(authorized)
					{	 
						if (licenseType.equalsIgnoreCase("Fullmode") || licenseType.equalsIgnoreCase("Disablemode"))
							utils.showWarning("Warning", "Your LicenseKey has expired.Please contact your service provider to renew it.", (Activity)context);
						else if (licenseType.equalsIgnoreCase("Demomode"))
							utils.showWarning("Warning", "Your Trial License has Expired. To continue using this service, get a valid user License.", (Activity)context);
					}
					else if (!authorized)
					{
						utils.showWarning("Warning", "You don't have authentication to use this service.", (Activity)context);
					}
				}
				else
				{
					try
					{
						// Network work runs on this worker; messages 1 and 2 bracket the blocking
						// request so the handler can show and dismiss the dialog on its own
						// thread.
						loginThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								responseMessage = new Message();
								responseMessage.what = 1;
								handler.sendMessage(responseMessage);

								// The result is stored in the shared field before message 2 is
								// sent, so the handler reads the new map.
								responseMap = RequestBuilder2.sendLoginRequest(loginUserName, loginPassword, deviceId, "4","nigoLetadilaV");

								responseMessage = new Message();
								responseMessage.what = 2;
								handler.sendMessage(responseMessage);
							}
						});
						loginThread.start();
					}catch(Exception e){};
				}
			}
			else
			{
				utils.showAlert("Validate your account through Login First.", (Activity) context);
			}
	}

	private void showError(String error){
		TextView errorText = (TextView)((Activity)context).findViewById(R.id.errorText);
		errorText.setText(error);
	}
	
	/**
	 * Compares whole days only: the text before the first 'T' of expireDate is parsed as
	 * yyyy-MM-dd, and today is formatted and reparsed to drop the time of day. Today before the
	 * expiry date gives false, after it gives true, and the same day leaves licenseExpired as it
	 * was. With no 'T', indexOf returns -1, substring throws, and the caught exception leaves the
	 * flag unchanged.
	 */
	private void checkLicenseExpiry()
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			int index = expireDate.indexOf("T");

			Date date1 = sdf.parse(expireDate.substring(0, index));
			Date date2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));


			if (date2.compareTo(date1) < 0)
				licenseExpired = false;

			if (date2.compareTo(date1) > 0)
				licenseExpired = true;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
}
