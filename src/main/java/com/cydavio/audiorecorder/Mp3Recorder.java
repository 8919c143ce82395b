/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and encodes each chunk
 * to 32 kbps MP3 with jump3r. The output is appended to a file named by the start time.
 * startRecording sets up the recorder, the file and the encoder, then starts the thread.
 * stopRecording clears the volatile isRecording flag, waits for the thread, releases the recorder,
 * flushes the encoder's last frames and closes the file. Each chunk also yields a volume level
 * from 1 to 7, posted on EventBus as a RecordVolumeEvent.
 */
package com.cydavio.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.cydavio.event.RecordVolumeEvent;

import de.greenrobot.event.EventBus;
import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * 用 AudioRecord 录制单声道 16 位 PCM, 边录边用 jump3r(LAME) 编码为 MP3 文件。
 * 录音时以 RecordVolumeEvent 发布音量等级 1~7。
 */
public class Mp3Recorder {

    private static final int SAMPLE_RATE = 16000;
    /**
     * Passed to the encoder as gfp.brate.
     */
    private static final int BIT_RATE = 32;// kbps
    private static final int MAX_VOICE_LEVEL = 7;
    // 达到此均方根值即为最大音量等级
    private static final int MAX_VOLUME = 4000;

    private AudioRecord audioRecord;
    private int bufferSize;// 每次读取的采样数
    private Lame lame;
    private LameGlobalFlags gfp;
    private byte[] mp3Buffer;
    private FileOutputStream out;
    private Thread recordThread;
    private volatile boolean isRecording;
    private String currentFilePath;

    /**
     * 开始录音, 文件存在 SD 卡的 cydavio/audio 目录, 以当前时间命名
     */
    public void startRecording() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "cydavio/audio");
        dir.mkdirs();
        currentFilePath = new File(dir, System.currentTimeMillis() + ".mp3").getAbsolutePath();
        // getMinBufferSize counts bytes, and each 16-bit sample takes two bytes, so halving gives
        // samples per read. For example, 1280 bytes gives reads of 640 samples.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) / 2;
        // The buffer size is given in bytes again, so bufferSize * 2 restores the minimum byte
        // size.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        // This check runs before the output stream is opened, so a failed init releases the
        // recorder without creating the file.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("AudioRecord init failed");
        }
        out = new FileOutputStream(currentFilePath);
        initEncoder();
        // Sized by LAME's worst-case bound for one encode call, 1.25 bytes per sample plus 7200.
        // For example, 640 samples give 8000 bytes.
        mp3Buffer = new byte[(int) (1.25 * bufferSize) + 7200];
        audioRecord.startRecording();
        // Set before the thread starts, because otherwise the loop would see false and exit at
        // once.
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        recordThread.start();
    }

    /**
     * 停止录音并写完 MP3 文件; 没有在录音时什么也不做
     */
    public void stopRecording() throws IOException {
        // A null thread means recording never started or was already stopped, so a second stop
        // does nothing.
        if (recordThread == null) {
            return;
        }
        // The loop checks the flag after each chunk. join then waits for the current chunk to
        // finish writing before the recorder is stopped.
        isRecording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            // The finally block still stops and releases the recorder when the wait is
            // interrupted.
            throw new InterruptedIOException();
        } finally {
            recordThread = null;
            audioRecord.stop();
            audioRecord.release();
        }
        try {
            // Flushing runs only after the thread has ended, so the encoder is never used by two
            // threads at once. It writes the frames LAME still holds.
            out.write(mp3Buffer, 0, lame.lame_encode_flush(gfp, mp3Buffer, 0, mp3Buffer.length));
        } finally {
            // The encoder and the file are closed even if the final write fails.
            lame.lame_close(gfp);
            out.close();
        }
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    /**
     * 按 jump3r 自己的 LameEncoder 的方式连接各模块; LameEncoder 本身依赖 Android 没有的 javax.sound
     */
    private void initEncoder() {
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        MPGLib mpg = new MPGLib();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);

        // lame_init creates the flags object, and the fields set below take effect in
        // lame_init_params. LAME quality runs from 0 (best, slowest) to 9 (fastest).
        // write_id3tag_automatic false keeps an ID3 tag out of the file.
        gfp = lame.lame_init();
        gfp.num_channels = 1;
        gfp.in_samplerate = SAMPLE_RATE;
        gfp.mode = MPEGMode.MONO;
        gfp.brate = BIT_RATE;
        gfp.quality = 7;
        gfp.write_id3tag_automatic = false;
        lame.lame_init_params(gfp);
    }

    /**
     * 录音线程: 读 PCM, 算音量, 编码写入文件, 直到 stopRecording
     */
    private void record() {
        short[] pcm = new short[bufferSize];
        // lame_encode_buffer_int 的采样是放大 2^16 倍的 int
        int[] samples = new int[bufferSize];
        while (isRecording) {
            // Blocks until data arrives, and may return fewer than bufferSize samples. Only `read`
            // samples are used below.
            int read = audioRecord.read(pcm, 0, bufferSize);
            if (read <= 0) {// 读取出错
                // Ending here leaves stopRecording able to join, flush and close as usual.
                return;
            }
            long sum = 0;
            for (int i = 0; i < read; i++) {
                // A single squared sample, at most 32768², fits in int, but the running sum over a
                // chunk needs long.
                sum += pcm[i] * pcm[i];
                samples[i] = pcm[i] << 16;
            }
            int volume = (int) Math.sqrt(sum / read);
            // The level is 1 + min(rms, 4000) * 6 / 4000 in integer arithmetic. So rms 0 gives 1,
            // rms 2000 gives 4, rms 3999 gives 6, and only rms 4000 or more gives 7.
            EventBus.getDefault().post(new RecordVolumeEvent(1 + Math.min(volume, MAX_VOLUME) * (MAX_VOICE_LEVEL - 1) / MAX_VOLUME));
            try {
                // The encode call returns the number of MP3 bytes it produced. This can be zero
                // while LAME is still buffering input.
                out.write(mp3Buffer, 0, lame.lame_encode_buffer_int(gfp, samples, samples, read, mp3Buffer, 0, mp3Buffer.length));
            } catch (IOException e) {
                // A write failure ends the thread. stopRecording still releases the recorder and
                // flushes.
                e.printStackTrace();
                return;
            }
        }
    }
}
