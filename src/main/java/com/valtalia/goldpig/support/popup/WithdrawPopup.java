/*
 * Shows a full-screen bottom popup with a wheel of three fixed withdrawal amounts and reports the
 * one picked. Building and showing both happen in the constructor, so the popup is on screen as
 * soon as it is created. setListener is called afterwards, and the listener is read only when
 * confirm is tapped. While the popup is open the host activity is dimmed to 0.7 alpha, and the
 * dismiss listener restores it to 1 however the popup closes.
 */
package com.valtalia.goldpig.support.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.AppUtils;

import java.util.ArrayList;

/**
 * 提现
 */
public class WithdrawPopup extends PopupWindow implements View.OnClickListener {

    private WheelPicker wheelPicker;
    private ArrayList<String> choices;
    private WithdrawListener listener;
    private Activity activity;
    public WithdrawPopup(Activity activity) {
        this.activity = activity;
        showPopup();
    }

    private void showPopup() {

        //设置背景透明度
        AppUtils.setBackgroundAlpha(activity, 0.7f);

        // Inflated without a parent, so the layout root's own params are ignored and the window
        // size set below decides the popup's size.
        View view = View.inflate(activity, R.layout.pop_withdraw_choose, null);

        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true); // 设置点击外部，popup消失
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        View topArea = view.findViewById(R.id.v_withdraw_choose_top);
        TextView tvCancel = view.findViewById(R.id.tv_pop_withdraw_choose_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_pop_withdraw_choose_confirm);
        wheelPicker = view.findViewById(R.id.wp_pop_withdraw_choose);
        // The wheel shows these strings in this order and onClick reads back by position, so the
        // list and the wheel index must stay aligned: position 1 gives "150".
        choices = new ArrayList<>();
        choices.add("100");
        choices.add("150");
        choices.add("200");
        wheelPicker.setData(choices);


        topArea.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        setOnDismissListener(() -> AppUtils.setBackgroundAlpha(activity, 1f));
        setAnimationStyle(R.style.pop_animation); //添加动画效果

        // A fully transparent background; on older platform versions PopupWindow needs a
        // background drawable before outside touches can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the top area and on cancel both close the popup without notifying the listener.
        if (id == R.id.v_withdraw_choose_top || id == R.id.tv_pop_withdraw_choose_cancel) {
            dismiss();
        } else if (id == R.id.tv_pop_withdraw_choose_confirm) {
            if (listener != null) {
                // The listener fires before dismiss. With no listener set, confirm only closes the
                // popup.
                listener.onChoose(choices.get(wheelPicker.getCurrentItemPosition()));
            }
            dismiss();
        }
    }

    public void setListener(WithdrawListener listener) {
        this.listener = listener;
    }

    public interface WithdrawListener {
        void onChoose(String choice);
    }
}
