// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// a node answered; UNKNOWN when the opcode is not a SIG one (vendor messages).
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;

public class StatusNotificationEvent extends Event<String> {

    public static final String EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN = "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN";
    public static final String EVENT_TYPE_NOTIFICATION_MESSAGE_KNOWN = "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_KNOWN";

    private final NotificationMessage notificationMessage;

    public StatusNotificationEvent(Object sender, String type, NotificationMessage notificationMessage) {
        super(sender, type);
        this.notificationMessage = notificationMessage;
    }

    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }
}
