/*
 * Shows a centered notice popup as soon as it is constructed. The constructor stores the activity
 * and immediately calls showPopup, which lowers the background alpha, inflates the layout, wires
 * the close icon and displays the window. The close icon, an outside touch or back dismisses it,
 * and every dismissal sets the background alpha back to 1.
 */
package com.valtalia.goldpig.support.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.AppUtils;

public class AchieveCouponPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    public AchieveCouponPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    /**
     * The alpha is lowered here and raised again only in the dismiss listener, so each shown popup
     * pairs one 0.7 call with one 1.0 call.
     */
    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_achieve_coupon, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the inflated layout is visible, while the non-null
        // background still lets outside touches dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        ImageView closeImage = contentView.findViewById(R.id.iv_pop_close);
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
}
