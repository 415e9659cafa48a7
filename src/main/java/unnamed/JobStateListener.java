/*
 * Eligibility test and state-change callback, with a deleted flag, for a MenuBuilder.
 */
package unnamed;

public interface JobStateListener {

  boolean isEligible(MenuBuilder menuBuilder);

  void onStateChanged(MenuBuilder menuBuilder, boolean isDeleted);
}
