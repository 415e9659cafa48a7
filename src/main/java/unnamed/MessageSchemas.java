/*
 * Holds one shared map-entry schema with string keys and message values.
 */
package unnamed;

public abstract class MessageSchemas {
    public static final MapEntrySchema stringMessageFactory = new MapEntrySchema(WireFieldType.STRING, WireFieldType.MESSAGE, EmptyMessage.getDefaultInstance());
}
