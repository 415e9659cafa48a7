package unnamed;

/** Creates the view model of class clazz. */
public abstract class Initializer {
    public Class clazz;

    public abstract ViewModel create(CreationExtras extras);
}
