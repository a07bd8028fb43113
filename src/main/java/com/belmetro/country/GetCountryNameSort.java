package com.belmetro.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds countries by calling code or by name, and gives the letter a country is listed under.
 */
public class GetCountryNameSort {

	/**
	 * Text of digits (a leading "+" allowed) finds the countries whose code starts with them, any
	 * other text the countries whose name or spelling starts with it (case ignored).
	 */
	public List<CountrySortModel> search(String str, List<CountrySortModel> list) {
		ArrayList<CountrySortModel> result = new ArrayList<CountrySortModel>();
		String text = str.trim();
		String number = text.startsWith("+") ? text.substring(1) : text;
		boolean byNumber = number.length() > 0 && number.matches("\\d+");
		String name = text.toLowerCase(Locale.ENGLISH);
		for (CountrySortModel country : list) {
			if (byNumber) {
				if (country.countryNumber.startsWith(number)) {
					result.add(country);
				}
			} else if (country.countryName.toLowerCase(Locale.ENGLISH).startsWith(name)
					|| country.countrySortKey.toLowerCase(Locale.ENGLISH).startsWith(name)) {
				result.add(country);
			}
		}
		return result;
	}

	/** The first letter in upper case, "#" for a key that starts with anything else, null for none. */
	public String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null || sortKey.length() == 0) {
			return null;
		}
		String letter = sortKey.substring(0, 1).toUpperCase(Locale.ENGLISH);
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
