/*
 * Shows the home screen: the member's AEPS wallet balance above a three-column grid of service
 * entries. The balance first comes from an UPDATEBALANCE extra on the host intent or from the
 * locally saved server balance; if that setup throws, or when the refresh icon is tapped, a
 * BalanceFetchTask is started and reports back through onSessionResult. updateBalance then checks
 * that the reply returns the stored freshness key before saving the new key and showing the
 * returned wallet figure. The menu is built from a string array paired by index with menuIcons.
 */
package com.ralsanor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.Pojo.SimpleMenu;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.BalanceFetchTask;
import com.ralsanor.Utils.BiometricCallback;
import com.ralsanor.Utils.ExpandableHeightGridView;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.ServiceGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends Fragment implements BiometricCallback {
	private ServiceGridAdapter menuAdapter = null;
	private ExpandableHeightGridView homeGrid;
	private ImageView refreshButton;

	private TextView balanceView;

	private AepsUtils appHelper;
	private boolean sessionValid = false;
	/**
	 * Formatted once in onCreateView from the saved server balance, and used as the fallback text
	 * whenever a refresh gives no usable wallet value.
	 */
	private String cachedWallet = "";
	private HashMap<String, String> sessionResponse = null;

	private String userCode = "";
	private String userPin = "";
	private String walletAmount = "";
	private String[] menuLabels = null;

	/**
	 * Paired with menuLabels by index, so it needs at least as many entries as
	 * R.array.home_Screen_RBL. Skipping Auto NEFT does not shift later icons, because the loop
	 * index i is used rather than the list size.
	 */
	private int[] menuIcons = new int[]{R.drawable.withdraw_money_icon, R.drawable.deposit_money_icon,
			R.drawable.balance_inquiry_icon, R.drawable.ic_transaction_history, R.drawable.ic_white_bank_icon,
			R.drawable.ic_white_autoneft_timesheet, R.drawable.reports_icon, R.drawable.account_icon, R.drawable.add_money_icon,
			R.drawable.withdraw_money_icon};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home, container, false);

		homeGrid = view.findViewById(R.id.gridHome);
		balanceView = view.findViewById(R.id.tvBalance);
		refreshButton = view.findViewById(R.id.ivRefreshBalance);

		appHelper = new AepsUtils();

		String[] creds = appHelper.getMobileAndPin(getActivity());
		userCode = creds[0];
		userPin = creds[1];

		cachedWallet = appHelper.formatAmount(appHelper.getServerBalance(getActivity()));


		try {
			// The UPDATEBALANCE extra is stored in RequestBuilder2.balanceInfo and displayed;
			// without extras, both branches show the saved server balance. Only an exception here
			// starts a network balance fetch.
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
				String activityName = (String) bundle.get("UPDATEBALANCE");
				RequestBuilder2.balanceInfo.setBalance(activityName);
				balanceView.setText(appHelper.formatAmount(RequestBuilder2.balanceInfo.getBalance().toString()));
			} else {
				if (RequestBuilder2.balanceInfo != null) {
					balanceView.setText(appHelper.formatAmount(appHelper.getServerBalance(getActivity())));
				} else {
					balanceView.setText(appHelper.formatAmount(appHelper.getServerBalance(getActivity())));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (appHelper.isNetworkConnected(getActivity())) {
				new BalanceFetchTask(getActivity(), HomeFragment.this, false).execute(userCode, userPin);
			} else {
				appHelper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", getActivity());
			}
		}

		menuLabels = getActivity().getResources().getStringArray(R.array.home_Screen_RBL);

		walletAmount = appHelper.getServerBalance(getActivity());
		ArrayList<SimpleMenu> list = new ArrayList<>();

		for(int i=0; i< menuLabels.length; i++){
			// The Auto NEFT entry is shown only when the member has it switched on
			if(menuLabels[i].equals(getString(R.string.AutoNEFT))){
				HashMap<String, String> neftMap = appHelper.getNeftSettings(getActivity());
				String isAutoNeftOn = neftMap.get("AutoNeftBit");
				if(isAutoNeftOn.equals("1")){
					SimpleMenu menu1 = new SimpleMenu(menuIcons[i], menuLabels[i]);
					list.add(menu1);
				}
			} else {
				SimpleMenu menu1 = new SimpleMenu(menuIcons[i], menuLabels[i]);
				list.add(menu1);
			}
		}


		// The grid adapter also receives walletAmount, which is read just above from the saved
		// balance.
		menuAdapter = new ServiceGridAdapter(this.getActivity(), list, 1, walletAmount);

		homeGrid.setAdapter(menuAdapter);
		homeGrid.setExpanded(true);
		menuAdapter.notifyDataSetChanged();
		homeGrid.setNumColumns(3);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appHelper.isNetworkConnected(getActivity())) {
					new BalanceFetchTask(getActivity(), HomeFragment.this, true).execute(userCode, userPin);
				} else {
					appHelper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", getActivity());
				}
			}
		});


		return view;
	}

	@Override
	public void onSessionResult(boolean success, HashMap<String, String> responseMap) {
		sessionValid = success;
		sessionResponse = responseMap;
		updateBalance();
	}

	/**
	 * Example: status 0 with AEPSWallet "250" shows the formatted 250 and saves it along with BAL.
	 * Status 0 with an empty or absent AEPSWallet, status 1, other codes and a failed fetch all
	 * show cachedWallet; status 1 sets it without formatting again because it was formatted when
	 * cached.
	 */
	private void updateBalance() {
		if (sessionValid) {
			AepsUtils helper = new AepsUtils();

			String OldSessionKey = sessionResponse.get("OldSessionKey");
			String NewSessionKey = sessionResponse.get("NewSessionKey");

			// A mismatched key shows an access-denied alert and leaves the balance text unchanged.
			if (helper.getNewFreshnessKey(getActivity()).equalsIgnoreCase(OldSessionKey)) {
				helper.saveFreshnessKeys(getActivity(), OldSessionKey, NewSessionKey);

				int stCode = Integer.parseInt(sessionResponse.get("STCODE"));
				String stMsg = sessionResponse.get("STMSG");

				if (stCode == 0) {
					String dispalyMessage = sessionResponse.get("STMSG");
					if ((sessionResponse.get("AEPSWallet") != null) && !sessionResponse.get("AEPSWallet").equalsIgnoreCase("")) {
						String walletBalance = sessionResponse.get("AEPSWallet");
						String mainAccountBalance = sessionResponse.get("BAL");

						balanceView.setText(appHelper.formatAmount(walletBalance));
						appHelper.saveBalances(mainAccountBalance, walletBalance, getActivity());
					} else {
						balanceView.setText(appHelper.formatAmount(cachedWallet));
					}
				} else if (stCode == 1) {
					balanceView.setText(cachedWallet);
				} else if (stCode == -2) {
					appHelper.showLoginAlertOk("Session Expired", "", stMsg, getActivity(), R.drawable.session_expired_icon);
				} else if (stCode == 77) {
					stMsg = "The server is temporarily unable to process your request. Try again later.";
					appHelper.showServerDownDialog(stMsg, getActivity());
				} else {
					balanceView.setText(appHelper.formatAmount(cachedWallet));
				}
			} else {
				helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", getActivity(), R.drawable.access_denied_icon);
			}
		} else {
			balanceView.setText(appHelper.formatAmount(cachedWallet));
		}
	}
}
