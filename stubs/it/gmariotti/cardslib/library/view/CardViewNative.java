// Stand-in for the card library's card view, under the name that the layouts and fragments use (no
// served package holds it): shows a card's header and one view per row, and passes row taps on.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        // A card that is not a list card shows nothing in this stub, unlike the card library's
        // view, which lays out any card's header and content.
        if (!(card instanceof a_2)) {
            return;
        }
        a_2 list = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.header != null) {
            View header = inflater.inflate(list.header.layoutId, this, false);
            list.header.a(header);
            addView(header);
        }
        for (final a_2.c_2 row : list.rows) {
            View view = list.a(row, inflater.inflate(list.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null) {
                view.setOnClickListener(v -> ((a_2.a_3) row).listener.a(row));
            }
            addView(view);
        }
    }

    /** Replaces the card that the view shows. */
    public void a(b_2 card) {
        setCard(card);
    }
}
