/*
 * Callers check success before reading data; message can be null even on failure.
 */
package com.wellaren.manager.forum;

/** The outcome of a forum call: its data, or the forum's message when it failed. */
public class ForumResult<T> {
    public boolean success;
    public String message;
    public T data;
}
