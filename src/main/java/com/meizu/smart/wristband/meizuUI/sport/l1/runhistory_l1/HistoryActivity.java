/*
 * Builds the run history screen from every stored run. createData totals distance, calories and
 * count into the summary views and turns each run into an ItemEntity holding preformatted display
 * strings. initData hands that list to CustomAdapter and registers the adapter as both adapter and
 * scroll listener of the XListView, which forwards scroll events to it. Tapping a row opens
 * SportRecordActivity with the run's id and pace. onCreate must find the views before building
 * data, since createData writes to the summary TextViews.
 */
package com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.main.BaseActivity;
import com.meizu.smart.wristband.meizuUI.sport.runrecord.SportRecordActivity;
import com.meizu.smart.wristband.models.database.entity.SportReal;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.utils.StringFormatUtil;
import com.meizu.smart.wristband.utils.TimeUtil1;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/***
 * <p/>
 * 运动记录
 */
public class HistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // view
    private TextView total_distance, total_count, total_calorie;
    private XListView myListView;
    // handler
    private Handler mHandler;

    /**
     * Intent extra key under which onItemClick passes the chosen run's record id to
     * SportRecordActivity.
     */
    public static final String KEY_REALSPORT_ID = "KEY_REALSPORT_ID";

    @Override
    public void setView() {
        setContentView(R.layout.activity_history);
    }

    /**
     * 运动记录内部数据实体
     */
    class ItemEntity {

        /**
         * Type 0 selects the pace layout in CustomAdapter; createData builds only type-0 entries.
         */
        public int type; // 0----均速
        /**
         * CustomAdapter compares month as text to decide where month sections and header pushes
         * happen, so rows of one month must carry identical strings.
         */
        public String month;
        public String month_dis;
        public String day_dis;
        public String day_dur;
        public String time;
        public String speed; // 均速
        public String kcal;
        public String heart_rate; // 心率
        public String sport_long; // 运动时长
        /**
         * Holds the record id boxed as an Integer; onItemClick unboxes it with an int cast, so any
         * other type stored here would throw ClassCastException.
         */
        public Object tag;// 运动记录ID

        public ItemEntity(int type, String month, String month_dis,
                          String day_dis, String day_dur, String time, String speed,
                          String kcal, String heart_rate, String sport_long) {
            this.type = type;
            this.month = month;
            this.month_dis = month_dis;
            this.day_dis = day_dis;
            this.day_dur = day_dur;
            this.time = time;
            this.speed = speed;
            this.kcal = kcal;
            this.heart_rate = heart_rate;
            this.sport_long = sport_long;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }

    // 初始化列表数据
    private void initData() {

        // 列表数据
        List<ItemEntity> list = createData();
        // 初始化
        CustomAdapter adapter = new CustomAdapter(HistoryActivity.this.getApplication(), list);
        // The adapter receives the application context, which it uses for inflation and string
        // lookup.
        myListView.setAdapter(adapter);
        // XListView keeps this as its forwarded listener, which is how the adapter's onScroll gets
        // to move the floating header.
        myListView.setOnScrollListener(adapter);
        myListView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // initView must run before initData: createData sets the summary TextViews and initData
        // sets the adapter on myListView, and both are null until found.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        // 返回
        RxView.clicks(findViewById(R.id.ib_back)).subscribe(aVoid -> finish());
    }

    private void initView() {
        total_distance = (TextView) findViewById(R.id.tv_total_dis);
        total_count = (TextView) findViewById(R.id.tv_sport_num);
        total_calorie = (TextView) findViewById(R.id.tv_calorie);

        myListView = (XListView) findViewById(R.id.mylist);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's ItemEntity for the tapped row.
        ItemEntity mItemEntity = (ItemEntity) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, SportRecordActivity.class);
        intent.putExtra(KEY_REALSPORT_ID, (int)mItemEntity.tag);
        // Passes the pace string exactly as shown in the list, for example "6.67".
        intent.putExtra("pace",mItemEntity.getSpeed());
        startActivity(intent);
    }

    private List<ItemEntity> createData() {

        getResources().getStringArray(R.array.array_month);

        // 实体对象
        List<ItemEntity> itemEntities = new ArrayList<ItemEntity>();

        // 正式版
        List<SportReal> list_reals = DBSportApi.getAllRunSport(this);

        // 空数据判断
        if (list_reals == null || list_reals.size() == 0) {
            // With no runs the list is null, which CustomAdapter reports as zero rows; the summary
            // views are not set in that case.
            return null;
        }

        // 总数据量、、、、以及，每月距离列表
        int totalDistance = 0;
        float totalCal = 0; // 卡路里
        // This is a running distance per month, keyed by year and month. Each row later
        // shows the sum for the month of its own start time, e.g. 4500 + 8000 is shown as "12.50"
        // plus the km string.
        HashMap<Integer, Integer> maps = new HashMap<Integer, Integer>();
        for (SportReal sportReal : list_reals) {
            totalDistance = totalDistance + sportReal.getDistance();
            totalCal += sportReal.getCalorie();

            Calendar cd = Calendar.getInstance();
            cd.setTime(sportReal.getStartTime());

            // Calendar.MONTH runs from 0 to 11, so year * 12 + month gives one distinct key per
            // calendar month, shared by all runs that start in that month of that year.
            int month = cd.get(Calendar.YEAR) * 12 + cd.get(Calendar.MONTH);
            Integer dis = maps.get(month);
            if (dis == null) {
                dis = 0;
            }
            dis = dis + sportReal.getDistance();
            maps.put(month, dis);
            // If a record's negative distance or calories pull a running total below zero, that
            // total restarts at zero before the next record is added.
            if (totalDistance < 0)
                totalDistance = 0;

            if (totalCal < 0)
                totalCal = 0;
        }

        // 把列表数据放入适配器中

        int mDistance;
        String mCal;
        String mheart_rate; // 心率
        String mtime; // 时间范围
        String mSport_long;
        String mSpeed; // 均速
        String mMonth; // 月份
        int tag;// 运动记录ID


        // 设置总共的距离/次数（这两部分数据基于上面的列表）
        total_distance.setText(StringFormatUtil.formatDistanceToStringForRun
            (this, totalDistance));
        // The calorie total is divided by 1000 before formatting, the same scaling applied to each
        // row below.
        String totalCalString = StringFormatUtil.formatCalorieToString(this, totalCal / 1000);
        total_calorie.setText(totalCalString);
        // The run count is the number of stored records.
        total_count.setText("" + list_reals.size());

        for (SportReal real : list_reals) {

            Calendar cd = Calendar.getInstance();
            cd.setTime(real.getStartTime());

            // 每月距离
            int month = cd.get(Calendar.YEAR) * 12 + cd.get(Calendar.MONTH);

            // 国际单位
            getSharedPreferences("config", MODE_PRIVATE).getBoolean("checkbox_inch_time", true);
            // Start and end use the same pattern and are joined by "-" into the row's time range.
            String startTime = SystemContant.timeFormat0.format(real.getStartTime());
            String endTime = SystemContant.timeFormat0.format(real.getEndTime());
            mtime = startTime + "-" + endTime; // 时间范围
            // The month text and the map key both come from the start time, so a run is grouped
            // and summed under the month it started in.
            mMonth = SystemContant.timeFormat15.format(real.getStartTime());
            // 日期距离
            mDistance = real.getDistance();
            mCal = StringFormatUtil.formatCalorieToString(this, real.getCalorie() / 1000); // 卡路里
            mheart_rate = "" + real.getAvgHeart(); // 心率

            // 时间加均速
            DecimalFormat format = new DecimalFormat("0.00");
            // A zero or negative distance gives "0.00" instead of dividing by a non-positive
            // kilometre count.
            if (real.getDistance() <= 0) {
                mSpeed = "0.00";
            } else {
                // The duration is in minutes, with their fraction: 45 min 30 s gives 45.5. If the
                // end lies before the start, the difference is taken the other way, so rang is not
                // negative.
                float rang = (real.getEndTime().getTime()
                    - real.getStartTime().getTime()) / 1000f / 60;
                if (rang < 0) {
                    rang = (real.getStartTime().getTime()
                        - real.getEndTime().getTime()) / 1000f / 60;
                }
                // Example: 30 minutes over 4500 / 1000f = 4.5 km gives "6.67".
                float temp = real.getDistance() / 1000f;
                // 配速计算，分钟/千米
                mSpeed = format.format(rang / temp);
            }

            int rang = (int) ((real.getEndTime().getTime()
                - real.getStartTime().getTime()) / 1000 / 60);
            if (rang < 0) {
                rang = (int) ((real.getStartTime().getTime()
                    - real.getEndTime().getTime()) / 1000 / 60);
            }

            // 运动时长
            mSport_long = TimeUtil1.formatTimeString1((int) ((real.getEndTime().getTime() - real.getStartTime().getTime()) / 1000));

            // 日期
            String mMonth2 = SystemContant.timeFormat18.format(real.getStartTime());

            //  类型
            ItemEntity item = new ItemEntity(0, mMonth, // 月份
                "" + format.format(maps.get(month) / 1000f) + getString(R.string.km), // 月份距离
                "" + StringFormatUtil.formatDistanceToStringForRun(this, mDistance), // 距离
                mMonth2, // 日期
                mtime, mSpeed, mCal, mheart_rate, mSport_long);
            // 运动记录ID
            tag = real.getId();
            // The id is set after construction because the constructor takes no id; the int is
            // autoboxed to Integer here.
            item.tag = tag;
            // Rows keep the order DBSportApi returned and the adapter only compares neighbours, so
            // runs of one month must be adjacent for that month to get a single section.
            itemEntities.add(item);
        }

        return itemEntities;
    }
}
