/*
 * Discount matrix screen: a list of discount entries, with a text view for when nothing can be
 * shown, both filled by a presenter. initPresenter builds a DiscountMatrixPresenter linked to a
 * ListTextPresenter and caches both, or reuses the cached one after recreation. showListText is
 * then called once with the list and message views.
 */
package com.ralsanor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.ListTextContract;
import com.ralsanor.presenter.ListTextPresenter;
import com.ralsanor.presenter2.DiscountMatrixPresenter;

public class Activity_Discount_Matrix extends AppCompatActivity implements ListTextContract.ListTextHost {

    private ListTextContract.ListTextView presenter;
    /**
     * Keyed by this class's name, so cached presenters survive activity recreation and are found
     * again in initPresenter.
     */
    private final FragmentStateHolder presenterCache = new FragmentStateHolder(getFragmentManager(),
            Activity_Discount_Matrix.class.getName());

    private ListView matrixListView;
    private TextView noMatrixText;
    private AepsUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_matrix);

        initViews();
        // Views must be bound before the presenter is used, because showListText receives them
        // directly.
        initPresenter();

        presenter.showListText(matrixListView, noMatrixText);
    }

    private void initViews() {
        matrixListView = (ListView) findViewById(R.id.lvDiscountMatrix);
        noMatrixText = (TextView) findViewById(R.id.tvNoMatrixMsg);
        utils = new AepsUtils();
    }

    private void initPresenter() {
        // The first run links the two presenters with setModel and caches both. Later runs fetch
        // the cached DiscountMatrixPresenter by class name and reattach it to this activity.
        if (presenterCache.firstTimeIn2()) {
            DiscountMatrixPresenter presenter = new DiscountMatrixPresenter(this);
            ListTextPresenter listTextPresenter = new ListTextPresenter(presenter);
            presenter.setListener(listTextPresenter);

            presenterCache.putStateByClass(presenter);
            presenterCache.putStateByClass(listTextPresenter);
            this.presenter = presenter;

        } else {
            this.presenter = (ListTextContract.ListTextView) presenterCache.getState(DiscountMatrixPresenter.class.getName());
            presenter.bindHost(this);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen at once, with no confirmation, and the event is then still
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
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
        boolean isHandled;
        switch (item.getItemId()) {
            // The home item on the home_settings menu goes home through utils. All other items use
            // the default handling.
            case R.id.action_home:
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
