/*
 * Runs PublishPublicContent on a fresh data folder, with no IndexGenerator run first, and unpacks
 * lunaContent.zip into a temporary folder. The descriptor is then loaded as a Spring context to
 * read the shared collection, and the packaged index is read into memory to list its item ids.
 */
package com.selmevia.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.cmd.PublishPublicContent;
import com.selmevia.insight.core.domain.ContentDistributionDescriptor;
import com.selmevia.insight.core.domain.SharedMediaCollection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * PublishPublicContent as the README starts it: lunaContent.zip in the content-distribution folder holds the
 * descriptor of the collection the content-distribution user may see and one index of its items.
 */
public class PublishPublicContentTest {

	@Test
	public void publishWritesTheDescriptorsAndTheIndexIntoLunaContentZip() throws Exception {
		TestSupport.freshDataDir();
		PublishPublicContent.main(new String[] { TestSupport.APPLICATION_CONTEXT });

		// unzip keeps the entry order. The entries are written to disk because both the Spring
		// context and RAMDirectory read from files.
		Map<String, byte[]> zip = TestSupport.unzip(Files.readAllBytes(new File(TestSupport.setting("contentDistribution.dir"), "lunaContent.zip").toPath()));
		File out = Files.createTempDirectory("published").toFile();
		List<String> names = new ArrayList<String>(zip.keySet());
		for (String name : names) {
			File f = new File(out, name);
			// Entry names include their folders, so the parent folders are made first.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), zip.get(name));
		}
		assertTrue(names.toString(), names.contains("contentDistribution/1Descriptor.xml"));
		// Entries under contentDistribution/ minus those under contentDistribution/index/ leave
		// the non-index files; for example, a descriptor plus two index files give 3 - 2 = 1,
		// exactly one descriptor.
		assertEquals(names.toString(), 1, countStartingWith(names, "contentDistribution/") - countStartingWith(names, "contentDistribution/index/"));

		// the descriptor is a Spring bean file whose bean "contentDescriptor" is the shared collection
		FileSystemXmlApplicationContext descriptor = new FileSystemXmlApplicationContext(
				"file:" + new File(out, "contentDistribution/1Descriptor.xml").getAbsolutePath());
		try {
			SharedMediaCollection smc = descriptor.getBean("contentDescriptor", ContentDistributionDescriptor.class).getSharedMediaCollection();
			assertEquals("DEMO-1-1", smc.getId());
			assertEquals("Demo Collection", smc.getCollectionName());
			assertEquals("Three placeholder pictures: a rose, a harbour and a field.", smc.getExtendedCollectionProperties().getIntroductionText());
			// The shared collection carries its three preview fields.
			assertEquals(3, smc.getPreviewMediaFields().size());
		} finally {
			descriptor.close();
		}

		assertEquals("[DEMO-1-1-1-101, DEMO-1-1-2-102, DEMO-1-1-3-103]",
				TestSupport.indexIds(IndexReader.open(new RAMDirectory(new File(out, "contentDistribution/index")))));
	}

	/**
	 * This is a prefix match, so names under contentDistribution/index/ also count for
	 * contentDistribution/.
	 */
	private static int countStartingWith(List<String> names, String prefix) {
		int count = 0;
		for (String name : names) {
			if (name.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}
}
