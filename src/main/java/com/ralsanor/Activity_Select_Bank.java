package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Bank picker for the AEPS services. The list comes from the server (RequestBuilder2.getBankList);
 * each Bank element of the reply becomes one row. Tapping a bank opens the screen for the
 * ServiceType this screen was started with: 3 withdrawal tabs, 2 deposit, 1 balance inquiry,
 * 23 Aadhaar Pay.
 */
public class Activity_Select_Bank extends android.support.v7.app.AppCompatActivity {

    private ListView bankListView;
    private EditText searchEdit;
    private TextView noBankText;
    private AepsUtils utils;
    private int serviceType;
    private String bankXml = null;
    private final ArrayList<HashMap<String, String>> banks = new ArrayList<HashMap<String, String>>();
    private ArrayAdapter<String> adapter;
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        bankListView = (ListView) findViewById(R.id.lvBankList);
        searchEdit = (EditText) findViewById(R.id.etSearchBank);
        noBankText = (TextView) findViewById(R.id.tvNoBank);
        utils = new AepsUtils();
        serviceType = getIntent().getIntExtra("ServiceType", 0);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        bankListView.setAdapter(adapter);
        bankListView.setEmptyView(noBankText);

        // The search box filters the shown names; a tap is matched back to its bank by name.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                for (HashMap<String, String> bank : banks) {
                    if (name.equals(bank.get("BankName"))) {
                        openService(bank);
                        return;
                    }
                }
            }
        });

        if (utils.isNetworkConnected(this)) {
            loadBanks();
        } else {
            utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", this);
        }
    }

    private void loadBanks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                String[] credentials = utils.getMobileAndPin(Activity_Select_Bank.this);
                String freshnessKey = utils.getNewFreshnessKey(Activity_Select_Bank.this);
                bankXml = RequestBuilder2.getBankList(credentials[0], credentials[1], freshnessKey);
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_Select_Bank.this);
                progressDialog.show();
            }
            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showReply();
            }
        }
    };

    private void showReply() {
        if (bankXml == null || bankXml.equals("")) {
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", this);
            return;
        }
        HashMap<String, String> reply = utils.parseResponseMap(bankXml);
        String oldKey = reply.get("OldSessionKey");
        String newKey = reply.get("NewSessionKey");
        if (!utils.getNewFreshnessKey(this).equalsIgnoreCase(oldKey)) {
            utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", this, R.drawable.access_denied_icon);
            return;
        }
        utils.saveFreshnessKeys(this, oldKey, newKey);

        int statusCode = Integer.parseInt(reply.get("STCODE"));
        String statusMessage = reply.get("STMSG");
        if (statusCode == 0) {
            readBanks();
            adapter.clear();
            for (HashMap<String, String> bank : banks) {
                adapter.add(bank.get("BankName"));
            }
            adapter.notifyDataSetChanged();
            noBankText.setText(R.string.screens_no_bank);
        } else if (statusCode == -2) {
            utils.showLoginAlertOk("Session Expired", "", statusMessage, this, R.drawable.session_expired_icon);
        } else if (statusCode == 77) {
            utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", this);
        } else {
            utils.showStatusDialog(statusMessage, this);
        }
    }

    /**
     * Each Bank element gives one map of its child elements (BankId, BankName, BankUrl, IsDeposit,
     * IsWithdraw, IsBalance, IsAadhaarPay).
     */
    private void readBanks() {
        banks.clear();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bankXml.getBytes("UTF-8")));
            NodeList bankNodes = document.getElementsByTagName("Bank");
            for (int i = 0; i < bankNodes.getLength(); i++) {
                HashMap<String, String> bank = new HashMap<String, String>();
                NodeList fields = bankNodes.item(i).getChildNodes();
                for (int j = 0; j < fields.getLength(); j++) {
                    Node field = fields.item(j);
                    if (field instanceof Element) {
                        bank.put(field.getNodeName(), field.getTextContent().trim());
                    }
                }
                banks.add(bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOn(String flag) {
        return "1".equals(flag) || "true".equalsIgnoreCase(flag);
    }

    private void openService(HashMap<String, String> bank) {
        Bundle bundle = new Bundle();
        bundle.putString("FromSelectBank", "true");
        bundle.putString("SelectedBankId", bank.get("BankId"));
        bundle.putString("SelectedBankName", bank.get("BankName"));
        bundle.putString("SelectedBankUrl", bank.get("BankUrl") == null ? "" : bank.get("BankUrl"));
        bundle.putBoolean("IsDeposit", isOn(bank.get("IsDeposit")));
        bundle.putBoolean("IsWithdraw", isOn(bank.get("IsWithdraw")));
        bundle.putBoolean("IsBalance", isOn(bank.get("IsBalance")));
        bundle.putBoolean("IsAadhaarPay", isOn(bank.get("IsAadhaarPay")));

        Class<?> next;
        if (serviceType == 3) {
            next = Activity_Withdraw_Money.class;
        } else if (serviceType == 2) {
            next = Activity_DepositMoney.class;
        } else if (serviceType == 23) {
            next = Activity_Aadhaar_Pay.class;
        } else {
            next = Activity_Balance_Inquiry.class;
        }
        Intent intent = new Intent(this, next);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            utils.navigateToHome(this);
        }
        return super.onKeyDown(keyCode, event);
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
