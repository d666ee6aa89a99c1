// Stand-in for the card library's card, under the shrunk name that the fragments use (no served
// package holds it): it keeps the context that the card's header and rows are made with.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
