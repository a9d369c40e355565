/*
 * The floating menu over the game's activity: a floating button at the left edge with an unread
 * dot, whose tap opens or closes a menu beside it with the account, customer service, message
 * (with its own unread dot) and activity entries. A tap on an entry closes the menu and tells the
 * click listener; a long press on customer service tells the long-click listener.
 */
package com.draratec.togame.ui.view.floatmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratec.togame.R;

/**
 * Floating button and its menu, both placed over the activity's content view. The constructor
 * inflates both and wires their taps, with the menu hidden. show() attaches the two views once,
 * and dismiss() removes them. A tap on the button toggles the menu. A tap on an entry hides the
 * menu, then calls the matching OnClickListener method. The two dots are shown and hidden by their
 * own methods, independent of the menu.
 */
public class TOGameSDKFloatViewMenu implements View.OnClickListener {
    private final ViewGroup content;
    private final View floatView;
    private final View menuView;
    private final View floatDot;
    private final View msgDot;
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;

    public interface OnClickListener {
        void onAccountClick();

        void onCustomerClick();

        void onMsgClick();

        void onActiveClick();
    }

    public interface OnLongClickListener {
        void onCustomerLongClick();
    }

    public TOGameSDKFloatViewMenu(Activity activity) {
        // The activity's content frame; both views are later added to it and removed from it.
        content = activity.findViewById(android.R.id.content);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with attachToRoot false, so the views take the content frame's layout params
        // but stay detached until show() adds them.
        floatView = inflater.inflate(R.layout.t1g_float_layout, content, false);
        menuView = inflater.inflate(R.layout.t1g_menu, content, false);
        floatDot = floatView.findViewById(R.id.t1gIvMsgDotNotify);
        msgDot = menuView.findViewById(R.id.t1gIvMsgDot);
        floatView.findViewById(R.id.t1gIvFloatView).setOnClickListener(this);
        menuView.findViewById(R.id.t1gIvAccount).setOnClickListener(this);
        menuView.findViewById(R.id.t1gIvCustomer).setOnClickListener(this);
        menuView.findViewById(R.id.t1gLlMsg).setOnClickListener(this);
        menuView.findViewById(R.id.t1gIvActive).setOnClickListener(this);
        // Long press on customer service hides the menu before calling the listener, and returns
        // true so that no click follows the long press.
        menuView.findViewById(R.id.t1gIvCustomer).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                menuView.setVisibility(View.GONE);
                if (onLongClickListener != null) {
                    onLongClickListener.onCustomerLongClick();
                }
                return true;
            }
        });
        menuView.setVisibility(View.GONE);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void show() {
        // Both views are added only while the button has no parent, so calling show() again only
        // makes the button visible; the menu keeps its current visibility.
        if (floatView.getParent() == null) {
            content.addView(floatView);
            // The menu is added after the button, so it is drawn above it.
            content.addView(menuView);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        menuView.setVisibility(View.GONE);
        // Removing both views clears the button's parent, so a later show() adds them again.
        content.removeView(floatView);
        content.removeView(menuView);
    }

    public void showDot() {
        floatDot.setVisibility(View.VISIBLE);
    }

    public void hideDot() {
        floatDot.setVisibility(View.GONE);
    }

    public void showMsgDot() {
        msgDot.setVisibility(View.VISIBLE);
    }

    public void hideMsgDot() {
        msgDot.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button only toggles the menu and never reaches the listener.
        if (id == R.id.t1gIvFloatView) {
            menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        // Any entry tap hides the menu first, even when no listener is set.
        menuView.setVisibility(View.GONE);
        if (onClickListener == null) {
            return;
        }
        if (id == R.id.t1gIvAccount) {
            onClickListener.onAccountClick();
        } else if (id == R.id.t1gIvCustomer) {
            onClickListener.onCustomerClick();
        } else if (id == R.id.t1gLlMsg) {
            onClickListener.onMsgClick();
        } else if (id == R.id.t1gIvActive) {
            onClickListener.onActiveClick();
        }
    }
}
