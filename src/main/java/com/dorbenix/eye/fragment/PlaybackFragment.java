/*
 * Plays recorded video from remote devices in a paged grid of play windows and keeps a time scale
 * in step with the selected window. The user picks devices in SelectChannelActivity.
 * onActivityResult stores them in deviceList by global window position (page times window count
 * plus index) and calls searchRemoteFile, which puts a Video per position into videoList and, once
 * files are found, prepares a PlayerCore per position and starts them through handler messages 564
 * and 837. A StateThread posts each player's state every 500 ms as message 0; the handler then
 * applies pending seeks, moves to the next file, updates the scale panel and redraws each window's
 * overlay through handleAccordingState. deviceList, videoList, pcList, recorderCores and audioList
 * all share the same position keys, so a drag swap or delete must change every one of them
 * together.
 */
package com.dorbenix.eye.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.SelectChannelActivity;
import com.dorbenix.eye.adapter.PlayAdapter;
import com.dorbenix.eye.constants.ChoiceMode;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.ItemPosition;
import com.dorbenix.eye.entity.PlayWindow;
import com.dorbenix.eye.entity.Video;
import com.dorbenix.eye.listener.WindowNumListener;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.listener.impl.SimpleOperationListener;
import com.dorbenix.eye.listener.onLayoutListener;
import com.dorbenix.eye.sqlite.DbService;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.utils.VideoUtil;
import com.dorbenix.eye.widget.MyImageView;
import com.dorbenix.eye.widget.ScalePanel;
import com.dorbenix.eye.widget.photoview.PhotoViewAttacher;
import com.dorbenix.eye.widget.playwindow.DragDropGrid;
import com.dorbenix.eye.widget.playwindow.OnItemClickListener;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGrid;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回放
 */
public class PlaybackFragment extends BaseWindowFragment implements View.OnClickListener,WindowNumListener ,onLayoutListener ,ScalePanel.OnValueChangeListener{ 
	
	
	/**
	 * Request code passed to startActivityForResult in selectDevice and checked again in
	 * onActivityResult before the picker's result is read.
	 */
	private final int requestCode=100;
	private View mView;
	private ScalePanel scalePanel ;
	/**
	 * Device per global window position. The executor task in stopAll iterates it off the UI
	 * thread while UI code may add or remove entries. ConcurrentHashMap rejects null values, which
	 * is why the swap code removes keys instead of putting null.
	 */
	private ConcurrentHashMap<Integer, Device> deviceList = new ConcurrentHashMap<Integer, Device>();
	/**
	 * Failure count per position. dealPlayFail increments it, state 2 deletes it, and isRetrying
	 * reads it.
	 */
	private SparseArray<Integer> reTryList = new SparseArray<Integer>();
	private ChoiceMode mode; 
	/**
	 * Global position shown while in one-window mode, or -1 when the grid is shown.
	 */
	private int lastPosition = -1;
	/**
	 * Window count in use before switching to one window; a double tap goes back to it.
	 */
	private int lastWindowNum = -1;
	private GestureDetector gestureScanner;
	/**
	 * Keeps StateThread looping and gates message 0. onPause and onDestroyView clear it, and
	 * onResume sets it again before starting a new thread.
	 */
	private boolean isRun = true;
	private String TAG = "PlaybackFragment";
	public  enum Type{
		REMOTE,LOCAL;
	}
	
	private boolean isSelectingDev=false;
	private boolean isCompleted = false;
	private boolean isPlay = false;
	/**
	 * Messages: 564 waits for the window layout to finish, 837 starts playback, 0 carries one
	 * player's state (arg1) and global position (arg2), 1110 resets the cloud mode, and 291
	 * finishes a stopAll.
	 */
	private Handler handler= new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// 564 re-sends itself with no delay until onCompleted or playWithNoWindowChange sets
			// isCompleted. Each re-send goes to the back of the queue, so other messages still
			// run, and the flag is cleared so the next start waits again.
			case 564:
				if(isCompleted){
					handler.sendEmptyMessage(837);
					isCompleted = false;
				}else{
					handler.sendEmptyMessage(564);
				}
				break;
			case 0:
				if(isRun){
					// arg2 is already a global position. It is compared with the selected window's
					// global position so that only that window drives the scale panel.
					final int position = msg.arg2;
					int playPosition = getGlobalPos(mCurrentPos, false);
					final Video video = videoList.get(position);
					final PlayerCore pc = pcList.get(position);
					// Skipped while a drag or preparePcList is changing positions, because the
					// maps may not line up yet.
					if(!isChangeWindow){
						openAudio(getGlobalPos(mCurrentPos, false));
						correctSoundAndMicStatus();
						// Time tracking and seeks run only while the player reports state 2 or is
						// paused.
						if(video != null && pc != null
								&& ((pc.PlayCoreGetCameraPlayerState() == 2) 
										|| pc.IsPausing)){
							
							final TVideoFile currentFile = video.getCurrentFile();
							final long currentPos = video.getCurrentPos();
							boolean isNeedSeekToStart = video.isNeedSeekToStart();
							// The scale is moved only for the selected window and only when no
							// seek is pending, so it does not jump back to the old position
							// mid-seek. Example: a file starting at 10:00:00 with 90000 played
							// gives 10:01:30.
							if(playPosition==position&&!isNeedSeekToStart){
								TVideoFile file = video.getCurrentFile();
								if(file != null){//设置进度条日期
									int played = pc.GetCurrentPlayTime_Int();
									Calendar calendar = VideoUtil.getFileStartTime(file);
									long total = calendar.getTimeInMillis()+(played);
									calendar.setTimeInMillis(total);
									scalePanel.setTimeData(video.getData());
									scalePanel.setCalendar(calendar);
								}
							}
							final int currentPlayTime = pc.GetCurrentPlayTime_Int();
							// Pending-seek branch. If the file was changed while the player was
							// connecting, it is played now that state 2 is reached. Then the saved
							// offset is sought, and the flag is cleared once the play time reaches
							// the target.
							if(video.isNeedSeekToStart()){
								if(video.isTimeNeedSeekToStart()){
									if(pc.PlayCoreGetCameraPlayerState() == 2){
										pc.Play(currentFile);
										video.setTimeNeedSeekToStart(false);
									}
								}
								if(video.getSeek()>0){
									LogUtils.d("test seek before pc.GetCurrentPlayTime()="+currentPlayTime);
									seek(pc,currentPos,1,video);
									LogUtils.d("test seek after pc.GetCurrentPlayTime()="+currentPlayTime);
								}
								// currentPlayTime was read before the seek above, so the flag
								// clears on a later tick, after the player reports the new time.
								if(currentPlayTime>=currentPos){
									video.setNeedSeekToStart(false);
								}
							}else{
								// With no seek pending, the live play time is stored. onPause, a
								// window change and the failure handlers copy it into the seek
								// value so a replay resumes there.
								video.setCurrentPos(currentPlayTime);
							}
							// The stored position equals the file length only at the end of a
							// file. The next file of the search result then starts from zero; with
							// no next file, the player is queued to stop.
							if(currentPos==pc.GetFileAllTime_Int()){
								if(video.hasNext()){
									pc.Play(video.next());
									video.setNeedSeekToStart(false);
									video.setCurrentPos(0L);
								}else{
									addNeedStopedPc(pc);
									video.setNeedSeekToStart(false);
								}
							}
						}
						// Runs for every state message, even for a position with no Video or no
						// player, so the overlay always follows the latest state.
						handleAccordingState(getActivity(), msg.arg1,position);
					}
				}
				break;
			case 1110:
				// Sent by StateThread in DigitalZoom mode when the selected window is not playing.
				operationListener.operateCloudMode(playMode);
				break;
			case 837:
				long time = System.currentTimeMillis();
				// isPlay comes from onCompleted or playWithNoWindowChange and is reset to false
				// after each start.
				startPlay(isPlay);
				LogUtils.i("test spend startPlay="+(System.currentTimeMillis()-time));
				isPlay = false;
				break;
			case 291:
				// Both flags are set by stopAll. Without needReplay the players and devices are
				// dropped; otherwise they are kept so onResume can replay them.
				boolean needReplay = msg.getData().getBoolean("needReplay");
				boolean stopAll = msg.getData().getBoolean("stopAll");
				if (!needReplay) {
					mPlayer.clearAll();
					deviceList.clear();
				}
				LogUtils.i("handler StopAllCompleted");
				if(stopAll&&isAdded()){//停止所有
					// stopAll also resets the grid to four windows, and only while the fragment is
					// attached.
					mPlayWindow.setWindowNum(4, lastPosition,true,false,-1);
				}
				// Drops any 564 poll still waiting, so a start requested before the stop does not
				// run afterwards.
				handler.removeMessages(564);
				break;

			}
		};
	};

	/**
	 * Video per global position: the search range and file list, the current file, the play
	 * position and the pending-seek flags the handler uses.
	 */
	private SparseArray<Video> videoList = new SparseArray<Video>();
	
	/**
	 * Container that holds the bottom menu child fragment; initView also uses it as bottomLayout.
	 */
	private int contentId = R.id.menu_layout_container;
	private PlayBackBottomMenuPanel bottomMenu;
	
	/**
	 * Set during a drag and during preparePcList. While it is set, StateThread and message 0 skip
	 * their work.
	 */
	private boolean isChangeWindow = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mPlayWindow must exist before initView, because the PlayAdapter built there takes it.
		// The bottom menu fragment is added after the grid is set up.
		View v = mView = inflater.inflate(R.layout.fragment_playback, container,false);
		initAppTitle(v, getString(R.string.playback_menu), 3);
		mPlayWindow = new PlayWindow();
		mPlayWindow.setListener(this);
		gestureScanner = new GestureDetector(getActivity(), new MySimpleGesture());
		initView();
		mPlayWindow.setWindowNum(4, 0,false,true,-1);
		bottomMenu = new PlayBackBottomMenuPanel();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(contentId, bottomMenu);
		ft.commit();
		return v;
	}
/**
 * Wires the grid to the adapter, the gesture scanner, click handling and the drag/delete
 * callbacks, and hooks the title buttons to onClick.
 */
private void initView() {
		titleLayout = (ViewGroup) mView.findViewById(R.id.include_app_title);
		bottomLayout = (ViewGroup) mView.findViewById(contentId);
		scalePanel = (ScalePanel) mView.findViewById(R.id.scalePanel);
		scalePanel.setValueChangeListener(this);
		mPagedDragDropGrid = (PagedDragDropGrid) mView.findViewById(R.id.gv_windows);
		mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, deviceList, mPlayer, this, true, 1);
		mPagedDragDropGrid.setAdapter(mPlayAdapter);
		mPagedDragDropGrid.setGestrureScanner(gestureScanner);
		// A click selects that window as mPC and syncs the bottom menu's sound, record and pause
		// buttons with the player.
		mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, int page, int index,
					int position) {
				mPC = pcList.get(position);
				// The delete pop-up is allowed only for a player bound to a device and not in
				// state 4.
				if(mPC!=null&&mPC.PlayCoreGetCameraPlayerState()!=4&&!TextUtils.isEmpty(mPC.DeviceNo)){
					mPagedDragDropGrid.setIsPopDeleteView(true);
				}else{
					mPagedDragDropGrid.setIsPopDeleteView(false);
				}
				if(mPC==null||mPC.PlayCoreGetCameraPlayerState()!=2){
					scalePanel.setTimeData(null);
					scalePanel.setCalendar(Calendar.getInstance());
					operationListener.operateRecord(false);
				}
				mCurrentPos = index;
				// Menu state is refreshed only when the click lands on a different window than
				// Constants.selectedPos.
				if(!Constants.selectedPos.equals(new ItemPosition(page, index, position))){
					changeSelectedWndBGColor(position);
					Device device = deviceList.get(position);
					if(mPC==null||(device!=null&&device.isStop())){
						operationListener.operateSound(false);
						operationListener.operateRecord(false);
						operationListener.operatePauseOrResume(false);
					}else if(mPC!=null){
						if(mPC.GetIsVoicePause()){
							operationListener.operateSound(false);
						}else{
							operationListener.operateSound(true);
						}
						if(mPC.GetIsSnapVideo()){
							operationListener.operateRecord(true);
						}else{
							operationListener.operateRecord(false);
						}
						if(mPC.IsPausing){
							operationListener.operatePauseOrResume(true);
						}else{
							operationListener.operatePauseOrResume(false);
						}
					}
				}
			}
		});
		// Delete and swap change the per-position maps directly, so every map keyed by position is
		// handled here.
		mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.OnGestureDetectorListener() {
			@Override
			public void onDeleted(int position) {
				// Recording at the deleted position is stopped first, so the record icon and the
				// recorder entry are cleared before the maps lose the position.
				PlayerCore recordePc = recorderCores.get(position);
				if(recordePc!=null&&recordePc.GetIsSnapVideo()){
					LogUtils.i("playback deletepos="+position);
					recordePc.SetSnapVideo(false);
					removeRecordeStatusIcon(position,true);
				}
				mPlayer.clearAtPos(position);
				deviceList.remove(position);
				videoList.remove(position);
				audioList.delete(position);
				// mPC, the player selected by the last click, is the one queued for stopping.
				if(!mPC.isStop){
					addNeedStopedPc(mPC);
				}
				RelativeLayout rl = getPlayItemViewGroup(position);
				dealStop(rl, position);
				showState(position, null, rl,4);
				mPC = null;
				scalePanel.setTimeData(null);
				// The screen is allowed to sleep again once no players remain.
				if(mPlayer.getPlayer().size()==0){
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			@Override
			public void onSwapPosition(int dragged, int targetGlobalPos) {
				// Every map keyed by position is swapped so all of them still describe the same
				// windows. mCurrentPos becomes the index within the page; for example, 4 windows,
				// page 1 and target 6 give index 2.
				mPlayer.swap(dragged, targetGlobalPos);
				swapVideoList(dragged, targetGlobalPos);
				int windowNum = mPlayWindow.getWindowNum();
				LogUtils.i("dragged="+dragged+";target = "+targetGlobalPos+"mCurrentPos="+mCurrentPos+"currentPage"+currentPage+"windowNum="+windowNum);
				mCurrentPos = targetGlobalPos - windowNum*currentPage;
				Constants.selectedPos =new ItemPosition(currentPage, mCurrentPos, targetGlobalPos);
				Device device = deviceList.get(dragged);
				Device targetDevice = deviceList.get(targetGlobalPos);
				// deviceList cannot hold null, so an empty side is removed instead of being set to
				// null.
				if(targetDevice!=null){
					deviceList.put(dragged, targetDevice);
				}else{
					deviceList.remove(dragged);
				}
				if(device!=null){
					deviceList.put(targetGlobalPos, device);
				}else{
					deviceList.remove(targetGlobalPos);
				}
				// Three cases: both recording, only the dragged one, or only the target. With
				// neither recording nothing changes.
				if(recorderCores.size()>0){
					PlayerCore draggedPc = recorderCores.get(dragged);
					PlayerCore targetPc = recorderCores.get(targetGlobalPos);
					if(targetPc!=null&&draggedPc!=null){
						recorderCores.put(targetGlobalPos,draggedPc);
						recorderCores.put(dragged, targetPc);
					}else if(targetPc==null&&draggedPc!=null){
						recorderCores.put(targetGlobalPos, draggedPc);
						recorderCores.remove(dragged);
					}else if(targetPc!=null&&draggedPc==null){
						recorderCores.remove(targetGlobalPos);
						recorderCores.put(dragged, targetPc);
					}
				}
				// A missing audio entry reads as false, so swapping always leaves explicit values
				// on both keys.
				boolean draggedAudio = audioList.get(dragged,false);
				boolean targeAudio = audioList.get(targetGlobalPos,false);
				audioList.put(dragged, targeAudio);
				audioList.put(targetGlobalPos, draggedAudio);
				mPagedDragDropGrid.notifyDataSetChanged();
			}
			@Override
			public void up() {
				
			}
			
			
			@Override
			public void onDraggedStart() {
				isChangeWindow = true;
			}
			@Override
			public void onDraggedEnd() {
				isChangeWindow = false;
			}
		});
		// Returning true consumes each touch before the grid's own onTouchEvent.
		mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ivMenu.setOnClickListener(this);
		ivDevice.setOnClickListener(this);
		
	}

/**
 * Starts playback for positions that just got devices without changing the layout. isCompleted is
 * set before 564 is sent, so the poll goes straight to 837 with isPlay true. It is synchronized so
 * callers do not interleave.
 */
public synchronized void playWithNoWindowChange(){
	int windowNum = mPlayWindow.getWindowNum();
	preparePcList(windowNum,true);
	isCompleted = true;
	isPlay = true;
	handler.sendEmptyMessage(564);
}
	
	/**
	 * SparseArray accepts null, so swapping with an empty position leaves a null entry on one
	 * side.
	 */
	private void swapVideoList(int from ,int to){
		Video tempVideo = videoList.get(from);
		videoList.put(from, videoList.get(to));
		videoList.put(to, tempVideo);
	}
	
	@Override
	public void onClick(View v) {
		if(v == ivMenu){
			activity.toggle();
		}else if(v==ivDevice){
			selectDevice(ChoiceMode.MULTIPLE);
		}
	}
	
	
	/**
	 * The current devices are sent so the picker can show them. isSelectingDev makes the next
	 * onPause stop only recording, keeping players to resume afterwards.
	 */
	public void selectDevice(ChoiceMode mode){
		this.mode = mode;
		Intent intent = new Intent(getActivity(),SelectChannelActivity.class);
		intent.putExtra("choiceMode", mode);
		intent.putExtra("isFromPlayBack", true);
		intent.putExtra("selectDevs", deviceList);
		startActivityForResult(intent, requestCode);
		isSelectingDev = true;
	}
	
	
	@Override
	public void onResume() {
		// isRun is set before the new StateThread starts so its loop does not end at once.
		isRun = true;
		isOne = true;
		lastPos = -1;
		LogUtils.i(new StringBuilder(TAG).append(" onResume").toString());
		
		executorService.execute(new StateThread());
		isPortrait = false;
		super.onResume();
		// Keeps the screen on if any player is bound to a device.
		pcList = mPlayer.getPlayer();
		int size = pcList.size();
		for(int i =0;i<size;i++){
			PlayerCore pc = pcList.get(i);
			if(pc!=null&&pc.DeviceNo!=null){
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		// Android delivers onActivityResult before onResume, so the flag tells whether this resume
		// follows the picker. Each device window then shows the connecting overlay, and the loop
		// returns as soon as it meets a paused player.
		if(mIsActivityResult){
			mIsActivityResult = false;
			Set<Integer> keys = deviceList.keySet();
			for(final Integer position : keys){
				RelativeLayout rl = getPlayItemViewGroup(position);
				LogUtils.i("searchRemoteFile position = "+position);
				if(pcList.get(position)!=null&&pcList.get(position).IsPausing){
					return;
				}
				dealConnecting(rl,position);
				showState(position, getActivity().getString(R.string.connecting), rl, 1);
			}
			return;
		}else{
			// On a plain resume, players of devices marked stopped (onPause stopAll marks them)
			// are replayed.
			Set<Integer> positionSet = pcList.keySet();
			for(Integer position : positionSet){
				PlayerCore playerCore = pcList.get(position);
				Device device = deviceList.get(position);
				if(device!=null&&device.isStop()){
					rePlay(playerCore,position);
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * Does nothing without a player, without a device number, or in player state 6. State 1 is
	 * resumed; otherwise the current file is played again and marked for a seek, so message 0
	 * seeks back to the saved position.
	 */
	public void rePlay(PlayerCore playerCore,int position){
		if(playerCore!=null&&!isEmpty(playerCore.DeviceNo)&&
				playerCore.GetPlayerState()!=6){
			if(playerCore.PlayCoreGetCameraPlayerState()==1){
				playerCore.Resume();
				operationListener.operatePauseOrResume(false);
			}else{
				Video video = videoList.get(position);
				if(video!=null){
					TVideoFile file = video.getCurrentFile();
					if(file!=null){
						playerCore.Play(file);
						video.setNeedSeekToStart(true);
					}
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.i("onPause");
		isOne = true;
		isRun = false;
		// Clearing the queue drops pending 564, 837 and 291 messages together with the state
		// updates.
		handler.removeCallbacksAndMessages(null);
		if(isSelectingDev){
			stopRecord();
			isSelectingDev = false;
		}else{
			stopAll(true,true);
		}
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		scalePanel.setTimeData(null);
		// Every Video is set to seek back to its current position, so a replay after resume
		// continues where it stopped.
		for(int i=0;i<videoList.size();i++){
			int key = videoList.keyAt(i);
			Video video = videoList.get(key);
			if(video!=null){
				video.setNeedSeekToStart(true);
				video.setSeek(video.getCurrentPos());
			}
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.i(new StringBuilder(TAG).append(" onStop").toString());
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			onPause();
			mPlayer.clearAll();
			deviceList.clear();
		}else{
			onResume();
		}
	}
	
	
	/**
	 * Only marks the device; the player itself is stopped elsewhere.
	 */
	void setDeviceStop(int position,boolean isStop){
		Device device = deviceList.get(position);
		if(device!=null){
			device.setStop(isStop);
		}
	}

	

	/**
	 * UI controls are reset on the calling thread, and players are queued for stopping on the
	 * executor. If there are no devices the method returns early and no 291 message is sent.
	 * needReplay decides whether message 291 keeps the players; stopAll marks devices stopped and
	 * resets the grid.
	 */
	public void stopAll(final boolean needReplay,final boolean stopAll){
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopRecord();
		operationListener.operateSound(false);
		operationListener.operatePauseOrResume(false);
		pcList = mPlayer.getPlayer();
		if(pcList==null||deviceList.size()==0){
			return;
		}
		scalePanel.setTimeData(null);
		isCompleted = false;
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				for(Iterator<Integer> it = deviceList.keySet().iterator();it.hasNext();){
					Integer position = it.next();
					if (stopAll) {
						setDeviceStop(position, true);
					}
					PlayerCore playerCore = pcList.get(position);
					if (playerCore != null) {
						LogUtils.i("playerCore.PlayCoreGetCameraPlayerState()="+playerCore.PlayCoreGetCameraPlayerState());
						count++;
						addNeedStopedPc(playerCore);
					}
				}
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putBoolean("needReplay", needReplay);
				bundle.putBoolean("stopAll", stopAll);
				msg.arg1 = count;
				msg.setData(bundle);
				msg.what = 291;
				handler.sendMessage(msg);
			}
		});
		
	}
	
	/**
	 * Polls every 500 ms while isRun is set. In DigitalZoom only the selected window is reported;
	 * otherwise each player sends its own message 0.
	 */
	class StateThread implements Runnable{
		@Override
		public void run() {
			while(isRun){
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isChangeWindow||pcList.size()==0) continue;
				if(playMode==PlayMode.DigitalZoom){
					// A missing selected player or one neither playing nor in state 6 resets the
					// cloud mode; with no player there is nothing to report.
					if(mPC==null||(mPC.PlayCoreGetCameraPlayerState()!=2&&mPC.GetPlayerState()!=6)){
						handler.sendEmptyMessage(1110);
						if(mPC==null)	continue;
					}
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = mPC.PlayCoreGetCameraPlayerState();
					// Global position of the selected window: page times window count plus index
					// within the page.
					msg.arg2 = currentPage*mPlayWindow.getWindowNum()+mCurrentPos;
					handler.sendMessage(msg);
				}else{
					LinkedHashMap<Integer, PlayerCore> tempPcList = new LinkedHashMap<Integer, PlayerCore>();
					// Iterates a copy so the shared player map can change on the UI thread during
					// the loop.
					tempPcList.putAll(pcList);
					for(Integer position: tempPcList.keySet()){
						Message msg = Message.obtain();
						msg.what = 0;
						PlayerCore pc = tempPcList.get(position);
						if(pc!=null){				
							msg.arg1 = pc.PlayCoreGetCameraPlayerState();
							msg.arg2 = position;
							handler.sendMessage(msg);
						}
					}
					tempPcList.clear();
				}
				
			}
			LogUtils.e("stateThread stop");
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isRun = false;
		DbService.getInstance(getActivity()).close();
		mPlayer.clearAll();
		operationListener.operateCloudMode(playMode);
	}
	
	/**
	 * @see WindowNumListener
	 */
	@Override
	public void onStarted(int num) {
		LogUtils.i(new StringBuilder(TAG).append("onStarted").toString());
		long time = System.currentTimeMillis();
		preparePcList(num,true);
		LogUtils.i("test spend all="+(System.currentTimeMillis()-time));
		handler.sendEmptyMessage(564);
	}


	@Override
	public void onCompleted(boolean isPlay) {
		this.isPlay = isPlay;
		isCompleted = true;
	}

	/**
	 * Walks every player. Positions past the end of the current page are skipped; for example, 4
	 * windows on page 0 skip positions 4 and up. Players already playing or in state 6 are left
	 * alone, those of stopped devices are queued to stop, and the rest are set up and played.
	 * isAllStop ends true only if a stopped device comes before any playing window and no later
	 * window resets it; it sets the close/play button. Afterwards mode goes back to MULTIPLE.
	 */
	private void startPlay(boolean isPlay) {
		LogUtils.i("startPlay mode="+mode);
		boolean isAllStop=false;
		boolean hasPlaying = false; 
		for(Iterator<Integer>it=pcList.keySet().iterator();it.hasNext();){
			Integer position = it.next();
			int windowNum = mPlayWindow.getWindowNum();
			LogUtils.i("window.getWindowNum()="+windowNum+";mCurrentPos="+mCurrentPos+"lastPosition = "+ lastPosition);
			Device device = deviceList.get(position);
			adjustStatusIcon(position, device);
			PlayerCore pc = pcList.get(position);
			LogUtils.i("play position="+position);
			Video video= videoList.get(position);
			if(video==null||pc==null||position>=mPlayWindow.getWindowNum()*(currentPage+1)){
				continue;
			}
			TVideoFile file=video.getCurrentFile();
			// Either the device is marked stopped, or the player was already bound to a device
			// number by an earlier InitParam.
			if((device!=null&&device.isStop())||(!TextUtils.isEmpty(pc.DeviceNo))){
				LogUtils.i("playing play position");
				if(pc.PlayCoreGetCameraPlayerState()==2
						||pc.GetPlayerState()==6){
					isAllStop = false;
					hasPlaying = true;
					continue;
				}else{
					if(device!=null&&device.isStop()){
						if(!hasPlaying){
							isAllStop = true;
						}
						addNeedStopedPc(pc);
						continue;
					}else if(!TextUtils.isEmpty(pc.DeviceNo)){
						isAllStop = false;
						hasPlaying = true;
						if (file != null) {
							setPlayParams(position, pc, device, file);
						}
					}
				}			
			}else{
				isAllStop = false;
				LogUtils.i("no play play position");
				if (file != null) {
					setPlayParams(position, pc, device, file);
					Log.i("playback:setPlayParams", "playback:setPlayParams");
				}
			}
		}
		LogUtils.i("isAllStop = "+isAllStop);
		if(isAllStop){
			operationListener.operateCloseOrPlay(false);
		}else{
			operationListener.operateCloseOrPlay(true);
		}
		mode = ChoiceMode.MULTIPLE;
	}
	
	/**
	 * Decides whether position is the selected window and syncs the bottom menu with that player.
	 * In one-window mode it compares with lastPosition; in the grid it compares the global
	 * position with mCurrentPos, the index within the page.
	 */
	public void adjustStatusIcon(int position,Device device){
		boolean isCurrentPc = false;
		if(mPlayWindow.getWindowNum() == 1){
			if(position==lastPosition){
				isCurrentPc = true;
			}else{
				isCurrentPc = false;
			}
		}else{
			if(position==mCurrentPos){
				isCurrentPc = true;
			}else{
				isCurrentPc = false;
			}
		}
		if(device==null){
			operationListener.operatePauseOrResume(false);
			operationListener.operateSound(false);
		}else if(isCurrentPc){
			mPC = pcList.get(position);
			if(mPC==null||mPC.GetIsVoicePause()){
				operationListener.operateSound(false);
			}else{
				LogUtils.e("isstop="+device.isStop());
				if(!device.isStop()){

				}
			}
			if(mPC==null||!mPC.IsPausing){
				operationListener.operatePauseOrResume(false);
			}else{
				if(mPC.IsPausing){
					operationListener.operatePauseOrResume(true);
				}
			}
			if(mPC==null||!device.isStop()){
				operationListener.operateCloseOrPlay(true);
			}else{
				operationListener.operateCloseOrPlay(false);
			}
		}
	}
	
	/**
	 * Does nothing without a device. Otherwise it sets the picture and video directories, the play
	 * model and audio off, records audio as off, binds the device to this window's image view and
	 * starts the file.
	 */
	public void setPlayParams(int position,PlayerCore pc,Device device,TVideoFile file){
		if(device!=null){
			pc.SetAlbumPath(imageDir);
			pc.SetVideoPath(videoDir);
			pc.SetPlayModel(0);
			pc.CloseAudio();
			audioList.put(getGlobalPos(position,false), false);
			pc.InitParam(device.getDeviceId(), 1, setWindowLayout(position));
			play(pc, position, file);
		}
	}
	
	/**
	 * The connecting overlay is skipped while a retry count is stored, so retries do not redraw it
	 * each time. Play runs for any non-null file.
	 */
	private void play(PlayerCore pc,int position,TVideoFile file){
		if(file!=null){
			if(!isRetrying(position)){
				RelativeLayout rl = getPlayItemViewGroup(position);
				dealConnecting(rl,position);
				if(getActivity()!=null){
					showState(position, getActivity().getString(R.string.connecting), rl,1);
				}
			}
			pc.Play(file);
		}
	}
	
	/**
	 * Acts only in player state 1. The offset in milliseconds becomes seconds, for example 95000
	 * gives 95 (1 min 35 s), and the pending seek value is then cleared.
	 */
	private void seek(PlayerCore pc,long seek,int type,Video video){
		if(pc!=null&&pc.GetPlayerState()==1){
	        //seek file
			int i = (int)(seek/1000);
			LogUtils.e("seek to "+i+"fileAllTime="+pc.GetFileAllTime_Int()+"state = "+pc.GetPlayerState());
			if(i>pc.GetFileAllTime_Int()){
				i = pc.GetFileAllTime_Int()/1000;
			}
			Log.d(TAG, "seek(), seekFilePosition, min:" + i / 60 + ",second:" + i % 60);
			pc.SeekFilePos(i, 1);
			Log.i("pcState", new StringBuilder().append(pc.PlayCoreGetCameraPlayerState()).toString());
			video.setSeek(0);
		}
	}
	
	/**
	 * Assumes each grid cell holds a RelativeLayout whose first child is the image view. The cell
	 * layout is stored in mPlayer under the position, and the image view goes to InitParam.
	 */
	public ImageView setWindowLayout(int position){
		ViewGroup llGroup =  (ViewGroup) mPagedDragDropGrid.getChildAtPos(position);
		RelativeLayout rlGroup = (RelativeLayout) llGroup.getChildAt(0);
		ImageView imageView = (ImageView) rlGroup.getChildAt(0);
		mPlayer.getRLArray().put(position, rlGroup);
		return imageView;
	}

	
	@Override
	public void onWndNumChanged(int oldNum, int newNum,int position,boolean isForce,boolean isPlay,int pageSize) {
		if(isForce||(mPlayAdapter!=null&&oldNum!=newNum)){
			lastDes.clear();
			if(newNum==1){
				if(oldNum!=newNum){
					lastPosition = position;
					// Forces the adapter's page size to 4 when switching to one window, overriding
					// the caller's value.
					pageSize = 4;
					lastWindowNum = oldNum;
					mCurrentPos = 0;
					for(int i=0;i<videoList.size();i++){
						int key = videoList.keyAt(i);
						Video video = videoList.get(key);
						if(key!=position&&video!=null){
							video.setNeedSeekToStart(true);
							video.setSeek(video.getCurrentPos());
						}
					}
				}
				// Also runs on a forced refresh while already in one window, using the stored
				// lastPosition.
				currentPage = lastPosition;
				mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
			}
			if(oldNum!=1&&newNum!=1&&oldNum!=newNum){
				PlayerCore pc = pcList.get(position);
				if(pc!=null&&!TextUtils.isEmpty(pc.DeviceNo)){
					// Grid to grid, for example position 6 with 4 windows gives index 2 on page 1.
					// An empty window whose index does not fit the new count falls back to the
					// first page.
					mCurrentPos = position%newNum;
					currentPage = position/newNum;
				}else{
					if(mCurrentPos>=newNum){
						mCurrentPos = 0;
						currentPage = 0;
					}else{
						mCurrentPos = position%newNum;
						currentPage = position/newNum;
					}
				}
				mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
			}
			if(oldNum==1&&newNum!=1){
				// Back from one window, lastPosition sets the page; for example, 6 with 4 windows
				// gives index 2 on page 1. It is then reset to -1.
				mCurrentPos = lastPosition%newNum;
				currentPage = lastPosition/newNum;
				mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
				lastPosition = -1;
			}
			LogUtils.i("onnumChanged mCurrentPos="+mCurrentPos+";currentPage="+currentPage+"position="+position);
			mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid, deviceList, mPlayer, this,isPlay,pageSize);
			mPagedDragDropGrid.setAdapter(mPlayAdapter);
		}
		if(mPagedDragDropGrid!=null){
			// In Other mode the redraw variant depends on the new count; DigitalZoom attaches a
			// zoom handler to the selected window's image.
			if(playMode==PlayMode.Other){
				if(newNum==4){
					mPagedDragDropGrid.notifyDataSetChanged();
				}else if(newNum==1){
					mPagedDragDropGrid.notifyDataSetChanged(true);
				}
			}else if(playMode==PlayMode.DigitalZoom){
				mPagedDragDropGrid.notifyDataSetChanged(false);
				ViewGroup group = (ViewGroup) ((RelativeLayout)mPagedDragDropGrid.getChildAtPos(position)).getChildAt(0);
				mAttacher = new PhotoViewAttacher((MyImageView)group.getChildAt(0));
			}
			
		}
	}
	
	/**
	 * Sets isChangeWindow so the state loop and message 0 pause while players are created. In
	 * MULTIPLE mode it looks only at positions 0 to 3: existing players are paused or resumed, and
	 * a new player is made where a device exists but no player does. In SINGLE mode only the
	 * selected window gets a player if it lacks one.
	 */
	private void preparePcList(int num ,boolean isWindowChanged) {
		isChangeWindow = true;
		pcList=mPlayer.getPlayer();
		int pcSize = pcList.size();
		int deviceSize = deviceList.size();
		int windowNum = mPlayWindow.getWindowNum();
		int windows = windowNum*(currentPage+1);
		LogUtils.i("playcore deviceSize"+deviceSize+"pcSize = "+pcSize+"currentPage="+currentPage+";windows="+windows);
		if(mode==ChoiceMode.MULTIPLE){
			// Sorted copy of the player keys for the lookup by index.
			Integer[] key = new Integer[pcList.keySet().size()];
			pcList.keySet().toArray(key);
			Arrays.sort(key);
			for(int index=0;index<4;index++){
				int position = -1;
				if(Utils.isContains(key,index)){
					position = index;
				}
				if(position>=0){
					//正在播放的窗口更改状态
					pauseOrResumePlayersInBothSides(position,pcList,currentPage,windowNum);
				}else{
						if(deviceList.get(index) != null && deviceList.get(index) instanceof Device){
							pcList.put(index , new PlayerCore(getActivity()));
						}
				}
			}
		}else if(mode==ChoiceMode.SINGLE){
			int position = 0;
			if(windowNum == 1){
				position = lastPosition;
			}else{
				position = mCurrentPos+currentPage*windowNum;
			}
			if(deviceList.get(position) != null && pcList.get(position) == null){
				pcList.put(position, new PlayerCore(getActivity()));
			}
			
		}
		LogUtils.i("playcore.size="+pcList.size());
		isChangeWindow = false;
	}
	
	/**
	 * In one-window mode the page equals the shown position, so every other player is paused. In
	 * grid mode each player is resumed.
	 */
	private void pauseOrResumePlayersInBothSides(int position,LinkedHashMap<Integer, PlayerCore> pcList,int currentPage,int windowNum){
			PlayerCore pc = pcList.get(position);
			if(windowNum == 1){
				if(position!=currentPage){
					if(pc!=null){
						pc.Pause();
					}
				}
			}else{
				if(pc!=null){
					pc.Resume();
				}
			}
	}
	
	
	/**
	 * Returns false and does nothing when the mode is unchanged. Otherwise it updates the title,
	 * releases the zoom attacher and allows paging only in Other mode.
	 */
	public boolean setPlayMode(PlayMode playMode){
		boolean changed = true;
		if(this.playMode!=playMode){
			if(playMode==PlayMode.DigitalZoom){
				initAppTitle(mView, getString(R.string.real_preview_zoom), 2);
			}else{
				initAppTitle(mView, getString(R.string.playback_menu), 3);
			}
			LogUtils.i("cleanup before");
			if(mAttacher!=null){
				mAttacher.cleanup();
				mAttacher = null;
			}
			LogUtils.i("cleanup after");
			this.playMode = playMode;
			mPagedDragDropGrid.setScrollAble(playMode==PlayMode.Other);
		}else{
			changed = false;
		}
		return changed;
	}

	long start, end;
	/**
	 * File type chosen in the picker; it defaults to all types when missing.
	 */
	private int recordType;
	@SuppressWarnings("static-access")
	public void searchRemoteFile(final Device device, final int position) {
		if (device != null) {
			Video video = new Video();
			video.setDeviceid(device.getDeviceId());
			video.setRecordType(recordType);
			video.setStarttime(Utils.strToDate(startTime));
			video.setEndtime(Utils.strToDate(endTime));
			videoList.put(position, video);
			DeviceHelper.getInstance().search(device.getDeviceId(), video, getActivity(), new LoadListenerImpl() {
				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
					List<TVideoFile> data = (List<TVideoFile>) result;
					if (data.size() > 0) {
						Video video = videoList.get(position);
						if(video!=null){
							video.setData(data);
							// Only the first returned file is compared with the requested start
							// time.
							adjustStartTime(video, data.get(0));
							LogUtils.i("搜索完成 position " + position + " " + data.size());
							playWithNoWindowChange();
						}
					}else{
						if (Constants.isHaveAccess) {
							if(isAdded()){
								String tips = format(getActivity().getString(R.string.no_result), device.getDevicename());
								toast(tips);
								RelativeLayout rl = getPlayItemViewGroup(position);
								dealReady(rl, position );
								showState(position, null, rl,4);
								scalePanel.setTimeData(null);
							}
						}else{
							RelativeLayout rl = getPlayItemViewGroup(position);
							String des = getActivity().getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
							dealPlayFail(rl,position);
							showState(position, des, rl,-111);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Turns a player state code into overlay changes and status text for the window, and returns
	 * that text. It returns null when the window's view cannot be found, and a fixed string when
	 * the context is null. Unlisted codes are treated as failures.
	 */
	public String handleAccordingState(Context con,int state,int position){
		String des = null;
		if(con == null){
			des = "con==null";
		}else{
			des = con.getString(R.string.connect_fail);
			RelativeLayout rl = getPlayItemViewGroup(position);
			if(rl==null){
				des = null;
				return des;
			}
			PlayerCore pc = pcList.get(position);
			switch(state){
			case 4:
				LogUtils.w("stop position = "+position+"pcStatus="+(pc!=null?pc.GetPlayerState():null));
				// A stop code while the player reports state 4 is shown as connecting instead of
				// stopped.
				if(pc!=null&&pc.GetPlayerState()==4){
					des = con.getString(R.string.connecting);
					dealConnecting(rl,position);
					break;
				}
				des = con.getString(R.string.stop);
				dealStop(rl,position);
				break;
			case 0:
				des = con.getString(R.string.ready);
				dealReady(rl, position);
				break;
			case 2:
			{
				// Reaching state 2 clears the retry count, so later failures retry again from the
				// start.
				reTryList.delete(position);
				des = con.getString(R.string.playing);
				hideAddButton(rl);
				hideProgressBar(rl);
				hideRefreshButton(rl);
				break;
			}
			case 1:
				des = con.getString(R.string.connecting);
				dealConnecting(rl,position);
				break;

			case 6:
				des =con.getString(R.string.pause);
				break;
			case 111:
				des = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
				dealPlayFailWithoutReConnect(rl,position);
				break;
			case -101:
				des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
				dealPlayFailWithoutReConnect(rl,position);
				break;
			case -102:
				des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
				dealPlayFailWithoutReConnect(rl,position);
			    break;
			case 3:
				des = con.getString(R.string.connect_fail);
				dealPlayFail(rl,position);
				break;
			case 7:
				{
					dealStop(rl, position);
					scalePanel.setTimeData(null);
					// State 7 also drops the player from pcList, so the next state poll no longer
					// reports this position.
					pcList.remove(position);
					break ;
				}
			case -9:
				des = con.getString(R.string.networkerro);
				dealPlayFail(rl,position);
			break;
			default:
				dealPlayFail(rl,position);
			break;
			}
			showState(position, des, rl,state);
		}
		return des;
	}
	
	/**
	 * Clears any record icon, then shows the add button in place of the progress bar and refresh
	 * button.
	 */
	public void dealReady(RelativeLayout rl,int position){
		if(recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
			removeRecordeStatusIcon(position,false);
		}
		showAddButton(position, rl);
		hideProgressBar(rl);
		hideRefreshButton(rl);
	}
	
	/**
	 * Blanks the preview to black and shows the add button so the window can be filled again.
	 */
	public void dealStop(RelativeLayout rl,int position){
		if(recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
			removeRecordeStatusIcon(position,false);
		}
		if(operationListener!=null){
			operationListener.operatePauseOrResume(false);
		}
		ImageView mPreViewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
		mPreViewImage.setBackgroundColor(getResources().getColor(R.color.black));
		mPreViewImage.setImageBitmap(null);
		showAddButton(position, rl);
		hideProgressBar(rl);
		hideRefreshButton(rl);
	}
	
	/**
	 * Shows the refresh button, saves the selected window's position for a later seek, and may
	 * reconnect. Each state message counts one failure, and StateThread reports every 500 ms. A
	 * reconnect happens only at counts 0, 3, 6 and 9, so there are at most four; for example, the
	 * first failure (count 0) reconnects and stores 1, and the fourth (count 3) reconnects again.
	 * After 10 failures no reconnect is made.
	 */
	public void dealPlayFail(RelativeLayout rl,int position){
		hideProgressBar(rl);
		hideAddButton(rl);
		showRefreshButton(rl, position);
		if(recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
			removeRecordeStatusIcon(position,false);
		}
		int playPosition = getGlobalPos(mCurrentPos,false);
		if(position == playPosition){
			scalePanel.setTimeData(null);
			Video video = videoList.get(position);
			if(video!=null){
				video.setNeedSeekToStart(true);
				video.setSeek(video.getCurrentPos());
			}
		}
		int retryCount = reTryList.get(position, 0);
		PlayerCore pc = pcList.get(position);
		LogUtils.d( "position="+ position+";retryCount="+retryCount);
		Device device = deviceList.get(position);
		if(device!=null&&!device.isStop()&&pc!=null){
			if (retryCount % 3 == 0 && retryCount < 10) {
				Video video = videoList.get(position);
				TVideoFile file = null;
				if(video!=null){
					file = video.getCurrentFile();
				}
				pc.SetSnapVideo(false);
				reConnectThread(position, handler, pc, device, file);
			}
			retryCount++;
			reTryList.put(position, retryCount);
		}
	}
	
	/**
	 * Stop runs on a new thread off the UI thread, and setPlayParams is then posted back to the
	 * handler's thread, which owns the views.
	 */
	public void reConnectThread(final int position,final Handler handler,final PlayerCore pc,final Device device,final TVideoFile file){
		new Thread(){
			public void run() {
				
				Log.d("setPlayParams", position+"画面先停止连接, " + " 再重新播放");
				pc.Stop();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d("setPlayParams", position+"画面重新连接");
						setPlayParams(position, pc, device, file);
					}
				});
				super.run();
			};
		}.start();
	}
	
	/**
	 * Same overlay and seek saving as dealPlayFail but never reconnects; used for access and
	 * password errors.
	 */
	public void dealPlayFailWithoutReConnect(RelativeLayout rl,int position){
		hideProgressBar(rl);
		hideAddButton(rl);
		showRefreshButton(rl, position);
		if(recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
			removeRecordeStatusIcon(position,false);
		}
		int playPosition = getGlobalPos(mCurrentPos,false);
		if(position == playPosition){
			scalePanel.setTimeData(null);
			Video video = videoList.get(position);
			if(video!=null){
				video.setNeedSeekToStart(true);
				video.setSeek(video.getCurrentPos());
			}
		}
	}
	
	/**
	 * Shows the progress bar in place of the refresh and add buttons.
	 */
	public void dealConnecting(RelativeLayout rl,int position){
		hideRefreshButton(rl);
		showPBar(position, rl);
		hideAddButton(rl);
	}
	
	/**
	 * The view is removed, not just hidden, so the next lookup returns null and showAddButton
	 * makes a new one. Returns whether one was removed.
	 */
	public boolean hideAddButton(RelativeLayout rl){
		ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
		boolean removed;
		if(btAdd!=null){
			btAdd.setVisibility(View.GONE);
			rl.removeView(btAdd);
			removed = true;
		}else{
			removed = false;
		}
		return removed;
	}

	/**
	 * Creates the button only if the cell lacks one. Its size is a third of playImageViewWidth,
	 * halved in one-window mode; for example, 600 gives 200, then 100. The tag holds the global
	 * position, and the click turns it back into an index within the page.
	 */
	public void showAddButton(int position,RelativeLayout rl){
		ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
		if(btAdd==null){
			//没有设备加号按钮
			ImageView newAddButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.width = Constants.playImageViewWidth/3;
			lp.height = Constants.playImageViewWidth/3;
			if(mPlayWindow.getWindowNum()==1){
				lp.width = lp.width/2;
				lp.height = lp.height/2;
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			newAddButton.setId(R.id.adddeviceid);
			newAddButton.setImageResource(R.drawable.selector_btn_addcam2);
			newAddButton.setLayoutParams(lp);
			newAddButton.setTag(position);
			newAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = ((Integer)v.getTag()).intValue();
					selectSingleDevice(position-mPlayWindow.getWindowNum()*currentPage);
				}
			});
			rl.addView(newAddButton);
		}
	}
	/**
	 * Positions with no stored count read -1 and are not retrying; stored counts 0 to 9 are.
	 */
	private boolean isRetrying(int position){
		int retryCount = reTryList.get(position, -1);
		boolean isRetrying = retryCount>=0&&retryCount<10;
		return isRetrying;
	}
	
	@Override
	public void selectSingleDevice(int pos){
		mCurrentPos = pos;
		changeSelectedWndBGColor(mPlayWindow.getWindowNum() * currentPage + mCurrentPos);
		int state = 0;
		PlayerCore pc = pcList.get(mCurrentPos+currentPage*mPlayWindow.getWindowNum());
		if(pc != null){
			state = pc.PlayCoreGetCameraPlayerState();
			LogUtils.i("playstate="+state);
		}
		if(pc == null || state == 4 || state == 0 || state == 7){
			selectDevice(ChoiceMode.SINGLE);
		}
	}
	/**
	 * Removed rather than hidden, so showRefreshButton can recreate it; returns whether one was
	 * removed.
	 */
	public boolean hideRefreshButton(RelativeLayout rl){
		ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
		boolean removed;
		if(ivRefresh!=null){
			ivRefresh.setVisibility(View.GONE);
			rl.removeView(ivRefresh);
			removed = true;
		}else{
			removed = false;
		}
		return removed;
	}

	
	/**
	 * Created once per cell and also blanks the preview. A click replays the player at the global
	 * position kept in its tag.
	 */
	private void showRefreshButton(RelativeLayout rl,int position){
		ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
		if(ivRefresh==null){
			ImageView newRefreshButton = new ImageView(getActivity());
			newRefreshButton.setId(R.id.refreshid);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.width = Constants.playImageViewWidth/3;
			lp.height = Constants.playImageViewWidth/3;
			if(mPlayWindow.getWindowNum()==1){
				lp.width = lp.width/2;
				lp.height = lp.height/2;
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			newRefreshButton.setLayoutParams(lp);
			newRefreshButton.setImageResource(R.drawable.live_btn_reflash);
			newRefreshButton.setTag(position);
			ImageView mPreViewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
			mPreViewImage.setImageResource(R.color.black);
			newRefreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = ((Integer)v.getTag()).intValue();
					PlayerCore pc = pcList.get(pos);
					rePlay(pc, pos);
				}
			});
			rl.addView(newRefreshButton);
		}
	}
	
	/**
	 * Removed rather than hidden, so showPBar adds a fresh one next time; returns whether one was
	 * removed.
	 */
	public boolean hideProgressBar(RelativeLayout rl ){
		ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
		boolean removed;
		if(pBar!=null){
			pBar.setVisibility(View.GONE);
			rl.removeView(pBar);
			removed = true;
		}else{
			removed = false;
		}
		return removed;
	}

	/**
	 * Skipped when the fragment has no activity, because the new view needs a context. Sized like
	 * the add button.
	 */
	private void showPBar(int position,RelativeLayout rl){
		ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
		if(pBar==null){
			if(getActivity()!=null){
				ProgressBar newProgressBar = new ProgressBar(getActivity());
				newProgressBar.setId(R.id.progressbarid);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.width = Constants.playImageViewWidth/3;
				lp.height = Constants.playImageViewWidth/3;
				if(mPlayWindow.getWindowNum()==1){
					lp.width = lp.width/2;
					lp.height = lp.height/2;
				}
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				newProgressBar.setLayoutParams(lp);
				rl.addView(newProgressBar);
			}
		}
	}

	/**
	 * Returns null if the lookup throws, for example when the grid has no cell at that position.
	 */
	public RelativeLayout getPlayItemViewGroup(int position){
		RelativeLayout rl = null;
		try {
			rl=(RelativeLayout) ((RelativeLayout) mPagedDragDropGrid.getChildAtPos(position)).findViewById(R.id.rl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rl;
	}
	
	/**
	 * Writes the device name and status into the cell's name view, with lastDes caching the last
	 * text per position. States 4, 7 and 0 clear the text once. An empty description leaves
	 * existing text as it is, and a missing device or null description clears it.
	 */
	public void showState(int position,String des,RelativeLayout rl,int state){
		TextView tvState = (TextView) ((ViewGroup)rl.getParent()).findViewById(R.id.device_name);
		Device device = deviceList.get(position);
		String last = lastDes.get(position);
		if(des==null||device==null){
			tvState.setText("");
		}else if(TextUtils.isEmpty(last)||!TextUtils.isEmpty(des)){
			if(state==4||
					state==7||
					state ==0){
				if(!"".equals(last)){
					tvState.setText("");
					lastDes.put(position, "");
				}
			}else{
				tvState.setText(device.getDevicename()+"  "+des);
				lastDes.put(position, des);
			}
		}
	}
	
	
	
	
	/**
	 * Passes the selected global position so the new layout keeps the same window selected.
	 */
	public void selectWindow(int num) {
		if (mPlayWindow != null) {
			int oldWindowNum = mPlayWindow.getWindowNum();
			LogUtils.i("selectWindow page = "+currentPage+";position="+(currentPage * oldWindowNum + mCurrentPos));
			mPlayWindow.setWindowNum(num, (mCurrentPos + currentPage * oldWindowNum),false,true,-1);
		}
	}
	
	
	
	/**
	 * Only in player state 1 or 6; the player is flagged to take a picture and the save folder is
	 * shown.
	 */
	public void capture() {
		if (mPC != null && (mPC.GetPlayerState() == 1 || mPC.GetPlayerState() == 6)) {
			mPC.SetSnapPicture(true);
			toast(format(getString(R.string.pic_saved), imageDir));
		}
	}
	
	/**
	 * Turns off recording on every recorder, removes its icon (after mapping the key through
	 * getGlobalPos with true), tells the user once and empties the recorder map. It does nothing
	 * when no recorder exists.
	 */
	public void stopRecord() {
		if(recorderCores.size()>0){
			for(int i =0 ;i<recorderCores.size();i++){
				int position = recorderCores.keyAt(i);
				PlayerCore recordePc = recorderCores.get(position);
				if(recordePc!=null&&recordePc.GetIsSnapVideo()){
					recordePc.SetSnapVideo(false);
					position = getGlobalPos(position,true);
					removeRecordIcon(position);
				}
			}
			toast(getString(R.string.end_record));
			operationListener.operateRecord(false);
			recorderCores.clear();
		}
	}
	
	/**
	 * Acts only while the selected player is playing or paused. Sound opens only when not asked to
	 * close and audio is currently paused; otherwise it closes. The result is stored under the
	 * selected global position.
	 */
	public void OpenOrCloseSound(boolean isClose) {
		if(mPC!=null&&mPC!=null&&(2 == mPC.PlayCoreGetCameraPlayerState() || mPC.IsPausing)){
			if((!isClose)&&mPC.GetIsVoicePause()){
				mPC.OpenAudio();
				operationListener.operateSound(true);
				audioList.put(getGlobalPos(mCurrentPos, false), true);
			}else {
				mPC.CloseAudio();
				operationListener.operateSound(false);
				audioList.put(getGlobalPos(mCurrentPos, false), false);
			}
		}
	}
	
	/**
	 * Toggles using the player's current IsPausing in player state 1 or 6, and keeps the menu
	 * button in step.
	 */
	public void pauseOrResumePlay(boolean isPause) {
		if (mPC != null && (mPC.GetPlayerState() == 1 || mPC.GetPlayerState() == 6)) {
			if (!mPC.IsPausing) {
				mPC.Pause();
				operationListener.operatePauseOrResume(true);
			} else {
				mPC.Resume();
				operationListener.operatePauseOrResume(false);
			}
		}
		
	}
	
	public void setOperationListener(
			SimpleOperationListener operationListener) {
		this.operationListener = operationListener;
	}
	
	/**
	 * Copies a parsed date string into the player's date fields; the month is Calendar's
	 * zero-based value.
	 */
	public void strToDate(Date_Time dateTime,Calendar calendar,String str){
		Date date = Utils.strToDate(str);
		calendar.setTime(date);
		dateTime.year = (short) calendar.get(Calendar.YEAR);
		dateTime.month = (short) calendar.get(Calendar.MONTH);
		dateTime.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		dateTime.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		dateTime.minute = (byte) calendar.get(Calendar.MINUTE);           
	}
	/**
	 * Search range strings from the picker, parsed by Utils.strToDate in searchRemoteFile.
	 */
	String startTime="",endTime="";
	private boolean mIsActivityResult = false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIsActivityResult = true;
		if(requestCode==PlaybackFragment.this.requestCode&&data!=null){
			startTime = data.getStringExtra("startTime");
			endTime = data.getStringExtra("endTime");
			recordType = data.getIntExtra("fileType",PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);
			if(resultCode==200){ 
				mPlayer.clearAll();
				deviceList.clear();
				if(mPlayWindow.getWindowNum()==1){
					mPlayWindow.setWindowNum(4, 0,false,true,-1);
				}
				List<Device> devicelist = (List<Device>) data.getSerializableExtra("selectedDevices");
				// Devices fill positions 0 to n-1 in picker order.
				for(int i=0;i<devicelist.size();i++){
					Device device = devicelist.get(i);
					deviceList.put(i, device);
				}
				LogUtils.i("device list size="+devicelist.size());
				Set<Integer> keys = deviceList.keySet();
				for(Integer i : keys){
					Device device = deviceList.get(i);
					searchRemoteFile(device,i);
				}
			}else if(resultCode==201){
				List<Device> result = (List<Device>) data.getSerializableExtra("selectedDevices");
				if(result.size()==0){
					return;
				}
				final Device device = result.get(0);
				int position;
				if(mPlayWindow.getWindowNum()==1){
					position = lastPosition;
				}else{
					position = mCurrentPos+currentPage*mPlayWindow.getWindowNum();
				}
				deviceList.put(position, device);
				searchRemoteFile(device,position);
			}
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return;
		}
	}

	@Override
	public void onValueChange(float value) 
	{
		
	}

	@Override
	public void onValueChangeEnd(Calendar calendar) 
	{
		Log.d(TAG, "onValueChangeEnd(), calendar:"+new SimpleDateFormat("HH:mm:ss").format(calendar.getTime()));
		int playPosition = getGlobalPos(mCurrentPos,false);
		Video video = videoList.get(playPosition);
		if(video!=null)
		{
			List<TVideoFile> files = video.getData();
			Calendar lastEndCalendar = null;
			// Nothing to seek in until the search has returned files.
			if(files==null)
			{
				return;
			}
			for(int i=0 ;i<files.size();i++)
			{
				TVideoFile tVideoFile = files.get(i);
				Calendar startCalendar = VideoUtil.getFileStartTime(tVideoFile);
				Calendar endCalendar = VideoUtil.getFileEndTime(tVideoFile);
				// Only the first file can match a time before all files; later files are reached
				// only through the gap check.
				if(i==0&&calendar.before(startCalendar))
				{
					scalePanel.setCalendar(startCalendar);
					playAndSeek(playPosition, 0, tVideoFile,video,i);
					return;
				}
				else if(lastEndCalendar!=null&&calendar.after(lastEndCalendar)&&calendar.before(startCalendar))
				{
					scalePanel.setCalendar(startCalendar);
					if(pcList != null){
						playAndSeek(playPosition, 0, tVideoFile,video,i);
						return;
					}
				}
				else if(calendar.after(startCalendar)&&calendar.before(endCalendar))
				{
					long startTime = startCalendar.getTimeInMillis();
					long targetPosition = calendar.getTimeInMillis();
					long seek = targetPosition - startTime;
					if(pcList != null){
						playAndSeek(playPosition,seek,tVideoFile,video,i);
					}
					return;
				}
				else if(i==files.size()-1)
				{
					LogUtils.i("last seek到最后一点");
					scalePanel.setCalendar(endCalendar);
					playAndSeek(playPosition, VideoUtil.GetLen(tVideoFile),tVideoFile, video, i);
					return;
				}
				else
				{
					// Remembers this file's end so the next file can test whether the time fell in
					// the gap.
					lastEndCalendar = endCalendar;
				}
			}
		}
	}

	/**
	 * 播放并跳转到指定的时间
	 * @param playPosition 当前窗口
	 * @param seek seek时间（毫秒）
	 * @param tVideoFile 跳转的文件
	 * @param video 回放文件的总列表
	 * @param position 需要播放的文件列表里位置
	 */
	public void playAndSeek(final int playPosition,final long seek, final TVideoFile tVideoFile, final Video video, final int position) 
	{
		Log.d(TAG, "onValueChangeEnd() -> playAndSeek(), fileStartTime:"+new SimpleDateFormat("HH:mm:ss").format(VideoUtil.getFileStartTime(tVideoFile).getTime()));
		PlayerCore pcCore = pcList.get(playPosition);
		if(pcCore!=null && !TextUtils.isEmpty(pcCore.DeviceNo))
		{
			if(pcCore.IsPausing){
				pcCore.Resume();
				operationListener.operatePauseOrResume(false);
			}
			if(1 == pcCore.PlayCoreGetCameraPlayerState()){
				video.setCurrentFile(tVideoFile);
				video.setTimeNeedSeekToStart(true);
			}else{
				pcCore.Play(tVideoFile);	
			}
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					video.setCurrentPos(seek);
					video.setSeek(seek);
					video.setDataIndex(position);
					video.setNeedSeekToStart(true);
				}
			}, 50);
		}
	}

	/**
	 * If the first file begins before the requested start, playback starts that far into it.
	 * Example: a requested 09:00 and a file starting 08:50 give an offset of 600000 ms.
	 */
	public void adjustStartTime(Video video,TVideoFile tVideoFile){
		Date startTime = video.getStartDateTime();
		Date fileStartTime = VideoUtil.getFileStartTime(tVideoFile).getTime();
		if(fileStartTime.before(startTime)){
			video.setCurrentPos(startTime.getTime()-fileStartTime.getTime());
			video.setSeek(startTime.getTime()-fileStartTime.getTime());
			video.setNeedSeekToStart(true);
		}
	}

	@Override
	protected void setFullScreen(boolean isFullScreen) {
		if(isFullScreen){
			titleLayout.setVisibility(View.GONE);
			if(playMode != PlayMode.Other){
				scalePanel.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			}else{
				setAlpha(scalePanel, true, false);
			}
			setAlpha(((ViewGroup) bottomMenu.getView()).getChildAt(0), true, true);
			setAbove(scalePanel, false);
		}else{
			setAlpha(scalePanel, false, false);
			setAlpha(((ViewGroup) bottomMenu.getView()).getChildAt(0), false, true);
			setAbove(scalePanel, true);
			titleLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			scalePanel.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void setAbove(View view, boolean isAbove) {
		if(isAbove){
			((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
		}else{
			((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
		}
	}
	
	@Override
	public void setAlpha(View view, boolean alpha, boolean isBottom) {
		int a = 255;
		if(alpha){
			if(isBottom){
				view.setBackgroundColor(Color.parseColor("#322D28"));
				a = 150;
			}else{
				a = 100;
			}
		}else{
			if(isBottom){
				view.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
			}else{
				view.setBackgroundColor(Color.WHITE);
			}
			a = 255;
		}
		view.getBackground().setAlpha(a);
	}
	
	/**
	 * INVISIBLE keeps the panel's space in the layout when hidden.
	 */
	public void showScalePanel(boolean isShow){
		int visibility = isShow?View.VISIBLE:View.INVISIBLE;
		scalePanel.setVisibility(visibility);
	}

	/**
	 * A double tap toggles between one window and the previous count, except in PTZ mode. A fling
	 * pages the grid only when more than one window is shown.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
		// 双击手势事件
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			LogUtils.i("onDoubleTap mCurrentPos"+mCurrentPos);
			mPC = pcList.get(getGlobalPos(mCurrentPos,false));
					if(playMode!=PlayMode.PTZ){
						if(mPlayWindow.getWindowNum()!=1){
							selectWindow(1);
						}else{
							selectWindow(lastWindowNum);
						}
					}
			    return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			LogUtils.i("onSingleTapConfirmed");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtils.i("velocityX="+velocityX);
			boolean result = true;
			if(mPlayWindow.getWindowNum()!=1){
				result = mPagedDragDropGrid.ScrollRightOrLeft(velocityX);
			}else{
				LogUtils.i("Gesture velocityX="+velocityX+";velocityY");
			}
			return result;
		}
		
	}
}
