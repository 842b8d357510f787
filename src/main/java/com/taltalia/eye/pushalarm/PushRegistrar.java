/*
 * Keeps the device's push platform (0 is named "getui", 1 "fcm") and token, and registers them
 * with the server through AlarmPushManager. Platform and token live in fields and are also
 * persisted in AppSettings, and the getters fall back to the persisted values when the fields are
 * unset. switchPlatform starts the chosen SDK and refreshes the token; getTokenOrFetch fetches one
 * only when none is stored. registerAlarmPush and openAlarmPush share the static settingAlarm
 * flag, which blocks a second registration until the server callback clears it. alarmState records
 * the result: 1 on success, 2 on error, 0 after unregistering.
 */
package com.taltalia.eye.pushalarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.Player.web.websocket.ClientCore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igexin.sdk.PushManager;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.playback.device.AlarmPushManager;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.push.getui.GTPushMessageService;
import com.taltalia.eye.push.getui.GTPushService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * push management
 */
public class PushRegistrar {
	/**
	 * Set to true right before enablePush and cleared only inside its onSuccess or onError. While
	 * it is true, both registration methods return at once.
	 */
	private static volatile boolean settingAlarm = false;
	public static volatile boolean pushEnabled = false;
	/**
	 * Rewritten by each token read: true for a non-empty token, false otherwise. A failed FCM task
	 * in refreshToken leaves it unchanged.
	 */
	public static volatile boolean tokenValid = false;
	/**
	 * -1 means not set in this process, so getPushPlatform falls back to the persisted value.
	 */
	private int pushPlatform = -1;
	private String pushToken = "";
	/**
	 * Starts at -1; the registration and unregistration callbacks set it to 1, 2 or 0.
	 */
	private int alarmState = -1;

	public synchronized static PushRegistrar getInstance() {
		return PushRegistrarHolder.instance;
	}

	private static class PushRegistrarHolder {
		private static final PushRegistrar instance = new PushRegistrar();
	}

	/**
	 * switchPlatform starts the SDK and asks for a token, then obtainToken reads one synchronously
	 * from the stored platform. For FCM this may still be empty if the asynchronous refresh has
	 * not finished.
	 */
	private String requestToken(int pushPlatform){
		switchPlatform(pushPlatform);
		return obtainToken(getPushPlatform());
	}

	/**
	 * An unknown platform, a null or empty SDK result, or an FCM exception all return "", set
	 * tokenValid false and leave the stored token as it was.
	 */
	private String obtainToken(int pushPlatform) {
		String token = "";
		switch (pushPlatform){
			case 0:
				token = PushManager.getInstance().getClientid(getAppContext());
				Logger.info("tokenGT = " + token);
				break;
			case 1:
				try {
					FirebaseApp.initializeApp(App.getInstance());
					token = FirebaseInstanceId.getInstance().getToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.info("tokenFcm = " + token);
				break;
			default:
				break;
		}
		if (!TextUtils.isEmpty(token)) {
			tokenValid = true;
			setPushToken(token);
		} else {
			tokenValid = false;
		}
		return token;
	}

	/**
	 * The in-memory token wins; the persisted one is used only when the field is empty, for
	 * example after a process restart.
	 */
	public String getPushToken() {
		Logger.debug("TAG-FCM","getPushToken --> local pushToken = " + pushToken + ", sp pushToken = " +AppSettings.getInstance().getPushToken());
		return TextUtils.isEmpty(pushToken)?AppSettings.getInstance().getPushToken():pushToken;
	}

	/**
	 * Writes both the field and AppSettings, so later runs start with this platform.
	 */
	public void setPushPlatform(int pushPlatform) {
		this.pushPlatform = pushPlatform;
		AppSettings.getInstance().setPushPlatform(pushPlatform);
	}

	public int getPushPlatform() {
		if (pushPlatform == -1){
			return AppSettings.getInstance().getPushPlatform();
		} else {
			return pushPlatform;
		}
	}

	public void setAlarmState(int state) {
		this.alarmState = state;
	}

	/**
	 * On O and later, the alarm channel is reset first. A platform other than 0 or 1 changes
	 * nothing stored, but a refresh still runs for the previously stored platform.
	 */
	public void switchPlatform(int pushPlatform){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AlarmNotifier.getInstance().resetChannel();
		}
		switch (pushPlatform) {
			case 0:
				initGetui();
				setPushPlatform(0);
				break;
			case 1:
				initFcm();
				setPushPlatform(1);
				break;
			default:
				break;
		}
		refreshToken(getPushPlatform());
	}

	/**
	 * Turns FCM auto-init on if it is off, so the SDK can generate a token. Any exception is only
	 * printed.
	 */
	private void initFcm() {
		Logger.debug("TAG-FCM","initializeFcm isAutoInitEnable = " + FirebaseMessaging.getInstance().isAutoInitEnabled());
		try {
			if (!FirebaseMessaging.getInstance().isAutoInitEnabled()){
				FirebaseMessaging.getInstance().setAutoInitEnabled(true);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The Getui token is read and stored at once. The FCM token arrives asynchronously in the
	 * listener, so a caller reading getPushToken right after this returns may still see the old
	 * token.
	 */
	public void refreshToken(int pushPlatform) {
		switch (pushPlatform){
			case 0:
				String tokenGT = PushManager.getInstance().getClientid(getAppContext());
				Logger.info("tokenGT = " + tokenGT);
				if (!TextUtils.isEmpty(tokenGT)) {
					tokenValid = true;
					setPushToken(tokenGT);
				} else {
					tokenValid = false;
				}
				break;
			case 1:
				try {
					FirebaseApp.initializeApp(App.getInstance());
					FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(@NonNull Task<InstanceIdResult> task) {
							// A failed or empty task only logs and returns, keeping the previous
							// token and tokenValid.
							if (!task.isSuccessful() || task.getResult() == null) {
								Logger.error("getInstanceId failed " + task.getException());
								return;
							} else {
								String tokenFcm = task.getResult().getToken();
								Logger.info("tokenFcm = " + tokenFcm);
								if (!TextUtils.isEmpty(tokenFcm)) {
									tokenValid = true;
									setPushToken(tokenFcm);
								} else {
									tokenValid = false;
								}
							}
						}
					});
				} catch (Exception e) {
					Logger.debug("TAG-FCM","get fcm token fail " + e.getMessage());
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Updates memory and AppSettings together, so both getters agree.
	 */
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
		AppSettings.getInstance().setPushToken(pushToken);
	}

	/**
	 * The platform argument is used only when no token is stored; a stored token is returned as
	 * is.
	 */
	public String getTokenOrFetch(int pushPlatform){
		return TextUtils.isEmpty(getPushToken())?requestToken(pushPlatform):getPushToken();
	}

	/**
	 * Not synchronized, so the settingAlarm check is its only guard against overlapping
	 * registrations. It also skips the login checks that openAlarmPush makes.
	 */
	public void registerAlarmPush(int platform){
		if (settingAlarm){
			Logger.info("current is setting alarm push...");
			return;
		}
		String token = getTokenOrFetch(platform);
		if (TextUtils.isEmpty(token)) {
			Logger.warn("TAG-FCM", "push token is null!");
			return;
		}
		settingAlarm = true;
		// These store the platform argument and the token just fetched.
		setPushPlatform(platform);
		setPushToken(token);
		Logger.info("start set alarm push");
		// The platform was just stored, so the name follows the argument: 1 gives "fcm", and any
		// value other than 0 or 1 gives "".
		String p = platformName(getPushPlatform());
		Logger.debug("TAG-FCM", "token = " + token);
		// Both callbacks record the result and release settingAlarm so the next registration can
		// proceed.
		AlarmPushManager.getInstance().enablePush( p, token,new LoadListenerImpl(){
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				setAlarmState(1);
				settingAlarm = false;
			}

			@Override
			public void onError(Object o) {
				super.onError(o);
				setAlarmState(2);
				settingAlarm = false;
			}
		});
	}

	/**
	 * Sends the given token together with the current platform name and stored token. Only success
	 * sets alarmState to 0; an error leaves it as it was.
	 */
	public void unregisterPush(String pushToken){
		String p = platformName(getPushPlatform());

		AlarmPushManager.getInstance().disablePushWhenLoggedOut( pushToken, p, getPushToken(), new LoadListenerImpl() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				setAlarmState(0);
			}
		});
	}


	/**
	 * The SDK is initialized and its message service registered before push is turned on. A
	 * failure in turnOnPush is printed and not rethrown.
	 */
	public void initGetui() {
		Logger.info("初始化个推推送SDK");
		PushManager.getInstance().initialize(App.getInstance(), GTPushService.class);
		PushManager.getInstance().registerPushIntentService(App.getInstance(), GTPushMessageService.class);
		try{
			PushManager.getInstance().turnOnPush(App.getInstance());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static Context getAppContext(){
		return App.getInstance();
	}

	/**
	 * Maps 0 to "getui", 1 to "fcm" and anything else to "".
	 */
	private String platformName(int pushPlatform){
		String p = "";
		switch (pushPlatform){
			case 0: p = "getui";break;
			case 1: p = "fcm" ;break;
			default:
				break;
		}
		return p;
	}

	/**
	 * Synchronized on the singleton, so two calls to this method cannot pass the settingAlarm
	 * check together.
	 */
	@SuppressLint("CheckResult")
	public synchronized void openAlarmPush(int pushPlatform, String pushToken){
		Logger.debug("pushPlatform = " +pushPlatform + " , pushToken = " + pushToken);
		if (settingAlarm){
			Logger.info("current is setting alarm push...");
			return;
		}
		// Registration happens only for a logged-in session that is not a local list; otherwise
		// only a log line is written.
		if (ClientCore.getInstance().IsLogin() && !ClientCore.getInstance().isLocalList()) {
			int oldPushPlatform = getPushPlatform();
			String oldPushToken = getPushToken();
			int alarmState = this.alarmState;
			if (TextUtils.isEmpty(pushToken)) {
				Logger.warn("push token is null!");
				return;
			}
			// Skips re-registering when the last attempt succeeded with this same token. For
			// example, state 1 with an equal token returns, while state 2 or a new token goes on.
			if (alarmState == 1 && pushToken.equals(oldPushToken)) {
				Logger.info("push already enable and push token is equal old,not send registration to server");
				return;
			}

			// A configured channel of 10 allows any platform; any other value must equal the
			// requested platform. For example, channel 1 with platform 0 returns here.
			if (ServerConfig.initialChannel !=10 &&  ServerConfig.initialChannel != pushPlatform){
				Logger.warn("AppConfig.PUSH_MODE = " +ServerConfig.initialChannel+", deny to switch push platform ");
				return;
			}


			// This branch only logs; execution continues to the registration below.
			if (ServerConfig.initialChannel == 10 &&  oldPushPlatform == 1 &&  pushPlatform == 0){
				Logger.info("current push platform is fcm,deny to switch push platform");
			}

			// Set before the asynchronous call, so a concurrent attempt returns at the check
			// above.
			settingAlarm = true;
			Logger.info("start set alarm push");

			// stores the passed platform and token
			setPushPlatform(pushPlatform);
			setPushToken(pushToken);
			// The name comes from the passed platform, the same one persisted above.
			final String p = platformName(pushPlatform);
			// The Observable only runs enablePush inside subscribe on the main thread; the result
			// is delivered through the listener callbacks.
			Observable.create(new ObservableOnSubscribe<Integer>() {
				@Override
				public void subscribe(ObservableEmitter<Integer> e) throws Exception {
					AlarmPushManager.getInstance().enablePush( p, pushToken,new LoadListenerImpl(){
						@Override
						public void onSuccess(Object o) {
							super.onSuccess(o);
							setAlarmState(1);
							settingAlarm = false;
						}

						@Override
						public void onError(Object o) {
							super.onError(o);
							setAlarmState(2);
							settingAlarm = false;
						}
					});
				}
			}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
				@Override
				public void accept(Integer integer) throws Exception {
					Logger.debug("openAlarmPush ret = " + integer);
				}
			});
		}else {
			// Nothing is stored or sent in this case; settingAlarm and alarmState stay unchanged.
			Logger.info("current is no yet login or local login,not send push param");
		}
	}


}
