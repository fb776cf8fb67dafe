/*
 * Loads the signed-in member's profile over SOAP, shows it in editable fields with an avatar, then
 * loads a city list so the member's city can be preselected, and sends changed values back as a
 * profile update. onCreate binds the views, reads the stored credentials and device identifiers,
 * and starts fetchProfileAsync. That background thread posts messages 1 and 2 to the square
 * handler, and on success message 2 starts LoadCitiesTask; the submit button starts
 * UpdateProfileTask. Each response is accepted only when its OldSessionKey equals the stored new
 * freshness key, and the key pair is then rotated, so these requests must run one after another.
 * Background work writes responseMap, strcities and UpdateRespValues, and the UI thread reads them
 * once the work has finished.
 */
package com.ralsanor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.CarouselPicker.CarouselPicker;
import com.ralsanor.Pojo.CitiesSAXXMLParser;
import com.ralsanor.Pojo.DistributorCities;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.Utils.SearchableSpinner;
import com.ralsanor.Utils.SecureParams;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/**
 * 
 * Class Name 	: 	{@link com.ralsanor.Activity_RUpdate_Profile}
 * Description  :   This Class Used To Get Update Profile On Web Service And Show 
 * 					On Screen With Edit Text views.
 *                   
 */
public class Activity_RUpdate_Profile extends AppCompatActivity {

	/**
	 * When non-null, submitProfileUpdate sends this bitmap as a Base64 PNG in the "image"
	 * property; while it is null an empty string is sent.
	 */
	Bitmap photoBitmap = null;
	String photoUrl = "";

	/**
	 * Being static, selectedAvatar outlives a single activity instance within the process.
	 */
	private static String strAvatarName = "";
	private static int spinStartDelay = 500;
	/**
	 * Holds an avatar code such as "avatar-03" chosen in the carousel; while it is empty, the
	 * update resends the photoCode that came from the server.
	 */
	private static String selectedAvatar = "";
	private SharedPreferences spinnerSettings;
	private SharedPreferences.Editor spinnerSettingsEditor;
	/**
	 * The progress dialog for LoadCitiesTask; shown in onPreExecute and dismissed in
	 * onCitiesLoaded.
	 */
	private Dialog loadingDialog;

	HashMap<String, String> updatedValues = null;

	/**
	 * The server birth date reformatted to yyyy-MM-dd. The submit handler compares the birth date
	 * field with it to detect a change; it stays empty when parsing fails.
	 */
	String formattedDate = "";

	private Message m;
	/**
	 * Written by the fetchProfileAsync thread before it posts message 2, and read by the handler
	 * when that message arrives.
	 */
	HashMap<String, String> responseMap = null;
	private EditText etFirstName, etLastName, etBirthDate, etAddress;
	private Button btnSubmit;
	SearchableSpinner spnCity;
	private CircleImageView profileImage;

	/**
	 * Profile values from the server. They are kept so the update request can resend the fields
	 * this screen does not edit, and so unchanged input can be detected.
	 */
	String strfirstName = "", strlastName = "", strbirthDate = "",
			stradd = "", cityName = "", firmName = "", firmAddress = "",
			age = "", idProofNo = "";
	String photoCode = "", panCardNo = "", Latitude = "", Longitude = "",
			middleName = "", addressProof = "", firmCode = "", ImgURL = "";

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread; what
	 * 1 shows the wait dialog and what 2 handles the profile response.
	 */
	private Handler square = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {

				waitDialog = helper
						.createProgressDialog("Wait", "Processing your request...",
								Activity_RUpdate_Profile.this);

				waitDialog.show();

			}
			if (msg.what == 2) {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// OldSessionKey must echo the key this client sent, and NewSessionKey is the key
				// to use for the next request.
				String sessionKey = (String) responseMap.get("OldSessionKey");
				String newSessionKey = (String) responseMap
						.get("NewSessionKey");

				String hashNewStoredKey = helper
						.getNewFreshnessKey(Activity_RUpdate_Profile.this);

				// Only accept a response that answers the current session key
				if (hashNewStoredKey.equalsIgnoreCase(sessionKey)) {

					// The keys rotate before the status is read, so even an error status moves the
					// stored pair forward.
					helper.saveFreshnessKeys(Activity_RUpdate_Profile.this,
							sessionKey, newSessionKey);

					int responseStatusCode = Integer
							.parseInt((String) responseMap.get("STCODE"));

					int statusCode = responseStatusCode;

					String strStatusMsg = (String) responseMap.get("STMSG");

					// Status 0 means success, -2 an expired session and 77 server down; 1 and any
					// other code show the server's STMSG.
					if (statusCode == 0) {

						strfirstName = (String) responseMap.get("FirstName");
						strlastName = (String) responseMap.get("LastName");
						strbirthDate = (String) responseMap.get("BirthDate");
						stradd = (String) responseMap.get("HomeAddress");
						cityName = (String) responseMap.get("CityName");
						firmName = (String) responseMap.get("FirmName");
						firmAddress = (String) responseMap.get("FirmAddress");
						Latitude = (String) responseMap.get("Latitude");
						Longitude = (String) responseMap.get("Longitude");
						middleName = (String) responseMap.get("MiddleName");
						age = (String) responseMap.get("Age");
						panCardNo = (String) responseMap.get("PanCardNo");
						photoCode = (String) responseMap.get("Photo");
						addressProof = (String) responseMap
								.get("AddressProof");
						idProofNo = (String) responseMap.get("IDProof");
						// cityId is needed later by populateCitySpinner to preselect this city and
						// by the update request as City_Id.
						cityId = (String) responseMap.get("CityID");
						ImgURL = (String) responseMap.get("ImgURL");

						etFirstName.setText(strfirstName);
						etLastName.setText(strlastName);
						etAddress.setText(stradd);

						try {

							String stringdate = strbirthDate;
							formattedDate = "";

							// The Z pattern accepts a numeric offset; for example
							// "1990-05-14T00:00:00+0530" becomes "1990-05-14". Any parse failure
							// leaves formattedDate empty and the birth date field untouched.
							DateFormat date = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ssZ");

							Date newDate = (Date) date.parse(stringdate);

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd");
							formattedDate = simpleDateFormat.format(newDate);
							etBirthDate.setText(formattedDate);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A known code from avatar-01 to avatar-06 sets the matching drawable, an
						// empty code falls back to avatar01, and an unknown code keeps the image
						// set in bindViews.
						if (!photoCode.toString().equalsIgnoreCase("")
								&& photoCode.toString() != null
								&& !photoCode.toString().isEmpty()) {

							if (photoCode.toString().equalsIgnoreCase("avatar-01")) {
								profileImage
										.setImageResource(R.drawable.avatar01);
							}
							if (photoCode.toString().equalsIgnoreCase("avatar-02")) {
								profileImage
										.setImageResource(R.drawable.avatar02);
							}
							if (photoCode.toString().equalsIgnoreCase("avatar-03")) {
								profileImage
										.setImageResource(R.drawable.avatar03);
							}
							if (photoCode.toString().equalsIgnoreCase("avatar-04")) {
								profileImage
										.setImageResource(R.drawable.avatar04);
							}
							if (photoCode.toString().equalsIgnoreCase("avatar-05")) {
								profileImage
										.setImageResource(R.drawable.avatar05);
							}
							if (photoCode.toString().equalsIgnoreCase("avatar-06")) {
								profileImage
										.setImageResource(R.drawable.avatar06);
							}

						} else {
							profileImage
									.setImageResource(R.drawable.avatar01);
						}

						// Cities are requested only after the profile succeeds, so cityId is known
						// for preselection and the request carries the freshly rotated key.
						if (helper.isNetworkConnected(Activity_RUpdate_Profile.this)) {

							new LoadCitiesTask().execute();

						} else {
							helper.showStatusDialog(
									"Not Connected to Internet. Please Check Internet Connectivity.",
									Activity_RUpdate_Profile.this);
						}

					} else if (statusCode == 1) {
						helper.showStatusDialog(strStatusMsg,
								Activity_RUpdate_Profile.this);
					} else if (statusCode == -2) {
						helper.showLoginAlertOk("Session Expired", "",
								strStatusMsg, Activity_RUpdate_Profile.this,
								R.drawable.session_expired_icon);

					} else if (statusCode == 77) {

						helper.showServerDownDialog(
								"The server is temporarily unable to process your request. Try again later.",
								Activity_RUpdate_Profile.this);

					} else {
						helper.showStatusDialog(strStatusMsg,
								Activity_RUpdate_Profile.this);
					}
				} else {
					// On a key mismatch the stored keys are left unchanged.
					helper.showLoginAlertOk("Error", "",
							"Authnetication Failed!!!",
							Activity_RUpdate_Profile.this,
							R.drawable.access_denied_icon);
				}

			}

		}

	};

	AepsUtils helper;

	String uname = "";
	String pinno = "";
	private Thread timepassthread;
	/**
	 * SOAP action and method name for the city list request made in fetchCities.
	 */
	private static final String CITY_GET_CITIES_ACTION = "http://tempuri.org/GetCities";
	private static final String CITY_GET_CITIES_METHOD = "GetCities";
	private static final String CITY_SOAP_NAMESPACE = "http://tempuri.org/";
	private static final String CITY_SOAP_URL = CITY_SOAP_NAMESPACE;
	/**
	 * SOAP action used by submitProfileUpdate to call the MemberEditInfoV1 method.
	 */
	private static final String CITY_EXTRACT_SSSS_ERROR_MESSAGE = "http://tempuri.org/MemberEditInfoV1";
	private static final String CITY_EXTRACT_METHOD_NAME = "MemberEditInfoV1";

	/**
	 * Decoded cities response, or error text when the call fails; filled by fetchCities on the
	 * background thread and read afterwards on the UI thread.
	 */
	private String strcities = "";
	private HashMap<String, String> citiesResponse = null;
	private String strCityID = "";
	private String strCitiesName = "";
	/**
	 * Id of the chosen city. It is set from the profile response and from spinner selection; empty
	 * or the text "null" means no city, which blocks submission.
	 */
	private String cityId = "";
	private String spinnerCitiesPrefrencesName = "SpinnerDistributorRegisterCitiesPrefs";

	private String strCachedCites = "";

	List<DistributorCities> districtiesList = null;

	private String[] fetchList;
	private long mLastClickTime = 0;

	private String deviceKey = "";
	private String deviceInfo = "";

	/**
	 * doInBackground runs fetchCities, which fills strcities; the returned statusStr is always
	 * empty, so onCitiesLoaded works from strcities.
	 */
	private class LoadCitiesTask extends AsyncTask<Void, Void, String> {

		String statusStr = "";

		protected String doInBackground(Void... arg0) {
			fetchCities();
			return statusStr;
		}

		@Override
		public void onPostExecute(String result) {
			onCitiesLoaded(result);
		}

		@Override
		public void onPreExecute() {

			super.onPreExecute();

			loadingDialog = helper.createProgressDialog("Wait", "Processing your request...", Activity_RUpdate_Profile.this);

			loadingDialog.show();

		}

		/**
		 * Parses strcities, checks and rotates the session keys, caches a successful response and
		 * fills the spinner. Only statuses 0, -2 and 77 have a branch here.
		 */
		public void onCitiesLoaded(String result) {

			loadingDialog.dismiss();

			if (strcities != null && !strcities.equalsIgnoreCase("")) {

				citiesResponse = helper.parseResponseMap(strcities);

				String sessionKey = (String) citiesResponse.get("OldSessionKey");
				String newSessionKey = (String) citiesResponse.get("NewSessionKey");

				String hashNewStoredKey = helper.getNewFreshnessKey(Activity_RUpdate_Profile.this);

				if (hashNewStoredKey.equalsIgnoreCase(sessionKey)) {

					helper.saveFreshnessKeys(Activity_RUpdate_Profile.this, sessionKey, newSessionKey);

					int responseStatusCode = Integer.parseInt((String) citiesResponse.get("STCODE"));
					String strStatusMsg = (String) citiesResponse.get("STMSG");

					if (responseStatusCode == 0) {

						// A successful response is stored in private preferences under
						// RESPONSECITYSTRING.
						spinnerSettings = Activity_RUpdate_Profile.this.getSharedPreferences(spinnerCitiesPrefrencesName, MODE_PRIVATE);

						spinnerSettingsEditor = spinnerSettings.edit();

						spinnerSettingsEditor.putString("RESPONSECITYSTRING", strcities);
						spinnerSettingsEditor.commit();
						strCachedCites = spinnerSettings.getString("RESPONSECITYSTRING", "");

						populateCitySpinner();

					} else if (responseStatusCode == -2) {
						helper.showLoginAlertOk("Session Expired", "", strStatusMsg, Activity_RUpdate_Profile.this, R.drawable.session_expired_icon);

					} else if (responseStatusCode == 77) {

						helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_RUpdate_Profile.this);

					}

				} else {
					helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_RUpdate_Profile.this, R.drawable.access_denied_icon);
				}

			} else {
				// A null or empty strcities is reported as a slow connection.
				helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", Activity_RUpdate_Profile.this);
			}

		}

	}

	/**
	 * Parses strcities as XML into DistributorCities items and binds them to the spinner through
	 * the shared spinner_list_layout. Any exception shows the slow-connection dialog.
	 */
	private void populateCitySpinner() {
		try {

			districtiesList = CitiesSAXXMLParser.parse(new ByteArrayInputStream(strcities.getBytes("UTF-8")));
			ArrayAdapter<DistributorCities> dataAdapter = new ArrayAdapter<DistributorCities>(Activity_RUpdate_Profile.this, R.layout.spinner_list_layout, districtiesList);

			dataAdapter.setDropDownViewResource(R.layout.spinner_list_layout);

			spnCity.setAdapter(dataAdapter);

			// Preselect the profile's current city so the first selection event keeps it.
			for (int i = 0; i < districtiesList.size(); i++) {
				// The loop does not stop at a match, so if several ids match, the last one wins.
				// For example, cityId "12" with ids [5, 12, 30] selects index 1.
				if (String.valueOf(districtiesList.get(i).getCityID()).equalsIgnoreCase(cityId)) {
					spnCity.setSelection(i);
				}
			}

		} catch (Exception e) {

			e.getMessage();
			e.printStackTrace();

			helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", this);
		}
	}

	/**
	 * Runs on the AsyncTask's background thread. It builds a GetCities request whose sRequest
	 * carries uname, pinno and the current new freshness key. An "Error:" response is wrapped with
	 * SecureParams.wrapPayload so that onCitiesLoaded can parse it like a normal reply.
	 */
	private void fetchCities() {

		String url = helper.getWebServiceUrl(Activity_RUpdate_Profile.this);

		SoapObject request = new SoapObject(CITY_SOAP_NAMESPACE, CITY_GET_CITIES_METHOD);

		String hashOldStoredKey = helper.getOldFreshnessKey(Activity_RUpdate_Profile.this);
		String hashNewStoredKey = helper.getNewFreshnessKey(Activity_RUpdate_Profile.this);

		String sRequest = SecureParams.composeUpdatePayload(uname, pinno, hashNewStoredKey);

		request.addProperty("sRequest", sRequest);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The auth header built from deviceInfo and deviceKey is attached only while AepsUtils
		// reports an active session; otherwise the envelope is sent without headers.
		boolean sessionActive = AepsUtils.isSessionActive();
		if (sessionActive) {
			envelope.dotNet = true;
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = AepsUtils.buildAuthHeader(deviceInfo, deviceKey);
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}

		if (!sessionActive) {
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}

		// The second argument is the transport timeout in milliseconds, here 60 seconds.
		HttpTransportSE transport = new HttpTransportSE(url, 60000);
		transport.debug = false;
		try {
			transport.call(CITY_GET_CITIES_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			String str = result.getProperty(0).toString();

			AepsUtils aepsHelper = new AepsUtils();
			String uniqueErrorMsg = aepsHelper.extractErrorMessage(str);
			if (uniqueErrorMsg.startsWith("Error:")) {
				strcities = SecureParams.wrapPayload(uniqueErrorMsg);
			} else {
				ResponseDecoder decoder = new ResponseDecoder();
				strcities = decoder.decode(str);
			}

			result.getPropertyCount();

			// fetchList receives every property of the result as a string.
			fetchList = new String[result.getPropertyCount()];

			for (int i = 0; i < result.getPropertyCount(); i++) {
				fetchList[i] = result.getProperty(i).toString();

			}

		} catch (HttpResponseException ex) {
			// An HTTP error status is turned into a message by helper.getErrorMessageForCode; any
			// other exception becomes ErrorMessages.GENERIC_ERROR.
			ex.printStackTrace();

			// Map the HTTP status code to a message
			int faultCode = ex.getStatusCode();
			strcities = helper.getErrorMessageForCode(faultCode);
		} catch (Exception e) {

			strcities = ErrorMessages.GENERIC_ERROR;
			e.printStackTrace();
		}

	}

	/**
	 * Initializes all the UI components.
	 */
	private void bindViews() {
		// Binds the views and creates helper. It must run before any code that uses helper, which
		// is why onCreate calls it first.
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etBirthDate = (EditText) findViewById(R.id.etBirthDate);
		etAddress = (EditText) findViewById(R.id.etAddress);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setEnabled(true);
		profileImage = (CircleImageView) findViewById(R.id.profile_image);
		// Default avatar, which stays in place when the profile carries an unknown photo code.
		profileImage.setImageResource(R.drawable.avatar01);

		spnCity = (SearchableSpinner) findViewById(R.id.searchSpnCity);
		spnCity.setTitle("Select City");
		spnCity.setPositiveButton("OK");
		helper = new AepsUtils();

		// Each text field grows to 110% while focused and returns to 100% when it loses focus.
		etFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etFirstName.setScaleX(1.1f);
					etFirstName.setScaleY(1.1f);
				} else {
					etFirstName.setScaleX(1.0f);
					etFirstName.setScaleY(1.0f);
				}
			}
		});
		etLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etLastName.setScaleX(1.1f);
					etLastName.setScaleY(1.1f);
				} else {
					etLastName.setScaleX(1.0f);
					etLastName.setScaleY(1.0f);
				}
			}
		});
		etBirthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etBirthDate.setScaleX(1.1f);
					etBirthDate.setScaleY(1.1f);
				} else {
					etBirthDate.setScaleX(1.0f);
					etBirthDate.setScaleY(1.0f);
				}
			}
		});
		etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etAddress.setScaleX(1.1f);
					etAddress.setScaleY(1.1f);
				} else {
					etAddress.setScaleX(1.0f);
					etAddress.setScaleY(1.0f);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rupdate_profile);
		bindViews();

		// The first element becomes uname and the second pinno; both go into every request
		// payload.
		String[] mobAndPin = helper.getMobileAndPin(this);
		uname = mobAndPin[0];
		pinno = mobAndPin[1];
		// deviceKey and deviceInfo are the two values passed to AepsUtils.buildAuthHeader.
		deviceKey = helper.getMemberId(getApplicationContext());
		deviceInfo = helper.getUserSessionId(getApplicationContext());
		fetchProfileAsync();

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// A submit needs all four fields filled and a city set. At least one field must
				// also differ from the server value, compared ignoring case, so "ANN" against
				// "Ann" counts as unchanged. A new avatar alone does not count as a change.
				if (validateInputs()) {
					if (!cityId.equalsIgnoreCase("") && !cityId.equalsIgnoreCase("null") && cityId != null) {

						if ((etFirstName.getText().toString().equalsIgnoreCase(strfirstName))
								&& (etLastName.getText().toString().equalsIgnoreCase(strlastName))
								&& (etAddress.getText().toString().equalsIgnoreCase(stradd))
								&& (etBirthDate.getText().toString().equalsIgnoreCase(formattedDate))
						) {
							Toast toast = Toast.makeText(getApplicationContext(), "Please Update Any One Item", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {

							if (helper.isNetworkConnected(Activity_RUpdate_Profile.this)) {

								// The button stays disabled while the update runs;
								// onFinshRegistration enables it again on every outcome except
								// success.
								btnSubmit.setEnabled(false);
								new UpdateProfileTask().execute();

							} else {
								helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", Activity_RUpdate_Profile.this);
							}

						}

					} else {
						Toast toast = Toast.makeText(Activity_RUpdate_Profile.this, "Select City", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}

			}
		});

		// Keeps cityId and strCityID in step with the spinner; a position outside the loaded list
		// clears both.
		spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
				// The first child is the view showing the current selection; its text is drawn in
				// white.
				TextView tv = (TextView) parent.getChildAt(0);
				if (tv != null)
					tv.setTextColor(Color.WHITE); // this is text color of
													// selected item in edittext

				if (districtiesList != null && districtiesList.size() > 0
						&& position < districtiesList.size()
						&& !districtiesList.isEmpty()) {
					DistributorCities object = (DistributorCities) parent.getItemAtPosition(position); // this is your selected object

					strCityID = object.getCityID();

					cityId = object.getCityID();

					strCitiesName = object.getCityName();
				} else {
					strCityID = "";
					cityId = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Opens a date picker at today's date, and the chosen date is written to the field by
		// DateSetListener.
		etBirthDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar calendar = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						new DateSetListener(),
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)
				);
				dpd.setThemeDark(false);
				dpd.vibrate(false);
				dpd.dismissOnPause(true);
				dpd.showYearPickerFirst(false);

				dpd.setAccentColor(Activity_RUpdate_Profile.this.getResources().getColor(R.color.colorPrimary));
				dpd.setTitle("Select To Date");

				// Highlights 13 days: today's weekday in each week from 6 weeks before to 6 weeks
				// after. i = -6 goes to index 0 and i = 6 to index 12.
				Calendar[] days = new Calendar[13];

				for (int i = -6; i <= 6; i++) {
					final Calendar day = Calendar.getInstance();
					day.add(Calendar.WEEK_OF_YEAR, i);
					days[i + 6] = day;
				}

				dpd.setHighlightedDays(days);

				dpd.show(getFragmentManager(), "DatePicker");
			}
		});

		// Shows the six avatars in a carousel. Each page selection updates the preview immediately
		// and records its code in selectedAvatar; OK only closes the dialog.
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View dialogComplaint = LayoutInflater.from(
						Activity_RUpdate_Profile.this).inflate(
						R.layout.layout_carousel_picker, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Activity_RUpdate_Profile.this);
				builder.setView(dialogComplaint);

				CarouselPicker carouselPicker = (CarouselPicker) dialogComplaint
						.findViewById(R.id.carousel);
				List<CarouselPicker.PageItem> items = new ArrayList<>();
				items.add(new CarouselPicker.ImageItem(R.drawable.avatar01));
				items.add(new CarouselPicker.ImageItem(R.drawable.avatar02));
				items.add(new CarouselPicker.ImageItem(R.drawable.avatar03));
				items.add(new CarouselPicker.ImageItem(R.drawable.avatar04));
				items.add(new CarouselPicker.ImageItem(R.drawable.avatar05));
				items.add(new CarouselPicker.ImageItem(R.drawable.avatar06));

				CarouselPicker.CarouselPagerAdapter imageAdapter = new CarouselPicker.CarouselPagerAdapter(
						Activity_RUpdate_Profile.this, items, 0);

				carouselPicker.setAdapter(imageAdapter);

				carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {

						// Page positions 0 to 5 map to avatar-01 to avatar-06, the same codes the
						// profile handler reads from photoCode.
						if (position == 0) {
							profileImage.setImageResource(R.drawable.avatar01);
							selectedAvatar ="avatar-01";
						} else if (position == 1) {
							profileImage.setImageResource(R.drawable.avatar02);
							selectedAvatar ="avatar-02";
						} else if (position == 2) {
							profileImage.setImageResource(R.drawable.avatar03);
							selectedAvatar ="avatar-03";
						} else if (position == 3) {
							profileImage.setImageResource(R.drawable.avatar04);
							selectedAvatar ="avatar-04";
						} else if (position == 4) {
							profileImage.setImageResource(R.drawable.avatar05);
							selectedAvatar ="avatar-05";
						} else if (position == 5) {
							profileImage.setImageResource(R.drawable.avatar06);
							selectedAvatar ="avatar-06";
						}
					}
				});

				builder.setCancelable(false);

				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

	}

	String selectedDate = "";

	/**
	 * Writes the picked date as yyyy-MM-dd, the same format as formattedDate, so the change check
	 * compares like with like.
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

			// monthOfYear is zero-based; for example, year 1990, month 4 and day 7 give
			// "1990-05-07".
			selectedDate = year + "-" + padTwoDigits(monthOfYear + 1) + "-"
					+ padTwoDigits(dayOfMonth);

			etBirthDate.setText(selectedDate);

		}

	}

	/**
	 * Left-pads values from 0 to 9 with a zero: 7 gives "07" and 12 gives "12".
	 */
	private String padTwoDigits(int n) {

		return (n <= 9) ? ("0" + n) : String.valueOf(n);

	}

	/**
	 * Shows one centered toast for each empty field and returns false if any field is empty. A
	 * field holding only spaces counts as filled.
	 */
	public boolean validateInputs() {
		boolean valid = true;
		String firstName = etFirstName.getText().toString();
		String lastName = etLastName.getText().toString();
		String birthdate = etBirthDate.getText().toString();
		String address = etAddress.getText().toString();
		if (firstName.equals("") || lastName.equals("")
				|| birthdate.equals("")
				|| address.equals("")
		) {
			if (firstName.equals("")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter First Name.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
			if (lastName.equals("")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter Last Name.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
			if (birthdate.equals("")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter Birth Date.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER,
						0, 0);
				toast.show();

			}
			if (address.equals("")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Please Enter Address.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

			valid = false;
		}
		return valid;
	}

	/**
	 * PNG is lossless, so the quality argument has no effect. Base64.DEFAULT breaks the output
	 * into lines.
	 */
	private static String encodeTobase64(Bitmap image) {

		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		immagex.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] imageBytes = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);

		return imageEncoded;

	}

	private static void logInChunks(String tag, String text) {

		final int CHUNK_SIZE = 1000;
		int len = text.length();

		for (int i = 0; i <= len / CHUNK_SIZE; i++) {

			int start = i * CHUNK_SIZE;
			int end = (i + 1) * CHUNK_SIZE;

			if (end > len) {
				end = len;
			}

		}

	}

	private String strUpdateResponse = "";
	private Dialog uDialog = null;

	/**
	 * Null until a submission finishes; onFinshRegistration treats null as a generic failure.
	 */
	HashMap<String, String> UpdateRespValues = null;

	private Dialog waitDialog = null;

	/**
	 * Runs on the UpdateProfileTask background thread. It sends the four edited fields plus the
	 * other values last received from the server, with the chosen avatar code or the existing
	 * photoCode as the photo name.
	 */
	private void submitProfileUpdate() {

		String url = helper.getWebServiceUrl(Activity_RUpdate_Profile.this);

		String strFirstName = etFirstName.getText().toString();
		String strLastName = etLastName.getText().toString();
		String strBirthdate = etBirthDate.getText().toString();
		String strAdd = etAddress.getText().toString();

		String baseString = "";

		String userSessionId = helper.getUserSessionId(this);

		if (photoBitmap != null) {
			baseString = encodeTobase64(photoBitmap);

		}

		SoapObject request = new SoapObject(CITY_SOAP_NAMESPACE, CITY_EXTRACT_METHOD_NAME);

		String hashOldStoredKey = helper.getOldFreshnessKey(Activity_RUpdate_Profile.this);
		String hashNewStoredKey = helper.getNewFreshnessKey(Activity_RUpdate_Profile.this);

		String sRequest = SecureParams.composeLongBatchPayload(
				uname, // Mob_No
				pinno, // Pin_No
				userSessionId, // SessionId
				firmName, // FirmName
				strFirstName, // First_Name
				middleName, // Middle_Name
				strLastName, // Last_Name
				strBirthdate, // BirthDate
				age, // Age
				firmAddress, // FirmAddress
				strAdd, // HomeAddress
				cityId, // City_Id
				panCardNo, // PanCardNo
				idProofNo, // idProof
				selectedAvatar.equals("") ? photoCode : selectedAvatar, // photoName
				addressProof, // AddressProofName
				Longitude, // Longitude
				Latitude, // Latitude
				hashNewStoredKey // NewSessionKey
		);

		String imageStr = baseString;

		request.addProperty("sRequest", sRequest);
		request.addProperty("image", imageStr);

		logInChunks(CITY_EXTRACT_METHOD_NAME, sRequest);
		logInChunks("image", imageStr);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Same header rule as fetchCities: the auth header is added only while a session is
		// active.
		boolean sessionActive = AepsUtils.isSessionActive();
		if (sessionActive) {
			envelope.dotNet = true;
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = AepsUtils.buildAuthHeader(deviceInfo, deviceKey);
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}

		if (!sessionActive) {
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}

		HttpTransportSE transport = new HttpTransportSE(url);

		transport.debug = false;
		try {
			transport.call(CITY_EXTRACT_SSSS_ERROR_MESSAGE, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;

			String submitResponse = result.getProperty(0).toString();

			AepsUtils aepsHelper = new AepsUtils();

			String uniqueErrorMsg = aepsHelper
					.extractErrorMessage(submitResponse);

			if (uniqueErrorMsg.startsWith("Error:")) {
				strUpdateResponse = SecureParams.wrapPayload(uniqueErrorMsg);
			} else {
				ResponseDecoder decoder = new ResponseDecoder();
				strUpdateResponse = decoder.decode(submitResponse);
			}

			result.getPropertyCount();

			// Every path, including both exception handlers, fills UpdateRespValues through
			// parseBtResponse, so onFinshRegistration reads whatever that parser returns.
			UpdateRespValues = parseBtResponse(CITY_EXTRACT_METHOD_NAME, sRequest, strUpdateResponse);

		} catch (HttpResponseException ex) {

			ex.printStackTrace();

			// Map the HTTP status code to a message
			int faultCode = ex.getStatusCode();
			strUpdateResponse = helper.getErrorMessageForCode(faultCode);

			UpdateRespValues = parseBtResponse(CITY_EXTRACT_METHOD_NAME, sRequest, strUpdateResponse);

			return;

		} catch (Exception e) {

			strUpdateResponse = ErrorMessages.GENERIC_ERROR;
			UpdateRespValues = parseBtResponse(CITY_EXTRACT_METHOD_NAME, sRequest, strUpdateResponse);

			e.printStackTrace();
		}

	}

	/**
	 * Reads only the response argument; it pulls RESPTYPE, STCODE, STMSG and both session keys out
	 * of the BTRESP element.
	 */
	private HashMap<String, String> parseBtResponse(String tagName, String request, String response) {
		ArrayList<String> responseCodeMsgList;

		responseCodeMsgList = new ArrayList<String>();
		HashMap<String, String> UpdateRespValues;

		responseCodeMsgList.add("RESPTYPE");
		responseCodeMsgList.add("STCODE");
		responseCodeMsgList.add("STMSG");
		responseCodeMsgList.add("NewSessionKey");
		responseCodeMsgList.add("OldSessionKey");

		UpdateRespValues = ResponseParser
				.parse(response, "BTRESP", responseCodeMsgList);

		return UpdateRespValues;
	}

	/**
	 * onPreExecute shows uDialog, doInBackground runs submitProfileUpdate, and onPostExecute
	 * passes control to onFinshRegistration.
	 */
	private class UpdateProfileTask extends
			android.os.AsyncTask<Void, Void, String> {
		String statusStr = "";
		ProgressDialog pdialog = null;

		@Override
		protected String doInBackground(Void... params) {
			submitProfileUpdate();

			return statusStr;
		}

		@Override
		public void onPostExecute(String result) {
			onFinshRegistration(result);
		}

		@Override
		public void onPreExecute() {

			super.onPreExecute();

			uDialog = helper.createProgressDialog("Wait", "Processing your request...", Activity_RUpdate_Profile.this);

			uDialog.show();

		}

		/**
		 * Dismisses the progress dialog, checks and rotates the session keys, then acts on STCODE.
		 * On status 0 the finish dialog is shown and the submit button stays disabled.
		 */
		public void onFinshRegistration(String result) {

			super.onPostExecute(result);

			if (uDialog != null && uDialog.isShowing()) {
				uDialog.dismiss();
			}

			if (UpdateRespValues != null) {

				String oldSessionKey = (String) UpdateRespValues.get("OldSessionKey");
				String newSessionKey = (String) UpdateRespValues.get("NewSessionKey");

				String getNewFreshnessKey = helper.getNewFreshnessKey(Activity_RUpdate_Profile.this);

				// Same freshness check as the other responses: the reply must answer the key this
				// client sent last.
				if (getNewFreshnessKey.equalsIgnoreCase(oldSessionKey)) {

					helper.saveFreshnessKeys(Activity_RUpdate_Profile.this, oldSessionKey, newSessionKey);

					int responseStatusCode = Integer.parseInt((String) UpdateRespValues.get("STCODE"));

					int statusCode = responseStatusCode;

					if (statusCode == 0) {

						String strStatusMsg = (String) UpdateRespValues.get("STMSG");

						helper.showFinishDialog(strStatusMsg, Activity_RUpdate_Profile.this);

					} else if (statusCode == 1) {

						btnSubmit.setEnabled(true);

						String strStatusMsg = (String) UpdateRespValues.get("STMSG");

						helper.showStatusDialog(strStatusMsg, Activity_RUpdate_Profile.this);

					} else if (statusCode == -2) {
						btnSubmit.setEnabled(true);

						String strStatusMsg = (String) UpdateRespValues.get("STMSG");

						helper.showLoginAlertOk("Session Expired", "", strStatusMsg, Activity_RUpdate_Profile.this, R.drawable.session_expired_icon);

					} else if (statusCode == 77) {

						btnSubmit.setEnabled(true);
						helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_RUpdate_Profile.this);

					} else {
						btnSubmit.setEnabled(true);
						String strStatusMsg = (String) UpdateRespValues.get("STMSG");

						helper.showStatusDialog(strStatusMsg, Activity_RUpdate_Profile.this);

					}
				} else {
					btnSubmit.setEnabled(true);
					helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_RUpdate_Profile.this, R.drawable.access_denied_icon);
				}

			} else {

				btnSubmit.setEnabled(true);

				helper.showFinishDialog("Something went wrong! Try after sometime.", Activity_RUpdate_Profile.this);

			}

		}
	}

	/**
	 * Runs the profile request on a new thread, bracketed by message 1, which shows the wait
	 * dialog, and message 2, which handles responseMap.
	 */
	private void fetchProfileAsync() {

		try {

			timepassthread = new Thread(new Runnable() {
				@Override
				public void run() {

					// A fresh Message is created for each send, because a Message handed to the
					// handler belongs to its queue.
					m = new Message();
					m.what = 1;
					square.sendMessage(m);

					String hashOldStoredKey = helper
							.getOldFreshnessKey(Activity_RUpdate_Profile.this);
					String hashNewStoredKey = helper
							.getNewFreshnessKey(Activity_RUpdate_Profile.this);

					// responseMap is assigned before message 2 is sent, so the handler sees the
					// finished result.
					responseMap = RequestBuilder2.fetchMemberProfile(uname, pinno,
							hashNewStoredKey);

					m = new Message();
					m.what = 2;
					square.sendMessage(m);

				}

			});

			timepassthread.start();

		} catch (Exception e) {
		}
	}

	/**
	 * Back returns to Activity_ViewProfile in a cleared task and finishes this screen; other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDownHandled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(getApplicationContext(),
					Activity_ViewProfile.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			isKeyDownHandled = true;
		} else {
			isKeyDownHandled = super.onKeyDown(keyCode, event);
		}
		return isKeyDownHandled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_settings, menu);

		return true;

	}

	/**
	 * action_home goes to the home screen through helper; other items use the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean isOptionsItemSelectedHandled;

		switch (menuItem.getItemId()) {

		case R.id.action_home:
			helper.navigateToHome(Activity_RUpdate_Profile.this);
			isOptionsItemSelectedHandled = true;
			break;

		default:
			isOptionsItemSelectedHandled = super.onOptionsItemSelected(menuItem);
		}
		return isOptionsItemSelectedHandled;
	}

}
