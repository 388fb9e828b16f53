/*
 * Parses a string search value by stripping whitespace and marking it a phrase when it is wrapped
 * in double quotes. It then removes those quotes and writes the cleaned text back as the base
 * value. SearchFieldValue reads isPhrase to decide between keeping the value whole and splitting
 * it into words.
 */
package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.utils.ParsingUtils;

import org.apache.commons.lang.StringUtils;

public class SearchStringValue extends SearchValue {

	protected String stringValue;
	protected boolean isPhrase;
	protected boolean isValid;
	
	public SearchStringValue(String value, SearchFieldValue.Condition condition) {
		super(value, condition);
	}
	
	public SearchStringValue(String value) {
		super(value);
	}
	
	@Override
	public boolean parse() {
		this.isValid = false;

		this.stringValue = StringUtils.strip(this.value);
		// Only a null value fails; an empty string is still accepted as valid.
		if(this.stringValue != null) {
			isValid = true;

			// A lone quote character both starts and ends with a quote, so it is also flagged as a
			// phrase.
			if(this.stringValue.startsWith("\"") && this.stringValue.endsWith("\"")) {
				this.isPhrase = true;
			}
			
			this.stringValue = ParsingUtils.removePrefixIgnoreCaseTrim(this.stringValue, "\"");
			this.stringValue = ParsingUtils.removeSuffixIgnoreCaseTrim(this.stringValue, "\"");
			super.setValue(this.stringValue);
		}
		return isValid;
	}
	
	public boolean isPhrase() {
		return isPhrase;
	}
	
	public void setPhrase(boolean isPhrase) {
		this.isPhrase = isPhrase;
	}

	public boolean isValid() {
		return isValid;
	}
	
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	public String getStringValue() {
		return stringValue;
	}
	
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
}
