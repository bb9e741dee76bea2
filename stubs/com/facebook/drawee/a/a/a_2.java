/*
 * Stand-in for Fresco's entry point (shrunk name a_2), which no registry serves under the names
 * the app calls: a() gives a new controller builder.
 */
package com.facebook.drawee.a.a;

public final class a_2 {
    private a_2() {
    }

    public static c a() {
        return new c();
    }
}
