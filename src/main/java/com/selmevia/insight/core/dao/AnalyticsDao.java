/*
 * Data-access contract for writing a site map from a list of collections, a search result, facets
 * and a message source, where implementations may fail with SQL or I/O errors.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.search.facet.W4Facets;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.springframework.context.MessageSource;

public interface AnalyticsDao {

  void generateSiteMap(List<MediaCollection> collections, MediaSearchResult searchResult, W4Facets facets, MessageSource messageSource) throws SQLException, IOException;
}
