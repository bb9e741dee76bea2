/*
 * Stand-in for the cardslib library's card with a list (shrunk name a_2), which no registry
 * serves. A() builds the card: the header from a(), the setup of b(), the rows of c(); the card
 * view inflates d() for each row and binds it with a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A row's object. */
    public interface c {
    }

    /** What a tap on a row does. */
    public interface d {
        void a(c row);
    }

    /** A row of a card, with its tap listener. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 card) {
        }

        public void a(d listener) {
            this.listener = listener;
        }

        public d getListener() {
            return listener;
        }
    }

    private i header;
    private List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    public abstract View a(c row, View view);

    /** The row layout. */
    public abstract int d();

    /** Whether the card shows an empty view when it has no rows; this stand-in shows none. */
    public void a(boolean useEmptyView) {
    }

    public void A() {
        header = a();
        b();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c> getRows() {
        return rows;
    }
}
