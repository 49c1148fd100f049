/*
 * Shows a bottom-anchored task sheet on construction, with a day counter label and two tappable
 * task rows. Tapping either row calls the matching GoldTaskListener method, if one was set, and
 * then dismisses. Only the two rows get this click listener. setDay rewrites the label on the
 * sheet that is already visible, and any dismissal restores the background alpha from 0.7 to 1.
 */
package com.valtalia.goldpig.support.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.AppUtils;

public class GoldTaskPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView dayText;
    private GoldTaskListener listener;

    public GoldTaskPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_gold_task, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        dayText = contentView.findViewById(R.id.tv_pop_gold_task_day);
        RelativeLayout task1 = contentView.findViewById(R.id.rl_pop_gold_task_1);
        RelativeLayout task2 = contentView.findViewById(R.id.rl_pop_gold_task_2);
        task1.setOnClickListener(this);
        task2.setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setBackgroundAlpha(activity, 1f);
            }
        });

        setAnimationStyle(R.style.pop_animation);
        // Gravity.BOTTOM with zero offsets pins the full-width sheet to the bottom edge of the
        // activity window instead of centering it.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pop_gold_task_1:
                if (listener != null) {
                    listener.onTask1Click();
                }
                dismiss();
                break;
            // Both rows follow the same order: the callback runs before dismiss, so the listener
            // executes while the sheet is still up.
            case R.id.rl_pop_gold_task_2:
                if (listener != null) {
                    listener.onTask2Click();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(GoldTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the label by concatenation, so day 3 yields a counter of 3/7. The denominator is
     * fixed at 7, and values outside 0 to 7 are printed unchanged.
     */
    public void setDay(int day) {
        dayText.setText("签到领金币 ( 天数" + day + "/7 )");
    }

    public interface GoldTaskListener {
        void onTask1Click();
        void onTask2Click();
    }
}
