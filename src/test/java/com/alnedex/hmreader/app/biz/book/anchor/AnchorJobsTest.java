package com.alnedex.hmreader.app.biz.book.anchor;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListenHandler;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Choosing an anchor for a book: a valid choice is kept per book and globally; clearing the book's
 * state forgets it for that book only.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorJobsTest {

    @Test
    public void chosenAnchorIsRememberedPerBook() {
        Book book = new Book();
        book.setBookId("2001");
        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = "77";
        anchor.name = "小燕";
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = "xiaoyan";
        info.audioMode = VirtualAnchorIdentifierInfo.TTS_ONLINE;
        VirtualResult result = new VirtualResult(anchor, info);
        assertFalse(VirtualAnchorHelper.hasBookAnchor(book));

        AnchorListenHandler.saveAnchorInfo(book, result);
        assertTrue(VirtualAnchorHelper.hasBookAnchor(book));
        assertEquals("77", AnchorPreferences.getInstance().getLastUsedAnchorIdForBook(book));
        assertEquals(VirtualAnchorIdentifierInfo.TTS_ONLINE, AnchorPreferences.getInstance().getAnchorAudioMode(anchor));

        AnchorPreferences.getInstance().clearBookAnchorState(book);
        assertFalse(VirtualAnchorHelper.hasBookAnchor(book));
        assertEquals("77", AnchorPreferences.getInstance().getLastUsedAnchorId());
    }
}
