package com.valtalia.goldpig.adapter;

import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.ExchangeItemBean;

import java.util.List;

/**
 * Binds one exchange item per row. The container colour and the start-time label come from the
 * slot set by setTimeSlot, which is shared by every row.
 */
public class ExchangeAttendAdapter extends a_2<ExchangeItemBean,b_2> {

  private int timeSlot;

  public ExchangeAttendAdapter(int layoutResId,List<ExchangeItemBean> data) {
    super(layoutResId,data);
  }

  @Override protected void a(b_2 helper,ExchangeItemBean item) {
    // Only slots 0, 1 and 2 set a colour and a label. Any other index matches no case, so neither
    // is set here.
    switch (timeSlot) {
      case 0:
        helper.a(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_1);
        helper.a(R.id.tv_item_exchange_attend_buy,"19:00开抢");
        break;
      case 1:
        helper.a(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_2);
        helper.a(R.id.tv_item_exchange_attend_buy,"20:00开抢");
        break;
      case 2:
        helper.a(R.id.ll_exchange_center_attend_not_container,R.color.exchange_color_3);
        helper.a(R.id.tv_item_exchange_attend_buy,"21:00开抢");
        break;
    }

    ImageLoader.loadImage(b,item.img,(ImageView) helper.b(R.id.iv_item_exchange_attend_image));
    helper.a(R.id.tv_item_exchange_attend_count,
        "剩余" + item.repertory.num + "件");
    helper.a(R.id.tv_item_exchange_attend_title,item.name);
    helper.a(R.id.tv_item_exchange_attend_content,item.description);

    helper.a(R.id.tv_item_exchange_attend_buy);
  }

  /**
   * Every row depends on the slot, so the whole list is rebound rather than one item.
   */
  public void setTimeSlot(int index) {
    timeSlot = index;
    notifyDataSetChanged();
  }
}
