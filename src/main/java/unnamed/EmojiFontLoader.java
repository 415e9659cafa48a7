package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

/** Reads the signing certificates of the emoji font provider's package. */
public class EmojiFontLoader {
    public final int kind;

    public EmojiFontLoader(int kind) {
        this.kind = kind;
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
