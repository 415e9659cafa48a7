package unnamed;

/** CancelFlag under the name OfflineRegionManager and RangeDownloader use. */
public class CancelCheck extends CancellationCheck {
}
