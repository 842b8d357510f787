// Stand-in for the vendor camera SDK (a device/player, plain): one recording or picture a device holds,
// as record searches return it. Serializable: it travels in Intent extras and bundles.
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public int Channel;
    public String FileName;
    public int nFileSize;
    /** PlayerQueryFile.NPC_D_MON_FILE_TYPE_* */
    public int nFileType;
    /** PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_* */
    public int iCreateMode;
    public int nParam1;
    public int nParam2;
    public int syear, smonth, sday, shour, sminute, ssecond;
    public int eyear, emonth, eday, ehour, eminute, esecond;
}
