/*
 * Lists the countries from the country_code_list resource, grouped under their first letter, and
 * returns the tapped one to the caller. onCreate parses each resource entry into a
 * CountrySortModel, gives it a list letter through GetCountryNameSort and sorts the list once. The
 * inner adapter reads that same list by position, so a tapped position indexes exactly the country
 * shown there. The back button finishes without setting a result.
 */
package com.belmetro.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.healthtracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选择国家: the countries of country_code_list by letter. A choice goes back to the caller as
 * countryName and countryNumber ("+" and the code).
 */
public class CountryActivity extends BaseActivity {

	private ArrayList<CountrySortModel> countries = new ArrayList<CountrySortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_layout);
		CharacterParserUtil parser = new CharacterParserUtil();
		GetCountryNameSort sort = new GetCountryNameSort();
		for (String entry : getResources().getStringArray(R.array.country_code_list)) {
			// split takes a regex, so the asterisk is escaped; each entry is expected as
			// name*code, with country[0] becoming the name and country[1] the code digits.
			String[] country = entry.split("\\*");
			CountrySortModel model = new CountrySortModel(country[0], country[1], parser.getSelling(country[0]));
			model.sortLetters = sort.getSortLetterBySortKey(model.countrySortKey);
			// A spelling that yields no letter, such as one that is empty after trimming, falls
			// back to the untrimmed name.
			if (model.sortLetters == null) {
				model.sortLetters = sort.getSortLetterBySortKey(model.countryName);
			}
			countries.add(model);
		}
		Collections.sort(countries, new Comparator<CountrySortModel>() {
			@Override
			public int compare(CountrySortModel a, CountrySortModel b) {
				// Groups by letter first, then by spelling ignoring case; since '#' sorts before
				// 'A' in String.compareTo, the # group comes first.
				int c = a.sortLetters.compareTo(b.sortLetters);
				return c != 0 ? c : a.countrySortKey.compareToIgnoreCase(b.countrySortKey);
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.country_list);
		list.setAdapter(new CountryAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CountrySortModel country = countries.get(position);
				Intent data = new Intent();
				data.putExtra("countryName", country.countryName);
				data.putExtra("countryNumber", "+" + country.countryNumber);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	private class CountryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return countries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.country_item, parent, false);
			CountrySortModel country = countries.get(position);
			TextView letter = (TextView) v.findViewById(R.id.country_letter);
			letter.setText(country.sortLetters);
			// the letter heads its group: shown at the first country that has it
			boolean first = position == 0 || !countries.get(position - 1).sortLetters.equals(country.sortLetters);
			// Both branches set visibility, because a recycled row may still carry the other state
			// from the position it showed before.
			letter.setVisibility(first ? View.VISIBLE : View.GONE);
			((TextView) v.findViewById(R.id.country_name)).setText(country.countryName);
			((TextView) v.findViewById(R.id.country_number)).setText("+" + country.countryNumber);
			return v;
		}
	}
}
