/*
 * Shows a centered popup with a message, an invite button and a close icon as soon as it is
 * constructed, with no custom animation style. An invite click forwards to an optional
 * InviteListener and then dismisses, while the close icon only dismisses. setContentVisibility
 * lets the caller hide the message and the invite button together, which leaves the close icon as
 * the remaining control.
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

public class CouponNotEnoughPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView content;
    /**
     * Kept as a field, unlike the close icon, because setContentVisibility toggles it together
     * with the message.
     */
    private TextView inviteButton;
    private InviteListener listener;

    public CouponNotEnoughPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_coupon_not_enough, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        content = contentView.findViewById(R.id.tv_pop_coupon_not_enough_content);
        inviteButton = contentView.findViewById(R.id.tv_pop_coupon_not_enough_invite);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_coupon_not_enough_close);
        inviteButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setBackgroundAlpha(activity, 1f);
            }
        });

        showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pop_coupon_not_enough_close:
                dismiss();
                break;
            // Listener first, then dismiss: the callback sees the popup still open and the
            // background still at 0.7 alpha.
            case R.id.tv_pop_coupon_not_enough_invite:
                if (listener != null) {
                    listener.onInvite();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Expects a View visibility constant such as View.GONE. The same value goes to both views, so
     * they are always shown or hidden together.
     */
    public void setContentVisibility(int type) {
        content.setVisibility(type);
        inviteButton.setVisibility(type);
    }

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    public interface InviteListener {
        void onInvite();
    }
}
