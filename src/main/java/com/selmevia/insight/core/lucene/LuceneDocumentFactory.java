/*
 * Turns media records into Lucene Documents. The bean form pulls each LuceneAttribute property off
 * the media through BeanMap, adds the named field values into one map, and passes it with the
 * collection's media fields to the map form. The map form indexes every attribute, stored and
 * tokenized, with a lower-cased untokenized _sort copy; it gives up and returns null as soon as
 * any attribute is missing. It then matches the remaining keys to known media fields, stores only
 * those listed in storableFields, and adds every value to one catch-all simple search field.
 * Values become strings through one conversion (dates cut to the year, CLOBs read whole), which
 * the deletion term also uses so it matches the indexed id.
 */
package com.selmevia.insight.core.lucene;

import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.jtds.jdbc.ClobImpl;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

public class LuceneDocumentFactory
{
    private static final LogUtils log = new LogUtils(LuceneDocumentFactory.class);

    public static final String SIMPLE_SEARCH_FIELD = "simpleSearchField";
    /** Suffix of the untokenized copy of each field that search results are sorted on. */
    public static final String SORT_SUFFIX = "_sort";

    /**
     * Never null: setStorableFields only adds to this list.
     */
    protected List<MediaField> storableFields = new ArrayList<MediaField>();
    

    /**
     * Lucene fields available by default.
     */
    public enum LuceneAttribute
    {
        id("id", true), uniqueCollectionID("uniqueCollectionId", true), objectID("objectId", true), mediaId("mediaId", true), institutionId(
                "institutionId", true), urlSize0("urlSize0", true), urlSize1("urlSize1", true), urlSize2("urlSize2", true), displayTitle(
                        "displayTitle", true);

        protected String attributeName;
        protected boolean required;

        /**
         * With no name given, getAttributeName() falls back to the constant's own name.
         */
        private LuceneAttribute()
        {

        }

        private LuceneAttribute(String attributeName, boolean required)
        {
            this.attributeName = attributeName;
            this.required = required;
        }

        public String getAttributeName()
        {
            if (StringUtils.isEmpty(attributeName))
            {
                return this.toString();
            }

            return attributeName;
        }

        public boolean isRequired()
        {
            return required;
        }

        /**
         * Case-insensitive match on the attribute name. A null argument matches none.
         */
        public static boolean isLuceneAttribute(String s)
        {
            for (LuceneAttribute la : values())
            {
                if (StringUtils.equalsIgnoreCase(s, la.getAttributeName()))
                {
                    return true;
                }
            }
            return false;
        }

        public static LuceneAttribute findLuceneAttribute(String s)
        {
            for (LuceneAttribute la : values())
            {
                if (StringUtils.equalsIgnoreCase(s, la.getAttributeName()))
                {
                    return la;
                }
            }
            return null;
        }
    };

    public LuceneDocumentFactory(List<MediaField> storableFields)
    {
        setStorableFields(storableFields);
    }

    public LuceneDocumentFactory()
    {
        this(null);
    }

    /**
     * Appends and never replaces, so calling it twice keeps both lists, duplicates included. A
     * null list is ignored.
     */
    public void setStorableFields(List<MediaField> mediaFields)
    {
        if (mediaFields != null)
        {
            storableFields.addAll(mediaFields);
        }
    }

    public Document constrcutMediaDocument(LunaMedia media)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        Document doc = null;
        if (media != null && media.getCollection() != null)
        {
            BeanMap bean = new BeanMap(media);

            for (LuceneAttribute la : LuceneAttribute.values())
            {
                // BeanMap reads the bean property whose name equals the attribute name. Properties
                // that are null are left out of the map.
                if (bean.get(la.getAttributeName()) != null)
                {
                    data.put(la.getAttributeName(), bean.get(la.getAttributeName()));
                }
            }

            if (media.getFieldValues() != null)
            {
                for (MediaFieldValue mfv : media.getFieldValues())
                {
                    if (mfv != null && mfv.getField() != null && mfv.getField().getFieldName() != null && mfv.getValue() != null)
                    {
                        // Field values are put in after the bean properties, so a field whose name
                        // equals an attribute name replaces the bean's value under that key.
                        data.put(mfv.getField().getFieldName(), mfv.getValue());
                    }
                }
            }

            doc = constrcutMediaDocument(data, media.getCollection().getMediaFields());
        }

        return doc;
    }

    public Document constrcutMediaDocument(Map<String, Object> rawData, List<MediaField> allMediaFields)
    {
        Document doc = new Document();
        String fieldName = null;
        String fieldValue = null;
        String simpleSearchValue = "";
        for (LuceneAttribute la : LuceneAttribute.values())
        {
            fieldName = la.getAttributeName();
            // Dates are cut to the year by properStringValue, so any date in 2004 becomes "2004".
            fieldValue = properStringValue(rawData.get(fieldName));

            if (fieldValue == null)
            {
                // Every LuceneAttribute is mandatory here. One missing value makes the whole
                // result null, but the attributes already handled have been removed from the
                // caller's rawData by then.
                doc = null;
                break;
            }
            doc.add(new Field(la.getAttributeName(), fieldValue, Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field(la.getAttributeName() + SORT_SUFFIX, fieldValue.toLowerCase(), Field.Store.NO, Field.Index.UN_TOKENIZED));
            simpleSearchValue += fieldValue + " ";
            rawData.remove(fieldName);
        }

        if (doc != null && rawData != null)
        {
            Set<String> keys = rawData.keySet();

            for (String key : keys)
            {
                // Keys that match no media field get "" and are skipped. Matches take the media
                // field's own spelling, so "TITLE" becomes "Title" if that is how the field is
                // named.
                fieldName = properFieldName(key, allMediaFields);
                fieldValue = properStringValue(rawData.get(key));
                if(StringUtils.isNotEmpty(fieldName) && StringUtils.isNotEmpty(fieldValue))
                {
                    simpleSearchValue += fieldValue + " ";
                    // one untokenized term per item, which Lucene can sort on
                    doc.add(new Field(fieldName + SORT_SUFFIX, fieldValue.toLowerCase(), Field.Store.NO, Field.Index.UN_TOKENIZED));
                    // Only storable fields are kept in the index and can be read back from a hit.
                    // The others are searchable but not stored.
                    if(isStorableField(fieldName))
                    {
                        doc.add(new Field(getProperMediaFieldName(fieldName), fieldValue, Field.Store.YES, Field.Index.TOKENIZED));
                    }
                    else
                    {
                        doc.add(new Field(fieldName, fieldValue, Field.Store.NO, Field.Index.TOKENIZED));
                    }
                }
            }
            // Collects every added value, each followed by a space. Attributes come first, in enum
            // order; the rest follow in the map's iteration order. Ids "12" and title "Moon" start
            // the text "12 Moon ".
            doc.add(new Field(SIMPLE_SEARCH_FIELD, simpleSearchValue, Field.Store.NO, Field.Index.TOKENIZED));
        }

        return doc;
    }

    /**
     * Case-insensitive lookup that returns the media field's own name, or "" when key is null or
     * nothing matches.
     */
    protected String properFieldName(String key, List<MediaField> allMediaFields)
    {
        String toReturn = "";
        if (key != null)
        {
            for (MediaField mf : allMediaFields)
            {
                if (StringUtils.equalsIgnoreCase(mf.getFieldName(), key))
                {
                    toReturn = mf.getFieldName();
                    break;
                }
            }
        }

        return toReturn;
    }

    public Term constrcutDeletionTerm(Media media)
    {
        // Goes through properStringValue, lower-cased as the analyzer indexed it, so the term text
        // matches what was written to the id field.
        return new Term(LuceneAttribute.id.getAttributeName(), StringUtils.lowerCase(properStringValue(media.getIdentity())));
    }

    /**
     * Returns null for null. A Date becomes a year string, a jTDS CLOB is read in full, and
     * anything else goes through String.valueOf.
     */
    protected String properStringValue(Object value)
    {
        String toReturn = null;
        if (value instanceof Date)
        {
            toReturn = DateTools.dateToString((Date) value, DateTools.Resolution.YEAR);
        }
        else if (value != null)
        {
            if (value instanceof ClobImpl)
            {
                toReturn = getStringValue((ClobImpl) value);
            }
            else
            {
                toReturn = String.valueOf(value);
            }
        }

        return toReturn;
    }

    /**
     * Case-insensitive check against storableFields. A null key gives false.
     */
    protected boolean isStorableField(String key)
    {
        if (key != null && storableFields != null)
        {
            for (MediaField mf : storableFields)
            {
                if (mf != null && StringUtils.equalsIgnoreCase(mf.getFieldName(), key))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns fieldName unchanged when no storable field matches it.
     */
    protected String getProperMediaFieldName(String fieldName)
    {
        String toReturn = fieldName;
        if (fieldName != null && storableFields != null)
        {
            for (MediaField mf : storableFields)
            {
                if (mf != null && StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName))
                {
                    toReturn = mf.getFieldName();
                    break;
                }
            }
        }

        return toReturn;
    }

    @SuppressWarnings("deprecation")
    protected String getStringValue(ClobImpl clob)
    {
        StringBuffer toReturn = new StringBuffer();
        // Reads the character stream 65536 chars at a time until it ends.
        int charbuffersize = 65536;
        BufferedReader reader = null;
        try
        {
            char[] charbuffer = new char[charbuffersize];
            reader = new BufferedReader(clob.getCharacterStream());
            int read = 0;
            read = reader.read(charbuffer, 0, charbuffersize);
            while (read != -1)
            {
                toReturn.append(charbuffer, 0, read);
                read = reader.read(charbuffer, 0, charbuffersize);
            }
        }
        catch (SQLException e)
        {
            // a value that cannot be read whole counts as missing
            return null;
        }
        catch (IOException e)
        {
            // A null here makes a mandatory attribute count as missing, and an ordinary field is
            // skipped.
            return null;
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    // A failure while closing is ignored, so text already read is still returned.
                    reader.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        return toReturn.toString();
    }
}
