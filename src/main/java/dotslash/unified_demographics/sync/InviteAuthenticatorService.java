package dotslash.unified_demographics.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 *
 * A bound Service that instantiates the authenticator
 * when started.
 *
 */
public class InviteAuthenticatorService extends Service {

    // Instance field that stores the authenticator object
    private InviteAuthenticator mAuthenticator;
    /**
     * The authenticator is built once per service instance, so every bind made while the service
     * lives gets the same binder.
     */
    @Override
    public void onCreate() {
        // Create a new authenticator object
        mAuthenticator = new InviteAuthenticator(this);
    }
    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having already run, which the platform does before any onBind.
        return mAuthenticator.getIBinder();
    }
}
