/*
 * Integer event codes declared as annotation constants. IdleState removes queued 1002 and 1004
 * messages by these values.
 */
package cn.selberix.ucc.core.connect.state.event;

public @interface EventCode {

    int EVENT_1000 = 1000;

    int EVENT_1002 = 1002;

    int EVENT_1003 = 1003;

    int EVENT_1004 = 1004;

    int EVENT_1005 = 1005;

    int EVENT_1006 = 1006;

    int EVENT_1007 = 1007;

    int EVENT_1008 = 1008;

}
