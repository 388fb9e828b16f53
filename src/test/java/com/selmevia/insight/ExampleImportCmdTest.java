/*
 * Runs the ExampleImportCmd command twice on a fresh data folder while capturing standard output.
 * It then opens the collection's index folder under index.dir and checks that it holds a single
 * document with the sample's id and title.
 */
package com.selmevia.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.cmd.ExampleImportCmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.lucene.index.IndexReader;
import org.junit.Test;

/**
 * ExampleImportCmd, started as the README says: its sample item lands in its collection's index,
 * once however often the command runs.
 */
public class ExampleImportCmdTest {

	@Test
	public void savesTheSampleItemIntoTheIndexOfItsCollection() throws Exception {
		TestSupport.freshDataDir();
		// System.out is restored in the finally block, so later output goes to the console even if
		// the command throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ExampleImportCmd.main(new String[] { TestSupport.APPLICATION_CONTEXT });
			ExampleImportCmd.main(new String[] { TestSupport.APPLICATION_CONTEXT });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("ActionResponse[SUCCESS]"));

		IndexReader reader = IndexReader.open(new File(TestSupport.setting("index.dir"), "77-10"));
		try {
			// One document after two runs shows that the second save replaced the item rather than
			// adding a copy.
			assertEquals(1, reader.numDocs());
			assertEquals("SAMPLE-8-1-1-22222", reader.document(0).get("id"));
			assertEquals("Luna Title", reader.document(0).get("displayTitle"));
		} finally {
			reader.close();
		}
	}
}
