/*
 * Builds pairs of separately made items that must count as equal: media fields whose names differ
 * only in case, slides and slide images sharing an id, and search results sharing an id attribute.
 * Each pair must be equal and hash alike.
 */
package com.selmevia.insight.core.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selmevia.insight.core.domain.search.lucene.LuceneResult;

import org.junit.Test;

/**
 * Items that are equal give the same hash code, so hash sets and maps find them.
 */
public class EqualsAndHashCodeTest {

	@Test
	public void equalItemsHashAlike() {
		MediaField title = new MediaField(), upper = new MediaField();
		title.setFieldName("title");
		upper.setFieldName("TITLE");
		Slide slide = new Slide(), sameSlide = new Slide();
		slide.setId(7);
		sameSlide.setId(7);
		SlideImage image = new SlideImage(), sameImage = new SlideImage();
		image.setId(7);
		sameImage.setId(7);
		// The two results are built with different numbers, 1 and 2, and must still be equal
		// through their shared id attribute.
		LuceneResult result = new LuceneResult(1), sameResult = new LuceneResult(2);
		result.putAttribute("id", "DEMO-1-1-1-101");
		sameResult.putAttribute("id", "DEMO-1-1-1-101");
		// a result without an id
		assertFalse(new LuceneResult().equals(result));
		for (Object[] pair : new Object[][] { { title, upper }, { slide, sameSlide }, { image, sameImage }, { result, sameResult } }) {
			assertEquals(pair[0], pair[1]);
			assertEquals(pair[0].hashCode(), pair[1].hashCode());
		}
	}
}
