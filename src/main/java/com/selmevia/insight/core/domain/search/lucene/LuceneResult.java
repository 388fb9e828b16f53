package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.util.CollectionUtils;

/**
 * LuceneResult represents a single result of a search operation.
 *
 */
public class LuceneResult implements Result {

  // --->[Instance Members]-----------------------------------------------------
  
  
  // the id of the result
  protected int docId;
  // map of additional attributes
  protected Map<String,String> attributes;
  // field name(s) used to identify the display name
  protected List<String> displayAttributeNames;
  // field name used to identify item description
  protected String descriptionField;
  
  
  // --->[Constructors]---------------------------------------------------------
  
  
  /**
   * Builds a LuceneResult with the given Lucene document id.
   * @param docId Lucene document id
   */
  public LuceneResult ( int docId ) {
    // Both the attribute map and the display name list start empty, so neither is null after
    // construction.
    setDocId( docId );
    this.attributes = new HashMap<String,String>();
    this.displayAttributeNames = new ArrayList<String>();
  }
    

  /**
   * Builds a LuceneResult with a document id of 0.
   */
  public LuceneResult ( ) {
    this( 0 );
  }

  // --->[Accessors / Mutators]-------------------------------------------------
  
  
  public Object getIdentity ( ) {
    // getIdentity reads the id through LuceneAttribute, while getId reads the literal "id" key and
    // returns null for a null map.
    return this.attributes.get( LuceneDocumentFactory.LuceneAttribute.id.getAttributeName() );
  }
  
  
  public Object getId ( ) {
    return this.attributes == null ? null : this.attributes.get( "id" );
  }
  
  
  /**
   * The lookup of all configured display attribute names is delegated to
   * ParsingUtils.getIgnoreCase.
   */
  public String getDisplayName ( ) {
    // See if the display name value exists in the attributes
    return (String) ParsingUtils.getIgnoreCase( this.attributes, this.displayAttributeNames );
  }
  
  
  public String getDescription ( ) {
    // See if the description value exists in the attributes
    if ( this.attributes.containsKey( this.descriptionField ) ) {
      return this.attributes.get( descriptionField );
    }
    return "";
  }
  
  
  public String getDescriptionField ( ) {
    return this.descriptionField;
  }
  
  
  public void setDescriptionField ( String descriptionField ) {
    this.descriptionField = descriptionField;
  }


  /**
   * Gets the id of the result in the Lucene index.
   */
  public int getDocId() {
    return this.docId;
  }
  
  
  /**
   * Sets the id of the result in the Lucene index.
   */
  public void setDocId ( int docId ) {
    this.docId = docId;
  }
  
  
  public void putAttribute ( String field, String value ) {
    attributes.put( field, value );
  }
  
  
  /**
   * The live map is returned, so changes made by callers change this result.
   */
  public Map getAttributes ( ) {
    return this.attributes;
  }
  
  
  public List<String> getDisplayAttributeNames ( ) {
    return displayAttributeNames;
  }

  
  public void setDisplayAttributeNames ( List<String> displayAttributeNames ) {
    // A null argument is ignored and keeps the current list. A non-null list is kept by reference.
    if ( displayAttributeNames != null ) {
      this.displayAttributeNames = displayAttributeNames;
    }
  }
  
  
  /**
   * Sets the diplay attributes.
   */
  public void setDisplayAttributeNames ( String [] displayAttributeNames ) {
    if ( displayAttributeNames != null ) {
      setDisplayAttributeNames( CollectionUtils.arrayToList( displayAttributeNames ) );
    }
  }
  
  
  // --->[Overridden Methods]---------------------------------------------------
  
  
  /**
   * Indicates if the Object param represents a LuceneResult and has the same 
   * ID as this LuceneResult.
   */
  @Override
  public boolean equals ( Object o ) {
    if ( o instanceof LuceneResult ) {
      // Equality depends only on the id attribute. Two results without that attribute are equal.
      if ( ObjectUtils.equals( this.getIdentity(), ((LuceneResult)o).getIdentity() ) ) {
        return true;
      }
    }
    return false;
  }


  @Override
  public int hashCode ( ) {
    return ObjectUtils.hashCode( this.getIdentity() );
  }


  /**
   * Provides a String representation of this LuceneResult.
   */
  @Override
  public String toString ( ) {
    StringBuilder sb = new StringBuilder();
    sb.append( "LuceneResult[" ).append( this.getIdentity() ).append( "]" );
    return sb.toString();
  }
  
}
