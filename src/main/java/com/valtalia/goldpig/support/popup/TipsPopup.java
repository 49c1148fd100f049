/*
 * Shows a centered tip popup with a title, a body text and a close icon as soon as it is
 * constructed. Callers then set the title text, the title size and the body through three setters,
 * which all act on views cached by showPopup. Closing by any route resets the activity background
 * alpha to 1.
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

public class TipsPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView title;
    private TextView content;

    public TipsPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_tips, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        title = contentView.findViewById(R.id.tv_pop_tips_title);
        content = contentView.findViewById(R.id.tv_pop_tips_content);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_close);
        // The close icon is the only view given this click listener.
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
            case R.id.iv_pop_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    /**
     * Passes the value to TextView.setTextSize, which reads it as scaled pixels, so a value such
     * as 18 follows the user's font scale.
     */
    public void setTitleSize(float size) {
        title.setTextSize(size);
    }

    /**
     * Replaces the body text on each call and leaves the title and its size as they were set.
     */
    public void setContent(String str) {
        content.setText(str);
    }
}
