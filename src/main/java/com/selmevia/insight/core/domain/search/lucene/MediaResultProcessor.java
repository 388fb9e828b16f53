package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.lucene.LuceneResultProcessor;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Processes Lucene documents into media results.
 *
 *
 */
public class MediaResultProcessor implements LuceneResultProcessor {

  // --->[Instance Methods]-----------------------------------------------------


  public LuceneSearchResult process(List<Document> docs) {
    // Always returns a result object, which is empty for null or empty input and skips null
    // documents.
    LuceneSearchResult results = new LuceneSearchResult();
    if (CollectionUtils.isNotEmpty(docs)) {
      for (Document doc : docs) {
        if (doc != null) {
          // The docId stays 0; only stored attributes identify the result.
          LuceneMediaResult result = new LuceneMediaResult();
          // put all the stored Lucene document fields
          // into a map attached to the result
          for (int f = 0; f < doc.getFields().size(); f++) {
            Field field = (Field) doc.getFields().get(f);
            if (field.isStored()) {
              // doc.get returns the first value stored under the name, so a multi-valued field
              // keeps only its first value.
              result.putAttribute(new String(field.name()), new String(doc.get(field.name())));
            }
          }

          // add result to results
          results.add(result);
        }
      }
    }
    return results;
  }

}
