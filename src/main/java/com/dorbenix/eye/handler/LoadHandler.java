/*
 * Turns load-progress messages into LoadListener callbacks. The what code picks the callback, and
 * any payload is read from the message bundle under the key result. With no listener set, every
 * message is dropped.
 */
package com.dorbenix.eye.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorbenix.eye.listener.LoadListener;

/**
 * 将加载结果消息分发给LoadListener
 */
public class LoadHandler extends Handler {

	private LoadListener listener;

	/**
	 * Constructors that take no Looper bind to the creating thread's Looper, as Handler does.
	 * Those that take no listener leave it null, so handleMessage ignores every message.
	 */
	public LoadHandler(Looper looper) {
		super(looper);
	}

	public LoadHandler(LoadListener listener) {
		this.listener = listener;
	}

	public LoadHandler(Looper looper, LoadListener listener) {
		super(looper);
		this.listener = listener;
	}

	public LoadHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		Object result;
		switch (msg.what) {
		case -1://操作失败
			if (listener != null) {
				if (bundle != null)
					result = bundle.get("result");
				else
					result = null;
				// A failure fires both the no-argument overload and the payload overload, in that
				// order, so a listener may implement either one.
				listener.onFail();
				listener.onFail(result);
			}
			break;
		case 0://开始操作
			if (listener != null)
				listener.onStart();
			break;
		case 1://操作成功
			if (listener != null) {
				if (bundle != null)
					result = bundle.get("result");
				else
					result = null;
				listener.onSuccess(result);
			}
			break;
		case 2://部分数据加载成功
			if (listener != null) {
				if (bundle != null)
					result = bundle.get("result");
				else
					result = null;
				listener.onHalfLoad(result);
			}
			break;
		case 3://少量数据
			if (listener != null) {
				if (bundle != null)
					result = bundle.get("result");
				else
					result = null;
				listener.onLittleData(result);
			}
			break;
		default:
			break;
		}
	}

}
