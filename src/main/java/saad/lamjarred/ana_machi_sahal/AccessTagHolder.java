package saad.lamjarred.ana_machi_sahal;

/**
 * A holder of AccessTag instance.
 */
final class AccessTagHolder {
    /**
     * Created once, when this class is initialized, and shared by every reader.
     */
    public static final AccessTag tag = new AccessTag((byte) 0);
    
}
