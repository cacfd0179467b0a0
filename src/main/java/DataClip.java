/*
 * Holds raw PCM bytes read from an audio stream or given as an array, plus 16 per-line slots of
 * playback index, running flag and amplitude. calculateWaveform reads samples from data starting
 * at a line's index, scales each by that line's amplitude and writes them from the start of wdata,
 * a buffer the same size as data. calculateSampleRate turns a duration in milliseconds into a byte
 * count.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class DataClip {
    
    public byte[] data;
    public byte[] wdata;
    public int[] index;
    public int lineIndex;
    public double[] amplitude;
    public AudioFormat format;
    private boolean signed;
    public boolean[] running;
    
    public int sampleRate;
    
    {
        index = new int[16];
        running = new boolean[16];
        amplitude = new double[16];
    }
    
    public DataClip(byte[] data, AudioFormat format) {
        this.data = data;
        wdata = new byte[data.length];
        lineIndex = 0;
        this.format = format;
        for(int i = 0; i < 16; i++) {
            running[i] = false;
            index[i] = 0;
        }
        // Any format whose description lacks "UNSIGNED" is treated as signed.
        signed = format.toString().indexOf("UNSIGNED") < 0;
    }
    
    public DataClip(AudioInputStream ais) throws IOException {
        int length;
        for(int i = 0; i < 16; i++) {
            index[i] = 0;
            running[i] = false;
        }
        format = ais.getFormat();
        // Byte length is frame count times frame size; readFully throws EOFException if the stream
        // ends early.
        length = (int)(ais.getFrameLength() * format.getFrameSize());
        data = new byte[length];
        wdata = new byte[length];
        DataInputStream dis = new DataInputStream(ais);
        dis.readFully(data);
        signed = (format.toString().indexOf("UNSIGNED") < 0);
    }
    
    public void calculateSampleRate(int millis) {
        // The result is bytes, not a rate: 100 ms of 44100 Hz stereo 16-bit gives 100*176400/1000
        // = 17640.
        sampleRate =
            (int)(
                millis *
                (format.getChannels() * format.getSampleRate() * format.getSampleSizeInBits() / 8f) /
                1000f
            );
    }
    
    //指定したbyte数だけ計算する
    //index etc. are dependent to line#.
    public void calculateWaveform(int line, int length) {
        int ind = index[line];
        // bits holds bytes per sample, e.g. 2 for 16-bit.
        int bits = format.getSampleSizeInBits() / 8;
        int filter = 0xff;
        int mark = 1 << (8 * bits - 1);
        boolean bigEndian = format.isBigEndian();
        int i, j, k;
        double amp = amplitude[line];
        // Input is read at i + ind while output starts at index 0; the caller must keep index plus
        // length within data.
        for (i = 0; i < length; i += bits) {
            j = 0;
            for (k = 0; k < bits; k++) {
                j |= (data[i + ind + k] & filter) << (bigEndian ? 
                    (bits - k - 1) * 8 : k * 8);
            }
            int value;
            if(signed) {
                // Sign extension: 16-bit 0xFFFE is 65534, at least mark 32768, so it becomes -2;
                // unsigned samples are centred on mark before scaling and shifted back afterwards.
                if (j >= mark) {
                    j -= 1 << (8 * bits);
                }
                value = (int)(j * amp);
            } else {
                value = (int)((j - mark) * amp) + mark;
            }
            for (j = 0; j < bits; j++) {
                // Writes the scaled value back in the source byte order, keeping only its low
                // bytes.
                int out = value >> (bigEndian ? (bits - j - 1) * 8 : j * 8) & filter;
                wdata[i + j] = (byte)out;
            }
        }
    }
    
}
