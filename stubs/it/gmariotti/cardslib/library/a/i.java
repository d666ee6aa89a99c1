// Stand-in for the card library's card header, under the shrunk name that the fragments use (no
// served package holds it): CardViewNative inflates its layout and hands the view to a(View).
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int layoutId;
    /** The header's title. */
    public String A;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header view. */
    public void a(View view) {
    }
}
