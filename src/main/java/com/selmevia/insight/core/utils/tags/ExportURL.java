/*
 * Prints an export link whose target depends on the type of object given to setValue. setValue
 * clears all four fields and keeps at most one. constructUrl checks them in a fixed order, picks
 * an export page from MessageManager, and appends one parameter to the application context plus
 * that page. Unlike the other link tags here, no scheme-host prefix is added.
 */
package com.selmevia.insight.core.utils.tags;

import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.MessageManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class ExportURL extends BaseURLTag {

	protected MediaGroup group = null;

	protected String query = null;

	protected LunaMedia lunaMedia = null;
	
	protected ExternalMedia extMedia = null;
	
	@Override
	protected String constructUrl() {
		String appContext = getApplicationContext();
		HttpServletRequest request = getRequest();
		String page;
		// Checked in order: group, external media, Luna media, then query. The first non-null one
		// decides both the export page and the parameter name.
		if (group != null) {
			// A group exports through the group page, with its id as mgid.
			page = MessageManager.getMessage(MessageManager.MessageKeys.EXPORT_GROUP_URL,request);
			return UrlUtils.appendParameter(appContext + page, "mgid", group.getId());
		} else if (extMedia != null) {
			page = MessageManager.getMessage(MessageManager.MessageKeys.EXPORT_DETAIL_URL,request);
			return UrlUtils.appendParameter(appContext + page, "mid", extMedia.getMediaId());
		} else if (lunaMedia != null) {
			// Luna media and external media share the detail export page and the mid parameter.
			// Only the source of the id differs.
			page = MessageManager.getMessage(MessageManager.MessageKeys.EXPORT_DETAIL_URL,request);
			return UrlUtils.appendParameter(appContext + page, "mid", lunaMedia.getId());
		} else if (!StringUtils.isEmpty(query)) {
			page = MessageManager.getMessage(MessageManager.MessageKeys.EXPORT_SEARCH_URL,request);
			return UrlUtils.appendParameter(appContext + page, "q", query);
		}
		// With nothing set, null is returned, and JspWriter.print writes it as the text null.
		return null;
	}
	
	public void setValue(Object value) {
		// Every field is cleared, so no value of an earlier use of the tag carries over. Values of
		// other types leave all of them null.
		group = null;
		query = null;
		lunaMedia = null;
		extMedia = null;
		// A null value matches no instanceof test, so every field stays cleared.
		if (value instanceof MediaGroup) {
			this.group = (MediaGroup) value;
		} else if (value instanceof String) {
			this.query = (String) value;
		} else if (value instanceof LunaMedia) {
			this.lunaMedia = (LunaMedia) value;
		} else if (value instanceof ExternalMedia) {
			this.extMedia = (ExternalMedia) value;
		}
	}

}
