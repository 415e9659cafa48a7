package unnamed;

import com.google.android.gms.location.LocationAvailability;

/** Told whether locations are available. */
public interface LocationListener {
    void onLocationAvailability(LocationAvailability availability);
}
