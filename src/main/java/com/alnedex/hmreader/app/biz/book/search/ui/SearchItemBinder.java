/*
 * Fills the views of a result row from a BrowseInfo or a Book, deciding which text views, icon and
 * source-site label are visible. bindBrowseInfo sorts the resource type into book-like, audio-like
 * or both. Based on the matching source code, it then shows author or anchor text, or a
 * source-site label with an update time moved to a new spot in the RelativeLayout. bindBook first
 * hides every view, then fills either the author, word-count and category details or a source-site
 * label. Every method is static and changes only the views passed in.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class SearchItemBinder {

    /**
     * False only when bookSource is 2 and audioSource is 0 together; for example, (2, 1) and (1,
     * 0) both give true.
     */
    private static boolean isSourceCombinable(int bookSource, int audioSource) {
        return bookSource != 2 || audioSource != 0;
    }

    /**
     * Type 1 passes only this check, while type 3 passes both this and isAudioLikeType, so type 3
     * takes the combined branch in bindBrowseInfo.
     */
    private static boolean isBookLikeType(int resourceType) {
        return NumberUtils.isIn(resourceType, 1,3);
    }

    public static boolean isAudioLikeType(int resourceType) {
        return NumberUtils.isIn(resourceType, 2, 3);
    }

    /**
     * An audioSource of 0 sends audio items to the source-site layout instead of the anchor text.
     */
    private static boolean hasAudioSource(int audioSource) {
        return audioSource != 0;
    }

    /**
     * A bookSource of 2 sends items to the source-site layout instead of the author details.
     */
    private static boolean hasBookSource(int bookSource) {
        return bookSource != 2;
    }

    /**
     * Only entries whose type is "1" are bound; null or any other type returns at once and leaves
     * the views as they were. For example, type 3 with bookSource 2 and audioSource 0 fails
     * isSourceCombinable and shows the source-site label with the icon. tvTime is changed only by
     * the source-site and fallback paths.
     */
    public static void bindBrowseInfo(Context context, BrowseInfo info, TextView tvSourceSites,
                                      ImageView contentIcon, TextView tvAuthor, TextView tvAnchor, TextView tvTime) {
        if (info == null || !"1".equals(info.getType())) {
            return;
        }

        int resourceType = info.getResourceType();
        if (isBookLikeType(resourceType) && isAudioLikeType(resourceType)) {
            if (isSourceCombinable(info.getBookSource(), info.getAudioSource())) {
                // The callee's parameters are positional: its tvTime gets tvAuthor, its tvAuthor
                // gets tvAnchor and its tvAnchor gets tvSourceSites. So the author lands in
                // tvAuthor, the anchor in tvAnchor, and the source-site label is hidden.
                bindAuthorAndAnchor(info, contentIcon, tvAuthor, tvAnchor, tvSourceSites);
            } else {
                bindSourceSiteInfoVisible(context, info, tvSourceSites, contentIcon, tvTime, tvAuthor, tvAnchor);
            }
        } else if (!isBookLikeType(resourceType) && isAudioLikeType(resourceType)) {
            if (hasAudioSource(info.getAudioSource())) {
                // With the same shift, tvAuthor is hidden, the anchor text goes into tvAnchor, and
                // tvSourceSites is hidden.
                bindAnchor(info, contentIcon, tvAuthor, tvAnchor, tvSourceSites);
            } else {
                bindAudioSiteInfo(context, info, tvSourceSites, contentIcon, tvTime, tvAuthor, tvAnchor);
            }
        } else if (isBookLikeType(resourceType) && !isAudioLikeType(resourceType)) {
            if (hasBookSource(info.getBookSource())) {
                // Here the callee's tvTime gets tvAnchor and its tvAnchor gets tvSourceSites, so
                // both are hidden and only tvAuthor may show the author.
                bindAuthorOnly(info, contentIcon, tvAuthor, tvAnchor, tvSourceSites);
            } else {
                bindSourceSiteInfo(context, info, tvSourceSites, contentIcon, tvTime, tvAuthor, tvAnchor);
            }
        } else {
            // Types that match neither check show only the time, with author and anchor hidden;
            // the source-site label is left untouched.
            resetBrowseViews(tvAuthor, tvAnchor, tvTime);
        }
    }

    /**
     * The left margin is cleared on the view's existing LayoutParams object, so the change stays
     * in place for later binds of the same row.
     */
    private static void resetBrowseViews(TextView tvAuthor, TextView tvAnchor, TextView tvTime) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
        layoutParams.leftMargin = 0;
        tvTime.setVisibility(View.VISIBLE);
        tvAnchor.setVisibility(View.GONE);
        tvAuthor.setVisibility(View.GONE);
    }

    /**
     * A null book returns without touching any view. Everything is hidden first so a reused row
     * shows nothing stale. Then a bookSource of 2 selects the source-site label, and any other
     * value selects the author, words and category details. The words and category views may be
     * null; the others must not be.
     */
    public static void bindBook(Context context, Book book, TextView tvSourceSiteNo, ImageView contentIcon,
                                    TextView tvAuthorNo, TextView tvTagNo, TextView tvWordsNo, TextView catetoryNo) {
        if (book == null) return;

        int resourceType = book.getResourceType();
        hideBookViews(tvSourceSiteNo, tvAuthorNo, tvTagNo, catetoryNo, tvWordsNo, contentIcon);

        if (hasBookSource(book.getBookSource())) {
            bindBookDetails(book, contentIcon, tvAuthorNo, tvTagNo, tvWordsNo, catetoryNo);
        } else {
                bindBookSource(context, book, tvSourceSiteNo, contentIcon);
        }
    }

    private static void hideBookViews(TextView tvSourceSiteNo, TextView tvAuthorNo, TextView tvTagNo,
                                      TextView categoryNo, TextView wordsNo, ImageView contentIcon) {
        tvSourceSiteNo.setVisibility(View.GONE);
        contentIcon.setVisibility(View.GONE);
        tvAuthorNo.setVisibility(View.GONE);
        tvTagNo.setVisibility(View.GONE);
        if (wordsNo != null) wordsNo.setVisibility(View.GONE);
        if (categoryNo != null) categoryNo.setVisibility(View.GONE);
    }

    private static void bindBookSource(Context context, Book book, TextView tvSourceSite, ImageView contentIcon) {
        contentIcon.setVisibility(View.GONE);
        // A blank source site keeps the label hidden, so this area stays empty.
        if (!StringUtils.isBlank(book.getSourceSite())) {
            tvSourceSite.setVisibility(View.VISIBLE);
            tvSourceSite.setText(context.getString(R.string.source_sites, book.getSourceSite()));
        } else {
            tvSourceSite.setVisibility(View.GONE);
        }
    }

    private static void bindBookDetails(Book book, ImageView contentIcon, TextView tvAuthorNo, TextView tvTagNo,
                                        TextView wordsNo, TextView categoryNo) {
        contentIcon.setVisibility(View.GONE);
        if (!StringUtils.isBlank(book.getAuthor())) {
            tvAuthorNo.setText(book.getAuthor());
            tvAuthorNo.setVisibility(View.VISIBLE);
        } else {
            tvAuthorNo.setVisibility(View.GONE);
        }
        tvTagNo.setVisibility(View.GONE);
        if (wordsNo != null) {
            // Publisher books use INVISIBLE rather than GONE, so the words view keeps its space in
            // the layout.
            if (book.isPublisherBook()) {
                wordsNo.setVisibility(View.INVISIBLE);
                wordsNo.setText("");
            } else {
                try {
                    // NumberUtils.parseLong uses 0L as its default, and any count at or below 0
                    // hides the view; for example, "0" hides it. A positive count is shown through
                    // IflyHelper.wordsToWanUnit.
                    long words = NumberUtils.parseLong(book.getWords(), 0L);
                    if (words <= 0) {
                        wordsNo.setVisibility(View.GONE);
                        wordsNo.setText("");
                    } else {
                        wordsNo.setText(IflyHelper.wordsToWanUnit(book.getWords()));
                        wordsNo.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        }
        if (categoryNo != null) {
            // The category slot shows secondCategory for publisher books and the serial status for
            // other books, and is hidden when that text is blank.
            if (book.isPublisherBook()) {
                if (StringUtils.isNotBlank(book.secondCategory)) {
                    categoryNo.setVisibility(View.VISIBLE);
                    categoryNo.setText(book.secondCategory);
                } else {
                    categoryNo.setVisibility(View.GONE);
                }
            } else {
                if (!StringUtils.isBlank(book.getSerialStatus())) {
                    categoryNo.setText(book.getSerialStatus());
                    categoryNo.setVisibility(View.VISIBLE);
                } else {
                    categoryNo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Source-site layout without the icon, with author and anchor hidden. When a site is known,
     * the time sits to the right of book_source_site on its baseline. Otherwise the time is pinned
     * to the bottom and right/end of msg_image with no left margin.
     */
    private static void bindSourceSiteInfo(Context context, BrowseInfo book, TextView tvSourceSite, ImageView contentIcon,
                                           TextView tvTime, TextView tvAuthor, TextView tvAnchor) {
        tvAnchor.setVisibility(View.GONE);
        tvAuthor.setVisibility(View.GONE);
        contentIcon.setVisibility(View.GONE);
        if (!StringUtils.isBlank(book.getSourceSite())) {
            tvSourceSite.setVisibility(View.VISIBLE);
            tvSourceSite.setText(context.getString(R.string.source_sites, book.getSourceSite()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.book_source_site);
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.book_source_site);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(IflyHelper.updateTimeMsg(book.getTime()));
        } else {
            tvSourceSite.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_image);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.msg_image);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.msg_image);
            layoutParams.leftMargin = 0;
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(IflyHelper.updateTimeMsg(book.getTime()));
        }
    }

    /**
     * Same layout as bindSourceSiteInfo, but it shows contentIcon and reads the audio source site
     * instead of the book one.
     */
    private static void bindAudioSiteInfo(Context context, BrowseInfo book, TextView tvSourceSite,ImageView contentIcon,
                                           TextView tvTime, TextView tvAuthor, TextView tvAnchor) {
        tvAnchor.setVisibility(View.GONE);
        tvAuthor.setVisibility(View.GONE);
        contentIcon.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(book.getAudioSourceSite())) {
            tvSourceSite.setVisibility(View.VISIBLE);
            tvSourceSite.setText(context.getString(R.string.source_sites, book.getAudioSourceSite()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.book_source_site);
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.book_source_site);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(IflyHelper.updateTimeMsg(book.getTime()));
        } else {
            tvSourceSite.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_image);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.msg_image);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.msg_image);
            layoutParams.leftMargin = 0;
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(IflyHelper.updateTimeMsg(book.getTime()));
        }
    }

    /**
     * Same as bindSourceSiteInfo except that contentIcon is shown; bindBrowseInfo uses it for
     * types that are both book-like and audio-like.
     */
    private static void bindSourceSiteInfoVisible(Context context, BrowseInfo book, TextView tvSourceSite, ImageView contentIcon,
                                          TextView tvTime, TextView tvAuthor, TextView tvAnchor) {
        tvAnchor.setVisibility(View.GONE);
        tvAuthor.setVisibility(View.GONE);
        contentIcon.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(book.getSourceSite())) {
            tvSourceSite.setVisibility(View.VISIBLE);
            tvSourceSite.setText(context.getString(R.string.source_sites, book.getSourceSite()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.book_source_site);
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.book_source_site);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(IflyHelper.updateTimeMsg(book.getTime()));
        } else {
            tvSourceSite.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_image);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.msg_image);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.msg_image);
            layoutParams.leftMargin = 0;
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(IflyHelper.updateTimeMsg(book.getTime()));
        }
    }

    /**
     * Hides every view passed in, then shows only the author when it is not blank. The parameter
     * names are positional, so the caller decides which real view fills each slot.
     */
    private static void bindAuthorOnly(BrowseInfo book, ImageView contentIcon, TextView tvAuthor, TextView tvTime, TextView tvAnchor) {
        tvAuthor.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        contentIcon.setVisibility(View.GONE);
        tvAnchor.setVisibility(View.GONE);
        if (!StringUtils.isBlank(book.getAuthor())) {
            tvAuthor.setText(book.getAuthor());
            tvAuthor.setVisibility(View.VISIBLE);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the icon and, when the anchor is not blank, puts it into the view in the tvAuthor slot
     * with its margins reset to zero. The tvTime slot is hidden.
     */
    private static void bindAnchor(BrowseInfo book, ImageView contentIcon, TextView tvTime, TextView tvAuthor, TextView tvAnchor) {
        tvAnchor.setVisibility(View.GONE);
        contentIcon.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.GONE);
        if (!StringUtils.isBlank(book.getAnchor())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvAuthor.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            tvAuthor.setText(book.getAnchor());
            tvAuthor.setVisibility(View.VISIBLE);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }
    }

    /**
     * The author goes into the tvTime slot and the anchor into the tvAuthor slot, each hidden when
     * blank. The tvAnchor slot is always hidden and the icon is always shown.
     */
    private static void bindAuthorAndAnchor(BrowseInfo book, ImageView contentIcon, TextView tvTime, TextView tvAuthor, TextView tvAnchor) {
        contentIcon.setVisibility(View.VISIBLE);
        tvAnchor.setVisibility(View.GONE);
        if (!StringUtils.isBlank(book.getAuthor())) {
            tvTime.setText(book.getAuthor());
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        if (!StringUtils.isBlank(book.getAnchor())) {
            tvAuthor.setText(book.getAnchor());
            tvAuthor.setVisibility(View.VISIBLE);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }
    }

}
