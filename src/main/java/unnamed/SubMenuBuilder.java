package unnamed;

/** A sub-menu of a MenuBuilder. */
public interface SubMenuBuilder {
}
