/*
 * Presents a centered gift popup on construction, with a gold amount label, a message, and cancel
 * and close controls that both just dismiss. After construction the caller fills in the amount
 * with setGoldText and can hide the message with setContentVisibility; both work on views cached
 * by showPopup. Dismissal by any route resets the activity background alpha from 0.7 to 1.
 */
package com.valtalia.goldpig.support.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.AppUtils;

public class NewUserGiftPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView goldText;
    private TextView content;

    public NewUserGiftPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_new_user_gift, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        goldText = contentView.findViewById(R.id.tv_pop_new_user_gift_gold);
        content = contentView.findViewById(R.id.tv_pop_new_user_gift_content);
        TextView cancel = contentView.findViewById(R.id.tv_pop_new_user_gift_cancel);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_new_user_gift_close);
        // Cancel and close behave the same, and neither reports back to the caller, since this
        // popup holds no listener.
        cancel.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setBackgroundAlpha(activity, 1f);
            }
        });

        setAnimationStyle(R.style.pop_animation);
        showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pop_new_user_gift_close:
                dismiss();
                break;
            case R.id.tv_pop_new_user_gift_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Takes a View visibility value. View.GONE also removes the message's space from the layout,
     * while View.INVISIBLE keeps that space.
     */
    public void setContentVisibility(int type) {
        content.setVisibility(type);
    }

    /**
     * The string is set as given, so the caller supplies any number formatting.
     */
    public void setGoldText(String str) {
        goldText.setText(str);
    }
}
