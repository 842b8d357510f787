/*
 * A GLSurfaceView that shows scenes rendered natively through qyJniApi, turns touch gestures into
 * camera and target changes that depend on the listener's show type, and coasts the view after a
 * drag with a timer. MyRender runs on the GL thread: it initializes the native side when the
 * surface is created, fits the target to the view size, and calls the listener's draw and then the
 * native render each frame. The touch handlers run on the UI thread and record start values plus
 * the drag speed. The timer thread reads panoSpeed and panoStop and decays the speed on each tick.
 * When the EGL context is destroyed, ContextFactory calls endGL, which releases the listener's GL
 * parts and the native side. YUV frames are split into planes and queued.
 */
package com.GalroMex.Jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class qyGLView extends GLSurfaceView{

	// Set by onSurfaceChanged on the GL thread; the touch handlers divide drag distances by these,
	// so a drag across the full width counts as 1.0.
	public int viewWidth =  0;
	public int viewHeight = 0;
	// Half the shorter side plus one, e.g. a 1080x720 surface gives 720/2+1 = 361; used as the
	// unit for vertical target offsets.
	public int viewRadius = 0;

	// The same object as the listener passed to the constructor, cast so the view can reach the
	// fragment's flags (autoStop, autoRun, isAnimation, isTakePic) and methods.
	private GLViewFragment glFragment = null;

	private Context mcontext = null;
	// 自动巡航用到的变量
	private Timer		panoTimer = null;
	// Scheduled once in the constructor; cancelled and cleared only by end.
	private TimerTask	panoTimerTask = null;
	// Holds the total pixel displacement of the last drag, set by DragUp; each timer tick removes
	// 10% of it on every axis that is still moving.
	private LWVecrtor2	panoSpeed = new LWVecrtor2( 0, 0);
	// While true, every timer tick zeroes panoSpeed and returns, so no coasting happens; a
	// touch-down sets it, and DragUp clears it.
	public  boolean	    panoStop  = true;
	public  boolean     sensorEnable = false;
	// Direction of the span change during type 4 coasting: -1 if the span angle was under 120 at
	// release, otherwise 1.
	private int			panoFlag  = 1;
	// Fraction of the speed removed per tick; 100 px becomes 90, then 81, and so on.
	private float       PAN_SPEED_DIV = 0.1f;
	private float		rateX  = 0.0005f;
	private float		rateY  = 0.0003f;
	// An axis stops once a tenth of its speed falls below this, which means once the speed is
	// under 8 px.
	private float		threshold = 0.8f;


	// Becomes null after endGL; onTouchEvent then ignores gestures, and onSurfaceCreated
	// reinstalls the fragment and initializes again.
	public onEnventQYGL m_onEnventQYGL = null;
	// DragUp starts coasting only when the release point is farther than this from the press
	// point, unless the sensor is disabled.
	static float LimitedDistanceMove;

	// GLSurfaceView requires the context factory and config chooser to be set before setRenderer,
	// so this order must hold. Translucent asks for an exact 8888 config and a translucent holder;
	// otherwise 565 with no alpha. Depth and stencil are minimums.
	private void init( boolean translucent, int depth, int stencil ) 
	{
		if ( translucent ) 
			getHolder().setFormat( PixelFormat.TRANSLUCENT );

		/*
		 * Setup the context factory for 2.0 rendering. See ContextFactory
		 * class definition below
		 */
		setEGLContextFactory( new ContextFactory(this) );

		/*
		 * We need to choose an EGLConfig that matches the format of our
		 * surface exactly. This is going to be done in our custom config
		 * chooser. See ConfigChooser class definition below.
		 */
		setEGLConfigChooser( translucent ? new ConfigChooser( 8, 8, 8, 8, depth, stencil ) 
		: new ConfigChooser( 5, 6, 5, 0, depth, stencil ) );

		/* Set the renderer responsible for frame rendering */
		setRenderer( new MyRender( this ) );
	}

	// 向量归一化，长度接近0时按极小值处理
	public static LWVecrtor2 normalDir( LWVecrtor2 vec )
	{
		// Normalizes in place and returns the same object, e.g. (3,4) becomes (0.6,0.8). A
		// near-zero length is replaced by 1e-6 to avoid dividing by zero, so a zero vector stays
		// (0,0).
		float dist = (float)Math.sqrt( vec.x*vec.x + vec.y*vec.y );

		float span = 1.0e-6f;
		if( dist > -1.0e-6 && dist < 1.0e-6 )		
			dist = span;

		float inval = (float)(1.0 / dist);
		vec.x *= inval;
		vec.y *= inval;

		return vec;
	}

	// 计算夹角
	// 这里线段为0的时候要特别注意。
	public static float angleDir( LWVecrtor2 l1, LWVecrtor2  l2 )
	{
		// Expects unit vectors, since the dot product goes straight into acos. Rounding can push
		// the dot a hair past ±1, where acos returns NaN; when |value| is within 1e-6 of 1, the
		// angle is forced to 0.
		float value = l1.x * l2.x + l1.y* l2.y;
		float angle = (float)Math.acos( value );

		double span = 1.0e-6;
		float diff = (float)Math.abs( Math.abs(value) - 1 );
		if( diff > -span && diff < span )
			angle = 0.0f;

		// The sign comes from the 2D cross product, with zero counted as positive. Example:
		// l1=(1,0), l2=(0,1) gives dot 0, acos π/2, cross -1, result -90 degrees.
		float sign = (float)(l1.y*l2.x - l1.x*l2.y >= 0.0f ? 1.0f : -1.0f);
		angle *= sign;

		return (float)(angle * 180.0 / 3.1415926);
	}

	// 单次绘制		
	public void YuvDisplay( byte[] data, int w, int h ) 
	{				
		// The frame is copied into the direct plane buffers, then read back into three new arrays,
		// so each queued frame has its own storage and shares none with yuvPlanes.
		copyFrom( data, w, h);

		byte[] bufferY = new byte[yuvPlanes[0].remaining()];
		yuvPlanes[0].get( bufferY, 0, bufferY.length );

		byte[] bufferU = new byte[yuvPlanes[1].remaining()];
		yuvPlanes[1].get( bufferU, 0, bufferU.length );

		byte[] bufferV = new byte[yuvPlanes[2].remaining()];
		yuvPlanes[2].get( bufferV, 0, bufferV.length );		

		dataInYUV( w, h, bufferY, bufferU, bufferV );
	}

	// Returns whatever bitmap the fragment currently holds; it can be null or stale if no capture
	// has finished.
	public Bitmap capture() 
	{
		return glFragment.mBitmap;
	}
	
	// Only raises the fragment's isTakePic flag; the capture itself happens elsewhere.
	public void setCapture()
	{
		glFragment.isTakePic = true;
	}

	// m_bInit stays false until native Initialize and initGLComponents have run, and it gates
	// every native call in this renderer.
	private static class MyRender implements GLSurfaceView.Renderer 
	{
		private boolean m_bInit = false;
		private qyGLView m_qyGLView = null;
		public MyRender(qyGLView qyGLView )
		{
			m_qyGLView = qyGLView;
		}

		@Override
		public void onDrawFrame( GL10 gl ) {
			// Draws nothing before initialization; the listener's draw runs before the native
			// render in each frame.
			if( m_bInit )
			{
				onEnventQYGL listener = m_qyGLView.m_onEnventQYGL;
				if( listener != null )
				{
					listener.draw( gl );	
				}
				qyJniApi.Render();
			}
		}

		@Override
		public void onSurfaceChanged( GL10 gl, int width, int height ) 
		{
			Log.v( "MyRenderer", "onSurfaceChanged(" + width + "," + height + ")" );
			// GLSurfaceView calls onSurfaceCreated before onSurfaceChanged, so after a normal
			// start the viewport is set here.
			if( m_bInit )
				qyJniApi.SetViewport( width, height);
			m_qyGLView.viewWidth = width;
			m_qyGLView.viewHeight = height;

			// Every show type after this point reads viewRadius, so it has to be updated first.
			m_qyGLView.viewRadius = ( width >= height ? height : width ) / 2 + 1;

			if( m_bInit )
			{
				onEnventQYGL listener = m_qyGLView.m_onEnventQYGL;

				if( listener != null )
				{
					// Type 6 skips MakeVisible(0,1). Types 3 and 5 widen the target by the aspect
					// ratio capped at 2: 1920x1080 gives 1.78, 3000x1000 gives 2. Type 5 also
					// raises the target by half the radius. Type 4 places the target from the span
					// angle: span 0 gives 0.28 of the radius, span 300 about 0.499.
					int type = listener.gotShowType();

					if( 6 != type )
						qyJniApi.MakeVisible( 0, 1 );

					if( 3 == type )
					{
						float rate = m_qyGLView.viewWidth * 1.0f / m_qyGLView.viewHeight;
						if( rate > 2 )
							rate = 2;
						qyJniApi.ScaleTarget( rate, 1.0f, 1.0f );
					}
					else if( 5 == type )
					{
						qyJniApi.MoveTarget( 0, m_qyGLView.viewRadius * 0.5f, 0 );
						float rate = m_qyGLView.viewWidth * 1.0f / m_qyGLView.viewHeight;
						if( rate > 2 )
							rate = 2;
						qyJniApi.ScaleTarget( rate, 2.0f, 1.0f );
					}
					else if( 4 == type )
					{
						float range = 301.0f;
						float distance = qyJniApi.GetSpanAg() / range;

						qyJniApi.MoveTarget( 0, m_qyGLView.viewRadius * ( 0.28f + 0.22f * distance ), 0 );
					}

				}
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// GLSurfaceView may call this again after the context is recreated. The native side is
			// initialized again only after endGL has released it and cleared the listener.
			if( m_bInit && null != m_qyGLView.m_onEnventQYGL )
				return;

			// Restores the fragment as listener after endGL cleared it, so a recreated context
			// initializes the same fragment again.
			if( null == m_qyGLView.m_onEnventQYGL )
				m_qyGLView.m_onEnventQYGL = m_qyGLView.glFragment;

			// The native root path is built from qyJniApi.sRootDir with a trailing slash.
			String rootPath = qyJniApi.getRootPath( qyJniApi.sRootDir + "/" );

			// Native Initialize must come before initGLComponents. m_bInit is set last so
			// onDrawFrame never renders a half-initialized scene.
			qyJniApi.Initialize( rootPath );

			m_qyGLView.m_onEnventQYGL.initGLComponents();

			m_bInit = true;
		}
	}

	// Only delegates; the sizes used for rendering come from onSurfaceChanged instead.
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
	}

	// GL keeps error flags until they are read, so this loops until GL_NO_ERROR and logs each
	// pending error tagged with op.
	public static void checkGlError(String op) 
	{
		for( int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; 
		error = GLES20.glGetError() ) {
			Log.e( "qyGLView" , op + ": glError " + GLUtils.getEGLErrorString( error ) );
		}
	}

	// Picks an ES2 config whose color sizes equal the requested ones exactly and whose depth and
	// stencil are at least the requested ones.
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private static int EGL_OPENGL_ES2_BIT = 4;
		/**
		 * eglChooseConfig treats these sizes as minimums; the exact match is done afterwards in
		 * the array overload.
		 */
		private static int[] s_configAttribs2 = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};
		/**
		 * A scratch array reused by every attribute query.
		 */
		private int[] mValue = new int[1];
		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;

		public ConfigChooser( int r, int g, int b, int a, int depth, int stencil ) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		/**
		 * Returns defaultValue when the query fails, so a missing attribute reads as 0 and fails
		 * the depth and color checks.
		 */
		private int findConfigAttrib( EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue ) {
			if ( egl.eglGetConfigAttrib( display, config, attribute, mValue ) ) {
				return mValue[0];
			}
			return defaultValue;
		}

		@Override
		public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display ) {
			// 先查询满足条件的配置数量
			int[] num_config = new int[1];
			// With a null array, this first call only reports how many configs match.
			egl.eglChooseConfig( display, s_configAttribs2, null, 0, num_config );

			int numConfigs = num_config[0];
			if ( numConfigs <= 0 ) {
				throw new IllegalArgumentException( "No configs match configSpec" );
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			// The second call fills the array sized from that count.
			egl.eglChooseConfig( display, s_configAttribs2, configs, numConfigs, num_config );

			return chooseConfig( egl, display, configs );
		}

		/**
		 * Takes the first config in EGL's order that passes both checks, or returns null if none
		 * does. With init(true, 24, 0) it needs depth of at least 24 and RGBA exactly 8/8/8/8.
		 */
		public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display, EGLConfig[] configs ) {
			for ( EGLConfig config : configs ) {
				int d = findConfigAttrib( egl, display, config, EGL10.EGL_DEPTH_SIZE, 0 );
				int s = findConfigAttrib( egl, display, config, EGL10.EGL_STENCIL_SIZE, 0 );

				// 深度和模板缓冲不足的配置跳过
				if ( d < mDepthSize || s < mStencilSize )
					continue;

				int r = findConfigAttrib( egl, display, config, EGL10.EGL_RED_SIZE, 0 );
				int g = findConfigAttrib( egl, display, config, EGL10.EGL_GREEN_SIZE, 0 );
				int b = findConfigAttrib( egl, display, config, EGL10.EGL_BLUE_SIZE, 0 );
				int a = findConfigAttrib( egl, display, config, EGL10.EGL_ALPHA_SIZE, 0 );

				if ( r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize )
					return config;
			}
			return null;
		}
	}

	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		private  qyGLView	mqyGL = null;

		public ContextFactory( qyGLView qyGLView )
		{
			mqyGL = qyGLView;
		}

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			// Asks for an OpenGL ES 2 context through the client-version attribute, with no shared
			// context.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);	

			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			// endGL runs while the context still exists, so the listener's GL objects and native
			// resources are freed before eglDestroyContext.
			mqyGL.endGL();
			egl.eglDestroyContext(display, context);

			return;
		}
	}

	// 这里主要是更新帧buffer 数据
	public ByteBuffer[]	yuvPlanes;
	// Created on the first dataInYUV call; each call appends one frame.
	Queue<yuvData> queue;

	// Keeps references to the arrays it is given; nothing is copied.
	public class yuvData{
		public int w;
		public int h;
		public byte[] y;
		public byte[] u;
		public byte[] v;

		public yuvData( int w, int h, byte[] bufferY, byte[] bufferU, byte[] bufferV )
		{
			this.w = w;
			this.h = h;
			this.y = bufferY;
			this.u = bufferU;
			this.v = bufferV;
		}
	}

	// Expects I420 layout: a full Y plane, then quarter-size U and V planes. For 640x480, Y is at
	// 0 (307200 bytes), U at 307200 and V at 384000 (76800 bytes each). The buffers are
	// reallocated only when the Y or U capacity differs from the one the frame needs.
	public void copyFrom( byte[] data, int width, int height )
	{
		int hWidth = width / 2;
		// Y 平面为 width * height，U、V 平面各为 width/2 * height/2
		int[] strides = { width, hWidth, hWidth };

		if( null == yuvPlanes || yuvPlanes[0].capacity() != strides[0] * height
				|| yuvPlanes[1].capacity() != strides[1] * height / 2 ){
			yuvPlanes = new ByteBuffer[3];
			// Buffers are allocated from the frame's width and height whenever they change. Example: 640x480
			// gives Y 307200 bytes and U, V 76800 bytes each.
			yuvPlanes[0] = ByteBuffer.allocateDirect( strides[0] * height );
			yuvPlanes[1] = ByteBuffer.allocateDirect( strides[1] * height / 2);
			yuvPlanes[2] = ByteBuffer.allocateDirect( strides[2] * height / 2);
		}

		// Checked only after yuvPlanes has been sized for this frame.
		if( data.length < width * height * 3 / 2 ) {
			// Rejects input shorter than width*height*1.5 bytes, e.g. less than 460800 for
			// 640x480.
			throw new RuntimeException("Wrong arrays size: " + data.length );
		}

		// The wraps are views over data, so the only copy is the put into the direct buffers.
		ByteBuffer[] planes = new ByteBuffer[ 3 ]; 
		planes[0] = ByteBuffer.wrap( data, 0, width * height );
		planes[1] = ByteBuffer.wrap( data, width * height, width * height / 4 );
		planes[2] = ByteBuffer.wrap( data, width * height + width * height / 4, width * height / 4 );

		// put copies one plane. Position is reset before so the write starts at 0, and after so
		// readers such as YuvDisplay start from the beginning.
		for( int i = 0; i < 3; i++ ){
			yuvPlanes[i].position( 0 );
			yuvPlanes[i].put( planes[i] );
			yuvPlanes[i].position( 0 );
			yuvPlanes[i].limit( yuvPlanes[i].capacity() );
		}		
	}

	// The first frame opens the source as a wide-angle file and switches to show type 1. Because
	// the queue is non-null afterwards, this setup happens only once.
	public void dataInYUV( int w, int h, byte[] b1, byte[] b2, byte[] b3) {	

		if( queue == null ){
			//覆盖现有全景，设置为鱼眼
			queue = new LinkedList<qyGLView.yuvData>();
			glFragment.OpenFile( "videoB", GLViewFragment.glWideAngle, "" );
			//设置全景
			glFragment.ChangeShowType( 1 );
		}

		yuvData yuv = new yuvData( w, h, b1, b2, b3);
		queue.offer( yuv );
	}	

	// Returns 1 (pan) when both fingers moved in directions with a positive cosine and the finger
	// spacing is within 0.8–1.2 of the spacing at Pointer2Beigin; otherwise it returns 2 (scale).
	// Example: base 200, now 220 apart, both moving right gives 1; 300 apart gives 2. If either
	// finger did not move, its length is 0, the comparison is false, and the result is 2. It also
	// stores the current points as the last points.
	private int CalMoveModePointer2( MotionEvent event )
	{
		LWVecrtor2 pt0 = new LWVecrtor2(0,0);
		LWVecrtor2 pt1 = new LWVecrtor2(0,0);
		pt0.x = event.getX(0);
		pt0.y = event.getY(0);
		pt1.x = event.getX(1);
		pt1.y = event.getY(1);

		// 根据触点的移动方向来区分
		// 0----1   平移
		// 0  1  缩放
		float dir_x = pt1.x - pt0.x;
		float dir_y = pt1.y - pt0.y;		

		LWVecrtor2 dir0 = new LWVecrtor2(0,0);
		LWVecrtor2 dir1 = new LWVecrtor2(0,0);
		dir0.x = pt0.x - m_LastPt0.x;
		dir0.y = pt0.y - m_LastPt0.y;
		dir1.x = pt1.x - m_LastPt1.x;
		dir1.y = pt1.y - m_LastPt1.y;

		m_LastPt0.x = pt0.x;
		m_LastPt0.y = pt0.y;
		m_LastPt1.x = pt1.x;
		m_LastPt1.y = pt1.y;

		// 向量的方向
		float len0 = (float)Math.sqrt( dir0.x * dir0.x + dir0.y * dir0.y );
		float len1 = (float)Math.sqrt( dir1.x * dir1.x + dir1.y * dir1.y );
		float divValue = ((dir0.x * dir1.x + dir0.y * dir1.y) / len0/len1)   ;
		boolean bpSame = (divValue > 0);

		float fCurentValue = (float)Math.sqrt( dir_x * dir_x + dir_y * dir_y );
		float fDivValue = fCurentValue / m_BaseValue;
		boolean bVSame = (0.8f < fDivValue && fDivValue < 1.2f);

		if( bpSame && bVSame ){
			return 1;  
		} 
		return 2;
	}

	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean DragDown( MotionEvent event )
	{
		// A second down while a drag is active is ignored.
		if ( m_bDragMove )
			return false;
		
		float x = event.getX( 0 );
		float y = event.getY( 0 );
		// 根据点的点的位置更改当前的操作视角,注意，是全局的，与其他操作不兼容，建议后续修改掉
		if ( m_onEnventQYGL.gotShowType() == 6 )	
		{
			// In show type 6 the touched quadrant picks the active view: top-left 2, bottom-left
			// 0, top-right 3, bottom-right 1.
			if ( x < viewWidth * 0.5f )
			{
				if ( y < viewHeight * 0.5f )
					qyJniApi.MakeCurrent( 2 );
				else
					qyJniApi.MakeCurrent( 0 );
			}
			else
			{
				if ( y < viewHeight * 0.5f )
					qyJniApi.MakeCurrent( 3 );
				else
					qyJniApi.MakeCurrent( 1 );
			}
		}
		//记录起始触点
		m_last_x = x;
		// m_last_x and m_last_y keep the press point for the whole drag, so DragMove and DragUp
		// measure from the press and not from the previous event.
		m_last_y = y;
		//获得Jni中的参数指针
		m_startTargetPos   = qyJniApi.GetTargetPos();
		m_startTargetScale = qyJniApi.GetTargetScale();
		m_startSpanAg      = qyJniApi.GetSpanAg();
		m_startStep        = qyJniApi.GetStep();
		m_startPitch       = qyJniApi.GetCameraPitch();
		m_startYaw         = qyJniApi.GetCameraYaw();
		m_startRoll        = qyJniApi.GetCameraRoll();

		m_bDragMove = true;
		  
		//记录中点
		m_panCenterPt.x = viewWidth * 0.5f;
		m_panCenterPt.y = viewHeight * 0.5f;
		
		//方向当前向量
		LWVecrtor2 curDir = new LWVecrtor2( x - m_panCenterPt.x, y - m_panCenterPt.y );
		// Stored as the unit vector from the view centre to the touch.
		m_panLastCenterDir = normalDir( curDir );
		 
		// Any touch stops coasting and automatic running.
		panoStop = true;
		glFragment.autoStop = true ;		
		return true;
	}

	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
     */
	private boolean DragMove( MotionEvent event )
	{
		// dx and dy are totals since the press. Type 1: pitch changes by -dy/height*120 and yaw by
		// dx/width*100, then the target moves with pitch, so pitch 30 gives -60 and pitch 90 gives
		// 0. Type 2 drives pitch and roll, and roll -30..30 moves the target x from -30 to 30.
		if ( !m_bDragMove )
			return false;
		float x = event.getX( 0 );
		float y = event.getY( 0 );

	    //当前移动距离
		float dx = x - m_last_x;
		float dy = y - m_last_y;
		float [] pos = m_startTargetPos;
		float posX = pos[0];
		float posY = pos[1];
		float [] scale = m_startTargetScale;
		float WRate = scale[0];
		float HRate = scale[1];
		float SpanAg = m_startSpanAg;
		float m_step = m_startStep;
		float m_pitch = m_startPitch;
		float m_yaw = m_startYaw;
		float m_roll = m_startRoll;

		if( m_onEnventQYGL.gotShowType() == 1 ){
			//上下
			qyJniApi.MoveCameraEx( m_pitch + ( -dy / viewHeight ) * 120.0f, m_yaw + ( dx / viewWidth ) * 100.0f, m_roll );
			float pitch = qyJniApi.GetCameraPitch();
			qyJniApi.MoveTarget( 0, ( 1 - ( pitch - 30.0f ) / 60.0f ) * (-60.0f), 0 );
		}else if(  m_onEnventQYGL.gotShowType() == 2 ){
			qyJniApi.MoveCameraEx( m_pitch + ( -dy / viewHeight ) * 120.0f, m_yaw, m_roll + ( dx / viewWidth ) * 100.0f );
			float roll = qyJniApi.GetCameraRoll();
			qyJniApi.MoveTarget( ( ( roll - (-30.0f) ) / 60.0f - 0.5f ) * 60, 0, 0 );
		}else if( m_onEnventQYGL.gotShowType() == 4 ){
			// Type 4: the span becomes start + 500*(-dy/height), clamped to 0..300. Example: start
			// 100 and a drag up of a quarter height gives 225, distance about 0.748, pitch about
			// 4.5, vertical scale about 1.80, centre at about 0.445 of the radius.
			qyJniApi.SetStep( m_step + ( -dx / viewWidth ) * 0.8f );
			float MV_RATE = 500;
			float range = 300.0f;
			float value = MV_RATE * ( -dy / viewHeight ) + SpanAg;
			if( value < 0 ) value = 0;
			if( value > range ) value = range;

			float distance = value / (range + 1);

			float mPitch = (float)( 1 - distance ) * 18.0f;
			float mRate = 1.2f + 0.8f * distance;
			float mCenterY = ( 0.28f + 0.22f * distance ) * viewRadius;

			qyJniApi.MoveTarget( 0, mCenterY, 0 );
			qyJniApi.ScaleTarget( 0.85f, mRate, 0.85f );
			qyJniApi.MoveCameraEx( mPitch, m_yaw, m_roll );
			qyJniApi.SetSpanAg( value );
		}else if( m_onEnventQYGL.gotShowType() == 5 ) {
			qyJniApi.SetStep( m_step + ( -dx / viewWidth ) * 0.8f );
		}else if( m_onEnventQYGL.gotShowType() == 6 ) {
			qyJniApi.MoveCameraEx( m_pitch + ( -dy / viewHeight ) * 120.0f, m_yaw + ( dx / viewWidth ) * 100.0f, m_roll );
		}

		return true;		
	}
	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean DragUp( MotionEvent event )
	{
		// Without an active drag, a release does nothing. The displacement from press to release
		// becomes the coasting speed in pixels.
		if ( !m_bDragMove )
			return false;

		float x = event.getX(0);
		float y = event.getY(0);
		float dx = x - m_last_x;
		float dy = y - m_last_y;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);

		// A long enough drag, or any drag while the sensor is disabled, starts coasting. A short
		// drag with the sensor on instead resumes automatic running if it is enabled.
		if ( distance > LimitedDistanceMove || !sensorEnable ) {
			// 移动速度赋值
			panoSpeed.x = dx;
			panoSpeed.y = dy;
			panoStop = false;
			//对于大气球模式的特殊处理
			if( m_onEnventQYGL.gotShowType() == 4 ){
				panoFlag = qyJniApi.GetSpanAg() < 120 ? -1 : 1;
			}	
		}else if( glFragment.autoRun ){
			glFragment.autoStop = false;
		}

		m_last_x = 0.0f;
		m_last_y = 0.0f;
		m_bDragMove = false;
		return true;
	}
	
	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean PanBegin( MotionEvent event )
	{
		// Records the midpoint of the two fingers as the pan reference.
		if ( m_bPanMove )
			return false;

		m_LastPanPt.x = ( event.getX(0) + event.getX(1) ) * 0.5f;
		m_LastPanPt.y = ( event.getY(0) + event.getY(1) ) * 0.5f;
		m_bPanMove = true;

		glFragment.autoStop = true ;

		return true;
	}
	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean PanEnd(MotionEvent event)
	{
		if ( !m_bPanMove )
			return false;

		m_LastPanPt = new LWVecrtor2( 0.0f, 0 );
		m_bPanMove  = false;

		if( glFragment.autoRun )
			glFragment.autoStop = false ;

		return true;
	}
	
	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean PanMove(MotionEvent event)
	{
		// Advances the stored midpoint to the current one on each call and leaves the native scene
		// unchanged.
		if ( !m_bPanMove )
			return false;

		LWVecrtor2 curPt = new LWVecrtor2( 0.0f, 0 );
		LWVecrtor2 moveDir = new LWVecrtor2( 0.0f, 0 );
		curPt.x = ( event.getX(0) + event.getX(1) ) * 0.5f;
		curPt.y = ( event.getY(0) + event.getY(1) ) * 0.5f;
		moveDir.x = curPt.x - m_LastPanPt.x;
		moveDir.y = curPt.y - m_LastPanPt.y;

		m_LastPanPt.x = curPt.x;
		m_LastPanPt.y = curPt.y;

		// 得到移动的方向
		LWVecrtor2 curCenterDir = new LWVecrtor2( moveDir.x, moveDir.y );

		return true;
	}

	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean Pointer2Beigin( MotionEvent event )
	{
		// Stores the baseline finger spacing that CalMoveModePointer2 compares against. Mode 0
		// means the first two-finger move only records its mode and acts on nothing.
		m_LastPt0.x = event.getX(0);
		m_LastPt0.y = event.getY(0);
		m_LastPt1.x = event.getX(1);
		m_LastPt1.y = event.getY(1);

		// 进行运动的分类方式
		float dx =  event.getX(1) - event.getX(0);
		float dy =  event.getY(1) - event.getY(0);
		m_BaseValue = (float)(Math.sqrt( dx * dx + dy*dy ) );
		m_nLastMoveMode = 0;
		//停止自动导航
		glFragment.autoStop = true ;

		return true;
	}

	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean Pointer2End(MotionEvent event)
	{
		// 清空
		m_LastPt0 = new LWVecrtor2( 0.0f, 0.0f);
		// Clearing the last points and the baseline makes the next two-finger gesture start fresh.
		m_LastPt1 = new LWVecrtor2( 0.0f, 0.0f);
		m_BaseValue = 0;
		m_nLastMoveMode = 0;

		if( glFragment.autoRun )
			glFragment.autoStop = false ;

		return true;
	}

	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean ScaleBegin( MotionEvent event )
	{	
		// The spacing recorded here is the denominator of the first ScaleMove ratio.
		if ( m_bScaleMove )	
			return false;

		float dx =  event.getX(1) - event.getX(0);
		float dy =  event.getY(1) - event.getY(0);
		m_ScaleLastValue = (float)(Math.sqrt( dx *dx + dy*dy ) );
		m_bScaleMove = true;

		//停止自动导航
		glFragment.autoStop = true ;

		return true;
	}
	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean ScaleEnd( MotionEvent event )
	{
		if ( !m_bScaleMove )	
			return false;

		// Reset to 1 rather than 0, which keeps a later ratio from dividing by zero.
		m_ScaleLastValue = 1; 	
		m_bScaleMove     = false;

		if( glFragment.autoRun )
			glFragment.autoStop = false ;

		return true;
	}

	/*
	 * 触点消息响应器，qyGLView直接处理触点事件
	 */
	private boolean ScaleMove( MotionEvent event )
	{
		if( !m_bScaleMove )
			return false;
		//停止自动导航
		glFragment.autoStop = true ;
		
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		float fCurValue = (float)( Math.sqrt(dx * dx + dy * dy) );
		// The ratio is incremental: 200 px to 210 px gives 1.05 applied on top of the previous
		// scale. The last value updates even when the scale is skipped, so with the sensor on,
		// changes under 1% per event are dropped.
		float fCurRate = fCurValue/m_ScaleLastValue; 

		m_ScaleLastValue = fCurValue;
		///////////////////////////////////////////////////////////////
		// 开启传感器时忽略微小的缩放变化
		if( 0.99f > fCurRate || fCurRate > 1.01f || !sensorEnable )
		{
			qyJniApi.Scale( fCurRate ); // 对大球进行缩放	
		}

		///////////////////////////////////////////////////////////////

		return true;
	}

	// The listener must be a GLViewFragment or the cast throws. The timer is a daemon and runs the
	// task every 60 ms after a 100 ms delay on its own thread, so it touches native state at the
	// same time as the GL and UI threads.
	public qyGLView(Context context, onEnventQYGL onEnventQYGL ) {
		super(context);
		m_onEnventQYGL = onEnventQYGL;
		glFragment = (GLViewFragment) m_onEnventQYGL; 
		mcontext   = context;
		init( true, 24, 0 );
		panoTimerTask = new TimerTask() {
			public void run() {
				if ( panoStop )	{
					panoSpeed.x = 0;
					panoSpeed.y = 0;
					return;
				}
				
				// One tenth of the current speed; it is both the decay step and the stop test.
				LWVecrtor2 dir = new LWVecrtor2( 0, 0 );
				dir.x = panoSpeed.x * PAN_SPEED_DIV;
				dir.y = panoSpeed.y * PAN_SPEED_DIV;

				boolean bStopXMove = ( (float)Math.abs(dir.x) < threshold);
				boolean bStopYMove = ( (float)Math.abs(dir.y) < threshold);
				float pitch = qyJniApi.GetCameraPitch();
				float yaw = qyJniApi.GetCameraYaw();
				float roll = qyJniApi.GetCameraRoll();
				int type = ( null != m_onEnventQYGL  ) ? m_onEnventQYGL.gotShowType() : 0;
				double pitchStep = 0.12;
				double yawStep = 0.4;
				double rollStep = 0.24;
				// Type 2 ignores the drag speed and springs pitch back into 80..100 by 0.12 per
				// tick and roll into -20..20 by 0.24 per tick. It stops once both are in range;
				// e.g. pitch 110 needs about 84 ticks, roughly 5 s.
				if( 2 == type )
				{
					float maxPitch = 100.0f;
					float minPitch = 80.0f;
					float minRoll  = -20.0f;
					float maxRoll  = 20.0f;
					boolean[] flag = new boolean[4];
					flag[0] = pitch > maxPitch;
					flag[1] = pitch < minPitch;
					flag[2] = roll > maxRoll;
					flag[3] = roll < minRoll;

					if( flag[0] || flag[1] ){
						float sign = flag[0]?-1:1;
						pitch = (float)(pitch + sign * pitchStep);
					}

					if( flag[2] || flag[3] ){
						float sign = flag[2]?-1:1;
						roll = (float)(roll + sign * rollStep);
					}

					qyJniApi.MoveCameraEx( pitch, yaw, roll );

					if( !(flag[0] || flag[1] || flag[2] || flag[3]) )
					{
						panoStop = true;
						if( glFragment.autoRun )
							glFragment.autoStop = false;
					}
				}
				else if( 4 == type )
				{
					if( !bStopXMove )
					{
						float mStep = (float)( qyJniApi.GetStep() + ( -1 * panoSpeed.x * rateX ) * yawStep );
						panoSpeed.x -= dir.x;
						qyJniApi.SetStep( mStep );
					}

					double spanRate = 200.0;
					float range = 300.0f;
					float value = (float)( qyJniApi.GetSpanAg() + ( panoFlag * (float)Math.abs( panoSpeed.y ) * rateY ) * spanRate );
					boolean bRange = false;
					if( value < 0 ){ value = 0;  bRange = true;}
					if( value > range ) { value = range; bRange = true; }			

					float distance = value / (range + 1);

					float mPitch = (float)( 1 - distance ) * 18.0f;
					float mRate = 1.2f + 0.8f * distance;
					float mCenterY = ( 0.28f + 0.22f * distance ) * viewRadius;

					qyJniApi.MoveTarget( 0, mCenterY, 0 );
					qyJniApi.ScaleTarget( 0.85f, mRate, 0.85f );


					qyJniApi.MoveCameraEx( mPitch, yaw, roll );


					qyJniApi.SetSpanAg( value );

					if( bRange && bStopXMove){
						panoStop = true;
						if( glFragment.autoRun )
							glFragment.autoStop = false;
					}
				}
				else if( 5 == type )
				{
					// Type 5 coasts only the step; the y speed has no effect.
					if( !bStopXMove )
					{
						float mStep = (float)( qyJniApi.GetStep() + ( -1 * panoSpeed.x * rateX ) * yawStep );
						panoSpeed.x -= dir.x;
						qyJniApi.SetStep( mStep );
					}

					if( bStopXMove  ){
						panoStop = true;
						if( glFragment.autoRun )
							glFragment.autoStop = false;
					}
				}
				else 
				{
					// Types 1 and 6 turn yaw by speed.x*0.045 degrees per tick: a 200 px drag
					// gives 9, then 8.1, and so on. Type 6 also applies -dy to pitch. Any other
					// type decays the speed without moving the camera.
					float dx = 0;
					float dy = 0;
					if( !bStopXMove )
					{
						dx = panoSpeed.x * rateX * 90.0f * 1;
						panoSpeed.x -= dir.x;
					}
					if( !bStopYMove )
					{
						dy = panoSpeed.y * rateY * 90.0f * 1;
						panoSpeed.y -= dir.y;
					}
					if( bStopXMove && bStopYMove ) {
						panoStop = true;
						if( glFragment.autoRun )
							glFragment.autoStop = false;
						return;
					}
					if( type == 1 )
						qyJniApi.MoveCameraEx( pitch, yaw + dx, roll );
					else if( 6 == type )
						qyJniApi.MoveCameraEx( pitch + (-dy), yaw + dx, roll );					
				}
			}
		};
		//自动巡航定时器
		panoTimer = new Timer(true);
		// The first run comes after 100 ms, then one run every 60 ms.
		panoTimer.schedule( panoTimerTask, 100, 60 ); 
	}
	
	// Only delegates; GLSurfaceView pauses and resumes the GL thread, and the coasting timer keeps
	// running.
	public  void onResume() {
		super.onResume();
	}

	public  void onPause() {
		super.onPause();
	}	
	// Stops the coasting timer thread started by the constructor; afterwards both timer fields are
	// null.
	public void end(){
		Log.d("qyGLView", "end");
		panoStop = true;
		panoTimerTask.cancel();
		panoTimerTask =  null;
		panoTimer.cancel();
		panoTimer = null;
	}

	// Called from ContextFactory.destroyContext on the GL thread. Clearing the listener makes
	// touches ignored and lets onSurfaceCreated initialize again.
	public void endGL() {
		Log.d("qyGLView", "endGL");
		m_onEnventQYGL.deinitGLComponents();
		m_onEnventQYGL = null;
		qyJniApi.Destroy();
	}

	// Replaces only the listener; glFragment keeps the object from the constructor.
	public void setOnEventQYGL( onEnventQYGL event ) {
		m_onEnventQYGL = event;
	}

	// An external listener that sees every event first; its return value is ignored.
	View.OnTouchListener onTouchListener;

	public View.OnTouchListener getOnTouchListener() {
		return onTouchListener;
	}

	public void setOnMyTouchListener( View.OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	// Drag state: the press point and the native values captured at press time.
	boolean  m_bDragMove = false;
	float    m_last_x  = 0.0f;
	float	 m_last_y  = 0.0f;
	private float[]	  m_startTargetPos = new float[3];
	private float[]	  m_startTargetScale = new float[3];
	float	 m_startSpanAg = 0.0f;
	float	 m_startStep = 0.0f;
	float	 m_startPitch = 0.0f;
	float	 m_startYaw = 0.0f;
	float	 m_startRoll = 0.0f;

	int			  m_nLastMoveMode = 0;	 // 1 平移 ， 2 缩放 
	LWVecrtor2 m_LastPt0 = new LWVecrtor2( 0.0f, 0.0f);
	LWVecrtor2 m_LastPt1 = new LWVecrtor2( 0.0f, 0.0f);

	// Finger spacing at the start of a two-finger gesture, the reference for the 0.8–1.2 pan band.
	float	     m_BaseValue = 0.0f;
	
	
	boolean    m_bScaleMove  = false;
	// Previous finger spacing, the denominator of the next incremental scale ratio.
	float      m_ScaleLastValue = 1;

	boolean    m_bPanMove = false;
	LWVecrtor2 m_LastPanPt  = new LWVecrtor2( 0.0f, 0.0f );
	LWVecrtor2 m_panCenterPt = new LWVecrtor2( 0.0f, 0.0f );
	LWVecrtor2 m_panLastCenterDir = new LWVecrtor2( 0.0f, 0.0f );

	// A mutable 2D vector; helpers such as normalDir change it in place.
	class LWVecrtor2 {
		LWVecrtor2() {
			x = 0.0f;
			y = 0.0f;
		}
		LWVecrtor2(float newx, float newy) {
			x = newx;
			y = newy;
		}
		public float x;
		public float y;
	}

	// gotShowType returns the mode code that the touch, timer and renderer logic branch on; the
	// shown branches use 1 to 6.
	public interface onEnventQYGL {
		void deinitGLComponents();

		boolean draw( GL10 gl );

		int gotShowType();

		void initGLComponents();
	}

	// Touches are swallowed while the fragment is animating, and after endGL they are ignored
	// except for the external listener.
	@Override
	public boolean onTouchEvent(MotionEvent  event) {
		//获取播放状态，若在播放状态，忽略其它触控事件
		if ( null != glFragment && glFragment.isAnimation ) 
			return true;
		
		if ( null != onTouchListener ) {
			onTouchListener.onTouch( this, event );
		}

		// GL 已释放时忽略触控
		if ( null == m_onEnventQYGL )
			return true;

		int  p_count = event.getPointerCount();

		int action = event.getAction();

		// Masking removes the pointer index bits, so pointer down and up compare as plain actions.
		action = action & MotionEvent.ACTION_MASK ;

		switch ( action ) {
		// 单点触控开始
		case MotionEvent.ACTION_DOWN:
			DragDown( event );
			break;	
			//双点触控开始
		case MotionEvent.ACTION_POINTER_DOWN:
			// When the second finger lands, the single-finger drag is ended first, which may start
			// coasting, and then the two-finger state begins.
			if( 2 == p_count ) {
				// 整理两根手指请求信息
				DragUp( event );
				Pointer2Beigin( event );
				ScaleBegin( event );
				PanBegin( event );
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifting pointer still counts here, so 2 means going back to one finger. That
			// finger's later moves reach DragMove, but the drag is inactive and they are ignored
			// until a new ACTION_DOWN.
			if( 2 == p_count ){
				ScaleEnd( event );
				PanEnd( event );
				Pointer2End( event );
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 两指触碰移动
			if ( 2 == p_count ) {

				// A pan or scale runs only when this event and the previous event give the same
				// mode, so a single switched event does nothing.
				int type =  CalMoveModePointer2( event );
				if( 1 == type && 1 == m_nLastMoveMode ){
					PanMove( event );
				}
				else if ( 2 == type && 2 == m_nLastMoveMode ) {
					ScaleMove( event );
				}
				m_nLastMoveMode = type;
			}
			//单点移动 qyGLView直接处理触点事件
			else if ( 1 == p_count ) {
				DragMove( event );
			}
			break;
		case MotionEvent.ACTION_UP:
			DragUp( event );
			break;
		}

		// Always consumes the event, so views underneath never receive touches.
		return true;
	}
}
