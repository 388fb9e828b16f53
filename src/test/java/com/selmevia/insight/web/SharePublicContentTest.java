/*
 * Exercises the share endpoint through WebTestSupport's dispatcher. After the distributed content
 * is published, a request with the listed dcid/dcpw pair gets a zip that contains the descriptor
 * and index files. A wrong dcpw gets 404 with no "folder" model entry. Both cases resolve to the
 * same view name.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.TestSupport;

import java.util.Set;

import org.junit.Test;

/**
 * The share URL answers the published lunaContent.zip to an installation listed in the
 * settings (dcid1/dcpw1 of the seed), and 404 to an unknown pair.
 */
public class SharePublicContentTest extends WebTestSupport {

	/**
	 * Only dcpw differs from the second test's query, so the 404 there depends on the password
	 * alone.
	 */
	private static final String SHARE = "/share/publicContent?dcid=DEMO&dcpw=c7e1d2b4-8a3f-4c6e-b5d9-2f0a1e6c9b84";

	@Test
	public void listedInstallationGetsThePublishedZip() throws Exception {
		insight().publishDistributedContent();

		get(SHARE);

		assertEquals("requestPublicContentView", viewName());
		assertEquals(200, response.getStatus());
		assertEquals("application/zip", response.getContentType());
		// Passing the entry names as the assertion message lists every entry when an expected one
		// is missing.
		Set<String> names = TestSupport.unzip(response.getContentAsByteArray()).keySet();
		assertTrue(names.toString(), names.contains("contentDistribution/1Descriptor.xml"));
		assertTrue(names.toString(), names.contains("contentDistribution/index/segments.gen"));
	}

	@Test
	public void unknownPairIsNotFound() throws Exception {
		get("/share/publicContent?dcid=DEMO&dcpw=wrong");

		assertEquals("requestPublicContentView", viewName());
		assertNull(model("folder"));
		assertEquals(404, response.getStatus());
		// A JSP view would leave its path here, so null means no page was rendered for the 404.
		assertNull(response.getIncludedUrl());
	}
}
