/*
 * Keeps two parallel tables keyed by position, one of PlayerCore instances and one of
 * RelativeLayouts, and lets callers swap or release entries by position. A swap moves the entries
 * of both tables together. Releasing a core resumes it if it is paused. It then either schedules a
 * StopRunnable or passes the core to the StopListener.
 */
package com.dorbenix.eye.entity;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.app.StopRunnable;

import java.util.LinkedHashMap;

public class Player {

	private LinkedHashMap<Integer, PlayerCore> pcList = new LinkedHashMap<Integer, PlayerCore>();
	private SparseArray<RelativeLayout> mRLArray = new SparseArray<RelativeLayout>();
	/**
	 * The no-arg Handler binds to the Looper of the thread that constructs this object, so the
	 * delayed StopRunnable runs on that thread.
	 */
	public Handler handler = new Handler();

	public LinkedHashMap<Integer, PlayerCore> getPlayer() {
		return pcList;
	}

	public void setPlayer(LinkedHashMap<Integer, PlayerCore> pc) {
		this.pcList = pc;
	}

	public SparseArray<RelativeLayout> getRLArray() {
		return mRLArray;
	}

	public void setLl(SparseArray<RelativeLayout> ll) {
		this.mRLArray = ll;
	}

	public void swap(int from, int to) {
		swapPlayer(from, to);
		swapLayout(from, to);
	}

	private void swapLayout(int from, int to) {
		RelativeLayout tempLayout = mRLArray.get(from);

		mRLArray.put(from, mRLArray.get(to));

		mRLArray.put(to, tempLayout);
	}

	/**
	 * Only the values move, so LinkedHashMap keeps the key order: {0:A,2:B} becomes {0:B,2:A}. If
	 * a key is missing, null is stored at from, and to is added at the end.
	 */
	private void swapPlayer(int from, int to) {
		PlayerCore pc = (PlayerCore) pcList.get(from);

		pcList.put(from, (PlayerCore) pcList.get(to));
		pcList.put(to, pc);
	}

	public void clearAtPos(int pos, StopRunnable sr) {
		clearPlayerAtPos(pos, sr);
	}

	public void clearAtPos(int pos) {
		clearPlayerAtPos(pos);

	}

	public void clearPlayerAtPos(int pos, StopRunnable sr) {

		PlayerCore pc = (PlayerCore) pcList.get(pos);
		if (pc != null) {
			if (pc.IsPausing) {
				pc.Resume();
			}
			// The isRunning flag keeps the same runnable from being posted twice. The delay is
			// 1000*10 = 10000 ms.
			if (sr != null && !sr.isRunning) {
				Log.d("removeCallbacks", "postDelayed:" + pos);
				handler.postDelayed(sr, 1000 * 10);
				sr.isRunning = true;
			}

		}
	}

	public void clearPlayerAtPos(int pos) {

		PlayerCore pc = (PlayerCore) pcList.get(pos);
		if (pc != null) {
			if (pc.IsPausing) {
				pc.Resume();
			}
			// The core stays in pcList; it is only handed to the listener.
			listener.addNeedStopedPc(pc);
		}
	}

	public void clearLayoutAtPos(int pos) {

		if (mRLArray.get(pos) != null) {
			mRLArray.remove(pos);
		}
	}

	public void clearAll() {
		clearAllPc();
		mRLArray.clear();
	}

	private void clearAllPc() {
		// Keys are copied to an array first, so the loop does not walk the live key set while the
		// listener runs.
		Integer[] keys = new Integer[pcList.keySet().size()];
		pcList.keySet().toArray(keys);
		for (Integer pos : keys) {
			clearPlayerAtPos(pos);
		}
	}

	public interface StopListener {
		void addNeedStopedPc(PlayerCore pc);
	}

	public StopListener listener;

	public void setListener(StopListener listener) {
		this.listener = listener;
	}
}
