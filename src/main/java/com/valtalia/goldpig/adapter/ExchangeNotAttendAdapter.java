/*
 * Fills each row of a list of ExchangeItemBean items. The row's background color follows the
 * selected time slot, a left or right side view shows by the row's position, and the item's image
 * and name are drawn; setTimeSlot stores the slot and asks the list to rebind its rows.
 */
package com.valtalia.goldpig.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.ExchangeItemBean;

import java.util.List;

public class ExchangeNotAttendAdapter extends BaseQuickAdapter<ExchangeItemBean,BaseViewHolder> {

  /**
   * Starts at 0, so rows use exchange_color_1 until setTimeSlot is called; a value outside 0 to 2
   * sets no background.
   */
  private int timeSlot;

  public ExchangeNotAttendAdapter(int layoutResId,List<ExchangeItemBean> data) {
    super(layoutResId,data);
  }

  @Override protected void convert(BaseViewHolder helper,ExchangeItemBean item) {
    switch (timeSlot) {
      case 0:
        helper.setBackgroundRes(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_1);
        break;
      case 1:
        helper.setBackgroundRes(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_2);
        break;
      case 2:
        helper.setBackgroundRes(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_3);
        break;
    }

    // Odd positions show v_left and even ones show v_right; both branches set both views because a
    // recycled holder keeps the previous row's visibility.
    if (helper.getLayoutPosition() % 2 != 0) {
      helper.getView(R.id.v_left).setVisibility(View.VISIBLE);
      helper.getView(R.id.v_right).setVisibility(View.GONE);
    } else {
      helper.getView(R.id.v_left).setVisibility(View.GONE);
      helper.getView(R.id.v_right).setVisibility(View.VISIBLE);
    }

    ImageLoader.loadImage(mContext,item.img,
        helper.getView(R.id.iv_item_exchange_attend_not_image));
    helper.setText(R.id.tv_item_exchange_attend_not_title,item.name);
  }

  public void setTimeSlot(int index) {
    timeSlot = index;
    notifyDataSetChanged();
  }
}
