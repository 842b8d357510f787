// Stand-in for the vendor camera SDK (a device/player, plain): one player window. InitParam names a
// device channel by connection string (see TDevNodeInfor), or a local .mp4 file when ServerType is
// 100. Play() connects to the device placed on StandInNetwork: it is "connecting" for CONNECT_MS
// (SystemClock time), then playing, or failed when the device is absent/offline (connect fail) or
// the login is wrong. While playing it counts frames and bytes received from the device's frame
// rate, keeps the play position of a recording (Play(TVideoFile), PlayTimeFile) with pause, seek
// and speed, sends PTZ/preset/custom/talk commands to the device (StandInNetwork.getCommands), draws
// a frame into the ImageView, writes snapshots (yyyyMMddHHmmssSSS.jpeg, a real JPEG) into the album
// path and recordings (yyyyMMddHHmmssSSS.mp4, an MP4 whose header holds the length) into the video path.
//
// States, as PlayCoreGetCameraPlayerState() / GetPlayerState():
//   0 / 0 new; 1 / 4 connecting; 2 / 1 playing; 6 / 6 paused; 4 / 2 stopped;
//   3 / 2 connect failed (device absent, offline, no such channel or file); -101 / 2 wrong user or password.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TVideoFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayerCore {
    static final long CONNECT_MS = 300;
    private static final int IDLE = 0, CONNECTING = 1, PLAYING = 2, FAILED = 3, STOPPED = 4, PAUSED = 6;

    public boolean bCleanLastView;
    public String DeviceNo;
    public boolean IsPausing;
    public boolean isStop;
    public boolean isStoping;
    public int ServerType;
    public boolean voicePause = true;

    private final Context context;
    private ImageView view;
    private int stream;
    private String albumPath, videoPath;

    private int camState = IDLE, playerState = 0;
    private int pending;
    private long connectAt;
    private TDevNodeInfor info;
    private StandInNetwork.Dev dev;
    private int fps = 25;

    // play position (ms) = posBase + (now - clockStart) * speed while playing
    private long posBase, clockStart = -1;
    private int speed = 1;
    private long fileStart = -1, fileLength = -1;
    private long playedMs, playingSince;

    private boolean ppt;
    private String snapDir;
    private long recordStart = -1;
    private String recordFile;
    private int recordLimit;

    public PlayerCore(Context context) {
        this.context = context;
    }

    public PlayerCore(Context context, int serverType) {
        this.context = context;
        ServerType = serverType;
    }

    public synchronized void InitParam(String params, int stream, ImageView view) {
        DeviceNo = params;
        this.stream = stream;
        this.view = view;
    }

    public void SetAlbumPath(String path) {
        albumPath = path;
    }

    public void SetVideoPath(String path) {
        videoPath = path;
    }

    /** The play model and the SDK's log switch change nothing on this machine. */
    public void SetPlayModel(int model) {
    }

    public void SetOpenLog(boolean open) {
    }

    public void SetbCleanLastView(boolean clean) {
        bCleanLastView = clean;
    }

    // ---- play / stop ----

    /** Live view of the device channel, or the local file when ServerType is 100. */
    public synchronized void Play() {
        if (ServerType == 100) {
            playLocal();
        } else {
            connect(-1, -1, null);
        }
    }

    /** Plays one recording of the device. */
    public synchronized void Play(TVideoFile file) {
        connect(StandInNetwork.startOf(file), StandInNetwork.endOf(file), file.FileName);
    }

    /** Plays the device's recordings of a time range. */
    public synchronized void PlayTimeFile(TDateTime start, TDateTime end, int flag, int stream, int streamType, byte[] extra) {
        this.stream = stream;
        connect(StandInNetwork.millis(start), StandInNetwork.millis(end), null);
    }

    private void connect(long from, long to, String fileName) {
        reset();
        info = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, 0);
        int rc = StandInNetwork.check(info);
        dev = rc == StandInNetwork.OK ? StandInNetwork.find(info) : null;
        if (dev != null && from >= 0 && !hasRecording(from, to, fileName)) {
            rc = StandInNetwork.CONNECT_FAILED;
            dev = null;
        }
        fileStart = from;
        fileLength = from < 0 ? -1 : to - from;
        pending = rc == StandInNetwork.OK ? PLAYING : rc == StandInNetwork.WRONG_PASSWORD ? rc : FAILED;
        fps = dev == null ? 25 : dev.frameRate;
        camState = CONNECTING;
        playerState = 4;
        connectAt = now() + CONNECT_MS;
    }

    private boolean hasRecording(long from, long to, String fileName) {
        for (TVideoFile f : StandInNetwork.files(dev, info.iChNo, from, to, false)) {
            if (fileName == null || fileName.equals(f.FileName)) {
                return true;
            }
        }
        return false;
    }

    private void playLocal() {
        reset();
        TMp4FileInfo mp4 = GetMp4FileInfo(DeviceNo);
        fileLength = mp4 == null ? -1 : mp4.totaltime;
        fileStart = 0;
        camState = CONNECTING;
        pending = mp4 == null ? FAILED : PLAYING;
        connectAt = now();
        advance();
    }

    private void reset() {
        finishRecording(now());
        ppt = false;
        dev = null;
        posBase = 0;
        clockStart = -1;
        speed = 1;
        playedMs = 0;
        isStop = false;
        IsPausing = false;
    }

    public synchronized void Stop() {
        isStoping = true;
        advance();
        leavePlaying();
        reset();
        snapDir = null;
        camState = STOPPED;
        playerState = 2;
        isStop = true;
        isStoping = false;
    }

    public synchronized void Pause() {
        advance();
        if (camState == PLAYING) {
            leavePlaying();
            camState = PAUSED;
            playerState = 6;
            IsPausing = true;
        }
    }

    public synchronized void Resume() {
        advance();
        if (camState == PAUSED) {
            clockStart = playingSince = now();
            camState = PLAYING;
            playerState = 1;
            IsPausing = false;
        }
    }

    private void leavePlaying() {
        if (camState == PLAYING) {
            posBase = position();
            clockStart = -1;
            playedMs += now() - playingSince;
        }
    }

    /** Moves on from connecting once CONNECT_MS passed, takes a pending snapshot, ends a recording at its limit. */
    private void advance() {
        long now = now();
        if (camState == CONNECTING && now >= connectAt) {
            if (pending == PLAYING) {
                camState = PLAYING;
                playerState = 1;
                clockStart = playingSince = connectAt;
                render();
            } else {
                camState = pending;
                playerState = 2;
                dev = null;
            }
        }
        if (snapDir != null && (camState == PLAYING || camState == PAUSED)) {
            writeSnapshot(snapDir);
            snapDir = null;
        }
        if (recordStart >= 0 && recordLimit > 0 && now - recordStart >= recordLimit * 1000L) {
            finishRecording(recordStart + recordLimit * 1000L);
        }
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    private long position() {
        long pos = clockStart < 0 ? posBase : posBase + (now() - clockStart) * speed;
        return fileLength >= 0 ? Math.min(pos, fileLength) : pos;
    }

    private String label() {
        if (dev != null) {
            return dev.name + " " + (info.iChNo + 1);
        }
        return DeviceNo == null ? "" : new File(DeviceNo).getName();
    }

    private void render() {
        final ImageView v = view;
        if (v == null) {
            return;
        }
        final Bitmap frame = StandInNetwork.frame(label(), StandInNetwork.colorOf(String.valueOf(DeviceNo), 0));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                v.setImageBitmap(frame);
            }
        });
    }

    // ---- states and counters ----

    public synchronized int PlayCoreGetCameraPlayerState() {
        advance();
        return camState;
    }

    public synchronized int GetPlayerState() {
        advance();
        return playerState;
    }

    private long played() {
        return playedMs + (camState == PLAYING ? now() - playingSince : 0);
    }

    /** Frames received per second while playing. */
    public synchronized int GetPlayFrameRate() {
        advance();
        if (camState != PLAYING) {
            return 0;
        }
        long ms = played();
        return (int) (ms * fps / 1000 * 1000 / Math.max(ms, 1000));
    }

    /** Kbit received per second while playing (main stream frames are larger than sub stream ones). */
    public synchronized int GetFrameBitRate() {
        advance();
        if (camState != PLAYING) {
            return 0;
        }
        long ms = played();
        long bytes = ms * fps / 1000 * (stream == 0 ? 4000 : 1000);
        return (int) (bytes * 8 / Math.max(ms, 1000));
    }

    /** Play position in the recording (ms). */
    public synchronized int GetCurrentPlayTime_Int() {
        advance();
        return (int) position();
    }

    /** Length of the recording (ms), 0 for live view. */
    public synchronized int GetFileAllTime_Int() {
        advance();
        return fileLength < 0 ? 0 : (int) fileLength;
    }

    /** Time shown at the play position (epoch seconds); now for live view. */
    public synchronized int GetCurrentTime_Int() {
        advance();
        return (int) ((fileStart < 0 ? System.currentTimeMillis() : fileStart + position()) / 1000);
    }

    /** Seeks to second sec of the recording (or time range). */
    public synchronized void SeekFilePos(int sec, int direction) {
        advance();
        if (fileLength < 0) {
            return;
        }
        posBase = Math.max(0, Math.min(sec * 1000L, fileLength));
        if (clockStart >= 0) {
            clockStart = now();
        }
    }

    /** Type 0 = normal speed; otherwise 2^speed times faster. 0 when done, -1 without a recording playing. */
    public synchronized int SetPlayBackSpeed(int type, int speed) {
        advance();
        if (fileLength < 0 || (camState != PLAYING && camState != PAUSED)) {
            return -1;
        }
        posBase = position();
        if (clockStart >= 0) {
            clockStart = now();
        }
        this.speed = type == 0 ? 1 : 1 << Math.max(0, Math.min(speed, 4));
        command("SetPlayBackSpeed " + type + " " + speed);
        return 0;
    }

    // ---- audio and talk ----

    public synchronized void OpenAudio() {
        voicePause = false;
    }

    public synchronized void CloseAudio() {
        voicePause = true;
    }

    public boolean GetIsVoicePause() {
        return voicePause;
    }

    /** Push-to-talk is the only talk mode here. */
    public void SetPPtMode(boolean mode) {
    }

    public synchronized void StartPPTAudio() {
        advance();
        if (dev != null && camState == PLAYING) {
            ppt = true;
            command("StartPPTAudio");
        }
    }

    public synchronized void StopPPTAudio() {
        if (ppt) {
            command("StopPPTAudio");
        }
        ppt = false;
    }

    public synchronized boolean GetIsPPT() {
        return ppt;
    }

    // ---- commands to the device ----

    private void command(String text) {
        if (dev != null) {
            StandInNetwork.log(dev, info.iChNo, text);
        }
    }

    public synchronized void SetPtz(byte cmd, int speed) {
        command("SetPtz " + cmd + " " + speed);
    }

    /** Presets: cmd 8 set, 9 delete, 39 go to preset n. */
    public synchronized void SetPtzEx(int cmd, int n) {
        command("SetPtzEx " + cmd + " " + n);
    }

    public synchronized void PlayCtrlMediaStream(int on, int mediaType) {
        command("PlayCtrlMediaStream " + on + " " + mediaType);
    }

    /** A custom function of the connected device (see StandInNetwork.customFunc); null when not connected. */
    public byte[] CallCustomFunc(int func, byte[] in) {
        StandInNetwork.Dev d;
        int channel;
        synchronized (this) {
            advance();
            d = dev;
            channel = info == null ? 0 : info.iChNo;
        }
        return d == null ? null : StandInNetwork.customFunc(d, channel, func, in);
    }

    /** The channel this core plays, null when not connected. */
    public synchronized TDevNodeInfor CameraQueryChInfo() {
        advance();
        if (dev == null) {
            return null;
        }
        TDevNodeInfor ch = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, info.iConnMode);
        ch.iChNo = info.iChNo;
        ch.streamtype = stream;
        return ch;
    }

    /** Switches to another channel/stream of the same device: 1 when switched, 0 when not connected or no such channel. */
    public synchronized int CameraSwitchChannel(int channel, int stream) {
        advance();
        if (dev == null) {
            return 0;
        }
        if (channel < 0 || channel >= dev.channels) {
            return 0;
        }
        command("CameraSwitchChannel " + channel + " " + stream);
        info.iChNo = channel;
        this.stream = stream;
        return 1;
    }

    // ---- snapshots and recordings ----

    /** True takes a picture now when playing, else at the first frame, into the album path. */
    public synchronized void SetSnapPicture(boolean snap) {
        if (snap && albumPath != null) {
            snapDir = albumPath;
            advance();
        }
    }

    private void writeSnapshot(String dir) {
        File file = new File(dir, stamp() + ".jpeg");
        write(file, StandInNetwork.jpeg(label(), StandInNetwork.colorOf(String.valueOf(DeviceNo), 0)));
    }

    /** Recording length limit in seconds (0 = none). */
    public synchronized void SetVideorecordtime(int seconds, boolean enable) {
        recordLimit = enable ? seconds : 0;
    }

    /** True starts recording (when playing) into the video path; false ends it and writes the .mp4. */
    public synchronized void SetSnapVideo(boolean record) {
        advance();
        if (record && recordStart < 0 && videoPath != null && (camState == PLAYING || camState == PAUSED)) {
            recordStart = now();
            recordFile = new File(videoPath, stamp() + ".mp4").getPath();
        } else if (!record) {
            finishRecording(now());
        }
    }

    public synchronized boolean GetIsSnapVideo() {
        advance();
        return recordStart >= 0;
    }

    private void finishRecording(long end) {
        if (recordStart < 0) {
            return;
        }
        long length = Math.max(0, end - recordStart);
        recordStart = -1;
        byte[] frame = StandInNetwork.jpeg(label(), StandInNetwork.colorOf(String.valueOf(DeviceNo), 0));
        File file = new File(recordFile);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version and flags
            out.writeInt(0); // creation time
            out.writeInt(0); // modification time
            out.writeInt(1000); // time scale: ms
            out.writeInt((int) length);
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(2); // next track id
            out.writeInt(8 + frame.length);
            out.writeBytes("mdat");
            out.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Length of an .mp4 from its movie header; null when the file is missing or has none. */
    public TMp4FileInfo GetMp4FileInfo(String path) {
        if (path == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            long left = new File(path).length();
            while (left >= 8) {
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                if (type.equals("moov")) {
                    left = size - 8;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    TMp4FileInfo info = new TMp4FileInfo();
                    info.totaltime = scale == 0 ? 0 : (int) (duration * 1000 / scale);
                    return info;
                }
                if (size < 8) {
                    return null;
                }
                in.skipBytes((int) (size - 8));
                left -= size;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    private static void write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
