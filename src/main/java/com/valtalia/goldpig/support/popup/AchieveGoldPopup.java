/*
 * Displays a centered popup with a title, a body text and a close icon the moment it is
 * constructed. The constructor calls showPopup, which caches the two text views in fields. That is
 * why setTitle and setContent can be called right after construction and update the window already
 * on screen. Dismissal by the close icon, an outside touch or back sets the activity background
 * alpha from 0.7 back to 1.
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

public class AchieveGoldPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView title;
    private TextView content;

    public AchieveGoldPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_achieve_gold, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the layout shows, and the non-null background
        // still lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        title = contentView.findViewById(R.id.tv_pop_achieve_gold_title);
        content = contentView.findViewById(R.id.tv_pop_achieve_gold_content);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_achieve_gold_close);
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
        // Only the close icon registers this listener, so the default branch is not reached
        // through this class's own wiring.
        switch (v.getId()) {
            case R.id.iv_pop_achieve_gold_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void setContent(String str) {
        content.setText(str);
    }
}
