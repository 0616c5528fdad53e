/*
 * Supplies SSLContexts for connecting to a TV. getInstance initialises a context of the requested
 * protocol with a single PinningTrustManager keyed by device id. That manager reads and writes its
 * pin through the shared AppPreferences instance. Trust rests only on the fingerprint stored under
 * that key, with no CA check, so removing the stored value makes the next certificate seen become
 * the pin.
 */
package gartavio.samsung.smart.tv.remote.control.utils;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An SSLContext for a TV's self-signed certificate: the certificate met on the first connect to a
 * device is trusted, its SHA-256 fingerprint saved as &lt;deviceId&gt;_cert, and from then on only
 * that certificate is.
 */
public class PinnedSSLContext {

    public static SSLContext getInstance(String protocol, Context context, String deviceId) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance(protocol);
        // Null key managers mean no client certificate is offered, and a null random source lets
        // the provider use its default.
        sslContext.init(null, new TrustManager[] { new PinningTrustManager(AppPreferences.getInstance(context), deviceId + "_cert") }, null);
        return sslContext;
    }

    private static class PinningTrustManager implements X509TrustManager {

        private final AppPreferences preferences;
        private final String key;

        PinningTrustManager(AppPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("no client is trusted");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            String fingerprint;
            try {
                // Only the leaf certificate is hashed, and over its whole DER encoding, so a
                // reissued certificate fails the pin even if it keeps the same key.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(chain[0].getEncoded());
                // NO_WRAP keeps the Base64 text on one line, so it compares equal to the string
                // saved earlier.
                fingerprint = Base64.encodeToString(digest, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            String pinned = preferences.getString(key);
            // An empty stored value means no pin yet: the fingerprint of whatever server is met
            // first is saved and accepted.
            if (pinned.length() == 0) {
                preferences.saveData(key, fingerprint);
            } else if (!pinned.equals(fingerprint)) {
                throw new CertificateException("the TV's certificate is not the one it had before");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
