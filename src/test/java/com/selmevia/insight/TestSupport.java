package com.selmevia.insight;

import com.selmevia.insight.cmd.IndexGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.lucene.index.IndexReader;
import org.h2.tools.RunScript;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * What the tests share: a fresh data folder with the shipped schema and seed loaded, the root
 * context from the real applicationContext.xml, and the IndexGenerator command.
 */
public class TestSupport {

	public static final String APPLICATION_CONTEXT = "src/main/webapp/WEB-INF/applicationContext.xml";

	/**
	 * Points data.dir (and so every folder and the database of the settings) at a new temporary
	 * folder and loads schema.sql and seed.sql into its database.
	 */
	public static File freshDataDir() throws Exception {
		File dir = Files.createTempDirectory("insight-test").toFile();
		System.setProperty("data.dir", dir.getAbsolutePath());
		try (Connection connection = connect()) {
			for (String script : new String[] { "sql/schema.sql", "sql/seed.sql" }) {
				try (Reader reader = new InputStreamReader(TestSupport.class.getClassLoader().getResourceAsStream(script), "UTF-8")) {
					RunScript.execute(connection, reader);
				}
			}
		}
		return dir;
	}

	/** A connection to the database of the settings. */
	public static Connection connect() throws Exception {
		return DriverManager.getConnection(setting("jdbc.url"), setting("jdbc.username"), setting("jdbc.password"));
	}

	/** A value of insight.properties as the placeholder configurer resolves it. */
	public static String setting(String name) throws Exception {
		final Properties settings = PropertiesLoaderUtils.loadAllProperties("insight.properties");
		return new PropertyPlaceholderHelper("${", "}").replacePlaceholders("${" + name + "}", new PropertyPlaceholderHelper.PlaceholderResolver() {
			public String resolvePlaceholder(String key) {
				return System.getProperty(key, settings.getProperty(key));
			}
		});
	}

	/** The root context, as the web application and the commands load it. */
	public static ConfigurableApplicationContext rootContext() {
		return new FileSystemXmlApplicationContext("file:" + APPLICATION_CONTEXT);
	}

	/** Runs the IndexGenerator command as the README starts it. */
	public static void runIndexGenerator() throws Exception {
		IndexGenerator.main(new String[] { APPLICATION_CONTEXT });
	}

	/** The sorted ids of the items of an index; closes the reader. */
	public static String indexIds(IndexReader reader) throws Exception {
		try {
			TreeSet<String> ids = new TreeSet<String>();
			for (int i = 0; i < reader.maxDoc(); i++) {
				ids.add(reader.document(i).get("id"));
			}
			return ids.toString();
		} finally {
			reader.close();
		}
	}

	/** The entries of a zip, name -> content, in their order. */
	public static Map<String, byte[]> unzip(byte[] bytes) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int b; (b = zip.read()) >= 0;) {
					data.write(b);
				}
				entries.put(e.getName(), data.toByteArray());
			}
		}
		return entries;
	}
}
