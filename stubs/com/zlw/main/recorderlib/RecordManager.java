// Stand-in for the unserved recorder library (com.zlw.main.recorderlib): records the microphone through Android's MediaRecorder.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.MediaRecorder;

import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;

public class RecordManager {
    private static final RecordManager instance = new RecordManager();
    private Application context;
    private MediaRecorder recorder;
    private RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;

    public static RecordManager getInstance() {
        return instance;
    }

    /** 应用启动时调用，录音文件放在应用的缓存目录 */
    public void init(Application application, boolean showLog) {
        // The showLog flag is ignored here, while the recorder library uses it to turn its logging
        // on.
        context = application;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void start() {
        if (context == null) {
            error("RecordManager 未初始化");
            return;
        }
        release();
        File dir = new File(context.getCacheDir(), "record");
        dir.mkdirs();
        try {
            // MediaRecorder writes AAC into an .m4a file. The recorder library records through
            // AudioRecord and writes the format it is configured for, such as WAV, MP3 or PCM.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(new File(dir, "record_" + System.currentTimeMillis() + ".m4a").getPath());
            recorder.prepare();
            recorder.start();
            setState(RecordState.RECORDING);
        } catch (Exception e) {
            release();
            error(e.toString());
        }
    }

    public void pause() {
        if (state == RecordState.RECORDING) {
            recorder.pause();
            setState(RecordState.PAUSE);
        }
    }

    public void resume() {
        if (state == RecordState.PAUSE) {
            recorder.resume();
            setState(RecordState.RECORDING);
        }
    }

    public void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
            release();
            // Only the STOP state is reported, and the recorded file's path is never passed to
            // anyone. The recorder library hands the finished file to its result listener.
            setState(RecordState.STOP);
        } catch (RuntimeException e) {
            // 录音时间过短等，文件无效
            release();
            error(e.toString());
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = RecordState.IDLE;
    }

    private void setState(RecordState newState) {
        state = newState;
        if (stateListener != null) stateListener.onStateChange(newState);
    }

    private void error(String msg) {
        if (stateListener != null) stateListener.onError(msg);
    }
}
