/*
 * Adapts a mixed list of TypeObject items for a ListView. Items of type 0 are books, type 1 are
 * category entries, and any other type is a tag entry. getView builds a row from the item's type,
 * keeps its holder in the view tag, and binds by holder class, casting mData to the matching bean.
 * Clicks go to OnResultItemClickListener with the row position. addResults appends to the same
 * list and refreshes the view.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HighLightTextView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.book.search.bean.CategoryBook;
import com.alnedex.hmreader.app.biz.book.search.bean.CategoryKeyword;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchTag;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private OnResultItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference. addResults appends to this same list, so the list passed to the
     * constructor grows too.
     */
    private List<TypeObject> items;
    private String keyword;

    public SearchResultAdapter(Context context, List<TypeObject> items, String keyword) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.keyword = keyword;
    }

    public SearchResultAdapter setOnItemClickListener(OnResultItemClickListener l) {
        this.listener = l;
        return this;
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries a holder of the right kind, because ListView
        // reuses views by getItemViewType.
        if (convertView == null) {
            convertView = newItemView(position);
        }
        Object holderObj = convertView.getTag();
        TypeObject object = items.get(position);
        // The holder class picks the cast for mData. If an item's mType does not match its mData
        // class, the cast throws ClassCastException.
        if(holderObj instanceof BookViewHolder) {
            BookViewHolder holder = (BookViewHolder) holderObj;
            holder.bindData(this, position, (Book) object.mData);
        }else if(holderObj instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) holderObj;
            holder.bindData(this, position, (CategoryKeyword) object.mData);
        }else if(holderObj instanceof TagViewHolder) {
            TagViewHolder holder = (TagViewHolder) holderObj;
            holder.bindData(this, position, (SearchTag) object.mData);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        TypeObject object = items.get(position);
        // Must be 0, 1 or 2 because getViewTypeCount returns 3. newItemView treats any value other
        // than 0 or 1 as a tag row.
        return object.mType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public void addResults(List<TypeObject> results) {
        // A null or empty batch changes nothing and sends no refresh.
        if(ListUtils.isEmpty(results)) {
            return;
        }
        this.items.addAll(results);
        this.notifyDataSetChanged();
    }

    private View newItemView(int position) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if(type == 0) {
            holder = new BookViewHolder();
        }else if(type == 1) {
            holder = new CategoryViewHolder();
        }else {
            holder = new TagViewHolder();
        }
        View view = holder.createItemView(inflater);
        view.setTag(holder);
        return view;
    }

    private static class BookViewHolder extends ViewHolder<Book> {

        private View rootView;

        private View bookLayout;

        private SimpleDraweeView cover;
        private ImageView audioTag;
        private HighLightTextView bookName;
        private HighLightTextView description;

        private TextView sourceSite;
        private HighLightTextView author;
        private HighLightTextView anchor;
        private TextView type;
        private TextView words;

        @Override
        public View createItemView(LayoutInflater inflater) {
            // Inflated without a parent, so the XML root's layout parameters are not applied.
            final View view = inflater.inflate(R.layout.search_book_web_list_item, null);
            rootView = view;
            bookLayout = view.findViewById(R.id.book_layout);
            cover = (SimpleDraweeView) view.findViewById(R.id.msg_image);
            audioTag = (ImageView) view.findViewById(R.id.audio_tag);
            bookName = (HighLightTextView) view.findViewById(R.id.book_name);
            description = (HighLightTextView) view.findViewById(R.id.book_description);
            sourceSite = (TextView) view.findViewById(R.id.book_source_site);
            author = (HighLightTextView) view.findViewById(R.id.book_author);
            anchor = (HighLightTextView) view.findViewById(R.id.book_anchor);
            type = (TextView) view.findViewById(R.id.book_type);
            words = (TextView) view.findViewById(R.id.book_words);
            return view;
        }

        public void bindData(final SearchResultAdapter adapter, final int position, final Book book) {
            SearchItemBinder.bindBook(adapter.context,book,sourceSite,audioTag,author,anchor,words,type);

            if(book != null) {
                String url = ImageUrlUtils.getCoverUrl(cover, book);
                // When the URL is empty, setImageURI is not called, so a recycled row keeps the
                // cover it showed before.
                if (!TextUtils.isEmpty(url)) {
                    cover.setImageURI(url);
                }
                // The literal text "null" from the data is shown as an empty string.
                String bookNameStr = "null".equals(book.getName()) ? "" : book.getName();
                String description_ = "null".equals(book.getDescription()) ? "" : book.getDescription();
                bookName.highLight(adapter.keyword, bookNameStr);
                description.highLight(adapter.keyword, description_);
                author.highLight(adapter.keyword);
                anchor.highLight(adapter.keyword);
            }

            // A new listener is set on every bind and captures the current position and book, so a
            // reused row reports its latest item.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adapter.listener != null) {
                        adapter.listener.onBookClick(position, book);
                    }
                }
            });
        }
    }

    private static abstract class CategoryBaseViewHolder<T> extends ViewHolder<T> {

        private View itemView;

        private View contentLayout;

        private ImageView cover1;
        private ImageView cover2;
        private ImageView cover3;

        private TextView text1;
        private TextView text2;

        @Override
        public View createItemView(LayoutInflater inflater) {
            itemView = inflater.inflate(R.layout.layout_category_keyword, null);
            contentLayout = itemView.findViewById(R.id.content_layout);
            cover1 = (ImageView) itemView.findViewById(R.id.cover1);
            cover2 = (ImageView) itemView.findViewById(R.id.cover2);
            cover3 = (ImageView) itemView.findViewById(R.id.cover3);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            return itemView;
        }

        void bindContent(SearchResultAdapter adapter, List<CategoryBook> books, CharSequence keyword, CharSequence tag) {
            // Three cover slots are filled from the first three books. coverUrlAt reuses the last
            // book when there are fewer. For example, with 2 books, slot 3 shows the second cover.
            // At least one book is required.
            String cover1url = coverUrlAt(books, 0);
            String cover2url = coverUrlAt(books, 1);
            String cover3url = coverUrlAt(books, 2);
            Glide.with(adapter.context).load(loadCover(cover1url, cover1)).into(cover1);
            Glide.with(adapter.context).load(loadCover(cover2url, cover2)).into(cover2);
            Glide.with(adapter.context).load(loadCover(cover3url, cover3)).into(cover3);
            text1.setText(keyword);
            text2.setText(tag);
        }

        private String loadCover(String url, ImageView imageView) {
            String u = null;
            // With no view, a size of 0×0 is passed. Otherwise the view's layout-param width and
            // height set the requested size.
            if(imageView == null) {
                u = ImageUrlUtils.getCoverUrlInternal(url,"0",0,0);
            }else {
                u = ImageUrlUtils.getCoverUrlInternal(url,"0",imageView.getLayoutParams().width,imageView.getLayoutParams().height);
            }
            Logging.d("SearchBookResultAdapter","图片地址：" + u);
            return u;
        }

        String coverUrlAt(List<CategoryBook> books, int index) {
            String url = null;
            int size = books.size();
            if (index >= size) {
                index = size - 1;
                url = books.get(index).absoluteCoverUrl();
            } else {
                url = books.get(index).absoluteCoverUrl();
            }
            return url;
        }

        protected void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }

    private static class CategoryViewHolder extends CategoryBaseViewHolder<CategoryKeyword> {

        public void bindData(final SearchResultAdapter adapter, final int position, final CategoryKeyword categoryKeyword) {
            // The keyword is put into a string resource and parsed as HTML for the first line. The
            // second line is the fixed category label.
            bindContent(adapter, categoryKeyword.books, Html.fromHtml(adapter.context.getString(R.string.search_category_keyword, adapter.keyword)), adapter.context.getString(R.string.label_category));
            this.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adapter.listener != null) {
                        adapter.listener.onCategoryClick(position, categoryKeyword);
                    }
                }
            });
        }
    }

    private static class TagViewHolder extends CategoryBaseViewHolder<SearchTag> {

        public void bindData(final SearchResultAdapter adapter,final int position, final SearchTag tag) {
            bindContent(adapter, tag.books, Html.fromHtml(adapter.context.getString(R.string.search_tag_keyword, adapter.keyword)), adapter.context.getString(R.string.label_tag));
            this.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adapter.listener != null) {
                        adapter.listener.onTagClick(position, tag);
                    }
                }
            });
        }
    }

    /**
     * Only row creation is shared. Binding methods differ per subclass and are chosen in getView
     * by instanceof.
     */
    private static abstract class ViewHolder<T> {
        public abstract View createItemView(LayoutInflater inflater);
    }

    public interface OnResultItemClickListener {

        void onBookClick(int position, Book book);

        void onCategoryClick(int position, CategoryKeyword categoryKeyword);

        void onTagClick(int position, SearchTag tag);

    }
}
