/*
 * Binds a list of a day's exercise sessions to rows of the mz_sport_list_item layout, one row per
 * item, filling in the time span, duration, steps, distance and calories of each. The list is
 * stored as passed in, not copied, so changes the caller makes to it show once the list view is
 * told to refresh.
 */
package com.meizu.smart.wristband.meizuUI.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meizu.smart.wristband.R;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.sport.SportContentActivity;

import java.util.List;

/**
 * The sessions of a day: time span, duration, steps, distance and calories of each.
 */
public class SportAdapter extends BaseAdapter {

    private final Context context;
    private final List<SportContentActivity.ListItem> items;

    public SportAdapter(Context context, List<SportContentActivity.ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every text view is set again below on each call, so
        // no value from the row's earlier item stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mz_sport_list_item, parent, false);
        SportContentActivity.S item = (SportContentActivity.S) items.get(position);
        ((TextView) row.findViewById(R.id.item_time)).setText(SystemContant.timeFormat0.format(item.startTime)
                + "-" + SystemContant.timeFormat0.format(item.endTime));
        ((TextView) row.findViewById(R.id.item_duration)).setText(item.duration);
        ((TextView) row.findViewById(R.id.item_step)).setText(context.getString(R.string.format_steps, item.step));
        ((TextView) row.findViewById(R.id.item_dis)).setText(item.dis + " " + context.getString(R.string.km));
        ((TextView) row.findViewById(R.id.item_heat)).setText(item.heat + " " + context.getString(R.string.kk));
        return row;
    }
}
