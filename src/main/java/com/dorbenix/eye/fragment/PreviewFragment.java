/*
 * Runs a paged grid of live video cells. It keeps two maps keyed by a global cell position (page
 * times window count plus the index in the page): mDeviceList holds the device for each cell and
 * pcList holds its player core. Page turns and window-count changes go through preparePcList and
 * onWndNumChanged. Message 564 then re-queues itself until onCompleted sets isCompleted, and
 * message 837 runs startPlay. A polling StateThread sends each core's state to the main-thread
 * handler, and handleAccordingState turns it into the add, progress or refresh overlay of the
 * cell. Gestures and menu buttons send PTZ byte commands to the selected core mPC.
 */
package com.dorbenix.eye.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.DevicesListActivity;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.adapter.PlayAdapter;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.app.SdkApi;
import com.dorbenix.eye.app.StopRunnable;
import com.dorbenix.eye.constants.ChoiceMode;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.ItemPosition;
import com.dorbenix.eye.entity.PlayWindow;
import com.dorbenix.eye.listener.WindowNumListener;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.listener.impl.SimpleOperationListener;
import com.dorbenix.eye.listener.onLayoutListener;
import com.dorbenix.eye.sqlite.DbService;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.DeviceManager;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.CircleFlowIndicator;
import com.dorbenix.eye.widget.MyImageView;
import com.dorbenix.eye.widget.PTZView;
import com.dorbenix.eye.widget.VerticalMenuLayout;
import com.dorbenix.eye.widget.photoview.PhotoViewAttacher;
import com.dorbenix.eye.widget.playwindow.DragDropGrid;
import com.dorbenix.eye.widget.playwindow.OnItemClickListener;
import com.dorbenix.eye.widget.playwindow.OnPageChangedListener;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGrid;
import com.dorbenix.eye.widget.playwindow.PlayCell;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewFragment extends BaseWindowFragment implements
        WindowNumListener,onLayoutListener,View.OnClickListener {
    /**
     * The MD_ and ACTION_ bytes go unchanged to PlayerCore.SetPtz through ExcuteCloudCommand.
     * MD_STOP ends whatever motion or lens action the previous command started, so every press or
     * scroll path must end with it.
     */
    public final byte MD_STOP = (byte) 0;
    public final byte MD_UP = (byte) 9;
    public final byte MD_DOWN = (byte) 10;
    public final byte MD_LEFT = (byte) 11;
    public final byte MD_RIGHT = (byte) 12;
    public final byte ACTION_ZOOMADD = (byte) 6;
    public final byte ACTION_ZOOMReduce = (byte) 5;
	public final byte ACTION_FOCUSADD = (byte) 7;
	public final byte ACTION_FOCUSReduce = (byte) 8;
	public final byte ACTION_Circle_Add = (byte) 13;
	public final byte ACTION_Circle_Reduce = (byte) 14;
    /**
     * When true, the next resume or single-device result clears mDeviceList and all players before
     * placing the new device. It is set through setIsAllStop and cleared once used.
     */
    public boolean mAllStop;
    /**
     * Holds one slot per global position 0 to 15. preparePcList fills a slot when it creates a
     * core there. The same runnable is handed to clearAtPos on release, and removeCallBack cancels
     * pending runs for the visible page.
     */
    private StopRunnable[] stopRunnables =new StopRunnable[16];
    private int contentId=R.id.menu_layout_container;
    /**
     * When false, the next onResume sets it back to true and returns before rebuilding the grid.
     * onActivityResult clears it because it has already rebuilt the grid itself.
     */
    private boolean isRestart=false;
    /**
     * Set by onScroll after a PTZ move is sent, so the touch-up and gesture-up paths know an
     * MD_STOP is owed.
     */
    private boolean isCloudCommondExcute=false;
    /**
     * Set while the device list activity is open, so the onPause it causes stops only recording
     * and leaves the players running.
     */
    private boolean isSelectingDev=false;
    /**
     * This must match the value checked in onActivityResult, or selections from
     * DevicesListActivity are ignored.
     */
    private final int requestCode=100;
    /**
     * Stores the window count in use before switching to one window, so backToLastWindowState can
     * go back to it. It stays -1 until the first switch to a single window.
     */
    private int lastWindowNum=-1;
    /**
     * The key is the global cell position. stopAll iterates this map on an executor thread while
     * the UI thread may change it, and a concurrent map allows that without
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<Integer, Device> mDeviceList = new ConcurrentHashMap<Integer, Device>();// 为了标记幕布，和确定加号到什么位置
    /**
     * Maps a position to the count of failed state reports. dealPlayFail reads and increments it,
     * and a playing report (state 2) deletes the entry, so the next failure starts again at zero.
     */
    private SparseIntArray reTryList = new SparseIntArray();
    /**
     * This handler is created with the fragment on the main thread. StateThread, the reconnect
     * threads and the stopAll runnable all post through it, so view changes stay on the main
     * thread.
     */
    private  Handler handler =new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // obj carries the Boolean from StateThread saying every polled core is in state 4
                // or 0. The negation of that value is pushed to both the bottom and the vertical
                // menu.
                case  1:
                    boolean isAllStop= (boolean)msg.obj;
                    if(isAllStop){
                        operationListener.operateCloseOrPlay(false);
                        mVerticalOperationListener.operateCloseOrPlay(false);
                    }else{
                        operationListener.operateCloseOrPlay(true);
                        mVerticalOperationListener.operateCloseOrPlay(true);
                    }
                   break;
                // A single state report for one position, sent as arg2, with its frame rate and
                // bit rate in the bundle. Reports are dropped while isChangeWindow is set, because
                // the cells may be rebuilding. The speed text is updated only when the report is
                // for the selected cell.
                case 0:
                                Bundle bundle=msg.getData();
                                if(!isChangeWindow){
                                int position=msg.arg2;
                                handleAccordingState(getActivity(), msg.arg1, position);
                                int globalPos=getGlobalPos(mCurrentPos, false);
                                openAudio(globalPos);
                                correctSoundAndMicStatus();
                                if(position==globalPos){
                                    int fps=bundle.getInt("fps",0);
                                    int kbps = bundle.getInt("kbps",0);
                                    setSpeed(fps, kbps);
                                }
                                }
                    break;
                // Sent by the stopAll runnable after it has queued every core for stopping. The
                // player map is cleared, devices are dropped unless canReplay is set, and the grid
                // is redrawn with the same window count only when isStop is false and the fragment
                // is still added.
                case 291:
                                         boolean canReplay = msg.getData().getBoolean("canReplay");
                                         boolean isStop=msg.getData().getBoolean("isStop");
                                         mPlayer.clearAll();
                                         if(!canReplay){
                                             mDeviceList.clear();
                                         }
                                         LogUtils.i("handler StopAllCompleted");
                                         if (!isStop&&PreviewFragment.this.isAdded()) {
                                                   mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true, false,-1);
                                        }

                    break;
                // This case re-posts itself each time it runs until onCompleted has set
                // isCompleted. It then queues 837 and resets the flag, so the next start must wait
                // for a fresh completion.
                case 564:
                    if(isCompleted){
                        handler.sendEmptyMessage(837);
                        isCompleted = false;
                    }else{
                        handler.sendEmptyMessage(564);
                    }
                    break;
                // Playback starts here, on the main thread, only after the grid cells exist,
                // because setPlayParams reads the cell's image view.
                case 837:
                    long time1=System.currentTimeMillis();
                    startPlay();
                    LogUtils.i("test spend startPlay="+(System.currentTimeMillis()-time1));
                    break;
                // Pushes the current playMode to the bottom menu. It is sent when the selected
                // core is missing or not playing in PTZ or zoom mode, and from onPause.
                case 1110:
                    operationListener.operateCloudMode(playMode);
                    break;
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Set by doubleTap so the following ACTION_UP returns early instead of snapping the page.
     */
    private boolean isDoubleTaped = false;
    private RelativeLayout mFunctionLayout;
    private LinearLayout lWindow;
    private LinearLayout lDirection;
    private VerticalMenuLayout mVerticalMenu;
    private View bottomMenuLayout;
    private View mView;
    /**
     * True while preparePcList rebuilds pcList or while a cell is being dragged. StateThread and
     * handler case 0 skip their work while it is set.
     */
    private boolean isChangeWindow=false;
    /**
     * In one-window mode each page holds one cell, so the page number equals the global position.
     * This field holds it, and it is reset to -1 when leaving one-window mode.
     */
    private int lastPosition=-1;
	/**
	 * Written by onCompleted and onPageChanged, and consumed by handler case 564.
	 */
	private boolean isCompleted=false;
	private boolean isPlay=false;
	private BottomMenuPanel bottomMenu;
	/**
	 * SINGLE means the user picked a device for one cell, so startPlay and preparePcList touch
	 * only the selected position. startPlay resets it to MULTIPLE after each run.
	 */
	private ChoiceMode mChoiceMode;
	
	
	public PreviewFragment() {
		super();

	}

	/**
	 * The order matters here. Players are cleared before the device list is refreshed, and the
	 * PlayWindow with four cells exists before setAdapter, which passes it to PlayAdapter.
	 * setListener comes last, after the grid and menus are bound in initView.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        LogUtils.i("previewcreate");
		isRestart=true;
        mView=inflater.inflate(R.layout.fragment_preview, null);
        initAppTitle(mView,getString(R.string.real_preview_menu),3);
        mPlayer.clearAll();
        updateDeviceListAndpcList();
		mPlayWindow = new PlayWindow();
		//默认为4画面
		mPlayWindow.setWindowNum(4, 0, false, true,-1);
        initView();
		bottomMenu=new BottomMenuPanel();
		// The bottom menu panel is a child fragment placed in the same container that initView
		// stores as bottomMenuLayout.
		FragmentTransaction ft=getChildFragmentManager().beginTransaction();
		ft.add(contentId, bottomMenu);
		ft.commit();
		setAdapter();
        setListener();
        return mView;
	}

	
	/**
	 * The first adapter is built with isPlay true and a page count of 1. onWndNumChanged replaces
	 * it on every real window change.
	 */
	private void setAdapter() {
		mPlayAdapter = new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid,
		             mDeviceList, mPlayer, this,true,1);
		mPagedDragDropGrid.setAdapter(mPlayAdapter);

	}


	/**
	 * All grid callbacks are wired here. mPlayWindow gets this fragment as its WindowNumListener,
	 * so later window-count changes arrive in onWndNumChanged.
	 */
	private void setListener() {
		ivMenu.setOnClickListener(this);
		ivDevice.setOnClickListener(this);
		mPlayWindow.setListener(this);
		mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(ViewGroup parent, int page, int index, int position) {
                PreviewFragment.this.itemClick(parent, page, index, position);
            }});
		mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.OnGestureDetectorListener() {

			@Override
			public void onDeleted(int position) {
				PreviewFragment.this.deleteWindow(position);
			}


			@Override
			public void onSwapPosition(int dragged, int targetGlobalPos) {
				PreviewFragment.this.swapWindow(dragged, targetGlobalPos);
			}

			// Called when a gesture ends. Any PTZ motion left running by onScroll is stopped. The
			// flag itself is cleared only by the touch listener.
			@Override
			public void up() {
				if (isCloudCommondExcute)
					ExcuteCloudCommand(MD_STOP);
			}

            // Stops state polling while a cell is dragged; onDraggedEnd turns it back on.
            @Override
            public void onDraggedStart() {
                isChangeWindow=true;

            }

			@Override
			public void onDraggedEnd() {
				isChangeWindow=false;

 			}
		});
		// In PTZ mode every event goes to the gesture detector first, and its result decides the
		// touch-up outcome. Returning true on ACTION_DOWN keeps the following events coming to
		// this listener.
		mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
			// Recomputed from currentPage on each touch-up; ACTION_MOVE only logs it.
			int oldScrollX = 0;
			boolean specialEventUsed=false ;
			private int mTouchSlop;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if(isPTZMode()){
					if(gestureScanner!=null)
					specialEventUsed = gestureScanner.onTouchEvent(event);
				}else{
					if(specialEventUsed){
						specialEventUsed=false;	
					}
				}
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					LogUtils.i("parent ontouch down currentPage="
							+ mPagedDragDropGrid.currentPage());
				 	return true;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					 
					LogUtils.i("parent ontouch up or cancel");
					if (isCloudCommondExcute) {
						ExcuteCloudCommand(MD_STOP);
						isCloudCommondExcute = false;
					}
                    if(ptzView!=null){
                        ptzView.gone();
                    }
					if(isDoubleTaped){
						isDoubleTaped=false;
						break;
					}
					// If the gesture detector used the event, or isOtherMode is false, the
					// detector's verdict is returned and no page snapping happens.
					if(specialEventUsed||!isOtherMode()){
						return specialEventUsed;
					}
                    		
					int scrollX= mPagedDragDropGrid.getScrollX();
					// The scaled touch slop is read from ViewConfiguration once, on the first
					// touch-up, and cached.
					if(playMode==PlayMode.Other){	
					if(mTouchSlop==0){
					final ViewConfiguration configuration = ViewConfiguration
							.get(getActivity());
					mTouchSlop = configuration.getScaledTouchSlop();
					}
					// The current page starts at currentPage*sWidth, and a scroll past that by at
					// least the slop moves one page. Example: sWidth 720, currentPage 1, slop 16,
					// scrollX 760 gives 760-720=40, which is at least 16, so the grid goes to the
					// next page.
					oldScrollX=currentPage*Constants.sWidth;
					int page=mPagedDragDropGrid.currentPage();
					if (scrollX-oldScrollX >= mTouchSlop) {
						page++;
					} else if (oldScrollX-scrollX >= mTouchSlop) {
						page--;
					}  
					mPagedDragDropGrid.scrollToPage(page, true);}
					return true;
				case MotionEvent.ACTION_MOVE:
					LogUtils.i("parent ontouch move scrollX = " + oldScrollX);
					break;

				default:
					break;
				}
				return false;
			}
		});
		// On a page turn the selection moves to the first cell of the new page. Cores are rebuilt
		// for the cells up to the end of that page and pending stops there are cancelled.
		// isCompleted is set before sending 564, so 837 and startPlay follow at once.
		mPagedDragDropGrid.setOnPageChangedListener(new OnPageChangedListener() {  
			@Override
			public void onPageChanged(PagedDragDropGrid sender,
					int newPageNumber, int oldPageNumber) {
				indicator.setCurrentPage(newPageNumber);
				int windowNum=mPlayWindow.getWindowNum();
				// With one window per page, the new page number is the global position now shown.
				if(windowNum==1){
					lastPosition=newPageNumber;
				}
				currentPage = newPageNumber;
				LogUtils.i("onPageChanged page="+currentPage+"lastPosition="+lastPosition);
				mCurrentPos=0;
				changeSelectedWndBGColor(currentPage*windowNum);
				preparePcList(windowNum, true);
                removeCallBack(windowNum);
                isCompleted=true;
                isPlay=true;
                handler.sendEmptyMessage(564);
				
			}
		});
	}

	/**
	 * Drops devices whose parent device's name is no longer in DeviceManager.dlist. Entries with
	 * no parent id, or whose parent is not in deviceMap, are kept. If "devicelist" is in the
	 * arguments, it then replaces the map and makes sure each index has a PlayerCore.
	 */
	private void updateDeviceListAndpcList() {
		Integer[] values = new Integer[mDeviceList.keySet().size()];
		  mDeviceList.keySet().toArray(values);
		  Arrays.sort(values);
		    Device dev;
		  Device parent;
		  String name; 
		  boolean isContain;
		  boolean hasDelete=false;
		  // The keys are sorted first, so devices are checked in cell order.
		  for (Integer position : values) {
			   dev=mDeviceList.get(position);
			   if(dev==null){
				   continue;
			   }
			   if(dev.getParentDevId()==null){
				   continue;
			   }
			  parent=AndroidApplication.deviceMap.get(dev.getParentDevId());  
			  if(parent==null){
				   continue;
			   }
			 name=parent.getDevicename();
			 isContain=false;
			 for (Device device : DeviceManager.dlist) {
				if(device.getDevicename().equals(name)){
					isContain=true;
					break;
				}
			}
			 if(!isContain){
				mDeviceList.remove(position);
				hasDelete=true;
			 }
		  }
		  // After a removal the remaining keys are renumbered 0 to n-1 in keySet iteration order.
		  // For example, three survivors at keys 0, 2 and 5 end up under keys 0, 1 and 2.
		  if(hasDelete){
			  Set<Integer> keys = mDeviceList.keySet();
			  ConcurrentHashMap<Integer, Device> tempDevList = new ConcurrentHashMap<Integer, Device>();  
				for (Integer position : keys) {
					tempDevList.put(tempDevList.size(), mDeviceList.get(position));
				}
				mDeviceList=tempDevList;
		  }
		
		   Bundle bundle = getArguments();
			if(bundle!=null){
			List<Device> devicelist = (List<Device>)bundle.getSerializable("devicelist");
			if (devicelist!=null) {
				for (int i=0;i<devicelist.size();i++) {
					// The map is cleared only when the first element arrives, so an empty argument
					// list leaves the current devices in place.
					if(i == 0) {
						mDeviceList.clear();
					}
					Device device = devicelist.get(i);
					mDeviceList.put(i, device);
					// An existing core at index i is reused, and one is created only where none
					// exists.
					pcList=mPlayer.getPlayer();
					PlayerCore pc = pcList.get(i);
					if(pc==null){
						pcList.put(i, new PlayerCore(getActivity()));
					}
				}
			}
			}
			// The arguments are cleared so a recreated view does not apply the same device list
			// again.
			if(bundle!=null){
				bundle.clear();
			}
	}

	/**
	 * On a local login the device list is reloaded from the SDK. When it comes back empty, one
	 * demo device is added through DeviceHelper, and a failure there is ignored.
	 */
	@Override
    public void onStart() {
            super.onStart();
            AndroidApplication ua = AndroidApplication.getInstance();
            PlayerClient pc = ua.getPc();
			if(SpUtil.getInstance(getActivity()).isLocalLogin()){
			DeviceManager.dlist = SdkApi.GetDevList(pc,0, null,true);
			// The demo device is added only when the SDK reports no devices at all.
			if (DeviceManager.dlist.size() == 0) {
				Device bean = new Device(false, null, "Demo",
						"203.0.113.10", 5813, 1009, 4,
						"admin", "", 1);
				DeviceHelper.getInstance().addDevice(bean, new LoadListenerImpl(
						getActivity()) {

					@Override
					public void onSuccess(Object result) {

						super.onSuccess(result);
					}
					@Override
					public void onFail() {
					}

				}, getActivity(),1);

			}
			}
    }
    
	/**
	 * Created in initView; the touch listener still checks it for null before use.
	 */
	private GestureDetector gestureScanner;

	/**
	 * Stores the layout that setFullScreen uses as bottomLayout and whose first child it restyles.
	 */
	public void setBottomLayout(RelativeLayout topLayout) {
		this.bottomLayout = topLayout;
	}

	public void setFunctionLayout(RelativeLayout functionLayout) {
		this.mFunctionLayout = functionLayout;
	}

	public void setWindowLayout(LinearLayout windowLayout) {
		this.lWindow = windowLayout;
	}

	public void setDirectionLayout(LinearLayout directionLayout) {
		this.lDirection = directionLayout;
	}

    /**
     * Must run after mView is inflated. It binds the vertical menu and its operation listener, the
     * grid, the page indicator and the double-tap and scroll gesture detector.
     */
    private void initView()
    {
    	mVerticalMenu=(VerticalMenuLayout)mView.findViewById(R.id.menu_vertical);
		mVerticalOperationListener=mVerticalMenu.getOperationListener();
		mVerticalMenu.attachFragment(this);
		titleLayout=(ViewGroup) mView.findViewById(R.id.include_app_title);
		bottomMenuLayout = mView.findViewById(contentId);
        mPagedDragDropGrid=(PagedDragDropGrid) mView.findViewById(R.id.gv_windows);
    	gestureScanner = new GestureDetector(getActivity(), new MySimpleGesture());
    	mPagedDragDropGrid.setGestrureScanner(gestureScanner);
    	indicator = (CircleFlowIndicator) mView.findViewById(R.id.indicator);
    }

    /**
     * Turns single-pointer scrolls into PTZ moves, flings into page turns, and double taps into
     * switching between one window and the previous window count.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
    	private int downX, downY;

    	@Override
    	public boolean onDoubleTap(MotionEvent event) {
    		doubleTap(event);
    		return true;
    	}

    	/**
    	 * Only single-pointer scrolls in PTZ mode are handled here. The larger axis chooses the
    	 * direction. distanceX is the previous minus the current position, so a value of 0 or less
    	 * means the finger moved right.
    	 */
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
    		LogUtils.i("distanceX="+distanceX+";distanceY="+distanceY);
    		if(e1.getPointerCount() !=1 || playMode!=PlayMode.PTZ)
    			return super.onScroll(e1, e2, distanceX, distanceY);
            // Example: distanceX -12 and distanceY 5. The horizontal size 12 is at least 5 and the
            // value is 0 or less, so MD_RIGHT is sent and only the right arrow animates.
            if(Math.abs(distanceX)>=Math.abs(distanceY)){
            	if(distanceX <= 0){
                   	ExcuteCloudCommand(MD_RIGHT);
                   	ptzView.startAnim(PTZView.Type.Right);
                   	ptzView.stopAnim(PTZView.Type.Top);
                   	ptzView.stopAnim(PTZView.Type.Left);
                   	ptzView.stopAnim(PTZView.Type.Bottom);
                   	
                }else{
                	ExcuteCloudCommand(MD_LEFT);
                	ptzView.startAnim(PTZView.Type.Left);
                   	ptzView.stopAnim(PTZView.Type.Top);
                   	ptzView.stopAnim(PTZView.Type.Right);
                   	ptzView.stopAnim(PTZView.Type.Bottom);
                }
            }else {
            	if(distanceY <= 0){
            		 ExcuteCloudCommand(MD_DOWN);
            		 ptzView.startAnim(PTZView.Type.Bottom);
                   	 ptzView.stopAnim(PTZView.Type.Top);
                   	 ptzView.stopAnim(PTZView.Type.Left);
                   	 ptzView.stopAnim(PTZView.Type.Right);
                }
                else{
                 ExcuteCloudCommand(MD_UP);
                 ptzView.startAnim(PTZView.Type.Top);
              	 ptzView.stopAnim(PTZView.Type.Bottom);
              	 ptzView.stopAnim(PTZView.Type.Left);
              	 ptzView.stopAnim(PTZView.Type.Right);
                }
            }
            // Each scroll callback sends the move command again. This flag makes the touch-up send
            // MD_STOP.
            isCloudCommondExcute = true;
    		return true;
    	}

    	/**
    	 * With one window the fling is consumed without paging. Otherwise the grid decides from
    	 * velocityX whether it scrolls to another page.
    	 */
    	@Override
    	public boolean onFling(MotionEvent evt1, MotionEvent evt2, float velocityX, float velocityY) {
    		LogUtils.i("velocityX="+velocityX);
    		boolean isConsumed=true;
				 if(mPlayWindow.getWindowNum()==1){
					 LogUtils.i("Gesture velocityX="+velocityX+";velocityY");
				 }else{
					  isConsumed=mPagedDragDropGrid.ScrollRightOrLeft(velocityX);
				 }
				 return isConsumed;
    	}

    	@Override
    	public boolean onSingleTapConfirmed(MotionEvent e) {
    		LogUtils.i("onSingleTapConfirmed");

    		return true;
    	}
    	/**
    	 * Runs only when the selected global position is below 16. Outside PTZ mode it asks both
    	 * menus for one window, or, when already in one window, for lastWindowNum.
    	 */
    	public void doubleTap(MotionEvent event) {
            downX = (int) event.getX();
			downY = (int) event.getY();
			LogUtils.i("onDoubleTap mCurrentPos" + mCurrentPos);
			// Positions of 16 and above have no player slot, so the tap is ignored.
			if(getGlobalPos(mCurrentPos, false)<16){
				mPC = pcList.get(getGlobalPos(mCurrentPos, false));
				if(playMode!=PlayMode.PTZ){
					if(mPlayWindow.getWindowNum()!=1){
						 operationListener.operateWhichCheck(1);
						 mVerticalOperationListener.operateWhichCheck(1);
						 }else{
							 backToLastWindowState();
						 }
				}
							
				isDoubleTaped=true;
			}
			}
    }

	/**
	 * Cancels queued StopRunnables for the visible page only. The index is currentPage*windowNum+i
	 * and the loop stops at 16. Example: page 3 with 4 windows covers 12 to 15, while page 4 would
	 * start at 16 and cancel nothing.
	 */
	private void removeCallBack(int windowNum){
		
		for(int i=0;i<windowNum;i++){
			
				int index=currentPage*windowNum+i;
				if(index>=16){
					break;
				}
				StopRunnable stopRunnable = stopRunnables[index];
				if(stopRunnable!=null&&stopRunnable.isRunning){
				Log.d("removeCallbacks", "removeCallbacks:"+(currentPage*windowNum+i));
				mPlayer.handler.removeCallbacks(stopRunnable);
				stopRunnable.isRunning = false;
 			}
		}
	}
	/**
	 * index is the cell's place on the page and position is its global position. The delete popup
	 * is allowed only for a core that exists, is not in state 4 and has a DeviceNo. The menu
	 * buttons are synced only when the clicked cell differs from Constants.selectedPos.
	 */
	protected void itemClick(ViewGroup parent, int page, int index, int position) {
        this.mCurrentPos = index;
        // Positions of 16 and above have no core slot, so only mCurrentPos changes.
        if(position >= 16){
            return;
        }
        mPC = pcList.get(position);
        if(mPC==null){
        setSpeed(0, 0);	
        }
		// State 4 is the stopped state in handleAccordingState.
		if (mPC!=null&&mPC.PlayCoreGetCameraPlayerState()!=4){
			if(!TextUtils.isEmpty(mPC.DeviceNo)){
			mPagedDragDropGrid.setIsPopDeleteView(true);
			}else{
				mPagedDragDropGrid.setIsPopDeleteView(false);
			}
		}else{
			mPagedDragDropGrid.setIsPopDeleteView(false);
		}
        // Selecting the same cell again skips the background and button updates below.
        ItemPosition newItemPos = new ItemPosition(page, index, position);
        if(!Constants.selectedPos.equals(newItemPos)){
            changeSelectedWndBGColor(position);
            Device dev = mDeviceList.get(position);
            // With no core, or a device marked stopped, sound, mic and record all show off.
            // Otherwise each button mirrors the core's own flag.
            if(mPC==null||(dev!=null&&dev.isStop())){
            	operationListener.operateSound(false);
            	operationListener.operateMic(false);
            	operationListener.operateRecord(false);
            }else {
            	if(mPC!=null){
            		if(mPC.GetIsVoicePause()){
            			operationListener.operateSound(false);	
            		}else{
            			operationListener.operateSound(true);	
            		}
            		if(mPC.GetIsPPT()){
            			operationListener.operateMic(true);	
            		}else{
            			operationListener.operateMic(false);	
            		}
            		if(mPC.GetIsSnapVideo()){
            			operationListener.operateRecord(true);
            		}else{
            			operationListener.operateRecord(false);
            		}
            		
            	}
            	
			}
        	
        }
	}

	/**
	 * Recording is stopped before the core is released so the recording icon is removed. The
	 * device is marked stopped so startPlay and dealPlayFail skip it. The keep-screen-on flag is
	 * dropped once no player is left.
	 */
	protected void deleteWindow(int position) {
		PlayerCore recordePc=recorderCores.get(position);
		if(recordePc!=null&&recordePc.GetIsSnapVideo()){
			LogUtils.i("preview deletepos="+position);
			 recordePc.SetSnapVideo(false);
			 removeRecordeStatusIcon(position, true);
		}
		// Marking the device as stopped keeps dealPlayFail from starting a reconnect for this
		// cell.
		setDeviceStop(position, true);
         mPlayer.clearAtPos(position);
         RelativeLayout rl=getPlayItemViewGroup(position);
         dealStop(rl,position);
 	   setSpeed(0, 0);
 	   // The keep-screen-on flag is dropped only when the player map is empty after this release.
 	   if(mPlayer.getPlayer().size()==0){
 		  getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 	   }
	
	}


	/**
	 * mPlayer swaps the cores, and every map keyed by position is swapped too, so devices,
	 * recorder cores and audio flags stay matched to their cells. When one side has no entry, the
	 * other side's key is removed rather than set to null.
	 */
	protected void swapWindow(int dragged, int targetGlobalPos) {
	    mPlayer.swap(dragged, targetGlobalPos);
	    int windowNum=mPlayWindow.getWindowNum();
		LogUtils.i("dragged=" + dragged + ";target = " + targetGlobalPos
				+ "mCurrentPos=" + mCurrentPos + "currentPage" + currentPage
				+ "windowNum=" + windowNum);
		// The selection follows the dragged cell. Example: target 6, page 1 and 4 windows give
		// mCurrentPos 6-4=2.
		mCurrentPos = targetGlobalPos - currentPage * windowNum;
		Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos,
				targetGlobalPos);
		// ConcurrentHashMap rejects null values, which is why a missing entry leads to remove
		// instead of put.
		Device device=mDeviceList.get(dragged);
		Device targetDevice=mDeviceList.get(targetGlobalPos);
		if(targetDevice!=null){
		mDeviceList.put(dragged, targetDevice);
		}else{
			mDeviceList.remove(dragged);
		}
		
		if(device!=null){
		mDeviceList.put(targetGlobalPos, device);
		}else{
			mDeviceList.remove(targetGlobalPos);
		}
		// There are four cases: both recording swap; only the target records, so it moves to
		// dragged; only dragged records, so it moves to the target; neither records, so nothing
		// changes.
		if(recorderCores.size()>0){
			PlayerCore draggedPc=recorderCores.get(dragged);
			PlayerCore targetPc=recorderCores.get(targetGlobalPos);
			if(targetPc!=null){
				if(draggedPc!=null){
					recorderCores.put(targetGlobalPos,draggedPc);
					recorderCores.put(dragged, targetPc);
				}else{
					recorderCores.remove(targetGlobalPos);
					recorderCores.put(dragged, targetPc);
				}
			}else{
				if(draggedPc!=null){
					recorderCores.put(targetGlobalPos,draggedPc);
					recorderCores.remove(dragged);
				}
			}
		}
		
		// Positions with no audio entry count as false, so after the swap both keys exist
		// explicitly.
		boolean draggedAudio=audioList.get(dragged, false);
		boolean targeAudio=audioList.get(targetGlobalPos, false);
		audioList.put(dragged, targeAudio);
		audioList.put(targetGlobalPos, draggedAudio);
		mPagedDragDropGrid.notifyDataSetChanged(true);
	}

	/**
	 * Full screen shows the vertical menu, hides the title and collapses the function layout. The
	 * bottom bar becomes clear and its menu gets a dark tint at alpha 100 of 255. Leaving full
	 * screen restores these and resets the function layout to second_menu_height.
	 */
	@Override
	public void setFullScreen(boolean isFullScreen) {
         // bottomLayout must be set through setBottomLayout before this call, and its first child
         // must be a RelativeLayout.
         RelativeLayout menuLayout=(RelativeLayout) bottomLayout.getChildAt(0);
		if (isFullScreen) {
			mVerticalMenu.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			setAlpha(bottomLayout, true, true);
			// The alpha is applied to the background drawable only, so the child views stay fully
			// opaque.
			bottomLayout.getBackground().setAlpha(0);
			menuLayout.setBackgroundColor(Color.parseColor("#322D28"));
			menuLayout.getBackground().setAlpha(100);
			mFunctionLayout.setBackgroundColor(Color.TRANSPARENT);
			 setAbove(tvSpeed, false);
			 setAbove(indicator, false);
			 ((RelativeLayout.LayoutParams)mFunctionLayout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
             mFunctionLayout.setVisibility(View.GONE);
			 bottomMenu.dimissPopupWindow();
			
		} else {
			// The open popup of whichever menu is being hidden is dismissed, so it does not float
			// over the new layout.
			bottomMenuLayout.setVisibility(View.VISIBLE);
			mFunctionLayout.setVisibility(View.VISIBLE);
			mVerticalMenu.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			tvSpeed.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			setAlpha(bottomLayout, false, true);
			setAlpha(mFunctionLayout, false, false);
			menuLayout.setBackgroundColor(Color.TRANSPARENT);
			setAbove(tvSpeed, true);
			setAbove(indicator, true);
			
			RelativeLayout.LayoutParams fParams=(RelativeLayout.LayoutParams)mFunctionLayout.getLayoutParams();
			fParams.height=getResources().getDimensionPixelOffset(R.dimen.second_menu_height);
            mVerticalMenu.dimissPopupWindow();
            }
	}


	/**
	 * Called for press and release of the lens buttons. A release (isEnd) sends MD_STOP and shows
	 * the white icon, a press sends the action and shows the pressed icon. Views with other ids
	 * are ignored.
	 */
	public void excuteCommand(View view,boolean isEnd) {
		switch (view.getId()) {
		case R.id.add_aperture:
			if(isEnd){   
				ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_white, MD_STOP);
			}else {
				ExcuteCloudCommand(view, R.drawable.live_btn_largaperture_pre, ACTION_Circle_Add);
			}

			break;
		case R.id.reduce_aperture:
			if(isEnd){   
				ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_white,MD_STOP);
			}else {
				ExcuteCloudCommand(view, R.drawable.live_btn_samallaperture_pre, ACTION_Circle_Reduce);
			}  
			break;
		case R.id.add_focal_length:
			if(isEnd){   
				ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_white,MD_STOP);
			}else {
				ExcuteCloudCommand(view, R.drawable.live_btn_largefocallength_pre,  ACTION_ZOOMADD);
			}  
			break;
		case R.id.reduce_focal_length:
			if(isEnd){   
				ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_white, MD_STOP);
			}else {
				ExcuteCloudCommand(view, R.drawable.live_btn_smallfocallength_pre,  ACTION_ZOOMReduce);
			}   
			break;
		case R.id.add_focus:
			if(isEnd){    
				ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_white, MD_STOP);
			}else {  
				ExcuteCloudCommand(view, R.drawable.live_btn_farfocus_pre,  ACTION_FOCUSReduce);
			} 
			break;
		case R.id.reduce_focus: 
			if(isEnd){       
				ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_white, MD_STOP);
			}else {   
				ExcuteCloudCommand(view, R.drawable.live_btn_nearfocus_pre,  ACTION_FOCUSADD);
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a PTZ command to the selected player using the configured step length.
	 * 
	 * @param command
	 */
	public void ExcuteCloudCommand(byte command) {
		// Does nothing when no core is selected or GetPlayerState is not 1. The step length is
		// read from preferences on every call.
		if (mPC == null || mPC.GetPlayerState() != 1)
			return;
		int stepLength = SpUtil.getInstance(getActivity()).getCloudStep();
		mPC.SetPtz(command, stepLength);
		LogUtils.i("发送云台命令：" + command);
	}

	/**
	 * The icon changes even when the command itself is dropped by the state check.
	 */
	public void ExcuteCloudCommand(View view, int resId,
			byte command) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageResource(resId);
		}
		ExcuteCloudCommand(command);

	}

	/**
	 * Sends lastWindowNum to both menus exactly as stored, including -1 when no single-window
	 * switch has happened yet.
	 */
	public void backToLastWindowState(){

		operationListener.operateWhichCheck(lastWindowNum);
		mVerticalOperationListener.operateWhichCheck(lastWindowNum);
	}
	/**
	 * Sets the flag only. The PTZ overlay is put into the selected cell the next time onCompleted
	 * runs.
	 */
	public void attachPTZView() {
		isAttach = true;
	}

	/**
	 * Removes the overlay from the currently selected cell, which must exist in the grid.
	 */
	public void dettachPTZView() {
		isAttach = false;
		ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid
				.getChildAtPos(getGlobalPos(mCurrentPos, false));
		llGroup.removeView(ptzView);
	}
	
	/**
	 * Multiple selection starts from the first page. The current device map is passed so the list
	 * can show what is already placed. The result arrives in onActivityResult, and isSelectingDev
	 * keeps the onPause it causes from stopping playback.
	 */
	public void selectDevice(ChoiceMode mode){
		if(mode==ChoiceMode.MULTIPLE){
			restoreFirstPage();
		}
		mChoiceMode=mode;
		Intent intent = new Intent(getActivity(), DevicesListActivity.class);
		intent.putExtra("choiceMode", mode);
		intent.putExtra("selectDevs", mDeviceList);
		startActivityForResult(intent, requestCode);
		isSelectingDev=true;
	}
	
	/**
	 * A device can be chosen only for an empty cell, or one whose core is in state 4 or 0. Any
	 * device and player left there are removed first so the new choice starts clean.
	 */
	@Override
	public void selectSingleDevice(int currentPos){
		mCurrentPos=currentPos;
		int globalPos=getGlobalPos(currentPos, false);
		changeSelectedWndBGColor(globalPos);
		int state=0;
		PlayerCore pc=pcList.get(globalPos);
		if(pc!=null){
		     state=pc.PlayCoreGetCameraPlayerState();
		     LogUtils.i("playstate="+state);
		}
		// A missing core counts as state 0, so an empty cell always opens the picker.
		if(pc==null||state==4||state==0){
			Device dev=mDeviceList.get(globalPos);
			if(dev!=null){
				mPlayer.clearPlayerAtPos(globalPos);
				mDeviceList.remove(globalPos);
			}
			selectDevice(ChoiceMode.SINGLE);
		}
	}

	/**
	 * Maps a core state code to a label and an overlay for the cell at position. It returns null
	 * without changes when the cell view is missing, and a fixed text when the context is null.
	 * The default text is connect_fail, which unlisted codes also show.
	 */
	public String handleAccordingState(Context con, int state,int position) {
		String des = null;

		 if (con == null) {
			 des = "con==null";
		 } else {
            LogUtils.d("GetDescription:" + state + "position = "+position);
			des = con.getString(R.string.connect_fail);
			 RelativeLayout rl=getPlayItemViewGroup(position);
			 if(rl==null){
				 return null;
			 }
			 			switch (state) {
			  // These rejection and password codes show the refresh button but never start an
			  // automatic reconnect.
			  case -111:
			   des = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			   dealPlayFailWithoutReConnect(rl,position);
			   break;
			  case -102:
			   des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			   dealPlayFailWithoutReConnect(rl,position);
			   break;
			  case -101:
			   des = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			   dealPlayFailWithoutReConnect(rl,position);
			   break;
			  // Network error, state 3 and any unlisted code go through dealPlayFail, which may
			  // reconnect.
			  case -9:
			   des = con.getString(R.string.networkerro);
			   dealPlayFail(rl,position);
			   break;
			 case 0:
				des = con.getString(R.string.ready);
				dealReady(rl,position);
				break;
			 case 1:
				des = con.getString(R.string.connecting);
				dealConnecting(rl,position);
				break;
			 // A playing report clears the retry count, so a later failure reconnects at once
			 // again.
			 case 2:
				  reTryList.delete(position);
				des = con.getString(R.string.playing);
				hiddenAddButton(rl);
				hiddenPBar(rl);
				hiddenRefreshButton(rl,position);
				break;
			 case 3:
				des = con.getString(R.string.connect_fail);
				dealPlayFail(rl,position);
				break;
			 case 4:
				des = con.getString(R.string.stop);
				dealStop(rl,position);
				break;
			 // State 7 passes a null description, so showState writes a blank label.
			 case 7:
				 des=null;
				break;	
			 default:
				 dealPlayFail(rl,position);
				 break;  
			 }
			 // The label is updated after the overlay for every handled state.
			 showState(position, des, rl, state);
		 }
		return des;
	}
	/**
	 * For a ready cell the recording icon is removed if this position was recording. The add
	 * button is shown and the progress and refresh overlays are removed.
	 */
	public void dealReady(RelativeLayout rl,int position) {
		if (recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
			 removeRecordeStatusIcon(position, false);
	   }
		showAddButton(position,rl);
	   hiddenPBar(rl);
	   hiddenRefreshButton(rl,position);
	}
	
	/**
	 * Clears the cell to a black background and shows the add button. If the preview image view is
	 * missing, only the recording icon is handled.
	 */
	public void dealStop(RelativeLayout rl,int position) {
		if (recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
		    removeRecordeStatusIcon(position, true);
		}
		ImageView mPreViewImage = (ImageView) rl.findViewById(R.id.preview_image_id);
		if (mPreViewImage != null) {
			mPreViewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mPreViewImage.setBackgroundColor(getResources().getColor(R.color.black));
			mPreViewImage.setImageBitmap(null);
			showAddButton(position,rl);
			hiddenPBar(rl);
			hiddenRefreshButton(rl,position);
		}

	}
	/**
	 * Each failing report increments the count, but only for a device not marked stopped.
	 * Reconnects run at counts 0, 10, 40 and 120. With StateThread reporting about every 500 ms,
	 * that is roughly right away, then about 5, 20 and 60 seconds later. After 120 there are no
	 * more attempts.
	 */
	public void dealPlayFail(RelativeLayout rl,int position) {
		if (recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
		  removeRecordeStatusIcon(position,false);
	   }
	   hiddenPBar(rl);
	   hiddenAddButton(rl);
	   showRefreshButton(rl,position);
       // A missing entry reads as 0, so the first failure reconnects at once.
       int retryCount=reTryList.get(position, 0);
       PlayerCore pc = pcList.get(position);
       LogUtils.d("position="+position+";retryCount="+retryCount);
	   Device device=mDeviceList.get(position);
       if(device != null&&!device.isStop())
	   {
	     	// A reconnect needs an existing core; without one only the count advances.
	     	if( pc != null&&(retryCount == 0||retryCount==10||retryCount==40||retryCount==120))
	    	{
	    		 startReConnectThread(position, handler, pc, device);   		
	    	}
	    	retryCount++;
	    	reTryList.put(position, retryCount);
		}
	}
	/**
	 * pc.Stop runs on a new thread, away from the main thread. The restart is posted back through
	 * handler, and it is skipped if the fragment has lost its activity by then.
	 */
	public void startReConnectThread(final int position,final Handler handler,
			final PlayerCore pc, final Device device) {
		new Thread() {
			@Override
			public void run() {
				Log.d("setPlayParams", position+"画面先停止连接,  再重新播放");
				// The core is stopped before setPlayParams re-initializes it with the same device.
				pc.Stop();
				handler.post(new Runnable() {
					public void run() {
						if(getActivity()!=null){
						Log.d("setPlayParams", position+"画面重新连接");
						setPlayParams(position, pc, device);
						}
					}
				});
				super.run();
			}
		}.start();
	}
	/**
	 * Shows the refresh button without touching reTryList, so only a manual tap starts this cell
	 * again.
	 */
	public void dealPlayFailWithoutReConnect(RelativeLayout rl,int position) {
		if (recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
		  removeRecordeStatusIcon(position,false);
	   }
	   hiddenPBar(rl);
	   hiddenAddButton(rl);
	   showRefreshButton(rl,position);
		if (recorderCores.indexOfKey(getGlobalPos(position, false))>=0){
		  removeRecordeStatusIcon(position,false);
	   }
	}
	/**
	 * Shows only the spinner, with the refresh and add overlays removed.
	 */
	public void dealConnecting(RelativeLayout rl,int position) {
		hiddenRefreshButton(rl,position);
		showPBar(position,rl);
		hiddenAddButton(rl);
	}
	/**
	 * The overlay is removed from the cell, not just hidden, so the next show call builds a new
	 * one. The return value tells whether one was there.
	 */
	public boolean hiddenAddButton(RelativeLayout rl) {
	   ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
	   if (btAdd != null) {
		btAdd.setVisibility(View.GONE);
		rl.removeView(btAdd);
		return true;
	   }
	   return false;
	}
	/**
	 * The button is built only if the cell has none. Its size is a third of playImageViewWidth,
	 * halved in one-window mode. Example: a width of 600 gives 200 pixels, or 100 with one window.
	 */
	public void showAddButton(final int position,RelativeLayout rl) {
		ImageView btAdd = (ImageView) rl.findViewById(R.id.adddeviceid);
		if (btAdd == null) {
			btAdd = new ImageView(getActivity());
		   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		   // Integer division, so the size is rounded down.
		   lp.width=Constants.playImageViewWidth / 3;
		   lp.height = Constants.playImageViewWidth / 3;
		   if(mPlayWindow.getWindowNum()==1){
			   lp.width = lp.width/2;
			   lp.height=lp.height/2;
		   }
		   lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		   btAdd.setId(R.id.adddeviceid);
		   btAdd.setImageResource(R.drawable.selector_btn_addcam2);
		   btAdd.setLayoutParams(lp);
		   btAdd.setTag(position);
		   btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the global position, and the page-relative index is rebuilt from
				// it. Example: tag 9 with 4 windows on page 2 gives 9-8=1.
				int position = (Integer) v.getTag();
				selectSingleDevice(position-mPlayWindow.getWindowNum()*currentPage);
			}
		     });
		rl.addView(btAdd);
	   }
	}  
	/**
	 * A missing entry reads as -1, so only counts from 0 to 120 inclusive count as retrying.
	 */
	private boolean isRetrying(int index){
		int count=reTryList.get(index,-1);
		return count>=0&&count<=120;
	}
	
	public boolean hiddenRefreshButton(RelativeLayout rl,int position) {
		ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
		if (ivRefresh != null) {
			ivRefresh.setVisibility(View.GONE);
			rl.removeView(ivRefresh);
			return true;
		}
			return false;
	}

	/**
	 * Built only when absent, with the same size rule as the add button. The preview is blacked
	 * out when the button is first added. A tap restarts the core stored for the tagged position,
	 * if one exists.
	 */
	private void showRefreshButton(RelativeLayout rl,final int position) {
		ImageView ivRefresh = (ImageView) rl.findViewById(R.id.refreshid);
		if (ivRefresh == null){
			ivRefresh=new ImageView(getActivity());
			ivRefresh.setId(R.id.refreshid);
			
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.width=Constants.playImageViewWidth/3;
			lp.height=Constants.playImageViewWidth/3;
			if(mPlayWindow.getWindowNum()==1){
				   lp.width = lp.width/2;
				   lp.height=lp.height/2;
			   }
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
			ivRefresh.setLayoutParams(lp);
			ivRefresh.setImageResource(R.drawable.live_btn_reflash);
			ivRefresh.setTag(position);
			ImageView ivPreview = (ImageView) rl.findViewById(R.id.preview_image_id);
			if(ivPreview!=null){
				ivPreview.setImageResource(R.color.black);
			}
			ivRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The position is read from the tag when clicked, so it is the one fixed when
					// the button was created.
					int pos=(Integer) v.getTag();
					PlayerCore pc = pcList.get(pos);
					if(pc!=null){
						pc.Play();
					}
				}
			});
			rl.addView(ivRefresh);
		}
	}

	public boolean hiddenPBar(RelativeLayout rl) { 
		ProgressBar pBar = (ProgressBar) rl.findViewById(R.id.progressbarid);
		if (pBar != null) {
		   pBar.setVisibility(View.GONE);
		   rl.removeView(pBar);
		   return true;
		}
		   return false;
	}
	 
    /**
     * Unlike the other overlay helpers, this one accepts a null cell and does nothing.
     */
    private void showPBar(int position,RelativeLayout rl) {
		if(rl!=null){
			ProgressBar pBar=(ProgressBar) rl.findViewById(R.id.progressbarid);
			if(pBar==null){
				pBar = new ProgressBar(getActivity());
				pBar.setId(R.id.progressbarid);
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.width=Constants.playImageViewWidth/3;
				lp.height=Constants.playImageViewWidth/3;
				if(mPlayWindow.getWindowNum()==1){
					   lp.width = lp.width/2;
					   lp.height=lp.height/2;
				   }
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				pBar.setLayoutParams(lp);
			    rl.addView(pBar);
			}
    	}
    }
    /**
     * Returns null when the grid has no cell at position or the cell has another layout, since the
     * exception is caught and logged. Callers check for null.
     */
    public RelativeLayout getPlayItemViewGroup(int position) {
    	RelativeLayout rl=null;
		try {
			 rl = (RelativeLayout)((RelativeLayout)mPagedDragDropGrid.getChildAtPos(position)).findViewById(R.id.rl);
		} catch (Exception e) {
        e.printStackTrace();
		}
		return rl;
	}
	
	  /**
	   * The label is the device_name view in the parent of rl. A ready state shows one space, and
	   * recording it in lastDes skips repeated ready reports. Other states show the device name,
	   * two spaces and the description. A null description or no device blanks the label.
	   */
	  public void showState(int position,String des,RelativeLayout rl,int state){
		  TextView tvState = (TextView)((ViewGroup)rl.getParent()).findViewById(R.id.device_name);
		  Device device=mDeviceList.get(position);
		  String last=lastDes.get(position);
			if (des != null&&device!=null) {
				// An empty new description never overwrites a non-empty previous one.
				if(!TextUtils.isEmpty(last)&&TextUtils.isEmpty(des)){
					return;
				}
				// State 0 is ready, which shows a blank label instead of the device name.
				if(state==0){
					if("\u0020".equals(last))
					return;
					tvState.setText("\u0020");
					lastDes.put(position, "\u0020");
				}else{
				tvState.setText(device.getDevicename()+"  "+ des);
				lastDes.put(position, des);
				}	
			}else{
				tvState.setText("\u0020");
			}
		}

     /**
      * In SINGLE mode only the selected position plays, and a core is created there if needed; an
      * empty cell just switches back to MULTIPLE. Otherwise every core up to the end of the
      * current page is handled: already playing the same device means skip, a stopped device is
      * queued to stop, a used core reconnects, and a fresh core gets its parameters and plays.
      */
     private void startPlay() {
    	 LogUtils.i("startPlay mChoiceMode="+mChoiceMode);
    	 if(ChoiceMode.SINGLE==mChoiceMode){
    		 int position=getGlobalPos(mCurrentPos, false);
    		 Device device=mDeviceList.get(position);
    		if(device==null){
    			mChoiceMode=ChoiceMode.MULTIPLE;
    			return;
    		 }
    		// This path does not check whether the core is already playing; setPlayParams restarts
    		// it.
    		PlayerCore pc=pcList.get(position);
    		if(pc==null){
				pc = new PlayerCore(getActivity());
				pcList.put(position, pc);
			}
    		adjustStatusIcon(position, device);
    		setPlayParams(position, pc, device);
    		 
    	 }else{
    	    // Only positions that already have a core are visited. preparePcList has created those
    	    // for cells that hold a device.
    	    Iterator<Integer> it=pcList.keySet().iterator();
    	    int windowNum;
    	    while(it.hasNext()){
    		 Integer position=it.next();
    		 windowNum=mPlayWindow.getWindowNum();
    		 LogUtils.i("window.getWindowNum()="+windowNum+";mCurrentPos="+mCurrentPos+"lastPosition = "+lastPosition);
    		 Device device=mDeviceList.get(position);
    		 adjustStatusIcon(position, device);
    		 PlayerCore pc=pcList.get(position);
    		 LogUtils.i("play position="+position);
    		 if(pc==null){
 				continue;
 			}
    		 // Cells past the end of the current page are skipped. Example: 4 windows on page 0
    		 // skip positions 4 and above.
    		 if(position>=mPlayWindow.getWindowNum()*(currentPage+1)){
    			 continue;
    		 }
 			 // A non-empty DeviceNo means the core was initialized before, so it is restarted
 			 // through a reconnect rather than set up fresh.
 			 if((device!=null&&device.isStop())||!TextUtils.isEmpty(pc.DeviceNo)){
 				  LogUtils.i("playing play position"); 
    			  if(pc.PlayCoreGetCameraPlayerState() == 2
    					&&device!=null&&device.getDeviceId().equals(pc.DeviceNo)){
          	    	  LogUtils.i("playing position at"+position);
    					continue;
    				}
    			  if(device!=null&&device.isStop()){
 					addNeedStopedPc(pc);
   					LogUtils.i("stop position at"+position);
   					continue;
    			  }
    			  if(!TextUtils.isEmpty(pc.DeviceNo)){
    					startReConnectThread(position, handler, pc, device);
    					LogUtils.i("nodevice position at"+position);
    			  }
    		 }else{
 				 LogUtils.i("no play play position"); 
   				 setPlayParams(position, pc, device);
    		 }
    	    }
    	 }
    	 mChoiceMode=ChoiceMode.MULTIPLE;
	}

	/**
	 * Updates the pause and sound buttons only when the device is null, which turns both off, or
	 * when position is the selected cell. In one window the selected cell is lastPosition,
	 * otherwise the selected global position. For the selected cell, mPC is also switched to that
	 * core.
	 */
	public void adjustStatusIcon(int position, Device device) {
		boolean isCurrentPc;
		if (mPlayWindow.getWindowNum() == 1) {
			if (position == lastPosition) {
				isCurrentPc = true;
			} else{
				isCurrentPc = false;
			}  
		} else{
			if (position == getGlobalPos(mCurrentPos, false)) {
				isCurrentPc = true;
			} else{
				isCurrentPc = false;
			}  
		}
		if (device == null) {
			operationListener.operatePauseOrResume(false);
			operationListener.operateSound(false);
		} else if (isCurrentPc) {
			mPC = pcList.get(position);
			if (mPC == null || mPC.GetIsVoicePause()) {
				operationListener.operateSound(false);
			} else {
				LogUtils.e("isstop="+device.isStop());
			}
			if (mPC == null || mPC.IsPausing) {
				operationListener.operatePauseOrResume(false);
			} else {
				if(!device.isStop()){
				operationListener.operatePauseOrResume(true);
				}
			}
		}
	}

	/**
	 * Does nothing for a null device. Otherwise it sets the album and video paths, closes audio,
	 * marks audio off for the cell, and binds the device id to the cell's image view before
	 * playing.
	 */
	public void setPlayParams(int position, PlayerCore pc,
			Device device) {
		if(device!=null){
		pc.SetAlbumPath(imageDir);
		pc.SetVideoPath(videoDir);
		pc.SetPlayModel(0);
       	pc.CloseAudio();
       	// A newly started cell is always silent until OpenOrCloseSound opens it.
       	audioList.put(getGlobalPos(position, false), false);
		int maxUserCout = -1;
		ImageView pView = setWindowLayout(position);
		pc.InitParam(device.getDeviceId(), maxUserCout, pView);
		play(pc,position);    
		}
   }

	/**
	 * The screen stays on while any player runs. The spinner and connecting label are shown before
	 * Play, so the cell is never blank during connection.
	 */
	private void play(PlayerCore pc,int position) {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LogUtils.i("play position="+position);
		RelativeLayout rl=getPlayItemViewGroup(position);
		dealConnecting(rl,position);
		showState(position, getActivity().getString(R.string.connecting), rl, 1);
    	pc.Play();
	}

	/**
	 * Expects the cell's first child to be a RelativeLayout whose first child is the image view.
	 * That RelativeLayout is also stored in mPlayer's array under position.
	 */
	public ImageView setWindowLayout(int position) {
		   ViewGroup llGroup = (ViewGroup) mPagedDragDropGrid.getChildAtPos(position);
		   RelativeLayout rlGroup = (RelativeLayout) llGroup.getChildAt(0);
		   ImageView imageView = (ImageView) rlGroup.getChildAt(0);
		   mPlayer.getRLArray().put(position, rlGroup);
		return imageView;
	}

	/**
	 * Passes the selected global position so the new layout can keep it. Example: page 2, 4
	 * windows, index 1 gives 9.
	 */
	public void selectWindow(int num) {
		if(mPlayWindow!=null){
			 int oldWindowNum=mPlayWindow.getWindowNum();
			 LogUtils.i("selectWindow page = "+currentPage+";position="+(currentPage*oldWindowNum+mCurrentPos));
		mPlayWindow.setWindowNum(num,mCurrentPos+currentPage*oldWindowNum,false,true,-1);
		}

	}

	/**
	 * The grid is rebuilt only when the count really changes or the change is forced. pageNum goes
	 * to the new PlayAdapter, and a negative value means it is computed here from the highest
	 * device position. After any rebuild, the grid is redrawn in a way that depends on playMode.
	 */
	@Override
	public void onWndNumChanged(int oldNum,int newNum,int position,boolean isForce,boolean isPlay,int pageNum) {
		    if(isForce||(mPlayAdapter != null&&oldNum!=newNum)){
		    	lastDes.clear();
		    // Entering one window: largePos is the highest device key plus one. The cell count is
		    // rounded up to a multiple of oldNum, and is at least the cells up to the end of the
		    // current page. Example: oldNum 4, page 0, keys up to 5 gives largePos 6, which is
		    // more than 4, and 6%4=2 gives (1+1)*4=8.
		    if(newNum == 1){
		    	int largePos=0;
		      	Iterator<Integer> it=mDeviceList.keySet().iterator();
		      	while(it.hasNext()){
		      		int pos=it.next();
					if(pos>largePos){
						largePos=pos;
					}
		      	}
		      	largePos=largePos+1;
		    	if(oldNum != newNum)
				{
		    		lastPosition = position;
		    		lastWindowNum = oldNum;
		    		// With oldNum 4 on page 1 this is 8, the end of the page the user was on.
		    		int windows=oldNum*(currentPage+1);
		    		if(pageNum<0){
						if(largePos>windows){
							if(largePos%oldNum==0){
							pageNum=largePos/oldNum*oldNum;
							}else{
							pageNum=(largePos/oldNum+1)*oldNum;	
							}
						}else{
							pageNum=windows;
						}
		    		}
					mCurrentPos = 0;
				}else if(pageNum<0){
					if(largePos%lastWindowNum==0){
						pageNum=largePos/lastWindowNum*lastWindowNum;
						}else{
						pageNum=(largePos/lastWindowNum+1)*lastWindowNum;	
						}
				}
		    	 // In one window each page is one cell, so the page is set to the stored global
		    	 // position.
		    	 currentPage=lastPosition;
		    	 mPagedDragDropGrid.restoreCurrentPage(currentPage);
		    	 Constants.selectedPos = new ItemPosition(currentPage, mCurrentPos, position);
		    }
		    // Between two multi-window layouts the selected global position is kept. Example:
		    // position 9 with newNum 4 gives page 2, index 1.
		    if(oldNum != 1&&newNum!=1&&oldNum != newNum){
		    	mCurrentPos=position%newNum;
		    	currentPage=position/newNum;
		    	Log.i("currentPage==", "currentPage=="+currentPage);
					Log.i("currentpos==", "currentpos=="+mCurrentPos);
					mPagedDragDropGrid.restoreCurrentPage(currentPage);
					Constants.selectedPos = new ItemPosition(currentPage,
							mCurrentPos, position);
					removeCallBack(newNum);
		    }
		    // Leaving one window uses lastPosition as the selected cell and clears it. largePos
		    // also takes the passed position into account. pageNum is then divided by newNum and
		    // rounded up to give a page count.
		    if(oldNum==1&&newNum!=1){
		    	mCurrentPos=lastPosition%newNum;
		    	currentPage=lastPosition/newNum;
		    	mPagedDragDropGrid.restoreCurrentPage(currentPage);
				Constants.selectedPos = new ItemPosition(currentPage,
						mCurrentPos, position);
		    	lastPosition = -1;
    		    int largePos=0;
		    	int windows=oldNum*(currentPage+1);  
		    	Iterator<Integer> it=mDeviceList.keySet().iterator();
         	      while(it.hasNext()){
         	      		int pos=it.next();
     					if(pos>largePos){
     						largePos=pos;
     					}
         	      	}
         	      	if(position>largePos){
             	      		largePos=position;
         	      	}
         	      largePos=largePos+1;
    		    // Here oldNum is 1, so windows is just the current page plus one.
    		    if(pageNum<0){
						if(largePos>windows){
						pageNum=largePos;
						}else{
						pageNum=windows;	
						}
		    	}
					// Example: largePos 10 with newNum 4 gives 10%4=2, which is not 0, so there
					// are 10/4+1=3 pages.
					if(pageNum%newNum!=0){
						pageNum=(pageNum/newNum)+1;  
					}else{
						pageNum=(pageNum/newNum);
					}
			   removeCallBack(newNum);
			    
 		    }
		    LogUtils.i("onnumChanged mCurrentPos="+mCurrentPos+";currentPage="+currentPage+"position="+position);
			// A new adapter is built for each rebuild, and the indicator is reset to its page
			// count and the current page.
			mPlayAdapter=new PlayAdapter(getActivity(), mPlayWindow, mPagedDragDropGrid,
					mDeviceList, mPlayer, this,isPlay,pageNum);
		    mPagedDragDropGrid.setAdapterOnly(mPlayAdapter);
			indicator.initData(mPlayAdapter.pageCount(),mPagedDragDropGrid.getWidth());
			indicator.setCurrentPage(currentPage);
		 	}
		     // Digital zoom mode also attaches a new PhotoViewAttacher to the image in the cell at
		     // position. That cell must exist and use the usual cell layout.
		     if(mPagedDragDropGrid!=null)
		      {
		    	 if(playMode==PlayMode.Other){
		    		 mPagedDragDropGrid.notifyDataSetChanged(true);
		    	 }else if(playMode==PlayMode.PTZ){
		    		 mPagedDragDropGrid.notifyDataSetChanged(false);
		    	 }else if(playMode==PlayMode.DigitalZoom){
		    		 mPagedDragDropGrid.notifyDataSetChanged(false);
		    		 ViewGroup group = (RelativeLayout) mPagedDragDropGrid
		    					.getChildAtPos(position);
		    			ViewGroup child = (ViewGroup) group.getChildAt(0);
		    			mAttacher = new PhotoViewAttacher(
		    					(MyImageView) child.getChildAt(0));
		    	 }
		      }
		     
		   }

 			/**
 			 * isChangeWindow is held for the whole rebuild so StateThread and handler case 0 skip
 			 * the maps. Outside SINGLE mode it covers indices 0 up to the end of the current page.
 			 * Example: 4 windows on page 1 gives 8, so cores at 0 to 3 are released, 4 to 7 are
 			 * kept or created for cells with a device, and clearMore releases 8 and above.
 			 */
 			private void preparePcList(int num,boolean isWindowChanged){
 				isChangeWindow=true;
 				pcList=mPlayer.getPlayer();
 				int pcSize=pcList.size();
 				int deviceSize=mDeviceList.size();
 				int windowNum=mPlayWindow.getWindowNum();
 				int windows=windowNum*(currentPage+1);
				LogUtils.i("playcore deviceSize"+deviceSize+"pcSize = " + pcSize + "currentPage=" + currentPage+";windows="+windows);
				// In SINGLE mode only the chosen cell gets a core, and the other cells keep
				// whatever they have.
				if(mChoiceMode!=ChoiceMode.SINGLE){
				Integer[] key=new Integer[pcList.keySet().size()];
		 		pcList.keySet().toArray(key);
		 		Arrays.sort(key);
		 		 for(int index=0;index<windows;index++){
		 			 int position=-1;
		 			if(Utils.isContains(key, index)){
		 				position=index;
		 			}
		 			LogUtils.i("key ="+position+";index="+index);
		 			if(position>=0){
		 				// Cores on earlier pages are released together with their stop runnables.
		 				if(position<currentPage*windowNum){
			 				mPlayer.clearAtPos(position,stopRunnables[position]);
			 				LogUtils.i("playcore remove position="+position);	
		 				}
		 			}else{
		 				// A core and a StopRunnable are created only for cells with a device and
		 				// an index below 16.
		 				if(mDeviceList.get(index)!=null&&mDeviceList.get(index) instanceof Device){	
			 				if(index<stopRunnables.length){
			 				pcList.put(index, new PlayerCore(getActivity()));
			 				stopRunnables[index] = new StopRunnable(mPlayer,index,mPlayer.listener,this);
			 				}
			 				LogUtils.i("playcore add position="+index);	
		 				}
		 			}
		 		}
	 		// Releases every core beyond the current page.
	 		clearMore(windows);
				}else{
					// The chosen cell is lastPosition in one window, otherwise the selected global
					// position.
					int position;
					if(windowNum==1){
						position=lastPosition;
					}else{
						position = mCurrentPos + currentPage * windowNum;
					}
					if(mDeviceList.get(position)!=null&&pcList.get(position)==null){
		 				if(position<stopRunnables.length){
						pcList.put(position, new PlayerCore(getActivity()));
		 				stopRunnables[position] = new StopRunnable(mPlayer,position,mPlayer.listener,this);
		 				}
 					}
				}
				LogUtils.i("playcore.size="+pcList.size());
				isChangeWindow=false;
 		    }

		/**
		 * Works on a snapshot of the keys, because clearAtPos changes pcList. Every key at or
		 * above limit is released. Nothing happens when the map holds more than 16 cores.
		 */
		@Override
		public void clearMore(int limit) {
				if(pcList.size()<=16){
			Integer[] key=new Integer[pcList.keySet().size()];
	 		pcList.keySet().toArray(key);
	 		for(int i=0;i<key.length;i++){
	 			int position=key[i];
			if(position>=limit){
				mPlayer.clearAtPos(position,stopRunnables[position]);
				LogUtils.i("clear playcore at ="+position);
			}
		}
	}
		}

	/**
	 * Stops each recording core and removes its icon. Later stops are spaced 200 ms apart on the
	 * calling thread. The end-of-recording toast and record button reset happen once whenever the
	 * map was non-empty, and the map is then cleared.
	 */
	public void stopRecord() {
		
		if (recorderCores.size()>0) {
			for (int i = 0; i < recorderCores.size(); i++) {
				int position=recorderCores.keyAt(i);
				PlayerCore recordePc=recorderCores.get(position);
				if(recordePc!=null&&recordePc.GetIsSnapVideo()){
					// The first core is stopped without a pause, and only later ones wait.
					if(i>0){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {e.printStackTrace();
					}
					}
					 recordePc.SetSnapVideo(false);
					 // The recorder key is converted with getGlobalPos before the icon is removed.
					 position=getGlobalPos(position, true);
					 removeRecordIcon(position);
				}
			}
				// The toast names videoDir, the folder passed to each core through SetVideoPath.
				toast(format(getString(R.string.end_record),videoDir));
				operationListener.operateRecord(false);
				recorderCores.clear(); 
		}
		
	}

	/**
	 * When the grid finishes laying out cells and the PTZ overlay is attached, the overlay is
	 * moved into the selected cell with the size of that cell's first child. isCompleted then lets
	 * the waiting 564 message go on to startPlay.
	 */
	@Override
	public void onCompleted(boolean isPlay) {
		LogUtils.i("test onCompleted");
		this.isPlay=isPlay;
		if (isAttach) {
			PlayCell playCell=(PlayCell) mPagedDragDropGrid.getChildAtPos(getGlobalPos(
					mCurrentPos, false));
			ViewGroup child1 = (ViewGroup) playCell.getChildAt(0);
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) child1
					.getLayoutParams();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.height = lp1.height;
			lp.width = lp1.width;
			ViewGroup parent = (ViewGroup) ptzView.getParent();
			if (parent != null) {
				parent.removeView(ptzView);
			}
			playCell.addView(ptzView, lp);
		}
		isCompleted=true;
	}

	 

	
	/**
	 * currentPage is synced from the grid before preparePcList uses it. Message 564 then waits for
	 * onCompleted before playback starts.
	 */
	public void onStarted(int num) {
		currentPage = mPagedDragDropGrid==null?0:mPagedDragDropGrid.currentPage();
		LogUtils.i("onStarted currentPage="+currentPage);
		long time1=System.currentTimeMillis();
		preparePcList(num,true);
		LogUtils.i("test spend all="+(System.currentTimeMillis()-time1));
		handler.sendEmptyMessage(564);
	}

	/**
	 * Each resume starts a new StateThread. Right after a device-list result (isRestart false) it
	 * returns early, because onActivityResult has already rebuilt the grid. Otherwise a device
	 * queued in Constants.devs is placed, the grid is forced to rebuild, and both menus are synced
	 * to the window count.
	 */
	@Override
	public void onResume() {
		isPortrait=false;
		super.onResume();
		isRun=true;
		isOne=true;
		lastPos=-1;
		setSpeed(0, 0);	
		LogUtils.i("preview onResume");
	    executorService.execute(new StateThread()); 
		pcList=mPlayer.getPlayer();
		LogUtils.i("pclist.size="+pcList.size()+"player="+mPlayer);
		// The polling thread is already running when this early return happens.
		if(!isRestart){
			isRestart = true;
			return;
		}
		if(mPlayWindow==null){
			return;
		}
		// Only the first queued device is used, and the queue is cleared afterwards.
		if(!Constants.devs.isEmpty()){
			if(mAllStop){
				mDeviceList.clear();
				mPlayer.clearAll();
				mAllStop=false;
			}	  
			// The loop runs up to size inclusive, so a free slot always exists. Example: keys 0, 1
			// and 2 put the device at 3, and keys 0 and 2 put it at 1.
			for(int pos=0;pos<=mDeviceList.size();pos++){
				mPC = pcList.get(pos);
			if(mDeviceList.get(pos)==null){
				mDeviceList.put(pos, Constants.devs.get(0));
				if(mPC==null){
				pcList.put(pos, new PlayerCore(getActivity()));
				}
			    break;
			}
			}
			Constants.devs.clear();
		}
		// A forced call with the same count goes through onWndNumChanged and rebuilds the adapter.
		mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true,true,-1);
		operationListener.operateWhichCheck(mPlayWindow.getWindowNum());					
		mVerticalOperationListener.operateWhichCheck(mPlayWindow.getWindowNum());
	}

    /**
     * Polls while isRun is true, then sleeps 500 ms between passes. Reports are sent only when
     * pcList is non-empty and no rebuild is running.
     */
    class StateThread implements Runnable
    {
        public void run()
        {
            while(isRun)
            {
            	// This check reads the maps from a background thread.
            	if(!isChangeWindow&&pcList.size()!=0){
            		boolean isAllStop=true;
            		// In PTZ and zoom mode only the selected core is reported, and its position is
            		// computed from the page and index. When mPC is null, 1110 is sent and the
            		// loop goes straight to the next pass.
            		if(playMode==PlayMode.PTZ||playMode==PlayMode.DigitalZoom){
						if (mPC == null
								|| mPC.PlayCoreGetCameraPlayerState() != 2) {
							handler.sendEmptyMessage(1110);
							if (mPC == null) {
								continue;
							}
						}
				        Message msg = Message.obtain();
				        msg.what = 0;
				        msg.arg1 = mPC.PlayCoreGetCameraPlayerState();
						 msg.arg2 = currentPage * mPlayWindow.getWindowNum() + mCurrentPos;
						Bundle bundle = new Bundle();
						int fps = mPC.GetPlayFrameRate();
						int kbps = mPC.GetFrameBitRate();
						bundle.putInt("fps", fps);
						bundle.putInt("kbps", kbps);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else {
						// The cores are copied first, so the loop does not iterate a map the UI
						// thread may change.
						LinkedHashMap<Integer, PlayerCore> tempPcList=new LinkedHashMap<Integer, PlayerCore>();
						tempPcList.putAll(pcList);
						for (Integer position : tempPcList.keySet()) {
							Message msg = Message.obtain();
							msg.what = 0;
							PlayerCore pc=tempPcList.get(position);
							if (pc != null) {
								msg.arg1 = pc.PlayCoreGetCameraPlayerState();
								 msg.arg2 = position;
								 Bundle bundle = new Bundle();
									int fps = pc.GetPlayFrameRate();
									int kbps = pc.GetFrameBitRate();
									bundle.putInt("fps", fps);
									bundle.putInt("kbps", kbps);
									msg.setData(bundle);		
								handler.sendMessage(msg);
								Log.i("msg.arg1",msg.arg1+"");
								// Any state other than 4 or 0 means at least one core is still
								// active.
								if(msg.arg1 != 4 && msg.arg1 != 0){
								isAllStop=false;
								}
							}
						}
						handler.sendMessage(Message.obtain(handler, 1,isAllStop));
						tempPcList.clear();
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {e.printStackTrace();
					}
            	}
            	}
            LogUtils.e("stateThread stop");
        }
    }
   

    /**
     * Polling stops. When leaving for the device picker only recording is stopped. Otherwise all
     * cores are stopped with canReplay and isStop both true, so devices stay placed and the grid
     * is not redrawn. Zoom mode also sends its mode to the bottom menu.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	isRun=false;
    	isOne=true;
    	LogUtils.i("preview onPause");
     	// isSelectingDev is cleared here, so it affects only the pause caused by the picker.
     	if(isSelectingDev){
     		stopRecord();//退出直播界面时，需要把录像停止
     		isSelectingDev=false;
     	}else{
     		stopAll(true,true);//退出直播界面时，需要把录像停止
     	}
    	if(isZoomMode()){
			handler.sendEmptyMessage(1110);
		}
    	getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
	/**
	 * Hiding and showing the fragment are treated the same as pausing and resuming, so playback
	 * and polling follow its visibility.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			onPause();
		}else{
			onResume();
		}
	}
 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    

    /**
     * Polling is stopped, the database service is closed, and the bottom menu is told the current
     * mode.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	isRun = false;
    	isRestart=false;
    	DbService.getInstance(getActivity().getApplicationContext()).close();
    	operationListener.operateCloudMode(playMode);
    }

	public PlayMode getPlayMode() {
		return playMode;
	}
	
	
    /**
     * Takes a snapshot only when GetPlayerState is 1. The toast names imageDir, the album path
     * given to each core.
     */
    public void capture(){
		if (mPC != null && mPC.GetPlayerState() == 1) {
				mPC.SetSnapPicture(true);
				toast(format(getString(R.string.pic_saved),imageDir));
		} 
	}
	/**
	 * First clears the stopped flag on every device. Then every core not in state 2 that has a
	 * device is played again, and the ones that were already initialized also have audio closed.
	 * The buttons are synced for each core checked.
	 */
	public void playAll() {	
		isOne=true;
		 pcList=mPlayer.getPlayer();
		 if(pcList==null){
			 return;
		 }
		 Iterator<Integer> it=mDeviceList.keySet().iterator();
		   while(it.hasNext()){
		     int position=it.next();
		     Device dev=mDeviceList.get(position);
		     if(dev!=null){
		    	 dev.setStop(false);
		     }
		 }
		   // Cores in state 2 are left alone, so playing cells are not restarted.
		   it=pcList.keySet().iterator();
		   while(it.hasNext()){
			 Integer position=it.next();
			 PlayerCore pc=pcList.get(position);
			 if(pc==null){
				continue;
			}
			 if(pc.PlayCoreGetCameraPlayerState()!=2){
				 Device device=mDeviceList.get(position);
				 if(device!=null){
				   // Both branches call setPlayParams; only the branch with a previous DeviceNo
				   // closes audio again and marks it off for the cell.
				   if(!TextUtils.isEmpty(pc.DeviceNo)){
					   setPlayParams(position, pc, device);
					   pc.CloseAudio();
					   audioList.put(getGlobalPos(position, false), false);
				   }else{
					   setPlayParams(position, pc, device);
				   }
				}else{
					LogUtils.e("device=null");
				}
				adjustStatusIcon(position, device);	
			 }
		   }
	}
	

	
	public void setIsAllStop(boolean isAllStop) {this.mAllStop = isAllStop;
	}
	
	/**
	 * Does nothing when no device sits at position i.
	 */
	void setDeviceStop(int i, boolean isStop) {
		Device device = mDeviceList.get(i);
		if(device != null) {
			device.setStop(isStop);
		}
	}
	/**
	 * Recording, sound and mic are turned off at once on the calling thread. The cores are queued
	 * for stopping on the executor, and the count of queued cores travels in arg1. Handler case
	 * 291 finishes on the main thread. When isStop is false, each device is also marked stopped,
	 * so later plays and reconnects skip it.
	 */
	public void stopAll(final boolean canReplay,final boolean isStop) {
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       pcList=mPlayer.getPlayer();
	   stopRecord();
	   operationListener.operateSound(false);
	   operationListener.operateMic(false);
	   if(pcList!=null){
		   executorService.execute(new Runnable() {	
			public void run() {
				 int count=0;
			   Iterator<Integer> it=mDeviceList.keySet().iterator();
			   while(it.hasNext()){
			     Integer position=it.next();
			     // With isStop false, every device is marked stopped as it is queued.
			     if (!isStop)
					setDeviceStop(position, true);
			     PlayerCore playerCore=pcList.get(position);
			     if(playerCore!=null){
			    	 count++;
					addNeedStopedPc(playerCore);
			     }
			   }
			   // The bundle passes both flags through to handler case 291.
			   Message msg=Message.obtain();
		        Bundle bundle=new Bundle();
			   bundle.putBoolean("canReplay", canReplay);
			   bundle.putBoolean("isStop", isStop);
			   msg.arg1=count;
			    msg.setData(bundle);
			    msg.what=291;
			     handler.sendMessage(msg);
			}
		});
		   }
	}
	/**
	 * Works only when the selected core is playing (state 2). Audio opens only when isClose is
	 * false and it is paused; every other case closes it. The result is stored under the selected
	 * global position.
	 */
	public void OpenOrCloseSound(boolean isClose) {
		if (mPC != null && 2 == mPC.PlayCoreGetCameraPlayerState()) {
			if (!isClose&&mPC.GetIsVoicePause()) {
				mPC.OpenAudio();
				operationListener.operateSound(true);
				audioList.put(getGlobalPos(mCurrentPos, false), true);
		} else {
			mPC.CloseAudio(); 
			operationListener.operateSound(false);
			audioList.put(getGlobalPos(mCurrentPos, false), false);
		}
		}
	}

	/**
	 * Toggles the selected core's talk-back audio and mirrors it on the mic button, only while
	 * that core is playing.
	 */
	public void OpenOrCloseMic() {
		if (mPC != null
				&& (mPC.PlayCoreGetCameraPlayerState() == 2)) {

			if (!mPC.GetIsPPT()) {
				mPC.StartPPTAudio();
				operationListener.operateMic(true);
			} else {
				mPC.StopPPTAudio(); /* 停止对讲 */
				operationListener.operateMic(false);

			}
		}
	}
	/**
	 * The activity is cached lazily as MainActivity. The device icon opens the multi-select picker
	 * and the menu icon toggles the activity's menu.
	 */
	@Override
	public void onClick(View v) {
		if(activity==null){
			activity=(MainActivity)getActivity();			
		}
		if (v==ivDevice) {
			selectDevice(ChoiceMode.MULTIPLE);
		}else if (v==ivMenu) {
			activity.toggle();
		}
		
	}


	 /**
	  * Result 200 replaces all devices with the selection, keyed 0 to n-1, and forces a rebuild.
	  * Result 201 places one device in the selected cell, which is lastPosition in one window, and
	  * rebuilds with the current page count. Either way isRestart is cleared so the resume that
	  * follows does not rebuild again.
	  */
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	        if (requestCode == PreviewFragment.this.requestCode) {
	            if(resultCode == 200)
	            { 
	            if(data!=null)
	            {
	                mDeviceList.clear();
	                mAllStop = false;
	                List<Device> devicelist = (List<Device>) data.getSerializableExtra("selectedDevices");
	                // isRestart is cleared before setWindowNum, so the onResume that follows
	                // returns early.
	                isRestart=false;
	                for (int i=0;i<devicelist.size();i++) {
	                       Device device = devicelist.get(i);
	                       mDeviceList.put(i, device);
	                }
	                mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(), 0, true,true,-1);
	                 
	            }
	            }else if(resultCode == 201){
	            	// Only the first selected device is used for the single-cell result.
	            	Device device =  ((List<Device>) data.getSerializableExtra("selectedDevices")).get(0);
					if (mAllStop) {
						mDeviceList.clear();
						mAllStop = false;
					}

					int position;
					if (mPlayWindow.getWindowNum() == 1) {
						position = lastPosition;
					} else {
						position = mCurrentPos + currentPage
								* mPlayWindow.getWindowNum();
					}
					mDeviceList.put(position, device);
					LogUtils.i("device list.size = " + mDeviceList.size()
							+ ";currentPage=" + currentPage + ";position="
							+ position);
					isRestart = false;
					mPlayWindow.setWindowNum(mPlayWindow.getWindowNum(),
							position, true, true, mPlayAdapter.pageCount());
				}
	             // Runs for every result code of this request, including a cancel.
	             operationListener.operateCloseOrPlay(true);
	        }
	    }
	 
	 
	 

	/**
	 * Moves both the field and the grid back to page 0.
	 */
	public void restoreFirstPage() {
		currentPage = 0;
		mPagedDragDropGrid.restoreCurrentPage(currentPage);
	}

	public void setOperationListener(SimpleOperationListener operationListener){
		this.operationListener = operationListener;
	}
	/**
	 * Returns true only when the mode changes. Each mode sets its own title and menu, and any
	 * digital-zoom attacher is cleaned up. Paging by scroll is allowed only in the Other mode.
	 */
	public boolean setPlayMode(PlayMode playMode) {
		boolean hasChanged=false;
		if (this.playMode != playMode) {
			if(playMode==PlayMode.PTZ){
				initAppTitle(mView,getString(R.string.real_preview_cloud),2);
                mVerticalMenu.showDirection();
			}else if(playMode==PlayMode.DigitalZoom){
				initAppTitle(mView,getString(R.string.real_preview_zoom),2);
				 mVerticalMenu.hiddenRight();
			}else{
				mVerticalMenu.showWindows();
				initAppTitle(mView,getString(R.string.real_preview_menu),3);
			}
			LogUtils.i("cleanup before");
			if (mAttacher != null) {
				mAttacher.cleanup();
				mAttacher = null;
			}
			LogUtils.i("cleanup after");
			this.playMode = playMode;
			// PTZ and zoom use drag gestures themselves, so page scrolling is turned off in those
			// modes.
			mPagedDragDropGrid.setScrollAble(playMode==PlayMode.Other);
			hasChanged=true;
		}
		return hasChanged;
	}



}
