/*
 * Backs a RecyclerView of chapter-range choices for batch download, with one item per
 * BookChapterScope and one item drawn as selected. The adapter holds the selection, the book, the
 * VIP discount info and the VIP status. The static view holder reads these fields straight from
 * the adapter in bind, so a change of selection must go through setSelectedPosition to be redrawn.
 * Binding picks each item's label and spoken text, combines the scope's own discount with a VIP
 * discount when both the book and the user qualify, and sets a discount badge and a downloaded
 * marker.
 */
package com.alnedex.hmreader.app.biz.user.download.chapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;

import java.math.BigDecimal;
import java.util.List;

public class BatchDownloadAdapter extends RecyclerView.Adapter<BatchDownloadAdapter.BatchItemViewHolder> {

    /**
     * Index of the highlighted item, matched against each bound position in bind; an index outside
     * the list simply matches no item.
     */
    private int selectedPosition = 0;
    /**
     * Both backgrounds are loaded once in the constructor and shared by every holder: one for the
     * selected item and one for all the others.
     */
    private Drawable selectedDrawable;
    private Drawable normalDrawable;
    private LayoutInflater inflater;
    private List<BookChapterScope> chapterScopes;
    private Book book;
    private DiscountInfo discountInfo;
    private VipStatus vipStatus;
    private Context context;

    public BatchDownloadAdapter(Context context, Book book, List<BookChapterScope> chapterScopes,
                                int selectedPosition, DiscountInfo discountInfo, VipStatus vipStatus) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.book = book;
        this.chapterScopes = chapterScopes;
        this.selectedPosition = selectedPosition;
        this.discountInfo = discountInfo;
        this.vipStatus = vipStatus;
        selectedDrawable = context.getResources().getDrawable(R.drawable.btn_batch_order_selected);
        normalDrawable = context.getResources().getDrawable(R.drawable.btn_batch_order_normal);
    }

    /**
     * notifyDataSetChanged rebinds every item, so both the old and the new selected item redraw
     * their background; passing the current position skips the rebind.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public BatchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BatchItemViewHolder(inflater.inflate(R.layout.item_grid_batch_download, parent, false));
    }

    @Override
    public void onBindViewHolder(BatchItemViewHolder holder, int position) {
        holder.bind(this, position, chapterScopes.get(position));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(chapterScopes);
    }

    public BookChapterScope getItem(int position) {
        return ListUtils.getItem(chapterScopes, position);
    }

    static class BatchItemViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView countView;
        private TextView downloadedView;
        private TextView discountView;

        public BatchItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.countView = (TextView) rootView.findViewById(R.id.count);
            this.downloadedView = (TextView) rootView.findViewById(R.id.downloaded);
            this.discountView = (TextView) rootView.findViewById(R.id.discount);
        }

        /**
         * Reads the selection, book, discount and VIP fields directly off the adapter. The
         * background is set on both branches because a recycled view keeps the drawable of the
         * item it showed before.
         */
        public void bind(BatchDownloadAdapter adapter, int position, BookChapterScope scope) {
            // 设置选中的背景
            if (adapter.selectedPosition == position) {
                ViewUtils.setBackground(rootView, adapter.selectedDrawable);
            } else {
                ViewUtils.setBackground(rootView, adapter.normalDrawable);
            }

            int count = scope.mChapterCount;
            // Label order: mStatus 1 gets the free-chapters text and no content description.
            // Otherwise the last item gets the rest-of-chapters text and every other item gets the
            // count text. Only these two priced cases add a content description, made of the
            // label, then totalPrice, then the literal 阅币, and only when totalPrice is non-empty.
            if (scope.mStatus == 1) {
                countView.setText(R.string.download_free_chapters);
            } else if (position == adapter.getItemCount() - 1) {
                // 最后一组
                countView.setText(R.string.download_rest_chapters);
                if ((scope.mPriceInfo != null) && (StringUtil.isNotEmpty(scope.mPriceInfo.totalPrice))) {
                    countView.setContentDescription(countView.getText() + scope.mPriceInfo.totalPrice + "阅币");
                }
            } else {
                String countText = adapter.context.getString(R.string.download_chapter_next, count);
                countView.setText(countText);
                if ((scope.mPriceInfo != null) && (StringUtil.isNotEmpty(scope.mPriceInfo.totalPrice))) {
                    countView.setContentDescription(countText + scope.mPriceInfo.totalPrice + "阅币");
                }
            }

            // The scope discount defaults to 1 when it is absent, so the badge stays hidden for
            // that item unless a VIP discount lowers the factor.
            float discount = 1;
            if(scope.mDiscount != null) {
                discount = scope.mDiscount.floatValue();
            }
            DiscountInfo discountInfo = adapter.discountInfo;
            Book book = adapter.book;
            BigDecimal priceValue = NumberUtils.parseBigDecimal(book.price, BigDecimal.ZERO);
            BigDecimal promotionPrice = NumberUtils.parseBigDecimal(book.promotionPrice, null);
            BigDecimal vipDiscount = VipBookHelper.parseDiscount(discountInfo);

            // The format argument is ten times the factor, so a scope discount of 0.8 passes 8.0;
            // this text is replaced below when the VIP discount applies.
            String discountText = adapter.context.getString(R.string.pay_batch_order_discount, 10 * discount);
            // True only when a VIP status is known and it reports VIP; the VIP branch below needs
            // this together with mNeedBuy.
            boolean vipExpired = adapter.vipStatus != null && adapter.vipStatus.isVip();
            boolean hasPrice = scope.mNeedBuy;
            // 需要购买且是VIP的时候，在合适的条件下，才能进入VIP折扣情况
            if(hasPrice && vipExpired && (Book.isFreeForVIP(book) || Book.isDiscountForVIP(book))) {
                // The VIP factor is used only when it lies strictly between 0 and 1, and then only
                // if the price passes isBelowThreshold or the promotion price is exactly zero.
                if(vipDiscount != null && vipDiscount.compareTo(BigDecimal.ZERO) > 0
                        && vipDiscount.compareTo(BigDecimal.ONE) < 0) {
                    // 只有在VIP折扣合理范围内，这段代码才成立
                    if(VipBookHelper.isBelowThreshold(priceValue, vipDiscount, promotionPrice) ||
                        (promotionPrice != null && promotionPrice.compareTo(BigDecimal.ZERO) == 0)) {
                        // The factors multiply: a scope discount of 0.8 and a VIP discount of 0.9
                        // give 0.72, which shows as 7.2 with the VIP wording.
                        discount *= Float.valueOf(discountInfo.discount);
                        discountText = adapter.context.getString(R.string.pay_batch_order_discount_vip, 10 * discount);
                    }
                }
            }

            // The badge shows only for a combined factor strictly between 0 and 1, so a factor of
            // 0, of 1 or above 1 hides it.
            if (isPartialDiscount(discount)) {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(discountText);
            } else {
                discountView.setVisibility(View.GONE);
            }

            // Downloaded items show the marker and disable the count label; both values are set on
            // every bind so that recycled views are reset.
            boolean downloaded = scope.mIsDownloaded;
            downloadedView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
            countView.setEnabled(!downloaded);
        }

    }

    private static boolean isPartialDiscount(float discount) {
        return discount > 0 && discount < 1;
    }
}
