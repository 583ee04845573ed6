// Stand-in for the network SDK's log switch anet.channel.util.a_2 (outside SDK, not served, its
// name as the code calls it): the switch is kept; there is no TLog here.
package anet.channel.util;

public class a_2 {

    private static volatile boolean useTlog = true;

    public static void l(boolean use) {
        useTlog = use;
    }
}
