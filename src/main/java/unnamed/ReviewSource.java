package unnamed;

/** The in-app review client as a type; ReviewManager implements it. */
public interface ReviewSource {
}
