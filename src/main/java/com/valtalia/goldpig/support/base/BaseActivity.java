/*
 * Base for screens that fixes the order of setup steps: onCreate sets the layout from getLayoutId,
 * stores this in activity, then calls initView, handleIntent (only when an Intent is present),
 * initData and initListener, so data loading can rely on views already being bound.
 */
package com.valtalia.goldpig.support.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * <br>========================================================
 * <p>
 * <br>Description: 业务Activity基类
 * <br>========================================================
 */

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        activity = this;
        initView();
        if (getIntent() != null) {
            handleIntent(getIntent());
        }
        initData();
        initListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Optional hook; the default ignores the Intent.
     */
    protected void handleIntent(Intent intent) {
    }

    protected abstract void initData();

    protected abstract void initListener();
}
