/*
 * Relays a system broadcast onto the default EventBus as a ChangeCountEvent, so subscribers get
 * the value, text size and visibility without registering a receiver themselves.
 */
package qa.isc.iEye.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

public class ChangeCountReceiver extends BroadcastReceiver{
    private EventBus bus = EventBus.getDefault();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Absent extras fall back to text size 11 and visible, and the value becomes null.
        ChangeCountEvent changeCountEvent = new ChangeCountEvent(
                intent.getStringExtra("value"),
                intent.getIntExtra("textSize", 11),
                intent.getBooleanExtra("isVisible", true));
        bus.post(changeCountEvent);
    }
}
