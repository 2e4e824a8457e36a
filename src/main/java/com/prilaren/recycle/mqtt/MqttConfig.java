/*
 * Owns one paho async client at a time and turns its events into calls on the listener.
 * connectMqtt creates the client if there is none and starts an asynchronous connect.
 * disConnectMqtt clears the field first and then shuts the old client down, so callbacks of a
 * dropped client can tell they are stale by comparing their captured client with the current one.
 * Every public method is synchronized on this object, and subscribe or unsubscribe does nothing
 * unless the client is connected.
 */
package com.prilaren.recycle.mqtt;

import android.util.Log;

import com.prilaren.recycle.BuildConfig;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 类名称:MQTT连接
 * Paho client to the configured broker (BuildConfig.MQTT_IP, MQTT_PORT); reports connection
 * state and arriving messages to the listener (MqttService).
 */
public class MqttConfig {

    private final MqttListener listener;
    /**
     * volatile because paho's callback threads read it outside the lock to compare it with their
     * captured client.
     */
    private volatile MqttAsyncClient client;

    public MqttConfig(MqttListener listener) {
        this.listener = listener;
    }

    public synchronized void connectMqtt() {
        try {
            if (client == null) {
                // generateClientId gives each new client a fresh id, and MemoryPersistence keeps
                // in-flight state only in memory.
                final MqttAsyncClient created = new MqttAsyncClient("tcp://" + BuildConfig.MQTT_IP + ":" + BuildConfig.MQTT_PORT,
                        MqttAsyncClient.generateClientId(), new MemoryPersistence());
                client = created;
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        // a client already let go of (disConnectMqtt) reports nothing
                        if (created == client) {
                            listener.onLost();
                        }
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        // The payload bytes are decoded with the platform default charset.
                        listener.onReceive(topic, new String(message.getPayload()));
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                        listener.onSendSucc();
                    }
                });
            }
            // A connected client is left as is; repeat calls start a connect only when it is down.
            if (client.isConnected()) {
                return;
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions between connects, so topics
            // must be subscribed again after each onConnected.
            options.setCleanSession(true);
            // A connect timeout of 10 seconds and a keep-alive ping every 30 seconds.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(30);
            // Captured so that a failure from a connect that disConnectMqtt has since abandoned is
            // not reported as a failure of the new client.
            final MqttAsyncClient connecting = client;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    listener.onConnected();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (connecting == client) {
                        listener.onFail();
                    }
                }
            });
        } catch (MqttException e) {
            // a connect already under way, or a bad address: the service's check retries
            Log.i("devuser", "mqtt connect: " + e.getMessage());
        }
    }

    public synchronized boolean isConnect() {
        return client != null && client.isConnected();
    }

    /**
     * topics and qos pair up by index, so both arrays need the same length.
     */
    public synchronized void subTopic(String[] topics, int[] qos) {
        try {
            if (isConnect()) {
                client.subscribe(topics, qos);
            }
        } catch (MqttException e) {
            Log.i("devuser", "mqtt subscribe: " + e.getMessage());
        }
    }

    public synchronized void disSubTopic(String[] topics) {
        try {
            if (isConnect()) {
                client.unsubscribe(topics);
            }
        } catch (MqttException e) {
            Log.i("devuser", "mqtt unsubscribe: " + e.getMessage());
        }
    }

    /**
     * Drops the current client and connects anew.
     */
    public synchronized void reStartMqtt() {
        // Both steps run under this object's lock, so no other call sees the gap with no client.
        disConnectMqtt();
        connectMqtt();
    }

    public synchronized void disConnectMqtt() {
        if (client == null) {
            return;
        }
        MqttAsyncClient old = client;
        // Cleared before shutting down, so the old client's callback ignores the connectionLost
        // this causes.
        client = null;
        try {
            if (old.isConnected()) {
                old.disconnectForcibly(1000, 1000);
            }
            old.close();
        } catch (MqttException e) {
            Log.i("devuser", "mqtt disconnect: " + e.getMessage());
            try {
                // a connect still under way, and the MQTT 3.1 retry paho starts when it fails,
                // are ended so that close can release the client
                old.disconnectForcibly(1000, 1000);
                old.disconnectForcibly(1000, 1000);
                old.close();
            } catch (MqttException e2) {
                Log.i("devuser", "mqtt disconnect: " + e2.getMessage());
            }
        }
    }
}
