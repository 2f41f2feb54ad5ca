/*
 * Builds TLS SSLContext objects either from certificate and key-store streams or from the Android
 * "AndroidCAStore" key store. Each public builder fills a TrustManagerFactory and, where key
 * material is available, a KeyManagerFactory, then passes their managers to SSLContext.init. On
 * failure, the stream-based builders print the exception and return null: trustServer catches
 * every exception and getSslContext catches only the listed checked types. The no-argument builder
 * depends on getAndroidCAStore and lets its exceptions reach the caller. Streams are closed
 * through closeStream.
 */
package com.velrivik.tsmart.utils

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object SSLContextGenerator {

    /**
     * Server Authentication
     */
    fun trustServer(serverKey: InputStream, clientKey: InputStream? = null, clientPS: String? = null): SSLContext? {
        // Stays null unless every step below succeeds, so null is the caller's only sign of
        // failure.
        var sslContext: SSLContext? = null
        try {
            val cf = CertificateFactory.getInstance("X509")
            val cert = cf.generateCertificate(serverKey)

            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with nulls creates an empty in-memory store; setCertificateEntry throws on a
            // store that was never loaded.
            keyStore.load(null, null)
            // The server certificate is the only entry, so the resulting trust managers accept
            // only chains that lead to it.
            keyStore.setCertificateEntry("ca", cert)

            val trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)


            // Client key material is built only when a clientKey stream is given; otherwise null
            // key managers are passed to init.
            val keyManagerFactory = if (clientKey != null) {
                val clientKeyStore = KeyStore.getInstance("BKS")
                // When clientPS is null, this fallback is used both to open the store and to
                // recover its keys.
                val clientPs = clientPS ?: ""
                clientKeyStore.load(clientKey, clientPs.toCharArray())

                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                        .apply { init(clientKeyStore, clientPs.toCharArray()) }
            } else null

            val keyManagers = keyManagerFactory?.keyManagers

            sslContext = SSLContext.getInstance("TLS")
            sslContext.init(keyManagers, trustManagerFactory.trustManagers, SecureRandom())

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Both streams are closed on success and failure alike, so callers must not reuse
            // them.
            closeStream(serverKey, clientKey)
        }

        return sslContext
    }

    /**
     * Builds an SSLContext on the system "AndroidCAStore" key store,
     * used only when it holds the certificate with the expected serial number.
     */
    fun trustServer(): SSLContext?  {
        // Null when no certificate with the expected serial is found, and that null is then passed
        // to both factories.
        val keyStore = getAndroidCAStore()
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)

        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, "".toCharArray())

        val sslContext = SSLContext.getInstance("TLS")
        sslContext?.init(keyManagerFactory.keyManagers, trustManagerFactory.trustManagers, SecureRandom())

        return sslContext
    }

    /**
     * https authentication mutual
     * load keyStore
     * load client key
     * get client certificate
     * return SslContext
     */
    fun getSslContext(keyStore: InputStream,
                      clientKey: InputStream? = null, password: String): SSLContext? {
        var sslContext: SSLContext? = null
        try{
            var tmf: TrustManagerFactory? = null
            // When given, the clientKey stream is loaded as a BKS store and used as trust
            // material, not as key material.
            if (clientKey != null) {
                val clientKeyStore = KeyStore.getInstance("BKS")
                clientKeyStore.load(clientKey, password.toCharArray())
                tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(clientKeyStore);
            }

            var kmf: KeyManagerFactory? = null
            kmf = KeyManagerFactory.getInstance("X509")
            val ks = KeyStore.getInstance("BKS")
            // The keyStore stream supplies the key material, and one password opens both stores
            // and recovers the keys.
            ks.load(keyStore, password.toCharArray())
            kmf.init(ks, password.toCharArray())

            sslContext = SSLContext.getInstance("TLS")
            // kmf is assigned above, so the first branch runs when a clientKey was given and the
            // second runs otherwise.
            when {
                kmf != null && tmf != null -> sslContext.init(kmf.keyManagers, tmf.trustManagers, null)
                kmf != null -> sslContext.init(kmf.keyManagers, null, null)
                tmf != null -> sslContext.init(null, tmf.trustManagers, null)
                else -> sslContext = null
            }

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: UnrecoverableKeyException) {
            e.printStackTrace()
        }finally {
            closeStream(clientKey)
        }

        return sslContext
    }


    /**
     * Returns the "AndroidCAStore" key store if it contains the certificate
     * with the expected serial number, otherwise null.
     */
    @Throws(KeyStoreException::class, CertificateException::class, NoSuchAlgorithmException::class, IOException::class)
    private fun getAndroidCAStore(): KeyStore? {
        // The serial number is parsed from hexadecimal and compared with each certificate in the
        // store.
        val androidCAStore = BigInteger("83be056904246b1a1756ac95991c74a", 16)
        val ks = KeyStore.getInstance("AndroidCAStore")
        ks.load(null, null)
        val aliases = ks.aliases()
        // Returns the whole store at the first matching certificate, and returns null for an empty
        // store or when nothing matches.
        while (aliases.hasMoreElements()) {
            val x509Certificate = ks.getCertificate(aliases.nextElement()) as X509Certificate
            if (androidCAStore == x509Certificate.serialNumber) {
                Log.i("AndroidCAStore", "${x509Certificate.issuerDN}==${x509Certificate.serialNumber.toString(16)}")
                return ks
            }
        }
        return null
    }


    /**
     * Null entries are skipped, and an IOException from one close is printed without stopping the
     * remaining closes.
     */
    private fun closeStream(vararg cs: Closeable?) {
        cs.forEach {
            try {
                it?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
