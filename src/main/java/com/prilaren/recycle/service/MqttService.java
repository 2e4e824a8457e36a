/*
 * Runs as a foreground service that keeps an MQTT connection open through a static MqttConfig,
 * turns incoming push messages into notifications and passes connection events on to registered
 * listeners. onCreate shows the foreground notification, builds MqttConfig with the service itself
 * and connects, then schedules a timer task that posts MESSAGE_CHECK to mHandler so reconnect
 * attempts run on the handler's thread. Each received message goes to mHandler twice. First it
 * goes as MESSAGE_GET, which parses it with Gson, shows a notification and posts an EventBus
 * event. Then, 500 ms later, it is forwarded to the static listener list. onDestroy stops the
 * timer, clears pending handler work and disconnects.
 */
package com.prilaren.recycle.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.MessageBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PushMessage;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.mqtt.MqttConfig;
import com.prilaren.recycle.mqtt.MqttListener;
import com.prilaren.recycle.ui.BusinessAuthActivity;
import com.prilaren.recycle.ui.ConfirmWeightActivity;
import com.prilaren.recycle.ui.EmployeeVerifyActivity;
import com.prilaren.recycle.ui.InvoiceDetailActivity;
import com.prilaren.recycle.ui.PersonAuthActivity;
import com.prilaren.recycle.ui.PurchaseOrderDetailActivity;
import com.prilaren.recycle.ui.SelectAuthActivity;
import com.prilaren.recycle.ui.VerifyWeightActivity;
import com.prilaren.recycle.ui.WalletOrderActivity;
import com.prilaren.recycle.utils.SPUtils;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MqttService extends Service implements MqttListener {
    /**
     * Runs on the timer's thread and only posts MESSAGE_CHECK, so the connection check itself
     * happens on the handler's thread.
     */
    private class ConnectionCheckTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MESSAGE_CHECK);
        }
    }

    private static final int MESSAGE_CHECK = 0;
    private static final int MESSAGE_GET = 1;
    private ConnectionCheckTask connectionCheckTask;
    /**
     * A daemon timer, so its thread does not keep the process alive; once cancelled it cannot be
     * rescheduled.
     */
    private Timer timer = new Timer(true);
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CHECK) {
                Log.i("devuser", "message check");
                // Reconnect only when a config exists and reports no connection; after onDestroy
                // nulls mqttConfig the check does nothing.
                if (mqttConfig != null && !mqttConfig.isConnect()) {
                    mqttConfig.connectMqtt();
                }

            } else if (msg.what == MESSAGE_GET) {
                String message = (String) msg.obj;
                Gson gson = new Gson();
                PushMessage pushMessage = gson.fromJson(message, PushMessage.class);
                // A message that parses to null, or has no inner message, shows no notification,
                // yet the event below is still posted.
                if (pushMessage != null && pushMessage.getMessage() != null) {
                    showNotification(pushMessage.getMessage());
                }
                MessageEvent event = new MessageEvent();
                // Event id 3 goes out once for every MESSAGE_GET handled.
                event.setEventId(3);
                EventBus.getDefault().post(event);
            }
        }
    };
    /**
     * Static, so listeners outlive any one service instance and must remove themselves through
     * removeMqttListener.
     */
    private static List<MqttListener> mMqttListenerList = new ArrayList<>();
    /**
     * Static so getMqttConfig can reach it; it is null before onCreate and after onDestroy, which
     * is why each callback checks it.
     */
    private static MqttConfig mqttConfig;

    public MqttService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = getNotification();
        // Foreground id 1 differs from id 2 used for push notifications, so messages never replace
        // the ongoing one.
        this.startForeground(1, notification);
        connectionCheckTask = new ConnectionCheckTask();
        // First check after 2 s, then every 30 s.
        timer.schedule(connectionCheckTask, 2000, 30000);
        Log.i("devuser", "service create");
        mqttConfig = new MqttConfig(this);
        mqttConfig.connectMqtt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate has already set the task, so in the normal order this branch is skipped; when
        // taken it checks every 10 s instead of 30 s.
        if (connectionCheckTask == null) {
            connectionCheckTask = new ConnectionCheckTask();
            timer.schedule(connectionCheckTask, 2000, 10000);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued MESSAGE_GET work and the delayed listener runnables so nothing runs after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (connectionCheckTask != null) {
            connectionCheckTask.cancel();
        }
        connectionCheckTask = null;
        timer.cancel();
        timer = null;
        // Disconnect and clear the shared config so later callbacks and getMqttConfig see null.
        if (mqttConfig != null) {
            mqttConfig.disConnectMqtt();
            mqttConfig = null;
        }

        this.stopForeground(true);
        Log.i("devuser", "mqttservice stop");
    }

    private void showNotification(MessageBean message) {
        Log.i("devuser", "message:" + message.getMessage());
        Intent intent;
        PendingIntent pendingIntent;
        String title = message.getTitle();
        String sceneId = message.getSceneId();
        message.getMessageId();
        intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // sceneId picks the screen the notification opens; most branches also pass sceneValue as
        // the "order" extra.
        if ("51".equals(sceneId)) {
            intent.setClass(getApplicationContext(), BusinessAuthActivity.class);
        } else if ("52".equals(sceneId)) {
            intent.setClass(getApplicationContext(), SelectAuthActivity.class);
        } else if ("53".equals(sceneId) || "54".equals(sceneId)) {
            intent.setClass(getApplicationContext(), PersonAuthActivity.class);
        } else if ("61".equals(sceneId)) {
            intent.setClass(getApplicationContext(), InvoiceDetailActivity.class);
            intent.putExtra("order", message.getSceneValue());
        } else if ("62".equals(sceneId) || "64".equals(sceneId)) {
            intent.setClass(getApplicationContext(), WalletOrderActivity.class);
            intent.putExtra("order", message.getSceneValue());
        } else if ("65".equals(sceneId) || "66".equals(sceneId) || "67".equals(sceneId)) {
            intent.setClass(getApplicationContext(), ConfirmWeightActivity.class);
            intent.putExtra("order", message.getSceneValue());
        } else if ("68".equals(sceneId) || "69".equals(sceneId) || "70".equals(sceneId)) {
            intent.setClass(getApplicationContext(), VerifyWeightActivity.class);
            intent.putExtra("order", message.getSceneValue());
            // Only scene "68" also speaks the prompt aloud.
            if ("68".equals(sceneId)) {
                this.startSpeak("您有新的验货单，请及时处理");
            }
        } else if ("90".equals(sceneId)) {
            intent.setClass(getApplicationContext(), EmployeeVerifyActivity.class);
            // Passes the whole MessageBean, so it must be Serializable or Parcelable for this
            // putExtra to compile.
            intent.putExtra("value", message);
        } else if ("91".equals(sceneId) || "92".equals(sceneId) || "93".equals(sceneId) || "71".equals(sceneId)) {
            // these scenes open no particular screen
        } else {
            intent.setClass(getApplicationContext(), PurchaseOrderDetailActivity.class);
            intent.putExtra("order", message.getSceneValue());
        }
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent of the previous push,
        // so only the newest notification carries live extras.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText(title)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId("2");
        }

        notification.setContentIntent(pendingIntent);

        notification.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is reused, so each push notification replaces the one before; two orders arriving
        // together leave only the second visible.
        notificationManager.notify(2, notification.build());
    }

    /**
     * Speaks through the app's text-to-speech; only the start and end are logged, the other
     * callbacks do nothing.
     */
    private void startSpeak(String text) {
        EplusyunAppState.getInstance().startTts(text, new SynthesizerListener() {
            @Override
            public void onBufferProgress(int error, int beginPos, int endPos, String info) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                Log.i("devuser", "语音播报结束");
            }

            @Override
            public void onEvent(int error, int consumeTime, int progress, Bundle obj) {
            }

            @Override
            public void onSpeakBegin() {
                Log.i("devuser", "语音播报开始");
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onSpeakResumed() {
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android 8 and above the "recycle" channel is created at high importance and the builder
     * sets only an icon; older releases get a title and a line saying the app needs to keep
     * running in the background.
     */
    private Notification getNotification() {
        Notification.Builder builder;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("recycle", this.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this.getApplicationContext(), "recycle")
                    .setSmallIcon(R.mipmap.ic_launcher);
        } else {
            String content = this.getResources().getString(R.string.app_name);
            builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(content)
                    .setContentText(content + "需要长期在后台运行");
        }

        return builder.build();
    }

    public static void addMqttListener(MqttListener listener) {
        // contains uses equals, so the same listener is stored once however often it is added.
        if (!mMqttListenerList.contains(listener)) {
            mMqttListenerList.add(listener);
        }
    }

    public static void removeMqttListener(MqttListener listener) {
        mMqttListenerList.remove(listener);
    }

    public static MqttConfig getMqttConfig() {
        return mqttConfig;
    }

    @Override
    public void onConnected() {
        // Callbacks after onDestroy find a null config and do nothing.
        if (mqttConfig == null) {
            return;
        }

        String biz_merchants = "/prilaren/recycle/app/";
        String biz_user = "/prilaren/recycle/app/";
        UserInfo userData = SPUtils.getObject(this.getApplicationContext(), "userInfo", UserInfo.class);
        // Without saved user info nothing is subscribed, though the connection is still logged as
        // made.
        if (userData != null) {
            String[] mTopics = new String[2];
            // Both prefixes are the same string, so the topics differ only by id: merchant "m1"
            // and user "u7" give "/prilaren/recycle/app/m1" and "/prilaren/recycle/app/u7".
            mTopics[0] = biz_merchants + userData.getMerchantId();
            mTopics[1] = biz_user + userData.getUserId();
            int[] mQos = new int[]{2, 2};
            // The topics are dropped first and then subscribed again at QoS 2, exactly-once
            // delivery.
            mqttConfig.disSubTopic(mTopics);
            mqttConfig.subTopic(mTopics, mQos);
        }

        Log.i("devuser", "mqttserver connected");
    }

    @Override
    public void onFail() {
        Log.i("devuser", "mqttserver fail");
        if (mqttConfig != null) {
            // Ask the config to restart before telling listeners; the timer check keeps retrying
            // as well.
            mqttConfig.reStartMqtt();
        }

        // Listeners must not add or remove themselves inside this callback, or the iterator throws
        // ConcurrentModificationException.
        Iterator<MqttListener> iterator = mMqttListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFail();
        }
    }

    @Override
    public void onLost() {
        Log.i("devuser", "mqttserver lost");
        if (mqttConfig != null) {
            mqttConfig.reStartMqtt();
        }

        Iterator<MqttListener> iterator = mMqttListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onLost();
        }
    }

    @Override
    public void onReceive(final String topic, final String message) {
        Log.i("devuser", "mqttserver receive:" + message);
        // The message is handed to mHandler so parsing and notification run on its thread rather
        // than the MQTT callback thread.
        Message msg = new Message();
        msg.what = MESSAGE_GET;
        msg.obj = message;
        mHandler.sendMessage(msg);
        // Listeners hear the message 500 ms after MESSAGE_GET is queued; onDestroy removes this
        // runnable if it has not run yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Iterator<MqttListener> iterator = mMqttListenerList.iterator();
                while (iterator.hasNext()) {
                    MqttListener listener =  iterator.next();
                    listener.onReceive(topic, message);
                }
            }
        }, 500);
    }

    @Override
    public void onSendSucc() {
        Log.i("devuser", "mqttserver send success!");
        // Only forwards the event; no state changes here.
        Iterator<MqttListener> iterator = mMqttListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSendSucc();
        }
    }
}
