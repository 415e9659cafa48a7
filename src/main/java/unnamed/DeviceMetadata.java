package unnamed;

/** The device's messaging metadata handed to a TopicSubscriber (a library fragment no job reaches). */
public abstract class DeviceMetadata {
}
