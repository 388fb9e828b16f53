package com.selmevia.insight;

import static org.junit.Assert.assertEquals;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.W4Facets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.index.IndexReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * IndexGenerator on a fresh database with no index, then the back end's start and its search,
 * media and facets through the "insight" bean.
 */
public class IndexGeneratorTest {

	private static ConfigurableApplicationContext ctx;
	private static InsightFacade insight;

	@BeforeClass
	public static void generateIndexAndStart() throws Exception {
		TestSupport.freshDataDir();
		TestSupport.runIndexGenerator();
		ctx = TestSupport.rootContext();
		insight = ctx.getBean("insight", InsightFacade.class);
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	private static MediaSearchResult find(String query) throws Exception {
		MediaSearchCriteria criteria = new MediaSearchCriteria();
		List<MediaCollection> collections = new ArrayList<MediaCollection>();
		collections.add(insight.getMediaCollection("DEMO-1-1"));
		if (query == null) {
			criteria.findAllMedia(collections);
		} else {
			criteria.parse(query, collections);
		}
		criteria.setMediaFields(insight.getMediaFields(criteria.getCollectionLimit()));
		return insight.findMedia(criteria, 0, 10);
	}

	@Test
	public void indexGeneratorIndexesEverySeededItem() throws Exception {
		IndexReader reader = IndexReader.open(TestSupport.setting("index.search.dir"));
		assertEquals(3, reader.numDocs());
		assertEquals("[DEMO-1-1-1-101, DEMO-1-1-2-102, DEMO-1-1-3-103]", TestSupport.indexIds(reader));
	}

	@Test
	public void findMediaFindsTheItemWithAWordOfItsTitleOnly() throws Exception {
		List<Result> results = find("harbour").getResults();
		assertEquals(1, results.size());
		assertEquals("DEMO-1-1-2-102", results.get(0).getIdentity());
	}

	@Test
	public void getMediaGivesTheImageUrlsAndFieldValues() {
		Media media = insight.getMedia(insight.authenticate("127.0.0.1").getCredentials(), "DEMO-1-1-1-101", true);
		assertEquals("http://localhost:8080/insight/images/demo/rose-0.jpg", media.getUrlSize0());
		assertEquals("http://localhost:8080/insight/images/demo/rose-2.jpg", media.getUrlSize2());
		Map<String, Object> values = new HashMap<String, Object>();
		for (Object value : media.getFieldValues()) {
			MediaFieldValue mfv = (MediaFieldValue) value;
			values.put(mfv.getField().getDisplayName(), mfv.getValue());
		}
		assertEquals("Red Rose", values.get("Title"));
		assertEquals("Anna Berg", values.get("Creator"));
		assertEquals("Paris; France", values.get("Place"));
		assertEquals("192 x 144", values.get("Image Size"));
	}

	@Test
	public void getMediaFacetsCountsTheSeededValues() throws Exception {
		W4Facets facets = (W4Facets) insight.getMediaFacets(find(null), FacetComparator.Sort.BY_COUNT, FacetComparator.SortOrder.DESC);
		assertEquals("{Anna Berg=2, Carl Holm=1}", counts(facets.getWho()));
		assertEquals("{Boats=1, Flowers=1, Landscapes=1}", counts(facets.getWhat()));
		assertEquals("{Arles=1, France=2, Norway=1, Oslo=1, Paris=1}", counts(facets.getWhere()));
		assertEquals("{1901=2, 1905=1}", counts(facets.getWhen()));
	}

	private static String counts(List<Facet> facets) {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (Facet f : facets) {
			counts.put(f.getValue(), f.getCount());
		}
		return counts.toString();
	}
}
