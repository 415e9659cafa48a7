package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/** A downloaded PMTiles part of a region, opened once: its header is read when it is opened. */
public final class PmTilesArchive {
    public final File file;
    public final PmTilesHeader header;
    // Decoded directories by their offset in the file.
    private final HashMap<Long, TileDirectory> directories = new HashMap<>();

    public PmTilesArchive(File file) throws IOException {
        this.file = file;
        this.header = readHeader(file);
    }

    private static PmTilesHeader readHeader(File file) throws IOException {
        byte[] bytes = new byte[127];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(bytes);
        }
        PmTilesHeader header = PmTilesUtil.readPmTiles(bytes);
        if (header == null) {
            throw new IOException("Not a PMTiles archive: " + file.getName());
        }
        return header;
    }

    // Whether (z, x, y) lies inside the archive's bounds; the zoom range is checked by callers.
    public boolean contains(int z, int x, int y) {
        int[] bounds = PmTilesUtil.tileBounds(header.minLon / 1e7, header.minLat / 1e7, header.maxLon / 1e7, header.maxLat / 1e7, z);
        return x >= bounds[0] && x <= bounds[1] && y >= bounds[2] && y <= bounds[3];
    }

    /**
     * The tile's bytes, decompressed as the header says, or null when the archive has no such
     * tile; an IOException when the archive cannot be read.
     */
    public byte[] readTile(int z, int x, int y) throws IOException {
        long id = PmTilesUtil.xyToHilbert(z, x, y);
        long offset = header.rootOffset;
        long length = header.rootLength;
        // The root, then at most a few levels of leaves.
        for (int depth = 0; depth < 4; depth++) {
            TileDirectory directory = directory(offset, length);
            int i = directory.findIndex(id);
            if (i < 0) {
                return null;
            }
            if (directory.runLengths[i] == 0) {
                offset = header.leafOffset + directory.offsets[i];
                length = directory.lengths[i];
                continue;
            }
            if (id >= directory.tileIds[i] + directory.runLengths[i]) {
                return null;
            }
            return PmTilesUtil.decompress(header.tileCompression, read(header.dataOffset + directory.offsets[i], directory.lengths[i]));
        }
        throw new IOException("Leaf directories nest too deep in " + file.getName());
    }

    private synchronized TileDirectory directory(long offset, long length) throws IOException {
        TileDirectory directory = directories.get(offset);
        if (directory == null) {
            directory = PmTilesUtil.decodeDirectory(PmTilesUtil.decompress(header.internalCompression, read(offset, length)));
            directories.put(offset, directory);
        }
        return directory;
    }

    private byte[] read(long offset, long length) throws IOException {
        if (offset < 0 || length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Bad range in " + file.getName());
        }
        byte[] bytes = new byte[(int) length];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(bytes);
        }
        return bytes;
    }
}
