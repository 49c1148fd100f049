/*
 * Covers the whole activity with a spinning image the moment it is constructed and stays until
 * dismiss is called. showPopup starts an endless rotation before showing the window. The dismiss
 * listener restores the background alpha that was lowered to 0.7 at the start.
 */
package com.valtalia.goldpig.support.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.AppUtils;

public class LoadingPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    public LoadingPopup(Activity context) {
        this.activity = context;
        showPopup();
    }

    private void showPopup() {
        AppUtils.setBackgroundAlpha(activity, 0.7f);
        View contentView = View.inflate(activity, R.layout.pop_loading, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the window fill the screen rather than wrap the
        // spinner.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        ImageView loadingImage = contentView.findViewById(R.id.iv_pop_loading_image);
        // Pivots at half of the image's own width and height, so it turns about its center. Each 0
        // to 360 degree turn takes 500 ms, and with a repeat count of -1 and RESTART it loops
        // forever at two turns per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        loadingImage.startAnimation(rotateAnimation);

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

    }
}
