package saad.lamjarred.ana_machi_sahal;

/**
 * A holder of tag instance.
 */
final class AccessTagTwoHolder {
    /**
     * Created once, when this class is initialized, and shared by every reader.
     */
    public static final AccessTagTwo tag = new AccessTagTwo((byte) 0);
    
}
