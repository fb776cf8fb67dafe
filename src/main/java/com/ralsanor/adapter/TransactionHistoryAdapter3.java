/*
 * Shows a searchable transaction history list: each row has a date, a combined customer and
 * transaction number line, a two-decimal amount, a coloured status and a complaint button styled
 * by the row's complaint status. Tapping an enabled button starts a worker thread. The thread
 * posts message 1 to open a progress dialog, calls RequestBuilder2.registerComplaint with the
 * stored freshness key, keeps the reply in responseData and posts message 2. The handler then
 * checks the reply's session key against the stored one and chooses a dialog by STCODE. The filter
 * searches the full list and swaps the matches in as the displayed list.
 */
package com.ralsanor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralsanor.Activity_AEPS_Wallet_History;
import com.ralsanor.Pojo.MyTransactionBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransactionHistoryAdapter3 extends BaseAdapter implements Filterable {

    /**
     * The activity supplies the inflater, the preferences used by AepsUtils and the context for
     * every dialog.
     */
    private Activity activity;
    /**
     * transactions is the list being displayed and is replaced by each filter result;
     * allTransactions is the unfiltered source the filter always searches.
     */
    private List<MyTransactionBean> transactions;
    private List<MyTransactionBean> allTransactions;

    /**
     * userName and userPin are sent with every complaint request; transactionNo and
     * complaintStatus are scratch values overwritten on each bind and each click.
     */
    private String userName="", userPin="", transactionNo="", complaintStatus="";
    private int selectedPosition;
    /**
     * worker and message are replaced for every request, so nothing here tracks an earlier request
     * that is still running.
     */
    private Thread worker;
    private Message message;

    private Animation animation = null;
    private Dialog progressDialog = null;
    private TransactionFilter filter;
    private AepsUtils sessionHelper;
    /**
     * Written on the worker thread by registerComplaint and read by the handler on message 2,
     * which is posted only after the assignment.
     */
    private HashMap<String, String> responseData;

    /*handler to response with progrss dialog*/
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // Message 1 is posted before the network call and opens the progress dialog; message 2
            // is posted after the call returns and handles the reply.
            if (msg.what == 1)
                progressDialog = sessionHelper.createProgressDialog("Wait", "Processing your request...", activity);
            if (msg.what == 2) {
                // The dialog is dismissed only if it was created and is still showing.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();


                String oldKey = responseData.get("OldSessionKey");
                String newKey = responseData.get("NewSessionKey");
                String newFreshnessKey = sessionHelper.getNewFreshnessKey(activity);

                // The reply's OldSessionKey must match the locally stored new freshness key,
                // ignoring case. A missing key makes get return null, equalsIgnoreCase(null)
                // returns false, and the authentication failure alert is shown instead of any
                // status.
                if (newFreshnessKey.equalsIgnoreCase(oldKey)) {

                    // Storing the returned pair means the next request sends the new key.
                    sessionHelper.saveFreshnessKeys(activity, oldKey, newKey);

                    String msg1 = responseData.get("STMSG");
                    // STCODE must be an integer string; a missing or non-numeric code makes
                    // parseInt throw NumberFormatException.
                    int statusCode = Integer.parseInt(responseData.get("STCODE"));
                    if (statusCode == 0) {
                        // On code 0 the status dialog is shown with finish=true, so pressing OK
                        // relaunches the wallet history screen and closes this activity.
                        showStatusDialog(responseData.get("STMSG"), activity, true);

                    } else if (statusCode == -2) {
                        sessionHelper.showLoginAlertOk("Session Expired", "", msg1, activity, R.drawable.session_expired_icon);
                    } else if (statusCode == 77) {
                        sessionHelper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", activity);
                    } else {
                        // Any code other than 0, -2 or 77 shows STMSG and leaves the screen in
                        // place.
                        showStatusDialog(responseData.get("STMSG"), activity, false);
                    }
                } else {
                    sessionHelper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", activity, R.drawable.access_denied_icon);

                }


            }
        }
    };

    /**
     * Both list fields start out pointing at the same list object. The getFilter call creates the
     * filter at once.
     */
    public TransactionHistoryAdapter3(Activity activity, List<MyTransactionBean> transactions, String userName, String pin) {
        this.activity = activity;
        this.transactions = transactions;
        this.userName = userName;
        this.userPin = pin;

        allTransactions = transactions;
        sessionHelper = new AepsUtils();
        getFilter();
    }


    @Override
    public int getCount() {

        // Follows the currently displayed list, so after a search it counts only the matches.
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position as an Integer, not the transaction bean.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and cached in a ViewHolder kept in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_wallet_history, null);
            holder = new ViewHolder();
            holder.transactionLine = (View) convertView.findViewById(R.id.viewTrnLine);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_TranDate);
            holder.customerText = (TextView) convertView.findViewById(R.id.tv_CustNo);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_Amount);
            holder.operatorText = (TextView) convertView.findViewById(R.id.tv_Operator);
            holder.discountText = (TextView) convertView.findViewById(R.id.tv_Discount);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_Status);
            holder.complaintButton = (Button) convertView.findViewById(R.id.btnComplaintStatusList);
            holder.remarksInfoText = (TextView) convertView.findViewById(R.id.tvComplaintRemarksinfo);
            holder.remarksListText = (TextView) convertView.findViewById(R.id.tvComplaintRemarkslist);
            holder.remarksListText.setVisibility(View.GONE);
            holder.remarksInfoText.setVisibility(View.GONE);
            // The operator text is hidden once, when the row is created, and stays hidden when the
            // row is recycled.
            holder.operatorText.setVisibility(View.GONE);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyTransactionBean item = transactions.get(position);

        complaintStatus = transactions.get(position).getComplaintStatus();
        transactionNo = transactions.get(position).getTransaNo();
        String tqStatus = transactions.get(position).getTQStatus();
        String complaintStatusTxt = transactions.get(position).getComplaintStatusTxt();

        holder.dateText.setText("" + transactions.get(position).getTrnDate());
        holder.customerText.setText(transactions.get(position).getCustomerMobile() + "-" + transactions.get(position).getServiceName() + "-TrnNo.-" + transactionNo + "-OpTrnNo.-" + transactions.get(position).getOprTrnNo());


        // Set button text/Action according to set value and user click Request button immediately
        if (complaintStatus == null) complaintStatus = "";
        // Every branch sets the button text, background, enabled state, colour, size, typeface and
        // remark visibility, so a recycled row never keeps the previous row's look. Statuses "0",
        // "5", "9" and any other non-empty value show the server's status text on a flat, disabled
        // button; only "9" also shows the two remark views.
        if (complaintStatus.equalsIgnoreCase("0")) {


            holder.complaintButton.setText(complaintStatusTxt);
            holder.complaintButton.setBackgroundResource((int) 0);
            holder.complaintButton.setEnabled(false);
            holder.complaintButton.setTextColor(Color.parseColor("#06B9D9"));
            holder.complaintButton.setTextSize(14);
            holder.complaintButton.setTypeface(Typeface.DEFAULT_BOLD);
            holder.remarksListText.setVisibility(View.GONE);
            holder.remarksInfoText.setVisibility(View.GONE);


        } else if (complaintStatus.equalsIgnoreCase("5")) {

            holder.complaintButton.setText(complaintStatusTxt);
            holder.complaintButton.setBackgroundResource((int) 0);
            holder.complaintButton.setEnabled(false);
            holder.complaintButton.setTextColor(Color.parseColor("#06B9D9"));
            holder.complaintButton.setTextSize(14);
            holder.complaintButton.setTypeface(Typeface.DEFAULT_BOLD);
            holder.remarksListText.setVisibility(View.GONE);
            holder.remarksInfoText.setVisibility(View.GONE);


        } else if (complaintStatus.equalsIgnoreCase("9")) {

            holder.complaintButton.setText(complaintStatusTxt);
            holder.complaintButton.setBackgroundResource((int) 0);
            holder.complaintButton.setEnabled(false);
            holder.complaintButton.setTextColor(Color.parseColor("#06B9D9"));
            holder.complaintButton.setTextSize(14);
            holder.complaintButton.setTypeface(Typeface.DEFAULT_BOLD);
            holder.remarksListText.setVisibility(View.VISIBLE);
            holder.remarksInfoText.setVisibility(View.VISIBLE);


        } else if (complaintStatus.equalsIgnoreCase("") || complaintStatus.equalsIgnoreCase("null") || complaintStatus == null) { // Complaint Request case
            if (tqStatus.equalsIgnoreCase("1") || tqStatus.equalsIgnoreCase("4") || tqStatus.equalsIgnoreCase("6")) {
                holder.complaintButton.setText("Complaint");
                holder.complaintButton.setBackgroundResource(R.drawable.custom_primary_rect_button);
                holder.complaintButton.setEnabled(true);
                holder.complaintButton.setTextColor(Color.WHITE);
                holder.complaintButton.setTextSize(14);
                holder.complaintButton.setTypeface(Typeface.DEFAULT_BOLD);
                holder.remarksListText.setVisibility(View.GONE);
                holder.remarksInfoText.setVisibility(View.GONE);
            } else {
                holder.complaintButton.setText("Complaint");
                holder.complaintButton.setBackgroundResource(R.drawable.button_grey_custom);
                holder.complaintButton.setEnabled(false);
                holder.complaintButton.setTextColor(Color.WHITE);
                holder.complaintButton.setTextSize(14);
                holder.complaintButton.setTypeface(Typeface.DEFAULT_BOLD);
                holder.remarksListText.setVisibility(View.GONE);
                holder.remarksInfoText.setVisibility(View.GONE);
            }

        } else {

            holder.complaintButton.setText(complaintStatusTxt);
            holder.complaintButton.setBackgroundResource((int) 0);
            holder.complaintButton.setEnabled(false);
            holder.complaintButton.setTextColor(Color.parseColor("#06B9D9"));
            holder.complaintButton.setTextSize(14);
            holder.complaintButton.setTypeface(Typeface.DEFAULT_BOLD);
            holder.remarksListText.setVisibility(View.GONE);
            holder.remarksInfoText.setVisibility(View.GONE);
        }


        // tqStatus "1" gets one colour, "2" or "3" another, and anything else a third; the status
        // text and the side line always share the colour.
        if (tqStatus.equalsIgnoreCase("1")) {
            holder.statusText.setTextColor(Color.parseColor("#32C24D"));
            holder.transactionLine.setBackgroundColor(Color.parseColor("#32C24D"));
        } else if (tqStatus.equalsIgnoreCase("2") || tqStatus.equalsIgnoreCase("3")) {
            holder.statusText.setTextColor(Color.parseColor("#FF5252"));
            holder.transactionLine.setBackgroundColor(Color.parseColor("#FF5252"));
        } else {
            holder.statusText.setTextColor(Color.parseColor("#6E00FF"));
            holder.transactionLine.setBackgroundColor(Color.parseColor("#6E00FF"));
        }


        // The amount string is parsed as a double; a null amount becomes the text "null" and
        // throws NumberFormatException.
        Double value = Double.parseDouble("" + transactions.get(position).getAmount());


        // Formats with exactly two decimals and no grouping in the default locale, e.g. 1234.5
        // becomes "1234.50".
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        format.setGroupingUsed(false);

        String amount = format.format(value);


        holder.amountText.setText("" + amount);
        holder.operatorText.setText("" + transactions.get(position).getServiceName());
        holder.discountText.setText("Complaints : ");
        holder.statusText.setText("" + transactions.get(position).getStatus());

        // The position is copied into a final local so the anonymous listener can use it; each
        // bind replaces the button's listener.
        final int pos = position;

        holder.complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The transaction number is read again at click time from the displayed list,
                // because the shared field holds whichever row was bound last.
                transactionNo = transactions.get(pos).getTransaNo();
                requestComplaintStatus(transactionNo);


            }
        });

        selectedPosition = position;
        animation = null;
        convertView.clearAnimation();
        // The left_in animation restarts on every bind, including rows recycled while scrolling.
        animation = AnimationUtils.loadAnimation(activity, R.anim.left_in);
        convertView.startAnimation(animation);

        return convertView;
    }

    public class ViewHolder {
        TextView statusText, dateText, customerText, amountText, operatorText, discountText, remarksInfoText, remarksListText;
        Button complaintButton;
        View transactionLine;
    }

    @Override
    public Filter getFilter() {
        // Created lazily, then the same filter instance is reused for every search.
        if (filter == null) {
            filter = new TransactionFilter();
        }

        return filter;
    }

    private class TransactionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // A null or empty query restores the full source list instead of scanning it.
            if (constraint != null && constraint.length() > 0) {
                List<MyTransactionBean> tempList = new ArrayList<MyTransactionBean>();

                //search content in transaction list
                for (int i = 0; i < allTransactions.size(); i++) {

                    // The service name is matched as a case-insensitive substring. Amount,
                    // transaction number, mobile and operator transaction number are plain
                    // case-sensitive substring matches, so "rech" matches the service "RECHARGE".
                    if (allTransactions.get(i).getServiceName().toString().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            allTransactions.get(i).getAmount().contains(constraint.toString()) ||
                            allTransactions.get(i).getTransaNo().contains(constraint.toString()) ||
                            allTransactions.get(i).getCustomerMobile().contains(constraint.toString()) ||
                            allTransactions.get(i).getOprTrnNo().contains(constraint.toString())
                            ) {
                        // Each match is copied into a new bean field by field, with TotalAmount
                        // filled from the amount.
                        MyTransactionBean data = new MyTransactionBean();

                        data.setTotalAmount("" + allTransactions.get(i).getAmount());
                        data.setCustomerMobile(allTransactions.get(i).getCustomerMobile());
                        data.setServiceName(allTransactions.get(i).getServiceName());
                        data.setAmount("" + allTransactions.get(i).getAmount());
                        data.setTransaNo("" + allTransactions.get(i).getTransaNo());
                        data.setTrnDate(allTransactions.get(i).getTrnDate());
                        data.setRTDiscRs("" + allTransactions.get(i).getRTDiscRs());
                        data.setStatus(allTransactions.get(i).getStatus());

                        data.setDiscountPercentage(allTransactions.get(i).getDiscountPercentage());
                        data.setComplaintStatus(allTransactions.get(i).getComplaintStatus());
                        data.setComplaintStatusTxt(allTransactions.get(i).getComplaintStatusTxt());
                        data.setTQStatus(allTransactions.get(i).getTQStatus());
                        data.setRemarks(allTransactions.get(i).getRemarks());
                        data.setOprTrnNo(allTransactions.get(i).getOprTrnNo());
                        tempList.add(data);
                    }
                }

                // Count and values always describe the same list, as Filter expects.
                results.count = tempList.size();
                results.values = tempList;
            } else {
                results.count = allTransactions.size();
                results.values = allTransactions;
            }
            return results;


        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //system calls this method to diaplay the search results on the screen
            transactions = (List<MyTransactionBean>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The network call runs on a new thread so the main thread stays free, and results reach the
     * UI only through the handler.
     */
    private void requestComplaintStatus(final String transactionNo) {
        try {

            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                    sessionHelper.getOldFreshnessKey(activity);
                    // The stored new freshness key is sent as the decryption key; it is the same
                    // value the handler later compares with the reply's OldSessionKey.
                    String decryptionKey = sessionHelper.getNewFreshnessKey(activity);
                    responseData = RequestBuilder2.registerComplaint(userName, userPin, transactionNo, decryptionKey);

                    message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);

                }
            });
            worker.start();
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private static void showStatusDialog(String message, final Activity context, boolean finish) {

        // Builds a dialog the user cannot cancel, with the inflated custom_dialog view as its
        // title, set to "Status", and the server message as its body.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
        LayoutInflater li = context.getLayoutInflater();
        final boolean _finish = finish;
        //set view
        View view = li.inflate(R.layout.custom_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.myTitle);
        title.setText("Status");
        builder.setCustomTitle(view);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        // Only when finish is true does OK go beyond closing the dialog.
                        if (_finish) {
                            Intent intent = new Intent(context, Activity_AEPS_Wallet_History.class);
                            // NEW_TASK together with CLEAR_TASK starts the history activity as the
                            // root of a new task, removing the activities that were there before;
                            // the current activity is then finished.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            context.finish();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

}
