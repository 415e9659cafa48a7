package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads an installed routing segment, so that its present cells are reused. */
public final class SegmentReader implements Closeable {
    public final RandomAccessFile file;

    public SegmentReader(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
