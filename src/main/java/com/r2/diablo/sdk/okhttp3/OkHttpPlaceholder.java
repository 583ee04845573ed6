/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.r2.diablo.sdk.okhttp3;

public final class OkHttpPlaceholder {
}
