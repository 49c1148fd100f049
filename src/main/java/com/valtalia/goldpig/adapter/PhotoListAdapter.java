package com.valtalia.goldpig.adapter;

import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.PhotoBean;

import java.util.List;

public class PhotoListAdapter extends a_2<PhotoBean,b_2> {

  public PhotoListAdapter(int layoutResId,List<PhotoBean> data) {
    super(layoutResId,data);
  }

  @Override protected void a(b_2 helper,PhotoBean item) {
    // The first entry is the add-photo placeholder drawn from a local resource. The other entries
    // load from the picked image paths.
    if (item.isFirst) {
      ImageLoader.loadResourceImage(b,R.mipmap.add_photo,
          (ImageView) helper.b(R.id.iv_item_photo_list_image));
    } else {
      ImageLoader.loadImageRaw(b,item.image, (ImageView) helper.b(R.id.iv_item_photo_list_image));
    }

    helper.a(R.id.iv_item_photo_list_image);
  }
}
