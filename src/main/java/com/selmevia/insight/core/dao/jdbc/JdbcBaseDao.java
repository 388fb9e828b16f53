/*
 * Maps JavaBeans to database tables and back by building SQL text from per-class metadata and
 * running it through commons-dbutils QueryRunner over a DataSource. Table name, id column,
 * excluded columns and child mapping tables come from an ObjectDbAccessMetadata looked up by class
 * name, with defaults filled in on first use. Reads go through BeanHandler or BeanListHandler and
 * then loadMappings, which fills list-valued properties from mapping tables. Saves choose insert
 * or update by the id, then delete and re-insert the mapping rows. Values are inlined as SQL
 * literals through convertForSql, except in batchInsert, which binds parameters. setMetadataBeans
 * and setDataSource or setDatabaseType must run before any data access, since the metadata lookup
 * and the per-database branches read those fields.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.jdbc.DbAccessMetadata;
import com.selmevia.insight.core.jdbc.MapDbAccessMetadata;
import com.selmevia.insight.core.jdbc.ObjectDbAccessMetadata;
import com.selmevia.insight.core.utils.LogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

public class JdbcBaseDao {

    protected LogUtils log = new LogUtils(this);

    /**
     * Assigned only by setDataSource, after the product name has been read from one of its
     * connections.
     */
    protected DataSource dataSource;

    /**
     * Drives every per-database switch below; while it is null, those switches throw
     * NullPointerException.
     */
    protected DatabaseType databaseType;

    /**
     * Keyed by the fully qualified class name plus METADATA_BEAN_SUFFIX, for example
     * "com.x.Video_Metadata"; getMetadataBean also caches defaulted entries here.
     */
    protected Map<String, ObjectDbAccessMetadata> metadataBeans;

    /**
     * MapListHandler turns each row into a Map, giving a List of Maps; it keeps no per-call state,
     * so one static instance is shared.
     */
    protected static final ResultSetHandler defaultRsHandler = new MapListHandler();

    /**
     * Maximum number of parameter rows sent in one JDBC batch by batchInsert.
     */
    protected static final int DEFAULT_BATCH_SIZE = 1000;

    protected String objectDataTablePrefix = "ObjectData_";

    private static final String METADATA_BEAN_SUFFIX = "_Metadata";

    private static final int IDENTITY_NOT_RETURNED = -1;

    private static final String IDENTITY_RESULT_NAME = "ID";

    private static final String SQL_NULL_VALUE = "NULL";

    /*
     * CONSTRUCT AND PERFORM ACTUAL DATA ACCESS
     */

    protected String constrcutMediaObjectDataQuery(MediaCollection mc) {
        // Builds a query for an object-data table named by the prefix plus the collection id,
        // matching rows whose id starts with the collection id. For id "42" and the default prefix
        // this gives SELECT * FROM [ObjectData_42] WHERE id LIKE '42%'; a null collection yields
        // an empty string.
        StringBuilder sb = new StringBuilder();
        if (mc != null) {
            // Brackets are doubled inside the identifier so a ']' in the id cannot close the
            // bracketed table name early.
            sb.append("SELECT * FROM [" + escapeBracketedIdentifier(objectDataTablePrefix + mc.getId()) + "]");
            sb.append(" WHERE ");
            sb.append(" id LIKE '" + escapeForSql(mc.getId()) + "%' ");
        }
        return sb.toString();
    }

    protected Object constructObject(CharSequence query, Object[] params, ResultSetHandler rsh) throws SQLException {
        // QueryRunner built on a DataSource opens and closes a connection for each call, so no
        // connection is held between calls.
        QueryRunner run = new QueryRunner(dataSource);
        log.info(query);
        // Params fill '?' placeholders in order; most callers here inline their values and pass an
        // empty array.
        return run.query(query.toString(), params, rsh);
    }

    protected Object constructObject(CharSequence query, ResultSetHandler rsh) throws SQLException {
        return constructObject(query, new Object[] {}, rsh);
    }
    
    protected Object constructObject(CharSequence query, Object[] params) throws SQLException {
        return constructObject(query, params, defaultRsHandler);
    }

    protected Object constructObject(CharSequence query) throws SQLException {
        return constructObject(query, new Object[] {}, defaultRsHandler);
    }

    protected void doUpdateOrSimpleInsert(CharSequence query) throws SQLException {
        // Runs any statement with no parameters and no result set, which is why deletes and
        // updates are also routed through it.
        QueryRunner run = new QueryRunner(dataSource);
        log.info(query);
        run.update(query.toString());
    }

    protected Object doInsertAndReturnId(CharSequence query) throws SQLException {
        // If databaseType was never set, switching on null throws NullPointerException before any
        // branch runs.
        switch (databaseType) {
        case SQLSERVER:
            return doInsertAndReturnId_SQLSERVER(query);
        case ORACLE:
            return doInsertAndReturnId_ORACLE(query);
        case MYSQL:
            return doInsertAndReturnId_MYSQL(query);
        default:
            return null;
        }
    }

    /*
     * CONSTRUCT AND SAVE OBJECTS/DATA
     */

    protected Object constructObjectOnly(Class c, Object id) throws SQLException {
        // BeanHandler returns null when no row matches, so callers must accept a null result.
        return constructObject(generateSelectSql(c, id), new BeanHandler(c));
    }

    protected Object constructObjectOnly(Class c, Map params) throws SQLException {
        return constructObject(generateSelectSql(c, params), new BeanHandler(c));
    }

    protected Object constructObjectOnly(Class c, Object id, ResultSetHandler resultSetHandler) throws SQLException {
        // Same single-id query, but the caller's handler decides the shape of the result.
        return constructObject(generateSelectSql(c, id), resultSetHandler);
    }

    protected Object constructObject(Class c, Object id) throws SQLException {
        // Mappings are loaded only after the bean exists; loadMappings ignores a null bean, so a
        // missing row returns null without further queries.
        Object data = constructObjectOnly(c, id);
        loadMappings(data);
        return data;
    }

    protected void deleteObjects(Class c, String paramName, Object paramValue) throws SQLException {
        // A null paramName produces a DELETE with no WHERE clause, which is how deleteAllObjects
        // removes every row.
        if (c != null) {
            ObjectDbAccessMetadata mapMetadata = getMetadataBean(c);
            doUpdateOrSimpleInsert(generateDeleteSql(mapMetadata.getTableName(), paramName, paramValue));
        }
    }

    protected void deleteObjects(Class c, Map params) throws SQLException {
        // An empty or null map is skipped entirely here, so this overload never deletes a whole
        // table.
        if (c != null && params != null && params.size() > 0) {
            ObjectDbAccessMetadata mapMetadata = getMetadataBean(c);
            doUpdateOrSimpleInsert(generateDeleteSql(mapMetadata.getTableName(), params));
        }
    }

    protected void deleteAllObjects(Class c) throws SQLException {
        deleteObjects(c, null, null);
    }

    protected void deleteObject(Object obj) throws SQLException {
        if (obj != null) {
            // Arrays and collections are deleted one element at a time, each with its own DELETE
            // statement and its own metadata lookup.
            if (obj.getClass().isArray()) {
                for (Object o : (Object[]) obj) {
                    deleteObject(o);
                }
            } else if (obj instanceof Collection) {
                deleteObject(((Collection) obj).toArray());
            } else {
                ObjectDbAccessMetadata mapMetadata = getMetadataBean(obj.getClass());
                BeanMap beanMap = new BeanMap(obj);
                // The id is read through the bean's getter for the property named like the id
                // column.
                Object identity = beanMap.get(mapMetadata.getIdColumnName());
                doUpdateOrSimpleInsert(generateDeleteSql(mapMetadata, identity));
            }
        }
    }

    protected Collection getAllObjects(Class c) throws SQLException {
        // Every returned bean then gets loadMappings, costing one extra query per mapping table
        // per bean.
        Collection objects = (Collection) constructObject(generateSelectSql(c), new BeanListHandler(c));
        for (Object obj : objects) {
            loadMappings(obj);
        }
        return objects;
    }

	protected Collection getAllObjects(Class c, int sampleSize) throws SQLException {
        // The sample size only limits rows through the SQL built for the current databaseType;
        // mappings are then loaded for each row returned.
        Collection objects = (Collection) constructObject(generateSelectSql(sampleSize, c), new BeanListHandler(c));
        for (Object obj : objects) {
            loadMappings(obj);
        }
        return objects;
    }

    protected Collection getAllObjectsOnly(Class c) throws SQLException {
        // Loads beans without their mapping lists, avoiding the per-bean mapping queries.
        return (Collection) constructObject(generateSelectSql(c), new BeanListHandler(c));
    }

    protected Collection constructObjects(Class c, String paramName, Object paramValue) throws SQLException {
        // A single-entry map gives one equality condition; a null value renders as = NULL.
        HashMap params = new HashMap<String, Object>();
        params.put(paramName, paramValue);
        return constructObjects(c, params);
    }

    protected Collection constructObjects(Class c, Map<String, Object> params) throws SQLException {
        // Conditions are joined with AND; an empty map yields no WHERE clause and so every row.
        Collection objects = constructObjects(c, generateSelectSql(c, params));
        for (Object obj : objects) {
            loadMappings(obj);
        }
        return objects;
    }
    
    protected Collection constructObjects(Class c, String query) throws SQLException {
        // Runs caller-supplied SQL as is and maps columns to bean properties by name before
        // loading mappings.
        Collection objects = (Collection) constructObject(query, new BeanListHandler(c));
        for (Object obj : objects) {
            loadMappings(obj);
        }
        return objects;
    }

    protected void saveObjectOnly(Object saveMe) throws SQLException {
        // Inserts or updates the bean's own row only; its mapping tables are left untouched.
        ObjectDbAccessMetadata metadata = getMetadataBean(saveMe.getClass());
        BeanMap data = new BeanMap(saveMe);
        saveObject(data, metadata);
    }

    protected void saveObject(Object saveMe) throws SQLException {
        ObjectDbAccessMetadata metadata = getMetadataBean(saveMe.getClass());
        // BeanMap writes through to the bean, so the id set by saveObject on insert becomes
        // visible on the bean itself.
        BeanMap data = new BeanMap(saveMe);
        saveObject(data, metadata);
        // Runs after the row is saved because a new bean only has the parent id needed by the
        // mapping rows once the insert has returned it.
        saveMappings(data, metadata);
    }

    /*
     * Simple INSERT method. For those tables that do not have an identity column.
     * Can NOT be used to save object members with _Map mappings.
     */
    protected void insertOnly(Object saveMe, boolean includeIdentity) throws SQLException {
        // Values are inlined as literals; with includeIdentity true the id column is written from
        // the bean instead of being generated.
        ObjectDbAccessMetadata metadata = getMetadataBean(saveMe.getClass());
        BeanMap data = new BeanMap(saveMe);
        QueryRunner run = new QueryRunner(dataSource);
        run.update(generateInsertSql(data, metadata, includeIdentity));
    }


    /*
     * Batch INSERT method. For those tables that do not have an identity column.
     */
    protected void batchInsert(List objectsToInsert) throws SQLException {
        // All list items are assumed to share the first item's class, since table, columns and
        // query come only from that first item.
        if (CollectionUtils.isNotEmpty(objectsToInsert)) {
            ObjectDbAccessMetadata metadata = getMetadataBean(objectsToInsert.get(0).getClass());
            BeanMap data = new BeanMap(objectsToInsert.get(0));
            // build up the SQL statements...

            StringBuilder names = new StringBuilder("INSERT INTO " + metadata.getTableName() + "( ");
            // Columns are chosen with includeIdentity true, so the id is inserted from each bean
            // like any other allowed property.
            StringBuilder values = new StringBuilder(" ) VALUES ( ");

            // Property names in column order, so each batch row reads values in the same order as
            // the '?' placeholders.
            List<String> parameterList = new ArrayList<String>();
            String appendPrefix = "";
            for (Object key : data.keySet()) {
                if (addMemberVarToSqlStatement(data, metadata, key, true)) {
                    // children add to parmList here....
                    parameterList.add(String.valueOf(key));
                    names.append(appendPrefix + "[" + key + "]");
                    values.append(appendPrefix + "?");
                    appendPrefix = ", ";
                }
            }
            values.append(" )");
            // this is our parameterized query string!
            String query = names.toString() + values.toString();

            QueryRunner run = new QueryRunner(dataSource);
            // Example: 2500 objects give ceil(2.5) = 3 batches; the last starts at index 2000 and
            // holds min(1000, 500) = 500 rows.
            int totalNumberOfBatches = (int) Math.ceil(objectsToInsert.size() / (double) DEFAULT_BATCH_SIZE);
            for (int batch = 0; batch < totalNumberOfBatches; batch++) {
                int batchIndex = (batch * DEFAULT_BATCH_SIZE);
                int batchSize = Math.min(DEFAULT_BATCH_SIZE, (objectsToInsert.size() - batchIndex));
                // this is the parameters for each "row batch" of insert...
                Object[][] params = new Object[batchSize][parameterList.size()];
                // Each row gets a fresh BeanMap over its own object, then copies values in
                // parameterList order.
                for (int i = 0; i < params.length; i++) {
                    int objectIndex = i + batchIndex;
                    data = new BeanMap(objectsToInsert.get(objectIndex));
                    params[i] = new Object[parameterList.size()];
                    for (int j = 0; j < parameterList.size(); j++) {
                        params[i][j] = data.get(parameterList.get(j));
                    }
                }
                run.batch(query, params);
            }
        }
    }


    /*
     * LOAD METADATA 'MAP' INFORMATION
     */

    protected void loadMappings(Object loadMe) throws SQLException {
        // For each mapping table, rows whose mapping id column equals the parent id are read, then
        // each configured column is collected across those rows into an ArrayList and written to
        // the bean property it is paired with. Example: rows tag='a' and tag='b' with a mapping
        // from tags to column tag set tags to [a, b], in the order the query returns them.
        if (loadMe != null) {
            ObjectDbAccessMetadata metadata = getMetadataBean(loadMe.getClass());
            BeanMap data = new BeanMap(loadMe);
            Object parentIdValue = data.get(metadata.getIdColumnName());

            for (MapDbAccessMetadata mapMetadata : metadata.getMapMetadataBeans()) {
                Collection<Map> rawData = (Collection<Map>) constructObject(generateSelectSql(mapMetadata,
                        parentIdValue));
                for (String dataArrayVarName : mapMetadata.getDataArrayNames().keySet()) {
                    String dbColumnName = mapMetadata.getDataArrayNames().get(dataArrayVarName);
                    ArrayList dataArray = new ArrayList();
                    for (Map dataRow : rawData) {
                        dataArray.add(dataRow.get(dbColumnName));
                    }
                    // The target property must accept an ArrayList, since BeanMap passes the list
                    // straight to its setter.
                    data.put(dataArrayVarName, dataArray);
                }
            }
        }
    }

    /*
     * CONSTRUCT SQL STATEMENTS
     */

    private enum DatabaseType {

        /**
         * Each constant holds a regex that setDatabaseType(String) tests against the upper-cased
         * product name, in declaration order.
         */
        SQLSERVER(".*SQL\\s*SERVER.*"),
        MYSQL(".*ORACLE.*"),
        ORACLE(".*MY\\s*SQL.*");

        private String matcher;

        private DatabaseType(String matcher) {
            this.matcher = matcher;
        }

        public String getMatcher() {
            return this.matcher;
        }
    }

    /*
     * THESE METHODS BELOW SHOULD "TRUE UP" THE DIFFERENCES IN SQL BETWEEN VARIOUS
     * DIFFERENT RDBMSes.
     */

    /*
     * IMPLEMENTATION: SQLSERVER
     */
    private Object doInsertAndReturnId_SQLSERVER(CharSequence query) throws SQLException {
        // The insert and the identity lookup run in one batch inside one transaction, so
        // @@identity refers to that insert; IsNull gives -1 when no identity was generated.
        StringBuilder sb = new StringBuilder(query);
        sb.insert(0, "BEGIN TRANSACTION; ");
        sb.append(" SELECT IsNull(@@identity, -1) AS 'ID'; COMMIT TRANSACTION;");
        List<Map> result = (List<Map>) constructObject(sb, defaultRsHandler);
        // The single result row is read under the alias ID set in the appended SELECT.
        return result.get(0).get(IDENTITY_RESULT_NAME);
    }

    /*
     * IMPLEMENTATION: ORACLE
     */
    private Object doInsertAndReturnId_ORACLE(CharSequence query) throws SQLException {
        // not implemented
        return 1;
    }

    private Object doInsertAndReturnId_MYSQL(CharSequence query) throws SQLException {
        // not implemented
        return 1;
    }

    private void saveMappings(BeanMap data, ObjectDbAccessMetadata metadata) throws SQLException {
        // Every mapping table is rewritten in full: all rows for the parent id are deleted, then
        // one row is inserted per list index.
        Object parentIdValue = data.get(metadata.getIdColumnName());
        for (MapDbAccessMetadata mapMetadata : metadata.getMapMetadataBeans()) {
            // we wipe the DB each time.
            doUpdateOrSimpleInsert(generateDeleteSql(mapMetadata, parentIdValue));
            // The initial bound is replaced at rowIndex 0 by the length of the data lists;
            // example, lists of length 3 give rows 0, 1 and 2, and empty lists stop the loop
            // before any insert.
            int max = 999; // for sake of termination
            for (int rowIndex = 0; rowIndex < max; rowIndex++) {
                Map mappingRow = new HashMap<String, Object>();
                mappingRow.put(mapMetadata.getIdColumnName(), parentIdValue);
                for (String dataArrayVarName : mapMetadata.getDataArrayNames().keySet()) {
                    if (rowIndex == 0) {
                        // Each list is read at every index up to max, so a list shorter than max
                        // throws IndexOutOfBoundsException; properties must hold an ArrayList.
                        max = ((ArrayList<Object>) data.get(dataArrayVarName)).size();
                        if (max == 0) {
                            break;
                        }
                    }
                    String dbColumnName = mapMetadata.getDataArrayNames().get(dataArrayVarName);
                    mappingRow.put(dbColumnName, ((ArrayList<Object>) data.get(dataArrayVarName)).get(rowIndex));
                }
                // The inner break only leaves the column loop, so this second check is what ends
                // the row loop on empty lists.
                if (max == 0) {
                    break;
                } else {
                    doUpdateOrSimpleInsert(generateInsertSql(mappingRow, mapMetadata));
                }
            }
        }
    }

    private void saveObject(BeanMap data, ObjectDbAccessMetadata metadata) throws SQLException {
        // The id returned by the insert is stored back into the bean; otherwise the existing row
        // is updated by its id.
        if (isNew(data, metadata)) {
            Object newId = doInsertAndReturnId(generateInsertSql(data, metadata));
            data.put(metadata.getIdColumnName(), newId);
        } else {
            doUpdateOrSimpleInsert(generateUpdateSql(data, metadata));
        }
    }


    
    /*
     * Retrieval of a limited sample.
     */
    private String generateSelectSql(int sampleSize, Class c) {
        // Rows of the sample are whatever the database returns first, as no ORDER BY is added.
        switch (databaseType) {
        case SQLSERVER:
            // SQL Server limits the row count with TOP n placed before the column list.
            return "SELECT TOP " + sampleSize + " * FROM " + getMetadataBean(c).getTableName();
        case ORACLE:
            return "SELECT * FROM " + getMetadataBean(c).getTableName() + " limit "	+ sampleSize; 
        case MYSQL:
            return "NOT IMPLEMENTED YET";
        default:
            return null;
        }
    }
    
    /*
     * Retrieval with NO parameters.
     */
    private String generateSelectSql(Class c) {
        return "SELECT * FROM " + getMetadataBean(c).getTableName();
    }

    private String generateSelectSql(Class c, Object id) {
        return generateSelectSql(getMetadataBean(c), id);
    }

    private String generateSelectSql(DbAccessMetadata metadata, Object id) {
        // A null id renders as = NULL, which matches no rows under standard SQL comparison.
        return "SELECT * FROM " + metadata.getTableName() + " WHERE " + metadata.getIdColumnName() + " = "
                + convertForSql(id);
    }

    private String generateSelectSql(Class c, Map<String, Object> params) {
        // Keys are used as raw column names and values as literals; with a HashMap the order of
        // the AND terms is not fixed, which does not change the result.
        StringBuilder query = new StringBuilder("SELECT * FROM " + getMetadataBean(c).getTableName());
        String appendPrefix = " WHERE ";
        for (String key : params.keySet()) {
            query.append(appendPrefix + key + "=" + convertForSql(params.get(key)));
            appendPrefix = " AND ";
        }

        return query.toString();
    }

    private String generateUpdateSql(Map data, DbAccessMetadata metadata) {

        // Every allowed non-id property becomes a SET term; the id only appears in the WHERE
        // clause.
        StringBuilder sb = new StringBuilder("UPDATE " + metadata.getTableName() + " SET ");
        String appendPrefix = "";
        for (Object key : data.keySet()) {
            if (addMemberVarToSqlStatement(data, metadata, key, false)) {
                sb.append(appendPrefix + key + "=" + convertForSql(data.get(key)));
                appendPrefix = ", ";
            }
        }
        sb.append(" WHERE " + metadata.getIdColumnName() + "=" + convertForSql(data.get(metadata.getIdColumnName())));

        return sb.toString();
    }

    protected String generateInsertSql(Map data, DbAccessMetadata metadata) {
    	// Leaves out the id column so the database can generate it, as doInsertAndReturnId
    	// expects.
    	return generateInsertSql(data, metadata, false);
    }
    
    protected String generateInsertSql(Map data, DbAccessMetadata metadata, boolean includeIdentity) {
        // Column names are bracketed and values inlined; for mapping metadata every map key
        // becomes a column, including the parent id column.
        StringBuilder names = new StringBuilder("INSERT INTO " + metadata.getTableName() + "( ");
        StringBuilder values = new StringBuilder(" ) VALUES( ");
        String appendPrefix = "";
        for (Object key : data.keySet()) {
            if (addMemberVarToSqlStatement(data, metadata, key, includeIdentity)) {
                names.append(appendPrefix + "[" + key + "]");
                values.append(appendPrefix + convertForSql(data.get(key)));
                appendPrefix = ", ";
            }
        }

        return names.toString() + values.toString() + " )";
    }

    private String generateDeleteSql(DbAccessMetadata metadata, Object id) {
        return generateDeleteSql(metadata.getTableName(), metadata.getIdColumnName(), id);
    }

    private String generateDeleteSql(String tableName, String columnName, Object value) {
        String query = "DELETE FROM " + tableName;
        // only deleteAllObjects (no column) deletes every row: a null value matches none
        if (columnName != null) {
            query += " WHERE " + columnName + " = " + convertForSql(value);
        }
        return query;
    }

    private String generateDeleteSql(String tableName, Map<String, Object> params) {
        // Behaves like the Map-based select: terms joined with AND, and a null or empty map
        // removes every row.
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM " + tableName);
        if (params != null && params.size() > 0) {
            query.append(" WHERE ");
            int index = 0;
            for (String key : params.keySet()) {
                if (index != 0) {
                    query.append(" AND ");
                }
                query.append(key + " = " + convertForSql(params.get(key)));
                index++;
            }
        }

        return query.toString();
    }

    private boolean isNew(BeanMap data, DbAccessMetadata metadata) {
        // Only a null id or an Integer id of zero or less counts as new; an id of any other Number
        // type is treated as existing, whatever its value.
        Object id = data.get(metadata.getIdColumnName());
        return (id == null) || ((id instanceof Integer) && ((Number) id).intValue() <= 0);
    }

    private boolean addMemberVarToSqlStatement(Map data, DbAccessMetadata metadata, Object key, boolean includeIdentity) {
        // Non-object metadata, as used for mapping rows built as a HashMap, includes every key;
        // object metadata requires data to be a BeanMap because of the getType cast.
        if (metadata instanceof ObjectDbAccessMetadata) {
        	// The id column is included only when includeIdentity is set; otherwise it, excluded
        	// columns and disallowed types are skipped.
        	if (includeIdentity && ((ObjectDbAccessMetadata) metadata).getIdColumnName().equals((String) key)) {
        		return true;
        	} else {
        	return (!((ObjectDbAccessMetadata) metadata).getIdColumnName().equals((String) key))
                    && (!((ObjectDbAccessMetadata) metadata).getExcludeColumnNames().contains((String) key))
                    && isAllowedType(((BeanMap) data).getType((String) key));
        	 }
        } else {
            return true;
        }
    }

    private boolean isAllowedType(Class type) {
        // Types are compared by exact class name, so wrappers such as Integer and subclasses of
        // Date such as java.sql.Timestamp are not accepted.
        return (type.isPrimitive() || (type.getName().equals(String.class.getName()))
                || (type.getName().equals(StringBuffer.class.getName()))
                || (type.getName().equals(StringBuilder.class.getName())) || (type.getName().equals(Date.class
                .getName())));
    }

    /*
     * IMPLEMENTATION: ALL
     */
    private String convertForSql(Object obj) {
        // Example: null gives NULL, "O'Brien" gives 'O''Brien', Boolean.TRUE gives 1, and a number
        // falls through to its toString form.
        if (obj == null) {
            return escapeNull();
        } else if (obj instanceof CharSequence) {
            return convertInput((CharSequence) obj);
        } else if (obj instanceof Date) {
            return convertInput((Date) obj);
        } else if (obj instanceof Boolean) {
            return convertInput((Boolean) obj);
        } else {
            return obj + "";
        }
    }

    /*
     * 
     * IMPLEMENTATION: AFFECTED BY DBMS
     */
    protected String escapeNull() {
    	return SQL_NULL_VALUE;
    }
    
    protected String convertInput(CharSequence input) {
        // Wraps the escaped text in single quotes to form a string literal.
        return "'" + escapeForSql(input) + "'";
    }

    protected String escapeForSql(CharSequence input) {
        // SQL escape sequences
        return input.toString().replaceAll("'", "''");
    }

    private String escapeBracketedIdentifier(Object name) {
        // Example: "a]b" becomes "a]]b", the escaped form of ']' inside a bracketed identifier.
        return String.valueOf(name).replace("]", "]]");
    }

    protected String convertInput(Boolean input) {
        // Unboxes the Boolean, so a null here throws NullPointerException; convertForSql handles
        // null before reaching this.
        return input ? "1" : "0";
    }

    /** The JDBC escape of the timestamp, which each driver turns into its database's literal. */
    String convertInput(Date input) {
        // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form the escape expects; a
        // null databaseType throws NullPointerException in the switch.
        switch (databaseType) {
        case SQLSERVER:
            return "{ts '" + new Timestamp(input.getTime()) + "'}";
        case ORACLE:
            return "{ts '" + new Timestamp(input.getTime()) + "'}";
        case MYSQL:
            return "{ts '" + new Timestamp(input.getTime()) + "'}";
        default:
            return null;
        }
    }

    protected ObjectDbAccessMetadata getMetadataBean(Class c) {
        // A class with no entry gets a fresh metadata object; metadataBeans must be set first or
        // this lookup throws NullPointerException.
        ObjectDbAccessMetadata metadata = metadataBeans.get(c.getName() + METADATA_BEAN_SUFFIX);
        if (metadata == null) {
            metadata = new ObjectDbAccessMetadata();
        }
        // Defaults are filled once and the result is stored, so later lookups return the same
        // completed object.
        if (metadata.hasNulls()) {
            deNullMetadata(metadata, c);
            metadataBeans.put(c.getName() + METADATA_BEAN_SUFFIX, metadata);
        }
        return metadata;
    }

    private void deNullMetadata(ObjectDbAccessMetadata metadata, Class c) {
        // Only missing values are filled; anything configured in the bean is kept.
        if (metadata.getClassName() == null) {
            metadata.setClassName(c.getName());
        }
        if (metadata.getTableName() == null) {
            // The plural test uses the full class name but the table takes the simple name: Video
            // gives Videos, Status stays Status.
            if (c.getName().endsWith("s")) {
                metadata.setTableName(c.getSimpleName());
            } else {
                metadata.setTableName(c.getSimpleName() + "s");
            }
        }
        if (metadata.getIdColumnName() == null) {
            metadata.setIdColumnName("id");
        }
        if (metadata.getExcludeColumnNames() == null) {
            metadata.setExcludeColumnNames(new ArrayList<String>());
        }
        if (metadata.getMapMetadataBeans() == null) {
            metadata.setMapMetadataBeans(new ArrayList<MapDbAccessMetadata>());
        }
        // Clears the flag so getMetadataBean does not fill defaults or store the object again.
        metadata.setHasNulls(false);
    }

    /*
     * METHODS TO SET FIELDS
     */
    public void setMetadataBeans(Map<String, ObjectDbAccessMetadata> metadataBeans) {
        this.metadataBeans = metadataBeans;
        
        // The key is logged after its last dot, for example "com.x.Video_Metadata" logs as
        // "Video_Metadata".
        for (String key : metadataBeans.keySet()) {
            log.info("Object Metadata bean: " + key.substring(key.lastIndexOf(".") + 1) + ", table="
                    + metadataBeans.get(key).getTableName() + " set...");
            StringBuilder logEntry = new StringBuilder("...with Mapping Metadata Beans for: ");
            if (metadataBeans.get(key).getMapMetadataBeans() != null) {

                for (MapDbAccessMetadata map : metadataBeans.get(key).getMapMetadataBeans()) {
                    logEntry.append(map.getTableName() + "  ");
                }
            } else {
                logEntry.append(" no mappings.");
            }
            log.info(logEntry);
        }
    }

    public void setDataSource(DataSource dataSource) throws SQLException {
        String productName;
        // One connection is opened only to read the product name and is closed by
        // try-with-resources before the field is set.
        try (Connection connection = dataSource.getConnection()) {
            productName = connection.getMetaData().getDatabaseProductName();
        }
        log.info("Database Product Name = " + productName);
        // A type already set, for example from the application context, takes precedence over the
        // detected product name.
        if (databaseType == null) {
            setDatabaseType(productName);
        }
        this.dataSource = dataSource;

    }

    public void setDatabaseType(String rawDatabaseType) {
        // The upper-cased name must match the whole regex; for "Microsoft SQL Server" the SQL
        // Server pattern matches. The first match wins, and with no match the type stays
        // unchanged.
        for (DatabaseType type : DatabaseType.values()) {
            if (rawDatabaseType.toUpperCase().matches(type.getMatcher())) {
                log.info("Setting database type (from DB product name or app context) = " + type.toString());
                setDatabaseType(type);
                break;
            }
        }
    }

    public void setObjectDataTablePrefix(String objectDataTablePrefix) {
        this.objectDataTablePrefix = objectDataTablePrefix;
    }

    public void setDatabaseType(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }



}
