/*
 * Keeps each added facet in the inherited store and also files it into one of four lists by its
 * type, so callers can read the facets grouped as who, what, where and when; sort reorders those
 * four lists with the inherited comparator.
 */
package com.selmevia.insight.core.search.facet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class W4Facets extends Facets {

	protected List<Facet> who = new ArrayList<Facet>();
	protected List<Facet> what = new ArrayList<Facet>();
	protected List<Facet> where = new ArrayList<Facet>();
	protected List<Facet> when = new ArrayList<Facet>();

	@Override
	public void add(Facet facet) {
		// The parent receives every facet, null included, before the type lists are filled.
		super.add(facet);
		if (facet != null) {
			switch (facet.type) {
			case WHO:
				who.add(facet);
				break;
			case WHAT:
				what.add(facet);
				break;
			case WHERE:
				where.add(facet);
				break;
			case WHEN:
				when.add(facet);
				break;
			// Facets of any other type stay only in the parent's store.
			default:
				break;
			}
		}
	}

	public List<Facet> getWhat() {
		return what;
	}

	public List<Facet> getWhen() {
		return when;
	}

	public List<Facet> getWhere() {
		return where;
	}

	public List<Facet> getWho() {
		return who;
	}

	@Override
	public void sort(FacetComparator.Sort sort, FacetComparator.SortOrder order) {
		// The parent's sort is not called, so only the four type lists are reordered.
		comparator.setSort(sort);
		comparator.setSortOrder(order);

		Collections.sort(who, comparator);
		Collections.sort(what, comparator);
		Collections.sort(where, comparator);
		Collections.sort(when, comparator);
	}

}
