/*
 * Sign-up page for the exchange center. A header holds three level tabs, the gold balance and a
 * level banner; below it sit a two-column goods grid and a signup bar. initListener reads the gold
 * from the host ExchangeCenterActivity, requests the signup counts and present, then selects tab
 * 0, which restyles the page for that level and fetches its goods. Each tab change fetches goods
 * again, and each reply carries its level so that replies for a tab no longer selected are
 * dropped. Signup goes through a confirm popup and then applyForTicket. Success makes the host
 * reload the ticket; a refusal shows a not-enough-gold tip. Every callback reaches the views only
 * through handler.
 */
package com.valtalia.goldpig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.activity.ExchangeCenterActivity;
import com.valtalia.goldpig.adapter.ExchangeNotAttendAdapter;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.support.base.BaseFragment;
import com.valtalia.goldpig.support.bean.ExchangeItemBean;
import com.valtalia.goldpig.support.bean.JsonArrayBean;
import com.valtalia.goldpig.support.bean.JsonObjectBean;
import com.valtalia.goldpig.support.bean.ObjectBean;
import com.valtalia.goldpig.support.bean.PresentItemBean;
import com.valtalia.goldpig.support.popup.ConfirmExchangePopup;
import com.valtalia.goldpig.support.popup.PresentPopup;
import com.valtalia.goldpig.support.popup.TipsPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeNotAttendFragment extends BaseFragment {
    private TextView tabTitle1;
    private TextView tabTitle2;
    private TextView tabTitle3;
    private View tabIndicator1;
    private View tabIndicator2;
    private View tabIndicator3;
    /**
     * Selected level, 0 to 2. It is the request "type", the index into signupCounts, the level
     * passed to the confirm popup and the filter for goods replies.
     */
    private int tabIndex;

    private View signupButtonBg;
    private View signupButton;
    private TextView signupTitle;
    private TextView signupSubtitle;
    private TextView goldText;
    private RecyclerView recyclerView;
    private ExchangeNotAttendAdapter adapter;
    private RelativeLayout headLayout;
    private TextView headTitle1;
    private TextView headTitle2;
    private TextView headTag;
    /**
     * Null until the init reply arrives. selectTab checks for this; handler case 11 runs only
     * after it is set.
     */
    private ArrayList<Integer> signupCounts;
    /**
     * Taken from the second element of the init data when that element is non-null, and otherwise
     * left as it was. showPrize handles the null case.
     */
    private PresentItemBean presentItem;
    /**
     * Copied from the host once in initListener and only displayed; it is not refreshed after
     * signup.
     */
    private int userGold;

    /**
     * Takes no arguments; the level is chosen through the tabs.
     */
    public static ExchangeNotAttendFragment newInstance() {
        return new ExchangeNotAttendFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_center_attend_not, container, false);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_exchange_center_attend_not);
        // Two columns, so the goods fill the grid in rows of two beneath the full-width header.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        // goodsList is assigned by its field initializer at construction, so it exists here even
        // though it is declared later.
        adapter = new ExchangeNotAttendAdapter(R.layout.item_exchange_attend_not, goodsList);
        adapter.addHeaderView(createHeader());
        recyclerView.setAdapter(adapter);

        RelativeLayout signupLayout = view.findViewById(R.id.rl_exchange_center_attend_not_attend);
        signupButtonBg = view.findViewById(R.id.v_exchange_center_attend_not_attend_1);
        signupButton = view.findViewById(R.id.v_exchange_center_attend_not_attend_2);
        signupTitle = view.findViewById(R.id.tv_exchange_center_attend_not_attend_1);
        signupSubtitle = view.findViewById(R.id.tv_exchange_center_attend_not_attend_2);

        // The fragment itself is the listener; onViewClicked matches this layout's id to open the
        // signup dialog.
        signupLayout.setOnClickListener(this);
    }

    /**
     * Inflates the header with no parent and keeps the tab, banner and gold views that selectTab
     * and handler update. The three tab bars and the present link share the fragment as their
     * click listener.
     */
    private View createHeader() {
        View headerView = View.inflate(getActivity(), R.layout.header_exchange_center_attend_not, null);
        LinearLayout topBar1 = headerView.findViewById(R.id.ll_exchange_center_attend_not_top_bar_1);
        LinearLayout topBar2 = headerView.findViewById(R.id.ll_exchange_center_attend_not_top_bar_2);
        LinearLayout topBar3 = headerView.findViewById(R.id.ll_exchange_center_attend_not_top_bar_3);
        tabTitle1 = headerView.findViewById(R.id.tv_exchange_center_attend_not_top_bar_1);
        tabTitle2 = headerView.findViewById(R.id.tv_exchange_center_attend_not_top_bar_2);
        tabTitle3 = headerView.findViewById(R.id.tv_exchange_center_attend_not_top_bar_3);
        tabIndicator1 = headerView.findViewById(R.id.v_exchange_center_attend_not_top_bar_1);
        tabIndicator2 = headerView.findViewById(R.id.v_exchange_center_attend_not_top_bar_2);
        tabIndicator3 = headerView.findViewById(R.id.v_exchange_center_attend_not_top_bar_3);
        goldText = headerView.findViewById(R.id.tv_exchange_center_attend_not_gold);
        headLayout = headerView.findViewById(R.id.rl_exchange_center_attend_not_head);
        headTitle1 = headerView.findViewById(R.id.tv_exchange_center_attend_not_head_title_1);
        headTitle2 = headerView.findViewById(R.id.tv_exchange_center_attend_not_head_title_2);
        headTag = headerView.findViewById(R.id.tv_exchange_center_attend_not_head_tag);
        TextView presentText = headerView.findViewById(R.id.tv_exchange_center_attend_not_my_present);
        topBar1.setOnClickListener(this);
        topBar2.setOnClickListener(this);
        topBar3.setOnClickListener(this);
        presentText.setOnClickListener(this);
        return headerView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // The cast requires the host to be ExchangeCenterActivity.
        userGold = ((ExchangeCenterActivity) getActivity()).getGoldCount();
        // Concatenating with "" makes a String; passing the int itself to setText would be read as
        // a resource id.
        goldText.setText("" + userGold);
        // loadData runs before selectTab(0), but the counts are still null at this point, so
        // selectTab skips the tag text and handler case 11 fills it in once the reply arrives.
        loadData();
        selectTab(0);
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_exchange_center_attend_not_top_bar_1:
                selectTab(0);
                break;
            case R.id.ll_exchange_center_attend_not_top_bar_2:
                selectTab(1);
                break;
            case R.id.ll_exchange_center_attend_not_top_bar_3:
                selectTab(2);
                break;
            case R.id.rl_exchange_center_attend_not_attend:
                showSignupDialog();
                break;
            case R.id.tv_exchange_center_attend_not_my_present:
                showPrize();
                break;
        }
    }

    /**
     * Resets all three tabs to the unselected colours and hides their indicators, then highlights
     * only the chosen tab. It also restyles the signup bar and banner for that level. Example:
     * index 1 gives the second tab, 报名中级兑换场 with (100万金币报名), and, once counts exist,
     * signupCounts.get(1) in the tag.
     */
    private void selectTab(int index) {
        tabIndex = index;
        tabTitle1.setTextColor(getResources().getColor(R.color.text_color_9));
        tabTitle2.setTextColor(getResources().getColor(R.color.text_color_9));
        tabTitle3.setTextColor(getResources().getColor(R.color.text_color_9));
        tabTitle1.setBackgroundColor(getResources().getColor(R.color.bg_color_7));
        tabTitle2.setBackgroundColor(getResources().getColor(R.color.bg_color_7));
        tabTitle3.setBackgroundColor(getResources().getColor(R.color.bg_color_7));
        tabIndicator1.setVisibility(View.INVISIBLE);
        tabIndicator2.setVisibility(View.INVISIBLE);
        tabIndicator3.setVisibility(View.INVISIBLE);

        switch (index) {
            case 0:
                tabTitle1.setTextColor(getResources().getColor(R.color.text_color_10));
                tabTitle1.setBackgroundColor(getResources().getColor(R.color.bg_color_8));
                tabIndicator1.setVisibility(View.VISIBLE);
                signupButtonBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_button_bg_attend_1));
                signupButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_button_attend_1));
                signupTitle.setText("报名初级兑换场");
                signupSubtitle.setText("(10万金币报名)");
                headLayout.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_1);
                headTitle1.setText("初级兑换场");
                headTitle2.setText("(10万金币报名)");
                headTag.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_tag_1);
                // Before the init reply the tag keeps its previous text rather than showing a
                // count.
                if (signupCounts != null && signupCounts.size() > 0)
                    headTag.setText("已有" + signupCounts.get(0) + "人报名");
                break;
            case 1:
                tabTitle2.setTextColor(getResources().getColor(R.color.text_color_10));
                tabTitle2.setBackgroundColor(getResources().getColor(R.color.bg_color_8));
                tabIndicator2.setVisibility(View.VISIBLE);
                signupButtonBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_button_bg_attend_2));
                signupButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_button_attend_2));
                signupTitle.setText("报名中级兑换场");
                signupSubtitle.setText("(100万金币报名)");
                headLayout.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_2);
                headTitle1.setText("中级兑换场");
                headTitle2.setText("(100万金币报名)");
                headTag.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_tag_2);
                if (signupCounts != null && signupCounts.size() > 0)
                    headTag.setText("已有" + signupCounts.get(1) + "人报名");
                break;
            case 2:
                tabTitle3.setTextColor(getResources().getColor(R.color.text_color_10));
                tabTitle3.setBackgroundColor(getResources().getColor(R.color.bg_color_8));
                tabIndicator3.setVisibility(View.VISIBLE);
                signupButtonBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_button_bg_attend_3));
                signupButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corners_button_attend_3));
                signupTitle.setText("报名高级兑换场");
                signupSubtitle.setText("(1000万金币报名)");
                headLayout.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_3);
                headTitle1.setText("高级兑换场");
                headTitle2.setText("(1000万金币报名)");
                headTag.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_tag_3);
                if (signupCounts != null && signupCounts.size() > 0)
                    headTag.setText("已有" + signupCounts.get(2) + "人报名");
                break;
        }

        // Runs for every call, including a tap on the tab already selected, so each tap fetches
        // the goods again.
        adapter.setTimeSlot(tabIndex);
        loadGoodsList();
    }

    /**
     * Only the init info is loaded here; the first goods request comes from selectTab(0).
     */
    private void loadData() {
        loadInitInfo();
    }

    /**
     * 2 means signup succeeded and the host loads the ticket again, which swaps in the attended
     * page. 11 means the counts arrived and the tag shows the current tab's count. 12 carries a
     * goods list, and arg1 its level. 13 means signup was refused.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    ((ExchangeCenterActivity) getActivity()).loadTicketInfo();
                    break;
                case 11:
                    // Uses the tab selected when the message is handled, not when the counts were
                    // requested.
                    headTag.setText("已有" + signupCounts.get(tabIndex) + "人报名");
                    break;
                case 12:
                    // A list that answers a tab no longer selected is dropped.
                    if (message.arg1 == tabIndex) {
                        showGoods((ArrayList<ExchangeItemBean>) message.obj);
                    }
                    break;
                case 13:
                    showInsufficientGold();
                    break;
            }
        }
    };

    /**
     * data[0] holds the per-level signup counts and data[1] an optional present item. Any code
     * other than "1", and any failure, leave both fields untouched.
     */
    private void loadInitInfo() {
        JSONObject param = new JSONObject();
        HttpClient.getInstance(getActivity()).post("https://api.server.example/app/api/io62/exchangeInit/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID", param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                ObjectBean bean = ObjectBean.getBean(result);
                if (bean.code.equals("1")) {
                    Gson gson = new Gson();
                    signupCounts = gson.fromJson(gson.toJson(bean.data.get(0)), new TypeToken<ArrayList<Integer>>() {}.getType());
                    Message message = new Message();
                    message.what = 11;
                    // The message goes out before presentItem is assigned; case 11 only reads the
                    // counts, so this order does not matter to it.
                    handler.sendMessage(message);
                    if (bean.data.get(1) != null)
                        presentItem = PresentItemBean.getBean(gson.toJson(bean.data.get(1)));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }


    private List<ExchangeItemBean> goodsList = new ArrayList<>();

    /**
     * The level is captured in param when the request starts, so a later tab change cannot alter
     * what the reply reports.
     */
    private void loadGoodsList() {
        JSONObject param = new JSONObject();
        try {
            param.put("type", tabIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(getActivity()).post("https://api.server.example/app/api/io62/goodsList/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID", param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonArrayBean bean = JsonArrayBean.getBean(result);
                if (bean.code.equals("1")) {
                    Message message = new Message();
                    message.what = 12;
                    // Reads the captured level back out of the request. Example: tapping tab 2 and
                    // then tab 0 sends two requests; the reply for 2 arrives with arg1 2 while
                    // tabIndex is 0, and handler drops it.
                    message.arg1 = param.optInt("type");
                    // Only the first element of data holds the goods.
                    message.obj = ExchangeItemBean.getBeans(bean.data.get(0));
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Signs up for the level selected at the moment the popup is confirmed. Any code other than
     * "1" shows the not-enough-gold tip whatever the server's reason, and an IO failure shows
     * nothing.
     */
    private void applyForTicket() {
        JSONObject param = new JSONObject();
        try {
            param.put("type", tabIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(getActivity()).post("https://api.server.example/app/api/io62/applyAndGetTicket/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID", param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonObjectBean bean = JsonObjectBean.getBean(result);
                if (bean.code.equals("1")) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 13;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    private void showGoods(ArrayList<ExchangeItemBean> list) {
        adapter.setNewData(list);
    }

    /**
     * Falls back to a no-present message while presentItem is null, for example before the init
     * reply or when data[1] was null.
     */
    private void showPrize() {
        PresentPopup popup = new PresentPopup(getActivity());
        if (presentItem != null)
            popup.setContent("恭喜你获得" + presentItem.goodsName);
        else
            popup.setContent("暂无奖品信息");
    }

    private void showInsufficientGold() {
        // The text is fixed and does not use the server's reply.
        TipsPopup popup = new TipsPopup(getActivity());
        popup.setTitle("系统提示");
        popup.setContent("您的金币不足入场");
    }

    private void showSignupDialog() {
        ConfirmExchangePopup popup = new ConfirmExchangePopup(getActivity());
        // The popup is given the level only to show it. applyForTicket reads tabIndex again when
        // the user confirms.
        popup.setLevelContent(tabIndex);
        popup.setListener(new ConfirmExchangePopup.ConfirmListener() {
            @Override
            public void onConfirm() {
                applyForTicket();
            }
        });
    }
}
