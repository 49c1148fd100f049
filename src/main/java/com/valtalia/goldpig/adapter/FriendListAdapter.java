package com.valtalia.goldpig.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.FriendItemBean;

import java.util.List;

public class FriendListAdapter extends a_2<FriendItemBean,b_2> {

  public FriendListAdapter(int layoutResId,List<FriendItemBean> data) {
    super(layoutResId,data);
  }

  @Override protected void a(b_2 helper,FriendItemBean item) {
    // Status 1 shows the claimed label with the first button style. Statuses 2 and 3 share the
    // second style and differ only in text. Any other status sets neither text nor background.
    switch (item.status) {
      case 1:
        helper.a(R.id.tv_item_friends_list_button,"已领取");
        helper.b(R.id.v_item_friends_list_button)
            .setBackgroundResource(R.drawable.shape_corners_button_invite_1);
        helper.b(R.id.v_item_friends_list_button_bg)
            .setBackgroundResource(R.drawable.shape_corners_button_bg_invite_1);
        break;
      case 2:
        helper.a(R.id.tv_item_friends_list_button,"可领取");
        helper.b(R.id.v_item_friends_list_button)
            .setBackgroundResource(R.drawable.shape_corners_button_invite_2);
        helper.b(R.id.v_item_friends_list_button_bg)
            .setBackgroundResource(R.drawable.shape_corners_button_bg_invite_2);
        break;
      case 3:
        helper.a(R.id.tv_item_friends_list_button,"去邀请");
        helper.b(R.id.v_item_friends_list_button)
            .setBackgroundResource(R.drawable.shape_corners_button_invite_2);
        helper.b(R.id.v_item_friends_list_button_bg)
            .setBackgroundResource(R.drawable.shape_corners_button_bg_invite_2);
        break;
    }

    // A null or empty avatar URL skips loading, so the avatar view keeps whatever it last showed.
    if (!TextUtils.isEmpty(item.headImg)) {
      ImageLoader.loadAvatar(b,item.headImg,
          (ImageView) helper.b(R.id.iv_item_friends_list_avatar));
    }

    helper.a(R.id.tv_item_friends_list_name,item.userName);
    helper.a(R.id.tv_item_friends_list_content,item.lastLoginTimeStr);

    helper.a(R.id.rl_item_friends_list_button);
  }
}
