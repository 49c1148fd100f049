/*
 * Shows a centered message popup with a close icon right away in its constructor, and setContent
 * then replaces the message on the visible window. onClick matches the shared close id
 * iv_pop_close to dismiss. The dismiss listener returns the activity background alpha from 0.7 to
 * 1.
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

public class PresentPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView content;

    public PresentPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_my_present, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        content = contentView.findViewById(R.id.tv_pop_my_present_content);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_close);
        closeImage.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setBackgroundAlpha(activity, 1f);
            }
        });

        // The animation style is set before showAtLocation. If it were set afterwards, it would
        // take effect only on the next show or update.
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

    /**
     * The content field is assigned during construction, so this can be called as soon as the
     * constructor returns.
     */
    public void setContent(String str) {
        content.setText(str);
    }
}
