/*
 * Records microphone audio to an AMR file and plays a saved file back, keeping the live recorder
 * and player in fields. StartRecording opens a recorder. StopRecording then releases it and keeps
 * the file, while CancelRecording releases it and deletes the file. PlayRecord releases any
 * running player first; StopPlayRecord or the end of playback releases the new one, and Destroy
 * frees both.
 */
package com.Solralor.Utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MediaRecorderUtil {

    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private File mRecordFile;

    /**
     * MediaRecorder needs this order: source, then output format, then encoder, then the output
     * file, then prepare and start. maxRecordLength is in milliseconds, so 60000 stops after one
     * minute.
     */
    public void StartRecording(String rootPath, String fileName, int maxRecordLength) throws IOException {
        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mRecordFile = new File(dir, fileName);
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setMaxDuration(maxRecordLength);
        mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    public void StopRecording() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing has been recorded yet; the recorder is released all the same.
        }
        releaseRecorder();
    }

    public void CancelRecording() {
        if (mMediaRecorder == null) {
            return;
        }
        releaseRecorder();
        // mRecordFile still holds the path from the last StartRecording, since releasing clears
        // only the recorder field.
        mRecordFile.delete();
    }

    public float GetCurAmplitude() {
        // getMaxAmplitude gives the peak since its previous call, so polling yields the loudest
        // sample of each interval; the result is 0 when no recorder is live.
        return mMediaRecorder == null ? 0 : mMediaRecorder.getMaxAmplitude();
    }

    public void PlayRecord(String rootPath, String fileName) throws IOException {
        // Releases any earlier player first, so a new record never plays over an old one.
        StopPlayRecord();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                StopPlayRecord();
            }
        });
        mMediaPlayer.setDataSource(new File(rootPath, fileName).getAbsolutePath());
        mMediaPlayer.prepare();
        mMediaPlayer.start();
    }

    public void StopPlayRecord() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void Destroy() {
        releaseRecorder();
        StopPlayRecord();
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
