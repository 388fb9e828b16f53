/*
 * Stand-in for the collection server client API's InsightSmartClient (package
 * com.luna.insight.server, not to be had here). The real client talks to a collection server; this
 * one serves each collection from its own rows in the application's database, which the settings
 * name (collectionServer.jdbc.* in insight.properties on the classpath; a system property of the
 * same name wins, and ${...} refers to another setting):
 * - the collection is the MediaCollections row of the TrinityCollectionInfo's institution and
 *   unique collection id, its records the rows of its table ObjectData_<collection id>; a
 *   collection without that table (one saved only through the importer) has no records;
 * - its field standard: its MediaFields rows whose fieldName is a column of that table (all of them
 *   when it has no table), in display order, if the collection follows the standard asked for;
 * - a media item's image files: the row's urlSize0..urlSize4 that are set, smallest first; the
 *   largest is maxWidth x maxHeight pixels (when the row has them), each smaller one half the next;
 * - a record's field values: the row's values of the standard's fields;
 * - a field's distinct values: SELECT DISTINCT over its column.
 * Every call opens its own connection and closes it before it returns.
 */
package com.luna.insight.server;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.jdbcx.JdbcDataSource;

public class InsightSmartClient {

	private static final String SETTINGS = "/insight.properties";
	private static final String SETTINGS_PREFIX = "collectionServer.jdbc.";
	private static final String RECORD_TABLE_PREFIX = "ObjectData_";
	private static final int IMAGE_SIZES = 5;

	private final TrinityCollectionInfo collectionInfo;

	public InsightSmartClient(TrinityCollectionInfo collectionInfo) {
		this.collectionInfo = collectionInfo;
	}

	/**
	 * The collection's field standard if the collection follows standardName, otherwise null.
	 */
	public FieldStandard getFieldStandard(String standardName) {
		try (Connection connection = connect()) {
			return fieldStandard(connection, collectionInfo, standardName);
		} catch (SQLException e) {
			throw new IllegalStateException("Collection server: no field standard " + standardName + " for " + collectionInfo, e);
		}
	}

	public Vector<ImageFile> getImageFiles(int mediaId, TrinityCollectionInfo tci) {
		try (Connection connection = connect()) {
			return imageFiles(record(connection, tci, "mediaId", mediaId));
		} catch (SQLException e) {
			throw new IllegalStateException("Collection server: no image files of media " + mediaId + " in " + tci, e);
		}
	}

	/**
	 * The FieldValues of the object's record (of its first media item), in the standard's order,
	 * leaving out fields without a value.
	 */
	public Vector getFullInformation(int objectId, TrinityCollectionInfo tci, String standardName) {
		Vector<FieldValue> values = new Vector<FieldValue>();
		try (Connection connection = connect()) {
			FieldStandard standard = fieldStandard(connection, tci, standardName);
			Map<String, Object> record = record(connection, tci, "objectId", objectId);
			if (standard != null && record != null) {
				for (FieldMapping fm : standard.getFieldMappings()) {
					Object value = record.get(fm.getFieldName());
					if (value != null) {
						Field field = new Field(fm.getFieldID(), fm.getFieldName(), fm.getDisplayName(), fm.getDisplayOrder(), fm.getFieldType());
						values.add(new FieldValue(field, fm, value));
					}
				}
			}
			return values;
		} catch (SQLException e) {
			throw new IllegalStateException("Collection server: no record of object " + objectId + " in " + tci, e);
		}
	}

	/**
	 * Media type, format and pixel size of the media item's largest image.
	 */
	public MediaMetaData getFullMediaData(int mediaId, TrinityCollectionInfo tci, int level) {
		Vector<MediaField> fields = new Vector<MediaField>();
		Vector<ImageFile> images = getImageFiles(mediaId, tci);
		if (!images.isEmpty()) {
			ImageFile largest = images.lastElement();
			fields.add(new MediaField("Media Type", ImageFile.getMediaTypeToString(largest.getMediaType())));
			fields.add(new MediaField("Format", largest.getUrl().replaceFirst("[?#].*$", "").replaceFirst("^.*\\.", "").toUpperCase()));
			if (largest.getImageSize() != null) {
				fields.add(new MediaField("Image Size", largest.getImageSize().width + " x " + largest.getImageSize().height));
			}
		}
		return new MediaMetaData(fields);
	}

	/**
	 * The field's distinct values that start with term (all for an empty term), sorted, at most
	 * threshold of them when threshold is positive.
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Object unused1, int unused2, String term, int threshold,
			Object unused3, Object unused4, boolean unused5) {
		List<CriterionValue> values = new ArrayList<CriterionValue>();
		try (Connection connection = connect()) {
			String table = recordTable(connection, collectionInfo);
			if (table != null && columns(connection, table).contains(fieldMapping.getFieldName().toLowerCase())) {
				String column = bracket(fieldMapping.getFieldName());
				String sql = "SELECT DISTINCT " + column + " FROM " + table + " WHERE " + column + " IS NOT NULL"
						+ (isEmpty(term) ? "" : " AND " + column + " LIKE ?") + " ORDER BY " + column;
				try (PreparedStatement ps = connection.prepareStatement(sql)) {
					if (!isEmpty(term)) {
						ps.setString(1, term + "%");
					}
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next() && (threshold <= 0 || values.size() < threshold)) {
							String value = String.valueOf(rs.getObject(1));
							values.add(new CriterionValue(value, value));
						}
					}
				}
			}
			return values.toArray(new CriterionValue[values.size()]);
		} catch (SQLException e) {
			throw new IllegalStateException("Collection server: no values of " + fieldMapping.getFieldName() + " in " + collectionInfo, e);
		}
	}

	/** Every call closes its own connection, so nothing is left open. */
	public void closeConnections() {
	}

	private static Vector<ImageFile> imageFiles(Map<String, Object> record) {
		Vector<ImageFile> images = new Vector<ImageFile>();
		if (record != null) {
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < IMAGE_SIZES; i++) {
				Object url = record.get("urlSize" + i);
				if (url != null && !isEmpty(url.toString())) {
					urls.add(url.toString());
				}
			}
			Object maxWidth = record.get("maxWidth");
			Object maxHeight = record.get("maxHeight");
			for (int i = 0; i < urls.size(); i++) {
				Dimension size = null;
				if (maxWidth instanceof Number && maxHeight instanceof Number) {
					int halvings = urls.size() - 1 - i;
					size = new Dimension(((Number) maxWidth).intValue() >> halvings, ((Number) maxHeight).intValue() >> halvings);
				}
				images.add(new ImageFile(urls.get(i), i, size));
			}
		}
		return images;
	}

	private static FieldStandard fieldStandard(Connection connection, TrinityCollectionInfo tci, String standardName) throws SQLException {
		Map<String, Object> collection = collection(connection, tci);
		if (collection == null || standardName == null || !standardName.equalsIgnoreCase((String) collection.get("standardName"))) {
			return null;
		}
		String table = recordTable(connection, collection);
		Set<String> columns = table == null ? null : columns(connection, table);
		Vector<FieldMapping> mappings = new Vector<FieldMapping>();
		String sql = "SELECT * FROM MediaFields WHERE institutionId = ? AND uniqueCollectionId = ? ORDER BY displayOrder, fieldId";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, tci.getInstitutionId());
			ps.setInt(2, tci.getUniqueCollectionId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String fieldName = rs.getString("fieldName");
					if (fieldName != null && (columns == null || columns.contains(fieldName.toLowerCase()))) {
						mappings.add(new FieldMapping(rs.getInt("fieldId"), fieldName, rs.getString("displayName"), rs.getInt("fieldType"),
								rs.getInt("displayOrder"), rs.getBoolean("sortable"), rs.getBoolean("dateField")));
					}
				}
			}
		}
		return new FieldStandard(mappings);
	}

	/** The first record (by media id) whose column equals value, or null; keys ignore case. */
	private static Map<String, Object> record(Connection connection, TrinityCollectionInfo tci, String column, int value) throws SQLException {
		String table = recordTable(connection, tci);
		if (table == null) {
			return null;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + table + " WHERE " + column + " = ? ORDER BY mediaId")) {
			ps.setInt(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? row(rs) : null;
			}
		}
	}

	private static Map<String, Object> collection(Connection connection, TrinityCollectionInfo tci) throws SQLException {
		String sql = "SELECT * FROM MediaCollections WHERE institutionId = ? AND uniqueCollectionId = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, tci.getInstitutionId());
			ps.setInt(2, tci.getUniqueCollectionId());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? row(rs) : null;
			}
		}
	}

	private static String recordTable(Connection connection, TrinityCollectionInfo tci) throws SQLException {
		Map<String, Object> collection = collection(connection, tci);
		return collection == null ? null : recordTable(connection, collection);
	}

	/** The collection's record table, bracketed, or null when it has none. */
	private static String recordTable(Connection connection, Map<String, Object> collection) throws SQLException {
		String table = RECORD_TABLE_PREFIX + collection.get("id");
		try (ResultSet rs = connection.getMetaData().getTables(null, null, table, null)) {
			return rs.next() ? bracket(table) : null;
		}
	}

	/** Lower-case column names of the table. */
	private static Set<String> columns(Connection connection, String table) throws SQLException {
		Set<String> columns = new HashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0");
				ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				columns.add(md.getColumnName(i).toLowerCase());
			}
		}
		return columns;
	}

	private static Map<String, Object> row(ResultSet rs) throws SQLException {
		Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			row.put(md.getColumnName(i), rs.getObject(i));
		}
		return row;
	}

	private static String bracket(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static Connection connect() throws SQLException {
		Properties settings = new Properties();
		try (InputStream in = InsightSmartClient.class.getResourceAsStream(SETTINGS)) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new SQLException("Unable to read " + SETTINGS, e);
		}
		JdbcDataSource database = new JdbcDataSource();
		database.setURL(setting(settings, SETTINGS_PREFIX + "url"));
		database.setUser(setting(settings, SETTINGS_PREFIX + "username"));
		database.setPassword(setting(settings, SETTINGS_PREFIX + "password"));
		return database.getConnection();
	}

	private static String setting(Properties settings, String name) {
		String value = System.getProperty(name, settings.getProperty(name, ""));
		Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(value);
		StringBuffer resolved = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(resolved, Matcher.quoteReplacement(setting(settings, m.group(1))));
		}
		m.appendTail(resolved);
		return resolved.toString();
	}
}
