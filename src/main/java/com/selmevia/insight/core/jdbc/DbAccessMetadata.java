package com.selmevia.insight.core.jdbc;

/**
 * The table and id column that generated SQL reads and writes.
 */
public interface DbAccessMetadata
{
    String getTableName();

    String getIdColumnName();
}
