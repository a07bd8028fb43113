/*
 * Shows a three-page swipeable intro in which each page inflates the same item layout with its own
 * background image. Only the last page shows the go button, which opens LoginActivity and closes
 * this screen. Page changes move the selected state among three indicator dots.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmetro.BaseActivity;
import com.belmetro.healthtracker.R;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

	private ViewPager pager;
	private MyAdapter adapter;
	private ImageView point_one, point_two, point_three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);

		initUI();
	}

	private void initUI() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		ArrayList<View> vlist = new ArrayList<View>();
		// The page count is fixed at 3 and must match the three dots handled in initPoint.
		for (int j = 0; j < 3; j++) {
			View item_v = LinearLayout.inflate(getBaseContext(),
					R.layout.welcome_item_layout, null);
			Button go_btn = (Button) item_v.findViewById(R.id.go_btn);
			if (j == 0) {
				item_v.setBackgroundResource(R.drawable.lead_one);
				go_btn.setVisibility(View.GONE);
			} else if (j == 1) {
				item_v.setBackgroundResource(R.drawable.lead_two);
				go_btn.setVisibility(View.GONE);
			} else if (j == 2) {
				go_btn.setVisibility(View.VISIBLE);
				// Clicks reach this activity's onClick, which first forwards them to BaseActivity.
				go_btn.setOnClickListener(this);
				item_v.setBackgroundResource(R.drawable.lead_three);
			}

			vlist.add(item_v);

		}

		adapter = new MyAdapter(vlist);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);

		point_one = (ImageView) findViewById(R.id.point_one);
		// The first dot starts selected because the pager opens on page 0, and onPageSelected is
		// not called for that initial page.
		point_one.setSelected(true);
		point_two = (ImageView) findViewById(R.id.point_two);
		point_three = (ImageView) findViewById(R.id.point_three);
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			initPoint(position);
		}

		@Override
		public void onPageScrolled(int position, float srolled, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private void initPoint(int index) {
		// Clears every dot first so that exactly one ends up selected; an index outside 0 to 2
		// leaves none selected.
		point_one.setSelected(false);
		point_two.setSelected(false);
		point_three.setSelected(false);

		switch (index) {
		case 0:
			point_one.setSelected(true);
			break;
		case 1:
			point_two.setSelected(true);
			break;
		case 2:
			point_three.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.go_btn:
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
			finish();
			break;
		}
	}

	private class MyAdapter extends PagerAdapter {

		private ArrayList<View> vlist;

		public MyAdapter(ArrayList<View> mlist) {
			vlist = mlist;
		}

		@Override
		public int getCount() {

			return vlist != null ? vlist.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are matched by the view itself, since instantiateItem returns the same view it
			// added.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;

			// An exception from addView or get is swallowed, and null is returned for that
			// position.
			try {
				if (vlist != null) {
					container.addView(vlist.get(position));
				}

				view = vlist != null ? vlist.get(position) : null;
			} catch (Exception e) {

			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed only from the container and stays in vlist, so it can be added
			// again when its page comes back.
			container.removeView((View) object);
		}
	}
}
