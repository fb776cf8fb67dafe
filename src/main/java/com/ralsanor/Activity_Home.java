/*
 * Home screen hosting a NavigationDrawer side menu with six entries over a fragment container.
 * onCreate sets up the custom action bar, whose button opens the menu, then builds the drawer. It
 * shows HomeFragment only on a fresh start, because after recreation the fragment manager restores
 * the previous fragment. The home entry swaps HomeFragment back in, four entries open other
 * activities, logout or Back shows an exit alert, and closeMenu runs after every click handled by
 * onClick. All touch events go through the drawer first.
 */
package com.ralsanor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b_2;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.adapter.NavigationDrawer;

public class Activity_Home extends AppCompatActivity implements View.OnClickListener {

    private NavigationDrawer drawer;
    private Activity_Home homeActivity;
    /**
     * Kept as fields so onClick can match the clicked view by reference.
     */
    private b_2 homeItem, tellFriendItem,contactUsItem,aboutUsItem,faqItem,logoutItem;
    private AepsUtils dialogHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initActionBar();
        initHelper();
        homeActivity = this;
        initDrawer();
        if(savedInstanceState==null){
            showFragment(new HomeFragment());
        }


    }

    private void initHelper(){
        dialogHelper = new AepsUtils();
    }


    /**
     * Both callbacks are empty, so opening or closing the menu triggers nothing else.
     */
    private NavigationDrawer.MenuListener menuListener = new NavigationDrawer.MenuListener() {
        @Override
        public void onMenuOpened() {
        }

        @Override
        public void onMenuClosed()
        {
        }
    };

    /**
     * Attaches the drawer to this activity, then creates each entry from an icon and a label and
     * registers this activity as its click listener. All six are added with direction value 0, the
     * same value the action-bar button passes to openMenu, and swipes for direction value 1 are
     * disabled.
     */
    private void initDrawer()
    {
        drawer = new NavigationDrawer(this);
        drawer.setBackground(R.color.white);
        drawer.attachToActivity(this);
        drawer.setMenuListener(menuListener);
        drawer.setScaleValue(0.6f);
        homeItem = new b_2(this, R.mipmap.ic_grey_home_icon, R.string.home);

        tellFriendItem = new b_2(this, R.mipmap.ic_grey_gift_icon, R.string.Tell_A_Friend);
        contactUsItem = new b_2(this, R.mipmap.ic_grey_phone_icon, R.string.Contact_Us);
        aboutUsItem = new b_2(this, R.mipmap.ic_grey_user, R.string.About_Us);
        faqItem = new b_2(this, R.mipmap.ic_grey_faq_icon, R.string.Faqs);
        logoutItem = new b_2(this, R.mipmap.ic_grey_logout_icon, R.string.Logout);

        homeItem.setOnClickListener(this);
        tellFriendItem.setOnClickListener(this);
        contactUsItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        faqItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);

        drawer.addMenuItem(homeItem,0);
        drawer.addMenuItem(tellFriendItem,0);
        drawer.addMenuItem(contactUsItem,0);
        drawer.addMenuItem(aboutUsItem,0);
        drawer.addMenuItem(faqItem,0);
        drawer.addMenuItem(logoutItem,0);
        drawer.setSwipeDirectionDisable(1);

    }

    /**
     * The drawer's result is returned directly without calling super, so every touch reaches the
     * screen only through the drawer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean yes = false;
        yes = drawer.dispatchTouchEvent(ev);
        return yes;
    }

    @Override
    public void onClick(View v)
    {
        // A click on a view that matches none of the entries still closes the menu below.
        if(v == homeItem )
        {
            showFragment(new HomeFragment());
        }
        else if (v == tellFriendItem)
        {
            startActivity(new Intent(this, Activity_Tell_A_Friend.class));
        }
        else if(v == contactUsItem)
        {
            startActivity(new Intent(this, Activity_Contact_Us.class));
        }
        else if(v == aboutUsItem)
        {
            startActivity(new Intent(this,Activity_About_Us.class));
        }

        else if (v == faqItem)
        {
            startActivity(new Intent(this, Activity_FAQ.class));
        }


        else if (v == logoutItem)
        {
            dialogHelper.showExitAlert("Logout", "", "Do You Really Want To Exit ?", this, R.drawable.ic_grey_logout_icon);
        }
        drawer.closeMenu();
    }


    /**
     * Replaces the content of container_body under the tag fragment without adding to the back
     * stack.
     */
    private void showFragment(Fragment fragment)
    {
        drawer.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_body, fragment, "fragment")
                // fade transition
                .setTransition(4099)
                .commit();

    }

    /**
     * findViewById can only find the drawer button after setCustomView has put the custom layout
     * into the view tree, so these steps must stay in this order.
     */
    private void initActionBar() {

        LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_actionbar_layout, null);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled( true);
        actionBar.setCustomView(v);

        ImageView btnNavigationDrawer = (ImageView)findViewById(R.id.btnNavigationDrawer);

        btnNavigationDrawer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                drawer.openMenu(0);
            }
        });


    }



    /**
     * Back never finishes this screen directly; leaving is handled by the exit alert, the same one
     * the logout entry shows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                // Shows the exit alert and consumes the event, so the screen stays behind the alert.
                dialogHelper.showExitAlert("Logout", "", "Do You Really Want To Exit ?", this, R.drawable.ic_grey_logout_icon);
                res = true;
                break;

            default:
                res = super.onKeyDown(keyCode, event);
                break;

        }


        return res;
    }


}
