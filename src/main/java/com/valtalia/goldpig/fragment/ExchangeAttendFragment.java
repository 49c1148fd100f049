/*
 * Shows the goods of one exchange level in a vertical list, under a header styled for that level.
 * The level comes from the fragment arguments. The header views and adapter are built in initView,
 * and updateHeader and the click listener depend on them. initListener styles the header, then
 * starts two independent requests: one for the signup counts and one for the level's goods.
 * Callbacks never touch views directly; they post a message to handler, which sets the header tag,
 * replaces the adapter data or opens a tips popup. The buy button in each row starts a purchase
 * request whose answer always comes back as message 23.
 */
package com.valtalia.goldpig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtalia.goldpig.R;
import com.valtalia.goldpig.adapter.ExchangeAttendAdapter;
import com.valtalia.goldpig.util.HttpClient;
import com.valtalia.goldpig.support.base.BaseFragment;
import com.valtalia.goldpig.support.bean.ExchangeItemBean;
import com.valtalia.goldpig.support.bean.JsonArrayBean;
import com.valtalia.goldpig.support.bean.JsonStringBean;
import com.valtalia.goldpig.support.bean.ObjectBean;
import com.valtalia.goldpig.support.popup.TipsPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAttendFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the level and onCreate reads it back.
     */
    private static String TYPE_KEY = "type";
    /**
     * Level index 0, 1 or 2. It picks the header style, indexes signupCounts and is sent as "type"
     * with every goods and purchase request.
     */
    private int exchangeType;
    private RecyclerView recyclerView;
    private ExchangeAttendAdapter adapter;
    private RelativeLayout headLayout;
    private TextView headTitle;
    private TextView headTag;
    /**
     * Written by the init callback and read by handler case 21, which indexes it with
     * exchangeType, so it needs one entry per level.
     */
    private ArrayList<Integer> signupCounts;

    public static ExchangeAttendFragment newInstance(int type) {
        ExchangeAttendFragment fragment = new ExchangeAttendFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments exchangeType keeps its default of 0, the first level.
        if (getArguments() != null) {
            exchangeType = getArguments().getInt(TYPE_KEY);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_center_attend, container, false);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_exchange_center_attend);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // goodsList is assigned by its field initializer at construction, so it already exists
        // here even though it is declared further down.
        adapter = new ExchangeAttendAdapter(R.layout.item_exchange_attend, goodsList);
        adapter.addHeaderView(createHeader());
        recyclerView.setAdapter(adapter);
    }

    private View createHeader() {
        View headerView = View.inflate(getActivity(), R.layout.header_exchange_center_attend, null);
        headLayout = headerView.findViewById(R.id.rl_exchange_center_attend_head);
        headTitle = headerView.findViewById(R.id.tv_exchange_center_attend_head_title);
        headTag = headerView.findViewById(R.id.tv_exchange_center_attend_head_tag);
        return headerView;
    }

    @Override
    protected void initData() {
        // The listener's own adapter parameter shadows the field, which is why the body reaches
        // the field through ExchangeAttendFragment.this.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Only the buy button is handled; clicks on other child views fall through the
                    // switch and do nothing.
                    case R.id.tv_item_exchange_attend_buy:
                        // The clicked row's goods id goes to buyGoods, which pairs it with the
                        // fragment's level.
                        buyGoods(ExchangeAttendFragment.this.adapter.getData().get(position).repertory.goodsId);
                        break;
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The header is styled right away, while both loads answer later through handler, so the
        // tag text appears after the styling.
        updateHeader();
        loadData();
    }

    @Override
    protected void onViewClicked(View view) {
    }


    private void loadData() {
        // Both requests are in flight together and their replies can arrive in either order; each
        // one updates separate views.
        loadInitInfo();
        loadGoodsList();
    }

    /**
     * Network callbacks post here so view updates run on the Looper of the thread that constructed
     * the fragment. 21 means the signup counts arrived, 22 carries a goods list, and 23 carries
     * text for a tips popup: the purchase answer or the network failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 21:
                    // Example: with exchangeType 1 and counts [120, 45, 8], the tag reads 已有45人报名.
                    headTag.setText("已有" + signupCounts.get(exchangeType) + "人报名");
                    break;
                case 22:
                    showGoods((ArrayList<ExchangeItemBean>) message.obj);
                    break;
                case 23:
                    showToast((String) message.obj);
                    break;
            }
        }
    };

    private void loadInitInfo() {
        JSONObject param = new JSONObject();
        // An empty JSON body is posted. Only a reply with code "1" changes anything; any other
        // code or a failure leaves the header tag unchanged.
        HttpClient.getInstance(getActivity()).post("https://api.server.example/app/api/io62/exchangeInit/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID", param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                ObjectBean bean = ObjectBean.getBean(result);
                if (bean.code.equals("1")) {
                    Gson gson = new Gson();
                    // The first data element is serialized back to JSON and parsed again, which
                    // turns it into an ArrayList<Integer>. The list is assigned before the message
                    // is sent, so case 21 sees it.
                    signupCounts = gson.fromJson(gson.toJson(bean.data.get(0)), new TypeToken<ArrayList<Integer>>() {}.getType());
                    Message message = new Message();
                    message.what = 21;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }


    /**
     * Shared with the adapter from initView onward. showGoods later replaces the adapter's data
     * with each fetched list.
     */
    private List<ExchangeItemBean> goodsList = new ArrayList<>();

    private void loadGoodsList() {
        JSONObject param = new JSONObject();
        try {
            // The goods request is scoped to this fragment's level.
            param.put("type", exchangeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(getActivity()).post("https://api.server.example/app/api/io62/goodsList/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID", param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonArrayBean bean = JsonArrayBean.getBean(result);
                if (bean.code.equals("1")) {
                    Message message = new Message();
                    message.what = 22;
                    // Only the first element of data holds the goods, and it is converted into
                    // beans before being handed to the handler.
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
     * Sends the level and goods id. Every outcome ends as message 23: code "1" shows data[0], any
     * other code shows the server's msg, and an IO failure shows HttpClient.NETWORK_ERROR_TEXT.
     */
    private void buyGoods(int goodsId) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", exchangeType);
            param.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(getActivity()).post("https://api.server.example/app/api/io62/shoppingSpree/YOUR_APP_ID/v=1.0.3_YOUR_OPEN_ID", param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Call call, Response response, String result) {
                JsonStringBean bean = JsonStringBean.getBean(result);
                Message message = new Message();
                message.what = 23;
                if (bean.code.equals("1")) {
                    message.obj = bean.data.get(0);
                } else {
                    message.obj = bean.msg;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 23;
                message.obj = HttpClient.NETWORK_ERROR_TEXT;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Only levels 0 to 2 get a background and title; any other value keeps the layout defaults but
     * still reaches setTimeSlot.
     */
    private void updateHeader() {
        switch (exchangeType) {
            case 0:
                headLayout.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_1);
                headTitle.setText("初级兑换场");
                headTag.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_tag_1);
                break;
            case 1:
                headLayout.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_2);
                headTitle.setText("中级兑换场");
                headTag.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_tag_2);
                break;
            case 2:
                headLayout.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_3);
                headTitle.setText("高级兑换场");
                headTag.setBackgroundResource(R.drawable.shape_corners_exchange_attend_no_head_tag_3);
                break;
        }
        // The adapter is told the level whatever the switch matched.
        adapter.setTimeSlot(exchangeType);
    }

    private void showGoods(ArrayList<ExchangeItemBean> list) {
        // Replaces the adapter's whole data set instead of appending to it.
        adapter.setNewData(list);
    }

    private void showToast(String message) {
        // The message becomes the popup's title at 16sp; no body text is set.
        TipsPopup popup = new TipsPopup(getActivity());
        popup.setTitle(message);
        popup.setTitleSize(16.0F);
    }
}
