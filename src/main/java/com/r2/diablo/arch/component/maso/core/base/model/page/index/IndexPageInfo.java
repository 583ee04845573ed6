/*
 * Pages by number: init records the first page, update records whether the answer says more pages
 * follow, and the move methods change request.page in place. An answer that is null or not a
 * PagedResponse counts as the last page. nextPage does not check hasNext itself.
 */
package com.r2.diablo.arch.component.maso.core.base.model.page.index;

import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.base.model.page.IPageInfo;
import com.r2.diablo.arch.component.maso.core.base.model.page.PagedResponse;
import com.r2.diablo.arch.component.maso.core.retrofit.Response;

/** Paging by page number, starting at the request's page. */
public class IndexPageInfo implements IPageInfo {
    private int first;
    private boolean hasNext;

    @Override
    public void init(NGRequest request) {
        first = request.page;
    }

    @Override
    public void update(Response response) {
        Object body = response != null ? response.body() : null;
        hasNext = body instanceof PagedResponse && ((PagedResponse) body).hasNext;
    }

    @Override
    public void refresh(NGRequest request) {
        request.page = first;
    }

    @Override
    public void prePage(NGRequest request) {
        // Going back never drops below the first page: with first 1, page 3 becomes 2 and page 1
        // stays 1.
        request.page = Math.max(first, request.page - 1);
    }

    @Override
    public void nextPage(NGRequest request) {
        request.page++;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }
}
