/*
 * Kept at runtime so MsgBrokerFacade can read the names by reflection; a name listed by two
 * controllers goes to whichever registered last.
 */
package com.r2.diablo.arch.component.msgbroker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The message names a controller handles; {@link MsgBrokerFacade} routes them to it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterMessages {
    String[] value();
}
