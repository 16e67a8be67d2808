package saad.lamjarred.ana_machi_sahal;

/**
 * A class whose single shared instance is kept by AccessTagHolder.
 */
public final class AccessTag {
    private AccessTag() {};

    /**
     * Package-visible route to the private constructor; the byte argument is ignored.
     */
    AccessTag(byte b) {
        this();
    }
}
