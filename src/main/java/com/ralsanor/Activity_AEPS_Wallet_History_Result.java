package com.ralsanor;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.ListFormContract;
import com.ralsanor.presenter.ListFormPresenter;
import com.ralsanor.presenter2.PaginatedHistoryPresenter;

/**
 * AEPS wallet history pages. Page 1 arrives in TransactionHistoryPresenter.transactions; the
 * extras give the search (FromDate, ToDate, userinputmobileno) and the page count (PageNo).
 * PaginatedHistoryPresenter shows the rows and loads the other pages.
 */
public class Activity_AEPS_Wallet_History_Result extends android.support.v7.app.AppCompatActivity implements ListFormContract.ListFormHost {

    private AepsUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_wallet_history_result);
        utils = new AepsUtils();

        PaginatedHistoryPresenter historyPresenter = new PaginatedHistoryPresenter(this);
        historyPresenter.setListener(new ListFormPresenter(historyPresenter));
        ListFormContract.ListFormView presenter = historyPresenter;

        Bundle extras = getIntent().getExtras();
        presenter.showList(extras.getString("FromDate"), extras.getString("ToDate"),
                extras.getString("userinputmobileno"), extras.getString("PageNo"),
                (ListView) findViewById(R.id.lvWalletHistory), (EditText) findViewById(R.id.edtfilter),
                (LinearLayout) findViewById(R.id.linear_scroll), (TextView) findViewById(R.id.tvErrorMessage));
    }

    /** The presenter builds page buttons and dialogs with this, so it is the activity itself. */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            utils.navigateToHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
