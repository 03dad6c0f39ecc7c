/*
 * Collects the Match objects of one search in the order they were added, together with their
 * source; null matches are skipped.
 */
package com.alnedex.hmreader.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {

    public final SearchSource source;
    public final List<Match> matches;

    public SearchResults(SearchSource source) {
        this.source = source;
        this.matches = new ArrayList<>();
    }

    public void addMatch(Match match) {
        if (match != null) {
            this.matches.add(match);
        }
    }
}
