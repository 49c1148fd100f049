/*
 * Asks the user to confirm a sign-up in a popup shown right away by its constructor, with confirm,
 * cancel and close controls. After construction the caller attaches a ConfirmListener and picks
 * one of three fixed messages with setLevelContent, and both act on the already visible window.
 * Confirm invokes the listener and then dismisses, while cancel and close only dismiss. Every
 * dismissal restores the background alpha that was set to 0.7 when the popup was shown.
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

public class ConfirmExchangePopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView content;
    /**
     * Null until setListener is called; a confirm click with no listener just closes the popup.
     */
    private ConfirmListener listener;

    public ConfirmExchangePopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_attend_exchange, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        content = contentView.findViewById(R.id.tv_pop_attend_exchange_content);
        TextView cancel = contentView.findViewById(R.id.tv_pop_attend_exchange_cancel);
        TextView confirm = contentView.findViewById(R.id.tv_pop_attend_exchange_confirm);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_close);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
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
            case R.id.tv_pop_attend_exchange_cancel:
                dismiss();
                break;
            // The callback runs before dismiss, so it executes while the popup is still showing
            // and the background is still at 0.7; onDismiss then resets the alpha to 1.
            case R.id.tv_pop_attend_exchange_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Levels 0, 1 and 2 each select a fixed message. Any other value matches no case and leaves
     * whatever text the layout already holds.
     */
    public void setLevelContent(int level) {
        switch (level) {
            case 0:
                content.setText("确认用10万金币报名初级场吗？ 报名后金币无法退还");
                break;
            case 1:
                content.setText("确认用100万金币报名中级场吗？ 报名后金币无法退还");
                break;
            case 2:
                content.setText("确认用1000万金币报名高级场吗？ 报名后金币无法退还");
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
