/*
 * Lists the member's saved bank accounts with edit and delete actions and a search by bank name or
 * account number. banks is what is shown and allBanks the full list; MemberBankFilter copies
 * matching entries from allBanks and swaps them into banks. Edit opens Activity_Update_Self_Bank
 * with the chosen entry; delete asks for confirmation, then a worker thread posts message 1, calls
 * manageSelfBank with the fixed value "9", stores the reply in responseData and posts message 2.
 * The handler closes the progress dialog, checks the reply's old key against the stored new
 * freshness key and reports the outcome through showDeleteResult.
 */
package com.ralsanor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.Activity_Update_Self_Bank;
import com.ralsanor.Activity_View_Self_Bank_List;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberBankListAdapter extends BaseAdapter implements Filterable {

    /**
     * Caches the six views of one row so a recycled row skips findViewById.
     */
    private static class MemberBankViewHolder {
        private TextView bankNameView;
        private TextView accountNoView;
        private TextView branchNameView;
        private TextView accountHolderView;
        private ImageView editButton;
        private ImageView deleteButton;
    }

    private final Context context;
    /**
     * The empty list given to allBanks here is replaced in the constructor, so both fields start
     * as the caller's list.
     */
    private List<MemberBankListUserData> banks, allBanks = new ArrayList<MemberBankListUserData>();
    private MemberBankFilter filter;
    private final AepsUtils utils;
    private Dialog progressDialog;
    /**
     * Written by the delete worker thread and read by handler; responseData must hold the reply
     * before message 2 is posted.
     */
    private Message pendingMessage;
    private HashMap<String, String> responseData = null;
    /**
     * Holds the row animation only between loading and starting it in getView.
     */
    private Animation animation = null;

    public MemberBankListAdapter(Context context, List<MemberBankListUserData> banks) {
        this.context = context;
        this.banks = banks;
        this.allBanks = banks;
        this.utils = new AepsUtils();
        // Creates the filter up front so filter is never null afterwards.
        getFilter();
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so ids change after a search.
        return position;
    }

    /**
     * Bound to the looper of the thread that creates the adapter, so dialogs open there while the
     * delete runs on a worker thread.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // A new dialog is created for each delete; message 2 dismisses the one stored in
                // this field.
                progressDialog = utils.createProgressDialog("Wait", "Processing your request...", (Activity) context);

                if (progressDialog.isShowing() == false) {
                    progressDialog.show();
                }
            }
            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing() == true) {
                    progressDialog.dismiss();
                }
                // responseData must be set before what 2 arrives; a null reply goes straight to
                // showDeleteResult, whose null branch reports a slow connection.
                if (responseData == null) {
                    showDeleteResult();
                    return;
                }
                String currentKey = responseData.get("OldSessionKey");
                String nextKey = responseData.get("NewSessionKey");
                String selectedKey = utils.getNewFreshnessKey((Activity) context);

                // Keys are saved and the result shown only when the reply's OldSessionKey equals
                // the stored new freshness key.
                if (selectedKey.equalsIgnoreCase(currentKey)) {
                    utils.saveFreshnessKeys((Activity) context, currentKey, nextKey);
                    showDeleteResult();
                } else {
                    // On a mismatch no keys are saved and showDeleteResult is not called.
                    utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) context, R.drawable.access_denied_icon);
                }
            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberBankViewHolder holder = null;
        // Only a new row is inflated and looked up; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false uses the parent's layout params without attaching the row,
            // which the list view does itself.
            convertView = inflater.inflate(R.layout.layout_self_bank_detail, parent, false);

            holder = new MemberBankViewHolder();
            holder.bankNameView = (TextView) convertView.findViewById(R.id.tvBankName);
            holder.accountNoView = (TextView) convertView.findViewById(R.id.tvAccountNo);
            holder.branchNameView = (TextView) convertView.findViewById(R.id.tvBranchName);
            holder.accountHolderView = (TextView) convertView.findViewById(R.id.tvAccountHolder);

            holder.editButton = (ImageView) convertView.findViewById(R.id.ivEdit);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ivDelete);

            convertView.setTag(holder);
        } else {
            holder = (MemberBankViewHolder) convertView.getTag();
        }

        // Final so the edit and delete listeners act on this row's entry.
        final MemberBankListUserData bank = banks.get(position);

        // getBankName must not return null here, because trim is called before defaultIfEmpty.
        holder.bankNameView.setText(utils.defaultIfEmpty(bank.getBankName().trim()));
        holder.accountNoView.setText(" " + utils.defaultIfEmpty(bank.getAccountNo()));
        // E.g. branch "Main" and IFSC "X1" show as "Main-IFSCC-X1".
        holder.branchNameView.setText(utils.defaultIfEmpty(bank.getBranchName()) + "-IFSCC-" + utils.defaultIfEmpty(bank.getIfsccode()));
        holder.accountHolderView.setText(utils.defaultIfEmpty(bank.getAccountHolderName()));

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_Update_Self_Bank.class);
                // The entry is passed under the key "memberBank", which the update screen must
                // read.
                intent.putExtra("memberBank", bank);
                context.startActivity(intent);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting needs confirmation; Cancel only closes the dialog.
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                        context);
                alertDialogBuilder.setMessage("Are you sure you want to delete this bank?");
                alertDialogBuilder = alertDialogBuilder.setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                try {
                                    // The network call runs on its own thread; the handler carries
                                    // progress and the result back.
                                    Thread request = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            pendingMessage = new Message();
                                            pendingMessage.what = 1;
                                            handler.sendMessage(pendingMessage);

                                            String[] mobAndPin = utils.getMobileAndPin((Activity) context);
                                            String mobileNo = mobAndPin[0];
                                            String pin = mobAndPin[1];

                                            String OldKey = utils.getOldFreshnessKey((Activity) context);
                                            // Only the new freshness key is sent; the handler
                                            // later checks it against the reply's OldSessionKey.
                                            String NewKey = utils.getNewFreshnessKey((Activity) context);

                                            // Blocks until the reply arrives and sends the entry's
                                            // fields with "9"; responseData is set before message
                                            // 2 below.
                                            responseData = RequestBuilder2.manageSelfBank(mobileNo,
                                                    pin, bank.getBankID(), bank.getBankName(), bank.getAccountHolderName(),
                                                    bank.getAccountNo(), bank.getIfsccode(), bank.getAutoNo(),
                                                    "9", NewKey);

                                            pendingMessage = new Message();
                                            pendingMessage.what = 2;
                                            handler.sendMessage(pendingMessage);
                                        }
                                    });
                                    request.start();
                                } catch (Exception e) {
                                    // Only a failure to create or start the thread lands here;
                                    // exceptions inside run are not caught by this block.
                                    e.printStackTrace();
                                }
                            }
                        });
                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });
                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        //apply custom animation Left_IN
        animation = null;
        // Clearing first stops a recycled row's running animation, so left_in replays from the
        // start on every bind, including while scrolling.
        convertView.clearAnimation();
        animation = AnimationUtils.loadAnimation(context, R.anim.left_in);
        convertView.startAnimation(animation);

        return convertView;
    }

    /**
     * Reports the delete reply: code 0 opens the dialog that leads back to the bank list, code 77
     * shows a fixed server text, any other code shows STMSG, and a null reply shows a
     * slow-connection text.
     */
    private void showDeleteResult() {
        if (responseData != null) {
            // STCODE must be an integer string, since parseInt throws on anything else.
            final int statusCode = Integer.parseInt((String) responseData.get("STCODE"));
            if (statusCode == 0) {
                String msg = responseData.get("STMSG");
                // Only a code 0 reply uses this adapter's own dialog that moves on to the bank
                // list screen.
                showStatusDialog(msg);
            } else if (statusCode == 1) {
                String msg = responseData.get("STMSG");
                utils.showStatusDialog(msg, (Activity) context);
            } else if (statusCode == 77) {
                utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", (Activity) context);
            } else {
                final String statusMessage = responseData.get("STMSG");
                utils.showStatusDialog(statusMessage, (Activity) context);
            }

        } else {
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) context);
        }
    }

    /**
     * Passes "Status", the message and a listener given with "OK" to the builder; that listener is
     * the only place that starts Activity_View_Self_Bank_List.
     */
    private void showStatusDialog(String msg) {

        final d.a.a.a_2 builder = new d.a.a.a_2(context);
        builder.a("Status");
        builder.b(msg);

        builder.a("OK", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.b();
                // goto activity

                Intent i = new Intent(context, Activity_View_Self_Bank_List.class);
                // Started from the adapter's context with no intent flags added.
                context.startActivity(i);
            }
        });

        builder.a();

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MemberBankFilter();
        }
        return filter;
    }

    class MemberBankFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            //If there's nothing to filter on, return the original data for your list
            if (constraint != null && constraint.length() > 0) {
                ArrayList<MemberBankListUserData> filtered = new ArrayList<MemberBankListUserData>();

                for (int i = 0; i < allBanks.size(); i++) {
                    // getBankName and getAccountNo must not be null. Bank names are checked
                    // against the upper-cased query and account numbers against the query as
                    // typed, both case-sensitive; e.g. "abc" matches bank "ABC BANK" but a stored
                    // "abc bank" does not.
                    if (allBanks.get(i).getBankName().toString().contains(constraint.toString().toUpperCase())
                            || allBanks.get(i).getAccountNo().contains(constraint.toString())) {

                        // Each match is copied into a new object; because of the "" +
                        // concatenation a null field becomes the text "null".
                        MemberBankListUserData bankAob = new MemberBankListUserData();
                        bankAob.setAccountHolderName("" + allBanks.get(i).getAccountHolderName());
                        bankAob.setAccountNo("" + allBanks.get(i).getAccountNo());
                        bankAob.setAutoNo("" + allBanks.get(i).getAutoNo());
                        bankAob.setBankID(allBanks.get(i).getBankID());
                        bankAob.setBankName("" + allBanks.get(i).getBankName());
                        bankAob.setBranchName("" + allBanks.get(i).getBranchName());
                        bankAob.setIfsccode("" + allBanks.get(i).getIfsccode());

                        filtered.add(bankAob);
                    }
                }

                results.count = filtered.size();
                results.values = filtered;
            } else {
                // An empty query publishes allBanks itself, so both fields refer to the same list
                // again.
                results.count = allBanks.size();
                results.values = allBanks;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the cast needs an ArrayList, so after an empty search the
            // caller's list must be an ArrayList for it to pass.
            banks = (ArrayList<MemberBankListUserData>) results.values;
            notifyDataSetChanged();
        }

    }
}
