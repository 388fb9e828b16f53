/*
 * Declares a search result that also returns untyped lists of summary and preview field values.
 */
package com.selmevia.insight.core.domain.search;

import java.util.List;

public interface MediaResult extends Result {

	List getSummaryFieldValues();

	List getPreviewFieldValues();

}
