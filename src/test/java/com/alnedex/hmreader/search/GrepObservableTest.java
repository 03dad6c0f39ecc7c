/*
 * Runs GrepObservable over a NormalTextGrepSource and reads the single SearchResults it emits.
 * Each segment with hits gives one Match whose ranges are offsets in the whole chapter, the title
 * counted from 0 and the content from the title's length. Hits do not overlap, and a subscriber
 * that disposes at once receives nothing.
 */
package com.alnedex.hmreader.search;

import com.alnedex.hmreader.app.biz.book.reading.bean.NormalTextGrepSource;

import org.junit.Test;

import java.util.Arrays;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;

/**
 * Searching a chapter (its title, then its text) for a word: each hit is a range in the chapter's
 * offsets.
 */
public class GrepObservableTest {

    @Test
    public void findsEveryHitWithItsOffset() {
        String title = "第一章 河";
        String content = "河水流过河岸，河上无船。";
        // The title takes offsets 0 to 4, so the content starts at 5.
        SearchSource source = new NormalTextGrepSource(Arrays.asList(
                new TextSegment(0, title), new TextSegment(title.length(), content)));

        SearchResults results = new GrepObservable(source, "河").test().assertComplete().values().get(0);

        assertEquals(2, results.matches.size());
        assertEquals(1, results.matches.get(0).ranges.size());
        // 河 is the title's fifth character, offset 4.
        assertEquals(4, results.matches.get(0).ranges.get(0).start);
        Match inContent = results.matches.get(1);
        assertEquals(3, inContent.ranges.size());
        assertEquals(title.length(), inContent.ranges.get(0).start);
        // In the content 河 sits at 0, 4 and 7, so the hits start at 5, 9 and 12; the last range's
        // end is 13, one past the match.
        assertEquals(title.length() + 4, inContent.ranges.get(1).start);
        assertEquals(title.length() + 7, inContent.ranges.get(2).end - 1);
    }

    @Test
    public void hitsDoNotOverlapAndADisposedSearchEmitsNothing() {
        SearchResults results = new GrepObservable(new NormalTextGrepSource("aaaa"), "aa").test().values().get(0);
        // In "aaaa" the hits are at 0 and 2; the scan resumes after a hit, so offset 1 is not
        // reported.
        assertEquals(2, results.matches.get(0).ranges.size());
        assertEquals(2, results.matches.get(0).ranges.get(1).start);

        TestObserver<SearchResults> disposed = new TestObserver<SearchResults>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                super.onSubscribe(d);
                // Disposing inside onSubscribe, before anything is emitted, means no value and no
                // completion.
                d.dispose();
            }
        };
        new GrepObservable(new NormalTextGrepSource("aaaa"), "aa").subscribe(disposed);
        disposed.assertNoValues();
        disposed.assertNotComplete();
    }
}
