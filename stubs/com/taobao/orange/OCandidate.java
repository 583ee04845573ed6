// Stand-in for Orange (remote config SDK): a client property (key, value) that server rules are
// matched against with its comparator.
package com.taobao.orange;

public class OCandidate {
    private final String key;
    private final String clientVal;
    private final ICandidateCompare compare;

    public OCandidate(String key, String clientVal, ICandidateCompare compare) {
        this.key = key;
        this.clientVal = clientVal;
        this.compare = compare;
    }

    public String getKey() {
        return key;
    }

    public String getClientVal() {
        return clientVal;
    }

    public ICandidateCompare getCompare() {
        return compare;
    }
}
