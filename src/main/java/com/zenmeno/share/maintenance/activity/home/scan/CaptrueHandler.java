/*
 * Drives a barcode-scanning loop: it starts the camera preview, asks for one preview frame at a
 * time, runs each frame through the activity's ZBar scanner and passes any decoded text to the
 * activity. The mState field gates the loop. A restart is accepted only in SUCCESS, and a frame
 * request moves the state to PREVIEW. A decode result sets SUCCESS again, while quitSynchronously
 * sets DONE, which blocks any further restart.
 */
package com.zenmeno.share.maintenance.activity.home.scan;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.zenmeno.share.maintenance.activity.home.ScanNewActivity;
import com.zenmeno.share.maintenance.utils.CameraManager;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.pull.common.Constant;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 扫描处理类，处理预览帧的识别逻辑
 */
public class CaptrueHandler extends Handler {

    private ScanNewActivity mActivity;
    private State mState;
    /**
     * Message DECODE carries one preview frame's bytes in obj. Message RESTART_PREVIEW restarts the
     * frame request loop.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptrueHandler(ScanNewActivity activity) {
        mActivity = activity;
        // Starting in SUCCESS lets the restartPreviewAndDecode call at the end of the constructor
        // pass its guard and request the first frame.
        mState = State.SUCCESS;

        try {
            CameraManager.getInstance(mActivity).startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The activity is finished when the camera fails to start, but the constructor still
            // goes on to request a frame.
            GoloActivityManager.create().finishActivity(mActivity);
        }

        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Constant.ScanCode.RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case Constant.ScanCode.DECODE:
                Point cameraResolution = CameraManager.getInstance(mActivity).getCameraResolution();
                Rect framingRect = CameraManager.getInstance(mActivity).getFramingRectInPreview();
                // If either the resolution or the framing rect is null, the frame is dropped and
                // no new frame is requested, so decoding stops.
                if (cameraResolution != null && framingRect != null) {
                    // Y800 is a single-plane 8-bit greyscale format, so the frame bytes are read
                    // as luminance at the full camera resolution.
                    Image barcode = new Image(cameraResolution.x, cameraResolution.y, "Y800");
                    barcode.setCrop(framingRect.top, framingRect.left, framingRect.bottom, framingRect.right);
                    barcode.setData((byte[]) msg.obj);

                    if(mActivity.scanner != null){
                        if (mActivity.scanner.scanImage(barcode) != 0) {
                            SymbolSet syms = mActivity.scanner.getResults();
                            StringBuilder sb = new StringBuilder();
                            for (Symbol sym : syms) {
                                // All symbols found in one frame are joined with no separator, so
                                // two codes yield one combined string.
                                sb.append(sym.getData());
                            }
                            String resultText = sb.toString();
                            // SUCCESS lets a later RESTART_PREVIEW message start the next decode.
                            mState = State.SUCCESS;
                            mActivity.handleDecode(resultText);
                        } else { // 未识别，继续请求下一帧
                            // A frame with no symbol leaves the state at PREVIEW and asks for the
                            // next frame, which comes back as another DECODE message.
                            CameraManager.getInstance(mActivity).requestPreviewFrame(this, Constant.ScanCode.DECODE);
                        }
                    }
                }
        }
    }

    public void quitSynchronously() {
        mState = State.DONE;
        CameraManager.getInstance(mActivity).stopPreview();
        // Pending messages are dropped so that a frame queued before the stop is not decoded after
        // it.
        removeMessages(Constant.ScanCode.RESTART_PREVIEW);
        removeMessages(Constant.ScanCode.DECODE);
    }

    private void restartPreviewAndDecode() {
        // The guard allows a restart only after a result, so repeated RESTART_PREVIEW messages cannot
        // start overlapping frame requests.
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.getInstance(mActivity).requestPreviewFrame(this, Constant.ScanCode.DECODE);
            mActivity.drawViewfinder();
        }
    }


}
