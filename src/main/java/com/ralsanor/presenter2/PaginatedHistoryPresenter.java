/*
 * Shows a paged transaction list and fetches further pages on demand. showList takes the list
 * already held in TransactionHistoryPresenter.transactions, drops its leading status record,
 * builds one numbered button per page and binds an adapter that the search field filters. A page
 * click clears the list, and loadPage runs the request on a worker thread that posts message 1 and
 * then message 2 to the handler. The handler checks the session key echo and passes to
 * showResults, which rebinds the adapter or reports the status code. showList must run before any
 * page click, since it sets the views, the page count and the agent credentials that the later
 * steps read.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.MyTransactionBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.TransactionHistoryAdapter3;
import com.ralsanor.mvp.ListFormContract.ListFormHost;
import com.ralsanor.mvp.ListFormContract.ListFormMarker;
import com.ralsanor.mvp.ListFormContract.ListFormPresenterMarker;
import com.ralsanor.mvp.ListFormContract.ListFormView;
import com.ralsanor.presenter.ListFormPresenter;

import java.lang.ref.WeakReference;
import java.util.List;

public class PaginatedHistoryPresenter implements ListFormView, ListFormPresenterMarker{

	//View elements
	private ListView listView;
	private EditText searchField;
	private TextView emptyText;
	private LinearLayout pageBar;
	//Pagination
	private Button[] pageButtons;
	//Params
	private String fromDate = "", toDate = "", mobileNo = "", pageCount = "";
	/**
	 * Replaced by a new adapter each time a page is shown, so the search watcher always filters
	 * whichever adapter is currently bound.
	 */
	private TransactionHistoryAdapter3 adapter = null;
	/**
	 * Starts as the shared static list from TransactionHistoryPresenter and is then replaced by
	 * each page reply; element 0 of a reply carries the status code and freshness keys and is
	 * removed before binding.
	 */
	private List<MyTransactionBean> transactions = null;
	private String agentId = "", agentKey = "", pageNo = "1";
	
	/**
	 * Set by showList, so pages fetched afterwards take the second branch in showResults.
	 */
	private boolean initialized = false;
	/**
	 * Sent unchanged as the start index for every page request; only pageNo varies between
	 * requests.
	 */
	private String startIndex = "0";
	
	/**
	 * Held weakly so the presenter does not keep the host alive; bindHost swaps in a new host.
	 */
	private WeakReference<ListFormHost> viewRef;
	private ListFormMarker listener;
	private AepsUtils helper;
	
	
	public PaginatedHistoryPresenter(ListFormHost view) {
		super();
		viewRef = new WeakReference<ListFormHost>(view);
		helper = new AepsUtils();
	}
	
	@Override
	public void bindHost(ListFormHost view) {
		viewRef = new WeakReference<ListFormHost>(view);
	}

	@Override
	public void showList(String fromDate, String toDate, String mobileNo, String pageCount, ListView listView, EditText searchField, LinearLayout pageBar, TextView emptyText) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.mobileNo = mobileNo;
		this.pageCount = pageCount;
		this.listView = listView;
		this.searchField = searchField;
		this.pageBar = pageBar;
		this.emptyText = emptyText;
		// Index 0 is used as the agent id and index 1 as the agent key, both for the page requests
		// and for each adapter.
		String merchantIds[] = helper.getMobileAndPin((Activity) getContext());
		agentId=merchantIds[0];
		agentKey=merchantIds[1];
		
		transactions = TransactionHistoryPresenter.transactions;
		// Drops the leading status record so only rows reach the adapter; this is the static list
		// itself, so TransactionHistoryPresenter sees the same change.
		transactions.remove(0);
		pageBar.setVisibility(View.VISIBLE);
		buildPageButtons();
		// Page 1 is marked current because the list shown here is the first page.
		highlightPage(0);
		initialized = true;
		// Same list object as transactions, so clearing transactions on a page click also empties
		// what this adapter shows.
		adapter = new TransactionHistoryAdapter3((Activity) getContext(), TransactionHistoryPresenter.transactions, agentId, agentKey);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		this.searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null) {
					// Each text change re-filters the adapter through its Filter; the field is
					// read on every call, so a rebound adapter is filtered too.
					adapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The empty view takes over whenever the adapter has no rows, such as when a filter
		// matches nothing.
		listView.setEmptyView(emptyText);
		emptyText.setText("No Record Found");
	}

	private void buildPageButtons() {
		// Clears existing buttons so a rebuild does not append a second set.
		pageBar.removeAllViewsInLayout();
		// pageCount must parse as an integer; for "3" the bar gets buttons labelled 1, 2 and 3.
		pageButtons = new Button[Integer.parseInt(pageCount)];
		for (int i = 0; i < Integer.parseInt(pageCount); i++) {
			
			pageButtons[i] = new Button((Activity) getContext(),
                    null, android.R.attr.buttonStyleSmall);
			pageButtons[i].setText(""+(i+1));
			pageButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			
			pageButtons[i].setMinHeight(0);
			pageButtons[i].setMinWidth(0);
			pageButtons[i].setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
		            LinearLayout.LayoutParams.WRAP_CONTENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT);
		    pageBar.addView(pageButtons[i], params);
		    // Copied into a final so each listener keeps its own index; onPageSelected turns it
		    // into the 1-based page number.
		    final int position = i;
		    pageButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					onPageSelected(position);
					highlightPage(position);
					
				}

			});
		}
	}
	
	/**
	 * Marks one button as current: it gets the pagination drawable and white text and is disabled,
	 * so the current page cannot be requested again, while every other button is reset to the
	 * white style and enabled. With pageCount "3" and position 1, button "2" is disabled and
	 * buttons "1" and "3" are enabled.
	 */
	private void highlightPage(int position) {
		for (int i = 0; i < Integer.parseInt(pageCount); i++) {
			if (i==position) {
				pageButtons[position].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_pagination));
				pageButtons[i].setTextColor(getContext().getResources().getColor(R.color.white));
				pageButtons[i].setEnabled(false);
			}else {
				pageButtons[i].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.white_button_pagination));
				pageButtons[i].setTextColor(getContext().getResources().getColor(android.R.color.black));
				pageButtons[i].setEnabled(true);
			}
		}
	}

	private void onPageSelected(int position) {
		// Zero-based index to 1-based page: the third button gives pageNo "3".
		pageNo = String.valueOf(position+1);
		// Empties the displayed rows at once so the old page is not shown while the next one
		// loads.
		transactions.clear();
		if (helper.isNetworkConnected((Context) (Activity) getContext())) {
			loadPage();	
		}else {
			helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", (Activity)getContext());
		}
	}
	
	private Thread worker;
	private Message message;
	private Dialog waitDialog = null;
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the presenter and runs handleMessage there; the worker thread only posts codes 1 and 2.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// A new progress dialog is created for every request and kept in waitDialog so
				// that code 2 can dismiss it.
				waitDialog = helper.createProgressDialog("Wait", "Processing your request...", (Activity) getContext());
				if (!waitDialog.isShowing()) {
					waitDialog.show();
				}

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
				String firstKey = transactions.get(0).getOldFreshnessKey();
				String newKey = transactions.get(0).getNewFreshnessKey();

				// The key stored on the device must equal the old key echoed in the first record;
				// only then are the rotated keys saved and the page shown.
				if (helper.getNewFreshnessKey((Activity)getContext()).equalsIgnoreCase(firstKey)){
					helper.saveFreshnessKeys((Activity)getContext(), firstKey, newKey);
					showResults();
				}else {
					helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity)getContext(), R.drawable.access_denied_icon);
				}
			}
		}
	};
	
	
	
	/**
	 * The network call runs off the UI thread; code 1 is sent before the request and code 2 after
	 * it, so the wait dialog appears first and the reply is handled once it has arrived.
	 */
	private void loadPage() {
		try {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					message = new Message();
					message.what = 1;
					handler.sendMessage(message);

					helper.getOldFreshnessKey((Activity) getContext());
					String newSessionKey = helper.getNewFreshnessKey((Activity) getContext());
					String freshnessKey = newSessionKey;

						// Replaces the list reference; the bound adapter keeps the earlier list
						// until showResults binds a new one.
						transactions = RequestBuilder2.getTransactionHistory(agentId, agentKey,fromDate, toDate, startIndex, mobileNo, pageNo, freshnessKey);
					
					message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			});
			worker.start();
		}catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Chooses by the status code in the first record: "0" and "1" match exactly, while "-2" and
	 * "77" match as substrings, so a code such as "-21" also counts as session expired. A null or
	 * empty reply shows the slow connection dialog.
	 */
	private void showResults() {
		if (transactions != null && transactions.size() > 0 && !transactions.isEmpty()) {
					if (transactions.get(0).getSTCODE().equals("0")) {
						if (!initialized) {
							pageBar.setVisibility(View.VISIBLE);
							transactions.remove(0);
							buildPageButtons();
							highlightPage(0);
							initialized = true;
							adapter = new TransactionHistoryAdapter3((Activity) getContext(), transactions, agentId, agentKey);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						if (initialized) {
							pageBar.setVisibility(View.VISIBLE);
							// Drops the status record, then binds a fresh adapter over the new
							// page's rows.
							transactions.remove(0);
							adapter = new TransactionHistoryAdapter3((Activity) getContext(), transactions, agentId, agentKey);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}else if (transactions.get(0).getSTCODE().equals("1")) {
						// Code "1" shows the empty text and hides the page bar.
						listView.setEmptyView(emptyText);
						emptyText.setText("No Record Found");
						pageBar.setVisibility(View.GONE);
					}
					else if (transactions.get(0).getSTCODE().contains(String.valueOf(-2))) {
						helper.showLoginAlertOk("Session Expired", "", transactions.get(0).getSTMSG(), (Activity)getContext(), R.drawable.session_expired_icon);
					}
					else if (transactions.get(0).getSTCODE().contains(String.valueOf(77))) {
						helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity)getContext());
					}
					else {
						listView.setEmptyView(emptyText);
						emptyText.setText("No Record Found");
						pageBar.setVisibility(View.GONE);
					}
		}else {
			helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
		}
	}
	
	
	
	/**
	 * Throws only when viewRef itself is null; a cleared reference returns null, so the caller's
	 * dereference throws instead.
	 */
	private ListFormHost getView() throws NullPointerException {
		if (viewRef == null) {
			throw new NullPointerException("View is unavailable");
		}
		return viewRef.get();
	}


	/**
	 * Returns null when no host is reachable, because either NullPointerException is caught here;
	 * callers cast and pass that null on.
	 */
	public Context getContext() {
		try {
			return getView().getContext();
		}catch (NullPointerException e) {
			return null;
		}
	}
	
	public void setListener(ListFormPresenter listener) {
		this.listener = listener;
	}
}
