/*
 * Polls an alarm push server on a background thread and turns each alarm it receives into a system
 * notification. onStartCommand reads the server address, port and user name from SpUtil, connects,
 * then keeps polling while the shared Constants.GetAlarmInfo flag is true. Each alarm is wrapped
 * in a MessageInfo and posted to the handler, which builds the notification. onDestroy clears that
 * flag so the loop ends, stops the server client and cancels all notifications.
 */
package com.dorbenix.eye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.Player.Core.AlarmServerClient;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmPushInfor;
import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.MessageInfo;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.Utils;

@SuppressWarnings("deprecation")
public class GetPushAlarmService extends Service {
	private PlayerClient pc;
	private AlarmServerClient alarServerClient;
	private String port;
	private String address;
    /**
     * Alarm type codes matched against MessageInfo.getType() to choose the notification text.
     */
    public static final int ALARM_TYPE_MOTION = 2;// 移动侦测
    public static final int ALARM_TYPE_CROSS = 10;// 绊线侦测
    public static final int ALARM_TYPE_BLIND = 3;// 遮挡侦测
    public static final int ALARM_TYPE_AREA = 11;// 区域入侵
    public static final int ALARM_TYPE_LOSS = 4;// 视频丢失
    public static final int ALARM_TYPE_PROBE = 5;// I/O异常
	/**
	 * Message.what value set by the polling thread and checked by the handler to mark a message
	 * carrying alarm data.
	 */
	public static int HaveData = 0;
	public GetPushAlarmService() {
		pc = Utils.getClient();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Clearing the flag ends the polling loop at its next check, after which that thread calls
		// stopSelf.
		Constants.GetAlarmInfo = false;
		if (alarServerClient != null) {
			alarServerClient.stopAlarmServer();
		}
		NotificationManager nm = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		Log.i("service destroy", "service destroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		alarServerClient = AlarmServerClient.getInstanse();
		final String address = SpUtil.getInstance(getApplicationContext())
				.getServerAddress();
		final String port = SpUtil.getInstance(getApplicationContext())
				.getServerPort();

		new Thread() {

			public void run() {
				super.run();
				// An empty stored address or port falls back to Constants.server or
				// Constants.port; a stored port "8000" is parsed to 8000, while a non-numeric
				// value makes parseInt throw on this thread.
				alarServerClient.startAlarmServer(
						address.length() == 0 ? Constants.server : address,
						port.length() == 0 ? Constants.port : Integer
								.parseInt(port),
						SpUtil.getInstance(getApplicationContext())
								.getUserName(), 3,
						Utils.GetIMSI(getApplicationContext()), "umeye",
						"SimpChinese", "tiandikuanshi");

				while (Constants.GetAlarmInfo) {
					// When the state query returns 0, the client is started again with the same
					// arguments as the first connection before polling for a message.
					if (alarServerClient.queryAlarmServerState() == 0) {
						alarServerClient.startAlarmServer(
								address.length() == 0 ? Constants.server
										: address,
								port.length() == 0 ? Constants.port : Integer
										.parseInt(port),
								SpUtil.getInstance(getApplicationContext())
										.getUserName(), 3,
								Utils.GetIMSI(getApplicationContext()), "umeye",
								"SimpChinese", "tiandikuanshi");
					}
					final TAlarmPushInfor tAlarmPushInfor = alarServerClient
							.getAlarmServerMsg();
					// A received alarm is posted at once and the loop polls again without waiting;
					// only an empty poll sleeps 2000 ms, so a burst of alarms is drained quickly.
					if (tAlarmPushInfor != null) {
						MessageInfo info = new MessageInfo(tAlarmPushInfor);
						Message message = Message.obtain();
						message.what = HaveData;
						message.obj = info;
						
						handler.sendMessage(message);
					} else {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Reached only once GetAlarmInfo has turned false, so the service stops itself
				// when polling ends.
				stopSelf();// 停止service
			}
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created while the service is constructed, so it is bound to that thread's Looper and
	 * notification work runs there rather than on the polling thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HaveData) {
				MessageInfo info = (MessageInfo) msg.obj;
				String context = null;
				String title = info.getName();
				NotificationManager nm = (NotificationManager) GetPushAlarmService.this
						.getSystemService(NOTIFICATION_SERVICE);
				Notification n = new Notification();
				n.icon = R.drawable.logo;
				n.tickerText = getString(R.string.new_alarm_info);
				n.when = System.currentTimeMillis();
				n.flags = Notification.FLAG_AUTO_CANCEL;

				// 设置震动
				if (SpUtil.getInstance(getApplicationContext()).getVibration()) {
					n.defaults |= Notification.DEFAULT_VIBRATE;
				}

				// 设置声音
				if (SpUtil.getInstance(getApplicationContext())
						.getNotificationSound()) {
					n.defaults |= Notification.DEFAULT_SOUND;
				}
				Constants.devs.clear();
				Device device = new Device();
				device.setDeviceId(info.getId());
				device.setDevicename(info.getName());
				Intent it = new Intent(GetPushAlarmService.this,
						MainActivity.class);
				PendingIntent p = PendingIntent.getActivity(
						GetPushAlarmService.this, 0, it, 0);

				// A type outside the six constants leaves context null, so the notification shows
				// only the title.
				switch (info.getType()) {
				case ALARM_TYPE_AREA:
					context = getString(R.string.ALARM_TYPE_VIDEO_AREA);
					break;
				case ALARM_TYPE_BLIND:
					context = getString(R.string.ALARM_TYPE_VIDEO_BLIND);
					break;
				case ALARM_TYPE_CROSS:
					context = getString(R.string.ALARM_TYPE_VIDEO_CROSS);
					break;
				case ALARM_TYPE_LOSS:
					context = getString(R.string.ALARM_TYPE_VIDEO_LOSS);
					break;
				case ALARM_TYPE_MOTION:
					context = getString(R.string.channel_type3);
					break;
				case ALARM_TYPE_PROBE:
					context = getString(R.string.channel_type4);
					break;
				}
				n.setLatestEventInfo(GetPushAlarmService.this, title, context,
						p);
				// 免打扰时不通知
				if (!SpUtil.getInstance(getApplicationContext())
						.getNoDisturb()) {
					// The fixed id 1 makes each new alarm replace the previous notification
					// instead of stacking.
					nm.notify(1, n);
				}

			}
		};
	};
}
