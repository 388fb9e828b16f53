package com.selmevia.insight.core.jdbc;

import java.util.Map;

/**
 * Mapping of a 1-n table to list properties of its parent object. Each row holds the parent id in
 * idColumnName; dataArrayNames maps each list property of the parent to the column holding its
 * values, one value per row.
 * 
 *   The parent's lists are loaded by SELECT * FROM [tableName] WHERE [idColumnName] = [parent id].
 */
public class MapDbAccessMetadata implements DbAccessMetadata
{
    private String tableName;
    private String idColumnName;
    private Map<String, String> dataArrayNames;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getIdColumnName()
    {
        return idColumnName;
    }

    public void setIdColumnName(String idColumnName)
    {
        this.idColumnName = idColumnName;
    }

    /**
     * @return property name of the parent's list -> column name in this table
     */
    public Map<String, String> getDataArrayNames()
    {
        return dataArrayNames;
    }

    public void setDataArrayNames(Map<String, String> dataArrayNames)
    {
        this.dataArrayNames = dataArrayNames;
    }
}
