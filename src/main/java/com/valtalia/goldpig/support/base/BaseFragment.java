/*
 * Base for fragments that splits view setup into hooks: onCreateView keeps the view returned by
 * createContentView in rootView, and onActivityCreated later passes it to initView before calling
 * initData and initListener. Clicks on views that use the fragment as listener are forwarded to
 * onViewClicked.
 */
package com.valtalia.goldpig.support.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read in onActivityCreated, which runs afterwards, so initView gets
     * the same view the fragment returned.
     */
    private View rootView;

    /**
     * 点击事件回调
     *
     * @param v 监听的View
     */
    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(rootView);
        initData();
        initListener();
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initView(View rootView);

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void onViewClicked(View view);
}
