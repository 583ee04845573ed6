// Stand-in for the mtop SDK's mtopsdk.mtop.domain.JsonTypeEnum (not served by any registry): the
// JSON form a request asks the gateway for (sent as the query parameter "type").
package mtopsdk.mtop.domain;

public enum JsonTypeEnum {
    JSON("json"),
    ORIGINALJSON("originaljson");

    private final String jsonType;

    JsonTypeEnum(String jsonType) {
        this.jsonType = jsonType;
    }

    public String getJsonType() {
        return jsonType;
    }
}
