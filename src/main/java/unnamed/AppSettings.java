package unnamed;

/** The app's settings, as a crash reporter receives them. */
public interface AppSettings {
}
