// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): a chunk of reply data.
package anet.channel.bytes;

public class a_2 {
    private final byte[] buffer;
    private final int length;

    private a_2(byte[] buffer, int length) {
        this.buffer = buffer;
        this.length = length;
    }

    /** Wraps the whole array. */
    public static a_2 i(byte[] bytes) {
        return new a_2(bytes, bytes.length);
    }

    /** The buffer; only its first e() bytes are data. */
    public byte[] c() {
        return buffer;
    }

    public int e() {
        return length;
    }
}
