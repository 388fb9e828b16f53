package com.selmevia.insight.core.domain.search;

/**
 * One search hit, known by its identity.
 */
public interface Result {

	Object getIdentity();

}
