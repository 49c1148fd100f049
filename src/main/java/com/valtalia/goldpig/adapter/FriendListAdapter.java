/*
 * Binds invited friends to list rows. The status picks the button text and its two backgrounds,
 * then the avatar, name and last-login text are filled in. Clicks on the button container go to
 * the adapter's child-click listener.
 */
package com.valtalia.goldpig.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.util.image.ImageLoader;
import com.valtalia.goldpig.support.bean.FriendItemBean;

import java.util.List;

public class FriendListAdapter extends BaseQuickAdapter<FriendItemBean,BaseViewHolder> {

  public FriendListAdapter(int layoutResId,List<FriendItemBean> data) {
    super(layoutResId,data);
  }

  @Override protected void convert(BaseViewHolder helper,FriendItemBean item) {
    // Status 1 uses the first pair of backgrounds. Statuses 2 and 3 share the second pair and
    // differ only in text. Any other status keeps the button text and backgrounds from whatever
    // the recycled row showed last.
    switch (item.status) {
      case 1:
        helper.setText(R.id.tv_item_friends_list_button,"已领取");
        helper.getView(R.id.v_item_friends_list_button)
            .setBackgroundResource(R.drawable.shape_corners_button_invite_1);
        helper.getView(R.id.v_item_friends_list_button_bg)
            .setBackgroundResource(R.drawable.shape_corners_button_bg_invite_1);
        break;
      case 2:
        helper.setText(R.id.tv_item_friends_list_button,"可领取");
        helper.getView(R.id.v_item_friends_list_button)
            .setBackgroundResource(R.drawable.shape_corners_button_invite_2);
        helper.getView(R.id.v_item_friends_list_button_bg)
            .setBackgroundResource(R.drawable.shape_corners_button_bg_invite_2);
        break;
      case 3:
        helper.setText(R.id.tv_item_friends_list_button,"去邀请");
        helper.getView(R.id.v_item_friends_list_button)
            .setBackgroundResource(R.drawable.shape_corners_button_invite_2);
        helper.getView(R.id.v_item_friends_list_button_bg)
            .setBackgroundResource(R.drawable.shape_corners_button_bg_invite_2);
        break;
    }

    // A null or empty avatar URL shows the placeholder, not what a recycled row last showed.
    if (!TextUtils.isEmpty(item.headImg)) {
      ImageLoader.loadAvatar(mContext,item.headImg,
          helper.getView(R.id.iv_item_friends_list_avatar));
    } else {
      ImageView avatar = helper.getView(R.id.iv_item_friends_list_avatar);
      // Clearing Glide first stops an earlier load into this recycled view from replacing the
      // placeholder later.
      Glide.clear(avatar);
      avatar.setImageResource(R.mipmap.avatar);
    }

    helper.setText(R.id.tv_item_friends_list_name,item.userName);
    helper.setText(R.id.tv_item_friends_list_content,item.lastLoginTimeStr);

    // The listener sits on the container rather than the text, so the whole button area reports
    // the click.
    helper.addOnClickListener(R.id.rl_item_friends_list_button);
  }
}
