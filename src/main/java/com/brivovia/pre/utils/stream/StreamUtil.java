/*
 * Static helpers for streams: closing quietly, copying bytes or chars through a fixed buffer,
 * reading a whole stream into a String or byte array, opening file and asset streams, wrapping an
 * output stream so its calls share a lock, and loading `string` entries from XML into a map. The
 * readText, toByteArray and readAndClose methods are built on the io and copy loops. Callers keep
 * ownership of the streams they pass, except that readText(InputStream...) closes its reader and
 * readAndClose closes its input.
 */
package com.brivovia.pre.utils.stream;

import com.brivovia.pre.utils.base.AppContextHelper;
import com.brivovia.pre.utils.base.Check;
import com.brivovia.pre.utils.log.UCLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 文件读写处理工具类
 *
 */
public class StreamUtil {

	/**
	 * Byte loops use 8192 bytes when no size is given; the char loop defaults to 4096 chars
	 * instead.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
	public static final String CLASS_NAME = "StreamUtil";

    /**
     * 关闭Closeable
     *
     * @param closeable Closeable流
     */
    public static void close(Closeable closeable) {
        // Null is ignored, and an IOException from close is logged and swallowed, so callers never
        // see it.
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ia) {
            UCLog.error(CLASS_NAME, "close", "io流关闭异常 ", ia);
        }
    }

    /**
     * 把IN流的内容写到OUT流
     *
     * @param in  输入流
     * @param out 输出流
     * @return int 字节数
     * @throws IOException
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        // The copy still happens in full; only the result changes, e.g. 3,000,000,000 bytes copied
        // returns -1, so callers needing the real count should use copyLarge.
        long count = copyLarge(in, out);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * 把IN流的内容写到OUT流
     *
     * @param in  输入流
     * @param out 输出流
     * @return long 字节数
     * @throws IOException
     */
    public static long copyLarge(InputStream in, OutputStream out) throws IOException {
        // 使用默认大小的缓冲区
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        // Ends only when read returns -1, so a read of 0 bytes keeps looping; neither stream is
        // flushed or closed here.
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * 处理输入输出流
     * @param in        输入流
     * @param out       输出流
     * @throws IOException
     */
    public static void io(InputStream in, OutputStream out) throws IOException {
        // -1 selects the default buffer size.
        io(in, out, -1);
    }

    /**
     * 处理输入输出流
     * @param in        输入流
     * @param out       输出流
     * @param bufferSize        缓冲区大小
     * @throws IOException
     */
    public static void io(InputStream in, OutputStream out, int bufferSize) throws IOException {
        // Only -1 means default; any other value is used as the array length.
        byte[] buffer = new byte[bufferSize == -1 ? DEFAULT_BUFFER_SIZE : bufferSize];
        int read;
        // Unlike copyLarge, this stops at the first read returning 0 as well as at -1.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * 处理输入输出流
     * @param out       输出流
     * @param in        输入流
     * @param callback  回调接口，返回true时停止写入
     * @return 发生IO异常时返回false
     */
    public static boolean io(OutputStream out, InputStream in, SerialCallback callback) {
        // The callback is invoked after every chunk without a further null test.
        Check.d(callback != null, "如果不需要回调,请使用无callback参数版重载方法");
        int read;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        try {
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                // The callback receives the size of the chunk just written; returning true stops
                // after that chunk, and the method still returns true.
                if (callback.onWrite(read)) {
                    break;
                }
            }
        } catch (IOException e) {
            // An IOException from read or write only yields false; bytes written before it stay in
            // the output.
            return false;
        }
        return true;
    }

    public static String readText(InputStream in) throws IOException {
        return readText(in, null, -1);
    }

    public static String readText(InputStream in, String charset) throws IOException {
        return readText(in, charset, -1);
    }

    public static String readText(InputStream in, String charset, int bufferSize) throws IOException {

        // A null charset falls back to the platform default charset.
        InputStreamReader inr = charset == null ? new InputStreamReader(in) : new InputStreamReader(in, charset);

        String result = readText(inr, bufferSize);

        // Closing the InputStreamReader also closes the wrapped stream; this is skipped if reading
        // throws.
        close(inr);

        return result;
    }

    public static String readText(Reader in) throws IOException {
        return readText(in, -1);
    }

    public static String readText(Reader in, int bufferSize) throws IOException {
        // The whole text is collected in memory before being returned.
        StringWriter wer = new StringWriter();
        io(in, wer, bufferSize);
        return wer.toString();
    }

    public static void io(Reader in, Writer out) throws IOException {
        io(in, out, -1);
    }

    public static void io(Reader in, Writer out, int bufferSize) throws IOException {
        int read; char[] buf = new char[bufferSize == -1 ? 1024 * 4 : bufferSize];
        // Ends only at -1; reads of 0 chars keep looping.
        while ( (read = in.read(buf)) >= 0) {
            out.write(buf, 0, read);
        }
    }

    /**
     * Returns null and prints the error if the file cannot be opened.
     */
    public static InputStream inputStreamFromFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return in;
    }

    public static InputStream inputStreamFromAssets(String fileName) {
        InputStream in = null;
        // Opens through the app's asset manager; any failure yields null.
        try {

            in = AppContextHelper.assets().open(fileName);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return in;
    }

    public static InputStream createInputStream(String path) throws Exception {
        // Unlike inputStreamFromFile, failures are thrown to the caller.
        return new FileInputStream(path);
    }

    public static OutputStream createOutputStream(String path, boolean append) throws Exception {
        // append true writes after existing content; false truncates the file.
        return new FileOutputStream(path, append);
    }

    public static OutputStream synchronizedOutputStream(OutputStream out) {
        return new SynchronizedOutputStream(out);
    }

    public static OutputStream synchronizedOutputStream(OutputStream out, Object synchronizedLock) {
        return new SynchronizedOutputStream(out, synchronizedLock);
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The -1 that copy returns past Integer.MAX_VALUE is ignored here; the stream is read to
        // its end but not closed.
        copy(input, baos);
        return baos.toByteArray();
    }

  
    /**
     * Each write, flush and close holds the lock, so threads sharing the same lock cannot
     * interleave their calls on the wrapped stream.
     */
    public static class SynchronizedOutputStream extends OutputStream {
        private OutputStream out;
        private Object lock;

        public SynchronizedOutputStream(OutputStream out) {
            // Using the stream itself as the lock also serialises with other code that
            // synchronises on that stream.
            this(out, out);
        }

        public SynchronizedOutputStream(OutputStream out, Object synchronizedLock) {
            this.out = out;
            lock = synchronizedLock;
        }

        @Override
        public void write(int oneByte) throws IOException {
            synchronized (lock) {
                out.write(oneByte);
            }
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            synchronized (lock) {
                out.write(buffer);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            synchronized (lock) {
                out.write(buffer, offset, length);
            }
        }

        @Override
        public void close() throws IOException {
            synchronized (lock) {
                out.close();
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (lock) {
                out.flush();
            }
        }
    }

    /**
     * Called after each written chunk with its byte count; returning true stops the copy.
     */
    public interface SerialCallback {
        boolean onWrite(int len);
    }

    public static byte[] readAndClose(InputStream is) {
        // A null stream gives null without anything being closed.
        if (is == null) return null;

        byte[] bytes = null;
        try {
            // The whole stream is read until its end.
            bytes = toByteArray(is);
            // An empty stream gives null rather than an empty array.
            if (bytes.length == 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        } finally {
            // Runs on every path, including the early return for an empty stream.
            close(is);
        }

        return bytes;
    }

    /**
     * For each start tag named `string`, stores its `name` attribute mapped to its text; other
     * tags are skipped, and a repeated name overwrites the earlier value.
     */
    public static boolean XMLToStringMap(Map<String, String> result, InputStream in) {

        boolean isSuccess = true;

        Check.d(!(result == null || in == null));

        if (in != null) {

            try {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setValidating(false);
                XmlPullParser pullParser = factory.newPullParser();
                // A null encoding lets the parser take the encoding from the document.
                pullParser.setInput(in, null);

                int eventType = pullParser.next();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {

                        case XmlPullParser.START_TAG:
                            /**
                             * 解析string资源数据
                             */
                            if ("string".equals(pullParser.getName())) {
                                String key = pullParser.getAttributeValue(null, "name");
                                // nextText reads the element's text and moves the parser to its
                                // end tag; a missing `name` attribute gives a null key.
                                result.put(key, pullParser.nextText());

                            }
                            break;
                    }

                    eventType = pullParser.next();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Entries stored before the failure remain in the map even though false is
                // returned.
                isSuccess = false;
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
                isSuccess = false;
            }
        } else {
            // A null stream reaches this branch and returns false without parsing.
            isSuccess = false;
        }
        return isSuccess;
    }
}
