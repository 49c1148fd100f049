package com.valtalia.goldpig.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.ExchangeItemBean;

import java.util.List;

public class ExchangeAttendNotAdapter extends a_2<ExchangeItemBean,b_2> {

  private int timeSlot;

  public ExchangeAttendNotAdapter(int layoutResId,List<ExchangeItemBean> data) {
    super(layoutResId,data);
  }

  @Override protected void a(b_2 helper,ExchangeItemBean item) {
    // Only slots 0 to 2 set the container colour. Any other index leaves it untouched.
    switch (timeSlot) {
      case 0:
        helper.a(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_1);
        break;
      case 1:
        helper.a(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_2);
        break;
      case 2:
        helper.a(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_3);
        break;
    }

    // Odd positions show the left spacer and even ones the right, so position 0 shows v_right and
    // position 1 shows v_left. Both views are set in each branch so a reused row never keeps the
    // previous setting.
    if (helper.getLayoutPosition() % 2 != 0) {
      helper.b(R.id.v_left).setVisibility(View.VISIBLE);
      helper.b(R.id.v_right).setVisibility(View.GONE);
    } else {
      helper.b(R.id.v_left).setVisibility(View.GONE);
      helper.b(R.id.v_right).setVisibility(View.VISIBLE);
    }

    ImageLoader.loadImage(b,item.img,
        (ImageView) helper.b(R.id.iv_item_exchange_attend_not_image));
    helper.a(R.id.tv_item_exchange_attend_not_title,item.name);
  }

  /**
   * The colour depends on the slot for every row, so the whole list is rebound.
   */
  public void setTimeSlot(int index) {
    timeSlot = index;
    notifyDataSetChanged();
  }
}
