/*
 * Pairs a mapped result of any type with the pagination links that came with it, both held in
 * final public fields.
 */
package com.syvonex.player.core.presentation.model;

public class MappedResponse<T> {

    public final T mappedObject;
    public final PaginationLinks links;

    public MappedResponse(T mappedObject, PaginationLinks links) {
        this.mappedObject = mappedObject;
        this.links = links;
    }
}
