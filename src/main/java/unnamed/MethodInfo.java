/*
 * Records a reflected method with its name and the return type name from the given PromiseMethod.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodInfo {
    public final Method method;
    public final String name;
    public final String returnTypeName;

    public MethodInfo(Method method, PromiseMethod promiseMethod) {
        this.method = method;
        this.name = method.getName();
        // Read once here, so later changes to the PromiseMethod are not reflected.
        this.returnTypeName = promiseMethod.returnType();
    }
}
