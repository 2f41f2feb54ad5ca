/*
 * Runs the MQTT client against an in-process Moquette broker on a free local port. startBroker
 * gives each test a fresh broker and stopBroker stops it. The test connects and subscribes to a
 * topic, then publishes to that same topic. It checks the publish callback's result code and the
 * message that comes back through the receive callback. It also shows that a command without a
 * payload is refused at once through its own callback.
 */
package com.velrivik.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velrivik.lib.mqtt.MqttClientImpl;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttErrorCode;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttClientImplTest {
    private Server broker;
    private int port;

    @Before
    public void startBroker() throws Exception {
        // Binding port 0 lets the OS choose a free port. The socket is closed at once so the
        // broker can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        // Only the plain TCP listener is opened, anonymous clients are let in, and nothing
        // persists, so each test starts from an empty broker.
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
    }

    @After
    public void stopBroker() {
        broker.stopServer();
    }

    @Test
    public void connectsSubscribesPublishesAndReceives() throws Exception {
        // -1 marks that the connect callback has not run yet; the wait below needs the code to
        // become 0.
        AtomicInteger connect = new AtomicInteger(-1);
        AtomicReference<String> received = new AtomicReference<>();
        MqttClientImpl client = new MqttClientImpl.Builder()
                .setServerHost("127.0.0.1:" + port)
                .setUserName("token-1").setPassword("")
                .setConnectCallback((code, msg) -> connect.set(code))
                .setReceiveCallback((topic, payload) -> received.set(topic + ":" + new String(payload, StandardCharsets.UTF_8)))
                .build();
        client.connect();
        Await.until(() -> connect.get() == 0);
        // The client subscribes to the topic it then publishes on, so the broker delivers the
        // message back to it. The subscribe is awaited first so it is in place before the publish.
        client.subscribeTopic("product/uid/status", 1).waitForCompletion(5000);

        MqttCommand command = new MqttCommand();
        command.setTopic("product/uid/status");
        command.setPayload("online".getBytes(StandardCharsets.UTF_8));
        // -9 marks that the publish callback has not run yet. The wait below ends once that
        // changes and the echoed message has arrived.
        AtomicInteger result = new AtomicInteger(-9);
        command.setCallback(c -> result.set(c.getResult()));
        client.publish(command);
        Await.until(() -> result.get() != -9 && received.get() != null);
        assertEquals(0, result.get());
        assertEquals("product/uid/status:online", received.get());

        // an empty command is refused without going out
        MqttCommand empty = new MqttCommand();
        empty.setTopic("product/uid/status");
        AtomicInteger emptyResult = new AtomicInteger();
        empty.setCallback(c -> emptyResult.set(c.getResult()));
        client.publish(empty);
        // The assertion runs straight after publish with no wait, so the refusal must reach the
        // callback before publish returns.
        assertEquals(MqttErrorCode.ARGUMENT_EMPTY, emptyResult.get());
        client.disconnect();
    }
}
