// Stand-in for Orange (remote config SDK): how a client-side candidate value is compared with the
// value a server-side rule names.
package com.taobao.orange;

public interface ICandidateCompare {
    boolean equals(String clientVal, String serverVal);

    boolean equalsNot(String clientVal, String serverVal);

    boolean fuzzy(String clientVal, String serverVal);

    boolean fuzzyNot(String clientVal, String serverVal);

    boolean greater(String clientVal, String serverVal);

    boolean greaterEquals(String clientVal, String serverVal);

    boolean less(String clientVal, String serverVal);

    boolean lessEquals(String clientVal, String serverVal);
}
