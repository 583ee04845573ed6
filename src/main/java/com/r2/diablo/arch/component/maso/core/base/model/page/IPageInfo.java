/*
 * A caller runs init once with the first request and update after each answer, then refresh,
 * prePage or nextPage to change the request in place.
 */
package com.r2.diablo.arch.component.maso.core.base.model.page;

import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.retrofit.Response;

/** Moves a request's page and learns from each answer whether there is a next page. */
public interface IPageInfo {
    void init(NGRequest request);

    void update(Response response);

    void refresh(NGRequest request);

    void prePage(NGRequest request);

    void nextPage(NGRequest request);

    boolean hasNext();
}
