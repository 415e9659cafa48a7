package unnamed;

/** Owns a ModelStore. */
public interface ModelStoreOwner {
    void ensureViewModelStore();

    ModelStore getViewModelStore();
}
