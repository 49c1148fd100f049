/*
 * Offers a centered use-coupon prompt on construction, with a use button and a close icon and no
 * custom animation style. The use button calls an optional CouponUseListener and then dismisses,
 * while the close icon, outside touches and back only dismiss. Each exit runs the dismiss
 * listener, which restores the activity background alpha from 0.7 to 1.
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

public class UseCouponPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    /**
     * Null until setListener is called; a use click without a listener simply closes the popup.
     */
    private CouponUseListener listener;

    public UseCouponPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_use_coupon, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        TextView useButton = contentView.findViewById(R.id.tv_pop_use_coupon_use);
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_use_coupon_close);
        useButton.setOnClickListener(this);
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
            case R.id.iv_pop_use_coupon_close:
                dismiss();
                break;
            // The callback runs before dismiss, so it sees the popup still shown and the
            // background still dimmed.
            case R.id.tv_pop_use_coupon_use:
                if (listener != null) {
                    listener.onUseClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Can be set at any time after construction, because the listener is read fresh on each click.
     */
    public void setListener(CouponUseListener listener) {
        this.listener = listener;
    }

    public interface CouponUseListener {
        void onUseClick();
    }
}
