/*
 * ForumListActivity shows label on a row's first line and value on its second.
 */
package com.wellaren.data;

/** One labelled value shown as a row. */
public class LabelValue {
    public String label;
    public String value;
}
