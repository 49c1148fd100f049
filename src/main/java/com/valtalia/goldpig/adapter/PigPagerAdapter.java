/*
 * Pages through pig levels. Each page is drawn by comparing its level with the rank level: below,
 * equal or above. Only the page at the rank level shows a rising coin count. setData replaces the
 * list and starts a one-second CountDownTimer that adds 1 + rate coins per tick until capacity is
 * reached. Each tick calls notifyDataSetChanged, which records the page count so getItemPosition
 * returns POSITION_NONE for that many queries, making the pager rebuild those pages with the new
 * count.
 */
package com.valtalia.goldpig.adapter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.PigListInfoBean;
import com.valtalia.goldpig.support.bean.PigRankInfoBean;

import java.util.ArrayList;

/**
 * ViewPagerAdapter
 */

public class PigPagerAdapter extends PagerAdapter {

  private Activity activity;
  private ArrayList<PigListInfoBean> pigList;
  private PigRankInfoBean rankInfo;
  private CountDownTimer timer;
  /**
   * Starts at rankInfo.givenNum and is raised by the timer. Only the page at the rank level
   * displays it.
   */
  private int displayedGiven;
  private OnPigClickListener listener;

  /**
   * Counts the pages still to rebuild after the last notifyDataSetChanged. Each getItemPosition
   * call uses up one.
   */
  private int refreshCount = 0;

  public PigPagerAdapter(Activity activity) {
    this.activity = activity;
    pigList = new ArrayList<>();
  }

  @Override public int getCount() {
    return pigList.size();
  }

  @Override public boolean isViewFromObject(View view,Object object) {
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container,int position) {
    PigListInfoBean bean = pigList.get(position);

    View view = View.inflate(activity,R.layout.item_pig,null);
    ImageView ivLevel = view.findViewById(R.id.iv_item_pig_image);
    ImageView ivPig = view.findViewById(R.id.iv_item_pig_status);
    TextView tvLevel = view.findViewById(R.id.tv_item_pig_name);
    LinearLayout llProgress = view.findViewById(R.id.ll_item_pig_current);
    TextView tvBalance = view.findViewById(R.id.tv_item_pig_current);
    TextView tvTotal = view.findViewById(R.id.tv_item_pig_max);

    ImageLoader.loadImage(activity,bean.pigImg,ivLevel);
    tvLevel.setText(bean.levelName);

    llProgress.setVisibility(View.INVISIBLE);
    tvBalance.setVisibility(View.INVISIBLE);
    tvTotal.setVisibility(View.INVISIBLE);

    // Needs rankInfo, so setData must run before the pager asks for a page.
    if (bean.level < rankInfo.level) {
      ivPig.setImageResource(R.mipmap.list_pig_1);
      ivPig.setEnabled(false);
    } else if (bean.level == rankInfo.level) {
      ivPig.setImageResource(R.mipmap.list_pig_2);
      ivPig.setEnabled(true);

      llProgress.setVisibility(View.VISIBLE);
      tvBalance.setVisibility(View.VISIBLE);
      tvTotal.setVisibility(View.VISIBLE);

      tvBalance.setText(displayedGiven + "");
      tvTotal.setText("可存" + rankInfo.capacity + "金币");
    } else {
      ivPig.setImageResource(R.mipmap.list_pig_3);
      ivPig.setEnabled(false);
    }

    ivPig.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View view) {
        if (listener != null) {
          listener.onPigClick();
        }
      }
    });

    container.addView(view);
    return view;
  }

  @Override public void destroyItem(ViewGroup container,int position,Object object) {
    container.removeView((View)object);
  }

  /**
   * The caller's items are added to the adapter's own list, so later changes to the caller's list
   * don't show here.
   */
  public void setData(PigRankInfoBean rankInfo,ArrayList<PigListInfoBean> list,int rate) {
    pigList.clear();
    this.rankInfo = rankInfo;
    if (pigList != null && list != null) {
      pigList.addAll(list);
      notifyDataSetChanged();
    }

    displayedGiven = rankInfo.givenNum;

    //未达到容量上限时显示增长动画
    if (rankInfo.capacity >= rankInfo.givenNum) {
      startCountDown(rankInfo.capacity * 1000,rate);
    }
  }

  private void startCountDown(int time,final int rate) {
    cancelCountDown();
    timer = new CountDownTimer(time,1000) {
      @Override public void onTick(long millisUntilFinished) {
        // With givenNum 40, capacity 100 and rate 2, the count goes 43, 46 and so on. After 20
        // ticks it reaches 100, is clamped, and the timer stops.
        displayedGiven = displayedGiven + (1 + rate);

        // 达到容量上限停止动画
        if (displayedGiven >= rankInfo.capacity) {
          displayedGiven = rankInfo.capacity;
          timer.cancel();
        }

        notifyDataSetChanged();
      }

      @Override public void onFinish() {
        // Reached only if the clamp did not cancel the timer first. The count still snaps to
        // capacity.
        displayedGiven = rankInfo.capacity;
        notifyDataSetChanged();
      }
    };
    timer.start();
  }

  /**
   * Stops the coin counter, for a screen that goes away.
   */
  public void cancelCountDown() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public void setListener(OnPigClickListener listener) {
    this.listener = listener;
  }

  @Override public void notifyDataSetChanged() {
    // Recording the page count here makes each of that many pages report POSITION_NONE once, so
    // instantiateItem redraws them.
    refreshCount = getCount();
    super.notifyDataSetChanged();
  }

  // 刷新时让当前所有页面重新创建
  @Override public int getItemPosition(Object object) {
    // With three pages cached, the first three queries after a refresh return POSITION_NONE. Later
    // queries fall back to the default, which keeps pages in place.
    if (refreshCount > 0) {
      --refreshCount;
      return POSITION_NONE;
    } else {
      return super.getItemPosition(object);
    }
  }

  public interface OnPigClickListener {
    void onPigClick();
  }
}
