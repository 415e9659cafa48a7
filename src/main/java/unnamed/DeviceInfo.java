package unnamed;

/** Information about the device (a library fragment the app never reaches). */
public interface DeviceInfo {
}
