/*
 * Callbacks for MQTT connection success, failure, loss, incoming topic messages and completed
 * sends.
 */
package com.prilaren.recycle.mqtt;

public interface MqttListener {
    void onConnected();

    void onFail();

    void onLost();

    void onReceive(String topic, String message);

    void onSendSucc();
}
