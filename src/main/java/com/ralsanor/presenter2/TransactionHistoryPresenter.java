/*
 * Validates a transaction history date range and fetches the first page of results. showForm
 * checks both dates, limits the span to maxDays in either direction, and runs the request on a
 * worker thread that posts message 1 and then message 2 to the handler. The handler verifies the
 * session key echo and calls showResults, which toasts a lone status record, opens the history
 * result screen, or reports the status code. The reply is kept in the static transactions field,
 * which PaginatedHistoryPresenter.showList reads as its first page.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.ralsanor.Activity_AEPS_Wallet_History_Result;
import com.ralsanor.Pojo.MyTransactionBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.ToastFormContract.ToastFormHost;
import com.ralsanor.mvp.ToastFormContract.ToastFormMarker;
import com.ralsanor.mvp.ToastFormContract.ToastFormPresenterMarker;
import com.ralsanor.mvp.ToastFormContract.ToastFormView;
import com.ralsanor.presenter.ToastFormPresenter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionHistoryPresenter implements  ToastFormView, ToastFormPresenterMarker{

	private WeakReference<ToastFormHost> viewRef;
	private ToastFormMarker listener;
	private AepsUtils helper;

	/**
	 * pageNo "0" and recordType "1" are sent unchanged on every request made here.
	 */
	private String agentId = "", agentKey = "", pageNo = "0", totalPages = "", recordType = "1";
	//User Input Details
	private String fromDate = "", toDate = "", mobileNo = "";
	private Button submitButton;
	private Dialog waitDialog = null;
	/**
	 * Shared across classes: PaginatedHistoryPresenter.showList takes this list and removes its
	 * first record, so it must hold a fresh reply before that runs.
	 */
	public static List<MyTransactionBean> transactions = null;
	/**
	 * Maximum span in days, checked against the entered dates in both directions.
	 */
	private int maxDays;
	
	public TransactionHistoryPresenter(ToastFormHost view) {
		viewRef = new WeakReference<ToastFormHost>(view);
		helper = new AepsUtils();
	}
	
	@Override
	public void bindHost(ToastFormHost view) {
		viewRef = new WeakReference<ToastFormHost>(view);
	}
	
	@Override
	public void showForm(String fromDate, String toDate, String mobileNo, int maxTransactionDaysLimit, Button submitButton) {
		
		
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.mobileNo = mobileNo;
		maxDays = maxTransactionDaysLimit;
		this.submitButton = submitButton;
		String merchantIds[] = helper.getMobileAndPin((Activity) getContext());
		agentId=merchantIds[0];
		agentKey=merchantIds[1];
		String fromDt = this.fromDate;
		String toDt = this.toDate;

		// A length under 5 counts as empty; anything longer still has to parse as dd/MM/yyyy.
		if (fromDt.length() < 5) {
			getView().showToast(makeToast("From Date must not be Empty."));
			submitButton.setEnabled(true);
		}else if (toDt.length() < 5) {
			getView().showToast(makeToast("To Date must not be Empty."));
			submitButton.setEnabled(true);
		}else {
			try {
            	int daysBetween;
            	// SimpleDateFormat is lenient by default, so an out-of-range field such as day 32
            	// rolls into the next month instead of failing.
            	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
      			Calendar c1 = Calendar.getInstance();
      			Date d1 = null, d2 = null;
      			try {
      			    d1 = sdf.parse(fromDt);
      			    d2 = sdf.parse(toDt);
      			} catch (ParseException e) {
      				e.printStackTrace();
      				getView().showToast(makeToast("Please enter date in dd/MM/yyyy format."));
      				submitButton.setEnabled(true);
      				return;
      			}  
      			
      			// Milliseconds divided by one day, truncated toward zero. This first check rejects
      			// a From date that is later than the To date by more than maxDays.
      			daysBetween = (int) ((d1.getTime() - d2.getTime())/(1000 * 60 * 60 * 24));
      			String max= String.valueOf(maxDays);
      			if(daysBetween > maxDays){
      				Toast.makeText(getContext(), "You Can View Only "+max+" Days Record", Toast.LENGTH_LONG).show();
      				submitButton.setEnabled(true);
  				}else{
  					// Then the usual direction: To 14 days after From with maxDays 10 gives 14 and
  					// is rejected, while a 10-day span passes.
  					daysBetween = (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
            		if(daysBetween > maxDays){
            			String max1= String.valueOf(maxDays);
            			Toast.makeText(getContext(), "You Can View Only "+max1+" Days Record", Toast.LENGTH_LONG).show();
            			submitButton.setEnabled(true);
        			}
      				else{
      					if (helper.isNetworkConnected(getContext())) {

						helper.getOldFreshnessKey((Activity) getContext());
						String newSessionKey = helper.getNewFreshnessKey((Activity) getContext());
      						String freshnessKey = newSessionKey;

      						// Disabled while the request runs; showResults and the error branches
      						// re-enable it, except when the result screen is opened.
      						submitButton.setEnabled(false);
      						worker = new Thread(new Runnable() {
      							@Override
      							public void run() {
      								message = new Message();
      								message.what = 1;
      								handler.sendMessage(message);

      								// Asks for the first page: pageNo "0" and recordType "1" fill
      								// the slots where PaginatedHistoryPresenter passes its start
      								// index and page number.
      								transactions = RequestBuilder2.getTransactionHistory(agentId, agentKey, fromDate, toDate, pageNo, mobileNo, recordType, freshnessKey);
      								            								
      								message = new Message();
		      						message.what = 2;
		      						handler.sendMessage(message);
                                      								
      							}
      						});
      						worker.start();
      					}else {
      						helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
      						submitButton.setEnabled(true);
      					}
               		}
               	}
			} catch (Exception e) {
				e.printStackTrace();
				submitButton.setEnabled(true);
			}
		}
	}
	
	private Thread worker;
	private Message message;
	
	/**
	 * Bound to the looper of the thread that builds the presenter; code 1 shows a new wait dialog
	 * each time and code 2 dismisses it before handling the reply.
	 */
	private Handler handler = new Handler() {
		
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				waitDialog = helper.createProgressDialog("Wait", "Processing your request...", (Activity) getContext());
				waitDialog.show();
			}
			
			if (msg.what == 2) {
				if (waitDialog != null) {
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
				}

				// No reply at all is reported by showResults as a connection problem.
				if (transactions == null || transactions.isEmpty()) {
					showResults();
					return;
				}
				// The response must echo the stored key before the rotated key is saved
				String firstKey = transactions.get(0).getOldFreshnessKey();
				String newKey = transactions.get(0).getNewFreshnessKey();
				if (helper.getNewFreshnessKey((Activity)getContext()).equalsIgnoreCase(firstKey)){
					helper.saveFreshnessKeys((Activity)getContext(), firstKey, newKey);
					showResults();
				}else {
					helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity)getContext(), R.drawable.access_denied_icon);
					submitButton.setEnabled(true);
				}
			}
		}
	};
	
	/**
	 * The "0" branch sets handled so that the separate else-if chain below, which "0" also
	 * reaches, does not add a second "No Record Found" toast. With code "0" and only the status
	 * record, the text from getTransactions is toasted; with more records the result screen opens
	 * with the dates, the total page count as PageNo, and the mobile number.
	 */
	private void showResults() {
		Boolean handled = false;
		if (transactions != null && transactions.size() > 0 && !transactions.isEmpty()) {
					// "0" and "1" are matched exactly, "-2" and "77" by substring.
					if (transactions.get(0).getSTCODE().equals("0")) {
						totalPages = transactions.get(0).getTotalPages();
						if (transactions != null) {
							if (transactions.size() <= 1 ) {
								handled = true;
								String m = transactions.get(0).getTransactions();
								getView().showToast(makeToast(m));
								submitButton.setEnabled(true);
							}
							if (transactions.size() > 1 ) {
								handled = true;
								Intent aepsHistory = new Intent(getContext(), Activity_AEPS_Wallet_History_Result.class);
								aepsHistory.putExtra("FromDate", fromDate);
								aepsHistory.putExtra("ToDate", toDate);
								aepsHistory.putExtra("PageNo", totalPages);
								aepsHistory.putExtra("userinputmobileno", mobileNo);
								getContext().startActivity(aepsHistory);
							}
						}
					}
					// Code "1" shows fixed text rather than the server message.
					if (transactions.get(0).getSTCODE().equals("1")) {
						String m = transactions.get(0).getSTMSG();
						getView().showToast(makeToast("No Record Found"));
						submitButton.setEnabled(true);
					}

					else if (transactions.get(0).getSTCODE().contains(String.valueOf(-2))) {
						helper.showLoginAlertOk("Session Expired", "", transactions.get(0).getSTMSG(), (Activity)getContext(), R.drawable.session_expired_icon);
						submitButton.setEnabled(true);
					}
					else if (transactions.get(0).getSTCODE().contains(String.valueOf(77))) {
						helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity)getContext());
						submitButton.setEnabled(true);
					}
					else if (!handled) {
						getView().showToast(makeToast("No Record Found"));
						submitButton.setEnabled(true);
					}
		}else {
			helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
			submitButton.setEnabled(true);
		}
	}

	
	
	private ToastFormHost getView() throws NullPointerException {
		if (viewRef == null) {
			throw new NullPointerException("View is unavailable");
		}
		return viewRef.get();
	}

	private Toast makeToast(String message) {
		return Toast.makeText(getView().getContext(), message, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Returns the host's app context, or null when no host is reachable; showForm casts it to
	 * Activity, so the host has to supply an activity there.
	 */
	public Context getContext() {
		try {
			return getView().getAppContext();
		}catch (NullPointerException e) {
			return null;
		}
	}
	
	public void setListener(ToastFormPresenter listener) {
		this.listener = listener;
	}
}
