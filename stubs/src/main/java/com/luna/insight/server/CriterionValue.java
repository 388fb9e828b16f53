/*
 * Stand-in for the collection server client API's CriterionValue (package com.luna.insight.server,
 * not to be had here): one entry of a field's list of distinct values, as shown and as searched.
 */
package com.luna.insight.server;

public class CriterionValue {

	private final String displayValue;
	private final String searchValue;

	public CriterionValue(String displayValue, String searchValue) {
		this.displayValue = displayValue;
		this.searchValue = searchValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public String getSearchValue() {
		return searchValue;
	}
}
