package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.domain.User;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Criteria of a media group or presentation search: text to find in the display name or
 * description, text naming the owner, whether password protected ones are included, and the
 * owners found for the user text.
 */
public class SearchCriteria {

	protected String searchText = "";
	protected String userSearchText = "";
	protected boolean includeLocked;
	protected List<User> users;

	public String getSearchText() {
		return searchText;
	}

	/**
	 * A null text is kept as empty.
	 */
	public void setSearchText(String searchText) {
		this.searchText = StringUtils.defaultString(searchText);
	}

	public String getUserSearchText() {
		return userSearchText;
	}

	/**
	 * A null text is kept as empty.
	 */
	public void setUserSearchText(String userSearchText) {
		this.userSearchText = StringUtils.defaultString(userSearchText);
	}

	/**
	 * The first word of the user text when it holds more than one word, else empty.
	 */
	public String getFirstName() {
		String[] names = splitName();
		return names.length > 1 ? names[0] : "";
	}

	/**
	 * The user text after its first word, else empty: "Vincent van Gogh" gives "van Gogh", and a
	 * single word gives "".
	 */
	public String getLastName() {
		String[] names = splitName();
		return names.length > 1 ? names[1] : "";
	}

	private String[] splitName() {
		return userSearchText.trim().split("\\s+", 2);
	}

	public boolean isIncludeLocked() {
		return includeLocked;
	}

	public void setIncludeLocked(boolean includeLocked) {
		this.includeLocked = includeLocked;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

}
