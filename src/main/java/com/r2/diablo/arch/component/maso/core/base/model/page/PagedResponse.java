/*
 * The paging strategies read hasNext from the answer body, and the cursor strategy also reads
 * nextCursor.
 */
package com.r2.diablo.arch.component.maso.core.base.model.page;

import com.r2.diablo.arch.component.maso.core.base.model.NGResponse;

/** An answer of a paged call: whether a next page exists and its cursor. */
public class PagedResponse extends NGResponse {
    public boolean hasNext;
    public String nextCursor;
}
