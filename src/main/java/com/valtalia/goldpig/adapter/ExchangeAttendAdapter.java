/*
 * Binds exchange goods to list rows. The current time slot colours each row and sets its
 * buy-button text, then the image, remaining stock, name and description are filled in.
 * setTimeSlot stores the slot and redraws every row. Buy-button clicks go to the adapter's
 * child-click listener.
 */
package com.valtalia.goldpig.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.ExchangeItemBean;

import java.util.List;

public class ExchangeAttendAdapter extends BaseQuickAdapter<ExchangeItemBean,BaseViewHolder> {

  /**
   * Values 0, 1 and 2 select the 19:00, 20:00 and 21:00 styles. Any other value leaves the
   * background and button text from whatever the recycled row showed last.
   */
  private int timeSlot;

  public ExchangeAttendAdapter(int layoutResId,List<ExchangeItemBean> data) {
    super(layoutResId,data);
  }

  @Override protected void convert(BaseViewHolder helper,ExchangeItemBean item) {
    switch (timeSlot) {
      case 0:
        helper.setBackgroundRes(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_1);
        helper.setText(R.id.tv_item_exchange_attend_buy,"19:00开抢");
        break;
      case 1:
        helper.setBackgroundRes(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_2);
        helper.setText(R.id.tv_item_exchange_attend_buy,"20:00开抢");
        break;
      case 2:
        helper.setBackgroundRes(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_3);
        helper.setText(R.id.tv_item_exchange_attend_buy,"21:00开抢");
        break;
    }

    ImageLoader.loadImage(mContext,item.img,helper.getView(R.id.iv_item_exchange_attend_image));
    // A stock num of 5 gives the label 剩余5件.
    helper.setText(R.id.tv_item_exchange_attend_count,
        "剩余" + item.repertory.num + "件");
    helper.setText(R.id.tv_item_exchange_attend_title,item.name);
    helper.setText(R.id.tv_item_exchange_attend_content,item.description);

    helper.addOnClickListener(R.id.tv_item_exchange_attend_buy);
  }

  public void setTimeSlot(int index) {
    timeSlot = index;
    notifyDataSetChanged();
  }
}
