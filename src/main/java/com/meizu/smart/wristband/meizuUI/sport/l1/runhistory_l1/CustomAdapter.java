/*
 * Turns a list of run records into list rows and drives a floating month header for XListView.
 * getView fills each row from one ItemEntity. It shows the row's own month section only where the
 * month text differs from the previous row's, so each month's first row carries it. The adapter is
 * also the list's scroll listener, so every scroll reaches onScroll, which asks XListView to
 * reposition the floating header; XListView then calls back getPinnedHeaderState and
 * configurePinnedHeader for the first visible position. Every lookup goes through getItem, which
 * yields null past the end, and the helper checks treat that null as no change of month.
 */
package com.meizu.smart.wristband.meizuUI.sport.l1.runhistory_l1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.smart.wristband.R;

import java.util.List;

/**
 * <p/>
 * BaseAdapter，实现AbsListView.OnScrollListener，XListView.PinnedHeaderAdapter
 * <p/>
 * 数据：
 * private List<ItemEntity> mData
 */

@SuppressWarnings("all")
public class CustomAdapter extends BaseAdapter implements AbsListView.OnScrollListener, XListView.PinnedHeaderAdapter {

    // view holder
    class ViewHolder0 {

        TextView head_time;     // 固定头部左侧时间

        /**
         * title is the whole month section inside a row; getView switches it between VISIBLE and
         * GONE.
         */
        LinearLayout title;     // 月份头部
        TextView head_dis;      // 固定头部右侧公里

        TextView item_time;     // 时间范围
        TextView item_day_dur;  // 日期
        TextView item_dis;      // 日距离
        TextView item_kacl;     // 卡路里
        TextView item_speed;    // 速度
        TextView item_speed_unit;   // 速度单位
        ImageView item_speed_img;   // 速度图标

        TextView sport_long;        // 运动时长
    }

    // tag
    private static final String TAG = CustomAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list itself is kept; it may be null, in which case counting and lookups behave
     * as for an empty list.
     */
    private List<HistoryActivity.ItemEntity> mData;
    private Context mContext;

    // 判断当前位置是否需要显示月份数据
    private boolean needTitle(int position) {

        // The first row always opens a month section.
        if (position == 0) {
            return true;
        }

        if (position < 0)
            return false;
        else {
            // Compared with the row above: for months A, A, B the sections show at positions 0 and
            // 2 only.
            HistoryActivity.ItemEntity bean = (HistoryActivity.ItemEntity) getItem(position);
            HistoryActivity.ItemEntity preBean = (HistoryActivity.ItemEntity) getItem(position - 1);
            if (bean != null && preBean != null) {
                if (bean.month.equals(preBean.month))
                    return false;
                else
                    return true;
            }
        }
        // Reached when either neighbour is missing, so no section is shown.
        return false;
    }

    // constructor
    public CustomAdapter(Context context, List<HistoryActivity.ItemEntity> data) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (mData != null)
            return mData.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, which needTitle and isMove rely on to recognise
        // the last row.
        if (mData != null && position < getCount()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder0 holder;
        // A new row is inflated only when the list has none to recycle; the holder stored as its
        // tag lets later calls skip the findViewById lookups.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.history_list_item_layout, null);
            holder = new ViewHolder0();
            holder.title = (LinearLayout) convertView.findViewById(R.id.title);
            holder.head_time = (TextView) convertView.findViewById(R.id.header_time);
            holder.head_dis = (TextView) convertView.findViewById(R.id.header_dis);
            holder.item_time = (TextView) convertView.findViewById(R.id.title1);
            holder.item_day_dur = (TextView) convertView.findViewById(R.id.title2);
            holder.item_dis = (TextView) convertView.findViewById(R.id.tv1);
            holder.item_speed = (TextView) convertView.findViewById(R.id.tv2);
            holder.item_speed_unit = (TextView) convertView.findViewById(R.id.tv2_unit);
            holder.item_speed_img = (ImageView) convertView.findViewById(R.id.tvtvtv1);
            holder.item_kacl = (TextView) convertView.findViewById(R.id.tv3);
            holder.sport_long = (TextView) convertView.findViewById(R.id.sports_long);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder0) convertView.getTag();
        }

        // 单项数据
        HistoryActivity.ItemEntity item = (HistoryActivity.ItemEntity) getItem(position);

        // 公里、日期、时间范围、卡路里
        holder.item_dis.setText(item.day_dis); // 公里 4.5公里
        holder.item_day_dur.setText(item.day_dur); // 日期
        holder.item_time.setText(item.time);
        holder.item_kacl.setText(item.kcal);

        // Type 0 rows show pace in minutes per kilometre together with the run's duration; any
        // other type shows average heart rate in place of pace.
        if (item.type == 0) {
            // 速度 0----均速
            holder.item_speed.setText(item.speed);
            holder.item_speed_unit.setText(mContext.getString(R.string.minperkm));
            holder.item_speed_img.setBackgroundResource(R.drawable.speed);
            // 运动时长
            holder.sport_long.setText(item.sport_long);
        } else {
            // 心率
            holder.item_speed.setText(item.heart_rate);
            holder.item_speed_unit.setText("bpm");
            holder.item_speed_img.setBackgroundResource(R.drawable.heart_rate);
        }

        // 是否需要显示月份数据
        if (needTitle(position)) {
            holder.head_time.setText(item.month); // 2015年6月4日
            holder.head_dis.setText(item.month_dis); // 132公里
            // GONE rather than INVISIBLE, so rows without a month section take no space for it.
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only XListView has a floating header to move; other lists are ignored.
        if (view instanceof XListView) {

            // 顶部悬浮
            ((XListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {

        // With no data or a negative position the floating header is not drawn at all.
        if (mData == null || mData.size() == 0 || position < 0) {
            return PINNED_HEADER_GONE;
        }

        // Example with months A, A, B: first visible row 1 gives PUSHED_UP because row 2 begins B,
        // while first visible row 0 gives VISIBLE.
        if (isMove(position)) {
            return PINNED_HEADER_PUSHED_UP;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    // 比较当前位置与下一个位置的月份：月份不同则返回true，悬浮头部需被推上。
    private boolean isMove(int position) {

        HistoryActivity.ItemEntity current_bean = (HistoryActivity.ItemEntity) getItem(position);
        HistoryActivity.ItemEntity bean = (HistoryActivity.ItemEntity) getItem(position + 1);

        // The last row has no successor, so the header stays fully visible over it.
        if (current_bean == null || bean == null) {
            return false;
        }

        String month_cur = current_bean.month;
        String month = bean.month;

        if (month_cur == null || month == null) {
            return false;
        }

        if (!month_cur.equals(month)) {

            return true;

        } else {

            return false;
        }
    }

    // 顶部悬浮：设置头部的月份与距离
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        // alpha is not used; the header shows the month and month distance of the given row, and
        // its two TextViews are looked up on each call.
        HistoryActivity.ItemEntity bean = (HistoryActivity.ItemEntity) getItem(position);

        String month = bean.month;
        String dis = bean.month_dis;

        TextView top_time_month = (TextView) header.findViewById(R.id.header_time);
        TextView top_month_dis = (TextView) header.findViewById(R.id.header_dis);
        top_time_month.setText(month); // 2015年06月05日
        top_month_dis.setText(dis); // 132公里
    }
}
