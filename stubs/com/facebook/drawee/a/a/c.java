/*
 * Stand-in for Fresco's pipeline controller builder (shrunk name c), which no registry serves
 * under the names the app calls.
 */
package com.facebook.drawee.a.a;

public class c extends com.facebook.drawee.c.b_2 {
}
