/*
 * Shows the user's consumption records as a list, a total-spend figure and a pie chart that splits
 * spending by each item's via code. onCreate builds the views, wires the click handlers and then
 * starts loading. Loading first shows the locally cached balance, then fetches the list on a logic
 * thread through readSceneListListener. That callback parses the JSON with parseGiftInfo, adds
 * each price into a running total and one per-category sum, and signals m_handler. On the UI
 * thread, m_handler pushes the list to the adapter, prints the total and draws the chart from the
 * sums through getPieData and showChart. giftList and the sum fields are written by the logic
 * thread and read by the handler.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_ShouxinList.GiftItem;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.ShouxinListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class UiConsumptionList extends ApiBaseActivity {
    /**
     * Not null once onCreate has run: it is created there before the adapter is built, and
     * replaced wholesale by the background callback after each successful fetch.
     */
    public List_HashMap<Integer, GiftItem> giftList = null;
    public ShouxinListAdapter giftListAdapter = null;
    private PieChart mChart;
    /**
     * Running sums of item prices, one overall and one per via category, written on the logic
     * thread and read by m_handler and getPieData.
     */
    private Float iTotalSpend = 0.0f, iYueliaoSum = 0.0f, iGifSum = 0.0f, iRecSum = 0.0f,
            iQuoraSum = 0.0f, iDonateSum = 0.0f, iCsSum = 0.0f, iSsSum = 0.0f,
            iOtherSum = 0.0f;

    /**
     * Slice labels: getPieData reads index 0 for the default bucket and indexes 1 to 7 for via
     * codes 1 to 7.
     */
    private String[] source = new String[]{"其它", "赠送", "约聊", "GIF吧",
            "推荐", "征集", "云存储", "投屏流量"};

    ImageView mBack;
    TextView mTitle, mRecharge;
    ListView mList;
    private TextView mBalance, mTotalSpend, mUnuse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_view_shouxin_list);
        // The list must exist before initView, because the adapter is constructed from it.
        if (giftList == null) {
            giftList = new List_HashMap<Integer, GiftItem>();
        }

        // 初始化页面组件
        initView();

        // 获取Event触发事件
        initListener();

        // 从服务器获取消费记录
        getServerData();
    }

    @Override
    public void onDestroy() {
        if (giftList != null) {
            giftList.clear();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * 初始化页面组件
     */
    public void initView() {
        mTitle = (TextView) findViewById(R.id.view_title_search_text);
        mTitle.setText(R.string.title_consumption_list);

        mRecharge = (TextView) findViewById(R.id.view_title_go_button);
        mRecharge.setText(R.string.money_recharge_title);
        mBack = (ImageView) findViewById(R.id.view_title_back_button);

        mBalance = (TextView) findViewById(R.id.shouxin_profit);
        // Placeholder texts stay on screen until the cached balance and the fetched total replace
        // them.
        mBalance.setText("当前余额\n0.0元");
        mUnuse = (TextView) findViewById(R.id.shouxin_profit_today);
        mUnuse.setText("今天消费\n0.0元");
        mTotalSpend = (TextView) findViewById(R.id.shouxin_profit_total);
        mTotalSpend.setText("总消费额\n0.0元");

        mList = (ListView) findViewById(R.id.shouxin_gift_list);
        giftListAdapter = new ShouxinListAdapter(this, giftList, 2);
        mList.setAdapter(giftListAdapter);

        mChart = (PieChart) findViewById(R.id.shouxin_pieChart);
    }

    /**
     * 获取Event触发事件
     */
    void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_back_button:
                        finish();
                        break;
                    case R.id.view_title_go_button:
                        Intent intent = new Intent();
                        ViewInstance.StartActivity(ViewType.AMoneyRecharge, UiConsumptionList.this, intent);
                        break;
                }
            }
        };
        mBack.setOnClickListener(listener);
        mRecharge.setOnClickListener(listener);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter may return null for a position, in which case the click does
                // nothing.
                final GiftItem item = giftListAdapter.getItem(position);
                if (item == null)
                    return;

                // Opens the detail page for the item's userId, which parseGiftInfo fills from the
                // JSON field "to".
                Intent intent = ViewIntent.View_UserDetail(item.userId, "");
                ViewInstance.StartActivity(ViewType.VShowUserDetail, UiConsumptionList.this, intent);
            }
        });
    }

    /**
     * 从服务器端获取数据
     */
    void getServerData() {
        // Sends a load broadcast through BRExt with fixed extras; nothing here waits for a reply
        // before reading the cache.
        Intent intent = new Intent(BRExt.gLoadReceiverAction);
        intent.putExtra("nofince", 519);
        intent.putExtra("cache", false);
        BRExt.SendBroadcast(AppSetting.ThisApplication, intent);

        // 打开App马上显示 本地缓存中的信息
        String balance = DB_MyUsers.getBalance(1);
        mBalance.setText("当前余额\n" + balance + "元");

        // 从服务器中获取消费记录
        DelegateAgent delegate = new DelegateAgent();
        // EventActivated then runs on the logic thread, so any view updates must go through
        // m_handler.
        delegate.SetListener_Logic_Thread(readSceneListListener);
        delegate.executeEvent_Logic_Thread();
    }

    CallBackListener readSceneListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges param) {
            // 本事件是Logic线程回调
            if (param.IsUiDelegateCallBack)
                return;

            // This blocking network call runs off the UI thread, because the UI-delegate variant
            // of the event returns before reaching it.
            RequestCallBackInfo cb = HttpInterfaceUri.getConsumptionList();
            // If the request or the server status check fails, nothing is posted and the screen
            // keeps its placeholders.
            if (cb.RequestStatus && cb.checkServerCmdStatus()) {
                JSONArray array = OperateJson.getJSONArray(cb.getServerJsonInfo(), "consumptionlist");
                giftList = parseGiftInfo(array);
                // parseGiftInfo returns null for a missing or empty array, so an empty list is
                // substituted and the loop adds nothing.
                if (giftList == null) {
                    giftList = new List_HashMap<Integer, GiftItem>();
                }
                // Each price is added once to iTotalSpend and once to the sum for its via code.
                // For example, via 2 at 3.5 and via 9 at 1.0 give a total of 4.5, iYueliaoSum 3.5
                // and iOtherSum 1.0.
                for (int i1 = 0; i1 < giftList.size(); i1++) {
                    iTotalSpend = iTotalSpend + giftList.get(i1).price;
                    switch (giftList.get(i1).via) {
                        case 1:
                            iDonateSum = iDonateSum + giftList.get(i1).price;
                            break;
                        case 2:
                            iYueliaoSum = iYueliaoSum + giftList.get(i1).price;
                            break;
                        case 3:
                            iGifSum = iGifSum + giftList.get(i1).price;
                            break;
                        case 4:
                            iRecSum = iRecSum + giftList.get(i1).price;
                            break;
                        case 5:
                            iQuoraSum = iQuoraSum + giftList.get(i1).price;
                            break;
                        case 6:
                            iCsSum = iCsSum + giftList.get(i1).price;
                            break;
                        case 7:
                            iSsSum = iSsSum + giftList.get(i1).price;
                            break;
                        // Via 0, the parse default when the field is absent, falls into the other
                        // bucket along with any code outside 1 to 7.
                        default:
                            iOtherSum = iOtherSum + giftList.get(i1).price;
                    }
                }
                // Hands off to the UI thread; 0 is the only message code handleMessage acts on.
                m_handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * It is created with the no-argument constructor while the activity is constructed, so it
     * binds to the main looper and handleMessage may touch views.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (giftListAdapter != null)
                        giftListAdapter.SetItems(giftList);

                    // The total is printed with two decimals, so 4.5 becomes 4.50.
                    mTotalSpend.setText("总消费额\n" + String.format("%.2f", iTotalSpend) + "元");
                    PieData data = getPieData();
                    showChart(mChart, data);
                    break;
            }
        }
    };

    private void showChart(PieChart pieChart, PieData pieData) {
        // Both radii are percentages of the chart radius, with the translucent ring drawn 4 points
        // wider than the hole.
        pieChart.setHoleRadius(50f);
        pieChart.setTransparentCircleRadius(54f);
        pieChart.setDescription(null);// 设置描述
        pieChart.setDrawCenterText(false);// 不绘制环中的文本
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90f);// 设置pieChart图表起始角度
        pieChart.setRotationEnabled(false);// 禁止pieChart图表旋转
        pieChart.setUsePercentValues(false);// 不显示成百分比
        pieChart.setEntryLabelTextSize(12.f);
        pieChart.setData(pieData);
        // 设置比例图的显示
        Legend mLegend = pieChart.getLegend();
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        pieChart.animateXY(1000, 1000);// 设置pieChart图表展示动画效果
    }

    /**
     * 设置PieChartData
     */
    private PieData getPieData() {
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        // Only categories with a positive sum get a slice, so empty categories add no zero-size
        // slice or legend entry.
        if (iOtherSum > 0)
            yVals1.add(new PieEntry((float) iOtherSum, source[0]));
        if (iDonateSum > 0)
            yVals1.add(new PieEntry((float) iDonateSum, source[1]));
        if (iYueliaoSum > 0)
            yVals1.add(new PieEntry((float) iYueliaoSum, source[2]));
        if (iGifSum > 0)
            yVals1.add(new PieEntry((float) iGifSum, source[3]));
        if (iRecSum > 0)
            yVals1.add(new PieEntry((float) iRecSum, source[4]));
        if (iQuoraSum > 0)
            yVals1.add(new PieEntry((float) iQuoraSum, source[5]));
        if (iCsSum > 0)
            yVals1.add(new PieEntry((float) iCsSum, source[6]));
        if (iSsSum > 0)
            yVals1.add(new PieEntry((float) iSsSum, source[7]));

        PieDataSet pieDataSet = new PieDataSet(yVals1, "消费支出分布");
        pieDataSet.setSliceSpace(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors go to slices by position, not by category. If only the donate and GIF sums are
        // positive, donate takes the first color and GIF the second.
        colors.add(Color.rgb(114, 188, 223));
        colors.add(Color.rgb(255, 123, 124));
        colors.add(Color.rgb(57, 135, 200));
        colors.add(Color.parseColor("#feb64d"));
        colors.add(Color.parseColor("#9287e7"));
        colors.add(Color.rgb(205, 205, 205));
        colors.add(Color.parseColor("#383838"));
        colors.add(Color.parseColor("#282828"));
        pieDataSet.setColors(colors);
        pieDataSet.setValueTextSize(12f);

        // Converts 6 dp to pixels for the outward shift of a selected slice; on a 480 dpi screen
        // this is 6 × 3 = 18 px.
        float px = 6 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);

        PieData pieData = new PieData();
        pieData.setDataSet(pieDataSet);

        return pieData;
    }

    /**
     * 解析
     */
    public static List_HashMap<Integer, GiftItem> parseGiftInfo(JSONArray array) {
        List_HashMap<Integer, GiftItem> listhash = null;
        try {
            // Null or empty input returns null rather than an empty list, so callers must check
            // the result.
            if (array != null && array.length() > 0) {
                int i = array.length();
                listhash = new List_HashMap<Integer, GiftItem>(i);

                for (int index = 0; index < i; index++) {
                    JSONObject jsonobj = OperateJson.getJSONObject(array, index);
                    if (jsonobj != null) {
                        // 解析列表项
                        int id = OperateJson.getInt(jsonobj, "giftid", 0);
                        // Entries without a positive giftid, including those missing the field
                        // (default 0), are skipped.
                        if (id > 0) {
                            // 解析单项
                            GiftItem item = new GiftItem();
                            item.id = id;
                            item.via = OperateJson.getInt(jsonobj, "via", 0);
                            item.userId = OperateJson.getInt(jsonobj, "to", 0);
                            // Missing fields take the defaults given, so an item with no price
                            // adds 0 to every sum.
                            item.price = (float) OperateJson.getDouble(jsonobj, "price", 0.0);
                            item.time = OperateJson.getString(jsonobj, "time");

                            // The first argument is the position in the source array, not a count
                            // of kept items.
                            listhash.add(index, item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged, and whatever was built so far is returned, which may be
            // a partial list or null.
            AppLogs.PrintException(e);
        }

        return listhash;
    }

}
