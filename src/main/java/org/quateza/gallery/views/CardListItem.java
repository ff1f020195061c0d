package org.quateza.gallery.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quateza.gallery.R;

/**
 * One card of the home screen: an icon, a title, a subtitle and optional content below them.
 * The id given to the constructor is what a click reports.
 */
public class CardListItem extends LinearLayout {

    public interface OnClickListener {
        void onCardClick(int id);
    }

    public final int cardId;
    private View content;

    public CardListItem(Context context, int id) {
        super(context);
        this.cardId = id;
        setOrientation(VERTICAL);
        inflate(context, R.layout.card_list_item, this);
    }

    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCardClick(cardId);
            }
        });
    }

    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.card_title)).setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        ((TextView) findViewById(R.id.card_subtitle)).setText(subtitle);
    }

    /**
     * The icon is a string resource holding one coloured glyph.
     */
    public void setIcon(int resourceId) {
        ((TextView) findViewById(R.id.card_icon)).setText(getContext().getText(resourceId));
    }

    public void setContent(View view) {
        ViewGroup holder = findViewById(R.id.card_content);
        holder.removeAllViews();
        holder.addView(view);
        content = view;
    }

    public View getContent() {
        return content;
    }

    public void setShowDivider(boolean show) {
        findViewById(R.id.card_divider).setVisibility(show ? VISIBLE : GONE);
    }
}
