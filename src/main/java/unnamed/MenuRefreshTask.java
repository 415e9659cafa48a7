/*
 * Runnable that invalidates the host's options menu for action zero, and for any other action
 * hands the host to OptionsMenuHost.runDeferred.
 */
package unnamed;

public final class MenuRefreshTask implements Runnable {

    public final int action;
    public final OptionsMenuHost host;

    public MenuRefreshTask(OptionsMenuHost host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override public final void run() {
        switch (action) {
            case 0:
                host.invalidateOptionsMenu();
                return;
            default:
                OptionsMenuHost.runDeferred(host);
                return;
        }
    }
}
