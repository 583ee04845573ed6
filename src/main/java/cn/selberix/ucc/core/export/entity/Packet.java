/*
 * Immutable message value that takes a process-wide id from an atomic counter, so ids stay unique
 * across threads. obtainRsp builds answers, and toJson produces the wire text. equals is not
 * overridden, so two packets with the same fields stay distinct.
 */
package cn.selberix.ucc.core.export.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One message on the channel: a logical topic, a type ("data" one-way, "req" a request that waits
 * for its "resp", "resp" the answer to the request with the same sessionId) and a text content.
 * On the wire it is the JSON object {"topic","type","sessionId","content"}; a response's content
 * is the JSON text {"code","msg"}. Each packet has its own id and equals only itself.
 */
public class Packet {

    private static final AtomicLong ID_SEQUENCE = new AtomicLong(1);

    /** The answer that a one-way packet gets once it is sent. */
    public static final Packet SUCCESS = obtainRsp("", "", 0, "success");

    private final long id = ID_SEQUENCE.getAndIncrement();
    private final String topic;
    private final String type;
    private final String sessionId;
    private final String content;

    public Packet(String topic, String type, String sessionId, String content) {
        this.topic = topic;
        this.type = type;
        this.sessionId = sessionId;
        this.content = content;
    }

    public static Packet obtainRsp(String topic, String sessionId, int code, String msg) {
        JSONObject content = new JSONObject();
        try {
            content.put("code", code).put("msg", msg);
        } catch (JSONException ignored) {
        }
        return new Packet(topic, "resp", sessionId, content.toString());
    }

    public long getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getContent() {
        return content;
    }

    /** The packet as it goes on the wire. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a packet without a sessionId goes out
            // with no sessionId key at all.
            json.put("topic", topic).put("type", type).put("sessionId", sessionId).put("content", content);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "Packet{id=" + id + ", topic='" + topic + "', type='" + type + "', sessionId='" + sessionId
                + "', content='" + content + "'}";
    }
}
