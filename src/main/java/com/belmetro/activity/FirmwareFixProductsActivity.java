/*
 * Shows a fixed list of firmware-fix products and opens FirmwareFixDevicesActivity for the one
 * tapped. Each product is drawn as a centred label with its icon above it. onCreate builds mList
 * once through getAllProducts before it wires up the list. The adapter and the item-click listener
 * both read that same list by position, so the row order and the name passed on always match.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bestmafen.utils.ScreenManager;
import com.belmetro.db.entity.FirmwareFixProduct;
import com.belmetro.healthtracker.R;

import java.util.ArrayList;
import java.util.List;

public class FirmwareFixProductsActivity extends Activity{


    /**
     * Filled in onCreate before the adapter is set, and read by both the adapter and the click
     * listener, so it must not change while the list is shown.
     */
    private List<FirmwareFixProduct> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_fix_products);
        mList = getAllProducts();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the product's display name goes to the next screen, under the extra key
                // "name".
                Intent i = new Intent(FirmwareFixProductsActivity.this, FirmwareFixDevicesActivity.class);
                i.putExtra("name", mList.get(position).name);
                startActivity(i);
            }
        });
        lv.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FirmwareFixProduct product = mList.get(position);
                // A new TextView is built on every call and convertView is not reused, so each
                // visible row gets its own view.
                TextView tv = new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(product.name);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(product.drawable), null, null);
                // The 16dp top and bottom padding is converted to pixels for this screen's
                // density.
                tv.setPadding(0, ScreenManager.dp2px(FirmwareFixProductsActivity.this, 16f), 0, ScreenManager.dp2px(FirmwareFixProductsActivity.this, 16f));
                return tv;
            }

            @Override
            public long getItemId(int position) {
                // The position also serves as the row id.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        });
    }

    /**
     * Returns two entries in a set order: coach_fix with the icon_arrow_hr drawable first, then
     * coach_b_fix with icon_arrow_activity. The labels come from string resources, so they follow
     * the device language.
     */
    private List<FirmwareFixProduct> getAllProducts() {
        List<FirmwareFixProduct> list = new ArrayList<FirmwareFixProduct>();
        list.add(new FirmwareFixProduct(getString(R.string.coach_fix), R.drawable.icon_arrow_hr));
        list.add(new FirmwareFixProduct(getString(R.string.coach_b_fix), R.drawable.icon_arrow_activity));
        return list;
    }
}
