package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.search.MediaResult;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.techempower.ReflectiveComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * LuceneMediaResult represents a media result of a Lucene search.
 *
 */
public class LuceneMediaResult extends LuceneResult implements MediaResult {

  // --->[Instance Members]-----------------------------------------------------
  
  
  protected List<MediaFieldValue> fieldValues;
  /**
   * These lists, like fieldValues, stay null until setFieldValues finds this result's collection
   * and that collection has fields and the result has attributes. Until then the getters return
   * null, not empty lists.
   */
  protected List<MediaFieldValue> summaryFieldValues;
  protected List<MediaFieldValue> previewFieldValues;
  

  // --->[Constructors]---------------------------------------------------------
  
  
  /**
   * Builds a LuceneMediaResult with the given Lucene document id.
   * @param docId Id of the result.
   */
  public LuceneMediaResult ( int docId ) {
    super( docId );
  }
    

  /**
   * Builds a LuceneMediaResult with a document id of 0.
   */
  public LuceneMediaResult ( ) {
    this( 0 );
  }

  
  // --->[Accessors / Mutators]-------------------------------------------------
  
  
  public List<MediaFieldValue> getSummaryFieldValues ( ) {
    return summaryFieldValues;
  }
  

  public List<MediaFieldValue> getPreviewFieldValues ( ) {
    return previewFieldValues;
  }
  
  
  /**
   * Gets the field values.
   */
  public List<MediaFieldValue> getFieldValues ( ) {
    return fieldValues;
  }

  
  /**
   * Attempts to locate the correct <code>MediaCollection</code> associated with this object.
   */
  private MediaCollection getMediaCollection ( List<MediaCollection> mcs ) {
    MediaCollection toReturn = null;
    if ( mcs != null ) {
      // A collection matches only when both its institution id and its unique collection id equal
      // the stored attributes, ignoring case. The collection id goes through String.valueOf, so 42
      // matches the attribute "42". The first match wins, and a null list or no match gives null.
      String institutionId = this.attributes.get( LuceneDocumentFactory.LuceneAttribute.institutionId.getAttributeName() );
      String unqiueCollectionId = this.attributes.get( LuceneDocumentFactory.LuceneAttribute.uniqueCollectionID.getAttributeName() );
      for ( MediaCollection mc : mcs ) {
        if ( mc != null && StringUtils.equalsIgnoreCase( mc.getInstitutionId(), institutionId ) && StringUtils.equalsIgnoreCase( String.valueOf( mc.getUniqueCollectionId() ), unqiueCollectionId ) ) {
          toReturn = mc;
          break;
        }
      }
    }
    return toReturn;
  }
  
  
  /**
   * Sets the field values
   */
  public void setFieldValues ( List<MediaCollection> mcs ) {
    // When no collection matches, the three lists keep whatever they held before; they are neither
    // cleared nor replaced.
    MediaCollection mc = getMediaCollection( mcs );
    if ( mc != null ) {
      List<MediaField> fields = mc.getMediaFields();
      MediaFieldValue mfv = null;
      if ( !CollectionUtils.isEmpty( fields ) && !CollectionUtils.isEmpty( this.attributes ) ) {
        this.fieldValues = new ArrayList<MediaFieldValue>();
        this.summaryFieldValues = new ArrayList<MediaFieldValue>();
        this.previewFieldValues = new ArrayList<MediaFieldValue>();
        // Only attributes whose key names a field of the collection, ignoring case, become values.
        // The same MediaFieldValue object can sit in all three lists. fieldValues follows the
        // attribute map's iteration order.
        for ( String key : attributes.keySet() ) {
          MediaField field = getMediaField( fields, key );
          if ( field != null ) {
            mfv = new MediaFieldValue( field, attributes.get( key ) );
            fieldValues.add( mfv );
            if ( field.isSummaryDescriptionField() ) {
              summaryFieldValues.add( mfv );
            }
            if ( field.isPreviewField() ) {
              previewFieldValues.add( mfv );
            }
          }
        }
        // Only the summary and preview lists are sorted, each by its own sort getter. fieldValues
        // stays in map order.
        Collections.sort( summaryFieldValues, new ReflectiveComparator ( "getSummaryDescriptionFieldSort", 2 ) );
        Collections.sort( previewFieldValues, new ReflectiveComparator ( "getPreviewFieldSort", 2 ) );
      }
    }
  }

  
  /**
   * Attempts to locate the specified field within the specified collection of MediaField objects.
   */
  private MediaField getMediaField ( Collection<MediaField> fields, String fieldName ) {
    // Returns the first field whose name matches ignoring case, skipping null entries, or null
    // when none does.
    for ( MediaField field : fields ) {
      if ( field != null && StringUtils.equalsIgnoreCase( field.getFieldName(), fieldName ) ) {
        return field;
      }
    }
    return null;
  }
  
  
  /**
   * Gets the urlSize0 attribute.
   */
  public String getUrlSize0 ( ) {
    return attributes.get( LuceneDocumentFactory.LuceneAttribute.urlSize0.getAttributeName() );
  }
  
  
  /**
   * Gets the urlSize1 attribute.
   */
  public String getUrlSize1 ( ) {
    return attributes.get( LuceneDocumentFactory.LuceneAttribute.urlSize1.getAttributeName() );
  }

  
  /**
   * Gets the urlSize2 attribute.
   */
  public String getUrlSize2 ( ) {
    return attributes.get( LuceneDocumentFactory.LuceneAttribute.urlSize2.getAttributeName() );
  }

  
  // --->[Instance Methods]-----------------------------------------------------
  
  
  /**
   * Indicates if this <code>LuceneMediaResult</code> is an image.
   */
  public boolean isImage ( ) {
    // Every instance reports itself as an image; isVideo and isAudio always return false.
    return true;
  }
  
  
  /**
   * Indicates if this <code>LuceneMediaResult</code> is video.
   */
  public boolean isVideo ( ) {
    return false;
  }
  
  
  /**
   * Indicates if this <code>LuceneMediaResult</code> is audio.
   */
  public boolean isAudio ( ) {
    return false;
  }
  
}
