/*
 * Test data for the map host stand-in (MapServer), which has no real map data here: writes into its folder a region
 * catalog, PMTiles v3 archives made from a few generated tiles with the app's own directory writer, and map assets.
 * Nothing binary is committed; the tests and the web layer stand-in (-Dstandin.makeRegions) run it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;

import unnamed.PmTilesUtil;

/** Writes catalog.json, the "trails" and "peaks" archives and two assets under a folder. */
public final class RegionData {
    // The area the archives cover (minLon, minLat, maxLon, maxLat) and their zooms.
    public static final double[] AREA = {10.0, 47.0, 10.5, 47.3};
    public static final int MAX_ZOOM = 10;
    // The tile "trails" leaves out (z, x, y): an empty tile inside the area.
    public static final int[] EMPTY = {10, 540, PmTilesUtil.latToTileY(47.1, 10)};

    public static void write(File folder) throws Exception {
        writeArchive(new File(folder, "pmtiles/trails/v1.pmtiles"), "trails", true, false);
        writeArchive(new File(folder, "pmtiles/peaks/v1.pmtiles"), "peaks", false, false);
        writeFile(new File(folder, "map-assets/style.json"), "{\"version\":8,\"sources\":{}}".getBytes(StandardCharsets.UTF_8));
        writeFile(new File(folder, "map-assets/fonts/0-255.pbf"), new byte[]{10, 4, 83, 97, 110, 115});
        writeCatalog(folder, "v1");
    }

    /** The catalog with the given version of "trails" ("peaks" stays v1). */
    public static void writeCatalog(File folder, String trailsVersion) throws Exception {
        String catalog = "{\"sources\":[{\"name\":\"trails\",\"version\":\"" + trailsVersion + "\"},{\"name\":\"peaks\",\"version\":\"v1\"}],"
                + "\"regions\":["
                + region("lake", "Lake shore", "10.0,47.0,10.2,47.15", "{\"name\":\"trails\",\"maxzoom\":10}", "\"/map-assets/style.json\"") + ","
                + region("ridge", "High ridge", "10.25,47.1,10.5,47.3", "{\"name\":\"trails\",\"maxzoom\":9},{\"name\":\"peaks\",\"maxzoom\":10}",
                        "\"/map-assets/style.json\",\"/map-assets/fonts/0-255.pbf\"") + ","
                + region("valley", "Green valley", "10.1,47.05,10.4,47.25", "{\"name\":\"peaks\",\"maxzoom\":10}", "") + "]}";
        writeFile(new File(folder, "regions/catalog.json"), catalog.getBytes(StandardCharsets.UTF_8));
    }

    private static String region(String id, String title, String bbox, String sources, String assets) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"bbox\":[" + bbox + "],\"sources\":[" + sources
                + "],\"routing\":false,\"assets\":[" + assets + "]}";
    }

    /**
     * A clustered archive of every tile of AREA at zooms 0..MAX_ZOOM, gzipped, its entries in two leaf directories; with
     * directTail the second half of the entries stands in the root itself, after the pointer to the first leaf.
     */
    public static void writeArchive(File file, String source, boolean leaveGap, boolean directTail) throws Exception {
        ArrayList<long[]> tiles = new ArrayList<>();
        for (int z = 0; z <= MAX_ZOOM; z++) {
            int[] b = PmTilesUtil.tileBounds(AREA[0], AREA[1], AREA[2], AREA[3], z);
            for (int x = b[0]; x <= b[1]; x++) {
                for (int y = b[2]; y <= b[3]; y++) {
                    if (!(leaveGap && z == EMPTY[0] && x == EMPTY[1] && y == EMPTY[2])) {
                        tiles.add(new long[]{PmTilesUtil.xyToHilbert(z, x, y), z, x, y});
                    }
                }
            }
        }
        tiles.sort(Comparator.comparingLong(t -> t[0]));
        int n = tiles.size();
        long[] ids = new long[n];
        long[] runs = new long[n];
        long[] lengths = new long[n];
        long[] offsets = new long[n];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            long[] t = tiles.get(i);
            byte[] tile = PmTilesUtil.gzip((source + " " + t[1] + "/" + t[2] + "/" + t[3]).getBytes(StandardCharsets.UTF_8));
            ids[i] = t[0];
            runs[i] = 1;
            offsets[i] = data.size();
            lengths[i] = tile.length;
            data.write(tile);
        }
        int half = n / 2;
        byte[] leaf1 = PmTilesUtil.encodeDirectory(ids, runs, lengths, offsets, 0, half);
        byte[] leaf2 = directTail ? new byte[0] : PmTilesUtil.encodeDirectory(ids, runs, lengths, offsets, half, n);
        byte[] root = PmTilesUtil.encodeDirectory(new long[]{ids[0], ids[half]}, new long[]{0, 0},
                new long[]{leaf1.length, leaf2.length}, new long[]{0, leaf1.length}, 0, 2);
        if (directTail) {
            // Entry 0 points to the first leaf; entries half..n-1 are the tiles themselves.
            ids[half - 1] = ids[0];
            runs[half - 1] = 0;
            lengths[half - 1] = leaf1.length;
            offsets[half - 1] = 0;
            root = PmTilesUtil.encodeDirectory(ids, runs, lengths, offsets, half - 1, n);
        }
        byte[] metadata = PmTilesUtil.gzip(("{\"name\":\"" + source + "\"}").getBytes(StandardCharsets.UTF_8));
        long metadataOffset = 127 + root.length;
        long leafOffset = metadataOffset + metadata.length;
        long dataOffset = leafOffset + leaf1.length + leaf2.length;
        ByteBuffer h = ByteBuffer.allocate(127).order(ByteOrder.LITTLE_ENDIAN);
        h.put("PMTiles".getBytes(StandardCharsets.US_ASCII)).put((byte) 3);
        h.putLong(127).putLong(root.length).putLong(metadataOffset).putLong(metadata.length);
        h.putLong(leafOffset).putLong(leaf1.length + leaf2.length).putLong(dataOffset).putLong(data.size());
        h.putLong(n).putLong(n).putLong(n);
        // clustered, gzip directories, gzip tiles, vector tiles, zooms 0..MAX_ZOOM
        h.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 1).put((byte) 0).put((byte) MAX_ZOOM);
        h.putInt(e7(AREA[0])).putInt(e7(AREA[1])).putInt(e7(AREA[2])).putInt(e7(AREA[3]));
        h.put((byte) 8).putInt(e7((AREA[0] + AREA[2]) / 2)).putInt(e7((AREA[1] + AREA[3]) / 2));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h.array());
        out.write(root);
        out.write(metadata);
        out.write(leaf1);
        out.write(leaf2);
        data.writeTo(out);
        writeFile(file, out.toByteArray());
    }

    private static int e7(double degrees) {
        return (int) Math.round(degrees * 1e7);
    }

    private static void writeFile(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
