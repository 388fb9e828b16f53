package com.selmevia.insight.core.jdbc;

import com.selmevia.insight.core.utils.LogUtils;

import java.util.List;

/**
 * Mapping of a database table to a POJO that enables a generic "object" driven definition.
 * 
 *  How this object can be used to generate SQL:    
 *   SELECT id [table.id], [tableAttribute1], [tableAttribute2] 
 *   FROM [tableName] 
 *   WHERE [conditional]
 *   
 *   Assuming an XML like so:
 *  
 *  	<objectDbAccessMetadata tableName="CATEGORY" idColumnName="CATEGORY_ID">
 *			<attribute attributeName="name" columnName="NAME" jdbcType="VARCHAR" required="false"/> 
 *			<attribute attributeName="status" columnName="STATUS" jdbcType="CHAR" required="true" size="1" /> 
 *		</objectDbAccessMetadata>
 *      
 *   We should get 
 *      SELECT category.category_id, category.name, category.status  
 *	    FROM CATEGORY 
 *      WHERE [conditional]
 */
public class ObjectDbAccessMetadata implements DbAccessMetadata
{
    /**
     * Built with this instance, so each metadata object gets its own logger.
     */
    protected LogUtils log = new LogUtils(this);

    private String className;
    private String tableName;

    /**
     * Column the class example selects first, as the row id of each mapped object.
     */
    private String idColumnName;
    private List<String> excludeColumnNames;
    /**
     * Nested map definitions; this stays null until setMapMetadataBeans is called.
     */
    private List<MapDbAccessMetadata> mapMetadataBeans;

    /**
     * Starts true; only setHasNulls(false) turns it off.
     */
    private boolean hasNulls = true;

    /**
     * @return the excludeColumnNames
     */
    public List<String> getExcludeColumnNames()
    {
        // Returns the stored list itself, not a copy. A caller's changes to it show up in this
        // metadata, and getMapMetadataBeans() works the same way.
        return excludeColumnNames;
    }

    /**
     * @param excludeColumnNames
     *            the excludeColumnNames to set
     */
    public void setExcludeColumnNames(List<String> excludeColumnNames)
    {
        // Kept by reference, so a later change the caller makes to this list changes this metadata
        // too.
        this.excludeColumnNames = excludeColumnNames;
    }

    /**
     * @return the tableName
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * @param tableName
     *            the tableName to set
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * @return the idColumnName
     */
    public String getIdColumnName()
    {
        return idColumnName;
    }

    /**
     * @param idColumnName
     *            the idColumnName to set
     */
    public void setIdColumnName(String idColumnName)
    {
        this.idColumnName = idColumnName;
    }

    /**
     * @return the className
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * @param className
     *            the className to set
     */
    public void setClassName(String className)
    {
        this.className = className;
    }

    /**
     * @return the hasNulls
     */
    public boolean hasNulls()
    {
        return hasNulls;
    }

    /**
     * @param hasNulls
     *            the hasNulls to set
     */
    public void setHasNulls(boolean hasNulls)
    {
        this.hasNulls = hasNulls;
    }

    /**
     * @return the mapMetadataBeans
     */
    public List<MapDbAccessMetadata> getMapMetadataBeans()
    {
        return mapMetadataBeans;
    }

    /**
     * @param mapMetadataBeans
     *            the mapMetadataBeans to set
     */
    public void setMapMetadataBeans(List<MapDbAccessMetadata> mapMetadataBeans)
    {
        this.mapMetadataBeans = mapMetadataBeans;
    }

}
