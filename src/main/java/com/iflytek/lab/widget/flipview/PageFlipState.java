package com.iflytek.lab.widget.flipview;

import com.iflytek.lab.widget.bookview.BookView;

/**
 * The states of a page flip in the page-curl engine (pageflip.EmulatePageFlip): a flip forward or
 * backward, a flip going back to where it started, and how it ended. A null state is no flip.
 */
public enum PageFlipState {
    FORWARD_FLIP,
    BACKWARD_FLIP,
    RESTORE_WITH_FORWARD,
    RESTORE_WITH_BACKWARD,
    END_WITH_FORWARD,
    END_WITH_BACKWARD,
    END_WITH_RESTORE;

    public static boolean isIn(PageFlipState state, PageFlipState... states) {
        // A null state (no flip) or a null list never matches.
        if (state == null || states == null) {
            return false;
        }
        for (PageFlipState s : states) {
            // Identity comparison is enough for enum constants.
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * A flip under way is dragging, one going back is settling, an ended one or none is idle.
     */
    public static int convertToBookViewFlipState(PageFlipState state) {
        if (isIn(state, FORWARD_FLIP, BACKWARD_FLIP)) {
            return BookView.IOnPageFlipStateChangedListener.FLIP_STATE_DRAGGING;
        } else if (isIn(state, RESTORE_WITH_FORWARD, RESTORE_WITH_BACKWARD)) {
            return BookView.IOnPageFlipStateChangedListener.FLIP_STATE_SETTLING;
        }
        // The END_WITH_* states and null (no flip) both land here.
        return BookView.IOnPageFlipStateChangedListener.FLIP_STATE_IDLE;
    }
}
