package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.StandardMediaField;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.SearchDateRangeValue;
import com.selmevia.insight.core.domain.search.SearchFieldValue;
import com.selmevia.insight.core.domain.search.SearchStringValue;
import com.selmevia.insight.core.domain.search.SearchValue;
import com.selmevia.insight.core.domain.search.W4SearchFieldValue;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

/**
 * Responsible for translating a <code>MediaSearchCriteria</code> into a [Lucene] 
 * <code>Query</code>.
 * 
 *
 */
public class LuceneSearchCriteriaParser {

	// --->[Constants]------------------------------------------------------------
	
	
  protected static final String OR = SearchFieldValue.Condition.OR.name();
  /**
   * The enum names double as Lucene boolean operators in the generated query text.
   */
  protected static final String AND = SearchFieldValue.Condition.AND.name();
  protected static final String TO = "TO";
  
  
	// --->[Class Members]--------------------------------------------------------

  
  // singleton instace
	protected static LuceneSearchCriteriaParser instance = new LuceneSearchCriteriaParser();
	protected static LogUtils log = new LogUtils( LuceneSearchCriteriaParser.class );
	
	
	// --->[Instance Members]-----------------------------------------------------
	
	
	protected StandardAnalyzer analyzer;
  protected QueryParser parser;
  /**
   * Proximity used for CONTAINS. For example, "red car" becomes "red car"~15 in quotes.
   */
  protected int proximitySearchRange = 15;
  
	// --->[Constructors]---------------------------------------------------------
	
	
	protected LuceneSearchCriteriaParser ( ) {
	  this.analyzer = new StandardAnalyzer();
    // The parser has no default field, so every clause generated here carries an explicit field
    // prefix.
    this.parser = new QueryParser( null, this.analyzer );
	}
	
	
	/**
	 * The instance is created eagerly, so the null check is only a fallback.
	 */
	public static LuceneSearchCriteriaParser getInstance ( ) {
		if ( instance == null ) {
			instance = new LuceneSearchCriteriaParser();
		}
		return instance;
	}
	
	
	// --->[Instance Methods]-----------------------------------------------------
	

	/**
   * Builds the sort for the user-defined sort fields of the given criteria.
   */
  public Sort getSort ( MediaSearchCriteria criteria ) {
    // define an empty set of sort fields
    SortField sortFields[] = new SortField[0];
    // add any user-defined sort fields to the sort criteria
    if ( !CollectionUtils.isEmpty( criteria.getSortFields() ) ) {
      // re-assign the sort fields given the number of user-defined sort fields
      sortFields = new SortField[ criteria.getSortFields().size() ];
      // Sort priority follows the order of criteria.getSortFields(), and every entry must be a
      // MediaField. An empty list gives a Sort with no fields.
      for ( int i=0; i<criteria.getSortFields().size(); i++ ) {
        MediaField mediaField = criteria.getSortFields().get( i );
        sortFields[ i ] = new SortField ( mediaField.getFieldName() + LuceneDocumentFactory.SORT_SUFFIX, SortField.STRING );
      }
    }
    // create new sort object
    return new Sort ( sortFields );
  }

	
	/**
	 * Translates the given MediaSearchCriteria into a Query object.
	 * @param criteria Media search criteria to translate
	 * @return A simple Query object
	 * @throws InvalidParameterException Should a MediaSearchCritera not well formed be provided.
	 * @throws ParseException
	 */
	public Query parse ( MediaSearchCriteria criteria ) throws InvalidParameterException, ParseException {
		// verify the criteria was provided
		if ( criteria == null) {
			throw new InvalidParameterException( "MediaSearchCritera cannot be null!" );
		}
		// verify that a field value was provided before running the search
		if ( CollectionUtils.isEmpty( criteria.getMediaFields() ) ) {
			throw new InvalidParameterException( "MediaSearchCritera contains no media fields!" );
		}
	
		// Generate the query
		String generatedQuery = generateQueryString( criteria );
		
		// Parse the query, with a parser of this call's own: a QueryParser keeps its state while it
		// parses, and this single instance serves every thread.
    return new QueryParser( null, this.analyzer ).parse( generatedQuery );
	}

	
	
	/**
   * Creates the top level query based on the media search criteria
   * @param criteria The search criteria that has been set by the user
   * @return  The query string for the search
   */
  protected String generateQueryString ( MediaSearchCriteria criteria ) {
    // Result shape: ( field clauses ) AND ( id clause ) AND ( institution clause ). Each part is
    // present only when it has content.
    StringBuilder sb = new StringBuilder();
    List<SearchFieldValue> searchFieldValues = criteria.getSearchFieldValues();
    SearchFieldValue.Condition condition = null;
    // Generate query string for each of the given field values    
    for ( SearchFieldValue fieldValue : searchFieldValues ) {
    	if ( !CollectionUtils.isEmpty( fieldValue.getSearchValues() ) ) {
    	  String generatedFieldValue = generateFieldValue( fieldValue, criteria );
    	  // Each value's own condition joins it to the next one that gives a clause, so a value
    	  // without a clause adds no connector.
    	  if ( StringUtils.isNotEmpty( generatedFieldValue ) ) {
    	    if ( sb.length() != 0 ) {
    	      sb.append( " " + condition.name() + " " );
    	    }
    	    sb.append( generatedFieldValue );
    	    condition = fieldValue.getCondition();
    	  }
    	}
    }
    
    if ( sb.length() != 0 ) {
      sb.insert( 0, "( " );
      sb.append( " )" );
    }
    
    // Create the list of specific ids
    List specificMedia = new ArrayList();
    // Ids from the media group and the explicitly given ids are merged into one OR list.
    if ( criteria.getMediaGroup() != null && CollectionUtils.isNotEmpty( criteria.getMediaGroup().getMediaIds() ) ) {
      specificMedia.addAll( criteria.getMediaGroup().getMediaIds() );
    }
    if ( CollectionUtils.isNotEmpty( criteria.getSpecificMediaIds() ) ) {
      specificMedia.addAll( criteria.getSpecificMediaIds() );
    }
    
    if ( CollectionUtils.isNotEmpty( specificMedia ) ) {
    	String specificMediaLimit = generateSpecificMediaLimit( specificMedia );
    	// This is empty when no id passes the format check, and then no id clause is added.
    	if ( StringUtils.isNotEmpty( specificMediaLimit ) ) {
    	  if ( sb.length() != 0 ) {
    	    sb.append( " " + AND + " " );
    	  }
    	  sb.append( "( " + specificMediaLimit + " )" );
    	}
    }
    
    // append user-defined institution/collection limits
    if ( !CollectionUtils.isEmpty( criteria.getCollectionLimit() ) ) {
      if ( sb.length() != 0 ) {
        sb.append( " " + AND + " " );
      }
      sb.append( generateCollectionLimit( criteria.getCollectionLimit() ) );
    }
    
    return sb.toString();
  }
  
  
  /**
   * Generates the institution limit for the given collections.
   */
  protected String generateCollectionLimit ( List<MediaCollection> collections ) {
    // define a new string builder
    StringBuilder sb = new StringBuilder();
    
    if ( !CollectionUtils.isEmpty( collections ) ) {
      sb.append( "( " );
      for ( MediaCollection mc : collections ) {
        if ( mc != null ) {
          // Only institution ids are limited, not collection ids. Two collections A and B give (
          // <attr>:"A" OR <attr>:"B" ) with a trailing space.
          sb.append( LuceneDocumentFactory.LuceneAttribute.institutionId.getAttributeName() + ":\"" + mc.getInstitutionId() + "\" " );
          if ( !mc.equals( collections.get( collections.size() - 1 ) ) ) {
            sb.append( OR + " " );
          }
        }
      }
      sb.append( ") " );
    }
    
    return sb.toString();
  }
  
  
  /**
   * Generates the query for the specified ids.
   */
  protected String generateSpecificMediaLimit ( List ids ) {
    // define a new string builder
    StringBuilder sb = new StringBuilder();
    
    if ( CollectionUtils.isNotEmpty( ids ) ) {
      for ( Object id : ids ) {
        // only valid String ids are used
        if ( id instanceof String ) {
        	// Non-String ids and ids that fail the format check are dropped without notice.
        	if (InsightUtils.isValidLunaMediaIdFormat((String)id)) {
        		if ( sb.length() != 0 ) {
              sb.append( " " + OR + " " );
            }
            // phrase search with zero proximity ~0
        		sb.append( "\"" + QueryParser.escape( (String) id ) + "\"~0" );
        	}
        }
      }
      if ( sb.length() != 0 ) {
        // The field prefix here is the enum constant name, not getAttributeName() as used for the
        // other clauses.
        sb.insert( 0, LuceneDocumentFactory.LuceneAttribute.id.name() + ":(" );
        sb.append( " )" );
      }
    }
    
    return sb.toString();
  }
  
  
  protected String generateFieldValue ( SearchFieldValue fieldValue, MediaSearchCriteria criteria ) {
    String toReturn = "";
    if ( fieldValue instanceof W4SearchFieldValue ) {
      toReturn = generateW4FieldValue( (W4SearchFieldValue)fieldValue, criteria );
    } else {
      // getMediaField may return null, and such values are then searched in simpleSearchField.
      toReturn = generateFieldValue( criteria.getMediaField( fieldValue.getField() ), fieldValue.getSearchValues(), fieldValue.getOperator(), criteria );
    }
    return toReturn;
  }
  
  
  /**
   * Generates an OR-ed query over all media fields of the limited collections
   * that have the requested W4 type.
   */
  protected String generateW4FieldValue ( W4SearchFieldValue fieldValue, MediaSearchCriteria criteria ) {
    // define a new string builder
    StringBuilder sb = new StringBuilder();
    
    MediaField.W4Type type = fieldValue.getW4Field();
    
    // build the query
    List<MediaField> mediaFields = getMediaFields( criteria.getCollectionLimit() );
    // This takes every field of the type across all limited collections, OR-joined and wrapped.
    // The result is empty with no collection limit or no matching field.
    for ( MediaField mediaField : mediaFields ) {
      if ( mediaField.getType() == type ) {
        // generate field value
        String generatedFieldValue = generateFieldValue( mediaField, fieldValue.getSearchValues(), fieldValue.getOperator(), criteria );
        if ( StringUtils.isNotEmpty( generatedFieldValue ) ) {
          if ( sb.length() != 0 ) {
            sb.append( " " + OR + " " );
          }
          sb.append( generatedFieldValue );
        }
      }
    }
    if ( sb.length() > 0 ) {
      sb.insert( 0, "( " );
      sb.append( " )" );
    }
    
    return sb.toString();
  }
  
  
  protected String derivePrefix ( SearchValue ssv, SearchFieldValue.Operator operator ) {
    String prefix = "";
    if ( ssv != null ) {
      // protect against a "phrase search" for phrases
      if ( ssv instanceof SearchStringValue && ((SearchStringValue)ssv).isPhrase() ){
        prefix = "\"";
      } else {
        // For non-phrase values the operator must be non-null, because switching on null throws.
        // Example for "red": EQUALS gives red, STARTS_WITH gives red*, CONTAINS gives "red"~15 in
        // quotes.
        switch ( operator ) {
          case EQUALS: prefix = ""; break;
          case CONTAINS: prefix = "\""; break;
          case STARTS_WITH: prefix = ""; break;
        }
      }
    }
    return prefix;
  }
  
  
  /**
   * The wildcard is only applied for STARTS_WITH; CONTAINS wraps the value
   * in quotes with the configured proximity.
   */
  protected String deriveSuffix ( SearchValue ssv, SearchFieldValue.Operator operator ) {
    String suffix = "";
    if ( ssv != null ) {
      // protect against a "phrase search" for phrases
      if ( ssv instanceof SearchStringValue && ((SearchStringValue)ssv).isPhrase() ){
        suffix = "\"~0";
      } else {
        switch ( operator ) {
          case EQUALS: suffix = ""; break;
          // phrase search with a specific proximity
          case CONTAINS: suffix = "\"~" + proximitySearchRange; break;
          case STARTS_WITH: suffix = "*"; break;
        }
      }
    }
    return suffix;
  }
  
  
  protected String generateFieldValue ( MediaField field, List<SearchValue> values, SearchFieldValue.Operator operator, MediaSearchCriteria criteria ) {
    // define a new string builder
    StringBuilder sb = new StringBuilder();
    
    if ( !CollectionUtils.isEmpty( values ) ) {
      // generate a list of string values for this field
      List<String> stringValues = new ArrayList<String>();
      for ( SearchValue sv : values ) {
        // && binds tighter than ||. With a null field, every value takes this branch, dates
        // included. With a field, only non-date fields with string values do.
        if ( field == null || !( field.isDateField() ) && ( sv instanceof SearchStringValue ) ) {
          // Get the pre-, post-fixes based on the search value
          String prefix = derivePrefix( sv, operator );
          String suffix = deriveSuffix( sv, operator );
          // Suffixes are added after escaping, so the * of STARTS_WITH still acts as a wildcard.
          String value = prefix + QueryParser.escape( sv.getValue() ) + suffix;
          if ( !sv.equals( values.get( values.size() - 1 ) ) ) {
            // The condition is placed inside the value text, so the later join with a single space
            // yields "a AND b".
            value += (" " + sv.getCondition() + " ");
          }
          stringValues.add( value );
          // only date ranges are handled for non-string values
        } else if ( field.isDateField() && ( sv instanceof SearchDateRangeValue )) {
          // Both ends are required, and open-ended ranges are dropped. YEAR resolution gives
          // four-digit years, for example [1990 TO 2005].
          if ( ( ((SearchDateRangeValue)sv).getStart() != null ) && ( ((SearchDateRangeValue)sv).getEnd() != null ) ){
            stringValues.add( new StringBuilder()
              .append( "[" )
              // convert date to string with the given resolution
              .append( DateTools.dateToString( ((SearchDateRangeValue)sv).getStart(), DateTools.Resolution.YEAR ) )
              .append( " " ).append( TO ).append( " " )
              .append( DateTools.dateToString( ((SearchDateRangeValue)sv).getEnd(), DateTools.Resolution.YEAR ) )
              .append( "]" )
              .toString()
            );
          }
        }
      }
      if ( CollectionUtils.isNotEmpty( stringValues ) ) {
        sb.append( constrcutSearchTerm( field, stringValues ) );
      }
    } else if ( !CollectionUtils.isEmpty( values ) ) {
      if ( sb.length() > 0 ) {
        sb.insert( 0, "( " );
        sb.append( " )" );
      }
    }
      
    return sb.toString();
  }
  
  
  /**
   * Builds the search term for the given field, expanding aliases of standard
   * media fields and falling back to the simple search field when no field is given.
   */
  protected String constrcutSearchTerm ( MediaField mf, List<String> stringValues ) {
    // define the string builder
    StringBuilder sb = new StringBuilder();
    if ( mf == null ) {
      // With no field, the values go to simpleSearchField. For example, a and b give
      // simpleSearchField:(a b).
      sb.append( "simpleSearchField:" );
      sb.append( "(" + ParsingUtils.toDelimitedString( stringValues, "", " " ) + ")" );
    } else {
      // process alias field for standard media fields
      if ( mf instanceof StandardMediaField && CollectionUtils.isNotEmpty( ((StandardMediaField)mf).getAliases() ) ) {
        // Each alias is expanded recursively, and the whole alias group is wrapped in parentheses.
        List<MediaField> aliases = ((StandardMediaField)mf).getAliases();
        if ( !CollectionUtils.isEmpty( aliases ) ) {
          for ( int i=0; i<aliases.size(); i++ ) {
            MediaField mediaField = aliases.get( i );
            String searchTerm = constrcutSearchTerm( mediaField, stringValues );
            if ( StringUtils.isNotEmpty( searchTerm ) ) {
              sb.append( searchTerm );
            }
          }
          if ( sb.length() > 0 ) {
            sb.insert( 0, "( " );
            sb.append( " )" );
          }          
        }
      } else { // process regular media field
        sb.append( mf.getFieldName() + ":" );
        sb.append( "(" + ParsingUtils.toDelimitedString( stringValues, "", " " ) + ")" );
      }  
    }
    return sb.toString();
  }
  

  /**
   * Attempts to find a media field within the given collection of fields given
   * it's name. 
   *
   * @param fieldName the name of the field to get
   * @param mediaFields
   */
  protected MediaField getProperField ( String fieldName, Collection<MediaField> mediaFields ) {
    MediaField toReturn = null;
    // look for media field
    for ( MediaField mf : mediaFields ) {
      // A field matches by field name or by display name, ignoring case. When none is found this
      // logs at info level and returns null.
      if ( mf != null && ( StringUtils.equalsIgnoreCase( fieldName, mf.getFieldName() ) || StringUtils.equalsIgnoreCase( fieldName, mf.getDisplayName() ) ) ) {
        toReturn = mf;
        break;
      }
    }
    
    if ( toReturn == null ) {
      log.info( "Unable to locate media field [" + fieldName + "] in " + mediaFields );
    }
    // return the found field
    return toReturn;
  }
  
  
  /**
   * Collects the media fields of all the given collections.
   */
  protected List<MediaField> getMediaFields ( List<MediaCollection> mcs ) {
    // Never returns null. Null collections and null field lists are skipped, and duplicate fields
    // are kept.
    List<MediaField> toReturn = new ArrayList<MediaField>();
    if ( !CollectionUtils.isEmpty( mcs ) ) {
      for ( MediaCollection mc : mcs ) {
        if ( mc != null && mc.getMediaFields() != null ) {
          toReturn.addAll( mc.getMediaFields() );
        }
      }
    }
    return toReturn;
  }
  
  
}
