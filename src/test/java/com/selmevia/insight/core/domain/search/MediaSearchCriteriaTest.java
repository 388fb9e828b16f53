/*
 * Parses search strings into MediaSearchCriteria against a one-collection fixture and checks the
 * Lucene query text that LuceneSearchCriteriaParser makes from them. Each case builds the
 * collection and hands its fields to the criteria. It then calls parse with the collection list,
 * and only after that calls the parser's shared instance, whose toString output the assertions
 * search for fragments. Other cases cover connectors between words, an empty trailing term,
 * parsing from many threads, a group search's limit and a missing collection list.
 */
package com.selmevia.insight.core.domain.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchCriteriaParser;

/**
 * A query with who/what/where/when terms, parsed by MediaSearchCriteria and turned into a Lucene
 * query by LuceneSearchCriteriaParser, as the search pages do.
 */
public class MediaSearchCriteriaTest {

	/**
	 * The creator field is typed WHO and title has no W4 type; the first test relies on that split
	 * to send who= and title= terms different ways.
	 */
	private MediaCollection collection() {
		MediaField creator = new MediaField();
		creator.setFieldName("creator");
		creator.setW4Type("WHO");
		MediaField title = new MediaField();
		title.setFieldName("title");
		MediaCollection mc = new MediaCollection();
		mc.setId("INSIGHT-1-1");
		mc.setInstitutionId("INSIGHT");
		mc.setAbbreviatedName("demo");
		mc.setMediaFields(Arrays.asList(creator, title));
		return mc;
	}

	@Test
	public void w4TermsAreKeptApartAndFieldTermsBecomeTheLuceneQuery() throws Exception {
		MediaCollection mc = collection();
		MediaSearchCriteria criteria = new MediaSearchCriteria();
		criteria.setMediaFields(mc.getMediaFields());
		criteria.parse("who=Monet title=garden", Arrays.asList(mc));

		// the who term is kept apart (the facets narrow by it); the title term goes to Lucene
		List<W4SearchFieldValue> w4 = criteria.getW4SearchFieldValue();
		assertEquals(1, w4.size());
		assertEquals(MediaField.W4Type.WHO, w4.get(0).getW4Field());
		assertEquals("Monet", w4.get(0).getSearchValues().get(0).getValue());
		List<SearchFieldValue> values = criteria.getSearchFieldValues();
		assertEquals(1, values.size());
		assertFalse(values.get(0) instanceof W4SearchFieldValue);

		String query = LuceneSearchCriteriaParser.getInstance().parse(criteria).toString();
		assertTrue(query, query.contains("title:garden"));
		assertFalse(query, query.contains("monet"));
		// The query must also carry something of the collection, whose ids contain INSIGHT; the
		// check ignores case.
		assertTrue(query, query.toLowerCase().contains("insight"));
	}

	private String luceneQuery(String q) throws Exception {
		MediaCollection mc = collection();
		MediaSearchCriteria criteria = new MediaSearchCriteria();
		criteria.setMediaFields(mc.getMediaFields());
		criteria.parse(q, Arrays.asList(mc));
		return LuceneSearchCriteriaParser.getInstance().parse(criteria).toString();
	}

	@Test
	public void wordsJoinWithAndUnlessOrStandsBetweenThem() throws Exception {
		String query = luceneQuery("rose harbor");
		// In Lucene's query text a leading + marks a required clause, so two plain words must both
		// match; OR instead groups them as optional clauses in parentheses.
		assertTrue(query, query.contains("+simpleSearchField:rose +simpleSearchField:harbor"));
		query = luceneQuery("rose OR harbor");
		assertTrue(query, query.contains("(simpleSearchField:rose simpleSearchField:harbor)"));
		// nor does a term's last word that ends in "or" join it to the next term with OR
		query = luceneQuery("title=actor title=rose");
		assertTrue(query, query.contains("+title:actor +title:rose"));
	}

	@Test
	public void aTermWithoutValuesAddsNoConnector() throws Exception {
		// The trailing = is a term with neither field nor value; the query must still hold the
		// title term.
		assertTrue(luceneQuery("title=rose =").contains("title:rose"));
	}

	@Test
	public void threadsParsingAtOnceEachGetTheirOwnQuery() throws Exception {
		final String[] queries = { "title=rose", "title=\"harbour at dawn\" OR creator=Berg" };
		// The expected texts come from a single-threaded run first. Then 400 tasks on 4 threads
		// alternate the two queries through the one shared parser instance, and each task reports
		// whether its own text matches.
		final String[] expected = { luceneQuery(queries[0]), luceneQuery(queries[1]) };
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 400; i++) {
			final int q = i % 2;
			runs.add(pool.submit(() -> expected[q].equals(luceneQuery(queries[q]))));
		}
		for (Future<Boolean> run : runs) {
			// get rethrows a task's exception, wrapped, so a failure inside a task also fails the
			// test.
			assertTrue(run.get());
		}
		pool.shutdown();
	}

	@Test
	public void aGroupSearchIsLimitedToTheGivenCollections() throws Exception {
		MediaCollection mc = collection();
		MediaSearchCriteria criteria = new MediaSearchCriteria();
		// An empty group is enough: the collections passed in become the criteria's collection
		// limit.
		criteria.findByMediaGroup(new MediaGroup(), Arrays.asList(mc));
		assertEquals(Arrays.asList(mc), criteria.getCollectionLimit());
	}

	@Test(expected = com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery.class)
	public void aQueryWithoutCollectionsIsInvalid() throws Exception {
		new MediaSearchCriteria().parse("who=Monet", null);
	}
}
