/*
 * Builds Paho connect options for a connection node: a persistent session, no automatic reconnect,
 * fixed timeouts and MQTT 3.1.1. When the node uses the ssl scheme and carries a certificate, the
 * options get a socket factory from createSslSocketFactory that trusts only that certificate. If
 * building it fails, the whole result is null.
 */
package cn.selberix.ucc.core.export.dependencies.impl.mqtt;

import android.text.TextUtils;

import cn.selberix.ucc.core.connect.connectnode.ConnectNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class MqttOptionsFactory {

    /**
     * The connect and executor-service timeouts and the keep-alive interval are in seconds, as
     * Paho expects.
     */
    private static final int CONNECT_TIMEOUT = 30;
    private static final int SOCKET_TIMEOUT = 30;
    private static final int KEEP_ALIVE_SECONDS = 60;


    /**
     * content must hold one X.509 certificate in PEM or DER form; getBytes uses the platform
     * default charset.
     */
    public static SSLSocketFactory createSslSocketFactory(String content) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
        Certificate ca;

        InputStream caInput = new BufferedInputStream(new ByteArrayInputStream(content.getBytes()));
        try {
            ca = cFactory.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty store, so the given certificate becomes the only
        // trust anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are passed, so the client presents no certificate of its own; the null
        // random source selects the default.
        sslContext.init(null, tmf.getTrustManagers(), null);

        // Create an ssl socket factory from that SSLContext
        return sslContext.getSocketFactory();
    }

    public static MqttConnectOptions buildConnectOptions(ConnectNode node, String mqttUsername, String mqttPassword) {

        MqttConnectOptions options = new MqttConnectOptions();
        // A non-clean session asks the broker to keep subscriptions and queued messages across
        // reconnects, while reconnecting itself is left to the caller.
        options.setCleanSession(false);
        options.setAutomaticReconnect(false);
        options.setConnectionTimeout(CONNECT_TIMEOUT);
        options.setUserName(mqttUsername);
        // mqttPassword must not be null, since it is converted without a check.
        options.setPassword(mqttPassword.toCharArray());
        options.setExecutorServiceTimeout(SOCKET_TIMEOUT);
        options.setKeepAliveInterval(KEEP_ALIVE_SECONDS);
        options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        // Any other scheme, or an ssl node with an empty certificate, keeps Paho's default socket
        // factory.
        if ("ssl".equalsIgnoreCase(node.getScheme()) && !TextUtils.isEmpty(node.getCertificate())) {
            try {
                SSLSocketFactory sslSocketFactory = createSslSocketFactory(node.getCertificate());
                options.setSocketFactory(sslSocketFactory);
            } catch (CertificateException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (KeyStoreException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                return null;
            }
        }
        return options;
    }
}
