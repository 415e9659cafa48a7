/*
 * Serialization failure listing the required fields that were missing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MissingFieldException extends SerializationException {
    public final List missingFields;

    /**
     * The caller supplies the message; a null field list throws NullPointerException.
     */
    public MissingFieldException(List missingFields, String message, MissingFieldException cause) {
        super(message, cause);
        missingFields.getClass();
        this.missingFields = missingFields;
    }

    public MissingFieldException(String serialName, ArrayList fields) {
        // One field gives a singular message, e.g. ["id"] for "User" gives "Field 'id' is required
        // for type with serial name 'User', but it was missing". Zero or several fields use the
        // plural list form.
        super(fields.size() == 1 ? "Field '" + ((String) fields.get(0)) + "' is required for type with serial name '" + serialName + "', but it was missing" : "Fields " + fields + " are required for type with serial name '" + serialName + "', but they were missing", null);
        serialName.getClass();
        this.missingFields = fields;
    }
}
