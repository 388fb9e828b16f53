/*
 * Parses one query term into a field name, an operator, a list of SearchValue pieces and the
 * condition that links the term to the next one. parse removes a trailing OR or AND and picks the
 * operator whose token appears first in enum order. It splits the term into field and value text,
 * and parseValues cuts the value text on OR or AND. Each piece becomes a date range if it parses
 * as one, a quoted phrase if it is quoted, or else a run of single words through parseWords.
 * getDescription renders the parsed state as readable text.
 */
package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class SearchFieldValue {

	public final static Log log = LogFactory.getLog(SearchFieldValue.class);

	/**
	 * Constructor arguments are display name, title name, then token; the declaration order sets
	 * the priority findOperator uses.
	 */
	public enum Operator {
		EQUALS("Equals", "equal to", "="),
		CONTAINS("Contains", "containing", "*"),
		STARTS_WITH("StartsWith", "starting with", "^");
		
		String token;
		String displayName;
		String titleName;
		
		Operator(String displayName, String titleName, String token) {
			this.displayName = displayName;
			this.titleName = titleName;
			this.token = token;
		}
		
		public String getToken() {
			return token;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		
		public String getTitleName() {
			return titleName;
		}
	}

	public enum Condition {
		OR("or"),
		AND("and");
		
		String displayName;
		
		Condition(String displayName) {
			this.displayName = displayName;
		}
		
		public String getDisplayName() {
			return displayName;
		}
	};
	
	public static final Operator DEFAULT_OPERATION = Operator.EQUALS;
	/**
	 * Used by the constructors and by SearchValue's one-argument constructor; parse uses AND
	 * instead when a term has no trailing condition.
	 */
	public static final Condition DEFAULT_CONDITION = Condition.OR;
	
	protected String field;
	/**
	 * Starts as an empty list, and setSearchValues ignores null, so getSearchValues and
	 * getDescription never see a null list here.
	 */
	protected List<SearchValue> searchValues = new ArrayList<SearchValue>();
	protected Operator operator;
	protected Condition condition;
	
	protected String term;
	
	protected boolean isValid;
	
	public SearchFieldValue(String field, List<SearchValue> searchValues, Operator operator, Condition condition) {
		setField(field);
		setSearchValues(searchValues);
		setOperator(operator);
		setCondition(condition);
	}
	
	public SearchFieldValue(String field, List<SearchValue> searchValues, Operator operator) {
		this(field, searchValues, operator, DEFAULT_CONDITION);
	}
	
	public SearchFieldValue() {
		this("", null, DEFAULT_OPERATION);
	}
	
	public boolean parse (String term) {
		this.term = term;
		isValid = false;
		
		if(StringUtils.isNotEmpty(term)) {
			Condition condition = Condition.AND;
			Operator op = null;
			String field = "";
			List<SearchValue> values = new ArrayList<SearchValue>();
			
			if(ParsingUtils.endsWithIgnoreCaseTrim(term, " " + Condition.OR.name())) {
				condition = Condition.OR;
				term = ParsingUtils.removeSuffixIgnoreCase(term, " " + Condition.OR.name());
			} else if(ParsingUtils.endsWithIgnoreCaseTrim(term, " " + Condition.AND.name())) {
				condition = Condition.AND;
				term = ParsingUtils.removeSuffixIgnoreCase(term, " " + Condition.AND.name());
			}
			
			op = findOperator(term);
			if(op != null) {
				// StringUtils.split drops empty tokens, so "title=cat" gives field "title", while
				// "=cat" gives one part and leaves the field empty, meaning all fields.
				String[] split = StringUtils.split(term, op.token);
				if(split.length == 2) {
					field = split[0];
					values = parseValues(split[1]);
				} else if(split.length == 1) {
					values = parseValues(split[0]);
				}
			} else {
				// A term with no operator token, such as "cat dog", searches all fields for
				// containment.
				op = Operator.CONTAINS;
				field = "";
				values = parseValues(term);
			}
			
			if(op == null || field == null || values == null) {
				this.isValid = false;
				if(log.isInfoEnabled()) {
					log.info(new StringBuilder().append("Unable to parse Term: [").append(term).append("]. ")
															.append("op:[").append(op).append("]")
															.append("field:[").append(field).append("]")
															.append("values:[").append(ArrayUtils.toString(values)).append("]")
															.toString());
				}
			}
			else {
				this.isValid = true;
				// The fields are assigned only on success; a term that fails parsing leaves the
				// earlier field, values, operator and condition in place.
				setField(field);
				setSearchValues(values);
				setOperator(op);
				setCondition(condition);
			}
		}
		return isValid;
	}
	
	protected List<SearchValue> parseValues(String values) {
		List<SearchValue> toReturn = new ArrayList<SearchValue>();
		// The split pattern is case-sensitive and needs spaces around the words, so a lowercase "
		// or " does not split.
		List<String> split = ParsingUtils.unalteredSplit(" OR | AND ", values);
		
		for(String s : split) {
			if(s != null) {
				s = StringUtils.strip(s);
				// The date parse comes first, so a piece such as "2001" or "01/05/2001" becomes a
				// date range with the default OR condition rather than a string.
				SearchValue sv = new SearchDateRangeValue(s);
				if(sv.parse()) {
					toReturn.add(sv);
				} else {
					Condition condition = findCondition(s, Condition.AND);
					String piece = s;
					s = ParsingUtils.removeSuffixIgnoreCase(s, " " + condition.name()).trim();
					
					sv = new SearchStringValue(s, condition);
					if(sv.parse()) {
						if(((SearchStringValue)sv).isPhrase()) {
							toReturn.add(sv);
						} else {
							// the piece keeps its trailing condition, which parseWords reads again
							toReturn.addAll(parseWords(piece));
						}
					}
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Example: "red dog AND" gives the condition AND and the word "red dog", which splits on
	 * spaces into "red" and "dog", each with AND.
	 */
	protected List<SearchStringValue> parseWords(String s) {
		List<SearchStringValue> toReturn = new ArrayList<SearchStringValue>();
		if(StringUtils.isNotEmpty(s)) {
			List<String> words = ParsingUtils.unalteredSplit(" OR | AND ", s);
			SearchStringValue ssv = null;
			for(String word : words) {
				// Assigns the instance field condition, not a local; parse calls setCondition
				// after parseValues returns, and that replaces the value left here.
				condition = findCondition(word, Condition.AND);
				word = ParsingUtils.removeSuffixIgnoreCase(word, " " + condition.name()).trim();
				
				if(StringUtils.isNotEmpty(word)) {
					if(word.indexOf(" ") > 0) {
						String[] subWords = word.split(" ");
						for(String subWord : subWords) {
							if(StringUtils.isNotEmpty(subWord)) {
								ssv = new SearchStringValue(subWord, condition);
								if(ssv.parse()) {
									toReturn.add(ssv);
								}
							}
						}
					} else {
						ssv = new SearchStringValue(word, condition);
						if(ssv.parse()) {
							toReturn.add(ssv);
						}
					}
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Checks OR before AND in enum order and returns defaultValue when the term ends with neither.
	 */
	protected Condition findCondition(String term, Condition defaultValue) {
		Condition toReturn = null;
		
		for(Condition c : Condition.values()) {
			if(ParsingUtils.endsWithIgnoreCaseTrim(term, " " + c.name())) {
				toReturn = c;
				break;
			}
		}
		
		if(toReturn == null) {
			toReturn = defaultValue;
		}
		
		return toReturn;
	}
	
	/**
	 * Example: "a*b=c" returns EQUALS, because EQUALS is checked first even though "*" appears
	 * earlier in the text.
	 */
	protected Operator findOperator(String term) {
		Operator toReturn = null;
		for(Operator operator : Operator.values()) {
			if(StringUtils.contains(term, operator.token)) {
				toReturn = operator;
				break;
			}
		}
		return toReturn;
	}
	
	
	public void add(SearchValue searchValue) {
		if(searchValue != null) {
			this.searchValues.add(searchValue);
		}
	}
	
	public String getField() {
		return field;
	}
	
	public void setField(String field) {
		this.field = field;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	public void setOperator(Operator operator) {
		this.operator = operator;
	}
	
	public List<SearchValue> getSearchValues() {
		return searchValues;
	}
	
	public void setSearchValues(List<SearchValue> searchValues) {
		if(searchValues != null) {
			this.searchValues = searchValues;
		}
	}
	
	public Condition getCondition() {
		return condition;
	}
	
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	/**
	 * Example: field "title", EQUALS, values cat (OR) and dog (AND) give "Title Equals 'Cat or
	 * Dog'"; the last value's condition is never printed.
	 */
	public String getDescription() {
		StringBuilder description = new StringBuilder();
		if(StringUtils.isNotEmpty(this.getField())) {
			description.append(StringUtils.capitalize(this.getField()));
		}
		else {
			description.append("All Fields");
		}
		description.append(" " + this.getOperator().getDisplayName());
		if(!CollectionUtils.isEmpty(searchValues)) {
			description.append(" '");
			for(int i=0; i<searchValues.size(); i++) {
				SearchValue value = searchValues.get(i);
				if(value != null) {
					if(i!=0) {
						description.append(" ");
					}
					description.append(StringUtils.capitalize(value.getValue()));
					if(i!=searchValues.size()-1) {
						description.append(" " + value.getCondition().getDisplayName());
					}
				}
			}
			description.append("'");
		}
		return description.toString();
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	

	@Override
	public String toString() {
		// Returns the last term passed to parse, or null when parse was never called.
		return term;
	}
}
