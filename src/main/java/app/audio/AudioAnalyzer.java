/*
 * Captures microphone audio on its own thread and turns it into a stream of A-weighted level
 * readings in decibels. run opens an AudioRecord, reads 16-bit PCM into buffer and appends the
 * samples to a FIFO queue. For every full 4096-sample frame it scales the samples to [-1, 1), runs
 * an in-place radix-2 forward FFT, stores the complex result in spectrum and sums the A-weighted
 * bin powers up to Nyquist. Each sum is converted to dB and published as a "data" property change.
 * The weighting table is built once in the constructor from sampleRate, and the loop runs until
 * running is cleared from another thread.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import fft.FastFourierTransformer;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.TransformType;
import org.apache.commons.math3.util.FastMath;

import java.beans.PropertyChangeSupport;
import java.util.LinkedList;

public class AudioAnalyzer extends Thread {

    ////////////////////////////////////////////////////////////////////////
    // INTERNAL VARIABLES
    ////////////////////////////////////////////////////////////////////////

    // signalling
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Must be set to true before start(); otherwise run returns at once without touching the
     * recorder.
     */
    public boolean enabled = false;

    // Audio recording parameters
    public int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * The weighting table is computed from this rate in the constructor, so changing it afterwards
     * leaves the bin frequencies used by weighting out of step with the recording.
     */
    public int sampleRate = 44100;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Evaluated once at field initialisation from the initial values above; the same number also
     * sets the length of the read buffer.
     */
    public int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

    // Various computation related variables
    public volatile boolean running = false;

    // Recorder and buffer
    public AudioRecord recorder;
    /**
     * Each read fills up to buffer.length shorts, and only the count returned by read is queued.
     */
    public short[] buffer = new short[bufferSize];
    /**
     * Carries samples across reads, so one 4096-sample frame can span several reads and any
     * leftover tail waits for the next read.
     */
    public LinkedList<Short> sampleQueue = new LinkedList<Short>();

    // The FFT variables
    final static int FFT_N = 4096;
    public double[] samples = new double[FFT_N];
    /**
     * Replaced by a new array after each frame, so a reader holding the old reference keeps a
     * complete earlier spectrum.
     */
    public Complex[] spectrum = new Complex[FFT_N];
    /**
     * One gain per bin from DC (index 0) to Nyquist (index 2048), the only bins summed in run.
     */
    public double[] weighting = new double[FFT_N / 2 + 1];

    ////////////////////////////////////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////////////////////////////////////

    // ctor
    public AudioAnalyzer() {

        // A-weighting gain at 1 kHz, used to normalise the curve
        double referenceGain = (Math.pow(12194.0, 2) * Math.pow(1000.0, 4))
                / ((Math.pow(1000.0, 2) + Math.pow(12194.0, 2))
                * (Math.sqrt((Math.pow(1000.0, 2) + Math.pow(737.9, 2)) * (Math.pow(1000.0, 2) + Math.pow(107.7, 2)))
                * (Math.pow(1000.0, 2) + Math.pow(20.6, 2))));

        // set up weighting
        for (int i=0; i < (FFT_N / 2 + 1); i++) {
            // Bin i of a 4096-point transform is centred on i * sampleRate / 4096.
            double freq = ((double) i) * sampleRate / FFT_N;
            // A-weighting response with poles at 20.6, 107.7, 737.9 and 12194 Hz; at bin 0 freq is
            // 0, so the gain is 0 and the DC component never contributes. At 44100 Hz, bin 1 sits
            // at about 10.77 Hz.
            weighting[i] = (Math.pow(12194.0, 2) * Math.pow(freq, 4))
                    / ((Math.pow(freq, 2) + Math.pow(12194.0, 2))
                    * (Math.sqrt((Math.pow(freq, 2) + Math.pow(737.9, 2)) * (Math.pow(freq, 2) + Math.pow(107.7, 2)))
                    * (Math.pow(freq, 2) + Math.pow(20.6, 2))));
            // Dividing by the 1 kHz gain makes the curve equal to 1 there, and squaring turns the
            // amplitude gain into a power gain to match the squared magnitudes it multiplies in
            // run.
            weighting[i] = Math.pow((weighting[i] / referenceGain), 2);
        }
    }

    // run
    public void run() {

        if (!enabled)
            return;

        super.run();

        // The recorder is created only if none has been assigned, so one set beforehand is used as
        // is.
        if (recorder == null) {
            recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        }

        // Recording starts before running is raised; the loop then blocks in read until samples
        // arrive.
        recorder.startRecording();
        running = true;

        // Clearing running ends the loop; the recorder is then stopped and released.
        while (running) {

            // Data extraction from the device
            int read = recorder.read(buffer, 0, buffer.length);

            // sample pushing
            if (read > 0)
                for (int i = 0; i < read; i++)
                    sampleQueue.add(buffer[i]);

            // When sufficient samples are in the queue
            while (sampleQueue.size() >= FFT_N) {
                // pop removes from the head, keeping capture order; dividing by 32768 maps the
                // 16-bit range onto [-1, 1), so -32768 gives -1.0 and 16384 gives 0.5.
                for (int i = 0; i < FFT_N; i++) samples[i] = ((double) sampleQueue.pop()) / 32768;

                // forward FFT of the samples (real part = samples, imaginary part = 0)
                FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
                // Fixed to FORWARD, so in the blocks below only the non-INVERSE branches and the
                // unnegated root apply.
                TransformType type = TransformType.FORWARD;
                double[][] dataRI = new double[2][];
                int inputLength = samples.length;
                double[] realCopy = new double[inputLength];
                System.arraycopy(samples, 0, realCopy, 0, FastMath.min(inputLength, samples.length));
                dataRI[0] = realCopy;
                dataRI[1] = new double[samples.length];
                DftNormalization normalization = transformer.normalization;
                if (dataRI.length != 2) {
                    throw new DimensionMismatchException(dataRI.length, 2);
                }
                double[] dataR = dataRI[0];
                double[] dataI = dataRI[1];
                if (dataR.length != dataI.length) {
                    throw new DimensionMismatchException(dataI.length, dataR.length);
                }
                int size = dataR.length;
                long sizeLong = size;
                // x & (x - 1) clears the lowest set bit, so it is zero only for powers of two;
                // 4096 & 4095 is 0, so a frame of FFT_N passes.
                if (!(sizeLong > 0L && (sizeLong & sizeLong - 1L) == 0L)) {
                    throw new MathIllegalArgumentException(LocalizedFormats.NOT_POWER_OF_TWO_CONSIDER_PADDING, size);
                }
                // A one-point transform equals its input, so both the butterflies and the
                // normalisation step are skipped for size 1.
                if (size != 1) {
                    if (size == 2) {
                        double r0 = dataR[0];
                        double im0 = dataI[0];
                        double r1 = dataR[1];
                        double im1 = dataI[1];
                        dataR[0] = r0 + r1;
                        dataI[0] = im0 + im1;
                        dataR[1] = r0 - r1;
                        dataI[1] = im0 - im1;
                    } else {
                        // bit reversal permutation
                        int half = size >> 1;
                        // reversed tracks the bit-reversal of i as i advances; swapping only when
                        // i < reversed exchanges each pair once and leaves self-mirrored indices
                        // in place.
                        int reversed = 0;
                        for (int i = 0; i < size; i++) {
                            if (i < reversed) {
                                double tempR = dataR[i];
                                dataR[i] = dataR[reversed];
                                dataR[reversed] = tempR;
                                double tempI = dataI[i];
                                dataI[i] = dataI[reversed];
                                dataI[reversed] = tempI;
                            }
                            int bit = half;
                            // Bit-reversed increment: set bits are cleared from the top down until
                            // a clear bit is found, which the next line then sets. For size 8 this
                            // yields 0, 4, 2, 6, 1, 5, 3, 7.
                            for (; bit <= reversed && bit > 0; reversed -= bit, bit >>= 1) {}
                            reversed = bit + reversed;
                        }

                        // 4-point butterflies
                        if (type == TransformType.INVERSE) {
                            for (int i0 = 0; i0 < size; i0 += 4) {
                                int i1 = i0 + 1;
                                int i2 = i0 + 2;
                                int i3 = i0 + 3;
                                double r0 = dataR[i0];
                                double im0 = dataI[i0];
                                double r2 = dataR[i2];
                                double im2 = dataI[i2];
                                double r1 = dataR[i1];
                                double im1 = dataI[i1];
                                double r3 = dataR[i3];
                                double im3 = dataI[i3];
                                dataR[i0] = r0 + r2 + r1 + r3;
                                dataI[i0] = im0 + im2 + im1 + im3;
                                double diffR = r0 - r1;
                                dataR[i1] = im3 - im2 + diffR;
                                double diffI = im0 - im1;
                                dataI[i1] = r2 - r3 + diffI;
                                dataR[i2] = r0 - r2 + r1 - r3;
                                dataI[i2] = im0 - im2 + im1 - im3;
                                dataR[i3] = im2 - im3 + diffR;
                                dataI[i3] = r3 - r2 + diffI;
                            }
                        } else {
                            // Each group of four consecutive entries is turned into its four-point
                            // transform in a single pass, so the combining stage below can start
                            // from blocks of four.
                            for (int i0 = 0; i0 < size; i0 += 4) {
                                int i1 = i0 + 1;
                                int i2 = i0 + 2;
                                int i3 = i0 + 3;
                                double r0 = dataR[i0];
                                double im0 = dataI[i0];
                                double r2 = dataR[i2];
                                double im2 = dataI[i2];
                                double r1 = dataR[i1];
                                double im1 = dataI[i1];
                                double r3 = dataR[i3];
                                double im3 = dataI[i3];
                                dataR[i0] = r0 + r2 + r1 + r3;
                                dataI[i0] = im0 + im2 + im1 + im3;
                                double diffR = r0 - r1;
                                dataR[i1] = im2 - im3 + diffR;
                                double diffI = im0 - im1;
                                dataI[i1] = r3 - r2 + diffI;
                                dataR[i2] = r0 - r2 + r1 - r3;
                                dataI[i2] = im0 - im2 + im1 - im3;
                                dataR[i3] = im3 - im2 + diffR;
                                dataI[i3] = r2 - r3 + diffI;
                            }
                        }

                        // combining the blocks of growing size
                        int logSize = 2;
                        int nextSize;
                        for (int halfSize = 4; halfSize < size; halfSize = nextSize) {
                            nextSize = halfSize << 1;
                            logSize++;
                            double rootR = FastFourierTransformer.W_SUB_N_R[logSize];
                            double rootI = FastFourierTransformer.W_SUB_N_I[logSize];
                            if (type == TransformType.INVERSE) {
                                rootI = -rootI;
                            }
                            // Each block of nextSize entries holds two transformed halves,
                            // starting at blockStart and blockMiddle, which are merged in place.
                            for (int blockStart = 0; blockStart < size; blockStart += nextSize) {
                                int blockMiddle = blockStart + halfSize;
                                double twiddleR = 1.0;
                                int k = 0;
                                double twiddleI = 0.0;
                                // Radix-2 butterfly: with w the current twiddle, even becomes even
                                // + w*odd and odd becomes even - w*odd, with the complex products
                                // written out in real and imaginary parts.
                                while (k < halfSize) {
                                    int even = blockStart + k;
                                    double evenR = dataR[even];
                                    double evenI = dataI[even];
                                    int odd = blockMiddle + k;
                                    double oddR = dataR[odd];
                                    double oddI = dataI[odd];
                                    double productRR = twiddleR * oddR;
                                    double productII = twiddleI * oddI;
                                    dataR[even] = evenR + productRR - productII;
                                    double productIR = oddI * twiddleR;
                                    double productRI = oddR * twiddleI;
                                    dataI[even] = evenI + productIR + productRI;
                                    dataR[odd] = evenR - (productRR - productII);
                                    dataI[odd] = evenI - (productIR + productRI);
                                    // The twiddle advances by complex multiplication with the
                                    // level's root; the new real part goes to a temporary because
                                    // the imaginary update on the next line still needs the old
                                    // twiddleR.
                                    double nextTwiddleR = twiddleR * rootR - twiddleI * rootI;
                                    twiddleI = twiddleI * rootR + twiddleR * rootI;
                                    k++;
                                    twiddleR = nextTwiddleR;
                                }
                            }
                        }
                    }
                    // Applied once to the finished transform, using the normalisation held by the
                    // transformer and the transform direction.
                    FastFourierTransformer.normalizeTransformedData(dataRI, normalization, type);
                }

                // building the complex spectrum
                if (dataRI.length != 2) {
                    throw new DimensionMismatchException(dataRI.length, 2);
                }
                double[] resultR = dataRI[0];
                double[] resultI = dataRI[1];
                if (resultR.length != resultI.length) {
                    throw new DimensionMismatchException(resultI.length, resultR.length);
                }
                int count = resultR.length;
                Complex[] result = new Complex[count];
                for (int i = 0; i < count; i++) {
                    // One Complex object is built per bin for all 4096 bins, though only the first
                    // 2049 are summed below.
                    result[i] = new Complex(resultR[i], resultI[i]);
                }
                spectrum = result;

                // compute data
                double val = 0;
                // power of each bin (conjugate times value), A-weighted
                for (int i = 0; i < (FFT_N / 2 + 1); i++) {
                    Complex bin = spectrum[i];
                    // A conjugate times its value is |z|^2 with zero imaginary part, so getReal
                    // gives the bin power, scaled here by the squared A-weight.
                    val += bin.conjugate().multiply(spectrum[i]).getReal() * weighting[i];
                }
                // Power to decibels plus a fixed offset of 36: a sum of 0.01 gives -20 + 36 = 16
                // dB, and a sum of 0 gives negative infinity.
                double dB = 10 * Math.log10(val) + 36;

                // With a null old value the event is always delivered, and listeners are called on
                // this analyzer thread, not the UI thread.
                changeSupport.firePropertyChange("data", null, (float) dB);
            }
        }
        // Reached only after running is cleared; the recorder is stopped and released on the same
        // thread that read from it.
        recorder.stop();
        recorder.release();
    }
}
