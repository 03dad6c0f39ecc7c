/*
 * Turns a list of chapter-range purchase options into RecyclerView grid cells, each showing how
 * many chapters it buys and, when one applies, a discount badge. The book, the optional VIP
 * discount info and the first selected position are fixed at construction. Only the selection can
 * change later, through setSelectedIndex, which rebinds every cell. Binding takes the option's own
 * discount, may multiply it by the VIP rate, and shows the badge only for a factor from 0 up to
 * but not including 1. A tap on a cell is passed to the listener, if one is set, with the cell's
 * position and option.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;

import java.math.BigDecimal;
import java.util.List;

public class ChapterBuyAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BookChapterScope> chapters;
    /**
     * Position whose count label is drawn in the selected state; it starts from the constructor's
     * selectedPos and is compared with each bound position.
     */
    private int selectedIndex = 0;
    private OnChapterClickListener listener;
    private Book book;
    /**
     * May be null; when present, its discount string is a VIP rate multiplied onto each option's
     * own discount.
     */
    private DiscountInfo discountInfo;

    public ChapterBuyAdapter(Context context, Book book, List<BookChapterScope> chapters, int selectedPos,DiscountInfo discountInfo) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.book = book;
        this.chapters = chapters;
        this.selectedIndex = selectedPos;
        this.discountInfo = discountInfo;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView countText;
        private TextView discountText;

        public ChapterViewHolder(View root) {
            super(root);
            this.root = root;
            this.countText = (TextView) root.findViewById(R.id.count);
            this.discountText = (TextView) root.findViewById(R.id.discount);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChapterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterView(parent, viewType);
    }

    public ChapterViewHolder createChapterView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_grid_batch_order2, parent, false);
        return new ChapterViewHolder(view);
    }

    public void bindViewHolder(ChapterViewHolder holder, final int pos) {
        BookChapterScope scope = chapters.get(pos);
        bindChapter(holder, pos, scope);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(chapters);
    }

    public Object getChapter(int pos) {
        return ListUtils.getItem(chapters, pos);
    }

    /**
     * Skips the redraw when the position is unchanged; otherwise the whole list is refreshed so
     * both the old and the new selected cell update.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    public void bindChapter(final ChapterViewHolder holder, final int pos, final BookChapterScope scope) {
        // The selected state is set on every bind, so a recycled holder never keeps another
        // position's highlight.
        holder.countText.setSelected(pos == selectedIndex);
        // A single-chapter option uses its own fixed label at any position, even the last; when a
        // price string exists, the accessibility description adds the total price and a fixed
        // suffix.
        if (scope.mChapterCount == 1) {
            holder.countText.setText(R.string.pay_buy_one_chapter);
            if (scope.mPriceInfo != null && StringUtil.isNotEmpty(scope.mPriceInfo.totalPrice)) {
                holder.countText.setContentDescription(holder.countText.getText() + scope.mPriceInfo.totalPrice +"阅币");
            }
        } else {
            CharSequence text;
            // For multi-chapter options, the last position gets the rest-of-book wording and the
            // others get the plain batch wording, both filled in with the chapter count.
            if (pos != ListUtils.size(chapters) - 1) {
                text = context.getString(R.string.pay_batch_chapter, scope.mChapterCount);
            } else {
                text = context.getString(R.string.pay_batch_rest_chapters, scope.mChapterCount);
            }
            holder.countText.setText(text);
            if (scope.mPriceInfo != null && StringUtil.isNotEmpty(scope.mPriceInfo.totalPrice)) {
                holder.countText.setContentDescription(text + scope.mPriceInfo.totalPrice+"阅币");
            }
        }
        // An unparsable book price counts as zero, an unparsable promotion price stays null, and
        // the VIP rate defaults to 1, which means no extra discount.
        BigDecimal price = NumberUtils.parseBigDecimal(book.price,BigDecimal.ZERO);
        BigDecimal promotionPrice = NumberUtils.parseBigDecimal(book.promotionPrice,null);
        BigDecimal discountRate = BigDecimal.ONE;
        if(discountInfo != null && StringUtils.isNotBlank(discountInfo.discount)){
             discountRate = NumberUtils.parseBigDecimal(discountInfo.discount,BigDecimal.ONE);
        }
        // Discounts are fractions of the full price and the badge shows them times ten: a scope
        // discount of 0.8 is formatted as 8.0, and a missing one becomes 1.0.
        float discount = scope.mDiscount == null ? 1.0f : scope.mDiscount.floatValue();
        String discountText = context.getString(R.string.pay_batch_order_discount, discount * 10);
        // The VIP rate applies only when all of these hold: the user is VIP, the book is free or
        // discounted for VIP, the rate is strictly between 0 and 1, and either the threshold
        // helper accepts the prices or the promotion price is zero.
        if(ModuleRegistry.getUserModule().isVIP()
                && (Book.isFreeForVIP(book) || Book.isDiscountForVIP(book))
                && discountRate.compareTo(BigDecimal.ZERO) > 0
                && discountRate.compareTo(BigDecimal.ONE) < 0
                && (VipBookHelper.isBelowThreshold(price,discountRate,promotionPrice)
                || promotionPrice.compareTo(BigDecimal.ZERO) == 0)) {
            // Multiplies the two factors: a scope discount of 0.8 and a VIP rate of 0.9 give 0.72,
            // shown as 7.2 in the VIP wording.
            discount = discount * Float.valueOf(discountInfo.discount);
            discountText = context.getString(R.string.pay_batch_order_discount_vip, discount * 10);
        }
        // A factor of 1 or more means no discount and hides the badge; for example, a null scope
        // discount with no VIP rate gives 1.0 and hides it.
        if (discount <  1.0f && discount >= 0.0f) {
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(discountText);
        } else {
            holder.discountText.setVisibility(View.GONE);
        }
        // A fresh listener is set on every bind so the captured position and option match what the
        // cell currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterClick(pos, scope);
                }
            }
        });
    }

    public interface OnChapterClickListener {

        void onChapterClick(int pos, BookChapterScope chapterRange);
    }
}
