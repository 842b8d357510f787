/*
 * Abstract base fragment for a paged grid of video windows, each backed by a PlayerCore kept in
 * pcList under its page-global position. onViewCreated prepares the snapshot and video directories
 * and starts one background worker that drains pcNeedStopList, stopping and releasing the cores
 * that addNeedStopedPc queues. Cores still recording are handled there too: recording is switched
 * off and the icon cleanup is posted back to the main thread through recorderCores. Orientation
 * changes swap the shared screen sizes in Constants, toggle fullscreen and redraw the grid. Audio,
 * recording and selection state follow mPC, the core of the selected window, which
 * changeSelectedWndBGColor assigns.
 */
package com.dorbenix.eye.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.adapter.PlayAdapter;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.ItemPosition;
import com.dorbenix.eye.entity.PlayWindow;
import com.dorbenix.eye.entity.Player;
import com.dorbenix.eye.listener.impl.SimpleOperationListener;
import com.dorbenix.eye.task.ThreadPool;
import com.dorbenix.eye.utils.DensityUtil;
import com.dorbenix.eye.utils.FileUtils;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SdCard;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.widget.CircleFlowIndicator;
import com.dorbenix.eye.widget.PTZView;
import com.dorbenix.eye.widget.photoview.PhotoViewAttacher;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGrid;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseWindowFragment extends BaseFrg implements Player.StopListener{
	
	protected LinkedHashMap<Integer, String> lastDes = new LinkedHashMap<Integer, String>();
	protected ViewGroup titleLayout ;
	protected int currentPage = 0;
	protected SimpleOperationListener mVerticalOperationListener;
	protected TextView tvSpeed;
	protected PTZView ptzView;
	/**
	 * Keys are page-global window positions (page times windows-per-page plus index); openAudio
	 * and clearMore walk these keys.
	 */
	protected LinkedHashMap<Integer, PlayerCore> pcList=new LinkedHashMap<Integer, PlayerCore>();
	protected int mCurrentPos = 0;
	protected PagedDragDropGrid mPagedDragDropGrid;
	protected CircleFlowIndicator indicator;
	protected Player mPlayer=new Player();
	/**
	 * Holds the core currently recording at each global position; the stop worker also removes
	 * entries, but only through mainHandler.
	 */
	protected SparseArray<PlayerCore> recorderCores =new SparseArray<PlayerCore>();
	protected PlayWindow mPlayWindow;
	public  enum PlayMode{PTZ,DigitalZoom,Other}
	protected PlayMode playMode=PlayMode.Other;
	protected boolean isRun = true;
	protected PlayerCore mPC;
	protected ExecutorService executorService;
	/**
	 * addCount counts every addNeedStopedPc call, paused cores included; removeCount counts only
	 * cores actually stopped and released.
	 */
	protected int addCount;
	protected int removeCount;
	/**
	 * Unbounded queue filled by addNeedStopedPc and drained by the StopPcThread worker.
	 */
	protected LinkedBlockingQueue<PlayerCore> pcNeedStopList=new LinkedBlockingQueue<PlayerCore>();
	protected boolean isAttach = false;
	protected MainActivity activity;
	protected String sdCardPath;
	protected String videoDir;
	protected String imageDir;
	public int lastPos = -1;
	public boolean isOne = true;
	protected SimpleOperationListener operationListener;
	/**
	 * Per global position, whether audio was switched on; a missing key reads as false in
	 * openAudio.
	 */
	protected SparseBooleanArray audioList = new SparseBooleanArray();
	protected ViewGroup bottomLayout;
	protected PlayAdapter mPlayAdapter;
	protected PhotoViewAttacher mAttacher;
	private Future<?> stopPcFuture;
	/**
	 * Lets the stop worker touch views and recorderCores on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a card, sdCardPath, videoDir and imageDir stay null.
		if (SdCard.getInstance().isAvailable()) {
			sdCardPath = SdCard.getInstance().getSdCardPath();
			LogUtils.i("sdcardPath=" + sdCardPath);
			videoDir =  sdCardPath + "/vEye/video/";
			imageDir =  sdCardPath + "/vEye/image/";
			FileUtils.mkdir(imageDir);
			FileUtils.mkdir(videoDir);
			SpUtil.getInstance(getActivity()).setVideoDir(videoDir);
			SpUtil.getInstance(getActivity()).setImageDir(imageDir);
		} else {
			toast(getString(R.string.no_sdcard));
		}
		ptzView = new PTZView(getActivity());
		tvSpeed= (TextView) view.findViewById(R.id.tv_speed);
		executorService = ThreadPool.getInstance().getExecutorService();
		// One stop worker per fragment; onDestroy ends it once the queued cores are stopped.
		if(stopPcFuture==null)
			stopPcFuture = executorService.submit(new StopPcThread());
		mPlayer.setListener(this);
		// setOrientation dereferences activity, so onResume relies on this having run first.
		activity = (MainActivity) getActivity();
	}
	
	public void setSpeed(int fps,int kps){
		// getString needs an attached fragment; text is only replaced when it differs, e.g. 25 fps
		// and 512 kps formatted through R.string.speed.
		if(isRun&&isAdded()){
			if(tvSpeed!=null){
				String str = getString(R.string.speed , fps,kps);
				if(!tvSpeed.getText().toString().equals(str))
					tvSpeed.setText(str);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setOrientation(getResources().getConfiguration().orientation);
	}
	
	@Override
	public void onDestroy() {
		if(stopPcFuture!=null){
			// Interrupting the worker makes its blocking take() throw, which switches stopPcPlay
			// into draining the queue with poll().
			stopPcFuture.cancel(true);
			stopPcFuture=null;
		}
		super.onDestroy();
	}
	
	public void setOrientation(int orientation) {
		lastDes.clear();
		if(activity.isMenuShowing()){
			activity.toggle();
		}
		int color = 0;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// The stored sizes are swapped only when they contradict the orientation, e.g.
			// landscape with height 1920 and width 1080.
			if (Constants.sHeight > Constants.sWidth) 
				getScreenSize();
			color = Color.WHITE;
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullScreen(true);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (Constants.sHeight < Constants.sWidth) 
				getScreenSize();
			color = Color.BLACK;
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullScreen(false);
			break;
		}
		// Orientations other than landscape or portrait leave color at 0, which is fully
		// transparent.
		if(tvSpeed!=null)
			tvSpeed.setTextColor(color);
		LogUtils.i("currentPage="+currentPage);
		mPagedDragDropGrid.restoreCurrentPage(currentPage);
		// The grid is redrawn with true only in Other mode, not during PTZ or digital zoom.
		if(isOtherMode()){
			mPagedDragDropGrid.notifyDataSetChanged(true);
		}else {
			mPagedDragDropGrid.notifyDataSetChanged(false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig.orientation);
	}

	public void getScreenSize()
	{
		// Swaps without a temporary: 1920 and 1080 become 3000, then width 1920, then height 1080.
		Constants.sHeight += Constants.sWidth;
		Constants.sWidth = Constants.sHeight - Constants.sWidth;
		Constants.sHeight -= Constants.sWidth;
	}
	
	public void openAudio(int currentPos) {
		isOne = false;
		lastPos = currentPos;
		Set<Integer> keys=pcList.keySet();
		for(Integer position:keys){
			PlayerCore pc=pcList.get(position);
			if(pc!=null){
				boolean isOpen  = audioList.get(position, false);
				// Only the given window may play sound, and only if audioList marks it open; every
				// other core is muted.
				if(position == currentPos){
					if(isOpen)
						pc.OpenAudio();
					else
						pc.CloseAudio();
				}else {
					pc.CloseAudio();
				}
			}
		}
	}

	public void correctSoundAndMicStatus() {
		if(operationListener!=null){
			// State 2 or a paused core counts as active; anything else turns sound, mic and record
			// indicators off.
			if(mPC!=null&&(mPC.PlayCoreGetCameraPlayerState()==2||mPC.IsPausing)){
				if(!mPC.GetIsVoicePause()){
					operationListener.operateSound(true);
				}else{
					operationListener.operateSound(false);
				}
				if(!mPC.GetIsPPT()){
					operationListener.operateMic(false);
				}else {
					operationListener.operateMic(true);
				}
				if(!mPC.GetIsSnapVideo()){
					// The core is no longer recording, so the icon and recorderCores entry for the
					// selected window's global position are cleared.
					removeRecordIcon(getGlobalPos(mCurrentPos,false));
					if(recorderCores.get(getGlobalPos(mCurrentPos, false))!=null){
						recorderCores.remove(getGlobalPos(mCurrentPos, false));
					}
					operationListener.operateRecord(false);
				}else {
					operationListener.operateRecord(true);
				}
			}else{
				operationListener.operateSound(false);
				operationListener.operateMic(false);
				operationListener.operateRecord(false);
			}
		}
	}
	
	public void removeRecord(int position){
		PlayerCore pcCore=pcList.get(position);
		if(pcCore!=null&&pcCore.GetIsSnapVideo()){
			removeRecordIcon(position);
			// The icon is removed whenever the core records, but recording is only stopped when
			// recorderCores also holds that position.
			if(recorderCores.get(position)!=null){
				pcCore.SetSnapVideo(false);
				recorderCores.remove(position);
			}
		}
	}
	
	public void clearMore(int counts) {
		// Iterates a snapshot of the keys; with counts 4 and keys 0 to 8, positions 4 through 8
		// are cleared.
		Integer [] key = new Integer[pcList.keySet().size()];
		pcList.keySet().toArray(key);
		for(int i=0;i<key.length;i++){
			int position = key[i];
			if(position >= counts){
				removeRecord(position);
				mPlayer.clearAtPos(position);
				LogUtils.i("clear playcore at ="+position);
			}
		}
	}
	
	private void stopPcPlay() {
		Constants.isPcNeedStop=true;
		boolean cancelled=false;
		// Before cancellation take() blocks for work; after it, the loop keeps going only until
		// poll() finds the queue empty and returns null.
		while((Constants.isPcNeedStop&&!cancelled)||pcNeedStopList.size()!=0)
		{
			try 
			{
				PlayerCore pc = cancelled?pcNeedStopList.poll():pcNeedStopList.take();
				if(pc!=null){
					// Recording is switched off before the core is stopped so the clip is ended
					// first.
					if(pc.GetIsSnapVideo()){
						pc.SetSnapVideo(false);
						// Finds the core's key by identity among recorder cores, so the recording
						// icon and entry for that window are cleared on the UI thread.
						final PlayerCore recPc = pc;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								int index=recorderCores.indexOfValue(recPc);
								if(index>=0){
									int position=recorderCores.keyAt(index);
									recorderCores.delete(position);
									removeRecordeStatusIcon(position,true);
								}
							}
						});
					}
					if(pc.PlayCoreGetCameraPlayerState()!=1){
						LogUtils.i("pc.GetIsSnapVideo() = "+pc.GetIsSnapVideo());
						pc.Stop();
						pc.Realse();
						removeCount++;
					}else{
						// 仍在连接中，放回队列稍后再停止
						pcNeedStopList.offer(pc);
						// The pause keeps a core stuck in state 1 from spinning the loop; an
						// interrupt here also sets cancelled.
						Thread.sleep(50); 
					}
					LogUtils.d("pcNeedStopList.size="+pcNeedStopList.size());
				}else {
					break;
				}
			} catch (InterruptedException e) {
				// Cancelled in onDestroy: the cores still queued are stopped, then the loop ends.
				cancelled=true;
			} catch (Exception e) {
				// Any other failure is logged and the loop moves on to the next core.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 线程 停止PlayerCore.
	 */
	public class StopPcThread implements Runnable {
		@Override
		public void run() {
			stopPcPlay();
		}
	}
	
	@Override
	public void addNeedStopedPc(PlayerCore pc) {
		addCount++;
		try {
			// Paused cores are counted but not queued, so they are not stopped here; put never
			// blocks on this unbounded queue.
			if(!pc.IsPausing)
				pcNeedStopList.put(pc);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// 切换选中窗口的背景色
	public void changeSelectedWndBGColor(int position) {
		mPC=pcList.get(position);
		// Constants.selectedPos still points at the previously selected window, which is reset to
		// the unselected color.
		int lastPosition = mPagedDragDropGrid.getPositionByPageAndIndex(Constants.selectedPos.pageIndex, Constants.selectedPos.itemIndex);
		ViewGroup lastGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(lastPosition);
		if (lastGroup != null) {
			lastGroup.setBackgroundColor(getResources().getColor(R.color.window_unselected));
		}
		try {
			ViewGroup group = ((ViewGroup)mPagedDragDropGrid.getChildAtPos(position));
			// selectedPos is updated before the highlight, so if no view exists at position the
			// exception is caught with the new selection already stored.
			Constants.selectedPos=new ItemPosition(currentPage,mCurrentPos,position);
			group.setBackgroundColor(getResources().getColor(R.color.window_selected));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract void selectSingleDevice(int pos);
	
	public void record(){
		if(mPC!=null&&(2==mPC.PlayCoreGetCameraPlayerState()||mPC.IsPausing)){
			// videotype 4 is refused with the no-H.265-recording message.
			if(4 == mPC.videotype){
				toast(getString(R.string.no_support_h265_recording));
			}else{
				if(!mPC.GetIsSnapVideo()){
					mPC.SetSnapVideo(true);
					// mCurrentPos is page-relative here, converted to a global position by passing
					// false.
					addRecordeStatusIcon(mCurrentPos,false);
				}else{
					mPC.SetSnapVideo(false);
					toast(getString(R.string.end_record));
					removeRecordeStatusIcon(mCurrentPos, false);
				}
			}
		}
	}
	
	
	public void addRecordeStatusIcon(int m,boolean isOne) {
		// The parameter shadows the isOne field; operationListener must be set.
		int pos = getGlobalPos(m, isOne);
		addRecordIcon(pos);
		recorderCores.put(pos, mPC);
		operationListener.operateRecord(true);
		LogUtils.i("preview addRecordeStatusIcon="+pos+"recorderCores.size="+recorderCores.size());
	}

	public void addRecordIcon(int pos){
		RelativeLayout rl=(RelativeLayout)((RelativeLayout)mPagedDragDropGrid.getChildAtPos(pos)).findViewById(R.id.rl);
		ImageView imageView=(ImageView) rl.findViewById(R.id.record_icon);
		// The icon is created at most once per window, with 4 dp left and 5 dp top margins, and
		// reused when already present.
		if(imageView==null){
			imageView=new ImageView(getActivity());
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int marginLeft = DensityUtil.dip2px(getActivity(),4);
			int marginTop = DensityUtil.dip2px(getActivity(),5);
			layoutParams.topMargin=marginTop;
			layoutParams.leftMargin=marginLeft;
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.live_icon_record);
			imageView.setId(R.id.record_icon);
			rl.addView(imageView);
			mPlayer.getRLArray().put(pos, rl);
		}
	}
	
	public void removeRecordIcon(int m){
		View mview=(View)mPagedDragDropGrid.getChildAtPos(m); 
		if(mview instanceof ViewGroup){
			// Expects the window's first child to be the RelativeLayout holding the icon.
			RelativeLayout rl=(RelativeLayout) ((ViewGroup)mview).getChildAt(0);
			if(rl!=null){
				ImageView iv=(ImageView) rl.findViewById(R.id.record_icon);
				if(iv!=null){
					iv.setVisibility(View.GONE);
					rl.removeView(iv);
					mPlayer.getRLArray().put(m, rl);
				}
			}
		}
	}
	
	/**
	 * 移除录像状态图标
	 */
	public void removeRecordeStatusIcon(int m,boolean isOne) {
		// The stop worker passes true, since its position is already global.
		int pos = getGlobalPos(m, isOne);
		removeRecordIcon(pos);
		operationListener.operateRecord(false);
		recorderCores.remove(pos);
		LogUtils.i("preview removeRecordeStatusIcon="+pos+"recorderCores.size="+recorderCores.size());
	}
	
	protected abstract void setFullScreen(boolean fullScreen);
	
	public void setAbove(View view,boolean isAbove){
		if(isAbove)
			((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.ABOVE,R.id.menu_layout_container);
		else
			((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.ABOVE,0);
	}
	
	 
	public void setAlpha(View view,boolean transparent,boolean floating){
		if(transparent){
			view.setBackgroundColor(Color.parseColor("#322D28"));
			// Alpha 100 of 255 gives a roughly 39 percent opaque overlay; the other branches reset
			// to fully opaque.
			view.getBackground().setAlpha(100);
		}else{
			if (floating){
				view.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
			}else{
				view.setBackgroundColor(Color.WHITE);
			}
			view.getBackground().setAlpha(255);
		}
	}
	
	public int getGlobalPos(int currentPos,boolean isOne){
		if(!isOne){
			int num=mPlayWindow.getWindowNum();
			// With 4 windows per page, page 2 and index 1 give 9; when isOne is true the position
			// is returned unchanged.
			currentPos=currentPage*num+currentPos;
		}
		return currentPos;
	};
	
	public boolean isPTZMode(){
		return playMode==PlayMode.PTZ;
	}
	
	public boolean isZoomMode(){
		return playMode==PlayMode.DigitalZoom;
	}
	
	public boolean isOtherMode(){
		return playMode==PlayMode.Other;
	}
	
	public boolean isPlaying(){
		// Only state 2 counts as playing; unlike record, a paused core does not.
		return mPC!=null&&mPC.PlayCoreGetCameraPlayerState()==2;
	}
	
}
