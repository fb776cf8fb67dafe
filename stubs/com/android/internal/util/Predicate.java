// Stand-in for the framework's hidden com.android.internal.util.Predicate, which ACRA 4.9.2 uses
// while reading the process name and which Android 15's framework no longer has.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
