/*
 * Loads a member bank list from the server into a ListView and filters it from a search box.
 * showListTextEdit keeps the views, checks the network and calls loadRecords. The worker in
 * loadRecords posts message 1 for a wait dialog, stores the raw reply in requestData and posts
 * message 2. The handler parses that reply into a map and accepts it only when its old session key
 * matches the stored freshness key. It then saves the new keys and calls showRecords, which
 * branches on STCODE. On 0, showRecords parses the same raw text again with the SAX parser to
 * build the rows and the adapter.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.MemberBankListSAXXMLParser;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.MemberBankListAdapter;
import com.ralsanor.mvp.ListTextEditContract;
import com.ralsanor.presenter.ListTextEditPresenter;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class MemberBankListPresenter
        implements ListTextEditContract.ListTextEditView,ListTextEditContract.ListTextEditPresenterMarker{

    /**
     * The status map parsed from requestData on the handler thread; showRecords reads STCODE and
     * STMSG from it.
     */
    private HashMap<String,String> response;

    private ListView listView;
    private TextView emptyView;
    private Message message;
    private EditText searchBox;

    /**
     * The raw reply text is kept because it is read twice: once for the status map and once for
     * the list rows.
     */
    private String requestData = "";

    private Dialog waitDialog;
    /**
     * Stays null until a load succeeds, so the search watcher does nothing before then.
     */
    private MemberBankListAdapter adapter = null;

    private WeakReference<ListTextEditContract.ListTextEditHost> viewRef;
    private ListTextEditContract.ListTextEditMarker navigator;
    private AepsUtils helper;


    public MemberBankListPresenter(ListTextEditContract.ListTextEditHost view){
        viewRef = new WeakReference<ListTextEditContract.ListTextEditHost>(view);
        helper = new AepsUtils();
    }

    @Override
    public void bindHost(ListTextEditContract.ListTextEditHost host) {
        viewRef = new WeakReference<ListTextEditContract.ListTextEditHost>(host);
    }

    @Override
    public void showListTextEdit(ListView listView,TextView tvEmpty,EditText editText) {

        this.listView = listView;
        this.emptyView = tvEmpty;
        this.searchBox = editText;
        /*------------Loading data in List view ----------------*/


        listView.setEmptyView(tvEmpty);
        // The empty view is registered with the list and its text set, then it is hidden while the
        // request starts.
        tvEmpty.setText("No Record Found");
        tvEmpty.setVisibility(View.GONE);
        // getContext is cast to Activity for the dialog, so the host context must be an Activity.
        if(helper.isNetworkConnected(getContext()))
            loadRecords();
        else
            helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.",(Activity)getContext());

        /*--------------------Search Box-------------------------------*/

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(adapter!=null)
                {
                    // Filters on every text change, using the adapter that showRecords built.
                    adapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // These lines run as soon as the request is started, not when it finishes. The empty text
        // stays visible during the load until showRecords sets visibility.
        tvEmpty.setVisibility(View.VISIBLE);
        listView.setEmptyView(tvEmpty);
        tvEmpty.setText("No Record Found");

    }


    /*---------------Shows progress and handles the result of the worker thread-----------*/

    private Handler handler = new Handler() {
        // The no-argument Handler takes the Looper of the thread constructing the presenter, so
        // that thread must have one. Messages 1 and 2 from the worker arrive in the order sent.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            // Send message for progress dialog
            if (msg.what == 1) {

                waitDialog = helper.createProgressDialog("Wait", "Processing your request...",
                        (Activity) getContext());
                if(!waitDialog.isShowing())
                    waitDialog.show();
            }

            if (msg.what == 2) {
                if(waitDialog!=null)
                {
                    if(waitDialog.isShowing())
                        waitDialog.dismiss();
                }
                // Parsing here, on the handler's thread, turns the raw text stored by the worker
                // into the status map.
                response = helper.parseResponseMap(requestData);

                String oldSessionId,newSessionId;

                oldSessionId = response.get("OldSessionKey");
                newSessionId = response.get("NewSessionKey");

                String currentFreshness = helper.getNewFreshnessKey((Activity)getContext());

                // On a key mismatch the stored keys stay as they are, and showRecords is not
                // called, so no rows are shown.
                if (currentFreshness.equalsIgnoreCase(oldSessionId)) {
                    helper.saveFreshnessKeys((Activity)getContext(),oldSessionId,newSessionId);
                    showRecords();

                } else {
                    helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!",
                            (Activity)getContext(),R.drawable.access_denied_icon);
                }
            }
        }

    };

    /*-------------------Request the member bank list on a worker thread-----------------------*/

    private void loadRecords() {
        Thread worker = new Thread(new Runnable(){
            @Override
            public void run() {
                // Each send uses a new Message, because a sent Message is owned by the queue.
                message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                String[] credentials = helper.getMobileAndPin((Activity)getContext());

                String mobile = credentials[0];
                String pin = credentials[1];
                String oldSessionIdp = helper.getOldFreshnessKey((Activity)getContext());
                String currentFreshness = helper.getNewFreshnessKey((Activity)getContext());


                // The worker only fetches and stores the text; all parsing and view work happens
                // after message 2.
                requestData = RequestBuilder2.fetchMemberBankList(mobile, pin, "0", currentFreshness);

                message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
        worker.start();
    }

    private void showRecords() {
        if(response != null){
            // STCODE is read as an integer. For example, "-2" becomes -2 and selects the
            // session-expired branch.
            int statusCode = Integer.parseInt(response.get("STCODE"));

            // For 0 both views start visible; for any other code both are hidden. The -2 and 77
            // branches return without changing this, so both views stay hidden.
            listView.setVisibility(statusCode==0 ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(statusCode==0 ? View.VISIBLE : View.GONE);

            if(statusCode!=0)
            {
                if(statusCode == 1)
                {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("No Record Found");
                    return;
                }

                if(statusCode == -2)
                {
                    String message = response.get("STMSG");
                    helper.showLoginAlertOk("Session Expired", "", message,
                            (Activity)getContext(),R.drawable.session_expired_icon);
                    return;
                }

                if(statusCode == 77)
                {
                    helper.showStatusDialog("The server is temporarily unable to process your request. Try again later.",(Activity)getContext());
                    return;
                }


                // Any code other than 0, 1, -2 and 77 shows the same no-record state as 1.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Record Found");
            }
            else
            {
                try {
                    // The rows are built only on STCODE 0, by feeding the UTF-8 bytes of the same
                    // raw reply to the SAX parser.
                    List<MemberBankListUserData> items = MemberBankListSAXXMLParser.parse(new ByteArrayInputStream(requestData.getBytes("UTF-8")),2);
                    // A null list and an empty list both fall through to the no-record view.
                    if(items != null && items.size() > 0 && !items.isEmpty())
                    {
                        adapter = new MemberBankListAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    else
                    {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("No Record Found");
                    }
                } catch (UnsupportedEncodingException e) {
                    // getBytes declares this checked exception, but every Java platform supports
                    // UTF-8.
                    e.printStackTrace();
                }
            }

        }
        else{
            // A null status map leads to the connection message.
            helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.",(Activity)getContext());
        }
    }

    /**
     * Throws only when no reference was bound; a collected host yields null instead.
     */
    private ListTextEditContract.ListTextEditHost getViewOrThrow() throws NullPointerException{
        if(viewRef == null){
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    /**
     * Returns null when no host is bound or the host has been collected, because either
     * NullPointerException is caught.
     */
    public Context getContext(){
        try{
            return getViewOrThrow().getContext();
        }catch(NullPointerException ex){

        }
        return null;
    }

    public void setNavigator(ListTextEditPresenter presenter) {
        navigator = presenter;
    }
}
