package com.ralsanor.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.d.a.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu for an activity. attachToActivity puts this layout between the window and the
 * activity's content: the menu panel (a vertical list of items) lies under the content, and
 * opening the menu scales the content down towards the right edge so the panel shows on the left.
 * The activity routes its touches through dispatchTouchEvent: while the menu is open, a touch on
 * the content closes it instead of reaching the content; a swipe to the right opens it unless that
 * direction is disabled.
 */
public class NavigationDrawer extends FrameLayout {

    /**
     * Told when the menu opens and closes.
     */
    public interface MenuListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    // a horizontal move longer than this between down and up counts as a swipe
    private static final int SWIPE_DISTANCE = 100;

    private final LinearLayout menuPanel;
    private View content;
    private MenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened = false;
    private int disabledSwipeDirection = -1;
    private final List<View> ignoredViews = new ArrayList<View>();
    private float downX;
    private boolean downOnIgnoredView;

    public NavigationDrawer(Activity activity) {
        super(activity);
        menuPanel = new LinearLayout(activity);
        menuPanel.setOrientation(LinearLayout.VERTICAL);
        menuPanel.setVisibility(View.GONE);
        addView(menuPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    /**
     * Sets the colour shown around the scaled content, from a colour resource.
     */
    public void setBackground(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    /**
     * Moves the activity's content into this layout, above the menu panel.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * The size of the content, as a fraction of its normal size, while the menu is open.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Adds an item at the end of the menu. There is one menu panel, on the left; side is the side
     * openMenu is given (0).
     */
    public void addMenuItem(b_2 item, int side) {
        menuPanel.addView(item);
    }

    /**
     * Disables opening by swipe in one direction: 0 is a swipe to the right (opens the left menu),
     * 1 a swipe to the left.
     */
    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirection = direction;
    }

    /**
     * Forgets the views on which a swipe does not open the menu.
     */
    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public void openMenu(int side) {
        if (opened || content == null) {
            return;
        }
        opened = true;
        menuPanel.setVisibility(View.VISIBLE);
        content.setPivotX(content.getWidth());
        content.setPivotY(content.getHeight() / 2f);
        content.setScaleX(scaleValue);
        content.setScaleY(scaleValue);
        if (menuListener != null) {
            menuListener.onMenuOpened();
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        menuPanel.setVisibility(View.GONE);
        content.setScaleX(1f);
        content.setScaleY(1f);
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }

    /**
     * Returns whether the touch was consumed: by the menu (a swipe that opens it, or a touch on
     * the scaled content while it is open, which closes it on release), or otherwise by the views
     * it is passed on to (the menu items while open, the content while closed).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downOnIgnoredView = false;
            for (View view : ignoredViews) {
                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);
                if (bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    downOnIgnoredView = true;
                }
            }
        }
        if (opened) {
            boolean onContent = ev.getX() >= content.getWidth() * (1 - scaleValue);
            if (onContent) {
                if (action == MotionEvent.ACTION_UP) {
                    closeMenu();
                }
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP && disabledSwipeDirection != 0 && !downOnIgnoredView
                && ev.getRawX() - downX > SWIPE_DISTANCE) {
            // the content saw the start of the swipe, so its gesture is cancelled
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            openMenu(0);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
