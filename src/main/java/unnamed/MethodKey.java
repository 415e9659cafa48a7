/*
 * A hash key for a reflected method at a given index. The method is made accessible when the key
 * is built.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodKey {
    public final int index;
    public final Method method;

    public MethodKey(int index, Method method) {
        this.index = index;
        this.method = method;
        // Runs at construction, so any reflective call through a stored key skips access checks.
        method.setAccessible(true);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodKey)) {
            return false;
        }
        MethodKey methodKey = (MethodKey) obj;
        // Only the index and method name are compared, so overloads with the same name and index
        // are equal keys.
        if (this.index != methodKey.index || !this.method.getName().equals(methodKey.method.getName())) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: method "run" at index 2 hashes to "run".hashCode() + 62, consistent with
        // equals.
        return this.method.getName().hashCode() + (this.index * 31);
    }
}
