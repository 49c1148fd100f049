/*
 * Collects the feedback text and up to four picked images for one feedback type. It uploads the
 * images one at a time, then posts the text, the type and the uploaded image URLs. handleIntent
 * reads the type and sets both titles through views found in initView, so initView must run first.
 * Tapping submit starts a chain: each successful upload moves uploadIndex forward and posts
 * message 0, and the handler then uploads the next file or, once past the last one, submits. Any
 * upload failure or server refusal posts message 1, which ends the chain.
 */
package com.valtalia.goldpig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.library.imagepicker.ImagePicker;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.adapter.PhotoListAdapter;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.util.KeyboardUtils;
import com.valtalia.goldpig.util.Logger;
import com.valtalia.goldpig.util.PickerImageLoader;
import com.valtalia.goldpig.support.base.BaseActivity;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.ObjectBean;
import com.valtalia.goldpig.support.bean.PhotoBean;
import com.valtalia.goldpig.support.popup.LoadingPopup;
import com.valtalia.goldpig.support.popup.TipsPopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见提交页
 */
public class AdviceSubmitActivity extends BaseActivity {

  /**
   * Lets onActivityResult tell the picker's result apart from other results.
   */
  private static int imagePickRequestCode = 10000;

  private TextView titleView;
  private TextView descriptionView;
  private EditText contentEdit;
  private TextView photoCountView;
  private PhotoListAdapter photoAdapter;

  /**
   * Comes from the intent extra "position" and defaults to 0. It must stay within 0 to 4 because
   * showTitle indexes the five-entry adviceTypes with it. It is sent as typeIndex + 1, so the
   * complaint row (0) becomes type 1.
   */
  private int typeIndex;
  /**
   * A new popup is created on every submit tap, and handler case 1 dismisses the one from the
   * latest tap.
   */
  private LoadingPopup loadingDialog;

  /**
   * The handler is created on the thread that builds the activity, so network callbacks post here
   * for UI work. What 0 uploads the next picked image. What 1 closes the loading popup and shows
   * the server message, or that the network failed.
   */
  private Handler handler = new Handler() {

    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          uploadNextFile();
          break;
        case 1:
          loadingDialog.dismiss();

          TipsPopup popup = new TipsPopup(activity);
          popup.setTitle("系统通知");
          popup.setContent((String) msg.obj);
          break;
      }
    }
  };

  /**
   * The order matches the five category rows of the previous screen, which pass these indexes.
   */
  private String[] adviceTypes = new String[] {
      "投诉",
      "意见与建议",
      "卡顿",
      "界面错乱",
      "其他异常"
  };

  /**
   * Backs the adapter. Index 0 is always the add-photo placeholder, and the rest mirror
   * imagePaths.
   */
  private List<PhotoBean> photos = new ArrayList<>();
  /**
   * Holds the paths from the last non-empty picker result, which the upload chain walks by
   * uploadIndex.
   */
  private List<String> imagePaths = new ArrayList<>();

  @Override protected int getLayoutId() {
    return R.layout.activity_advice_submit;
  }

  @Override protected void initView() {
    RelativeLayout rlBack = findViewById(R.id.rl_back);
    titleView = findViewById(R.id.tv_advice_submit_title);
    descriptionView = findViewById(R.id.tv_advice_submit_description);
    RelativeLayout rlEditContainer = findViewById(R.id.rl_advice_edt);
    contentEdit = findViewById(R.id.edt_advice_submit_content);
    photoCountView = findViewById(R.id.tv_advice_submit_photo_count);
    RecyclerView rvPhotos = findViewById(R.id.rv_advice_submit);
    TextView tvSubmit = findViewById(R.id.tv_advice_submit_submit);

    rvPhotos.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
    photoAdapter = new PhotoListAdapter(R.layout.item_photo_list,photos);
    rvPhotos.setAdapter(photoAdapter);

    rlBack.setOnClickListener(this);
    rlEditContainer.setOnClickListener(this);
    tvSubmit.setOnClickListener(this);
  }

  @Override protected void initListener() {
    photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      // Every item, the placeholder or a photo, reopens the picker, and the new result replaces
      // the whole selection.
      @Override public void onItemChildClick(BaseQuickAdapter adapter,View view,int position) {
        if (view.getId() == R.id.iv_item_photo_list_image) {
          pickImages();
        }
      }
    });
  }

  /**
   * Until images are picked, the placeholder is the only item, so the row always has something to
   * tap to open the picker.
   */
  @Override protected void initData() {
    //添加添加图片的占位图
    PhotoBean photoBean = new PhotoBean();
    photoBean.isFirst = true;
    photos.add(photoBean);
    photoAdapter.setNewData(photos);
  }

  @Override protected void handleIntent(Intent intent) {
    typeIndex = intent.getIntExtra("position",0);
    showTitle();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_back:
        finish();
        break;
      case R.id.rl_advice_edt:
        KeyboardUtils.showKeyboard(activity,contentEdit);
        break;
      case R.id.tv_advice_submit_submit:
        loadingDialog = new LoadingPopup(activity);
        // Starts the upload chain from the first picked image. With no images picked, it goes
        // straight to submitting.
        uploadIndex = 0;
        uploadedUrls.clear();
        uploadNextFile();
        break;
    }
  }

  private void showTitle() {
    titleView.setText(adviceTypes[typeIndex]);
    descriptionView.setText(adviceTypes[typeIndex]);
  }

  /**
   * 选择照片
   */
  private void pickImages() {
    // A pick returns through onActivityResult under imagePickRequestCode.
    ImagePicker
        .getInstance()
        .setTitle("图片")//设置标题
        .showCamera(true)//设置是否显示拍照按钮
        .showImage(true)//设置是否展示图片
        .showVideo(true)//设置是否展示视频
        .setSingleType(true)//设置图片视频不能同时选择
        .setMaxCount(4)//设置最大选择图片数目
        .setImageLoader(new PickerImageLoader())//设置自定义图片加载器
        .start(activity, imagePickRequestCode);
  }

  /**
   * Rebuilds the list from scratch so repeated picks don't pile up. With 2 paths the adapter ends
   * with 3 items, the placeholder first, and the count label shows 2.
   */
  private void showPhotos(List<String> images) {
    photoCountView.setText(images.size() + "");

    photos.clear();
    PhotoBean photoBean = new PhotoBean();
    photoBean.isFirst = true;
    photos.add(photoBean);

    for (int i = 0;i < images.size();i++) {
      PhotoBean photo = new PhotoBean();
      photo.image = images.get(i);
      photos.add(photo);
    }
    photoAdapter.setNewData(photos);
  }

  /**
   * Filled in upload order, so the URL at index i belongs to imagePaths at index i. It is cleared
   * on each submit tap.
   */
  private ArrayList<String> uploadedUrls = new ArrayList<>();
  /**
   * Advances only after a successful upload. Each submit tap resets it to 0, so a failed run
   * starts over from the first image.
   */
  private int uploadIndex = 0;

  private void uploadNextFile() {
    //全部上传完成后提交
    if (uploadIndex > imagePaths.size() - 1) {
      submitSuggestion();
    } else {
      uploadFile(uploadIndex);
    }
  }

  private void uploadFile(int position) {
    Logger.log(position + "   position");
    File file = new File(imagePaths.get(position));

    HttpClient.getInstance(activity)
        .uploadFile("https://api.service.example/api/file/upload/YOUR_APP_ID",file,new HttpClient.HttpCallback() {
          @Override public void onSuccess(Call call,Response response,String body) {
            JsonObjectBean bean = JsonObjectBean.getBean(body);
            if (bean.code.equals("1")) {
              // The index moves forward before message 0 is posted, so the handler's
              // uploadNextFile picks the next file. The URL is read from the first element of the
              // response data.
              ++uploadIndex;
              uploadedUrls.add(bean.data.get(0).get("url").getAsString());

              Message message = new Message();
              message.what = 0;
              handler.sendMessage(message);
            } else {
              // A code other than "1" stops the chain and hands the server's message to handler
              // case 1.
              Message message = new Message();
              message.what = 1;
              message.obj = bean.msg;
              handler.sendMessage(message);
            }
          }

          @Override public void onFailure(Call call,IOException e) {
            Message message = new Message();
            message.what = 1;
            message.obj = HttpClient.NETWORK_ERROR_TEXT;
            handler.sendMessage(message);
          }
        });
  }

  /**
   * 提交意见和建议
   */
  private void submitSuggestion() {
    // The body holds the content text, the type as 1 to 5, and imgs, a JSON array of uploaded URLs
    // that is empty when no image was picked.
    JSONObject params = new JSONObject();

    try {
      params.put("content",contentEdit.getText().toString());
      params.put("type",typeIndex + 1);
      JSONArray array = new JSONArray();
      for (int i = 0;i < uploadedUrls.size();i++) {
        array.put(uploadedUrls.get(i));
      }
      params.put("imgs",array);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpClient.getInstance(activity).post(
        "https://api.service.example/app/api/text/suggest/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID",
        params,new HttpClient.HttpCallback() {
      @Override public void onSuccess(Call call,Response response,String body) {
        ObjectBean bean = ObjectBean.getBean(body);
        // Success or refusal, the server's message is shown.
        Message message = new Message();
        message.what = 1;
        message.obj = bean.msg;
        handler.sendMessage(message);
      }

      @Override public void onFailure(Call call,IOException e) {
        Message message = new Message();
        message.what = 1;
        message.obj = HttpClient.NETWORK_ERROR_TEXT;
        handler.sendMessage(message);
      }
    });
  }

  @Override protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    // Cancelled picks and empty selections keep the previous choice. A non-empty result replaces
    // imagePaths entirely.
    if (requestCode == imagePickRequestCode && resultCode == Activity.RESULT_OK) {
      List<String> images = data.getStringArrayListExtra("selectItems");
      if (images.size() > 0) {
        imagePaths = images;
        showPhotos(images);
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Closes the soft keyboard that a tap on the edit area may have opened.
    KeyboardUtils.hideKeyboard(activity,contentEdit);
  }
}
