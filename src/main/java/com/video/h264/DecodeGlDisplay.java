/*
 * Runs the decode side of a player: Play starts one video thread and one audio thread that pull
 * frames from the PlayGlCore given to SetParam, decode them with native decoders, and hand the
 * output to a GL view, a frame listener or an AudioTrack. While the core's snap-video flag is set,
 * the video loop also feeds frames to an MP4make recorder, starting at the first frame judged a
 * key frame and closing or rolling the file once a frame-count limit is passed. ThreadisTrue is
 * the shared run flag: Stop clears it, polls the exit flags, then releases decoders, the track and
 * any recording. A separate thread started by StartRecordAudio captures microphone audio,
 * optionally encodes it, and sends it through the core while IsPPTaudio stays set. SetParam must
 * come before Play, because both threads use playercore at once.
 */
package com.video.h264;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.Player.Core.PlayGlCore;
import com.Player.Source.OnFrameListenter;
import com.Player.Source.TSourceFrame;
import com.GalroMex.Jni.qyGLView;
import com.audio.aacDecode;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.mp4.maker.MP4Thread;
import com.mp4.maker.MP4make;
import com.video.VideoFrameInfor;
import com.video.mjpg.JpgDecode;
import com.yuv.glDisplay.GlDisplayView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DecodeGlDisplay
{
	public static int	   H264Type				  = 2;
	static int			   index				  = 0;
	public AudioTrack.OnPlaybackPositionUpdateListener mAudioTrackListener;
	private GLSurfaceView mImageView	      = null;
	private PlayGlCore		   playercore;
	/**
	 * Set from each successful GetYuv result and returned by GetFrameWidth and GetFrameHeight;
	 * 352x288 is reported until the first picture is decoded.
	 */
	private int			  VideoWidth	    		 = 352;
	private int			  VideoHeight		  	     = 288;
	private int			  LastVideoWidth			 = 352; 						// 上一帧视频的宽高
	private int			  LastVideoHeight            = 288; 	
	/**
	 * Picture size the YUV buffer was sized for; when the decoder reports a different size, the
	 * buffer may be dropped and the decoder is rebuilt.
	 */
	private int			  LastDecodeVideoWidth	     = 352; 	
	private int			  LastDecodeVideoHeight      = 288; 	
	private H264DecodeInterface	   myH264Decode = null;
	private YuvDecode	   myYuvDecode   = null;
	private JpgDecode	   myJpgDecode   = null;
	private Handler        DisplayHandler   = null;
	private long		   StartTime		  = 0;
	private Bitmap		   bm                = null;
	/**
	 * Run flag polled by the video loop, the audio loop and the microphone loop; Play sets it and
	 * Stop clears it.
	 */
	public boolean		   ThreadisTrue		  = false; 								// 解码线程状态
	/**
	 * Starts true so a Stop before any Play does not wait; the video thread sets it false on entry
	 * and true again when VideoDecode returns.
	 */
	private boolean		   VideoThreadisExit  = true; 								// 视频解码线程是否已退出
	private boolean 	   AudioThreadisExit  = true; 								// 音频解码线程是否已退出
	/**
	 * Stop waits on this flag too; no code in this class sets it false, so that wait ends at once.
	 */
	private boolean        Yuv2RgbThreadisExit= true;
	/**
	 * Adaptive target rate for play model 1, kept between 3 and 25 by the pacing step and then
	 * raised to at least 4; Play and Stop reset it to 9.
	 */
	private int			   FrameRate          = 15;									// 视频帧率
	/**
	 * Number of frames shown in the last window of just over one second, returned by
	 * GetPlayFrameRate.
	 */
	private int			   DisplayFrameRate   = 0;									// 播放帧率
	/**
	 * Holds one I420 picture of width*height*3/2 bytes, e.g. 352x288 gives 152064; allocated on
	 * the first good decode and reused while the size does not grow.
	 */
	private ByteBuffer	   pYuvBuffer         = null;								// Yuv缓存
	/**
	 * Prefers the frame's dwPlayPos, falls back to its PTS, and is forced to the file's total time
	 * on end or error flags.
	 */
	private int			   CurrentPlayTime	  = 0;									// 总共播放的时间
	private int 		   CurrentTime		  = 0;									// 当前播放的时间 
	public OnFrameListenter onFrameListenter;
	private MP4Thread	   mp4Thread         = null;
	private MP4make        mp4make           = null;
	private  AudioTrack      audioTrack      = null;
	private  amrnbdec        amrnb_dec       = null; 								// amrnb解码器
	private  amrwbdec        amrwb_dec       = null; 								// amrwb解码器
	private  adpcmdec        adpcm_dec       = null;
	private junjiadpcmdec    junjiadpcm_dec  = null;
	private  g711adec        g711a_dec       = null;
	private aacDecode        aAcDecode       = null;
	/**
	 * Shared output for every audio decoder; only the audio thread writes into it. pG711aBuffer
	 * below receives the microphone encoders' output.
	 */
	private ByteBuffer    pPcmBuffer  =  ByteBuffer.allocate(57600); 
	private ByteBuffer    pG711aBuffer=  ByteBuffer.allocate(28800); 
	/**
	 * True whenever no microphone loop is running; StopRecordAudio polls it until the loop has
	 * released the recorder.
	 */
	private boolean        PPTisover        = true;
	private int              timeindex       = 0;
	private boolean        IsgetfirstTimeindex = true;
	private int              FirstTimeindex = 0;
	/**
	 * Computed once, on the first audio frame after Play or Stop, and used as the buffer size of
	 * every AudioTrack built afterwards.
	 */
	int                      iMinBufSize = 0;
	private boolean firstaudio = true;
	/**
	 * Sum of iLen of the video frames that reach the decode step; Play resets it.
	 */
	long dataCount =0;
	int decodeFailedTimes = 0;
	int BmpOutOfMemoryIndex = 0;
	boolean  BmpHaveOutOfMemory = false;
	/**
	 * After the YUV buffer allocation fails, the next nine frames skip allocation while this
	 * counts up; from the tenth on each frame tries again, and a success resets both fields.
	 */
	int RgbOutOfMemoryIndex = 0;
	boolean      RgbHaveOutOfMemory = false;
	/**
	 * Cleared after every decoded picture and set again by Stop.
	 */
	public boolean       bHaveDisplay	= true;
	/**
	 * EncodeType of the previous video frame; a different value on the next frame destroys and
	 * rebuilds the decoder.
	 */
	int lastvideoencode = 0;

	/**
	 * The listener may be null; each shown use checks it first.
	 */
	public DecodeGlDisplay(OnFrameListenter onFrameListenter) {
		this.onFrameListenter = onFrameListenter;
	}

	/**
	 * In display modes 0 and 1 the view is cast to GlDisplayView or qyGLView, so the view passed
	 * must match playercore.glYuvDisplayMode.
	 */
	public void SetParam(PlayGlCore playercore , GLSurfaceView ImageView)
	{
		this.playercore = playercore;
		mImageView = ImageView;
	} 
	
	public void Play()
	{
		// Counters are reset before the threads start so the first frames are timed and counted
		// from zero.
		decodeFailedTimes = 0;
		dataCount = 0;
		FrameRate    = 9;
		DisplayFrameRate = 0;
		StartTime = System.currentTimeMillis();
		ThreadisTrue = true;
		
		// A track left from an earlier session is released so the audio thread builds a new one
		// with the current sample rate.
		if(audioTrack != null){
			audioTrack.release();
			audioTrack = null;
		}
		
		Thread VideoThreadDecode =  new Thread(new Runnable(){
			public synchronized void run()
			{
				Log.d("VideoThreadDecode","VideoThreadDecode run");
				VideoThreadisExit = false;
				VideoDecode();
				VideoThreadisExit = true;
				Log.d("VideoThreadDecode","VideoThreadDecode exit");
				// After VideoDecode returns, either through Stop or a failed decoder init, mode 0
				// tells the GlDisplayView's display to stop.
				if(playercore.glYuvDisplayMode == 0){
					 ((GlDisplayView)mImageView)._currentDisplay.setStop(true);
				}
			}
		});

		// The video thread runs one step below normal priority and the audio thread at normal, so
		// audio output gets scheduled first.
		VideoThreadDecode.setPriority(Thread.NORM_PRIORITY-1);
		VideoThreadDecode.start();
		
		Thread auDecoder =  new Thread(new Runnable(){
			public synchronized void run()
			{
				Log.d("auDecoder","run");
				AudioThreadisExit = false;
				AudioDecode();
				AudioThreadisExit = true;
			}
		});

		auDecoder.setPriority(Thread.NORM_PRIORITY);
		auDecoder.start();
	}

	// 音频解码线程
	void AudioDecode() {
		// The outer loop sleeps 2 ms between passes; the inner loop runs while the core's player
		// state is 1 and takes frames until GetNextAudioFrame returns null, which drops back to
		// the outer sleep. Each frame is optionally recorded, mapped to a decoder by EncodeType,
		// decoded into pPcmBuffer and written to the AudioTrack.
		TSourceFrame mFrame = null;
		while (ThreadisTrue) {
			try {
				Thread.sleep(2);
				if (!ThreadisTrue)
					return;
			} catch (Exception e) {
				e.printStackTrace();
			}

			while (ThreadisTrue && playercore.GetPlayerState() == 1) { 
				if (!ThreadisTrue)
					return;
				try {
					if (playercore.IsPausing) {
						Thread.sleep(20);
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// StartTime is restamped for every audio frame.
				StartTime = System.currentTimeMillis();
				try {
					mFrame = playercore.GetNextAudioFrame();
					if (mFrame == null) {
						break;
					}
				} catch (OutOfMemoryError e) {
					Log.e("OutOfMemoryError", "AudioDecode OutOfMemoryError.........");
					break;
				}
				try {
					// Only on the first frame: a 32000 Hz frame switches the core's playback rate,
					// then the minimum buffer for mono 16-bit PCM is computed; an error value is
					// only logged.
					if (firstaudio) {
						if (mFrame.iAudioSampleRate == 32000) {
							Log.e("mFrame.iAudioSampleRate", "mFrame.iAudioSampleRate--->3200");
							playercore.PlayerSamplingRate = 32000;
						}
						iMinBufSize = AudioTrack.getMinBufferSize(playercore.PlayerSamplingRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						if (iMinBufSize == AudioTrack.ERROR_BAD_VALUE || iMinBufSize == AudioTrack.ERROR) {
							Log.e("AudioTrack", "AudioTrack error----------------------------->iMinBufSize:" + iMinBufSize);
						}
						Thread.sleep(50);
						firstaudio = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
				// While recording and once the video loop has created the recorder, every audio
				// frame is passed with a copy of its data and its PTS; audio that arrives before
				// the first video key frame is not recorded.
				if (mp4make != null  && playercore.GetIsSnapVideo()) {
					mp4make.initAudioParam(mFrame.EncodeType,
							mFrame.iAudioSampleRate, mFrame.iLen);
					mp4make.writeaudioframe(mFrame.iData.clone(),
							mFrame.iPTS);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 根据编码类型确定音频解码方式
				if(mFrame.EncodeType == 11)
				{
					// EncodeType picks the decoder: 11 gives 2 (g711a), 12 gives 0 (amrnb), 13
					// gives 1 (amrwb), 15 gives 3, 16 gives 4, 17 gives 5 (AAC); any other type
					// leaves the core's previous audiotype in place.
					playercore.audiotype = 2;
				}
				else if(mFrame.EncodeType == 12)
				{
					playercore.audiotype = 0;
				}
				else if(mFrame.EncodeType == 13)
				{
					playercore.audiotype = 1;
				}
				else if(mFrame.EncodeType == 15)
				{
					playercore.audiotype = 3;
				}
				else if(mFrame.EncodeType == 16)
				{
					playercore.audiotype = 4;
				}
				else if(mFrame.EncodeType == 17)
				{
					playercore.audiotype = 5;
				}
				
				// The track is built lazily on the first usable frame and kept for the session;
				// audiotype 1 uses a fixed 16000 Hz, every other type uses the core's
				// PlayerSamplingRate.
				if (audioTrack == null) {
					if (playercore.audiotype == 1) {
						audioTrack = new AudioTrack(
								AudioManager.STREAM_MUSIC, 
								16000,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
								AudioTrack.MODE_STREAM);
						Log.e("AudioTrack", "AudioTrack: PlayerSamplingRate=16000");
					} else {
						try {
							audioTrack = new AudioTrack(
									AudioManager.STREAM_MUSIC,
									playercore.PlayerSamplingRate, 
									AudioFormat.CHANNEL_CONFIGURATION_MONO,
									AudioFormat.ENCODING_PCM_16BIT,
									iMinBufSize, AudioTrack.MODE_STREAM);
						} catch (OutOfMemoryError e) {
							Log.d("AudioDecode ", "new AudioTrack OutOfMemoryError.........");
							e.printStackTrace();
							// Running out of memory here skips the frame, and the next frame tries
							// to build the track again.
							continue;
						}
					}
					if (audioTrack != null)
						audioTrack.play();
				}
				// voicePause stops a playing track and clearing it restarts a stopped one, checked
				// on every frame.
				if (playercore.voicePause) {
					if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						audioTrack.stop();
					}
				} else {
					if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
						audioTrack.play();
					}
				}
				if (mFrame != null) {
					try {
						// The decoder reads from a copy of the frame bytes, limited to iLen.
						ByteBuffer	pInputAudioData = ByteBuffer.wrap(mFrame.iData.clone(), 0,	mFrame.iLen);
						((Buffer) pInputAudioData).position(0);
						 int PcmSize = 0;
						 ByteBuffer pOutBuffer = pPcmBuffer;
					 	// While voice is paused each frame is taken from the queue and dropped
					 	// after a 10 ms sleep, so paused audio is discarded rather than held back.
					 	if(playercore.voicePause)
					 	{
							 try {
								 Thread.sleep(10);
								}
								catch (Exception e) {
												e.printStackTrace();
								}
							continue;
					 	}
					if(playercore.audiotype == 0)
					{
						// amrnb解码
			   							if(amrnb_dec == null)
			   							{
			   								amrnb_dec = new amrnbdec();
			   							}
			   							// Each decoder writes PCM into pPcmBuffer and returns its
			   							// byte count; zero or less is handled below as a failed
			   							// frame.
			   							PcmSize = amrnb_dec.DecodeOneFrame(pInputAudioData,pPcmBuffer);
					}
					else if(playercore.audiotype == 1) 
					{
		   	  						// amrwb解码
   							if(amrwb_dec == null)
   							{
   								amrwb_dec = new amrwbdec();
   							}
   							PcmSize = amrwb_dec.DecodeOneFrame(pInputAudioData,pPcmBuffer);
					}
				else if(playercore.audiotype == 2)
					{
						if(playercore.GetOpenLog())Log.w("g711a","audio is g711a");

   						if(g711a_dec == null)
   						{
   								g711a_dec = new g711adec();
   						}
						// Decoder calls lock the decoder object, the same monitor Stop takes
						// before cleanup for the decoders it releases.
						synchronized (g711a_dec) 
	   					{
   							PcmSize = g711a_dec.DecodeOneFrame(pInputAudioData,pPcmBuffer);
					   	}
					}
					else if(playercore.audiotype == 3)
					{
						if(playercore.GetOpenLog())Log.w("adpcm","audio is adpcm");
   						if(adpcm_dec == null)
   						{
   							adpcm_dec = new adpcmdec();
   						}
						synchronized (adpcm_dec) 
	   					{
							PcmSize = adpcm_dec.DecodeOneFrame(pInputAudioData,pPcmBuffer);
					   	}
						int AudioDecodeEndTime = (int) System.currentTimeMillis();
					}
					else if(playercore.audiotype == 4)
					{
						if(playercore.GetOpenLog())Log.w("adpcmdj","audio is adpcmdj");
   						if(junjiadpcm_dec == null)
   						{
   							junjiadpcm_dec = new junjiadpcmdec();
   						}
						synchronized (junjiadpcm_dec) 
	   					{
							PcmSize = junjiadpcm_dec.DecodeOneFrame(pInputAudioData,pPcmBuffer);
					   	}
						int AudioDecodeEndTime = (int) System.currentTimeMillis();
					}
					else if(playercore.audiotype == 5)
					{
						if(playercore.GetOpenLog())Log.w("aAcDecode","audio is AAcDecode");
						if(aAcDecode == null)
						{
							aAcDecode = new aacDecode();
						}
						
						synchronized (aAcDecode) 
					    {
							PcmSize = aAcDecode.DecodeOneFrame(pInputAudioData,pPcmBuffer,10240);
						   }
						}
					else
					{
						if(playercore.GetOpenLog())Log.w("adpcm","audio is pcm");
						// Any audiotype not matched above is played as raw PCM of the frame's full
						// length.
						PcmSize = mFrame.iLen;
						// Raw PCM is read from a wrapper around the frame's own array. pPcmBuffer
						// stays the 57600-byte buffer that the decoders write into.
						pOutBuffer = ByteBuffer.wrap(mFrame.iData,0,mFrame.iLen);
					}
					
					// PcmSize bytes are copied from position 0 of the output into a new array
					// before writing, so pPcmBuffer can be overwritten by the next frame.
					if (PcmSize > 0) {
						if (playercore.GetOpenLog()) {
							Log.d("AudioDecode", "mPacket_au left "
									+ playercore.GetAudioFrameLeft()
									+ " Pcmsize is:" + PcmSize);
						}
						
						if(pOutBuffer != null)
						((Buffer) pOutBuffer).position(0);
						final byte[] PPTaudiodata = new byte[PcmSize];
						pOutBuffer.get(PPTaudiodata, 0, PPTaudiodata.length);
						if (audioTrack != null) {
									// With DoublePPT the frame is always played; otherwise it is
									// played only while the microphone is not sending, so incoming
									// audio is muted during one-way talk. timeindex takes the PTS
									// either way.
									if (playercore.DoublePPT) {
										audioTrack.write(PPTaudiodata, 0,PPTaudiodata.length);
									} else if (!playercore.IsPPTaudio) {
										audioTrack.write(PPTaudiodata, 0,PPTaudiodata.length);
									}
								timeindex = mFrame.iPTS;
								int AudioLeft = playercore.GetAudioFrameLeft();
								if(playercore.GetOpenLog())Log.w("Audio Decode","Audio left:" + AudioLeft);
						} else {
							// A missing track ends AudioDecode, and the thread then marks itself
							// exited.
							return;
						}
					}else { 
						// 解码失败时重建解码器
						if (playercore.audiotype == 0) {
							// On a failed decode the amrnb, amrwb and AAC decoders are cleaned up
							// and replaced, g711a is replaced without cleanup, and the adpcm
							// decoders and raw PCM keep their state.
							if (amrnb_dec != null) {
								synchronized (amrnb_dec) {
									amrnb_dec.Cleanup();
									amrnb_dec = null;
								}
							}
							amrnb_dec = new amrnbdec();

						} else if (playercore.audiotype == 1) {
							if (amrwb_dec != null) {
								synchronized (amrwb_dec) {
									amrwb_dec.Cleanup();
									amrwb_dec = null;
								}
							}
							amrwb_dec = new amrwbdec();
						} else if (playercore.audiotype == 2) {
							g711a_dec = null;
							g711a_dec = new g711adec();
						} else if (playercore.audiotype == 5) {
							if (aAcDecode != null) {
								synchronized (aAcDecode) {
									aAcDecode.Cleanup();
									aAcDecode = null;
								}
							}
							aAcDecode = new aacDecode();

						}
						Log.d("Audiodecode statu", "Audiodecode fail.........");
					}
					}catch(OutOfMemoryError e) {
						// Running out of memory while decoding drops only the current frame.
						Log.d("AudioDecode ", "AudioDecode OutOfMemoryError.........");
					}
				}
			}
		}
	}

	/**
	 * Each pass checks for a snapshot and pause, takes a frame (dropping a backlog in live mode),
	 * tags JPEG frames, skips non-key frames in power-save mode, makes sure a decoder exists for
	 * the frame's type, decodes and shows the picture, feeds the recorder, paces playback by play
	 * model and updates the display-rate count. Exceptions are caught per pass, so the loop ends
	 * only when ThreadisTrue is cleared, when the stop check in the drain loop fires, or when a
	 * decoder's initEx returns -1.
	 */
	synchronized void VideoDecode() 
	{
		CurrentPlayTime = 0;
		int DecodeIndex = 0;
		TSourceFrame mFrame = null;
		long totalDecodeTime = 0;
		long totalFrameRate = 0;
		long all_start = System.currentTimeMillis();
		int currentCheckFrameTime = 0;
		long CurrentGetFrameTime = 0;
		// Stays false until the first frame has passed the display-rate step.
		playercore.isHaveVideodata = false;
		while (true) {
			if (!ThreadisTrue)
				break;
			try {
				// Snapshots are served on every pass, also while paused.
				isSnap();
				if (playercore.IsPausing) {
					Thread.sleep(20);
					continue;
				}
				int VideoFrameLeft = playercore.GetVideoFrameLeft();
				// In live mode (model 0) with more than 120 queued frames, frames are pulled until
				// one has Framekind 1 or the queue is empty, so display restarts on a key frame;
				// the dropped frames are still recorded.
				if (VideoFrameLeft > 120 && playercore.GetPlayModel() == 0) {
					// 缓存帧过多时丢帧，直到遇到I帧
					mFrame = null;
					while (VideoFrameLeft > 0) {
						VideoFrameLeft = playercore.GetVideoFrameLeft();
						mFrame = playercore.GetNextVideoFrame();
						if (mFrame == null) {
							break;
						} else {
							if (mFrame.Framekind == 1) {
								break;
							}
						}
						if (playercore.GetIsSnapVideo()) {
							if (mp4make == null) {
								mFrame.Framekind = 0;
								// Scans at most the first 1024 bytes for a 00 00 01 start code
								// beginning at i+1 and reads the NAL type from the low five bits
								// of byte i+4. Example: bytes 00 00 00 01 67 give iData[4]&0x1F =
								// 0x67&0x1F = 7, a sequence parameter set, so the frame is marked
								// as a key frame; type 5 is an IDR slice.
								int maxscan = 1024;
								if (mFrame.iLen < 1024) {
									maxscan = mFrame.iLen;
								}
								for (int i = 0; i < maxscan - 4; i++) {
									if (mFrame.iData[i + 1] == 0x00
											&& mFrame.iData[i + 2] == 0x00
											&& mFrame.iData[i + 3] == 0x01) {
										int Framekind = 0;
										Framekind = (mFrame.iData[i + 4] & 0x1F);
										if (Framekind == 5 ||
											Framekind == 7 ||
											Framekind == 0
											) {
											mFrame.Framekind = 1;
											if (playercore.GetOpenLog())
												Log.d("\u5047\u8bbe\u4e0d\u662fI\u5e27","\u8bc1\u660e\u662fI\u5e27");
											break;
										}
									}
								}
							}
							// The recorder is only created on a key frame, so a file always starts
							// at one.
							if (mp4make == null && mFrame.Framekind == 1) {
								mp4make = new MP4make();
								long ti = System.currentTimeMillis();
								mp4make.initMP4Writer();
							}
							if (mp4make != null) {
								// A core rate below 1 counts as 5; the limit is rate times
								// Videorecordtime, e.g. 15 fps with 60 gives 900 frames, after
								// which the file is rolled when bcycle is set or closed otherwise.
								int framerate = playercore.FrameRate;
								if(framerate < 1) framerate = 5;
								playercore.isWriteMp4Data = true;
								mp4make.writevideoframe(mFrame.iData);
							int nLeastFrame = framerate* playercore.Videorecordtime;
							if (mp4make.getMP4FrameSize() > nLeastFrame) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",\u8d85\u8fc7\u6700\u5927\u5f55\u5236\u65f6\u95f4\u505c\u6b62");
								// 重置mp4make
								if(playercore.bcycle)
								{
									ChangeTootherMP4();
								}else
								{
									StopVideRecord();
								}
							}
							}

						} else {
							// Recording was switched off while the recorder still holds frames, so
							// the file is finished and saved here.
							if (mp4make != null
									&& mp4make.getMP4FrameSize() > 0) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",\u68c0\u6d4b\u5230\u5f55\u50cf\u505c\u6b62\u4e86\u4e3b\u52a8\u505c\u6b62");
								// 重置mp4make
								playercore.isWriteMp4Data = true;
								StopVideRecord();
								Thread.sleep(10);
							}
						}
						// Checked inside the drain loop so Stop does not have to wait for a long
						// backlog to empty.
						if(!ThreadisTrue)return;
					}
				} else {

					mFrame = playercore.GetNextVideoFrame();
				}

				// An empty queue sleeps 5 ms before asking again.
				if (mFrame == null) {
					Thread.sleep(5);
					continue;
				}

				// 判断是否为JPEG图像
				if((int)(mFrame.iData[0]& 0xFF) == 0xFF && 
					(int)(mFrame.iData[1]& 0xFF) == 0xD8  && 
					(int)(mFrame.iData[2]& 0xFF) == 0xFF  &&
					(int)(mFrame.iData[3]& 0xFF) ==  0xE0 &&
					(int)(mFrame.iData[6]& 0xFF) ==  'J' &&
					(int)(mFrame.iData[7]& 0xFF) ==  'F' &&
					(int)(mFrame.iData[8]& 0xFF) ==  'I' &&
					(int)(mFrame.iData[9]& 0xFF) ==  'F')
				{
					// A JPEG start-of-image and APP0 marker followed by the JFIF tag at bytes 6 to
					// 9 forces EncodeType 3, so the frame takes the same decoder path as type 3.
					mFrame.EncodeType = 3;
				}
			
				// 省电模式下非I帧只录像不解码
				if (playercore.GetPlayModel() == 2 && mFrame.Framekind != 1) {
					// In power-save mode (model 2) frames that are not key frames are only
					// recorded, never decoded; types 2 and 3 count as key frames without scanning.
					try {
						if (playercore.GetIsSnapVideo()) {
							if (mp4make == null) {
								mFrame.Framekind = 0;
								if (mFrame.EncodeType == 2
										|| mFrame.EncodeType == 3) {
									mFrame.Framekind = 1;
								} else {
									int maxscan = 1024;
									if (mFrame.iLen < 1024) {
										maxscan = mFrame.iLen;
									}
									for (int i = 0; i < maxscan - 4; i++) {
										if (mFrame.iData[i + 1] == 0x00
												&& mFrame.iData[i + 2] == 0x00
												&& mFrame.iData[i + 3] == 0x01) {
											int Framekind = 0;
											Framekind = (mFrame.iData[i + 4] & 0x1F);
											if (Framekind == 5 ||
												Framekind == 7 ||
												Framekind == 7
												) {
												mFrame.Framekind = 1;
												if (playercore.GetOpenLog())
													Log.d("\u5047\u8bbe\u4e0d\u662fI\u5e27","\u8bc1\u660e\u662fI\u5e27");
												break;
											}
										}
									}
								}
							}
							if (mp4make == null && mFrame.Framekind == 1) {
								mp4make = new MP4make();
								long ti = System.currentTimeMillis();
								mp4make.initMP4Writer();
							}
							if (mp4make != null) {
								int framerate = playercore.FrameRate;
								if(framerate < 1) framerate = 5;
								playercore.isWriteMp4Data = true;
								mp4make.writevideoframeEx(mFrame.iData,
										mFrame.iLen, playercore.FrameRate,
										mFrame.EncodeType,
										mFrame.iPTS);
								int nLeastFrame = framerate * playercore.Videorecordtime;
								if (mp4make.getMP4FrameSize() > nLeastFrame) {
									Log.w("mp4make.size", "mp4make size is:"
											+ mp4make.getMP4FrameSize()
											+ ",\u8d85\u8fc7\u6700\u5927\u5f55\u5236\u65f6\u95f4\u505c\u6b62");
									// 重置mp4make
									if(playercore.bcycle)
									{
										ChangeTootherMP4();
									}else
									{
										StopVideRecord();
									}
									continue;
								}

							}

						} else {
							if (mp4make != null
									&& mp4make.getMP4FrameSize() > 0) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",\u68c0\u6d4b\u5230\u5f55\u50cf\u505c\u6b62\u4e86\u4e3b\u52a8\u505c\u6b62");
								// 重置mp4make
								playercore.isWriteMp4Data = true;
								StopVideRecord();
								Thread.sleep(10);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Power-save non-key frames end the pass here whether or not they were
					// recorded.
					continue;
				}
				
				// Counts the bytes of every frame that reaches the decoder.
				dataCount += mFrame.iLen;
				// 计算解码时间
				long decodeStart = System.currentTimeMillis();
				ByteBuffer pInputBuffer = ByteBuffer.wrap(mFrame.iData, 0,
						mFrame.iLen);
				int nInputLength = mFrame.iLen;
				// Battery level and device version ride in each video frame's parameters and are
				// copied to the core on every frame.
				playercore.PowerLeft = mFrame.nParam2;
				playercore.DeviceVersionNo = mFrame.nParam1;
				int DecodedLength = 0;
				((Buffer) pInputBuffer).position(0);
				VideoFrameInfor pGetVideoStream = null  ;
				// 编码类型改变时重新创建解码器
				if (myH264Decode != null && mFrame.EncodeType != lastvideoencode) {
						synchronized (myH264Decode) {
							if(myH264Decode != null ){
								myH264Decode.destroy();
							}
							myH264Decode = null;
							System.gc();
							myH264Decode = new LysH264Decode();
							myH264Decode.initEx((mFrame.EncodeType == 2 || mFrame.EncodeType == 3) ? 3
									: (mFrame.EncodeType == 1 || mFrame.EncodeType == 4) ? mFrame.EncodeType : 0);
						}
				}
				lastvideoencode = mFrame.EncodeType;
				// First creation uses the same type mapping; initEx returning -1 returns from
				// VideoDecode and ends the video thread.
				if (mFrame.EncodeType == 4) {

					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int re = myH264Decode.initEx(mFrame.EncodeType);
						if (re == -1) return;
					}
				} 
				else if (mFrame.EncodeType == 3 || mFrame.EncodeType == 2) {
					if (myH264Decode == null) {
							myH264Decode = new LysH264Decode();
							int re = myH264Decode.initEx(3);
							if (re == -1)return;
						}
				} 
				else if(mFrame.EncodeType == 1){
					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int re = myH264Decode.initEx(mFrame.EncodeType);
						if (re == -1) return;
					}
				}else {
					if (myH264Decode == null) {
						myH264Decode = new LysH264Decode();
						int re = myH264Decode.initEx(0);
						if (re == -1) return;
					}
				}

				if (myH264Decode != null) {
					synchronized (myH264Decode) {
									long DecodeOneFrameStartTime = 0;
									if (playercore.GetOpenLog())
										 DecodeOneFrameStartTime = System.currentTimeMillis();
									// A positive result means a picture is ready; its size and
									// pixels are then read from the decoder.
									DecodedLength = myH264Decode.DecodeOneFrameEx(pInputBuffer,
											nInputLength);
									long DecodeOneFrameEndTime = 0;
									if (playercore.GetOpenLog())
						            	DecodeOneFrameEndTime = System.currentTimeMillis();
									
									if (DecodedLength > 0) {
										int PictureWidth = myH264Decode.GetPictureWidth();
										int PictureHeight = myH264Decode.GetPictureHeight();

										// The first good decode sizes the buffer from the
										// decoder's picture size.
										if (pYuvBuffer == null) {
												if(RgbHaveOutOfMemory){
													RgbOutOfMemoryIndex++;
													if(RgbOutOfMemoryIndex < 10){
														Log.e("RgbOutOfMemoryIndex", "RgbOutOfMemoryIndex is " + RgbOutOfMemoryIndex);
														// This continue, like the others inside this block,
														// skips the rest of the pass, so the frame is
														// neither shown nor recorded.
														continue;
													}
												}
												try{
													LastDecodeVideoWidth = myH264Decode.GetPictureWidth();
													LastDecodeVideoHeight = myH264Decode.GetPictureHeight();
												if (pYuvBuffer == null) {
													pYuvBuffer = ByteBuffer.allocate(  PictureWidth * PictureHeight * 3 / 2);
												}
												}catch(OutOfMemoryError e){
													Log.e("OutOfMemoryError", "pRGBBuffer OutOfMemoryError.........");
													// After a failed allocation the player core is
													// stopped on its own thread and a GC is requested,
													// and the frame is skipped.
													RgbHaveOutOfMemory = true;
													try {
														StopPlayerCore();
														RealeaseGC();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
													e.printStackTrace();
													continue;
												}
												RgbOutOfMemoryIndex = 0;
												RgbHaveOutOfMemory = false;
										} else if (LastDecodeVideoWidth != PictureWidth || 
													LastDecodeVideoHeight != PictureHeight) {
											// 分辨率变大时释放Yuv缓存
											try {
												 // The buffer is dropped only when the new picture
												 // covers more pixels; a smaller picture reuses the
												 // old buffer. Example: 640x360 to 1280x720 compares
												 // 230400 with 921600, so the buffer goes and the
												 // next frame allocates 1382400 bytes.
												 if(LastDecodeVideoWidth * LastDecodeVideoHeight < PictureWidth * PictureHeight )
												 {
													synchronized (pYuvBuffer) {
														 // Clearing the planes makes copyFrom allocate them
														 // again at the new size.
														 yuvPlanes = null;
														pYuvBuffer = null;
														System.gc();
													}
												}
											}
											catch(OutOfMemoryError e){
												Log.e("OutOfMemoryError", "pRGBBuffer OutOfMemoryError.........");
												try {
													RealeaseGC();
												} catch (Exception e2) {
													e2.printStackTrace();
												}
												e.printStackTrace();
											}
											
											LastDecodeVideoWidth = PictureWidth;
											LastDecodeVideoHeight = PictureHeight;
											// 重新加载解码器
											if(myH264Decode != null ){
												synchronized (myH264Decode) {
													if(myH264Decode != null ){
														myH264Decode.destroy();
													}
													myH264Decode = null;
													System.gc();
													myH264Decode = new LysH264Decode();
													myH264Decode.initEx((lastvideoencode == 2 || lastvideoencode == 3) ? 3
															: (lastvideoencode == 1 || lastvideoencode == 4) ? lastvideoencode : 0);
												}
											}
										
											// The frame is decoded once more by the fresh decoder,
											// but the pass then ends, so it is not shown or
											// recorded.
											DecodedLength = myH264Decode.DecodeOneFrameEx(pInputBuffer,nInputLength);
										
											continue;

										}

										long  l3 = 0;
										if (playercore.GetOpenLog())
											l3 = System.currentTimeMillis();
										if (pYuvBuffer != null) {
										
												((Buffer) pYuvBuffer).clear();
												// The buffer is cleared before GetYuv fills it; the
												// result is used only with a nonzero height and a
												// positive DecodeLength.
												pGetVideoStream = myH264Decode
													.GetYuv(pYuvBuffer);
                                                    	if (pGetVideoStream != null
                                                    			&& pGetVideoStream.VideoHeight != 0
                                                    			&& pGetVideoStream.DecodeLength > 0
																&& pGetVideoStream.VideoHeight != 0) {
                                                    		
                                                    		VideoWidth = pGetVideoStream.VideoWidth;
                                                    		VideoHeight = pGetVideoStream.VideoHeight;
                                                    		// Mode 2 has no view: the listener gets the size and
                                                    		// raw frame, then the I420 buffer. Mode 0 gives the
                                                    		// buffer to GlDisplayView, any other mode goes
                                                    		// through YuvDisplay.
                                                    		if(playercore.glYuvDisplayMode == 2){
                                                    			if(mImageView == null && onFrameListenter != null){
														                     onFrameListenter.onFrameDisplay(VideoWidth, VideoHeight, null, null, null,
			                                                    		mFrame.iData);
			                                                     	   	onFrameListenter.onFrameYUVDisplay(pYuvBuffer.array(),VideoWidth,VideoHeight);
													                   }
                                                    		}else{
                                                    		if(mImageView != null){
                                                     			if (playercore.GetOpenLog())Log.d("onFrameDisplay","onFrameDisplay width:"+VideoWidth+",height:"+VideoHeight);
														
														if(playercore.glYuvDisplayMode == 0) 
															 ((GlDisplayView)mImageView).displayView(pYuvBuffer.array(),VideoWidth,VideoHeight);
														else
															 YuvDisplay(pYuvBuffer.array(),VideoWidth,VideoHeight,mFrame.iData);
														 
                                                    		}
                                                    		}
                                                    	}else{
                                                    		Log.w("Decode statu GetYuv", "GetYuv Decode fail... mFrame.iLen is:"+mFrame.iLen+",\u7f16\u7801\u7c7b\u578b\uff1a"+mFrame.EncodeType);
                                                    	}
										}

										bHaveDisplay = false;

										if (playercore.GetOpenLog()) {
											long  lt2 = System.currentTimeMillis();
											
											// Splits the logged cost into decoder time and the
											// time spent getting and showing the picture.
											long lt4 = DecodeOneFrameEndTime - DecodeOneFrameStartTime;
											
											long lt5 = lt2 - l3;
											
											Log.w("DisplayThread", "Decode cost:"
											+ (lt4) + " Yuv2Rgb cost:"
											+ (lt5)
											+ " all cost:"
											+ (lt4 + lt5)
											+ " VideoLeft:"
											+ playercore.GetVideoFrameLeft()+",\u7f16\u7801\u7c7b\u578b\uff1a"+mFrame.EncodeType);
										}
									} else {
										Log.w("DisplayThread", "Decode fail....");
										pGetVideoStream = null;
									}
					}

					// Same recording steps as the drain and power-save paths, run for every
					// decoded frame while recording.
					if (playercore.GetIsSnapVideo()) {
						if (mp4make == null) {
							mFrame.Framekind = 0;
							if (mFrame.EncodeType == 2
									|| mFrame.EncodeType == 3) {
								mFrame.Framekind = 1;
							} else {
								int maxscan = 1024;
								if (mFrame.iLen < 1024) {
									maxscan = mFrame.iLen;
								}
								for (int i = 0; i < maxscan - 4; i++) {
									if (mFrame.iData[i + 1] == 0x00
											&& mFrame.iData[i + 2] == 0x00
											&& mFrame.iData[i + 3] == 0x01) {
										int Framekind = 0;
										Framekind = (mFrame.iData[i + 4] & 0x1F);
										if (Framekind == 5 ||
												Framekind == 7 ||
												Framekind == 0
											) {
											mFrame.Framekind = 1;
											if (playercore.GetOpenLog())
												Log.d("\u5047\u8bbe\u4e0d\u662fI\u5e27","\u8bc1\u660e\u662fI\u5e27");
											break;
										}
									}
								}
							}
						}
						if (mp4make == null && mFrame.Framekind == 1) {
							mp4make = new MP4make();
							long ti = System.currentTimeMillis();
							mp4make.initMP4Writer();
						}
						if (mp4make != null) {
							int framerate = playercore.FrameRate;
							if(framerate < 1) framerate = 5;
							playercore.isWriteMp4Data = true;
							mp4make.writevideoframeEx(mFrame.iData, mFrame.iLen,
									playercore.FrameRate, mFrame.EncodeType,
									mFrame.iPTS);
							int nLeastFrame = framerate * playercore.Videorecordtime;
							if (mp4make.getMP4FrameSize() > nLeastFrame) {
								Log.w("mp4make.size", "mp4make size is:"
										+ mp4make.getMP4FrameSize()
										+ ",\u8d85\u8fc7\u6700\u5927\u5f55\u5236\u65f6\u95f4\u505c\u6b62");
								// 重置mp4make
								if(playercore.bcycle)
								{
									ChangeTootherMP4();
								}else
								{
									StopVideRecord();
								}
							}

						}
					} else {
						if (mp4make != null && mp4make.getMP4FrameSize() > 0) {
							Log.w("mp4make.size",
									"mp4make size is:" + mp4make.getMP4FrameSize()
											+ ",\u68c0\u6d4b\u5230\u5f55\u50cf\u505c\u6b62\u4e86\u4e3b\u52a8\u505c\u6b62");
							// 重置mp4make
							playercore.isWriteMp4Data = true;
							StopVideRecord();
							Thread.sleep(10);
						}
					}
					// DecodedLength is replaced by GetYuv's DecodeLength, so a frame that decoded
					// but gave no picture counts as a failure in the pacing step below.
					if (pGetVideoStream != null) {
						VideoWidth = pGetVideoStream.VideoWidth;
						VideoHeight = pGetVideoStream.VideoHeight;
						DecodedLength = pGetVideoStream.DecodeLength;
					} else {
						DecodedLength = 0;
					}
				}
				// Without a view (outside mode 2), or with a hidden view, the pass sleeps 20 ms
				// and skips timing and stats; the frame has already been decoded and recorded.
				if(mImageView == null && playercore.glYuvDisplayMode != 2){
						Thread.sleep(20);
						Log.e("mImageView", "mImageView== null");
						continue;
				}
				if(mImageView != null && ((GLSurfaceView) mImageView).getVisibility() != View.VISIBLE){
						Thread.sleep(20);
						Log.e("mImageView", "mImageView.getVisibility() == View.GONE");
						continue;
				}
				if(mFrame.dwPlayPos > 0)
				{
					CurrentPlayTime = mFrame.dwPlayPos;
				}
				else
				{
					CurrentPlayTime = mFrame.iPTS;
				}
				if(mFrame.iPTS != 0)
				CurrentTime = mFrame.iPTS;
				// Frame flags 1 and 2 set the play time to the file's total length.
				if (mFrame.iFrameFlag ==  2 || mFrame.iFrameFlag == 1) {
					CurrentPlayTime = playercore.GetFileAllTime_Int();
					Log.d("total and current", "GetFileAllTime_Int:"
							+ CurrentPlayTime+",\u56e0\u64ad\u653e\u5b8c\u6216\u9519\u8bef\u5bfc\u81f4\u505c\u6b62");
				} 
				if (DecodedLength > 0) {
					DecodeIndex++;

					long decodeEnd = System.currentTimeMillis();
					totalDecodeTime += decodeEnd - decodeStart;

					int loop_frame_left = playercore.GetVideoFrameLeft();
					if (DecodeIndex < 1) {
						Log.w("Decode", "decodeindex:" + DecodeIndex
								+ "cost time:" + totalDecodeTime / DecodeIndex + " "
								+ VideoWidth + " X " + VideoHeight
								+ "FPS:" + playercore.FrameRate
								+ "left:" + loop_frame_left);
					} else {
						if (playercore.GetOpenLog())
							Log.w("Decode", "decodeindex:" + DecodeIndex
									+ "cost time:" + totalDecodeTime / DecodeIndex
									+ " " + VideoWidth + " X "
									+ VideoHeight + "FPS:"
									+ playercore.FrameRate + "left:"
									+ loop_frame_left);
					}

					// 播放速度控制
					if (playercore.GetPlayModel() == 0) {
						// Live mode does not sleep; the core's rate is frames decoded times 1000
						// over ms since the loop began, e.g. 300 frames in 20000 ms gives 15.
						if (playercore.GetOpenLog())Log.w("Decode", "\u5b9e\u65f6\u6a21\u5f0f");
						Thread.sleep(0);

						playercore.FrameRate = (int) (DecodeIndex * 1000 / (System
								.currentTimeMillis() - all_start));

					} else if (playercore.GetPlayModel() == 1) {
						// Playback mode paces itself: more than 1.5 times FrameRate queued frames
						// raises the rate by one up to 25, fewer lowers it down to 3, equal keeps
						// it. The sleep is 1000/FrameRate minus time spent since decodeStart,
						// never negative. Example: rate 10 with 20 queued becomes 11, frame time
						// 90 ms, 30 ms spent, so 60 ms sleep.
						if(FrameRate == 0) FrameRate = 15;
						if (playercore.PtzControling) {
							if (playercore.GetOpenLog())Log.w("Decode", "\u4e91\u53f0\u63a7\u5236\u6a21\u5f0f");
							Thread.sleep(10);
							playercore.FrameRate = (int) (DecodeIndex * 1000 / (System
									.currentTimeMillis() - all_start));
						} else {
							// 根据缓存帧数调整播放帧率
							if (loop_frame_left > FrameRate * 1.5) {
								FrameRate++;
								if (FrameRate > 25) FrameRate = 25;
							} else if (loop_frame_left < FrameRate * 1.5) {
								FrameRate--;
								if (FrameRate < 3) FrameRate = 3;
							}
							int frameTime = GetFrameTime(FrameRate);
							if (FrameRate > 26) {
								totalFrameRate += 26;
							} else {
								totalFrameRate += FrameRate;
							}
							int sleepTime = frameTime - (int) (System.currentTimeMillis() - decodeStart);
							// Raised after the sleep has been computed, so a rate of 3 times only
							// this frame (333 ms) and the next pass starts from 4.
							if (FrameRate < 4) FrameRate = 4;
							if (sleepTime <= 0) sleepTime = 0;
							Thread.sleep(sleepTime);
						}

					} else if (playercore.GetPlayModel() == 2) {
						if (playercore.GetOpenLog())Log.w("Decode", "\u7701\u7535\u6a21\u5f0f");
						// Power-save mode waits 10 ms per decoded frame and reports the average
						// rate like live mode.
						Thread.sleep(10);
						playercore.FrameRate = (int) (DecodeIndex * 1000 / (System
								.currentTimeMillis() - all_start));
					}

				} else {
					Log.w("Decode statu", "Decode fail... mFrame.iLen is:"
							+ mFrame.iLen + ",\u7f16\u7801\u7c7b\u578b\uff1a" + mFrame.EncodeType);
					// Failed frames skip the display-rate count.
					continue;
				}

				// 统计每秒显示的帧数
				currentCheckFrameTime ++;
				try {
				// The first counted frame opens the window; the first frame seen more than 1000 ms
				// later stores the count (including itself) as DisplayFrameRate and starts a new
				// window, e.g. 12 frames gives 12.
				if(CurrentGetFrameTime == 0)
				{
					CurrentGetFrameTime = System.currentTimeMillis();
				}
				else if(System.currentTimeMillis() - CurrentGetFrameTime > 1000)
				{
					CurrentGetFrameTime = System.currentTimeMillis();
					DisplayFrameRate = currentCheckFrameTime;
					currentCheckFrameTime = 0;

				}
				playercore.isHaveVideodata = true;

				} catch (Exception e) {
						e.printStackTrace();
				}
			} catch (Exception e) {
				// Catching here keeps the loop running after any exception in one pass.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Acts only when the core's snapshot flag is set and the view is visible; mode 1 captures a
	 * bitmap from qyGLView, other modes use whatever bm already holds. The bitmap is saved as a
	 * JPEG at quality 80 under ALBUM_PATH and the flag is cleared after a save or an I/O error.
	 * With no bitmap, or a hidden view, the flag stays set and the attempt repeats on the next
	 * pass.
	 */
	void isSnap()
	{
		if (playercore.GetIsSnapPicture()) {
			
			if (mImageView != null && ((GLSurfaceView) mImageView).getVisibility() == View.VISIBLE) {
				Log.d("GetIsSnapPicture","GetIsSnapPicture \u622a\u56fe\u4e2d");
									if(playercore.glYuvDisplayMode == 1){
										((qyGLView) mImageView).setCapture();
										bm = ((qyGLView)mImageView).capture();
									}

									if (bm != null) {
										String path = "";

										try {
											File destDir = new File(playercore.ALBUM_PATH);
											if (!destDir.exists()) {
												destDir.mkdirs();
											}
											// A PictureName shorter than two characters is
											// replaced by FilenamePrefix plus a 17-digit
											// millisecond timestamp.
											if(playercore.PictureName.length() < 2)
											{
												Date   curDate   =   new   Date();   
												SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMddHHmmssSSS");
												String str = formatter.format(curDate); 
												 path = playercore.ALBUM_PATH + playercore.FilenamePrefix + str + ".jpeg";
												File outFile = new File(path);
												if (!outFile.exists()) {
													outFile.createNewFile();
												}
												BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
												bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
												bos.flush();
												bos.close(); 
												 // The saved file is announced to the media scanner
												 // twice, once by setData and once with a file URI
												 // built from the path; both need a context on the
												 // core.
												 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
												 intent.setData(Uri.fromFile(outFile));
												if(playercore.mContext != null) playercore.mContext.sendBroadcast(intent);
													if(playercore.mContext != null)
													{
													Uri uri = 	Uri.parse("file://" + path);
													playercore.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri)); 
													}
											}else
											{
													 path = playercore.ALBUM_PATH + playercore.PictureName;
													File outFile = new File(path);
													if (!outFile.exists()) {
														outFile.createNewFile();
													}
													BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
													bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
													bos.flush();
													bos.close(); 
													 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
													 intent.setData(Uri.fromFile(outFile));
														if(playercore.mContext != null) playercore.mContext.sendBroadcast(intent);
														if(playercore.mContext != null)
														{
														Uri uri = 	Uri.parse("file://" + path);
														playercore.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri)); 
														}
											}
											
											playercore.SetSnapPicture(false);
										} catch (FileNotFoundException e) {
											playercore.SetSnapPicture(false);
											e.printStackTrace();
										} catch (IOException e) {
											playercore.SetSnapPicture(false);
											e.printStackTrace();
										}
									}

				}else{
					Log.e("mImageView", "mImageView is null");
				}
			}
	}
	public long getDataCount() {
		return dataCount;
	}

	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
	}

	/**
	 * Clears the run flag, then polls every 30 ms until the video and audio threads have exited,
	 * so the decoders are not in use when destroyed below. Afterwards it tells the listener there
	 * is no frame, releases the H.264, JPEG, AAC and AMR decoders and the track, saves any
	 * recording and ends microphone capture; the g711a and adpcm decoders are kept.
	 */
	public void Stop() {
		ThreadisTrue = false;
		CurrentPlayTime = 0;
		FrameRate    = 9;
		firstaudio = true;
		DisplayFrameRate = 0;
		// Clearing the planes makes the next copyFrom allocate them for the next stream's size.
		yuvPlanes = null;
		try {
			while (true) {
				if (VideoThreadisExit)
					break;
				Thread.sleep(30);
			}
			while (true) {
				if (AudioThreadisExit)
					break;
				Thread.sleep(30);
			}

			while (true) {
				if (Yuv2RgbThreadisExit)
					break;
				Thread.sleep(30);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// A null buffer tells the listener there is no current frame.
		if (onFrameListenter != null){
			onFrameListenter
					.onFrameYUVDisplay(null,VideoWidth,VideoHeight);
		}

		
		RgbOutOfMemoryIndex = 0;
		RgbHaveOutOfMemory = false;
		
		if (myH264Decode != null) {
			myH264Decode.destroy();
			myH264Decode = null;
		}
		if (myJpgDecode != null) {
			myJpgDecode.Cleanup();
			myJpgDecode = null;
		}
		if (aAcDecode != null) {
			synchronized (aAcDecode) {
		         if(aAcDecode != null)
				{
		        	 aAcDecode.Cleanup();
		        	 aAcDecode = null;
				}
			}
		}         
		      if (amrnb_dec != null) {
					synchronized (amrnb_dec) {
				         if(amrnb_dec != null)
						{
				        	 amrnb_dec.Cleanup();
				        	 amrnb_dec = null;
						}
					}
				} 
		      if (amrwb_dec != null) {
					synchronized (amrwb_dec) {
					amrwb_dec.Cleanup();
					amrwb_dec = null;
					}
				}
				if (audioTrack != null) {
					synchronized (audioTrack) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
					}
				}
	
				// Cleared before StopVideRecord, which saves any frames still held by the
				// recorder.
				playercore.isWriteMp4Data = false;
	
				StopVideRecord();
				// Blocks until the microphone loop, if running, has released the recorder.
				StopRecordAudio();
				bHaveDisplay = true;
				pYuvBuffer = null;
				mp4Thread = null;
				IsgetfirstTimeindex = true;
				FirstTimeindex = 0;
			RealeaseGC();	
				
	}
	public int GetCurrentPlayTime() {
		return CurrentPlayTime;
	}

	public void SetCurrentPlayTime(int mCurrentPlayTime) {
		this.CurrentPlayTime = mCurrentPlayTime;
	}
	public int getCurrentTime() {
		return CurrentTime;
	}

	public void setCurrentTime(int iPTS) {
		this.CurrentTime = iPTS;
	}

	/**
	 * Milliseconds per frame by integer division, e.g. 15 gives 66; the pacing step passes at
	 * least 3.
	 */
	public int GetFrameTime(int framerate) {

		return 1000 / framerate;
	}

	public int GetPlayFrameRate() {
		return DisplayFrameRate;
	}

	public int GetFrameHeight() {
		return VideoHeight;
	}

	public int GetFrameWidth() {
		return VideoWidth;
	}

	/**
	 * Hands a new timestamped path under VIDEO_PATH to the recorder's ChangeTootherMP4 and keeps
	 * mp4make assigned, so recording goes on, then asks the media scanner to index that path. A
	 * recorder with no frames is left alone.
	 */
	public void ChangeTootherMP4()
	{
		try {
			if (mp4make != null) {
				Log.d("SaveVideRecord ", mp4make.getMP4FrameSize() + "");
				if (mp4make.getMP4FrameSize() > 0) {
					File destDir = new File(playercore.VIDEO_PATH);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					Date   curDate   =   new   Date();
					SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMddHHmmssSSS");
					String str = formatter.format(curDate);
					String path = playercore.VIDEO_PATH + playercore.FilenamePrefix + str + ".mp4";
					if(mp4make != null)
					{
						if (mp4make.getMP4FrameSize() <= 0)
							return;
						mp4make.ChangeTootherMP4(path);
					}
					 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					 intent.setData(Uri.fromFile(new File(path)));
					if(playercore.mContext != null) playercore.mContext.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Clears the snap-video flag first so the video loop does not start a new recorder. A recorder
	 * holding frames is written to TempVideoName when set, else to a timestamped name, then
	 * dropped and announced to the media scanner; an empty recorder stays assigned.
	 */
	public void StopVideRecord() {
		try {
			playercore.SetSnapVideo(false);
			// 停止录制视频
			if (mp4make != null) {
				Log.d("SaveVideRecord ", mp4make.getMP4FrameSize() + "");
				if (mp4make.getMP4FrameSize() > 0) {
					File destDir = new File(playercore.VIDEO_PATH);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					String path = "";
					if (!TextUtils.isEmpty(playercore.TempVideoName)) {
						path = playercore.VIDEO_PATH + playercore.TempVideoName	+ ".mp4";
					} else {
						Date   curDate   =   new   Date();   
						SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMddHHmmssSSS");
						String str = formatter.format(curDate); 
						 path = playercore.VIDEO_PATH + playercore.FilenamePrefix + str + ".mp4";
					}
					if(mp4make != null)
					{
					if (mp4make.getMP4FrameSize() <= 0)
						return;
					mp4make.WriteMP4(path);
					mp4make = null;
					}
					 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					 intent.setData(Uri.fromFile(new File(path)));
					if(playercore.mContext != null) playercore.mContext.sendBroadcast(intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records mono 16-bit microphone audio at the core's RecordSamplingRate with ten times the
	 * minimum buffer, reading RecordVocSize bytes into a 3200-byte array every 10 ms. Type 1 sends
	 * g711a-encoded audio, type 4 the junjiadpcm encoding, any other type raw PCM; the loop ends
	 * when IsPPTaudio or ThreadisTrue is cleared.
	 */
	public void ThreadRecordAudio() {
		try {
			final int RECODER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;  
			final int RECODER_ENCODING = AudioFormat.ENCODING_PCM_16BIT;    
			final int RECORDER_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
			int iMinBufSizeIn = AudioRecord.getMinBufferSize(playercore.RecordSamplingRate, RECODER_CHANNELS, RECODER_ENCODING);
			Log.e("", "\u5f55\u97f3\u7f13\u51b2\u533a\u5927\u5c0f" + iMinBufSizeIn);
			AudioRecord audioRecord = new AudioRecord(RECORDER_AUDIO_SOURCE,  
		            playercore.RecordSamplingRate,  
		            RECODER_CHANNELS,  
		            RECODER_ENCODING,  
		            iMinBufSizeIn * 10);
			
			audioRecord.startRecording();
			final byte[] byte_pcmaudiobyte = new byte[3200];
			// Set false only after recording has started, so StopRecordAudio waits for the release
			// below.
			PPTisover = false;
			while (true) {
				if (!playercore.IsPPTaudio || !ThreadisTrue) {
					break;
				}

				if(playercore.audioppttype == 1)
				{
					int	PCMPlayBackSize=audioRecord.read(byte_pcmaudiobyte,0,playercore.RecordVocSize);//第二个参数是写入起始位置
					// Only even byte counts are sent, because each 16-bit sample takes two bytes.
					if(PCMPlayBackSize>0)
					{	if(PCMPlayBackSize%2 == 0)
					{
						Log.w("\u5f55\u97f3","\u5f55\u97f3\u6570\u636e \u957f\u5ea6\u662f\uff1a" + PCMPlayBackSize);
						ByteBuffer	g711buffer = ByteBuffer.wrap(byte_pcmaudiobyte,0,PCMPlayBackSize);
						((Buffer) g711buffer).position(0);
						if(g711a_dec == null)
						{
							g711a_dec = new g711adec();
						}
						// The encoder writes into pG711aBuffer and returns the encoded length,
						// which is what gets sent.
						int compsize = g711a_dec.EncodeOneFrame(g711buffer,pG711aBuffer);
						if(playercore.GetOpenLog())Log.w("\u5f55\u97f3","\u538b\u7f29\u540e\u7684\u5f55\u97f3\u6570\u636e \u957f\u5ea6\u662f\uff1a" + compsize);
						playercore.SendPPTAudio(pG711aBuffer,compsize , 1);
					}
					}
				}
				else if(playercore.audioppttype == 4)
				{
					int	PCMPlayBackSize=audioRecord.read(byte_pcmaudiobyte,0,playercore.RecordVocSize);//第二个参数是写入起始位置
					if(PCMPlayBackSize>0)
					{
						if(PCMPlayBackSize%2 == 0)
	   					{
							ByteBuffer	g711buffer = ByteBuffer.wrap(byte_pcmaudiobyte,0,PCMPlayBackSize);
						((Buffer) g711buffer).position(0);
						if(junjiadpcm_dec == null)
	 					{
	 						junjiadpcm_dec = new junjiadpcmdec();
	 					}
	 					synchronized (junjiadpcm_dec) 
	 					{
	 						// The read size variable is reused to hold the encoded length passed
	 						// to SendPPTAudio.
	 						PCMPlayBackSize = junjiadpcm_dec.EncodeOneFrame(g711buffer,pG711aBuffer);
					  	}
						
						if(playercore.GetOpenLog())Log.w("\u5f55\u97f3","\u538b\u7f29\u540e\u7684\u5f55\u97f3\u6570\u636e \u957f\u5ea6\u662f\uff1a" + PCMPlayBackSize);
						playercore.SendPPTAudio(pG711aBuffer,PCMPlayBackSize,1);
	   					}
					}
				}
				else{
					int	PCMPlayBackSize=audioRecord.read(byte_pcmaudiobyte,0,playercore.RecordVocSize);//第二个参数是写入起始位置
					if(PCMPlayBackSize>0 )
					{
						if(PCMPlayBackSize%2 == 0)
	   					{
							ByteBuffer Audiobuffer = ByteBuffer.wrap(byte_pcmaudiobyte,0,PCMPlayBackSize);
							((Buffer) Audiobuffer).position(0);
							
							if(playercore.GetOpenLog())Log.w("\u5f55\u97f3","\u538b\u7f29\u540e\u7684\u5f55\u97f3\u6570\u636e \u957f\u5ea6\u662f\uff1a" + PCMPlayBackSize);
							// Raw PCM is sent straight from the capture array with type 0.
							playercore.SendPPTAudio(Audiobuffer,PCMPlayBackSize,0);
	   					}
					}
				
				}
				Thread.sleep(10);
			}
			audioRecord.stop();
			audioRecord.release();

			// Signals StopRecordAudio and clears IsPPTaudio so the audio loop plays incoming sound
			// again.
			PPTisover = true;
			playercore.IsPPTaudio = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests garbage collection on a short-lived thread, so the caller, often a decode thread,
	 * is not held up.
	 */
	public  void  RealeaseGC()
	{
		   new Thread(new Runnable(){
             public synchronized void run() 
             {
                      try {
                    	  Log.e("ThreadRealeaseGC", "ThreadRealeaseGC run");
                             System. gc(); 
                             Thread.sleep(100); 
                      } 
                      catch (Exception e) {
                             e.printStackTrace();
                      }
             }
}).start();
	}
	
	/**
	 * Runs the core's Stop on a new thread, so the decode thread that calls this is not held up by
	 * it.
	 */
	public  void  StopPlayerCore()
	{
	   new Thread(new Runnable(){
               public synchronized void run() 
               {
                        try {
                        	Log.e("ThreadStopPlayerCore", "ThreadStopPlayerCore run");
                            playercore.Stop();
                        } 
                        catch (Exception e) {
                               e.printStackTrace();
                        }
               }
	  }).start();
	}
	/**
	 * IsPPTaudio is set before the thread starts, so the loop's first check passes and the audio
	 * thread already mutes incoming sound unless DoublePPT is set.
	 */
	public void StartRecordAudio() {
		playercore.IsPPTaudio = true;
		Thread ThreadPPTaudio = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("auDecoder", "run");
				ThreadRecordAudio();
			}
		});
		ThreadPPTaudio.setPriority(Thread.NORM_PRIORITY);
		ThreadPPTaudio.start();
	}

	/**
	 * Returns at once if no capture was started, since PPTisover starts true; otherwise polls
	 * every 20 ms until the loop has released the recorder.
	 */
	public void StopRecordAudio() {
		try {
			playercore.IsPPTaudio = false;
			while (true) {
				if (PPTisover)
					break;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads up to 10240 bytes from a fixed path and logs a timing; the result is always 0.
	 */
	public int testMpeg4decode() {
		File f_mp4 = new File("/data/test.mp4");
		InputStream is_mp4 = null;
		try {
			is_mp4 = new FileInputStream(f_mp4);
			ByteBuffer inputbuffer = ByteBuffer.allocate(10240);  
			((Buffer) inputbuffer).position(0);
			if (is_mp4.read(inputbuffer.array(), inputbuffer.position(), inputbuffer.capacity()) > 0) {
				((Buffer) inputbuffer).position(0);
				long l1 = System.currentTimeMillis();
				long l2 = System.currentTimeMillis();
				Log.d("Decode", "Mpeg4Decode cost time is" + (l2 - l1));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Reads a fixed file in 324-byte chunks until read returns 0 or less; the result is always 0.
	 */
	public int testG711adecode() {
		
		File f_mp4 = new File("/data/g711a.data");
		InputStream is_mp4 = null;
		try {
			is_mp4 = new FileInputStream(f_mp4);
			ByteBuffer inputbuffer = ByteBuffer.allocate(324);  
			((Buffer) inputbuffer).position(0);
			int read = is_mp4.read(inputbuffer.array(), inputbuffer.position(), inputbuffer.capacity());
			while (read > 0) {
				((Buffer) inputbuffer).position(0);
				read = is_mp4.read(inputbuffer.array(), inputbuffer.position(), inputbuffer.capacity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	// 将I420数据拆分到Y、U、V三个平面
	private void copyFrom(byte[] yuv, int w, int h) 
	{
		// Planes are allocated once and reused: Y gets w*h bytes, U and V (w/2)*h/2 each. Example
		// for 352x288: Y 101376, U and V 25344 each. They are freed by setting yuvPlanes to null.
		if(yuvPlanes == null)
		{
			int Yc = w;
			int Uc = w / 2;
			int Vc = w / 2;
			int[] mBufferWidth =  { Yc, Uc, Vc };
			yuvPlanes = new ByteBuffer[3];
			yuvPlanes[0] = ByteBuffer.allocateDirect( mBufferWidth[0] * h );
			yuvPlanes[1] = ByteBuffer.allocateDirect( mBufferWidth[1] * h / 2 );
			yuvPlanes[2] = ByteBuffer.allocateDirect( mBufferWidth[2] * h / 2 );
		}
		
		// Input shorter than one full I420 picture throws instead of copying part of it.
		if(yuv.length < w * h * 3 / 2 )
		{
			throw new RuntimeException("Wrong arrays size: " + yuv.length);
		}
		
		// I420 layout: Y at offset 0, U at w*h, V at w*h + w*h/4; for 352x288 that is offsets 0,
		// 101376 and 126720.
		final ByteBuffer[] bufferArray = { 
				ByteBuffer.wrap(yuv, 0, w * h),
				ByteBuffer.wrap(yuv, w * h, w * h / 4), 
				ByteBuffer.wrap(yuv, w * h + w * h / 4, w * h / 4) 
				};

		// Each plane's position is reset before and after the copy and its limit set to capacity,
		// so readers get the whole plane.
		for (int plane_index = 0; plane_index < 3; plane_index++) {
			((Buffer) yuvPlanes[plane_index]).position(0);
			yuvPlanes[plane_index].put(bufferArray[plane_index]);
			((Buffer) yuvPlanes[plane_index]).position(0);
			((Buffer) yuvPlanes[plane_index]).limit( yuvPlanes[plane_index].capacity() );
		}
	}
	/**
	 * Direct buffers shared between copyFrom and YuvDisplay; set to null when the picture grows
	 * and on Stop.
	 */
	public ByteBuffer[] yuvPlanes;
	/**
	 * Copies the three planes into new arrays, passes them and the raw frame to the listener and
	 * the full I420 array to its YUV callback, then hands the planes to the qyGLView; used for
	 * display modes other than 0 and 2.
	 */
	private void YuvDisplay(byte[] yuv, int w, int h,byte[] pGetVideoStream) {
		copyFrom(yuv, w, h);
		byte [] yuvPlaneY = new byte[yuvPlanes[0].remaining()];
		yuvPlanes[0].get(yuvPlaneY, 0, yuvPlaneY.length);
		byte [] yuvPlaneU = new byte[yuvPlanes[1].remaining()];
		yuvPlanes[1].get(yuvPlaneU, 0, yuvPlaneU.length);
		byte [] yuvPlaneV = new byte[yuvPlanes[2].remaining()];
		yuvPlanes[2].get(yuvPlaneV, 0, yuvPlaneV.length);if(onFrameListenter != null){
		 onFrameListenter.onFrameDisplay(w, h, yuvPlaneY, yuvPlaneU, yuvPlaneV,
				pGetVideoStream);
		 onFrameListenter.onFrameYUVDisplay(yuv,w,h);}
		((qyGLView)mImageView).dataInYUV(w, h, yuvPlaneY, yuvPlaneU, yuvPlaneV);
	}
	/**
	 * Centers a cw by ch window in a w by h picture and zeroes bytes of its first row only,
	 * strictly between row_start and row_start+cw. Example: w=352, h=288, cw=320, ch=240 gives
	 * crop_start 16, crop_y_start 24, row_start 8464, so bytes 8465 to 8783 are set to zero.
	 */
	void crop_yuv(byte[] yuv420, byte[] crop, int w, int h, int cw, int ch) {
        int crop_start = (w - cw) / 2;
        int crop_y_start = (h - ch) / 2;

        // 将起始行中裁剪范围内的字节置0
        for (int j=0; j< yuv420.length; ++j) {
                int row_start = crop_y_start * w + crop_start;
                if (j > row_start
                                && j < row_start + cw)
                        yuv420[j] = 0x00;
        }
 }

}
