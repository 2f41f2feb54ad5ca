// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// the network the phone joins: keys, IV index, sequence number, own address and the nodes' device keys.
package com.telink.ble.mesh.foundation;

import java.util.HashMap;
import java.util.Map;

public class MeshConfiguration {

    public int netKeyIndex;
    public byte[] networkKey;
    /** app key index → app key */
    public Map<Integer, byte[]> appKeyMap = new HashMap<>();
    public int ivIndex;
    public int sequenceNumber;
    /** the provisioner's (phone's) unicast address */
    public int localAddress;
    /** node unicast address → device key */
    public Map<Integer, byte[]> deviceKeyMap = new HashMap<>();
}
