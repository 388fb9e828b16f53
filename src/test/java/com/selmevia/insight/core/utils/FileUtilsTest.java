/*
 * Writes a small zip holding a file under a folder that has no entry of its own and whose name
 * contains a dot, plus a bare two-level folder entry. It then checks that FileUtils.unzipFile
 * recreates both inside the target directory.
 */
package com.selmevia.insight.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Unzipping as FetchExternalPublicContent does, of archives without entries for their folders.
 */
public class FileUtilsTest {

	@Test
	public void unzipCreatesMissingFoldersNamedWithADotOrTwoLevelsDeep() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "content.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("v1.2/notes.txt"));
			out.write("notes".getBytes("UTF-8"));
			// An entry name ending in / is a directory entry with no data.
			out.putNextEntry(new ZipEntry("empty/folder/"));
		}
		FileUtils.unzipFile(zip, dir);
		assertEquals("notes", new String(Files.readAllBytes(new File(dir, "v1.2/notes.txt").toPath()), "UTF-8"));
		assertTrue(new File(dir, "empty/folder").isDirectory());
	}
}
