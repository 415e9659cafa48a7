package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A downloaded PMTiles part of a region, opened once: its header is read when it is opened. */
public final class PmTilesArchive {
    public final File file;
    public final ZoomRange header;

    public PmTilesArchive(File file) throws IOException {
        this.file = file;
        this.header = readHeader(file);
    }

    private static ZoomRange readHeader(File file) throws IOException {
        byte[] bytes = new byte[127];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(bytes);
        }
        ZoomRange header = PmTilesUtil.readPmTiles(bytes);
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

    public byte[] readTile(int z, int x, int y) throws IOException {
        throw new UnsupportedOperationException("not yet: OfflineRegions plugin: regions, PMTiles and their offline tiles");
    }
}
