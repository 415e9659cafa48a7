package unnamed;

/** Told whether a requested permission was granted. */
public interface PermissionCallback {

    void onPermissionResult(Boolean granted);
}
