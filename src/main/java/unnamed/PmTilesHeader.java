package unnamed;

/** A PMTiles v3 header as PmTilesUtil.readPmTiles reads it; the fields are ArchiveHeader's. */
public final class PmTilesHeader extends ArchiveHeader {
}
