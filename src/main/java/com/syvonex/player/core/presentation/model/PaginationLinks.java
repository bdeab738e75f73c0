/*
 * Holds a page's next and previous link strings as final public fields set once by the
 * constructor.
 */
package com.syvonex.player.core.presentation.model;

public class PaginationLinks {

    public final String next;
    public final String prev;

    public PaginationLinks(String next, String prev) {
        this.next = next;
        this.prev = prev;
    }
}
