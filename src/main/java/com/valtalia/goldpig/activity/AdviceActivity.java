/*
 * Shows the feedback categories and opens the submit screen for the tapped one, passing a fixed
 * index. BaseActivity takes the layout from getLayoutId, and initView wires the views. All six
 * rows send their clicks to the single onClick in this activity.
 */
package com.valtalia.goldpig.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.ActivityNavigator;
import com.valtalia.goldpig.support.base.BaseActivity;

/**
 * 意见反馈类型选择页
 */
public class AdviceActivity extends BaseActivity {

  @Override protected int getLayoutId() {
    return R.layout.activity_advice;
  }

  /**
   * Each row's click goes to this activity's onClick. A new category therefore needs both a
   * listener here and a matching case there.
   */
  @Override protected void initView() {
    RelativeLayout rlBack = findViewById(R.id.rl_back);
    RelativeLayout rlAdvice1 = findViewById(R.id.rl_advice_1);
    RelativeLayout rlAdvice2 = findViewById(R.id.rl_advice_2);
    RelativeLayout rlAdvice3 = findViewById(R.id.rl_advice_3);
    RelativeLayout rlAdvice4 = findViewById(R.id.rl_advice_4);
    RelativeLayout rlAdvice5 = findViewById(R.id.rl_advice_5);

    rlBack.setOnClickListener(this);
    rlAdvice1.setOnClickListener(this);
    rlAdvice2.setOnClickListener(this);
    rlAdvice3.setOnClickListener(this);
    rlAdvice4.setOnClickListener(this);
    rlAdvice5.setOnClickListener(this);
  }

  @Override protected void initListener() {

  }

  @Override protected void initData() {

  }

  /**
   * Category rows pass indexes 0 to 4 in the order they appear on screen. The back row only
   * finishes this screen.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_back:
        finish();
        break;
      case R.id.rl_advice_1:
        //投诉
        ActivityNavigator.startAdviceSubmitActivity(activity,0);
        break;
      case R.id.rl_advice_2:
        //意见
        ActivityNavigator.startAdviceSubmitActivity(activity,1);
        break;
      case R.id.rl_advice_3:
        //卡顿
        ActivityNavigator.startAdviceSubmitActivity(activity,2);
        break;
      case R.id.rl_advice_4:
        //界面错乱
        ActivityNavigator.startAdviceSubmitActivity(activity,3);
        break;
      case R.id.rl_advice_5:
        //其他
        ActivityNavigator.startAdviceSubmitActivity(activity,4);
        break;
    }
  }
}
