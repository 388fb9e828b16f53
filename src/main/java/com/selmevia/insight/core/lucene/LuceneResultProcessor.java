package com.selmevia.insight.core.lucene;

import com.selmevia.insight.core.domain.search.lucene.LuceneSearchResult;

import java.util.List;

import org.apache.lucene.document.Document;

/**
 * Turns the documents of a fetch into search results.
 */
public interface LuceneResultProcessor
{
    LuceneSearchResult process(List<Document> docs);
}
