package saad.lamjarred.ana_machi_sahal;

/**
 * A class whose single shared instance is kept by AccessTagTwoHolder.
 */
public final class AccessTagTwo {
    private AccessTagTwo() {}

    /**
     * Package-visible route to the private constructor; the byte argument is ignored.
     */
    AccessTagTwo(byte b) {
        this();
    }
}
