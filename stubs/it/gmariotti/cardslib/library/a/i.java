/*
 * Stand-in for the cardslib library's card header (shrunk name i), which no registry serves: its
 * layout and title A; a(View) binds the inflated layout and is overridden by the app.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    private final int layoutResource;

    public i(Context context, int layoutResource) {
        this.layoutResource = layoutResource;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Binds the inflated header layout. */
    public void a(View view) {
    }

    public int getLayoutResource() {
        return layoutResource;
    }
}
