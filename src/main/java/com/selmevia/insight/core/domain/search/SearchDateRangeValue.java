/*
 * Reads a search value as one date or a "start...end" range and stores the bounds in start and
 * end. parse splits on the delimiter and sends each side to parseDate. parseDate turns a bare
 * four-digit year into the first or last day of that year; other text is tried against
 * DATE_PATTERNS. Any parse failure makes parse return false.
 */
package com.selmevia.insight.core.domain.search;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;

public class SearchDateRangeValue extends SearchValue {

	/**
	 * Three literal dots, escaped for use as a regex.
	 */
	protected static final String RANGE_DELIMIETER_REGEX = "\\.\\.\\.";
	
	protected static final String[] DATE_PATTERNS = new String[] {
		"MM/dd/yyyy",
		"dd MMM yyyy",
		"MM/dd/yyyy HH:mm:ss",
		"MM/dd/yyyy hh:mm:ss aa",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd hh:mm:ss aa"
		};
	
	protected Date start;
	protected Date end;
	
	public SearchDateRangeValue(String value, SearchFieldValue.Condition condition) {
		super(value, condition);
	}
	
	public SearchDateRangeValue(String value) {
		super(value);
	}
	
	@Override
	public boolean parse() {
		boolean success = false;
		if(StringUtils.isNotEmpty(value)) {
			// Example: "2001...2003" gives start on January 1, 2001 and end on December 31, 2003.
			// Text with two or more delimiters yields three or more parts and is logged and
			// rejected.
			String[] split = StringUtils.strip(value).split(RANGE_DELIMIETER_REGEX);
			try {
				if(split.length == 1) {
					this.start = parseDate(StringUtils.strip(split[0]), true);
					// For non-year text parseDate ignores the start flag, so a single full date
					// gives identical start and end instants.
					this.end = parseDate(StringUtils.strip(split[0]), false);
					success = true;
				}
				else if(split.length == 2) {
					this.start = parseDate(StringUtils.strip(split[0]), true);
					this.end = parseDate(StringUtils.strip(split[1]), false);
					success = true;
				}
				else {
					if(log.isInfoEnabled()) {
						log.info("Unable to parse date range: [" + value + "]");
					}
				}	
			}
			catch(ParseException e) {
				success = false;
			}
		}
		return success;
	}
	
	public Date parseDate(String value, boolean start) throws ParseException {
		Date toReturn = null;
		if(value != null) {
			try {
				/* explicitly handle year, load into a Date... */
				if(value.length() == 4 && NumberUtils.isNumber(value)) {
					int year = NumberUtils.toInt(value);
					int month = start ? Calendar.JANUARY : Calendar.DECEMBER;
					int day = start ? 1 : 31;
					Calendar cal = Calendar.getInstance();
					// Calendar.getInstance holds the current time, and set(year, month, day)
					// leaves the hour, minute and second unchanged. The year bounds therefore
					// carry the time of day of the call.
					cal.set(year, month, day);
					toReturn = cal.getTime();
				} else {
					// DateUtils tries the patterns in array order and throws ParseException when
					// none match.
					toReturn = DateUtils.parseDate(value, DATE_PATTERNS);
				}
			} catch (ParseException e) {
				if(log.isInfoEnabled()) {
					log.info("Unable to parse date: [" + value + "]");
				}
				throw e;
			}
		}
		return toReturn;
	}
	
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}
	public Date getStart() {
		return start;
	}
	public void setStart(Date start) {
		this.start = start;
	}
	
	
}
