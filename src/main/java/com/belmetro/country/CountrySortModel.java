package com.belmetro.country;

/**
 * A country of country_code_list: its name, calling code (digits, no "+"), the spelling it is
 * sorted by and the letter it is listed under.
 */
public class CountrySortModel {

	public String countryName;
	public String countryNumber;
	public String countrySortKey;
	public String sortLetters;

	public CountrySortModel(String countryName, String countryNumber, String countrySortKey) {
		this.countryName = countryName;
		this.countryNumber = countryNumber;
		this.countrySortKey = countrySortKey;
	}
}
