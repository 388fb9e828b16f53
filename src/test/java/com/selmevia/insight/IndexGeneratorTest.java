/*
 * Runs IndexGenerator once on a fresh data folder with no index, then checks that the search index
 * holds exactly the three seeded DEMO-1-1 items, both by document count and by their sorted ids.
 */
package com.selmevia.insight;

import static org.junit.Assert.assertEquals;

import org.apache.lucene.index.IndexReader;
import org.junit.Test;

/**
 * IndexGenerator on a fresh database with no index.
 */
public class IndexGeneratorTest {

	@Test
	public void indexGeneratorIndexesEverySeededItem() throws Exception {
		TestSupport.freshDataDir();
		TestSupport.runIndexGenerator();
		IndexReader reader = IndexReader.open(TestSupport.setting("index.search.dir"));
		assertEquals(3, reader.numDocs());
		assertEquals("[DEMO-1-1-1-101, DEMO-1-1-2-102, DEMO-1-1-3-103]", TestSupport.indexIds(reader));
	}
}
