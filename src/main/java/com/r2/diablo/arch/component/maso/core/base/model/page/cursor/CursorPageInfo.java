/*
 * Keeps a stack of cursors, one per page visited, with the first request's cursor at the bottom.
 * update stores the next cursor only when the answer is a PagedResponse that says hasNext, so any
 * other answer, or a null one, ends paging. nextPage pushes that cursor and puts it on the
 * request, prePage pops back one page, and refresh drops all but the first.
 */
package com.r2.diablo.arch.component.maso.core.base.model.page.cursor;

import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.base.model.page.IPageInfo;
import com.r2.diablo.arch.component.maso.core.base.model.page.PagedResponse;
import com.r2.diablo.arch.component.maso.core.retrofit.Response;

import java.util.ArrayList;
import java.util.List;

/** Paging by cursor: the next cursor comes with each answer; earlier cursors are kept to go back. */
public class CursorPageInfo implements IPageInfo {
    private final List<String> cursors = new ArrayList<>();
    private String nextCursor;

    @Override
    public void init(NGRequest request) {
        cursors.add(request.cursor);
    }

    @Override
    public void update(Response response) {
        Object body = response != null ? response.body() : null;
        nextCursor = body instanceof PagedResponse && ((PagedResponse) body).hasNext ? ((PagedResponse) body).nextCursor : null;
    }

    @Override
    public void refresh(NGRequest request) {
        // init must run first: with no cursor kept, get(0) throws.
        request.cursor = cursors.get(0);
        cursors.subList(1, cursors.size()).clear();
    }

    @Override
    public void prePage(NGRequest request) {
        // The bottom cursor is never popped, so with stack [a, b] the request gets a, and going
        // back from [a] leaves it on a.
        if (cursors.size() > 1) {
            cursors.remove(cursors.size() - 1);
        }
        request.cursor = cursors.get(cursors.size() - 1);
    }

    @Override
    public void nextPage(NGRequest request) {
        // Call only when hasNext() is true; otherwise the request's cursor becomes null and a null
        // is pushed.
        request.cursor = nextCursor;
        cursors.add(nextCursor);
    }

    @Override
    public boolean hasNext() {
        return nextCursor != null;
    }
}
