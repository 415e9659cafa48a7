package unnamed;

/** Work done inside an event store transaction, given the database. */
public interface DbFunction {

    Object apply(Object input);
}
