package unnamed;

/** Turns app settings into a task that completes when the work is done. */
public interface Processor {
    Task process(Object appSettings);
}
