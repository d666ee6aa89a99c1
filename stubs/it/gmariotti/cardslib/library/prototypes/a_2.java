// Stand-in for the card library's card with a list of rows, under the shrunk names that the
// fragments use (no served package holds them). w() builds the card: the header from a(), the
// setup b(), then the rows from c(); CardViewNative shows them with the row layout d() and a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rows;
    /** The switch that the setup b() sets; this stand-in draws nothing differently for it. */
    public boolean option = true;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** The layout that each row is inflated from. */
    public abstract int d();

    /** Fills the inflated view of one row. */
    public abstract View a(c_2 row, View view);

    public void a(boolean option) {
        this.option = option;
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    /** A row of the card. */
    public static class c_2 {
    }

    /** A row that calls its listener when it is tapped. */
    public static class a_3 extends c_2 {
        public d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Called with the row that was tapped. */
    public interface d_2 {
        void a(c_2 row);
    }
}
