/*
 * Draws the photo row. The item flagged isFirst shows the add-photo icon, the others load their
 * image path, and each image view reports clicks to the child-click listener.
 */
package com.valtalia.goldpig.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.PhotoBean;

import java.util.List;

public class PhotoListAdapter extends BaseQuickAdapter<PhotoBean,BaseViewHolder> {

  public PhotoListAdapter(int layoutResId,List<PhotoBean> data) {
    super(layoutResId,data);
  }

  @Override protected void convert(BaseViewHolder helper,PhotoBean item) {
    if (item.isFirst) {
      ImageLoader.loadResourceImage(mContext,R.mipmap.add_photo,
          helper.getView(R.id.iv_item_photo_list_image));
    } else {
      ImageLoader.loadImageRaw(mContext,item.image, helper.getView(R.id.iv_item_photo_list_image));
    }

    // Registered for every item, so a photo raises the same click as the placeholder.
    helper.addOnClickListener(R.id.iv_item_photo_list_image);
  }
}
