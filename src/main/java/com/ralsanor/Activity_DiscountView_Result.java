/*
 * Earning summary screen for one member: it shows the transaction count, total amount, commission
 * and the member's name, and lists retailer discounts through a presenter. Totals, page number and
 * date range arrive as extras. The first and last name come from encrypted login preferences.
 * initPresenter either builds an EarningReportPresenter linked to a SummaryFormPresenter and
 * caches both, or reuses the cached one and reattaches this activity. showSummary receives the
 * views and the date range only after the extras have been read.
 */
package com.ralsanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.RetailerDiscountViewBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.SummaryFormContract;
import com.ralsanor.presenter.SummaryFormPresenter;
import com.ralsanor.presenter2.EarningReportPresenter;
import com.ralsanor.presenter2.EarningReportPresenter2;

import java.util.List;

public class Activity_DiscountView_Result extends AppCompatActivity implements SummaryFormContract.SummaryFormHost {


    /**
     * Created at field initialisation with the fragment manager and this class's name, so the
     * presenters can be looked up again when the activity is recreated.
     */
    private final FragmentStateHolder presenterCache = new FragmentStateHolder(getFragmentManager(),
            Activity_DiscountView_Result.class.getName());
    private SummaryFormContract.SummaryFormView presenter;

    private TextView nameText,noRetailerText ,trnCountText,totalAmountText ,commissionText ;
    private EditText filterEdit ;
    private ListView retailerListView ;
    private List<RetailerDiscountViewBean> retailerList = null;
    private AepsUtils utils;
    private String memberId = "" , memberCode = "" ,totalTrn ="",firmName = "" ,totalAmount = "" , totalRtDisc = ""
            ,pageNo = "", fromDate = "", toDate = "" ;
    private String firstName = "",lastName= "";
    private LinearLayout scrollLayout ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discountview_result);
        // initViews must come first: it creates utils, which the extras branch uses, and binds the
        // views handed to the presenter.
        initViews();
        initPresenter();
        Bundle bundle = getIntent().getExtras();
        // Without the FromRDiscView marker, the totals show 0 and fromDate, toDate and pageNo stay
        // empty when passed to showSummary.
        if(bundle != null && bundle.containsKey("FromRDiscView")){
            memberId = (String) bundle.get("RDiscMemberId");
            memberCode = (String) bundle.get("RDiscMemberCode");
            firmName = (String) bundle.get("RDiscFirmName");
            totalTrn = (String) bundle.get("RDiscTotalTrn");
            totalAmount = (String) bundle.get("RDiscTotalAmount");
            totalRtDisc = (String) bundle.get("RDiscTotalRTDisc");
            pageNo = (String) bundle.get("TotalPageNo");

            fromDate = (String) bundle.get("FromDate");
            toDate = (String) bundle.get("ToDate");

            totalAmountText.setText(totalAmount);
            commissionText.setText(totalRtDisc);
            trnCountText.setText(totalTrn);
            try{
                String key = utils.getPrefsKey(this);
                SharedPreferences prefs = new b.a.a.a.a.b_2()
                        .a(MyApp.getInstance())
                        .a(true)
                        .b(true)
                        .b("KeyLoginDetails")
                        .a(key)
                        .a();
                firstName = prefs.getString("FIRSTNAME","").toString();
                lastName = prefs.getString("LASTNAME","").toString();

            }catch (Exception e){
                e.printStackTrace();
                firstName = "";
                lastName = "";
            }

            // Example: first name A, last name B and code M1 give "A B (M1)". If both names are
            // empty, the result is " (M1)" with a leading space.
            String name = firstName +" "+lastName+" ("+memberCode+")";
            nameText.setText(name);

        }else{
            totalAmountText.setText("0");
            commissionText.setText("0");
            trnCountText.setText("0");
        }

        // Reads the static discounts list held by EarningReportPresenter2, not a copy made by this
        // screen.
        retailerList = EarningReportPresenter2.discounts;

        // Called last so the presenter receives the dates and page number parsed above, and views
        // already bound by initViews.
        presenter.showSummary(scrollLayout, retailerListView, filterEdit, noRetailerText, fromDate, toDate, pageNo);
    }

    private void initViews() {
        utils = new AepsUtils();
        nameText = (TextView) findViewById(R.id.tvDiscViewName);
        trnCountText = (TextView) findViewById(R.id.tv_total_trnNo);
        totalAmountText = (TextView) findViewById(R.id.tv_total_trnAmount);
        commissionText = (TextView) findViewById(R.id.tv_total_Commission);
        filterEdit = (EditText) findViewById(R.id.etFilterDisc);
        noRetailerText = (TextView) findViewById(R.id.tvNoRetailerDec);
        noRetailerText.setText("");
        retailerListView = (ListView) findViewById(R.id.lvRetailerDic);

        commissionText.setText("0");
        totalAmountText.setText("0");
        nameText.setText("");
        trnCountText.setText("0");

        scrollLayout = (LinearLayout) findViewById(R.id.linear_scroll);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling so this screen is always closed, not just
        // popped.
        finish();
    }

    /**
     * On first creation, the view presenter and the summary presenter are linked through setModel
     * and both are stored in the cache. On later creations, the cached EarningReportPresenter is
     * fetched by class name and pointed at this new activity through setView.
     */
    private void initPresenter() {
        if (presenterCache.firstTimeIn2()) {
            EarningReportPresenter presenter = new EarningReportPresenter(this);
            SummaryFormPresenter summaryPresenter = new SummaryFormPresenter(presenter);
            presenter.setModel(summaryPresenter);

            presenterCache.putStateByClass(presenter);
            presenterCache.putStateByClass(summaryPresenter);

            this.presenter = presenter;

        } else {
            this.presenter = (SummaryFormContract.SummaryFormView) presenterCache.getState(EarningReportPresenter.class.getName());
            presenter.bindHost(this);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.globalmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.action_mainhome:
                // The home item goes to the home screen through utils. Every other item falls
                // through to the default handling.
                utils.navigateToHome(this);
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

}
