package unnamed;

/** A start value of a ValueGroup. */
public interface StartValue {
}
