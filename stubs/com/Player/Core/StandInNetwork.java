// Stand-in for the vendor camera SDK (a device/player, plain): the devices "out there". Not an SDK
// class: a test or a run places devices here (serial, name, address, login, channels, model, vendor,
// online flag, recordings, pictures, alarm outputs), and the stand-in SDK classes (PlayerClient,
// PlayerCore, PlayerQueryFile, PlayerSearchCore, PlayerDownFileCore, NewAllStreamParser) find, check
// and answer from them. Every command given to a device (PTZ, presets, custom functions, talk, ...)
// is kept in its command list, readable with getCommands. Statics outlive a Robolectric test: call clear().
package com.Player.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInNetwork {
    /** Answer of check(): connected. */
    public static final int OK = 0;
    /** Answer of check(): no such device, offline, or no such channel. */
    public static final int CONNECT_FAILED = -1;
    /** Answer of check(): wrong user name or password. */
    public static final int WRONG_PASSWORD = -101;
    /** The zero channel (all channels in one picture) of a multi-channel device. */
    public static final int ZERO_CHANNEL = 10000;

    private static final int MAX_COMMANDS = 200;
    private static final Map<String, Dev> devices = new LinkedHashMap<>();

    public static class Dev {
        public final String id;
        public String name, ip, user, password;
        public int port, channels;
        public String model = "IPC";
        public int vendorId = 1009;
        public boolean online = true;
        /** frames per second on the main stream (the sub stream sends the same count, smaller) */
        public int frameRate = 25;
        /** reply of custom function 1952 (capabilities); byte 0 bit 7 = records-per-day query, bit 1 = alarm outputs */
        public byte[] ability = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0};
        /** sCustomFlag of a LAN search answer */
        public String customFlag = "";
        public final List<Rec> recordings = new ArrayList<>();
        public final List<Pic> pictures = new ArrayList<>();
        public final List<AlarmOut> alarmOutputs = new ArrayList<>();
        /** settings written with custom function 1953, by index */
        public final Map<Integer, Byte> settings = new LinkedHashMap<>();
        final List<String> commands = new ArrayList<>();

        Dev(String id) {
            this.id = id;
        }
    }

    public static class Rec {
        public int channel, createMode, size;
        public long start, end;
        public String fileName;
    }

    public static class Pic {
        public int channel;
        public long time;
        public String fileName;
        public byte[] data;
    }

    public static class AlarmOut {
        public int number, value;
        public String name;
    }

    private StandInNetwork() {
    }

    /** Places (or replaces) a device; model, vendorId, online, ... are public fields of the result. */
    public static synchronized Dev placeDevice(String id, String name, String ip, int port, String user,
                                               String password, int channels) {
        Dev d = new Dev(id);
        d.name = name;
        d.ip = ip;
        d.port = port;
        d.user = user;
        d.password = password;
        d.channels = channels;
        devices.put(id, d);
        return d;
    }

    /** A recording on a channel (0-based); createMode is a PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_*. */
    public static synchronized Rec addRecording(String id, int channel, long startMillis, long endMillis,
                                                int createMode, String fileName, int size) {
        Rec r = new Rec();
        r.channel = channel;
        r.start = startMillis;
        r.end = endMillis;
        r.createMode = createMode;
        r.fileName = fileName;
        r.size = size;
        devices.get(id).recordings.add(r);
        return r;
    }

    /** A picture (a small JPEG made here) taken on a channel at a time. */
    public static synchronized Pic addPicture(String id, int channel, long timeMillis, String fileName) {
        Dev d = devices.get(id);
        Pic p = new Pic();
        p.channel = channel;
        p.time = timeMillis;
        p.fileName = fileName;
        p.data = jpeg(d.name + " " + (channel + 1) + " " + fileName, colorOf(d.id, channel));
        d.pictures.add(p);
        return p;
    }

    /** An alarm output (relay); a device with outputs reports them in its capabilities. */
    public static synchronized AlarmOut addAlarmOutput(String id, int number, String name, int value) {
        Dev d = devices.get(id);
        AlarmOut o = new AlarmOut();
        o.number = number;
        o.name = name;
        o.value = value;
        d.alarmOutputs.add(o);
        d.ability[0] |= 0x02;
        return o;
    }

    public static synchronized Dev getDevice(String id) {
        return devices.get(id);
    }

    public static synchronized List<Dev> getDevices() {
        return new ArrayList<>(devices.values());
    }

    /** Commands given to the device, oldest first, e.g. "ch0 SetPtz 12 5", "ch1 CallCustomFunc 1955 84". */
    public static synchronized List<String> getCommands(String id) {
        Dev d = devices.get(id);
        return d == null ? Collections.<String>emptyList() : new ArrayList<>(d.commands);
    }

    public static synchronized void clear() {
        devices.clear();
    }

    // ---- used by the stand-in SDK classes ----

    /** The device a connection names: by serial in ConnMode 2 (or without an address), else by address. */
    public static synchronized Dev find(TDevNodeInfor info) {
        if (info == null) {
            return null;
        }
        boolean bySerial = info.iConnMode == 2 || info.pAddress == null || info.pAddress.isEmpty();
        for (Dev d : devices.values()) {
            if (bySerial ? d.id.equals(info.pDevId) : (d.ip != null && d.ip.equals(info.pAddress) && d.port == info.devport)) {
                return d;
            }
        }
        return null;
    }

    /** OK, CONNECT_FAILED (absent, offline, no such channel) or WRONG_PASSWORD. */
    public static synchronized int check(TDevNodeInfor info) {
        Dev d = find(info);
        if (d == null || !d.online) {
            return CONNECT_FAILED;
        }
        if (!same(d.user, info.pDevUser) || !same(d.password, info.pDevPwd)) {
            return WRONG_PASSWORD;
        }
        boolean zero = info.iChNo == ZERO_CHANNEL && d.channels > 1;
        if (!zero && (info.iChNo < 0 || info.iChNo >= d.channels)) {
            return CONNECT_FAILED;
        }
        return OK;
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    static synchronized void log(Dev d, int channel, String command) {
        d.commands.add("ch" + channel + " " + command);
        if (d.commands.size() > MAX_COMMANDS) {
            d.commands.remove(0);
        }
    }

    /**
     * A device's custom functions: 1952 capabilities, 1953/1954 write/read a setting (index in
     * byte 5, value in byte 0), 1955/1956 set/list alarm outputs (84-byte records: number, -,
     * value low, value high, name), 1958 stream type, 1959 stream option, 1960 days of a month
     * with files. Null for an unknown function.
     */
    public static synchronized byte[] customFunc(Dev d, int channel, int func, byte[] in) {
        log(d, channel, "CallCustomFunc " + func + " " + (in == null ? 0 : in.length));
        in = in == null ? new byte[0] : in;
        switch (func) {
            case 1952:
                return d.ability.clone();
            case 1953:
                if (in.length < 6) return null;
                d.settings.put((int) in[5], in[0]);
                return in.clone();
            case 1954: {
                if (in.length < 6) return null;
                byte[] out = new byte[20];
                Byte v = d.settings.get((int) in[5]);
                out[0] = v == null ? 0 : v;
                out[5] = in[5];
                return out;
            }
            case 1955:
                for (AlarmOut o : d.alarmOutputs) {
                    if (in.length >= 4 && o.number == in[0]) {
                        o.value = ((in[3] & 0xff) << 8) | (in[2] & 0xff);
                        return in.clone();
                    }
                }
                return null;
            case 1956: {
                byte[] out = new byte[84 * d.alarmOutputs.size()];
                for (int i = 0; i < d.alarmOutputs.size(); i++) {
                    AlarmOut o = d.alarmOutputs.get(i);
                    out[i * 84] = (byte) o.number;
                    out[i * 84 + 2] = (byte) o.value;
                    out[i * 84 + 3] = (byte) (o.value >> 8);
                    byte[] name = (o.name == null ? "" : o.name).getBytes();
                    System.arraycopy(name, 0, out, i * 84 + 4, Math.min(name.length, 63));
                }
                return out;
            }
            case 1958:
                return new byte[]{in.length > 0 ? in[0] : 0, 0};
            case 1959:
                d.settings.put(-1, in.length > 0 ? in[0] : 0);
                return in.clone();
            case 1960:
                return daysWithFiles(d, in);
            default:
                return null;
        }
    }

    /**
     * Request: channel masks (8 + 8 bytes), year, month, first day (4 bytes each, from byte 16),
     * day count (byte 48), create mode (byte 49), file type (byte 50). Answer: one int, bit i set
     * when day (first day + i) has a file. Ints are read and written in the request's byte order.
     */
    private static byte[] daysWithFiles(Dev d, byte[] in) {
        if (in.length < 51) {
            return null;
        }
        boolean bigEndian = readInt(in, 16, true) > 1900 && readInt(in, 16, true) < 3000;
        int year = readInt(in, 16, bigEndian);
        int month = readInt(in, 20, bigEndian);
        int firstDay = readInt(in, 24, bigEndian);
        long mask = readLong(in, 0, bigEndian) | readLong(in, 8, bigEndian);
        int days = Math.min(in[48] & 0xff, 32);
        int mode = in[49] & 0xff;
        boolean pictures = (in[50] & 0xff) == PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE;
        int bits = 0;
        for (int i = 0; i < days; i++) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, firstDay + i);
            long from = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            for (int ch = 0; ch < d.channels; ch++) {
                if (mask != 0 && (mask & (1L << ch)) == 0) {
                    continue;
                }
                for (TVideoFile f : files(d, ch, from, c.getTimeInMillis() - 1, pictures)) {
                    if (mode == PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL || f.iCreateMode == mode) {
                        bits |= 1 << i;
                    }
                }
            }
        }
        return bigEndian
                ? new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits}
                : new byte[]{(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)};
    }

    private static int readInt(byte[] b, int off, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v |= (b[off + i] & 0xff) << (bigEndian ? 24 - 8 * i : 8 * i);
        }
        return v;
    }

    private static long readLong(byte[] b, int off, boolean bigEndian) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v |= (b[off + i] & 0xffL) << (bigEndian ? 56 - 8 * i : 8 * i);
        }
        return v;
    }

    /** Recordings (or pictures) of a channel that overlap [from, to], by start time. */
    static synchronized List<TVideoFile> files(Dev d, int channel, long from, long to, boolean pictures) {
        List<TVideoFile> out = new ArrayList<>();
        if (pictures) {
            for (Pic p : d.pictures) {
                if (p.channel == channel && p.time >= from && p.time <= to) {
                    out.add(toFile(channel, p.fileName, p.data.length, PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE,
                            PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL, p.time, p.time));
                }
            }
        } else {
            for (Rec r : d.recordings) {
                if (r.channel == channel && r.end >= from && r.start <= to) {
                    out.add(toFile(channel, r.fileName, r.size, PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD,
                            r.createMode, r.start, r.end));
                }
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(startOf(a), startOf(b)));
        return out;
    }

    private static TVideoFile toFile(int channel, String name, int size, int type, int mode, long start, long end) {
        TVideoFile f = new TVideoFile();
        f.Channel = channel;
        f.FileName = name;
        f.nFileSize = size;
        f.nFileType = type;
        f.iCreateMode = mode;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        f.syear = c.get(Calendar.YEAR);
        f.smonth = c.get(Calendar.MONTH) + 1;
        f.sday = c.get(Calendar.DAY_OF_MONTH);
        f.shour = c.get(Calendar.HOUR_OF_DAY);
        f.sminute = c.get(Calendar.MINUTE);
        f.ssecond = c.get(Calendar.SECOND);
        c.setTimeInMillis(end);
        f.eyear = c.get(Calendar.YEAR);
        f.emonth = c.get(Calendar.MONTH) + 1;
        f.eday = c.get(Calendar.DAY_OF_MONTH);
        f.ehour = c.get(Calendar.HOUR_OF_DAY);
        f.eminute = c.get(Calendar.MINUTE);
        f.esecond = c.get(Calendar.SECOND);
        return f;
    }

    static long startOf(TVideoFile f) {
        return millis(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond, 0);
    }

    static long endOf(TVideoFile f) {
        return millis(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond, 0);
    }

    static long millis(Date_Time t) {
        return millis(t.year, t.month, t.day, t.hour, t.minute, t.second, 0);
    }

    static long millis(TDateTime t) {
        return millis(t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute, t.iSecond, t.iMinsecond);
    }

    private static long millis(int y, int mo, int d, int h, int mi, int s, int ms) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, h, mi, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTimeInMillis();
    }

    static int colorOf(String id, int channel) {
        int h = (id + channel).hashCode();
        return Color.rgb(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f));
    }

    /** A small real JPEG: a 160x90 picture in the given colour with a label. */
    static byte[] jpeg(String label, int color) {
        Bitmap b = frame(label, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    static Bitmap frame(String label, int color) {
        Bitmap b = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(12);
        new Canvas(b).drawText(label, 6, 84, p);
        return b;
    }
}
