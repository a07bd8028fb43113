package com.belmetro.country;

/**
 * Gives a country name's spelling for sorting. The names in country_code_list are written in
 * Latin letters, which are their own spelling.
 */
public class CharacterParserUtil {

	public String getSelling(String name) {
		return name == null ? "" : name.trim();
	}
}
