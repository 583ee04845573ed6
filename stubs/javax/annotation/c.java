// Stand-in for an annotation of the converter (obfuscated name javax.annotation.c, not part of the
// served jsr305 jar): it marks the converted value and has no effect.
package javax.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface c {
}
