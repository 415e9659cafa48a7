package unnamed;

/** A view model with nothing in it. */
public final class DefaultViewModel implements ViewModel {
}
