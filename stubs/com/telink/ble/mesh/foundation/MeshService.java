// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// MeshService as a plain simulated device network. Devices are put "in range" with addDevice;
// provisioning gives a device its unicast address and a device key, binding gives the app its
// composition data, autoConnect logs in when a node of the configured network is in range, and
// messages reach the nodes at their destination address (unicast, group or 0xFFFF). Configuration
// messages are answered here; a vendor message is answered by the node's VendorResponder, if it has
// one, with the message's response opcode. Events reach the EventHandler on the main thread.
package com.telink.ble.mesh.foundation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.CompositionData;
import com.telink.ble.mesh.entity.OnlineStatusInfo;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.event.AutoConnectEvent;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent;
import com.telink.ble.mesh.foundation.event.OnlineStatusEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeshService {

    public static final int ADDRESS_BROADCAST = 0xFFFF;

    private static final MeshService INSTANCE = new MeshService();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VirtualNode> devicesInRange = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private EventHandler eventHandler;
    private MeshConfiguration configuration;
    private boolean connected;
    private int sequenceNumber;

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void clear() {
        connected = false;
        configuration = null;
        eventHandler = null;
    }

    public void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
        this.sequenceNumber = configuration.sequenceNumber;
        connected = false;
    }

    /** logs in through any node of the configured network that is in range */
    public void autoConnect(AutoConnectParameters parameters) {
        if (configuration == null || connected) {
            return;
        }
        for (VirtualNode node : devicesInRange) {
            // Login happens at once when a provisioned node whose address is in the network's
            // device key map is in range. Unlike the SDK, there is no scan or GATT proxy
            // connection.
            if (node.isProvisioned() && configuration.deviceKeyMap.containsKey(node.unicastAddress)) {
                connected = true;
                post(new AutoConnectEvent(this, AutoConnectEvent.EVENT_TYPE_AUTO_CONNECT_LOGIN));
                post(new NetworkInfoUpdateEvent(this, NetworkInfoUpdateEvent.EVENT_TYPE_NETWORKD_INFO_UPDATE,
                        sequenceNumber, configuration.ivIndex));
                return;
            }
        }
    }

    /** stops the network connection (e.g. before provisioning a device) */
    public void idle(boolean disconnect) {
        if (disconnect && connected) {
            connected = false;
            post(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED));
        }
    }

    /** asks the nodes for their state; answers with an OnlineStatusEvent when connected */
    public boolean getOnlineStatus() {
        if (!connected || configuration == null) {
            return false;
        }
        // The status list is built here from the key map: a node out of range is reported offline,
        // and one in range reports its on flag. No request goes to the nodes.
        List<OnlineStatusInfo> infos = new ArrayList<>();
        for (Integer address : configuration.deviceKeyMap.keySet()) {
            VirtualNode node = findNode(address);
            if (node == null) {
                infos.add(new OnlineStatusInfo(address, 0, new byte[]{0, 0, 0}));
            } else {
                infos.add(new OnlineStatusInfo(address, 1, new byte[]{(byte) (node.on ? 1 : 0), 0, 0}));
            }
        }
        post(new OnlineStatusEvent(this, infos));
        return true;
    }

    public void updateDeviceKeyMap(int address, byte[] deviceKey) {
        if (configuration != null) {
            configuration.deviceKeyMap.put(address, deviceKey);
        }
    }

    public void removeDevice(int address) {
        if (configuration != null) {
            configuration.deviceKeyMap.remove(address);
        }
    }

    public boolean sendMeshMessage(MeshMessage message) {
        if (!connected || message == null) {
            return false;
        }
        // Nothing is encrypted or transmitted; the message goes straight to matching in-range
        // nodes. The sequence number only counts calls that pass the connection check.
        sequenceNumber++;
        int destination = message.getDestinationAddress();
        List<VirtualNode> targets = new ArrayList<>();
        for (VirtualNode node : devicesInRange) {
            if (node.isProvisioned() && (destination == ADDRESS_BROADCAST || node.unicastAddress == destination
                    || node.groups.contains(destination))) {
                targets.add(node);
            }
        }
        for (VirtualNode node : targets) {
            if (message instanceof NodeResetMessage) {
                node.reset();
            } else if (message instanceof ModelSubscriptionSetMessage) {
                ModelSubscriptionSetMessage set = (ModelSubscriptionSetMessage) message;
                if (set.getMode() == ModelSubscriptionSetMessage.MODE_DELETE) {
                    node.groups.remove(set.getGroupAddress());
                } else {
                    node.groups.add(set.getGroupAddress());
                }
                // Subscription changes are always answered with SUCCESS, whatever the element,
                // model or group.
                post(new StatusNotificationEvent(this, StatusNotificationEvent.EVENT_TYPE_NOTIFICATION_MESSAGE_KNOWN,
                        new NotificationMessage(node.unicastAddress, 0x801F, new byte[]{(byte) ConfigStatus.SUCCESS.code},
                                new ModelSubscriptionStatusMessage(ConfigStatus.SUCCESS.code))));
            } else if (node.vendorResponder != null && message.getResponseOpcode() != -1) {
                byte[] answer = node.vendorResponder.respond(node, message.getOpcode(), message.getParams());
                if (answer != null) {
                    post(new StatusNotificationEvent(this, StatusNotificationEvent.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN,
                            new NotificationMessage(node.unicastAddress, message.getResponseOpcode(), answer, null)));
                }
            } else if (node.vendorResponder != null) {
                node.vendorResponder.respond(node, message.getOpcode(), message.getParams());
            }
        }
        return true;
    }

    public boolean startProvisioning(ProvisioningParameters parameters) {
        if (configuration == null) {
            return false;
        }
        final ProvisioningDevice device = parameters.getProvisioningDevice();
        VirtualNode node = null;
        for (VirtualNode candidate : devicesInRange) {
            if (!candidate.isProvisioned() && ((device.getDeviceUUID() != null && Arrays.equals(candidate.uuid, device.getDeviceUUID()))
                    || (device.getBluetoothDevice() != null && candidate.mac.equalsIgnoreCase(device.getBluetoothDevice().getAddress())))) {
                node = candidate;
                break;
            }
        }
        if (node == null) {
            post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device, "device not found"));
        } else if (node.staticOob != null && !Arrays.equals(node.staticOob, device.getAuthValue())) {
            post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device, "authentication failed"));
        } else {
            // No provisioning exchange with the device takes place. The device key is 16 random
            // bytes made here, and the address is taken from the parameters as given.
            byte[] deviceKey = new byte[16];
            random.nextBytes(deviceKey);
            node.unicastAddress = device.getUnicastAddress();
            node.deviceKey = deviceKey;
            device.setDeviceKey(deviceKey);
            device.setDeviceCapability(new ProvisioningDevice.DeviceCapability(node.elementCount));
            configuration.deviceKeyMap.put(node.unicastAddress, deviceKey);
            post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, device, "provision success"));
        }
        return true;
    }

    public void startBinding(BindingParameters parameters) {
        BindingDevice device = parameters.getBindingDevice();
        VirtualNode node = findNode(device.getMeshAddress());
        if (node == null) {
            post(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_FAIL, device, "device not found"));
            return;
        }
        // Binding only sets a flag, and composition data comes from what addDevice was given.
        // Unlike the SDK, no app key or model binding messages are sent.
        node.bound = true;
        if (!device.isDefaultBound()) {
            device.setCompositionData(CompositionData.from(node.compositionData));
        }
        post(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_SUCCESS, device, "bind success"));
    }

    public void startGattOta(GattOtaParameters parameters) {
        int address = parameters.getMeshAddress();
        VirtualNode node = findNode(address);
        if (node == null || parameters.getFirmware() == null || parameters.getFirmware().length == 0) {
            post(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_FAIL, address, 0));
            return;
        }
        // OTA finishes at once: progress 0, 50 and 100 are posted back to back and the firmware is
        // copied to the node, with no transfer.
        for (int progress = 0; progress <= 100; progress += 50) {
            post(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_PROGRESS, address, progress));
        }
        node.firmware = parameters.getFirmware().clone();
        post(new GattOtaEvent(this, GattOtaEvent.EVENT_TYPE_OTA_SUCCESS, address, 100));
    }

    private VirtualNode findNode(int address) {
        for (VirtualNode node : devicesInRange) {
            if (node.isProvisioned() && node.unicastAddress == address) {
                return node;
            }
        }
        return null;
    }

    private void post(final Event<String> event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventHandler handler = eventHandler;
                if (handler != null) {
                    handler.onEventHandle(event);
                }
            }
        });
    }

    // ---------------------------------------------------------------- the simulated devices

    /** puts an unprovisioned device in range of the phone */
    public VirtualNode addDevice(String mac, byte[] uuid, int elementCount, byte[] compositionData) {
        VirtualNode node = new VirtualNode(mac, uuid, elementCount, compositionData);
        devicesInRange.add(node);
        return node;
    }

    /** takes a device out of range */
    public void removeDeviceFromRange(VirtualNode node) {
        devicesInRange.remove(node);
        if (connected && devicesInRange.isEmpty()) {
            connected = false;
            post(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED));
        }
    }

    /** answers vendor messages of a node; null = no answer */
    public interface VendorResponder {
        byte[] respond(VirtualNode node, int opcode, byte[] params);
    }

    public static class VirtualNode {
        public final String mac;
        public final byte[] uuid;
        public final int elementCount;
        public final byte[] compositionData;
        /** the static OOB the device requires, null = no OOB */
        public byte[] staticOob;
        public int unicastAddress;
        public byte[] deviceKey;
        public boolean bound;
        public boolean on;
        public byte[] firmware;
        public final Set<Integer> groups = new HashSet<>();
        public VendorResponder vendorResponder;

        VirtualNode(String mac, byte[] uuid, int elementCount, byte[] compositionData) {
            this.mac = mac;
            this.uuid = uuid;
            this.elementCount = elementCount;
            this.compositionData = compositionData == null ? new byte[0] : compositionData;
        }

        public boolean isProvisioned() {
            return deviceKey != null;
        }

        void reset() {
            unicastAddress = 0;
            deviceKey = null;
            bound = false;
            groups.clear();
        }
    }
}
