package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a routing segment's index and writes a segment holding only the wanted cells.
 * A segment (.rd5) covers the 5x5 degree square its name gives, split into n x n cells, and is laid
 * out big-endian as: "RSEG", int n, int cells per block; the block table (for each block: long
 * offset, int length of its cell index); the blocks' cell indexes (for each cell: long offset, int
 * length of its data); the cells' data. Cells run row by row from the south-west one, and a cell a
 * partial segment leaves out has length 0. So a region needs only the blocks and cells it covers.
 */
public final class SegmentCodec {
    // Segment file names, as RouteRequestHandler.tileName makes them.
    public static final Pattern pattern = Pattern.compile("([EW])(\\d{1,3})_([NS])(\\d{1,2})\\.rd5");
    private static final byte[] MAGIC = "RSEG".getBytes(StandardCharsets.US_ASCII);
    // Cells fetched in one range request at most.
    private static final int MAX_RUN = 1 << 22;

    private SegmentCodec() {
    }

    // Reads the index from source (a byte source over the remote or local segment), with the
    // cell blocks listed in blocks (null: all); SegmentFormatException when it cannot be read cell by cell.
    public static SegmentHeader readIndex(Object source, BitSet blocks) throws IOException {
        DataInputStream head = new DataInputStream(new ByteArrayInputStream(read(source, 0, 12)));
        byte[] magic = new byte[4];
        head.readFully(magic);
        int n = head.readInt();
        int perBlock = head.readInt();
        if (!Arrays.equals(magic, MAGIC) || n < 1 || n > 1000 || perBlock < 1 || perBlock > n * n) {
            throw new SegmentFormatException("Not a cell-indexed segment");
        }
        long size = sizeOf(source);
        int cells = n * n;
        int blockCount = (cells + perBlock - 1) / perBlock;
        if (12L + blockCount * 12L > size) {
            throw new SegmentFormatException("Segment index cut short");
        }
        SegmentHeader header = new SegmentHeader();
        header.grid = new int[]{n, perBlock};
        header.blockOffsets = new long[blockCount];
        header.blockLengths = new int[blockCount];
        header.cellOffsets = new long[cells];
        header.cellLengths = new int[cells];
        Arrays.fill(header.cellOffsets, -1L);
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(read(source, 12, blockCount * 12)));
        for (int k = 0; k < blockCount; k++) {
            header.blockOffsets[k] = table.readLong();
            header.blockLengths[k] = table.readInt();
            if (header.blockLengths[k] != (Math.min(cells, (k + 1) * perBlock) - k * perBlock) * 12
                    || header.blockOffsets[k] < 0 || header.blockOffsets[k] + header.blockLengths[k] > size) {
                throw new SegmentFormatException("Bad block " + k);
            }
        }
        for (int k = 0; k < blockCount; k++) {
            if (blocks != null && !blocks.get(k)) {
                continue;
            }
            DataInputStream index = new DataInputStream(new ByteArrayInputStream(read(source, header.blockOffsets[k], header.blockLengths[k])));
            for (int cell = k * perBlock; cell < Math.min(cells, (k + 1) * perBlock); cell++) {
                header.cellOffsets[cell] = index.readLong();
                header.cellLengths[cell] = index.readInt();
                if (header.cellOffsets[cell] < 0 || header.cellLengths[cell] < 0 || header.cellOffsets[cell] + header.cellLengths[cell] > size) {
                    throw new SegmentFormatException("Bad cell " + cell);
                }
            }
        }
        return header;
    }

    public static BitSet blocksFor(BitSet cells, Object grid) {
        int perBlock = ((int[]) grid)[1];
        BitSet blocks = new BitSet();
        for (int cell = cells.nextSetBit(0); cell >= 0; cell = cells.nextSetBit(cell + 1)) {
            blocks.set(cell / perBlock);
        }
        return blocks;
    }

    /** The cells of segment segName that any of boxes ({minLon, minLat, maxLon, maxLat}) touches. */
    public static BitSet cellsIn(Object grid, String segName, List boxes) {
        int n = ((int[]) grid)[0];
        BitSet cells = new BitSet();
        Matcher name = pattern.matcher(segName);
        if (!name.matches()) {
            return cells;
        }
        int west = Integer.parseInt(name.group(2)) * (name.group(1).equals("W") ? -1 : 1);
        int south = Integer.parseInt(name.group(4)) * (name.group(3).equals("S") ? -1 : 1);
        double side = 5.0 / n;
        for (Object item : boxes) {
            double[] box = (double[]) item;
            if (box[2] < west || box[0] > west + 5 || box[3] < south || box[1] > south + 5) {
                continue;
            }
            int col0 = clamp((int) Math.floor((box[0] - west) / side), n);
            int col1 = clamp((int) Math.floor((box[2] - west) / side), n);
            int row0 = clamp((int) Math.floor((box[1] - south) / side), n);
            int row1 = clamp((int) Math.floor((box[3] - south) / side), n);
            for (int row = row0; row <= row1; row++) {
                cells.set(row * n + col0, row * n + col1 + 1);
            }
        }
        return cells;
    }

    // {total bytes of the wanted cells, bytes of those not in have}.
    public static long[] measure(SegmentHeader header, BitSet wanted, BitSet have) {
        long total = 0L;
        long needed = 0L;
        for (int cell = wanted.nextSetBit(0); cell >= 0; cell = wanted.nextSetBit(cell + 1)) {
            total += header.cellLengths[cell];
            if (!have.get(cell)) {
                needed += header.cellLengths[cell];
            }
        }
        return new long[]{total, needed};
    }

    /**
     * Writes out as a segment holding the wanted cells: those in coverage are copied from reader
     * (existing is its index), the others fetched from remote, runs of neighbouring cells in one
     * request. header must hold the wanted cells' blocks.
     */
    public static void assemble(File out, SegmentHeader header, Object remote, SegmentHeader existing, SegmentReader reader,
                                BitSet coverage, BitSet wanted, ChunkRequest request, CancelFlag cancelFlag) throws IOException {
        int[] grid = (int[]) header.grid;
        int cells = grid[0] * grid[0];
        int blockCount = header.blockOffsets.length;
        long indexStart = 12L + blockCount * 12L;
        long position = indexStart + cells * 12L;
        long[] offsets = new long[cells];
        int[] lengths = new int[cells];
        for (int cell = wanted.nextSetBit(0); cell >= 0; cell = wanted.nextSetBit(cell + 1)) {
            offsets[cell] = position;
            lengths[cell] = header.cellLengths[cell];
            position += lengths[cell];
        }
        long fetched = 0L;
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(out), 65536))) {
            output.write(MAGIC);
            output.writeInt(grid[0]);
            output.writeInt(grid[1]);
            for (int k = 0; k < blockCount; k++) {
                output.writeLong(indexStart + k * grid[1] * 12L);
                output.writeInt(header.blockLengths[k]);
            }
            for (int cell = 0; cell < cells; cell++) {
                output.writeLong(offsets[cell]);
                output.writeInt(lengths[cell]);
            }
            int cell = wanted.nextSetBit(0);
            while (cell >= 0) {
                cancelFlag.throwIfCancelled();
                if (coverage != null && coverage.get(cell) && existing.cellLengths[cell] == lengths[cell]) {
                    output.write(read(reader, existing.cellOffsets[cell], lengths[cell]));
                    cell = wanted.nextSetBit(cell + 1);
                    continue;
                }
                // A run of wanted cells that lie one after the other on the server.
                long start = header.cellOffsets[cell];
                int length = 0;
                while (cell >= 0 && header.cellOffsets[cell] == start + length && length + lengths[cell] <= Math.max(MAX_RUN, lengths[cell])
                        && !(coverage != null && coverage.get(cell) && existing.cellLengths[cell] == lengths[cell])) {
                    length += lengths[cell];
                    cell = wanted.nextSetBit(cell + 1);
                }
                output.write(read(remote, start, length));
                fetched += length;
                request.listener.update(request.requestId, fetched, request.spec.name);
            }
        }
    }

    private static int clamp(int index, int n) {
        return Math.max(0, Math.min(n - 1, index));
    }

    // Reads len bytes at offset from a CachedSource, a remote segment (Callback kind 22
    // over a RangeDownloader) or a SegmentReader.
    private static byte[] read(Object source, long offset, int len) throws IOException {
        if (len == 0) {
            return new byte[0];
        }
        if (source instanceof CachedSource) {
            CachedSource cached = (CachedSource) source;
            byte[] bytes = (byte[]) cached.cache.get(offset);
            if (bytes == null || bytes.length < len) {
                bytes = read(cached.source, offset, len);
                cached.cache.put(offset, bytes);
            }
            return bytes.length == len ? bytes : Arrays.copyOf(bytes, len);
        }
        if (source instanceof Callback) {
            return ((RangeDownloader) ((Callback) source).target).fetchWithRetry(len, offset);
        }
        SegmentReader reader = (SegmentReader) source;
        byte[] bytes = new byte[len];
        synchronized (reader) {
            reader.file.seek(offset);
            reader.file.readFully(bytes);
        }
        return bytes;
    }

    // The whole segment's size, known once its first bytes are read.
    private static long sizeOf(Object source) throws IOException {
        if (source instanceof CachedSource) {
            return sizeOf(((CachedSource) source).source);
        }
        if (source instanceof Callback) {
            return ((RangeDownloader) ((Callback) source).target).totalLength;
        }
        return ((SegmentReader) source).file.length();
    }
}
