/*
 * Base for one search term value: the raw text, and the condition that joins it to the value after
 * it. Subclasses implement parse to interpret the text and report whether it was accepted.
 */
package com.selmevia.insight.core.domain.search;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SearchValue {
	
	protected static final Log log = LogFactory.getLog(SearchValue.class);
	
	protected String value;
	protected SearchFieldValue.Condition condition;

	public SearchValue(String value, SearchFieldValue.Condition condition) {
		setValue(value);
		setCondition(condition);
	}
	
	public SearchValue(String value) {
		// Values built without a condition get OR from SearchFieldValue.DEFAULT_CONDITION.
		this(value, SearchFieldValue.DEFAULT_CONDITION);
	}

	public abstract boolean parse();
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return value;
	}
	
	public SearchFieldValue.Condition getCondition() {
		return condition;
	}
	
	public void setCondition(SearchFieldValue.Condition condition) {
		this.condition = condition;
	}

}
