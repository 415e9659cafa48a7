package unnamed;

import android.content.Intent;

/** A fragment that receives activity results. */
public interface ResultFragment {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
