package unnamed;

/** The list adapter of a menu popup, holding the menu it lists. */
public abstract class ListMenuAdapter {
    public MenuBuilder menu;
}
