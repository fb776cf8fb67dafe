/*
 * Shows a paged, filterable list of AEPS transaction history records. The first page comes from a
 * response already stored in TransactionHistoryPresenter2.lastResponse, and numbered page buttons
 * are built from the page count passed in the intent. Tapping a button starts a worker thread that
 * calls RequestBuilder2 for that page and posts message 1 and then message 2 to a main-thread
 * handler. The handler shows a progress dialog on 1, and on 2 checks the freshness keys and status
 * code before replacing the list adapter. The worker hands its page and response to the handler in
 * message 2, only the main thread uses the response, pageNumber and trnList fields, and bindViews
 * must run before anything uses helper.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.AEPSTrnHstResponseBean;
import com.ralsanor.Pojo.AEPSTrnHstResponseTrnListBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.TransactionHistoryAdapter;
import com.ralsanor.presenter2.TransactionHistoryPresenter2;

import java.util.List;

public class Activity_Aeps_TrnHistory_Detail extends AppCompatActivity {

    private LinearLayout pageLayout;
    private ListView listView;
    private TextView errorText;
    private EditText filterEdit;
    /**
     * Created in bindViews; every network check, dialog and freshness-key read or write goes
     * through it, so onCreate must call bindViews before anything else.
     */
    private AepsUtils helper;
    private TransactionHistoryAdapter adapter = null;
    private AEPSTrnHstResponseBean response = null;
    /**
     * Values sent with every page request; pageNumber is one-based and starts at "1", and
     * totalPages comes from the "PageNo" extra and must parse as an int because it sizes the page
     * buttons.
     */
    private String userId = "", token = "", fromDate = "", toDate = "",
            totalPages = "", pageNumber = "1",
            trnType = "0";
    /**
     * Set to true once the page buttons have been built, either in onCreate or on the first
     * successful handler result.
     */
    private boolean historyLoaded = false;
    private Thread requestThread;
    private Button[] pageButtons;
    private Dialog progressDialog = null;

    private List<AEPSTrnHstResponseTrnListBean> trnList = null;

    /**
     * Built with no looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views. Code 1 arrives just before the request and
     * code 2 carries the page and the response.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = helper.createProgressDialog("Wait",
                        "Processing your request...",
                        Activity_Aeps_TrnHistory_Detail.this);
                if (!Activity_Aeps_TrnHistory_Detail.this.isFinishing()) {
                    progressDialog.show();
                }
            }

            if (msg.what == 2) {

                // Results for a page other than the one last requested are dropped.
                if (msg.arg1 != Integer.parseInt(pageNumber)) {
                    return;
                }
                response = (AEPSTrnHstResponseBean) msg.obj;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A null response means the request produced nothing usable, and the same
                // authentication-failed alert is shown as for a key mismatch.
                if (null != response) {

                    String oldFreshnessKey = response.getAEPSTrnHstResponseSubBean().getOldFreshnessKey();
                    String newFreshnessKey = response.getAEPSTrnHstResponseSubBean().getNewFreshnessKey();
                    // The response is only trusted when its old key matches the key stored locally
                    if (helper.getNewFreshnessKey(Activity_Aeps_TrnHistory_Detail.this)
                            .equalsIgnoreCase(oldFreshnessKey)) {
                        helper.saveFreshnessKeys(Activity_Aeps_TrnHistory_Detail.this, oldFreshnessKey, newFreshnessKey);
                        // "0" and "1" are matched exactly, so a code such as "10" is not treated
                        // as success; "-2" reaches the session branch, and "77" reaches the
                        // server-down branch.
                        if (response.getAEPSTrnHstResponseSubBean().getSTCODE().equals("0")) {

                            // First successful load without prior data: builds the page bar and
                            // highlights page 1 before the list is shown.
                            if (!historyLoaded) {
                                trnList = response.getAEPSTrnHstResponseSubBean().getHistory().getTrnList();
                                pageLayout.setVisibility(View.VISIBLE);
                                setupPageButtons();
                                highlightPage(0);
                                historyLoaded = true;
                                adapter = new TransactionHistoryAdapter(
                                        Activity_Aeps_TrnHistory_Detail.this,
                                        trnList);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                errorText.setVisibility(View.GONE);
                            }

                            // Replaces only the list and adapter; the page buttons and the
                            // highlight set by the tapped button are kept.
                            if (historyLoaded) {

                                trnList = response.getAEPSTrnHstResponseSubBean().getHistory().getTrnList();
                                pageLayout.setVisibility(View.VISIBLE);
                                adapter = new TransactionHistoryAdapter(
                                        Activity_Aeps_TrnHistory_Detail.this,
                                        trnList);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                errorText.setVisibility(View.GONE);
                            }

                        } else if (response.getAEPSTrnHstResponseSubBean().getSTCODE().equals("1")) {

                            // Status containing "1" means there are no transactions yet, so the
                            // message is shown and the page bar is hidden.
                            listView.setEmptyView(errorText);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("Make your first transaction");
                            pageLayout.setVisibility(View.GONE);

                        } else if (response.getAEPSTrnHstResponseSubBean().getSTCODE().contains(String.valueOf(-2))) {
                            final String message = response.getAEPSTrnHstResponseSubBean().getSTMSG();
                            helper.showLoginAlertOk("Session Expired", "",
                                    message,
                                    Activity_Aeps_TrnHistory_Detail.this,
                                    R.drawable.session_expired_icon);
                        } else if (response.getAEPSTrnHstResponseSubBean().getSTCODE().contains(String.valueOf(77))) {
                            helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Aeps_TrnHistory_Detail.this);
                        } else {

                            listView.setEmptyView(errorText);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText("No Record Found");
                            pageLayout.setVisibility(View.GONE);
                        }

                    } else {
                        helper.showLoginAlertOk("Error", "",
                                "Authnetication Failed!!!",
                                Activity_Aeps_TrnHistory_Detail.this,
                                R.drawable.access_denied_icon);
                    }
                } else {
                    helper.showLoginAlertOk("Error", "",
                            "Authnetication Failed!!!",
                            Activity_Aeps_TrnHistory_Detail.this,
                            R.drawable.access_denied_icon);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_trnhistory_detail);
        bindViews();

        // Without a connection only a status dialog appears; no adapter is set, so the filter box
        // has no effect.
        if (helper.isNetworkConnected(this)) {

            // Extras are cast to String; setupPageButtons later parses totalPages, so "PageNo"
            // must hold a number whenever a stored response exists.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                fromDate = (String) bundle.get("FromDate");
                toDate = (String) bundle.get("ToDate");
                totalPages = (String) bundle.get("PageNo");
                trnType = (String) bundle.get("TrnType");
            }

            // Index 0 is used as the user id and index 1 as the token for every page request.
            String[] user = helper.getMobileAndPin(this);
            userId = user[0];
            token = user[1];

            // Reuses the response fetched before this screen opened, so page 1 appears without a
            // new request and is highlighted.
            response = TransactionHistoryPresenter2.lastResponse;

            if (null != response) {

                trnList = response.getAEPSTrnHstResponseSubBean().getHistory().getTrnList();
                pageLayout.setVisibility(View.VISIBLE);
                setupPageButtons();
                highlightPage(0);
                historyLoaded = true;
                adapter = new TransactionHistoryAdapter(
                        Activity_Aeps_TrnHistory_Detail.this,
                        trnList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                errorText.setVisibility(View.GONE);
            }

            filterEdit
                    .addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // Each keystroke filters whichever adapter is current; while adapter
                            // is still null, typing does nothing.
                            if (adapter != null)
                                adapter.getFilter().filter(s);

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

            listView.setEmptyView(errorText);
            errorText.setText("No Record Found");

        } else {
            helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", this);
        }

    }

    private void setupPageButtons() {

        // Clearing first lets the method be called again without duplicating buttons.
        pageLayout.removeAllViewsInLayout();
        // For example, totalPages "3" gives buttons labelled 1, 2 and 3 at indices 0 to 2.
        pageButtons = new Button[Integer.parseInt(totalPages)];

        for (int i = 0; i < Integer.parseInt(totalPages); i++) {

            pageButtons[i] = new Button(this, null,
                    android.R.attr.buttonStyleSmall);
            pageButtons[i].setText((i + 1) + "");
            pageButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            pageButtons[i].setMinHeight(0);
            pageButtons[i].setMinWidth(0);
            pageButtons[i].setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pageLayout.addView(pageButtons[i], layoutParams);

            // A final copy of the loop index is needed so the anonymous listener can capture it.
            final int index = i;
            pageButtons[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // loadPage only starts an asynchronous request, so highlightPage runs at once;
                    // it disables the tapped button so the current page cannot be requested again.
                    loadPage(index);
                    highlightPage(index);
                }
            });
        }
    }

    private void loadPage(int position) {

        // Converts the zero-based button index to the one-based page the server expects; tapping
        // the third button (index 2) requests "3".
        pageNumber = String.valueOf(position + 1);
        // Drops the reference to the current page's list before the new page is fetched.
        trnList = null;

        if (helper.isNetworkConnected(this)) {
            fetchHistory();
        } else {
            helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", this);
        }

    }

    /**
     * The network call runs off the main thread. The response travels in message 2 and is stored in
     * the shared field by the handler.
     */
    private void fetchHistory() {

        try {

            final String requestedPage = pageNumber;
            requestThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                    helper.getOldFreshnessKey(Activity_Aeps_TrnHistory_Detail.this);
                    // This stored new key is sent with the request, and the handler then requires
                    // the response's old key to equal it.
                    String newFreshnessKey = helper.getNewFreshnessKey(Activity_Aeps_TrnHistory_Detail.this);

                    AEPSTrnHstResponseBean result = RequestBuilder2.fetchAepsTrnHistory(
                            userId, token, fromDate, toDate, requestedPage, trnType, newFreshnessKey);
                    message = new Message();
                    message.what = 2;
                    message.obj = result;
                    message.arg1 = Integer.parseInt(requestedPage);
                    handler.sendMessage(message);

                }
            });
            requestThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The selected page gets the filled background, white text and a disabled state, and every
     * other page gets the white background, black text and an enabled state. This relies on
     * pageButtons holding exactly totalPages entries.
     */
    private void highlightPage(int position) {

        for (int i = 0; i < Integer.parseInt(totalPages); i++) {

            if (i == position) {

                pageButtons[position]
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.button_pagination));
                pageButtons[i].setTextColor(getResources().getColor(
                        R.color.white));
                pageButtons[i].setEnabled(false);
            } else {

                pageButtons[i].setBackgroundDrawable(getResources()
                        .getDrawable(
                                R.drawable.white_button_pagination));
                pageButtons[i].setTextColor(getResources().getColor(
                        android.R.color.black));
                pageButtons[i].setEnabled(true);
            }
        }
    }

    /**
     * Creates helper and looks up the views; it must run right after setContentView so the lookups
     * find views in the inflated layout.
     */
    private void bindViews() {

        helper=new AepsUtils();

        pageLayout = (LinearLayout) findViewById(R.id.linear_scroll);
        listView = (ListView) findViewById(R.id.lvTranHistory);
        errorText = (TextView) findViewById(R.id.tvErrorMessage);
        filterEdit = (EditText) findViewById(R.id.edtfilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home action is handled here; other items fall through to the default handling.
        switch (item.getItemId()) {
            case R.id.action_home:
                helper.navigateToHome(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens Activity_AepsTrnHistory and finishes this screen instead of returning to
        // whatever was below it on the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(getApplicationContext(), Activity_AepsTrnHistory.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
