/*
 * Stand-in for the route server's data (routing segments and profiles), which cannot be had here: writes them into the
 * map server stand-in's folder, the segments in the layout SegmentCodec reads (see its class comment), with made-up
 * cell bytes. Layout: <folder>/routing/segments/<E5_N45>.rd5, <folder>/routing/profiles/lookups.dat and hiking.brf.
 */
package standin;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** Writes routing segments and the hiking profile for the map server stand-in. */
public final class RouteData {
    // 20 x 20 cells of 0.25 degrees, 40 cells (two rows) per block.
    public static final int CELLS = 20;
    public static final int PER_BLOCK = 40;

    private RouteData() {
    }

    /** Writes the named segments (e.g. "E5_N45") and the profile files under folder. */
    public static void write(File folder, String... segments) throws IOException {
        File segmentDir = new File(folder, "routing/segments");
        File profileDir = new File(folder, "routing/profiles");
        segmentDir.mkdirs();
        profileDir.mkdirs();
        for (String name : segments) {
            writeSegment(new File(segmentDir, name.trim() + ".rd5"));
        }
        Files.write(new File(profileDir, "lookups.dat").toPath(), "highway;0 path footway track\nsurface;0 gravel rock\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(profileDir, "hiking.brf").toPath(), "# hiking: paths first\ncost path 1\ncost track 2\ncost road 5\n".getBytes(StandardCharsets.UTF_8));
    }

    // Cell i holds 100 to 400 bytes drawn from a generator seeded by the file name and i.
    private static void writeSegment(File file) throws IOException {
        int cells = CELLS * CELLS;
        int blocks = (cells + PER_BLOCK - 1) / PER_BLOCK;
        byte[][] data = new byte[cells][];
        for (int i = 0; i < cells; i++) {
            Random random = new Random(file.getName().hashCode() * 1000L + i);
            data[i] = new byte[100 + random.nextInt(301)];
            random.nextBytes(data[i]);
        }
        long indexStart = 12L + blocks * 12L;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write("RSEG".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(CELLS);
            out.writeInt(PER_BLOCK);
            for (int k = 0; k < blocks; k++) {
                out.writeLong(indexStart + k * PER_BLOCK * 12L);
                out.writeInt((Math.min(cells, (k + 1) * PER_BLOCK) - k * PER_BLOCK) * 12);
            }
            long position = indexStart + cells * 12L;
            for (byte[] cell : data) {
                out.writeLong(position);
                out.writeInt(cell.length);
                position += cell.length;
            }
            for (byte[] cell : data) {
                out.write(cell);
            }
        }
    }
}
