package dagger.multibindings;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dagger map-key annotation for methods, keyed by a String value and retained at runtime.
 */
@dagger.MapKey
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(
    ElementType.METHOD
)
public @interface h {
    String value();
}
