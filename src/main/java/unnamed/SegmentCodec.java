package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;

/** Reads a routing segment's index and writes a segment holding only the wanted cells. */
public final class SegmentCodec {
    // Segment file names, as RouteRequestHandler.tileName makes them.
    public static final Pattern pattern = Pattern.compile("[EW]\\d{1,3}_[NS]\\d{1,2}\\.rd5");

    private SegmentCodec() {
    }

    // Reads the index from source (a byte source over the remote or local segment), with the
    // cell blocks listed in blocks; SegmentFormatException when it cannot be read cell by cell.
    public static SegmentHeader readIndex(Object source, BitSet blocks) throws IOException {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public static BitSet blocksFor(BitSet cells, Object grid) {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public static BitSet cellsIn(Object grid, String segName, List boxes) {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    // {total bytes of the wanted cells, bytes of those not in have}.
    public static long[] measure(SegmentHeader header, BitSet wanted, BitSet have) {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public static void assemble(File out, SegmentHeader header, Object remote, SegmentHeader existing, SegmentReader reader,
                                BitSet coverage, BitSet wanted, ChunkRequest request, CancelFlag cancelFlag) throws IOException {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }
}
