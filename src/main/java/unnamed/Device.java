package unnamed;

/** The device a record came from (Health Connect's Device); the app records none of its details. */
public final class Device {
}
