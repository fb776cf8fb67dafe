/*
 * Lists transaction-history rows, filters them by mobile or transaction number, and runs a status
 * check for a tapped row. getView binds each row, and its check-status button copies that row's
 * numbers into shared fields and calls fetchTransactionStatus. That method starts a worker thread
 * which posts what=1 to the handler to open a wait dialog, builds the request into responseData,
 * then posts what=2. The handler closes the dialog, checks the session keys against the response
 * and shows a dialog chosen by the status code. The filter swaps items for a matching subset and
 * always reads from listUnfiltered.
 */
package com.ralsanor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Activity_TransactionReceiptDetails;
import com.ralsanor.Pojo.AEPSTrnHstResponseTrnListBean;
import com.ralsanor.R;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class TransactionHistoryAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<AEPSTrnHstResponseTrnListBean> items;
	private com.ralsanor.Utils.AepsUtils sessionHelper;
	private Dialog waitDialog=null;
	private HashMap<String, String> responseData=null;
	private List<AEPSTrnHstResponseTrnListBean> listUnfiltered;
	private String selectedTrnNo="";
	private String selectedMobileNo="";
	private String selectedRefNo="";
	private Thread networkThread;
	private Message pendingMessage;
	private String selectedTrnType="";

	private TransactionFilter filter;
	LayoutInflater inflater;
	public TransactionHistoryAdapter(Context context, List<AEPSTrnHstResponseTrnListBean> items) {
		this.context = context;
		this.items = items;
		// Both fields start on the same list. publishResults reassigns only items, so
		// listUnfiltered stays the full source for every later filter.
		this.listUnfiltered =items;
		sessionHelper=new com.ralsanor.Utils.AepsUtils();
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		getFilter();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Returns the first index holding an element equal to the item at i, which is i itself
		// unless an earlier element compares equal.
		return items.indexOf(getItem(i));
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view =View.inflate(context,R.layout.adapter_aeps_transaction_history_list, null);

			holder.statusLine=view.findViewById(R.id.viewStatusLine);

			holder.serviceType=(TextView)view.findViewById(R.id.tvServiceType);
			holder.lastTrnDate=(TextView)view.findViewById(R.id.tvLastTrnDate);
			holder.bankName=(TextView)view.findViewById(R.id.tvBankName);
			holder.customerMobile=(TextView)view.findViewById(R.id.tvCustomerMobileNo);
			holder.trnNo=(TextView)view.findViewById(R.id.tvTrnNo);
			holder.amount=(TextView)view.findViewById(R.id.tvAmount);
			holder.refNo=(TextView)view.findViewById(R.id.tvTransactionRefNo);
			holder.aadhaarNo=(TextView)view.findViewById(R.id.tvAadhaarNo);
			holder.stan=(TextView)view.findViewById(R.id.tvStan);
			holder.rrn=(TextView)view.findViewById(R.id.tvRRN);
			holder.accountNo=(TextView)view.findViewById(R.id.tvAccountNo);

			holder.receiptButton=(Button)view.findViewById(R.id.btnViewReceipt);
			holder.checkStatusButton=(Button)view.findViewById(R.id.btnCheckStatus);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// If any step in the binding throws, the exception is dropped and the row keeps whatever
		// was set before that step.
		try {


			String status;
			String customerMobileNo=items.get(i).getCustomerMobileNo();

			status=items.get(i).getStatus();
			String statusMessage="Transaction on mobile no :"+customerMobileNo+" is "+status;


			holder.lastTrnDate.setText(items.get(i).getTrnDate());
			holder.bankName.setText(items.get(i).getBankName());
			holder.customerMobile.setText(statusMessage);
			holder.trnNo.setText(items.get(i).getTrnNo());
			holder.amount.setText(sessionHelper.formatAmount(items.get(i).getAmount()));
			holder.refNo.setText(items.get(i).getTrnRefNo());
			holder.aadhaarNo.setText(items.get(i).getAadharNo());
			holder.stan.setText(items.get(i).getSTAN());
			holder.rrn.setText(sessionHelper.defaultIfNullOrNull(items.get(i).getRRNNo()));
			holder.accountNo.setText(sessionHelper.defaultIfNullOrNull(String.valueOf(items.get(i).getAccountNo())));


			// This is a shared field, not a local, and it is overwritten each time a row binds;
			// the receipt click puts the tapped row's own type.
			selectedTrnType=items.get(i).getTrnType();

			// The keyword checks run in order and the first match wins. For example, "Cash
			// Withdrawal" contains "Withdraw" and shows WITHDRAW, while an unmatched type such as
			// "Mini Statement" is shown as is.
			if(selectedTrnType!=null)
			{
				if(selectedTrnType.contains("Balance Inquiry"))
				{
					holder.serviceType.setText("INQUIRY");
				}
				else if(selectedTrnType.contains("Deposit"))
				{
					holder.serviceType.setText("DEPOSIT");
				}
				else if(selectedTrnType.contains("Withdraw"))
				{
					holder.serviceType.setText("WITHDRAW");
				}
				else {
					holder.serviceType.setText(selectedTrnType);
				}
			}


			String statusTo=items.get(i).getStatus();


			// A null status falls through to the default colour.
			if("Success".equalsIgnoreCase(statusTo))
			{
				holder.statusLine.setBackgroundColor(Color.GREEN);
			}
			else if("Failure".equalsIgnoreCase(statusTo))
			{
				holder.statusLine.setBackgroundColor(Color.RED);
			}
			else
			{
				holder.statusLine.setBackgroundColor(Color.BLUE);
			}

			// The listeners are set again on every bind, so a recycled row's buttons act on the
			// current position i and not on the row that last used the view.
			holder.receiptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A flag of exactly 1 opens the receipt screen with the transaction number,
					// mobile number and type as extras; any other value only shows a toast.
					int status=items.get(i).getIsShowReceipt();
					if(status==1)
					{
						selectedTrnNo=items.get(i).getTrnNo();
						selectedMobileNo=items.get(i).getCustomerMobileNo();
						Intent receiptIntent=new Intent(context,Activity_TransactionReceiptDetails.class);
						receiptIntent.putExtra("TrnNo", selectedTrnNo);
						receiptIntent.putExtra("CustMobileNo", selectedMobileNo);
						receiptIntent.putExtra("ServiceType",items.get(i).getTrnType());
						context.startActivity(receiptIntent);
					}
					else
					{
						Toast.makeText(context,"Receipt Not Available", Toast.LENGTH_SHORT).show();
					}
				}
			});





			holder.checkStatusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// These values go into shared fields. fetchTransactionStatus copies
					// selectedRefNo before it starts the worker thread.
					selectedTrnNo=items.get(i).getTrnNo();
					selectedRefNo=items.get(i).getTrnRefNo();
					selectedMobileNo=items.get(i).getCustomerMobileNo();

					fetchTransactionStatus();

				}
			});



		} catch (Exception e) {
		}

		return view;
	}

	private class ViewHolder{
		TextView serviceType,lastTrnDate,bankName,customerMobile,trnNo,amount,refNo,aadhaarNo,stan,rrn,accountNo;
		View statusLine;
		Button receiptButton,checkStatusButton;
	}


	@Override
	public Filter getFilter() {
		// The filter is made once, in the constructor through getFilter, and the same instance is
		// returned afterwards.
		if(filter==null)
		{
			filter=new TransactionFilter();
		}
		return filter;
	}

	private class TransactionFilter extends Filter
	{
		// Invoked in a worker thread to filter the data according to the constraint.

		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty constraint restores the full unfiltered list; any other text keeps
			// rows whose mobile or transaction number contains it as a substring.
			if(constraint != null && constraint.length() > 0)
			{
				List<AEPSTrnHstResponseTrnListBean> list = new ArrayList<AEPSTrnHstResponseTrnListBean>();

				for(int i=0;i<listUnfiltered.size();i++)
				{

					// A null mobile or transaction number does not match.
					if((listUnfiltered.get(i).getCustomerMobileNo()!=null && listUnfiltered.get(i).getCustomerMobileNo().contains(constraint.toString())) || (listUnfiltered.get(i).getTrnNo()!=null && listUnfiltered.get(i).getTrnNo().contains(constraint.toString())))
					{
						// Each match is a new bean filled through string concatenation, so a null
						// field becomes the literal text "null". For example, a null RRN is shown
						// as "null" in the filtered list.
						AEPSTrnHstResponseTrnListBean dmr = new AEPSTrnHstResponseTrnListBean();

						dmr.setAmount(""+listUnfiltered.get(i).getAmount());
						dmr.setSTAN(""+ listUnfiltered.get(i).getSTAN());
						dmr.setRRNNo(""+listUnfiltered.get(i).getRRNNo());
						dmr.setAadharNo(""+listUnfiltered.get(i).getAadharNo());
						dmr.setCustomerMobileNo(""+listUnfiltered.get(i).getCustomerMobileNo());
						dmr.setSMSCode(""+listUnfiltered.get(i).getSMSCode());
						dmr.setStatus(""+listUnfiltered.get(i).getStatus());
						dmr.setTrnType(""+listUnfiltered.get(i).getTrnType());
						dmr.setTrnDate(""+listUnfiltered.get(i).getTrnDate());
						dmr.setTrnNo(""+listUnfiltered.get(i).getTrnNo());
						dmr.setTrnRefNo(""+listUnfiltered.get(i).getTrnRefNo());

						// Copying goes through a string round-trip. A null balance is left unset.
						if(listUnfiltered.get(i).getAccountBal()!=null)
							dmr.setAccountBal(Double.valueOf(""+listUnfiltered.get(i).getAccountBal()));
						dmr.setResponseMsg(""+listUnfiltered.get(i).getResponseMsg());
						dmr.setBankName(""+listUnfiltered.get(i).getBankName());
						dmr.setMemberCode(""+listUnfiltered.get(i).getMemberCode());
						dmr.setAccountNo(""+listUnfiltered.get(i).getAccountNo());
						// The receipt flag is turned into text and parsed back, so it keeps its
						// value in the copy.
						dmr.setIsShowReceipt(Integer.valueOf(""+listUnfiltered.get(i).getIsShowReceipt()));
						list.add(dmr);
					}

				}
				results.count = list.size();
				results.values = list;
			}
			else
			{
				results.count = listUnfiltered.size();
				results.values = listUnfiltered;
			}

			return results;

		}

		// Invoked in the UI thread to publish the filtering results in the user interface.
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Update items with the filtered result and notify the changes.
			items = (List<AEPSTrnHstResponseTrnListBean>) results.values;
			// Runs on the UI thread after items is replaced, so getCount and getView read the
			// filtered list on the next layout.
			notifyDataSetChanged();
		}
	};


	@SuppressLint("HandlerLeak")
	private void fetchTransactionStatus()
	{
		try
		{
			// The worker reads this captured copy, so a later tap that rewrites selectedRefNo
			// cannot change the reference this request sends.
			final String refNo=selectedRefNo;
			networkThread = new Thread(new Runnable() {

				@Override
				public void run() {

					// The worker thread only posts messages and does not touch views; what=1 makes
					// the handler show the wait dialog on its own thread.
					pendingMessage=new Message();
					pendingMessage.what=1;
					handler.sendMessage(pendingMessage);

					// Index 0 of the returned array is used as the user's mobile number and index
					// 1 as the PIN.
					String[] credentials=sessionHelper.getMobileAndPin((Activity) context);
					String userMobile=credentials[0];
					String userPin=credentials[1];
					String androidID=sessionHelper.getAndroidId(context);
					String imeiNo= DeviceHelper.getDeviceId((Activity) context);
					String joinedMacIds=sessionHelper.getDeviceAddressesJoined(context);
					sessionHelper.getOldFreshnessKey((Activity) context);
					// This key goes into the request. On reply, the handler reads the stored new
					// key again and compares it with the backend's OldSessionKey.
					String newKey=sessionHelper.getNewFreshnessKey((Activity) context);
					// responseData is set before the what=2 message is queued, and that message is
					// the handler's only signal that the response is ready.
					responseData = RequestBuilder2.buildRequest(userMobile,userPin,
							androidID, joinedMacIds,imeiNo, refNo, newKey);

					// A new Message is made for each send and not reused after it has been queued.
					pendingMessage=new Message();
					pendingMessage.what=2;
					handler.sendMessage(pendingMessage);

				}
			});
			networkThread.start();
		}
		catch (Exception ex)
		{
		}
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==1)
			{
				// Kept in a field so that the later what=2 message can close the same dialog.
				waitDialog=sessionHelper.createProgressDialog("Wait", "Processing your request...", (Activity) context);
				waitDialog.show();
			}
			if(msg.what==2)
			{
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}

				String backendOldKeyStr=responseData.get("OldSessionKey");
				String backendNewKeyStr=responseData.get("NewSessionKey");

				@SuppressWarnings("deprecation")
				String oldDeviceKeyStr=sessionHelper.getNewFreshnessKey((Activity) context);

				// The device's stored new key must equal the backend's OldSessionKey. A mismatch,
				// or a missing OldSessionKey (equalsIgnoreCase returns false for null), shows the
				// authentication error and no status. On a match, both backend keys are saved
				// before any status is shown.
				if(oldDeviceKeyStr.equalsIgnoreCase(backendOldKeyStr))
				{
					//call this method to save the backend new session key;
					sessionHelper.saveFreshnessKeys((Activity) context,backendOldKeyStr,backendNewKeyStr);

					// A non-numeric STCODE makes parseInt throw NumberFormatException here. Codes
					// 0, 1 and any code not handled below show STMSG in a status dialog, -2 shows
					// the session-expired alert, and 77 shows the server-down dialog.
					int serviceStatusCode=Integer.parseInt(responseData.get("STCODE"));
					String statusDesc=responseData.get("STMSG");

					if(serviceStatusCode==0)
					{
						sessionHelper.showStatusDialog(statusDesc,(Activity) context);

					}
					else if(serviceStatusCode==1)
					{

						sessionHelper.showStatusDialog(statusDesc,(Activity) context);

					}

					else if(serviceStatusCode==-2)
					{
						sessionHelper.showLoginAlertOk("Session Expired", "", statusDesc, (Activity) context, R.drawable.session_expired_icon);

					}
					else if(serviceStatusCode==77)
					{
						//server is down
						sessionHelper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.",(Activity) context);

					}
					else {
						sessionHelper.showStatusDialog(statusDesc,(Activity) context);

					}

				}
				else {
					sessionHelper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) context, R.drawable.access_denied_icon);
				}
			}

		}
	};


}
