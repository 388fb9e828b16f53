package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A who, what, where or when term, e.g. "who=Vincent van Gogh". Its value is kept whole, since it
 * is matched against whole facet values.
 */
public class W4SearchFieldValue extends SearchFieldValue {

	protected MediaField.W4Type w4Field;

	public W4SearchFieldValue(MediaField.W4Type w4Field, SearchValue searchValue, Operator operator, Condition condition) {
		super(w4Field.getDisplayName(), new ArrayList<SearchValue>(), operator, condition);
		this.w4Field = w4Field;
		add(searchValue);
	}

	public W4SearchFieldValue() {
		super();
	}

	/**
	 * Accepts only a term whose field name is who, what, where or when (any case) and whose value
	 * is not empty; any other term returns false and leaves this object unchanged. A trailing " OR"
	 * or " AND" sets the condition (AND by default). A when value that reads as a date range
	 * becomes one; any other value is a string, with its outer quotes removed.
	 */
	@Override
	public boolean parse(String term) {
		String text = StringUtils.strip(term);
		int index = StringUtils.indexOfAny(text, "=*^");
		if (index < 1) {
			return false;
		}
		MediaField.W4Type type = null;
		for (MediaField.W4Type t : MediaField.W4Type.values()) {
			if (t.name().equalsIgnoreCase(text.substring(0, index).trim())) {
				type = t;
			}
		}
		Operator op = null;
		for (Operator o : Operator.values()) {
			if (o.getToken().charAt(0) == text.charAt(index)) {
				op = o;
			}
		}
		Condition cond = findCondition(text, Condition.AND);
		String value = ParsingUtils.removeSuffixIgnoreCase(text.substring(index + 1), " " + cond.name()).trim();
		if (type == null || value.length() == 0) {
			return false;
		}

		SearchValue sv = new SearchDateRangeValue(value, cond);
		if (type != MediaField.W4Type.WHEN || !sv.parse()) {
			sv = new SearchStringValue(value, cond);
			sv.parse();
		}
		List<SearchValue> values = new ArrayList<SearchValue>();
		values.add(sv);

		this.term = term;
		this.isValid = true;
		this.w4Field = type;
		setField(type.getDisplayName());
		setSearchValues(values);
		setOperator(op);
		setCondition(cond);
		return true;
	}

	public MediaField.W4Type getW4Field() {
		return w4Field;
	}

}
