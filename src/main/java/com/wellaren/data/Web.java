/*
 * Immutable pair that ModuleManager builds from a module's web object; it is stored by module id
 * and fetched with getWeb.
 */
package com.wellaren.data;

/** A web module's content: type "Link" with a URL as data, or inline HTML. */
public class Web {
    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() { return type; }

    public String getData() { return data; }
}
