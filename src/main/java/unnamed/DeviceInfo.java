package unnamed;

/** Information about the device (a library fragment no job reaches). */
public interface DeviceInfo {
}
