package unnamed;

/** The device's messaging metadata handed to a TopicSubscriber (a library fragment the app never reaches). */
public abstract class DeviceMetadata {
}
