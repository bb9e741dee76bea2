/*
 * Stand-in for the cardslib library's card (called here under its shrunk name b_2), which no
 * registry serves: a card made with a context.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return context;
    }
}
