/*
 * Opens a centered gift popup on construction with a title, a cancel button and a close icon. The
 * close icon only dismisses, while cancel first notifies an optional RankUpGiftListener and then
 * dismisses, so the caller can tell these two exits apart. Outside touches and back dismiss
 * without any callback. setTitle and setCancelVisibility adjust the popup while it is visible.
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

public class RankUpGiftPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView title;
    /**
     * Kept as a field so setCancelVisibility can hide it; while it is hidden, the listener
     * callback cannot fire.
     */
    private TextView cancelButton;
    private RankUpGiftListener listener;

    public RankUpGiftPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_rank_up_gift, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        title = contentView.findViewById(R.id.tv_pop_rank_up_gift_title);
        cancelButton = contentView.findViewById(R.id.tv_pop_rank_up_gift_cancel);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_rank_up_gift_close);
        cancelButton.setOnClickListener(this);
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
            case R.id.iv_pop_rank_up_gift_close:
                dismiss();
                break;
            // Cancel is the only branch that reaches the listener. The callback runs before
            // dismiss, so it sees the popup still showing and the background at 0.7.
            case R.id.tv_pop_rank_up_gift_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Takes a View visibility constant and applies it to the cancel button alone, leaving the
     * close icon visible.
     */
    public void setCancelVisibility(int type) {
        cancelButton.setVisibility(type);
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void setListener(RankUpGiftListener listener) {
        this.listener = listener;
    }

    public interface RankUpGiftListener {
        void onCancelClick();
    }
}
