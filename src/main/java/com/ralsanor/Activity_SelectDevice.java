/*
 * Lets the user pick one fingerprint device type from a checkbox screen. Only the types listed in
 * the JSON from AepsUtils.getDeviceTypeList are shown, or Secugen alone when that list is missing
 * or empty. A click clears every other box and closes the screen if the clicked box ended up
 * checked. The Evolute box instead asks an installed RD service app for device info, and
 * onActivityResult checks the reply. The evoluteSelected flag, set by clicks, decides how strict
 * onBackPressed is, and back only closes the screen once some box is checked.
 */
package com.ralsanor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.ralsanor.Pojo.DeviceList;
import com.ralsanor.Pojo.DeviceResponseBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Activity_SelectDevice extends android.preference.PreferenceActivity
		implements Preference.OnPreferenceClickListener {

	private PreferenceCategory category;
	/**
	 * One checkbox per device type code 1 to 5. After any click, at most one of them is checked.
	 */
	private CheckBoxPreference secugenPref, precisionPref, evolutePref,
									mantraPref, startekPref;
	private String deviceInfo = "";
	private String additionalInfoSrno = "";

	private AepsUtils commonUtils;
	private DeviceHelper deviceHelper;
	private String pb510Key = "PB510";
	private String pbAbas400Key = "PBABAS400";
	private String deviceInfoKey = "DEVICE_INFO";
	private String rdServiceInfoKey = "RD_SERVICE_INFO";
	private String deviceListJson = "";
	/**
	 * True after the last click was on Evolute and false after a click on any other box. When
	 * true, onBackPressed also demands a device name and a MAC address.
	 */
	private Boolean evoluteSelected = false;
	/**
	 * Both values are filled only in onBackPressed from AepsUtils. Both must be non-empty for the
	 * Evolute path to close the screen.
	 */
	private String mcCode = "";
	private String dcCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_device_setting_layout);
		addPreferencesFromResource(R.xml.user_select_device);
		setupPreferences();
	}

	private void setupPreferences() {
		secugenPref = (CheckBoxPreference) findPreference("prefSecugen");
		precisionPref = (CheckBoxPreference) findPreference("prefPrecision");
		evolutePref = (CheckBoxPreference) findPreference("prefEvolute");
		mantraPref = (CheckBoxPreference) findPreference("prefMantra");
		startekPref = (CheckBoxPreference) findPreference("prefStartek");
		category = (PreferenceCategory) findPreference("category");
		commonUtils = new AepsUtils();
		deviceHelper = new DeviceHelper();
		// All five boxes are removed first, so only the types named in the list are added back
		// below. A type absent from the list keeps its box hidden.
		category.removePreference(secugenPref);
		category.removePreference(precisionPref);
		category.removePreference(evolutePref);
		category.removePreference(mantraPref);
		category.removePreference(startekPref);

		deviceListJson = commonUtils.getDeviceTypeList(this);

		if (deviceListJson != null && !deviceListJson.equalsIgnoreCase("")
				&& !deviceListJson.isEmpty()) {

			Gson gson = new Gson();
			Type listType = new TypeToken<List<DeviceList>>() {
			}.getType();

			// A JSON null yields a null list and [] yields an empty one, and both take the
			// Secugen-only branch below.
			List<DeviceList> deviceList = gson.fromJson(deviceListJson,
					listType);

			if (deviceList != null && deviceList.size() > 0
					&& !deviceList.isEmpty()) {
				for (int i = 0; i < deviceList.size(); i++) {

					// String.valueOf makes numeric and text codes compare alike. An Integer 3 or a
					// string "3" both give "3" and show the Evolute box. A null gives "null", and
					// that or an unknown code like "6" matches nothing.
					String deviceType = String.valueOf(deviceList.get(i).getDeviceType());
					String deviceType_name = String.valueOf(deviceList.get(i).getDeviceTypeName());

					// For example, a list holding types 1 and 4 shows the Secugen and Mantra
					// boxes, each with this activity as its click listener.
					if (deviceType.equalsIgnoreCase("1")) {
						category.addPreference(secugenPref);
						secugenPref.setOnPreferenceClickListener(this);
					}
					if (deviceType.equalsIgnoreCase("2")) {
						category.addPreference(precisionPref);
						precisionPref.setOnPreferenceClickListener(this);
					}
					if (deviceType.equalsIgnoreCase("3")) {
						category.addPreference(evolutePref);
						evolutePref.setOnPreferenceClickListener(this);
					}
					if (deviceType.equalsIgnoreCase("4")) {
						category.addPreference(mantraPref);
						mantraPref.setOnPreferenceClickListener(this);
					}
					if (deviceType.equalsIgnoreCase("5")) {
						category.addPreference(startekPref);
						startekPref.setOnPreferenceClickListener(this);
					}
				}
			} else {
				// Only the Secugen device by default
				category.addPreference(secugenPref);
				category.removePreference(precisionPref);
				category.removePreference(evolutePref);
				category.removePreference(mantraPref);
				category.removePreference(startekPref);
				secugenPref.setOnPreferenceClickListener(this);
			}
		}
		else {
			// Only the Secugen device by default
			category.addPreference(secugenPref);
			category.removePreference(precisionPref);
			category.removePreference(evolutePref);
			category.removePreference(mantraPref);
			category.removePreference(startekPref);
			secugenPref.setOnPreferenceClickListener(this);
		}
	}

	/**
	 * CheckBoxPreference toggles its own state before this listener runs, so isChecked already
	 * shows the new value. For example, tapping a checked Mantra box unchecks it and the others
	 * are cleared. With nothing left checked, the toast appears instead of finish.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.getKey().equals("prefSecugen")) {
			precisionPref.setChecked(false);
			evolutePref.setChecked(false);
			mantraPref.setChecked(false);
			startekPref.setChecked(false);
			evoluteSelected = false;

			if (secugenPref.isChecked() || precisionPref.isChecked()
					|| evolutePref.isChecked() || mantraPref.isChecked()
					|| startekPref.isChecked()) {
				finish();
			} else {
				Toast.makeText(this, "Please Select Any One Device",
						Toast.LENGTH_SHORT).show();
			}
		} else if (preference.getKey().equals("prefPrecision")) {
			secugenPref.setChecked(false);
			evolutePref.setChecked(false);
			mantraPref.setChecked(false);
			startekPref.setChecked(false);
			evoluteSelected = false;

			if (secugenPref.isChecked() || precisionPref.isChecked()
					|| evolutePref.isChecked() || mantraPref.isChecked()
					|| startekPref.isChecked()) {
				finish();
			} else {
				Toast.makeText(this, "Please Select Any One Device",
						Toast.LENGTH_SHORT).show();
			}

		} else if (preference.getKey().equals("prefEvolute")) {

				// The flag is set even when this tap just unchecked the Evolute box. In that case
				// the toast below is shown, and back press still uses the stricter Evolute checks.
				evoluteSelected = true;

				secugenPref.setChecked(false);
				precisionPref.setChecked(false);
				mantraPref.setChecked(false);
				startekPref.setChecked(false);

				if (secugenPref.isChecked() || precisionPref.isChecked()
						|| evolutePref.isChecked() || mantraPref.isChecked()
						|| startekPref.isChecked()) {
					// queryIntentActivities checks that some installed app can handle this RD
					// service info action before it is started. Request code 2 ties the reply to
					// onActivityResult.
					Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
					PackageManager pm = getPackageManager();
					List<ResolveInfo> activities = pm.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);

					if (activities.size() > 0) {
						startActivityForResult(intent, 2);
					} else {
						commonUtils.showMessage("Install Evolute RDService app to proceed further.", this);
					}
				} else {
					Toast.makeText(this, "Please Select Any One Device",
							Toast.LENGTH_SHORT).show();
				}
		} else if (preference.getKey().equals("prefMantra")) {

			secugenPref.setChecked(false);
			precisionPref.setChecked(false);
			evolutePref.setChecked(false);
			startekPref.setChecked(false);
			evoluteSelected = false;

			if (secugenPref.isChecked() || precisionPref.isChecked()
					|| evolutePref.isChecked() || mantraPref.isChecked()
					|| startekPref.isChecked()) {
				finish();
			} else {
				Toast.makeText(this, "Please Select Any One Device",
						Toast.LENGTH_SHORT).show();
			}
		} else if (preference.getKey().equals("prefStartek")) {

			secugenPref.setChecked(false);
			precisionPref.setChecked(false);
			evolutePref.setChecked(false);
			mantraPref.setChecked(false);
			evoluteSelected = false;

			if (secugenPref.isChecked() || precisionPref.isChecked()
					|| evolutePref.isChecked() || mantraPref.isChecked()
					|| startekPref.isChecked()) {
				finish();
			} else {
				Toast.makeText(this, "Please Select Any One Device",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returning false lets the framework go on with its default click handling for the
		// preference.
		return false;
	}

	/**
	 * super.onBackPressed is never called, so back only closes the screen through finish, and only
	 * when a box is checked. On the Evolute path the device name and MAC address must also be
	 * non-empty, otherwise a bluetooth hint is shown.
	 */
	@Override
	public void onBackPressed() {
		if (evoluteSelected) {
			if (secugenPref.isChecked() || precisionPref.isChecked()
					|| evolutePref.isChecked() || mantraPref.isChecked()
					|| startekPref.isChecked()) {

				mcCode = commonUtils.getDeviceName(this);
				dcCode = commonUtils.getMacAddress(this);

				if (mcCode != null && !mcCode.equalsIgnoreCase("") && !mcCode.isEmpty()
						&& dcCode != null && !dcCode.equalsIgnoreCase("") && !dcCode.isEmpty()) {
					finish();
				}
				else {
					Toast.makeText(this, "Biometric Device not detected. Check bluetooth connectivity.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Please Select Any One Device",
						Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if (secugenPref.isChecked() || precisionPref.isChecked()
					|| evolutePref.isChecked() || mantraPref.isChecked()
					|| startekPref.isChecked()) {
				finish();
			} else {
				Toast.makeText(this, "Please Select Any One Device",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result of the RD service device info request
		if (requestCode == 2) {
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					deviceInfo = data.getStringExtra("DEVICE_INFO");

					DeviceResponseBean rdServiceBean = new DeviceResponseBean();
					// The DEVICE_INFO extra is parsed by AepsUtils.parseDeviceInfoAlt. Its mc and
					// dc values must both be present before the serial number is looked at.
					rdServiceBean = commonUtils.parseDeviceInfoAlt(deviceInfo);

					final String deviceInfo_mc = rdServiceBean.getDeviceInfo_mc();
					final String deviceInfo_dc = rdServiceBean.getDeviceInfo_dc();


					// The null checks come before the empty checks, so a null value is reported
					// as not detected.
					if (deviceInfo_mc == null || deviceInfo_mc.equalsIgnoreCase("") || deviceInfo_mc.isEmpty()
							|| deviceInfo_dc == null || deviceInfo_dc.equalsIgnoreCase("") || deviceInfo_dc.isEmpty()) {
						commonUtils.showStatusDialog("Biometric Device not detected. Check bluetooth connectivity.", this);
					} else {

						additionalInfoSrno = rdServiceBean.getAdditionalInfoSrnoValue();

						// The serial number must be non-empty and not the literal text "null"
						// before MorphoDevice_Main_Activity is started. This screen stays open
						// underneath it.
						if (additionalInfoSrno != null && !additionalInfoSrno.equals("")
								&& !additionalInfoSrno.equals("null") && !additionalInfoSrno.isEmpty()) {
							startActivity(new Intent(this, MorphoDevice_Main_Activity.class));
						} else {
							commonUtils.showStatusDialog("Biometric Device Not Connected properly.", this);
						}
					}
				}
			}
		}
		// super is called for every request code, including 2.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
