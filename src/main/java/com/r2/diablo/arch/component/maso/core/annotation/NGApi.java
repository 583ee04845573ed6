/*
 * Read at runtime by NGServiceMethod.NGBuilder: value becomes the relative URL, and businessType
 * and pageType are copied, empty when left out.
 */
package com.r2.diablo.arch.component.maso.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a service method's path, its business type (which picks the gateways) and its paging ("index", "cursor" or ""). */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NGApi {
    String value();

    String businessType() default "";

    String pageType() default "";
}
