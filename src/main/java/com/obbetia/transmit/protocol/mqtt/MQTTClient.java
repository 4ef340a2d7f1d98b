/*
 * Links one device UID to an MQTT broker through the Paho client, publishing byte arrays to the
 * device's command topic and passing payloads from its status topic to the TransmitClientCallback.
 * The constructor builds the client object; start connects, subscribes and launches a
 * TransmitClientRunnable thread whose listener publishes each dequeued item. sendData queues only
 * while that thread is alive and otherwise reports a send failure at once. The runnable's release
 * callback disconnects, closes and nulls the client, and every change of link state reaches the
 * callback through onConnectedSucessed.
 */
package com.obbetia.transmit.protocol.mqtt;

import android.content.Context;
import android.util.Log;

import com.obbetia.transmit.protocol.TransmitClientCallback;
import com.obbetia.transmit.protocol.TransmitClientInterface;
import com.obbetia.transmit.protocol.thread.TransmitClientRunnable;
import com.obbetia.transmit.protocol.thread.TransmitClientRunnableListener;
import com.obbetia.utils.FunctionUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTClient implements TransmitClientInterface {
	private String subTopic, pubTopic;
	private String deviceUID;
	private static String broker = "tcp://mqtt.broker.example:1883";
	private static int qos = 1;
	private String clientUID;
	private TransmitClientRunnable mqttRunnable;
	private TransmitClientCallback callback;
	private Thread thread;
	private MqttClient mqttClient;

	public String getDeviceUID() {
		return deviceUID;
	}

	public MQTTClient(Context context, String UID,
			TransmitClientCallback callback) {
		super();
		this.callback = callback;
		// The MAC address followed by the device's UID is the MQTT client id, one per link.
		this.clientUID = FunctionUtils.getMacAddress(context) + UID;
		this.deviceUID = UID;
		// For a UID of abc, commands go to nodes/abc/cmd and status is read from nodes/abc/status.
		this.pubTopic = "nodes/" + UID + "/cmd";
		this.subTopic = "nodes/" + UID + "/status";
		mqttRunnable = new TransmitClientRunnable(
				new ZMQTTClientRunnableListener());
		// Creating the client here lets start just connect; start recreates it when release or a
		// failed init has left it null.
		initMqttClient();
	}

	@Override
	public boolean isConnected() {
		return mqttClient != null ? mqttClient.isConnected() : false;
	}

	@Override
	public void sendData(Object data) {
		// Data is queued only while the worker thread runs; before start, or after that thread has
		// ended, the callback gets onSendDataFailed instead.
		if (thread != null && thread.isAlive())
		{
			System.out.println("sendData-->"+data);
			mqttRunnable.addDataToQueue(data);
		}
		else
			callback.onSendDataFailed();
	}

	@Override
	public void start() {
		// Connect errors are only logged here, yet the worker thread is still started below; items
		// it dequeues while unconnected are skipped by publishMessage.
		try {
			if (mqttClient == null) {
				mqttClient = new MqttClient(broker, clientUID, null);
			}
			if (!isConnected()) {
				connectAndSetMqtt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (thread == null) {
			mqttRunnable.start();
			thread = new Thread(mqttRunnable);
			thread.start();
		}
	}

	@Override
	public void stop() {
		// Only the runnable and the thread reference are dropped; the broker link closes when the
		// runnable calls release, which leads to releaseMqttClient.
		mqttRunnable.stop();
		thread = null;
	}

	@Override
	public String getBinderDeviceUID() {
		return getDeviceUID();
	}

	private void initMqttClient() {
		try {
			mqttClient = new MqttClient(broker, clientUID, null);
			Log.i("MQTTClient", "mqttClient对象创建成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MQTTClient",
					"Exception-->initMqttClient"
							+ e.getLocalizedMessage().toString());
		}
	}

	private void connectAndSetMqtt() {
		try {
			MqttConnectOptions conn = new MqttConnectOptions();
			// With a clean session the broker keeps no subscriptions, so subTopic is subscribed
			// again after every connect.
			conn.setCleanSession(true);
			conn.setUserName("MQTT_USERNAME");
			char[] password = "MQTT_PASSWORD".toCharArray();
			conn.setPassword(password);
			mqttClient.setCallback(new ZMQTTCallback());
			Log.i("MQTTClient", "mqttClient开始连接：" + broker);
			mqttClient.connect(conn);
			Log.i("MQTTClient", "mqttClient连接完成");
			// Success is reported before subscribing, so a subscribe failure reaches the catch and
			// then also reports false.
			callback.onConnectedSucessed(MQTTClient.this, true);
			mqttClient.subscribe(subTopic, qos);
			Log.i("MQTTClient", "mqttClient订阅主题：" + subTopic + "qos：" + qos);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MQTTClient",
					"Exception-->connectAndSetMqtt"
							+ e.getLocalizedMessage().toString());
			callback.onConnectedSucessed(MQTTClient.this, false);
		}
	}

	private void publishMessage(Object data) {
		// Only byte arrays are published, and only while connected; anything else is dropped
		// without a callback.
		if (mqttClient.isConnected() && data.getClass().equals(byte[].class)) {
			byte[] bytes = (byte[]) data;
			MqttMessage message = new MqttMessage(bytes);
			message.setQos(qos);
			try {
				mqttClient.publish(pubTopic, message);
				System.out.println("Message published");
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mqttClient is nulled and the link reported down only when both disconnect and close succeed;
	 * on an exception the client stays set.
	 */
	private void releaseMqttClient() {
		try {
			mqttClient.disconnect();
			System.out.println("Disconnected");
			mqttClient.close();
			System.out.println("closed");
			mqttClient = null;
			callback.onConnectedSucessed(MQTTClient.this, false);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	class ZMQTTClientRunnableListener implements TransmitClientRunnableListener {

		@Override
		public void operateQueue(Object data) {
			publishMessage(data);
		}

		@Override
		public void release() {
			releaseMqttClient();
		}
	};

	class ZMQTTCallback implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			/**
			 * 连接断开，可以做重连
			 */
			System.out.println("MqttCallback-->connectionLost-->"
					+ cause.getMessage().toString());
			// mqttClient stays set here, so a later start finds isConnected false and reconnects
			// the same client object.
			callback.onConnectedSucessed(MQTTClient.this, false);
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			System.out.println("MqttCallback-->deliveryComplete-->");
		}

		@Override
		public void messageArrived(String topic, MqttMessage message)
				throws Exception {
			System.out.println("MqttCallback-->messageArrived-->arg0=" + topic
					+ "-->arg1=" + message.toString());
			callback.onReceiveMsg(MQTTClient.this, message.getPayload());
		}
	}

}
