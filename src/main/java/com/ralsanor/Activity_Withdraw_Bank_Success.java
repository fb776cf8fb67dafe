/*
 * Shows the result of a withdrawal to bank: a message and, when one is provided, a list of detail
 * rows. When the intent carries the "FromWithdrawToBank" key, the message and list come from the
 * "ResponseMessage" and "SuccessDetailList" extras. Otherwise a fixed success text is shown and
 * the list stays empty. Back and the home menu item both navigate home.
 */
package com.ralsanor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.WithdrawBankSuccessBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.adapter.WithdrawBankSuccessAdapter;

import java.util.ArrayList;

public class Activity_Withdraw_Bank_Success extends AppCompatActivity {
    private TextView tvMsg;
    private ListView lvSuccessDetail;
    private AepsUtils utils;
    private String message = "";
    private ArrayList<WithdrawBankSuccessBean> arrayList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_bank_success);

        initViews();
        Bundle extras = getIntent().getExtras();
        // Only the presence of the key matters, not its value.
        if (extras != null && extras.containsKey("FromWithdrawToBank")) {
            arrayList = (ArrayList) extras.get("SuccessDetailList");
            message = extras.getString("ResponseMessage");
        } else {
            message = "Your Transaction is successful.";
        }
        tvMsg.setText(message);

        // A missing or empty list leaves the ListView without an adapter.
        if (arrayList != null && !arrayList.isEmpty() && arrayList.size() > 0) {
            WithdrawBankSuccessAdapter adapter = new WithdrawBankSuccessAdapter(this, arrayList);
            lvSuccessDetail.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        tvMsg = (TextView) findViewById(R.id.tvMessageInfo);
        lvSuccessDetail = (ListView) findViewById(R.id.lvSuccessDetail);
        utils = new AepsUtils();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates home and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            utils.navigateToHome(this);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case R.id.action_home:
                utils.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
