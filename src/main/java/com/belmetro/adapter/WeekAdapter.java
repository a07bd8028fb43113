/*
 * Lists weekday choices with a toggle button per row and copies each row's checked state into an
 * int array the caller supplies. selectItem marks a TimeField and redraws. While getView binds a
 * row it sets the button's selected state and writes 1 or 0 into dayFiled at that row's index, so
 * the array only reflects rows that have been bound. getDayFiled hands back that same array, not a
 * copy.
 */
package com.belmetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.healthtracker.R;

import java.util.ArrayList;

public class WeekAdapter extends BaseAdapter {

    HoldView holdView;
    private Context mContext;
    private ArrayList<TimeField> clist;
    /**
     * The row index doubles as the array index, so the array must be at least as long as the list;
     * the constructor replaces this default eight-slot array with the caller's.
     */
    private int[] dayFiled = new int[8];

    public WeekAdapter(Context context, ArrayList<TimeField> list,
                       int[] filed) {
        this.mContext = context;
        clist = list;
        dayFiled = filed;
    }

    public void updateAdapter(ArrayList<TimeField> list) {
        this.clist = list;
        notifyDataSetChanged();
    }

    public ArrayList<TimeField> getWeekList() {
        return this.clist;
    }

    public int[] getDayFiled() {
        return dayFiled;
    }

    public void setDayFiled(int[] dayFiled) {
        this.dayFiled = dayFiled;
    }

    /**
     * notifyDataSetChanged makes getView run again, and that is what copies the new state into
     * dayFiled.
     */
    public void selectItem(int position, boolean checked) {
        clist.get(position).setChecked(checked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clist != null ? clist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return clist != null ? clist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return clist != null ? clist.get(position).getId() : 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holdView = new HoldView();
            convertView = LinearLayout.inflate(mContext,
                    R.layout.clock_setting_item_layout, null);
            holdView.check_btn = (ImageButton) convertView
                    .findViewById(R.id.check_btn);
            holdView.week_v = (TextView) convertView.findViewById(R.id.week_v);
            convertView.setTag(holdView);
        } else {
            holdView = (WeekAdapter.HoldView) convertView.getTag();
        }

        if (clist != null) {
            TimeField entity = clist.get(position);
            if (entity.isChecked()) {
                holdView.check_btn.setSelected(true);
                dayFiled[position] = 1;
            } else {
                holdView.check_btn.setSelected(false);
                dayFiled[position] = 0;
            }

            holdView.week_v.setText(entity.getWeek());
        }
        return convertView;
    }

    class HoldView {
        ImageButton check_btn;
        TextView week_v;
        byte _id;
    }

}
