/*
 * Reads the app's own signing certificates from PackageManager and turns them into uppercase hex
 * digests or parsed X.509 certificates. The three digest methods share one pattern: they fetch
 * signatures with GET_SIGNATURES, feed the bytes of every signature into one digest and hex-encode
 * the result with toHex. isDebugSigned and firstCertificate take a signature array from the caller
 * and parse it with a CertificateFactory. Exceptions are swallowed, so a failed digest returns an
 * empty string and firstCertificate returns null.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Utility class providing methods to help parse signature information.
 */
public class SignatureUtils2 {

    /**
     * Maps a nibble value from 0 to 15 to its uppercase hex character.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /** Debug signing certificate. */
    private static final X500Principal DEBUG_PRINCIPAL = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    /** Convert a byte array to a hexadecimal value. */
    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i ++) {
            // Two characters per byte, high nibble first. Byte 0x3A gives "3A", and -1 gives "FF"
            // because masking removes the sign extension before the shift.
            ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] &0x0f]);
        }
        return ret.toString();
    }
    /** MD5 digest of the app's signatures as a hexadecimal value. */
    public static String md5Signature(Context context) {
        String signatureStr = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null signature array still gives the digest of empty input rather than an empty
            // string. With several signatures, all their bytes go into one combined digest.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    md5.update(signature.toByteArray());
                }
            }
            // MD5 produces 16 bytes, so the result has 32 hex characters.
            signatureStr = toHex(md5.digest());
        } catch (Exception e) {
        }
        return signatureStr;
    }

    public static String sha1Signature(Context context) {
        String signatureStr = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (signatures != null) {
                for (Signature signature : signatures) {
                    sha1.update(signature.toByteArray());
                }
            }
            // SHA-1 produces 20 bytes, so the result has 40 hex characters.
            signatureStr = toHex(sha1.digest());
        } catch (Exception e) {
        }
        return signatureStr;
    }

    public static String sha256Signature(Context context) {
        String signatureStr = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            if (signatures != null) {
                for (Signature signature : signatures) {
                    sha.update(signature.toByteArray());
                }
            }
            // SHA-256 produces 32 bytes, so the result has 64 hex characters.
            signatureStr = toHex(sha.digest());
        } catch (Exception e) {
        }
        return signatureStr;
    }

    /**
     * Indicates if the provided signatures were generated using the debug key.
     * Returns true when there are no signatures or the first one cannot be parsed.
     */
    public static boolean isDebugSigned(Signature[] signatures) {
        // Starting at true makes an empty array, or a null array whose length access throws,
        // report debug. A failure after a non-debug certificate has been read keeps false.
        boolean isDebug = true;
        try {
            int size = signatures.length;
            for (int i = 0; i < size; i ++) {
                final byte[] rawCert = signatures[i].toByteArray();
                final InputStream certStream = new ByteArrayInputStream(rawCert);

                final CertificateFactory certFactory;
                certFactory = CertificateFactory.getInstance("X.509");
                final X509Certificate x509Cert = (X509Certificate)
                        certFactory.generateCertificate(certStream);

                // X500Principal equality compares canonical names, so differences in spacing or
                // case within the distinguished name still match.
                isDebug = x509Cert.getSubjectX500Principal().equals(DEBUG_PRINCIPAL);
                if (isDebug) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return isDebug;
    }

    /**
     * Extracts the first signing certificate from the list.
     */
    public static X509Certificate firstCertificate(Signature[] signatures) {
        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // Only index 0 is parsed; a null or empty array throws inside the try and the method
            // returns null.
            final byte[] rawCert = signatures[0].toByteArray();
            final InputStream certStream = new ByteArrayInputStream(rawCert);
            return (X509Certificate) certFactory.generateCertificate(certStream);
        } catch (Exception e) {
        }
        return null;
    }

}
