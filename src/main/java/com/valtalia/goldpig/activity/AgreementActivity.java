/*
 * Shows the privacy agreement by loading a fixed web page into a WebView. A back row finishes the
 * screen.
 */
package com.valtalia.goldpig.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valtalia.goldpig.R;
import com.valtalia.goldpig.support.base.BaseActivity;

/**
 * 隐私协议页
 */
public class AgreementActivity extends BaseActivity {

  @Override protected int getLayoutId() {
    return R.layout.activity_agreement;
  }

  @Override protected void initView() {
    RelativeLayout rlBack = findViewById(R.id.rl_back);
    WebView wvProtocol = findViewById(R.id.wv_agreement);

    rlBack.setOnClickListener(this);

    // The page is loaded once, when the view is built. Nothing here sets a WebViewClient or
    // WebView settings.
    wvProtocol.loadUrl("http://www.service.example/appPrivacy.html");
  }

  @Override protected void initListener() {

  }

  @Override protected void initData() {

  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_back:
        finish();
        break;
    }
  }
}
