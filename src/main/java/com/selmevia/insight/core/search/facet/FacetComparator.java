package com.selmevia.insight.core.search.facet;

import java.util.Comparator;

/**
 * Orders facets by count or by value (ignoring case), ascending or descending. Null facets and
 * null values come first in ascending order.
 */
public class FacetComparator implements Comparator<Facet> {

	public enum Sort {
		BY_COUNT, BY_VALUE
	}

	public enum SortOrder {
		ASC, DESC
	}

	protected Sort sort = Sort.BY_VALUE;
	protected SortOrder sortOrder = SortOrder.ASC;

	public int compare(Facet f1, Facet f2) {
		int result;
		if (f1 == null || f2 == null) {
			result = (f1 == null ? 0 : 1) - (f2 == null ? 0 : 1);
		} else if (sort == Sort.BY_COUNT) {
			result = f1.getCount() < f2.getCount() ? -1 : (f1.getCount() == f2.getCount() ? 0 : 1);
		} else if (f1.getValue() == null || f2.getValue() == null) {
			result = (f1.getValue() == null ? 0 : 1) - (f2.getValue() == null ? 0 : 1);
		} else {
			result = f1.getValue().compareToIgnoreCase(f2.getValue());
		}
		return sortOrder == SortOrder.DESC ? -result : result;
	}

	public void setSort(Sort sort) {
		this.sort = sort;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

}
