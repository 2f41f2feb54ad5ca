package com.velrivik.stubs.mqtt;

import com.velrivik.stubs.cloud.StandInCloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the T-Smart cloud's MQTT broker (TSmartEnvironment.getMqttHostPort), run by Moquette on the
 * loopback address, plain TCP (the SDK's TLS needs the licence check, which stays refused).
 * With a stand-in cloud, an app login (AppMqtt: username "app/&lt;token&gt;", password &lt;token&gt;) must carry an
 * access token the cloud holds; other clients (device stand-ins, tests) connect freely.
 * It is the cloud's MQTT side: it tells the cloud when a device (login "device/&lt;uid&gt;") connects (before the
 * device's connect returns) or leaves and what it publishes, and publishes what the cloud sends (StandInCloud.linkMqtt).
 * Lives under src/test because Moquette is a test-scope dependency.
 */
public class StandInBroker {

    private final Server server = new Server();
    private final int port;
    private final StandInCloud cloud;
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    /** @param port 0 for a free port; @param cloud checks app logins, or null to let every client in */
    public StandInBroker(int port, StandInCloud cloud) {
        // Port 0 is resolved here, not in start(), so port() and hostPort() give the real port
        // before the broker starts.
        this.port = port == 0 ? freePort() : port;
        this.cloud = cloud;
    }

    public StandInBroker start() throws IOException {
        Properties p = new Properties();
        p.setProperty("host", InetAddress.getLoopbackAddress().getHostAddress());
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        // Nothing is kept between runs; every start begins with no sessions or stored messages.
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        // Decides every login. A device login tells the cloud the device is online and is always
        // let in. With no cloud, or a username that does not start with "app/", the client is let
        // in. An app login needs a matching token that the cloud knows.
        IAuthenticator auth = (clientId, username, password) -> {
            // a device is online for the cloud before its connect returns
            if (cloud != null && username != null && username.startsWith("device/")) cloud.deviceConnected(username.substring(7), true);
            if (cloud == null || username == null || !username.startsWith("app/")) return true;
            // Strips the four-character "app/" prefix, e.g. "app/abc" gives "abc".
            String token = username.substring(4);
            // The password bytes, read as UTF-8, must equal the token exactly, and the cloud must
            // map the token to an account. A null password is refused.
            return password != null && token.equals(new String(password, StandardCharsets.UTF_8))
                    && cloud.accountOfToken(token) != null;
        };
        server.startServer(new MemoryConfig(p), Collections.singletonList(new DeviceWatch()), null, auth, new PermitAllAuthorizatorPolicy());
        if (cloud != null) {
            // The cloud's messages are published by the broker itself under client id "cloud" at
            // QoS 0. Only clients subscribed at that moment get them, and none are retried.
            cloud.linkMqtt((topic, payload) -> server.internalPublish(MqttMessageBuilders.publish().topicName(topic)
                    .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "cloud"));
        }
        System.out.println("[stand-in broker] listening on tcp://" + hostPort());
        return this;
    }

    public void stop() {
        server.stopServer();
    }

    public int port() {
        return port;
    }

    /** For TSmartEnvironment.setMqttHostPort, e.g. 127.0.0.1:1883 */
    public String hostPort() {
        // Same loopback address the server binds to, so the string names where it actually
        // listens.
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    /** Moquette is the MQTT side's own: tests can publish and watch through it. */
    public Server moquette() {
        return server;
    }

    /** Whether a client has subscribed to the topic (the app subscribes after its login, on its main looper). */
    public boolean subscribed(String topic) {
        return subscriptions.contains(topic);
    }

    /** Hands the cloud the goings and publishes of devices. */
    private class DeviceWatch extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "devices";
        }

        /**
         * "device/" is seven characters, so "device/uid-g-1" gives "uid-g-1". Returns null when
         * there is no cloud, so the handlers below never touch a null cloud.
         */
        private String uid(String username) {
            return cloud != null && username != null && username.startsWith("device/") ? username.substring(7) : null;
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            // A clean disconnect and a lost connection (115) both mark the device offline.
            if (uid(msg.getUsername()) != null) cloud.deviceConnected(uid(msg.getUsername()), false);
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            if (uid(msg.getUsername()) != null) cloud.deviceConnected(uid(msg.getUsername()), false);
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            if (uid(msg.getUsername()) != null) {
                // The payload is handed over as UTF-8 text.
                cloud.fromDevice(uid(msg.getUsername()), msg.getTopicName(), msg.getPayload().toString(StandardCharsets.UTF_8));
            }
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            // Records the filter of every client's subscription, not only devices', exactly as
            // sent. Nothing removes entries, so subscribed() answers whether anyone ever
            // subscribed.
            subscriptions.add(msg.getTopicFilter());
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }

    private static int freePort() {
        // Binds on loopback, the address the broker listens on. The socket closes on return and
        // frees the port.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in cloud and this broker together: args [cloudPort [mqttPort]] (default: free ports). */
    public static void main(String[] args) throws IOException {
        StandInCloud cloud = new StandInCloud(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        StandInBroker broker = new StandInBroker(args.length > 1 ? Integer.parseInt(args[1]) : 0, cloud).start();
        System.out.println("user host:   " + cloud.userUrl());
        System.out.println("device host: " + cloud.deviceUrl());
        System.out.println("domain host: " + cloud.domainUrl());
        System.out.println("mqtt:        " + broker.hostPort());
    }
}
