/**
 * A playing card with a value index (kind) and a suit index (color), plus selection, stock and
 * mark flags and a lift offset. getKindCode remaps some kinds when CardGame.eightKings is set.
 * getRank turns that code into a scoring rank. toString builds a short label from the two lookup
 * tables.
 */
final class Piece {
    // Value lookup
    private static String[] valueNames = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "S", "C", "R", "J", "X" };
    // Suit lookup
    private static String[] colorNames = { "o", "c", "e", "b", "x" };
    
    public byte kind, color;
    public boolean selected = false, inStock = true, marked = false;
    public short lift;
    
    public Piece() {
        kind = -1;
        color = -1;
        lift = 0;
    }
    
    public Piece(byte kind, byte color) {
        this.kind = kind;
        this.color = color;
        lift = 0;
    }
    
    public final byte getKind() {
        return kind;
    }
    
    public final byte getKindCode() {
        // With eightKings on, kind 2 is reported as code 11 and kind 1 as code 0, so both rank
        // differently from their stored kind.
        if(CardGame.eightKings) {
            if(kind == 2) {
                return 11;
            } else if(kind == 1) {
                return 0;
            } else {
                return kind;
            }
        } else {
            return kind;
        }
    }
    
    public final int getRank() {
        byte rank = getKindCode();
        // Codes 9, 10 and 11 all count 10, and other codes count one more than the code: kind 4
        // gives rank 5, and with eightKings kind 2 becomes code 11 and so rank 10.
        if (rank == 11 || rank == 9 || rank == 10) {
            return 10;
        }
        return rank + 1;
    }
    
    public final byte getColor() {
        return color;
    }
    
    public final String toString() {
        // An unset kind or color (-1) falls back to the last table entries, index 12 and index 4.
        return new StringBuffer().append((kind == -1) ? valueNames[12] : valueNames[kind])
                                    .append((color == -1) ? colorNames[4] : colorNames[color])
                                    .toString();
    }
    
    // Maps an index to a kind: 0..11 become 1..12, 12 becomes 50, anything else 0
    public static byte pointValue(int index) {
        if (index >= 0 && index <= 11) {
            return (byte)(index + 1);
        }
        if (index == 12) {
            return 50;
        }
        return 0;
    }
}
