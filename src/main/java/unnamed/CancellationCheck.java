package unnamed;

/** CancelFlag under the name OfflineRegionsPlugin uses. */
public class CancellationCheck extends CancelFlag {
}
