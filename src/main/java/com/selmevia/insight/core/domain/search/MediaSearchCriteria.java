/*
 * Turns a free-text query into search criteria: field terms, the collections to search, sort
 * fields, and an optional media group or list of specific ids. parse splits off a trailing
 * "Limit:" clause and resolves it through parseLimit. It then cuts the rest into terms at each
 * field operator with parseTerms. Each term is tried as a W4SearchFieldValue, then as a plain
 * SearchFieldValue, and add files it into one of two lists by its runtime type. Every entry point
 * runs parseLimit, which rejects an empty collection list. parseLimit appends to collectionLimit
 * and nothing here clears it, so a second call on the same instance adds to the first.
 */
package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MediaSearchCriteria {
	
	protected static final Log log = LogFactory.getLog(MediaSearchCriteria.class);
	
	protected static final String LIMIT_PREFIX = "Limit:";
	protected static final String REGEX_LIMIT_DEFINITION = LIMIT_PREFIX + ".*$";
	/**
	 * Case-insensitive and not anchored, so the first "Limit:" anywhere in the query takes
	 * everything after it as the limit clause.
	 */
	protected Pattern LIMIT_DEFINITION = Pattern.compile(REGEX_LIMIT_DEFINITION, Pattern.CASE_INSENSITIVE);

	/**
	 * Matches an optional run of name characters followed by exactly one of the operator tokens =,
	 * * or ^, as in "title=".
	 */
	protected static final String REGEX_OPERATOR_DEFINITION = "[a-zA-z0-9_]*[=\\*\\^]{1}";
	protected Pattern OPERATOR_DEFINITION = Pattern.compile(REGEX_OPERATOR_DEFINITION, Pattern.CASE_INSENSITIVE);
	
	protected List<MediaField> mediaFields;
	protected List<SearchFieldValue> fieldValues = new ArrayList<SearchFieldValue>();
	protected List<W4SearchFieldValue> w4FieldValues = new ArrayList<W4SearchFieldValue>();

	protected List<MediaCollection> collectionLimit;
	protected List<MediaField> sortFields = new ArrayList<MediaField>();
	protected String parsedQuery;
	
	protected MediaGroup mediaGroup;
	
	protected List specificMediaIds;
	
	public MediaSearchCriteria() {
		collectionLimit =  new ArrayList<MediaCollection>();
	}
	
	/**
	 * Sort fields keep the order in which they were added; null is ignored.
	 */
	public void addSortField(MediaField mediaField) {
		if(mediaField != null) {
			this.sortFields.add(mediaField);
		}
	}
	
	/**
	 * Routing by runtime type keeps W4 values apart so that each list holds only one kind.
	 */
	public void add(SearchFieldValue searchFieldValue) {
		if(searchFieldValue != null) {
			if(searchFieldValue instanceof W4SearchFieldValue) {
				this.w4FieldValues.add((W4SearchFieldValue)searchFieldValue);
			}
			else {
				this.fieldValues.add(searchFieldValue);
			}
		}
	}
	
	/**
	 * Unlike add, this puts every element into fieldValues whatever its runtime type.
	 */
	public void addAll(List<SearchFieldValue> searchFieldValues) {
		if(searchFieldValues != null) {
			this.fieldValues.addAll(searchFieldValues);
		}
	}
	
	public List<SearchFieldValue> getSearchFieldValues() {
		return fieldValues;
	}
	
	public List<W4SearchFieldValue> getW4SearchFieldValue() {
		return w4FieldValues;
	}
	
	public List<MediaField> getMediaFields() {
		return mediaFields;
	}
	
	/**
	 * Returns the first field whose name matches ignoring case, or null when the name is empty, no
	 * fields are set or nothing matches.
	 */
	public MediaField getMediaField(String fieldName) {
		if(StringUtils.isNotEmpty(fieldName) && CollectionUtils.isNotEmpty(mediaFields)) {
			for(MediaField mf : mediaFields) {
				if(mf != null && StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName)) {
					return mf;
				}
			}
		}
		return null;
	}
	
	public void setMediaFields(List<MediaField> mediaFields) {
		this.mediaFields = mediaFields;
	}
	
	public List<MediaField> getSortFields() {
		return sortFields;
	}
	
	public List<MediaCollection> getCollectionLimit() {
		return collectionLimit;
	}
	
	/**
	 * Once any parse or find method has succeeded, collectionLimit is non-empty, so this then
	 * returns false even with no field terms.
	 */
	public boolean isEmpty() {
		if(CollectionUtils.isEmpty(fieldValues) && CollectionUtils.isEmpty(w4FieldValues)
				&& CollectionUtils.isEmpty(collectionLimit)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Searches all of the given collections, without a collection limit.
	 * 
	 * @throws InvalidSearchQuery if no collections are given
	 */
	public void findAllMedia(List<MediaCollection> collections) throws InvalidSearchQuery {	
		// A null limit skips the name lookup, so parseLimit falls through to adding every given
		// collection.
		parseLimit(null, collections);
	}
	
	public void findAllMedia(MediaCollection mc) throws InvalidSearchQuery {
		List<MediaCollection> collections = new ArrayList<MediaCollection>();
		if(mc != null) {
			collections.add(mc);
		}
		
		findAllMedia(collections);
	}
	
	public void findSpecificMedia(List ids, List<MediaCollection> collections) throws InvalidSearchQuery {
		// Replaces any earlier id list with a fresh copy, which stays empty when ids is null or
		// empty.
		this.specificMediaIds = new ArrayList();
		
		if(CollectionUtils.isNotEmpty(ids)) {
			this.specificMediaIds.addAll(ids);	
		}

		findAllMedia(collections);
	}
	
	public void findByMediaGroup(MediaGroup mediaGroup, List<MediaCollection> collections) throws InvalidSearchQuery {
		if(mediaGroup == null) {
			// This check runs before the collections are validated, so a null group is reported
			// even when collections is also empty.
			throw new InvalidSearchQuery("Media group cannot be null!");
		}
		this.mediaGroup = mediaGroup;
		
		findAllMedia(collections);
	}
	
	public void parse(String query, List<MediaCollection> collections) throws InvalidSearchQuery {
		if(StringUtils.isNotEmpty(query)) {
			// Stores the untrimmed query for toString before any parsing changes it.
			this.parsedQuery = query;
			query = StringUtils.trim(query);
			
			/* analyze and split out collection limit */
			String limit = "";
			Matcher matcher = LIMIT_DEFINITION.matcher(query);
			if(matcher.find()) {
				// Example: "title=cat Limit: Books, 12" gives the limit "Limit: Books, 12" and
				// leaves "title=cat" as the query.
				limit = query.substring(matcher.start(), matcher.end());
				query = query.substring(0, matcher.start()).trim();
			}
			// Called even when no limit was found; the empty limit matches no collection, so every
			// collection ends up in the limit.
			parseLimit(limit, collections);
			
			List<String> terms = parseTerms(query);
			for(String term : terms) {
				if(StringUtils.isNotEmpty(term)) {
					SearchFieldValue sfv = new W4SearchFieldValue();
					// The W4 form is tried first, so any term it accepts never reaches the plain
					// parser; a term both reject is dropped without error.
					if(!sfv.parse(term)) {
						sfv = new SearchFieldValue();
						if(!sfv.parse(term)) {
							sfv = null;
						}
					}
					
					if(sfv != null) {
						this.add(sfv);
					}
				}
			}
			
		}
	}
	
	/**
	 * Example: "title=cat author*smith" matches "title=" at 0 and "author*" at 10, giving
	 * "title=cat " and "author*smith". Text before the first operator, such as a bare "cat",
	 * becomes its own term.
	 */
	private List<String> parseTerms(String query) {
		List<String> terms = new ArrayList<String>();
		if(query != null) {
			/* split the query before each field operator */
			Matcher matcher = OPERATOR_DEFINITION.matcher(query);
			int lastStart = 0;
			while(matcher.find()) {
				// Skips the empty piece produced when a match starts at the current cut point,
				// such as a match at the very start of the query.
				if(lastStart < matcher.start()) {
					String currentMatch = query.substring(lastStart, matcher.start());
					terms.add(currentMatch);
				}
				lastStart = matcher.start();
			}
			
			String currentMatch = query.substring(lastStart, query.length());
			terms.add(currentMatch);
		}
		return terms;
	}
	
	private void parseLimit(String limit, List<MediaCollection> collections) throws InvalidSearchQuery {
		if(CollectionUtils.isEmpty(collections)) {
			throw new InvalidSearchQuery("Must contain at least one Media Collection to search from!");
		}
		else {
			if(limit != null) {
				// After the prefix is removed, each comma-separated name is stripped and looked
				// up; names that match no collection are only logged.
				limit = ParsingUtils.removePrefixIgnoreCaseTrim(limit, LIMIT_PREFIX);
				String[] split = limit.split(",");
				
				for(String s: split) {
					MediaCollection c = getMediaCollection(StringUtils.strip(s), collections);
					if(c != null) {
						this.collectionLimit.add(c);
					}
					else {
						if(log.isInfoEnabled()) {
							log.info("Unable to locate collection [" + s + "]");
						}
					}
				}	
			}
		}
		
		/* if no collections in limit, then add ALL collections */
		if(CollectionUtils.isEmpty(this.collectionLimit) && collections != null) {
			this.collectionLimit.addAll(collections);
		}
	}
	
	/**
	 * Compares ignoring case against the collection name, the abbreviated name and the id, and
	 * returns the first match in list order.
	 */
	private MediaCollection getMediaCollection(String value, List<MediaCollection> collections) {
		MediaCollection toReturn = null;
		for(MediaCollection c : collections) {
			if((c != null && (value.equalsIgnoreCase(c.getCollectionName()) || value.equalsIgnoreCase(c.getAbbreviatedName())))
					|| value.equalsIgnoreCase(c.getId())) {
				toReturn = c;
				break;
			}
		}
		return toReturn;
	}
	
	public String getDescription() {
		StringBuilder result = new StringBuilder();
		result.append("Search Results: ");
		// The W4 values are described only when at least one plain field value exists.
		if(!CollectionUtils.isEmpty(this.fieldValues)) {
			List<SearchFieldValue> sfvs = new ArrayList<SearchFieldValue>();
			sfvs.addAll(this.fieldValues);
			sfvs.addAll(this.w4FieldValues);
			
			for(SearchFieldValue sfv : sfvs) {
				result.append(sfv.getDescription());
				// Each value is followed by its own condition as the joining word, except when it
				// equals the last value in the list.
				if(!sfv.equals(sfvs.get(sfvs.size()-1))) {
					result.append(" " + sfv.getCondition().getDisplayName() + " ");
				}
			}
		}
		return result.toString();
	}
	
	@Override
	public String toString() {
		// Null until parse has been given a non-empty query.
		return parsedQuery;
	}

	public MediaGroup getMediaGroup() {
		return mediaGroup;
	}
	
	public List getSpecificMediaIds() {
		return specificMediaIds;
	}
}
