/*
 * Plain enum of three modes with no fields or methods.
 */
package com.misarel.shop.api;

/**
 * How shop lists are ordered: as the server sent them, by distance to the user, or not at all.
 */
public enum SortMode {
    NO_SORT, BY_SERVER, BY_DISTANCE
}
