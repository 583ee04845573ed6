/*
 * App-supplied callbacks; the encrypt and decrypt pair work on raw byte arrays of log data.
 */
package com.r2.diablo.atlog;

import java.util.Map;

/** What the app tells the biz log: its client fields, its process, and how stored logs are sealed. */
public interface BizLogPattern {
    Map<String, String> getClientInfo();

    String getCurrentProcessName();

    byte[] encryptLogData(byte[] data);

    byte[] decryptLogData(byte[] data);
}
