/*
 * Key names and type values used when reading inbound JSON packets; the nested annotation types
 * only hold these constants.
 */
package cn.selberix.ucc.core.receive;

public interface PacketConstants {

    @interface PacketType {
        String DATA = "data";
        String REQ = "req";
        String RESP = "resp";
    }

    @interface PacketField {
        String TOPIC = "topic";
        String TYPE = "type";
        String CONTENT = "content";
        String SESSION_ID = "sessionId";
        String CODE = "code";
        String MSG = "msg";
    }
}
