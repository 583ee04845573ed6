/*
 * Each buildAxisPoint call returns a new PrivacyService, whatever apiClass asks for.
 */
package com.r2.diablo.arch.mpass.privacy.api;

import com.r2.diablo.arch.componnent.axis.AxisProvider;
import com.r2.diablo.arch.mpass.privacy.PrivacyService;

/** Axis binder of {@link IPrivacyService}: hands out the app's {@link PrivacyService}. */
public class IPrivacyService$$AxisBinder implements AxisProvider {

    @Override
    public Object buildAxisPoint(Class<?> apiClass) {
        return new PrivacyService();
    }
}
