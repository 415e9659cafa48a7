package unnamed;

/** The sending side of a channel. */
public interface ChannelSink {
    Object registerSend(SelectRegistration registration, Object hint);

    Object offer(Object element);
}
