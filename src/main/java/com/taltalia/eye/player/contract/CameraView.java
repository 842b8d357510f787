/*
 * Declares what a presenter can ask of the live camera grid screen on top of PlayGridView: error
 * and loading indicators, per-window selection, focus, size and recording state, paging, audio,
 * voice, recording and full-screen toggles, stream and video-rate display, and layout or menu mode
 * changes. It holds no state or logic; each implementer decides how these calls change its views.
 */
package com.taltalia.eye.player.contract;

import android.widget.ImageView;

import com.taltalia.eye.device.Device;
import com.taltalia.eye.play.contract.PlayGridView;

public interface CameraView extends PlayGridView {

    /**
     * Redeclared with the same signature as in PlayGridView, so it stays visible in this contract.
     */
    @Override
    void setAllSelected(boolean selected);

    void showErrorCode(int errorCode);

    void showDevice(Device device);

    void showChannelWindow(int num, int position);

    @Override
    ImageView getPreviewImage(int position);

    void setAudioEnabled(boolean flag);

    void setRecordingMode(boolean flag);

    void setFullScreenMode(boolean flag);

    void setWindowState(int num, boolean isSelected);

    void setWindowSize(int num, int maxWindowCount);

    void hideLoading2();

    void showLoading2();

    void showStreamType(int streamType);

    void hideSmartLightTip();

    void showSmartLightPlaying();

    /**
     * Window mode 0 normal, 1 PTZ.
     */
    void refreshLayoutMode(int oldMode, int newMode);

    void setCellFocus(int oldPosition, int position);

    void setPageIndicator(boolean passive, int pageCount);

    void setRecordingState(int position, boolean recording);

    void setTileModeEnabled(boolean enabled);

    void setVoiceEnabled(boolean enabled);

    /**
     * Menu mode 0 home, 1 stream, 3 smart light.
     */
    void setWindowMode(int mode, int screenHeight);

    void showPage(int page);

    void showPreviewStream(int stream);

    /**
     * Frame rate and bit rate of the selected window.
     */
    void showVideoSize(int frameRate, int bitRate);

    void updateWindowType(int mode, int position);
}
