package com.sonelli;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.quateza.gallery.views.CardListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the home screen's cards in the order they were added.
 */
public class CardListAdapter extends BaseAdapter {
    private final List<CardListItem> cards = new ArrayList<>();

    public void add(CardListItem card) {
        cards.add(card);
        notifyDataSetChanged();
    }

    public void clear() {
        cards.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardListItem getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cards.get(position).cardId;
    }

    @Override
    public int getItemViewType(int position) {
        // Each card is its own view, so none is handed back for reuse.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return cards.get(position);
    }
}
