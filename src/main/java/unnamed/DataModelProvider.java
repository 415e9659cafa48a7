package unnamed;

/**
 * Supplies the DataModel through a single method.
 */
public interface DataModelProvider {

  DataModel getModel();
}
