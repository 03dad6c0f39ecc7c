/*
 * Adapter that lists ReadingTheme entries as icon cells. Each cell's image depends on whether the
 * theme's name equals selectedTheme, and the skin is applied to every cell after it is bound.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.lab.skin.SkinManager;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;

import java.util.List;

public class ReadThemeAdapter extends BaseAdapter {

    private List<ReadingTheme> themes;
    private LayoutInflater inflater;
    /**
     * Compared with ReadingTheme.getName; null until setSelectedTheme is called. The setter does
     * not refresh the views, so the caller must call notifyDataSetChanged afterwards.
     */
    private String selectedTheme;

    public ReadThemeAdapter(Context context, List<ReadingTheme> themes) {
        this.themes = themes;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedTheme(String selectedTheme) {
        this.selectedTheme = selectedTheme;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReadingTheme theme = themes.get(position);
        // Recycled cells are reused, and the icon is set again on every bind: the selected theme
        // uses getTextStyle as its drawable id and every other theme uses getBgColor.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_read_theme, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(theme.getName().equals(selectedTheme) ? theme.getTextStyle() : theme.getBgColor());
        // The skin is applied again to each bound view, recycled ones included.
        SkinManager.getInstance().applySkin(convertView, true);
        return convertView;
    }
}
