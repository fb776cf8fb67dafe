/*
 * Shows the FAQ as an expandable list filled by FaqListAdapter, with the default group indicator
 * turned off. The back key and the home menu item both lead to the home screen through AepsUtils.
 */
package com.ralsanor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.FaqListAdapter;

public class Activity_FAQ extends android.support.v7.app.AppCompatActivity {

    private ExpandableListView faqList;
    private AepsUtils navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        
        initViews();
        // initViews must run first so that faqList is bound before the adapter is set on it.
        faqList.setAdapter(new FaqListAdapter(this));
        faqList.setGroupIndicator(null); // for removing default indicator
    }

    private void initViews() {
        faqList = (ExpandableListView) findViewById(R.id.expLvFaq);
        navigator = new AepsUtils();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first navigates home, then the event still goes to super, so the default
        // key handling also runs, unlike in the discount screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigator.navigateToHome(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success;

        switch (item.getItemId()) {
            // Only the home item is handled here; every other item goes to super.
            case R.id.action_home:
                navigator.navigateToHome(this);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
