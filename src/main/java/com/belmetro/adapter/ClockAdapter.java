/*
 * Shows a list of alarm entries as rows of clock_item_layout and saves the on/off switch of each
 * row back to the database. getView inflates a row once, keeps its child views in a HoldView
 * stored as the row's tag, then fills the weekday labels, time, name, id and check box from the
 * ClockEntity at that position. A click on the check box flips the entity's open flag inside the
 * list and hands the entity to modifyClock, which saves it through SmaDao. updateAdapter swaps in
 * a new list and redraws.
 */
package com.belmetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.healthtracker.R;

import java.util.ArrayList;

public class ClockAdapter extends BaseAdapter {

    private ArrayList<ClockEntity> clist;
    private Context context;
    /**
     * Holder of the row bound most recently; getView overwrites it on every call, so it only means
     * something inside that call.
     */
    HoldView mHoldView;
    /**
     * Labels for the seven weekday slots, read at index 0 for the Monday flag through index 6 for
     * the Sunday flag, so the array needs at least seven entries.
     */
    private String[] days;

    public ClockAdapter(Context c, ArrayList<ClockEntity> list,String[] weekDays) {
        this.context = c;
        clist = list;
        this.days=weekDays;
    }

    /**
     * Stores the caller's list reference rather than copying it, so later changes to that list
     * show up on the next redraw.
     */
    public void updateAdapter(ArrayList<ClockEntity> mlist) {
        clist = mlist;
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
        // Uses the entity's database id as the row id, the same id modifyClock passes to SmaDao.
        return clist != null ? clist.get(position).get_id() : -1;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // A null view means there is no recycled row: inflate once and look up every child, so
        // rebinding a recycled row only costs a getTag.
        if (null == v) {
            mHoldView = new HoldView();
            v = LinearLayout.inflate(context,
                    R.layout.clock_item_layout, null);
            mHoldView.monDay = (TextView) v.findViewById(R.id.mon_day);
            mHoldView.tuesDay = (TextView) v.findViewById(R.id.tues_day);
            mHoldView.wesDay = (TextView) v.findViewById(R.id.wednes_day);
            mHoldView.thurDay = (TextView) v.findViewById(R.id.thur_day);
            mHoldView.fridDay = (TextView) v.findViewById(R.id.frid_day);
            mHoldView.staDay = (TextView) v.findViewById(R.id.sta_day);
            mHoldView.sunDay = (TextView) v.findViewById(R.id.sun_day);
            mHoldView.clockTime=(TextView)v.findViewById(R.id.clock_time);
            mHoldView.clockOpen=(CheckBox)v.findViewById(R.id.clock_check);
            mHoldView.name=(TextView)v.findViewById(R.id.clockName);
            mHoldView.item_id=(TextView)v.findViewById(R.id.item_id);
            v.setTag(mHoldView);
        } else {
            mHoldView = (HoldView) v.getTag();
        }

        // The listener is set again on every bind because a recycled check box would otherwise
        // still toggle the entity at its old position. It flips the stored flag, so 1 becomes 0
        // and any other value becomes 1, then saves right away; the box has already changed state
        // from the click itself, so no redraw is requested.
        mHoldView.clockOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clist.get(position).getOpenOrClose()==1) {
                    clist.get(position).setOpenOrClose(0);
                }else {
                    clist.get(position).setOpenOrClose(1);
                }
                modifyClock(position);
            }
        });
        if (clist != null) {
            ClockEntity c = clist.get(position);
            if (c != null) {
                // A flag of 1 marks the day as chosen: the label gets days[n] and a blue
                // highlight. Any other value only turns the label black and leaves its text as it
                // was.
                if (c.getMon_day() == 1) {
                    mHoldView.monDay.setText(days[0]);
                    mHoldView.monDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.monDay.setTextColor(Color.BLACK);
                }

                if (c.getTues_day() == 1) {
                    mHoldView.tuesDay.setText(days[1]);
                    mHoldView.tuesDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.tuesDay.setTextColor(Color.BLACK);
                }

                if (c.getWes_day() == 1) {
                    mHoldView.wesDay.setText(days[2]);
                    mHoldView.wesDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.wesDay.setTextColor(Color.BLACK);
                }

                if (c.getThur_day() == 1) {
                    mHoldView.thurDay.setText(days[3]);
                    mHoldView.thurDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.thurDay.setTextColor(Color.BLACK);
                }
                if (c.getFrid_day() == 1) {
                    mHoldView.fridDay.setText(days[4]);
                    mHoldView.fridDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.fridDay.setTextColor(Color.BLACK);
                }
                if (c.getSta_day() == 1) {
                    mHoldView.staDay.setText(days[5]);
                    mHoldView.staDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.staDay.setTextColor(Color.BLACK);
                }
                if (c.getSun_day() == 1) {
                    mHoldView.sunDay.setText(days[6]);
                    mHoldView.sunDay.setTextColor(Color.rgb(0, 140, 255));
                } else {
                    mHoldView.sunDay.setTextColor(Color.BLACK);
                }
                // Sets the box from the stored flag on every bind, so a recycled row does not keep
                // the previous alarm's state.
                if(c.getOpenOrClose()==1) {
                    mHoldView.clockOpen.setChecked(true);
                }else {
                    mHoldView.clockOpen.setChecked(false);
                }
                mHoldView.clockTime.setText(c.getClock_time());
                mHoldView.name.setText(c.getClockName());
                // String.valueOf is needed because setText with an int would be taken as a string
                // resource id.
                mHoldView.item_id.setText(String.valueOf(c.get_id()));
            }
        }
        return v;
    }

    /**
     * Saves the whole entity under its id through a new SmaDao for each call; a null entry is
     * skipped.
     */
    private void modifyClock(int position) {
        if(clist.get(position)!=null){
            SmaDao dao=new SmaDao(context);
            dao.modifyClock(clist.get(position).get_id(), clist.get(position));

        }
    }

    /**
     * Child views of one row, found once when the row is inflated and reused through the view's
     * tag.
     */
    private class HoldView {
        private TextView monDay, tuesDay, wesDay, thurDay, fridDay, staDay,
                sunDay;
        private TextView clockTime;
        private CheckBox clockOpen;
        private TextView name;
        private TextView item_id;
    }

}
