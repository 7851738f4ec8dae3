/*
 * Creates one AdjustChannel and registers a creator so every ChannelInfo lookup through the
 * ServiceManager returns that same instance. It then starts the Adjust SDK through init, and
 * forwards two activity callbacks to Adjust.
 */
package adjust;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;

import app.base.ActivityCallbacks;
import app.service.api.ServiceLocator;
import app.service.api.ServiceProvider;
import app.service.impl.ServiceManager;
import channel.ChannelInfo;

public class AdjustLifecycle extends ActivityCallbacks {

    public AdjustChannel adjustChannel;

    public AdjustLifecycle() {

        adjustChannel = new AdjustChannel();
        ((ServiceManager) ServiceLocator.getServiceManager()).registerCreator(ChannelInfo.class, new ServiceProvider.ServiceCreator() {
            @Override
            public Object create(Context context, ServiceProvider serviceProvider) {
                return adjustChannel;
            }
        });
        // Registration comes first, so the instance is reachable even while init is still running.
        adjustChannel.init();
    }

    @Override
    public void onAppForeground(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onAppBackground(Activity activity) {
        Adjust.onPause();
    }
}
