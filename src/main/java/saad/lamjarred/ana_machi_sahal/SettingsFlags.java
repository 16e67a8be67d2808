/*
 * Answers every network check with true, so callers never skip caching because of Wi-Fi, mobile or
 * general network state.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Network permissions for caching. The app has no settings screen, so every kind of network use
 * is allowed.
 */
final class SettingsFlags {
    private SettingsFlags() {
    }

    static boolean isNetworkAllowed() {
        return true;
    }

    static boolean isWifiAllowed() {
        return true;
    }

    static boolean isMobileAllowed() {
        return true;
    }
}
