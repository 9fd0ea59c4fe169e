/*
 * Holds one tagged field: a 4-byte tag, a value buffer with a separate length, a position, and the
 * unit and record separator bytes that delimit it. The separators default to ASCII unit separator
 * 0x1F and record separator 0x1E. setUS and setRS change the class-wide defaults, but each
 * instance copies them when constructed, so a change affects only elements created afterwards.
 * Getters and setters hand out and store array references without copying.
 */
package eu.quamera.baxi.protocols.dfs13;

public class TldElement {
    public static byte getUS() {
        return TldElement.US;
    }

    public static void setUS(byte aUS) {
        TldElement.US = aUS;
    }

    public static byte getRS() {
        return TldElement.RS;
    }

    public static void setRS(byte aRS) {
        TldElement.RS = aRS;
    }
    private static byte US = 0x1F;
    private static byte RS = 0x1E;
    
    private byte[] tldTag = new byte[4];
    private byte UnitSeparator = US;
    private byte[] tldValue = new byte[1024];
    private byte RecordSeparator = RS;
    /**
     * Counts the meaningful bytes in tldValue, kept apart because the default buffer is a fixed
     * 1024 bytes.
     */
    private int tldLength = 0;
    private int fieldPosition = 0;
    
    public TldElement() {
        
    }
    /**
     * Copies exactly four bytes: a shorter tag makes System.arraycopy throw
     * IndexOutOfBoundsException, and bytes past the fourth are ignored.
     */
    public TldElement(byte[] Tag) {
        System.arraycopy(Tag, 0, this.tldTag, 0, 4);
    }

    public byte[] getTldTag() {
        return tldTag;
    }

    public void setTldTag(byte[] tldTag) {
        this.tldTag = tldTag;
    }

    public byte getUnitSeparator() {
        return UnitSeparator;
    }

    public void setUnitSeparator(byte UnitSeparator) {
        this.UnitSeparator = UnitSeparator;
    }

    public byte[] getTldValue() {
        return tldValue;
    }

    public void setTldValue(byte[] tldValue) {
        this.tldValue = tldValue;
    }

    public byte getRecordSeparator() {
        return RecordSeparator;
    }

    public void setRecordSeparator(byte RecordSeparator) {
        this.RecordSeparator = RecordSeparator;
    }

    public int getTldLength() {
        return tldLength;
    }

    public void setTldLength(int tldLength) {
        this.tldLength = tldLength;
    }
    public int getFieldPosition() {
        return this.fieldPosition;
    }
    
    public void setFieldPosition(int fieldPosition) {
        this.fieldPosition = fieldPosition;
    }
}
