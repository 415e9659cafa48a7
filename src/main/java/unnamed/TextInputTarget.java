package unnamed;

/** Receives the text of an input dialog. */
public interface TextInputTarget {
    void submitText(String text, boolean confirmed);
}
