/*
 * Displays a centered reward popup with a count label and a close icon as soon as it is
 * constructed. The caller writes the count through setCount after construction. Closing by the
 * icon, an outside touch or back restores the background alpha that was lowered to 0.7 on show.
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

public class RedPocketAchievePopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView countText;

    public RedPocketAchievePopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_red_pocket_achieve, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // Cached so setCount can change the label after the window is already showing.
        countText = contentView.findViewById(R.id.tv_pop_achieve_red_pocket_count);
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

    /**
     * Only the close icon is wired to this listener, so in practice every click that arrives here
     * dismisses.
     */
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
     * Takes a preformatted string; no parsing or number formatting is done here.
     */
    public void setCount(String str) {
        countText.setText(str);
    }
}
