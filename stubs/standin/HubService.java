/*
 * Stand-in for the hub's Android service, the one behind the action
 * "com.samsung.android.sdk.cup.ScupService": binding to it gives its WatchHub.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HubService extends Service {
    private final WatchHub mHub = new WatchHub();

    @Override
    public IBinder onBind(Intent intent) {
        return mHub;
    }
}
