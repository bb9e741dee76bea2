/*
 * Stand-in for the cardslib library's card view, which no registry serves: it inflates the card's
 * header layout and one row per child with the layouts the card names; a tap on a row reaches
 * the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Lays the header and rows out in a vertical LinearLayout; cardslib's own CardViewNative is a
 * CardView.
 */
public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.getHeader() != null) {
            View header = inflater.inflate(card.getHeader().getLayoutResource(), this, false);
            card.getHeader().a(header);
            addView(header);
        }
        for (final a_2.c row : card.getRows()) {
            View view = card.a(row, inflater.inflate(card.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).getListener() != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((a_2.a_3) row).getListener().a(row);
                    }
                });
            }
            addView(view);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
