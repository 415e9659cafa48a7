package unnamed;

/** A file opened into the app: its safe name and its whole content. */
public final class OpenedFile {
    public final String name;
    public final byte[] data;

    public OpenedFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
