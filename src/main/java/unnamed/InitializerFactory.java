package unnamed;

/** Creates a view model of the given class. */
public interface InitializerFactory {
    ViewModel create(Class modelClass, CreationExtras extras);
}
