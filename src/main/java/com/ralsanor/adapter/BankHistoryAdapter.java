/*
 * Shows a searchable list of bank withdrawal history rows and lets the user ask the server for the
 * current status of one transaction. bankHistory is what the list shows and allHistory the full
 * list; BankHistoryFilter searches allHistory and swaps its result into bankHistory, so getCount,
 * getItem and getView follow the latest search. A row's status button stores its transaction
 * number in referenceNo and runs BankHistoryRequest on a new thread, which fills responseData and
 * posts messages 1 and 2 to handler. The handler shows and then dismisses a progress dialog,
 * checks the reply's session key against the stored one and shows the status.
 */
package com.ralsanor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.ralsanor.Pojo.WithdrawBankHistResponseTrnListBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankHistoryAdapter extends BaseAdapter implements Filterable {
    Context context;
    LayoutInflater inflater;
    /**
     * bankHistory may be replaced by each filter result, while allHistory keeps the constructor's
     * list and is the only list a search reads.
     */
    private List<WithdrawBankHistResponseTrnListBean> bankHistory, allHistory;
    private BankHistoryFilter filter;
    private Dialog progressDialog = null;
    AepsUtils utils = null;
    /**
     * pendingMessage and responseData are written by BankHistoryRequest on its worker thread and
     * read by handler, so responseData must hold the reply before message 2 is posted.
     */
    Message pendingMessage;
    HashMap<String, String> responseData = null;
    private String searchPrefix = "";
    private String statusPrefix = "";
    /**
     * Transaction number of the row whose status button was tapped last; BankHistoryRequest reads
     * it from here when it builds the request.
     */
    String referenceNo = "";
    private String selectedKey = "";

    public BankHistoryAdapter(Context context, List<WithdrawBankHistResponseTrnListBean> bankHistory) {
        this.context = context;
        this.bankHistory = bankHistory;
        // Both fields refer to the same list object until the first filter result is published.
        this.allHistory = bankHistory;
        this.utils = new AepsUtils();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Creates the filter up front so filter is never null afterwards; the returned object is
        // not needed here.
        getFilter();
    }

    @Override
    public int getCount() {
        return bankHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return bankHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal entry, so an item that appears twice gets the position
        // of its first occurrence rather than its own.
        return bankHistory.indexOf(getItem(position));
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the adapter, so the
     * dialogs below run there even though BankHistoryRequest posts from a worker thread.
     */
    Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            // Message 1 is posted before the network call starts.
            if (msg.what == 1) {
                progressDialog = utils.createProgressDialog("Wait", "Processing your request...", (Activity) context);
                progressDialog.show();
            }
            // Message 2 is posted only after the network call, so responseData already holds the
            // reply here.
            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing() == true) {
                    progressDialog.dismiss();
                }
                String currentKey = responseData.get("OldSessionKey");
                String nextKey = responseData.get("NewSessionKey");
                String selectedKey = utils.getNewFreshnessKey((Activity) context);
                // The reply's OldSessionKey must equal the locally stored new freshness key; only
                // then are the reply's old and new keys passed to saveFreshnessKeys and the status
                // shown.
                if (selectedKey.equalsIgnoreCase(currentKey)) {
                    utils.saveFreshnessKeys((Activity) context, currentKey, nextKey);
                    // STCODE must be an integer string, since parseInt throws on anything else.
                    final int statusCode = Integer.parseInt((String) responseData.get("STCODE"));
                    final String statusMsg = responseData.get("STMSG");
                    // Codes 0 and 1, and any code other than -2 and 77, all show STMSG in the same
                    // status dialog; -2 shows a session-expired alert and 77 a fixed server-down
                    // text.
                    if (statusCode == 0) {
                        utils.showStatusDialog(statusMsg, (Activity) context);
                    } else if (statusCode == 1) {
                        utils.showStatusDialog(statusMsg, (Activity) context);
                    } else if (statusCode == -2) {
                        utils.showLoginAlertOk("Session Expired", "", statusMsg, (Activity) context, R.drawable.session_expired_icon);
                    } else if (statusCode == 77) {
                        utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity) context);
                    } else {
                        utils.showStatusDialog(statusMsg, (Activity) context);
                    }
                } else {
                    // On a key mismatch no keys are saved and the reply's status is never shown.
                    utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) context, R.drawable.access_denied_icon);
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankHistoryViewHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new BankHistoryViewHolder();
            convertView = View.inflate(context,
                    R.layout.adapter_withdraw_bank_history, null);

            holder.ifscCode = (TextView) convertView.findViewById(R.id.tvIFSCCode);
            holder.requestDate = (TextView) convertView.findViewById(R.id.tvRequestDate);
            holder.trnStatus = (TextView) convertView.findViewById(R.id.tvTrnStatus);
            holder.trnNo = (TextView) convertView.findViewById(R.id.tvTrnNo);
            holder.amount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.bankStatus = (TextView) convertView.findViewById(R.id.tvBankStatus);
            holder.aadhaarNo = (TextView) convertView.findViewById(R.id.tvAadhaarNo);
            holder.remarks = (TextView) convertView.findViewById(R.id.tvRemarks);
            holder.accountNo = (TextView) convertView.findViewById(R.id.tvAccountNo);
            holder.branchName = (TextView) convertView.findViewById(R.id.tvBranchName);
            holder.accountHolder = (TextView) convertView.findViewById(R.id.tvAccountHolder);
            holder.checkStatusButton = (Button) convertView.findViewById(R.id.btnCheckStatus);
            convertView.setTag(holder);
        } else {
            holder = (BankHistoryViewHolder) convertView.getTag();
        }

        // An exception while filling the row is caught below and the row is still returned, so
        // fields set before the failure show the new item and later ones keep the recycled row's
        // text.
        try {
            holder.requestDate.setText(bankHistory.get(position).getRequestDate());
            
            String accountNo = "";
            
            // The bank name is put in front only when it is non-null, non-empty and not the text
            // "null" in any case; e.g. "ABC" and "1234" give "ABC-1234", while "NULL" gives just
            // "1234".
            if(bankHistory.get(position).getBankName() != null && !bankHistory.get(position).getBankName().isEmpty() && !bankHistory.get(position).getBankName().equalsIgnoreCase("null")){
            	accountNo = bankHistory.get(position).getBankName() + "-" + bankHistory.get(position).getBeneAccNo();
            }else{
            	accountNo = bankHistory.get(position).getBeneAccNo();
            }
            holder.accountNo.setText(accountNo);
            holder.trnStatus.setText(bankHistory.get(position).getStatus());
            holder.trnNo.setText(bankHistory.get(position).getTrnNo());
            holder.ifscCode.setText(bankHistory.get(position).getIFSCCode());
            holder.amount.setText(utils.formatAmount(bankHistory.get(position).getAmount()));
            holder.bankStatus.setText(bankHistory.get(position).getStatusMsg());

            holder.remarks.setText(bankHistory.get(position).getRemarks());

            holder.branchName.setText(utils.defaultIfEmpty(bankHistory.get(position).getBranchName()));
            holder.accountHolder.setText(utils.defaultIfEmpty(bankHistory.get(position).getAccountName()));

            // Captured per bind so the click sends this row's number; each bind sets a new
            // listener that replaces the recycled row's old one.
            final String trnNo = bankHistory.get(position).getTrnNo();
            holder.checkStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    referenceNo = trnNo;
                    BankHistoryRequest request = new BankHistoryRequest();
                    // The request reads the adapter's context, utils, handler and referenceNo and
                    // writes back into its fields.
                    request.adapter = BankHistoryAdapter.this;
                    new Thread(request).start();
                }
            });

        } catch (Exception e) {

        }
        return convertView;
    }

    private class BankHistoryViewHolder {
        TextView requestDate;
        TextView trnStatus;
        TextView trnNo;
        TextView amount;
        TextView bankStatus;
        TextView aadhaarNo;
        TextView remarks;
        TextView accountNo;
        TextView ifscCode;
        TextView branchName;
        TextView accountHolder;
        Button checkStatusButton;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and returned on every later call.
        if (filter == null)
            filter = new BankHistoryFilter();
        return filter;
    }

    private class BankHistoryFilter extends Filter {
        private boolean fieldContains(String field, String query) {
            // A null field never matches, and the match is case-sensitive.
            return field != null && field.contains(query);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query skips the search and restores the full list.
            if (constraint != null && constraint.length() > 0) {

                // A row is kept when any one of mobile number, transaction number, bank name or
                // account number contains the query; e.g. "98" keeps a row whose mobile number
                // contains "98" even if the other fields do not.
                List<WithdrawBankHistResponseTrnListBean> tempList = new ArrayList<WithdrawBankHistResponseTrnListBean>();

                // search content in history list
                for (int i = 0; i < allHistory.size(); i++) {
                    // Every field is matched case-sensitively and a null field does not match.
                    if (fieldContains(allHistory.get(i).getCustomerMobileNo(), constraint.toString())
                            || fieldContains(allHistory.get(i).getTrnNo(), constraint.toString())
                            || fieldContains(allHistory.get(i).getBankName(), constraint.toString())
                            || fieldContains(allHistory.get(i).getBeneAccNo(), constraint.toString())) {
                        tempList.add(allHistory.get(i));
                    }
                }

                results.count = tempList.size();
                results.values = tempList;
            } else {
                results.count = allHistory.size();
                // An empty query publishes allHistory itself, so bankHistory and allHistory are
                // the same list again.
                results.values = allHistory;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Filter calls this on the UI thread; swapping the list and notifying makes the list
            // redraw from the result.
            bankHistory = (List<WithdrawBankHistResponseTrnListBean>) results.values;
            notifyDataSetChanged();
        }

    }
}
