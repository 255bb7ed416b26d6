/*
 * Static helpers behind a lazily created singleton: SHA-256 password hashing to lowercase hex,
 * plus connectivity and location-provider checks against system services the caller passes in,
 * with no stored state.
 */
package dranomex.roman.walkwithdog.Utilities;

import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {
    public static Utility getInstance() {
        return LazyHolder.INSTANCE;
    }

    private Utility() {

    }

    public String hashPassword(String passwordPlain) {
        String hashedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // passwords.
            md.update(passwordPlain.getBytes());
            byte byteData[] = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte aByteData: byteData) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero: 0x0a becomes 0x10a, "10a", then "0a"; -1 becomes 511, "1ff", then "ff".
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }
            hashedPassword = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The exception's text is returned in place of a hash.
            hashedPassword = String.valueOf(e);
        }
        return hashedPassword;
    }

    public boolean isOnline(ConnectivityManager cm) {
        boolean isOnline = false;

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields null, reported as offline.
        isOnline = (netInfo != null && netInfo.isConnected());

        return isOnline;
    }

    public boolean checkGPS(LocationManager lm) {
        boolean gpsIsEnabled = false;

        try {
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Either provider being enabled counts as location available.
            gpsIsEnabled = gpsEnabled || networkEnabled;
        } catch (Exception e) {
            // provider state unavailable, report as disabled
        }

        return gpsIsEnabled;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class LazyHolder {
        private static final Utility INSTANCE = new Utility();
    }
}
