package com.selmevia.insight.core.search.facet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of facets.
 */
public class Facets {

	protected List<Facet> facets = new ArrayList<Facet>();
	protected FacetComparator comparator = new FacetComparator();

	public void add(Facet facet) {
		facets.add(facet);
	}

	/**
	 * Goes through add, so a subclass sees every facet.
	 */
	public void addAll(List<Facet> facets) {
		for (Facet facet : facets) {
			add(facet);
		}
	}

	public List<Facet> getFacets() {
		return facets;
	}

	public int getSize() {
		return facets.size();
	}

	/**
	 * Sorts in ascending order.
	 */
	public void sort(FacetComparator.Sort sort) {
		sort(sort, FacetComparator.SortOrder.ASC);
	}

	public void sort(FacetComparator.Sort sort, FacetComparator.SortOrder order) {
		comparator.setSort(sort);
		comparator.setSortOrder(order);
		Collections.sort(facets, comparator);
	}

}
