package unnamed;

/** Marks the overflow menu's presenter (MenuPopupBase passes flag 4 for it). */
public interface OverflowMenuPresenter {
}
