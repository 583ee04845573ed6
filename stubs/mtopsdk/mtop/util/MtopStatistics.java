// Stand-in for the mtop SDK's mtopsdk.mtop.util.MtopStatistics (not served by any registry): the
// trace ids of one gateway call.
package mtopsdk.mtop.util;

/**
 * Holds only these two fields, unlike the SDK's MtopStatistics, which also records the call's
 * timings.
 */
public class MtopStatistics {
    /** The gateway's trace id (reply header "eagleeye-traceid"), or null. */
    public String eagleEyeTraceId;
    public String apiKey;
}
