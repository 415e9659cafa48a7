package unnamed;

/** A flatbuffer table found in a font's metadata: its buffer, table and vtable positions. */
public final class FlatTable {
    public Object buffer;
    public int tablePos;
    public int vtablePos;
    public short vtableSize;
}
