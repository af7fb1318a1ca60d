/*
 * Measures the microphone's sound spectrum for three separate channel slots and draws each one as
 * a bar chart of 20 logarithmic frequency bands, with an overall level column and optional peak
 * hold. onCreate builds the charts and wires the buttons. The RTA toggle starts a RecordThread,
 * which gets a working AudioRecord from findRecorder and then loops: it reads 2048-sample frames,
 * applies a Hann window, runs a JTransforms FFT, converts the bins to calibrated dB and groups
 * them into bands. It then rebuilds the dataset and posts a chart redraw to the UI thread.
 * Per-channel state lives in three-element arrays indexed by channel - 1. onResume and onPause
 * save, switch and restore the audio routing, and start or stop the thread.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;

/**
 * Most fields are written by RecordThread and read by UI handlers, or the other way round. Only
 * the replacement of chartData and the rebuild of the chart view run inside a block synchronized
 * on the activity.
 */
public class SoundMainActivity extends Activity {
    MoPubView adView;
    App app;
    AudioManager audioManager;
    AudioRecord audioRecord;
    Button channel2Button;
    Button channel3Button;
    XYMultipleSeriesDataset chartData;
    XYMultipleSeriesRenderer chartOptions;
    LinearLayout chartContainer;
    /**
     * Set while chartData is being replaced or a chart view rebuilt; the posted UI runnable skips
     * its redraw for that frame when it finds this set.
     */
    boolean chartBusy;
    Button compButton;
    /**
     * True while the comparison chart is shown; the record thread keeps measuring in this mode but
     * stops posting redraws.
     */
    boolean compMode;
    /**
     * Scales text sizes, margins and point widths; at 480 dpi, for example, labels get 480 / 15 =
     * 32 px.
     */
    int densityDpi;
    XYSeries[] levelSeries;
    /**
     * Visible channel, 1 to 3; every per-channel array is indexed with channel - 1.
     */
    int channel;
    /**
     * Last overall level of each channel in dB, written by the record thread and shown again when
     * the user returns to that channel.
     */
    double[] channelLevels;
    GraphicalView[] channelCharts;
    /**
     * Copy of the level just measured; the UI runnable reads it for the SPL text.
     */
    double currentLevel;
    private GraphicalView currentChart;
    /**
     * Tried in this order by findRecorder, highest rate first.
     */
    int sampleRates[];
    /**
     * Interleaved real/imaginary pairs, 4096 doubles for 2048 complex values, holding the windowed
     * frame.
     */
    double[] fftWindowed;
    /**
     * Copy of fftWindowed that complexForward overwrites in place with the spectrum.
     */
    double[] fftInput;
    /**
     * Calibrated dB value per FFT bin, bins 0 to 1023.
     */
    double[] magnitudes;
    XYSeriesRenderer peakHoldStyle;
    XYSeriesRenderer levelStyle;
    XYSeriesRenderer peakHoldLevelStyle;
    XYSeriesRenderer spectrumStyle;
    /**
     * Horizontal line at the average per-bin level, one point per band, drawn when app.showLine is
     * set.
     */
    XYSeries totalSeries;
    XYSeries[] spectrumSeries;
    XYSeries[] peakHoldSeries;
    XYSeries[] peakHoldTotalSeries;
    XYSeries[] peakHoldLevelSeries;
    /**
     * Highest overall level held per channel; a new frame replaces the held series only when its
     * level is higher than this.
     */
    double[] peakHoldLevels;
    /**
     * Per-channel peak-hold flags; channel buttons copy the entry for the new channel into
     * peakHoldToggle.
     */
    boolean[] peakHoldEnabled;
    /**
     * Per-channel RTA flags; the entry for the visible channel is the condition that keeps the
     * record loop running.
     */
    boolean[] rtaEnabled;
    /**
     * Frame buffers, one per encoding, each fftSize samples long; eightBitEncoding decides which
     * one is read.
     */
    short[] shortBuffer;
    byte[] byteBuffer;
    /**
     * Recorder buffer in bytes; once findRecorder accepts it, it is at least fftSize * 2 = 4096.
     */
    int bufferSize;
    /**
     * Samples delivered by the last read, or a negative error code from AudioRecord.read.
     */
    int readCount;
    /**
     * Samples per frame and FFT length; the constructor derives the array sizes from it.
     */
    int fftSize;
    Button signalButton;
    Button soundButton;
    int sampleRate;
    RecordThread recordThread;
    String[] chartTypes;
    DecimalFormat levelFormat;
    /**
     * Set by findRecorder to the format of the recorder it last tried, which is the one it
     * returns.
     */
    boolean eightBitEncoding;
    int fftLength;
    DoubleFFT_1D fft;
    ToggleButton peakHoldToggle;
    ToggleButton rtaToggle;
    /**
     * Channel the record thread is filling. It is copied from channel at the start of each frame,
     * so a whole frame goes to one slot even if the user switches partway through.
     */
    int recordingChannel;
    TextView splText;
    /**
     * True while a channel button restores the toggles, so the peak-hold listener keeps the held
     * level instead of zeroing it.
     */
    boolean channelSwitching;
    /**
     * Routing state captured in onResume and put back in onPause.
     */
    boolean savedBluetoothSco;
    boolean savedSpeakerphone;
    boolean savedWiredHeadset;
    int savedAudioMode;

    /**
     * With fftSize 2048, the constructor allocates 4096 doubles for the complex FFT buffers, 1024
     * magnitude bins for the positive-frequency half and 2048-sample read buffers.
     */
    public SoundMainActivity() {
        this.channelCharts = new GraphicalView[3];
        this.rtaEnabled = new boolean[] { false, false, false };
        this.peakHoldEnabled = new boolean[] { false, false, false };
        this.spectrumSeries = new XYSeries[3];
        this.levelSeries = new XYSeries[3];
        this.peakHoldSeries = new XYSeries[3];
        this.peakHoldTotalSeries = new XYSeries[3];
        this.peakHoldLevelSeries = new XYSeries[3];
        this.peakHoldLevels = new double[] { 0.0, 0.0, 0.0 };
        this.channelLevels = new double[3];
        this.currentLevel = 0.0;
        this.levelFormat = new DecimalFormat("#0.0");
        this.sampleRate = 44100;
        this.fftSize = 2048;
        this.sampleRates = new int[] { 44100, 22050, 16000, 11025, 8000 };
        this.eightBitEncoding = false;
        this.channel = 1;
        this.recordingChannel = 1;
        this.channelSwitching = false;
        this.compMode = false;
        this.chartBusy = false;
        this.savedBluetoothSco = false;
        this.savedSpeakerphone = false;
        this.savedWiredHeadset = false;
        this.savedAudioMode = 0;
        // Twice the FFT size, because complexForward works on interleaved real and imaginary
        // parts.
        this.fftLength = this.fftSize * 2;
        // A DoubleFFT_1D of size 2048 transforms 2048 complex points, so its complexForward input
        // is the 4096-element array.
        this.fft = new DoubleFFT_1D(this.fftSize);
        this.fftInput = new double[this.fftLength];
        this.fftWindowed = new double[this.fftLength];
        this.magnitudes = new double[this.fftSize / 2];
        this.shortBuffer = new short[this.fftSize];
        this.byteBuffer = new byte[this.fftSize];
    }

    // Shows the spectra of all three channels in one chart.
    private void showCompChart() {
        // The series are taken by reference at the moment of the click. The record thread assigns
        // new series objects each frame instead of changing old ones, so this chart is a snapshot
        // and does not update while shown.
        final XYMultipleSeriesDataset compData = new XYMultipleSeriesDataset();
        // Each channel contributes four series in a fixed order. The renderers added below and the
        // type array passed to getCombinedXYChartView follow the same order, because AChartEngine
        // pairs them by index.
        for (int i = 0; i < this.spectrumSeries.length; ++i) {
            compData.addSeries(this.peakHoldSeries[i]);
            compData.addSeries(this.spectrumSeries[i]);
            compData.addSeries(this.peakHoldLevelSeries[i]);
            compData.addSeries(this.levelSeries[i]);
        }
        final XYSeriesRenderer spectrumStyle1 = new XYSeriesRenderer();
        final XYSeriesRenderer spectrumStyle2 = new XYSeriesRenderer();
        final XYSeriesRenderer spectrumStyle3 = new XYSeriesRenderer();
        final XYSeriesRenderer peakHoldStyle1 = new XYSeriesRenderer();
        final XYSeriesRenderer peakHoldStyle2 = new XYSeriesRenderer();
        final XYSeriesRenderer peakHoldStyle3 = new XYSeriesRenderer();
        final XYSeriesRenderer levelStyle1 = new XYSeriesRenderer();
        final XYSeriesRenderer levelStyle2 = new XYSeriesRenderer();
        final XYSeriesRenderer levelStyle3 = new XYSeriesRenderer();
        final XYSeriesRenderer peakLevelStyle1 = new XYSeriesRenderer();
        final XYSeriesRenderer peakLevelStyle2 = new XYSeriesRenderer();
        final XYSeriesRenderer peakLevelStyle3 = new XYSeriesRenderer();
        // Float.MIN_VALUE is the smallest positive float, so the peak annotations carried in the
        // spectrum series are drawn at a near-zero size here and do not show.
        spectrumStyle1.setAnnotationsTextSize(Float.MIN_VALUE);
        spectrumStyle2.setAnnotationsTextSize(Float.MIN_VALUE);
        spectrumStyle3.setAnnotationsTextSize(Float.MIN_VALUE);
        peakHoldStyle1.setAnnotationsTextSize(Float.MIN_VALUE);
        peakHoldStyle2.setAnnotationsTextSize(Float.MIN_VALUE);
        peakHoldStyle3.setAnnotationsTextSize(Float.MIN_VALUE);
        spectrumStyle1.setAnnotationsColor(Color.BLACK);
        spectrumStyle2.setAnnotationsColor(Color.BLACK);
        spectrumStyle3.setAnnotationsColor(Color.BLACK);
        peakHoldStyle1.setAnnotationsColor(Color.BLACK);
        peakHoldStyle2.setAnnotationsColor(Color.BLACK);
        peakHoldStyle3.setAnnotationsColor(Color.BLACK);
        spectrumStyle1.setColor(Color.RED);
        spectrumStyle2.setColor(Color.GREEN);
        spectrumStyle3.setColor(Color.BLUE);
        peakHoldStyle1.setColor(Color.rgb(255, 180, 180));
        peakHoldStyle2.setColor(Color.rgb(180, 255, 180));
        peakHoldStyle3.setColor(Color.rgb(180, 180, 255));
        levelStyle1.setColor(Color.RED);
        levelStyle1.setPointStyle(PointStyle.CIRCLE);
        // Point width grows with screen density; 480 dpi gives 12.
        levelStyle1.setPointStrokeWidth(this.densityDpi / 40);
        levelStyle2.setColor(Color.GREEN);
        levelStyle2.setPointStyle(PointStyle.CIRCLE);
        levelStyle2.setPointStrokeWidth(this.densityDpi / 40);
        levelStyle3.setColor(Color.BLUE);
        levelStyle3.setPointStyle(PointStyle.CIRCLE);
        levelStyle3.setPointStrokeWidth(this.densityDpi / 40);
        peakLevelStyle1.setColor(Color.rgb(255, 180, 180));
        peakLevelStyle1.setPointStyle(PointStyle.CIRCLE);
        peakLevelStyle1.setPointStrokeWidth(this.densityDpi / 40);
        peakLevelStyle2.setColor(Color.rgb(180, 255, 180));
        peakLevelStyle2.setPointStyle(PointStyle.CIRCLE);
        peakLevelStyle2.setPointStrokeWidth(this.densityDpi / 40);
        peakLevelStyle3.setColor(Color.rgb(180, 180, 255));
        peakLevelStyle3.setPointStyle(PointStyle.CIRCLE);
        peakLevelStyle3.setPointStrokeWidth(this.densityDpi / 40);
        final XYMultipleSeriesRenderer compOptions = new XYMultipleSeriesRenderer();
        compOptions.setAxisTitleTextSize(this.densityDpi / 15);
        compOptions.setXTitle("Frequency [Hz]");
        // Zero numeric x labels; the text labels added in the loop below and the S label at -1
        // take their place.
        compOptions.setXLabels(0);
        // The x range from -1 to 19.5 holds the level column at -1 and the 20 bands at 0 to 19.
        compOptions.setXAxisMin(-1.0);
        compOptions.setXAxisMax(19.5);
        compOptions.setYTitle("SPL [dB]");
        compOptions.setYAxisMin(0.0);
        compOptions.setYLabels(12);
        compOptions.setYLabelsAlign(Paint.Align.RIGHT);
        compOptions.setYAxisMax(this.app.maxLevel);
        compOptions.setBarSpacing(0.1);
        compOptions.setShowGrid(true);
        compOptions.setShowCustomTextGrid(true);
        compOptions.setPanEnabled(false, false);
        compOptions.setZoomEnabled(false, false);
        compOptions.setShowLegend(false);
        // AChartEngine margins are top, left, bottom, right; the left margin of densityDpi / 6
        // leaves room for the right-aligned y labels.
        compOptions.setMargins(new int[] { 0, this.densityDpi / 6, this.densityDpi / 22, 0 });
        compOptions.setLabelsTextSize(this.densityDpi / 15);
        // The overall level points are plotted at x = -1, so they stand under this label.
        compOptions.addXTextLabel(-1.0, "S");
        compOptions.addSeriesRenderer(peakHoldStyle1);
        compOptions.addSeriesRenderer(spectrumStyle1);
        compOptions.addSeriesRenderer(peakLevelStyle1);
        compOptions.addSeriesRenderer(levelStyle1);
        compOptions.addSeriesRenderer(peakHoldStyle2);
        compOptions.addSeriesRenderer(spectrumStyle2);
        compOptions.addSeriesRenderer(peakLevelStyle2);
        compOptions.addSeriesRenderer(levelStyle2);
        compOptions.addSeriesRenderer(peakHoldStyle3);
        compOptions.addSeriesRenderer(spectrumStyle3);
        compOptions.addSeriesRenderer(peakLevelStyle3);
        compOptions.addSeriesRenderer(levelStyle3);
        int i = 0;
        int j = 0;
        // Every second band on the logarithmic axis gets a frequency label.
        while (i < this.fftSize / 2 / 1.41 + 1.0) {
            // i is the centre bin of band j, rounded from 1.41 to the power j + 1. The loop ends
            // after j = 19, where i = 965 passes 1024 / 1.41 + 1, about 727.2, so labels cover
            // bands 0 to 19.
            i = (int)Math.round(Math.pow(1.41, j + 1));
            // Frequency of bin i + 0.5. At 44100 Hz each bin is about 21.53 Hz wide: j = 0 gives i
            // = 1 and k = 32, j = 12 gives i = 87 and k = 1884.
            final int k = (int)((i + 0.5) * this.sampleRate / this.fftSize);
            String s;
            // Above 10 kHz the label shows whole kHz (14761 becomes 14k); above 1 kHz it shows one
            // decimal (1884 becomes 1.8k); below that it rounds down to tens (32 becomes 30).
            if (k > 10000) {
                s = Integer.toString((int)(k / 1000.0)) + "k";
            }
            else if (k > 1000) {
                s = Double.toString((int)(k / 100.0) / 10.0) + "k";
            }
            else {
                s = Integer.toString((int)(k / 10.0) * 10);
            }
            if (j % 2 != 0) {
                s = "";
            }
            compOptions.addXTextLabel(j, s);
            ++j;
        }
        // Peak-hold and spectrum series draw as lines and both level series as scatter points,
        // once per channel in the dataset order.
        final GraphicalView compChart = ChartFactory.getCombinedXYChartView(this, compData, compOptions, new String[] { "Line", "Line", "Scatter", "Scatter", "Line", "Line", "Scatter", "Scatter", "Line", "Line", "Scatter", "Scatter" });
        // The comparison view replaces whichever chart is shown; the channel and compare buttons
        // later put a channel chart back.
        this.chartContainer.removeView(this.currentChart);
        this.currentChart = compChart;
        this.chartContainer.addView(compChart);
    }
    
    /**
     * Creates the per-channel series, the renderer set for the single-channel chart and one view
     * per channel. It needs densityDpi, app and chartContainer already set. onResume later uses
     * the renderers and chartOptions created here, so this must run first.
     */
    private void initCharts() {
        this.totalSeries = new XYSeries("");
        for (int i = 0; i < this.peakHoldSeries.length; ++i) {
            this.spectrumSeries[i] = new XYSeries("");
            this.levelSeries[i] = new XYSeries("");
            this.peakHoldSeries[i] = new XYSeries("");
            this.peakHoldTotalSeries[i] = new XYSeries("");
            this.peakHoldLevelSeries[i] = new XYSeries("");
        }
        // Twenty placeholder points at y = -1 lie below the y-axis minimum of 0, so before any
        // measurement the chart shows 20 empty band slots.
        for (int j = 0; j < 20; ++j) {
            this.totalSeries.add(j, -1.0);
            for (int k = 0; k < this.spectrumSeries.length; ++k) {
                this.spectrumSeries[k].add(j, -1.0);
            }
        }
        this.chartData = new XYMultipleSeriesDataset();
        // Series order is peak-hold spectrum, peak-hold total line, spectrum, total line,
        // peak-hold level, level. The renderers and chartTypes must keep this order index for
        // index.
        this.chartData.addSeries(this.peakHoldSeries[this.channel - 1]);
        this.chartData.addSeries(this.peakHoldTotalSeries[this.channel - 1]);
        this.chartData.addSeries(this.spectrumSeries[this.channel - 1]);
        this.chartData.addSeries(this.totalSeries);
        this.chartData.addSeries(this.peakHoldLevelSeries[this.channel - 1]);
        this.chartData.addSeries(this.levelSeries[this.channel - 1]);
        this.spectrumStyle = new XYSeriesRenderer();
        this.spectrumStyle.setAnnotationsColor(Color.YELLOW);
        this.spectrumStyle.setAnnotationsTextSize(this.densityDpi / 15);
        this.spectrumStyle.setAnnotationsTextAlign(Paint.Align.CENTER);
        this.spectrumStyle.setGradientEnabled(true);
        this.spectrumStyle.setGradientStart(0.0, Color.YELLOW);
        // Bars shade from yellow at 0 dB to red at maxLevel - 30; if maxLevel were 130, bars would
        // be fully red at 100 dB. onResume sets these stops again.
        this.spectrumStyle.setGradientStop(this.app.maxLevel - 30, Color.RED);
        this.peakHoldStyle = new XYSeriesRenderer();
        this.peakHoldStyle.setAnnotationsColor(Color.LTGRAY);
        this.peakHoldStyle.setAnnotationsTextSize(this.densityDpi / 15);
        this.peakHoldStyle.setAnnotationsTextAlign(Paint.Align.CENTER);
        this.peakHoldStyle.setGradientEnabled(true);
        this.peakHoldStyle.setGradientStart(0.0, Color.LTGRAY);
        this.peakHoldStyle.setGradientStop(this.app.maxLevel - 30, Color.GRAY);
        this.levelStyle = new XYSeriesRenderer();
        this.levelStyle.setGradientEnabled(true);
        this.levelStyle.setGradientStart(0.0, Color.GREEN);
        this.levelStyle.setGradientStop(this.app.maxLevel, Color.RED);
        this.peakHoldLevelStyle = new XYSeriesRenderer();
        this.peakHoldLevelStyle.setGradientEnabled(true);
        this.peakHoldLevelStyle.setGradientStart(0.0, Color.WHITE);
        this.peakHoldLevelStyle.setGradientStop(this.app.maxLevel, Color.DKGRAY);
        // The total line and its held copy have a solid colour and no gradient.
        final SimpleSeriesRenderer totalStyle = new XYSeriesRenderer();
        totalStyle.setColor(Color.GREEN);
        final SimpleSeriesRenderer peakHoldTotalStyle = new XYSeriesRenderer();
        peakHoldTotalStyle.setColor(Color.DKGRAY);
        (this.chartOptions = new XYMultipleSeriesRenderer()).setAxisTitleTextSize(this.densityDpi / 15);
        this.chartOptions.setXTitle("Frequency [Hz]");
        this.chartOptions.setXLabels(0);
        this.chartOptions.setXAxisMin(-1.0);
        this.chartOptions.setXAxisMax(19.5);
        this.chartOptions.setYTitle("SPL [dB]");
        this.chartOptions.setYAxisMin(0.0);
        this.chartOptions.setYLabels(12);
        this.chartOptions.setYLabelsAlign(Paint.Align.RIGHT);
        this.chartOptions.setYAxisMax(this.app.maxLevel);
        this.chartOptions.setBarSpacing(0.1);
        this.chartOptions.setShowGrid(true);
        this.chartOptions.setShowCustomTextGrid(true);
        this.chartOptions.setPanEnabled(false, false);
        this.chartOptions.setZoomEnabled(false, false);
        this.chartOptions.setShowLegend(false);
        this.chartOptions.addSeriesRenderer(this.peakHoldStyle);
        this.chartOptions.addSeriesRenderer(peakHoldTotalStyle);
        this.chartOptions.addSeriesRenderer(this.spectrumStyle);
        this.chartOptions.addSeriesRenderer(totalStyle);
        this.chartOptions.addSeriesRenderer(this.peakHoldLevelStyle);
        this.chartOptions.addSeriesRenderer(this.levelStyle);
        // Same margin and label sizing as the comparison chart, so switching between the two keeps
        // the layout.
        this.chartOptions.setMargins(new int[] { 0, this.densityDpi / 6, this.densityDpi / 22, 0 });
        this.chartOptions.setLabelsTextSize(this.densityDpi / 15);
        this.chartOptions.addXTextLabel(-1.0, "S");
        // When called from onCreate the recorder field is still null, so this call throws and the
        // rate stays at 44100; the frequency labels below then assume 44100 Hz.
        try {
            this.sampleRate = this.audioRecord.getSampleRate();
        }
        catch (Exception ex4) {
            this.sampleRate = 44100;
        }
        int i = 0;
        int j = 0;
        // Every second band on the logarithmic axis gets a frequency label.
        while (i < this.fftSize / 2 / 1.41 + 1.0) {
            i = (int)Math.round(Math.pow(1.41, j + 1));
            final int k = (int)((i + 0.5) * this.sampleRate / this.fftSize);
            String s;
            if (k > 10000) {
                s = Integer.toString((int)(k / 1000.0)) + "k";
            }
            else if (k > 1000) {
                s = Double.toString((int)(k / 100.0) / 10.0) + "k";
            }
            else {
                s = Integer.toString((int)(k / 10.0) * 10);
            }
            if (j % 2 != 0) {
                s = "";
            }
            this.chartOptions.addXTextLabel(j, s);
            ++j;
        }
        // Spectra and level points draw as bars and the two total lines as lines, matching the six
        // dataset entries.
        this.chartTypes = new String[] { "Bar", "Line", "Bar", "Line", "Bar", "Bar" };
        // At first all three views share one dataset and one renderer set; the record thread later
        // builds a separate view for each channel it fills.
        for (int l = 0; l < this.channelCharts.length; ++l) {
            this.channelCharts[l] = ChartFactory.getCombinedXYChartView(this, this.chartData, this.chartOptions, this.chartTypes);
        }
        this.currentChart = this.channelCharts[this.channel - 1];
        this.chartContainer.addView(this.currentChart);
    }
    
    // Tries sample rates, encodings and buffer sizes until a recorder delivers data.
    public AudioRecord findRecorder() {
        // Scratch buffer for the test read; its contents are thrown away.
        final short[] audioData = new short[this.fftSize];
        for (int i = 0; i < audioData.length; ++i) {
            audioData[i] = 0;
        }
        AudioRecord audioRecord = null;
        // Trials run from the highest rate down, 16-bit before 8-bit, mono only, then buffer
        // multipliers 1, 2, 4 and 8. The first combination whose test read succeeds is returned,
        // so at most 5 × 2 × 4 = 40 recorders are tried before null.
        for (final int rate : this.sampleRates) {
            final short[] formats = { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT };
            for (int k = 0; k < 2; ++k) {
                final short format = formats[k];
                // This side effect tells RecordThread which buffer and scale to use for the
                // recorder that is returned.
                if (format == AudioFormat.ENCODING_PCM_8BIT) {
                    this.eightBitEncoding = true;
                }
                else {
                    this.eightBitEncoding = false;
                }
                final short[] channelConfigs = { AudioFormat.CHANNEL_IN_MONO };
                for (int l = 0; l < 1; ++l) {
                    final short channelConfig = channelConfigs[l];
                    final int[] multipliers = { 1, 2, 4, 8 };
                    for (int index = 0; index < 4; ++index) {
                        final int multiplier = multipliers[index];
                        int minBufferSize;
                        try {
                            // Returns a size in bytes, or a negative error code for a rate and
                            // format pair the device refuses.
                            minBufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, format);
                            this.bufferSize = minBufferSize;
                        }
                        catch (Exception ex) {
                            continue;
                        }
                        try {
                            // Raises the size to 4096 bytes, one frame of 16-bit samples; a
                            // minimum of 3584 becomes 4096, while 7680 stays. ERROR_BAD_VALUE is
                            // skipped on the next check, and any other negative result fails the
                            // size test below.
                            if (minBufferSize != AudioRecord.ERROR_BAD_VALUE && minBufferSize < this.fftSize * 2) {
                                this.bufferSize = this.fftSize * 2;
                            }
                            if (this.bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                                continue;
                            }
                        }
                        catch (Exception ex2) {
                            continue;
                        }
                        if (this.bufferSize >= this.fftSize * 2) {
                            // Releases the recorder from the previous failed attempt before a new
                            // one is made.
                            if (audioRecord != null) {
                                try {
                                    audioRecord.release();
                                    this.audioRecord.release();
                                }
                                catch (Exception ex3) {}
                            }
                            // For example, 4096 bytes with multiplier 4 gives a 16384-byte
                            // recording buffer.
                            final int recordBufferSize = multiplier * this.bufferSize;
                            try {
                                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, format, recordBufferSize);
                            }
                            catch (Exception ex4) {
                                continue;
                            }
                            try {
                                // A test read of one frame proves the recorder delivers data. It
                                // is stopped again before it is returned, so the caller has to
                                // call startRecording. A read of zero samples is also accepted.
                                audioRecord.startRecording();
                                final int read = audioRecord.read(audioData, 0, this.fftSize);
                                audioRecord.stop();
                                if (read != AudioRecord.ERROR_BAD_VALUE && read != AudioRecord.ERROR_INVALID_OPERATION) {
                                    return audioRecord;
                                }
                            }
                            catch (Exception ex5) {}
                        }
                    }
                }
            }
        }
        // No combination worked; RecordThread then fails to start recording, shows its error toast
        // and ends.
        return null;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.sound_activity_main);
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        this.app = (App)this.getApplication();
        // The ad view is kept in a field so onDestroy can destroy it.
        App.loadBanner(this, this.adView = (MoPubView)this.findViewById(R.id.adView));
        this.densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        this.chartContainer = (LinearLayout)this.findViewById(R.id.chart);
        this.initCharts();
        this.splText = (TextView)this.findViewById(R.id.textViewSPL);
        (this.peakHoldToggle = (ToggleButton)this.findViewById(R.id.toggleButtonPeakHold)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        // Fires only when the checked state actually changes. Turning hold on zeroes the held
        // level so holding starts afresh, except when a channel button is only restoring that
        // channel's saved state.
        this.peakHoldToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                if (b) {
                    SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.channel - 1] = true;
                    if (!SoundMainActivity.this.channelSwitching) {
                        SoundMainActivity.this.peakHoldLevels[SoundMainActivity.this.channel - 1] = 0.0;
                    }
                }
                else {
                    SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.channel - 1] = false;
                }
            }
        });
        (this.rtaToggle = (ToggleButton)this.findViewById(R.id.toggleButtonRTA)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        // Turning RTA on starts a fresh thread. Turning it off clears the flag the loop checks,
        // and the interrupt cuts short any sleep in progress, so the loop ends on its next check.
        this.rtaToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                if (b) {
                    SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1] = true;
                    (SoundMainActivity.this.recordThread = new RecordThread()).start();
                }
                else if (SoundMainActivity.this.recordThread != null) {
                    SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1] = false;
                    SoundMainActivity.this.recordThread.interrupt();
                    SoundMainActivity.this.recordThread = null;
                }
            }
        });
        (this.signalButton = (Button)this.findViewById(R.id.buttonSignal)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        this.signalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(SoundMainActivity.this.getBaseContext(), SoundSignalActivity.class);
                // An existing SoundSignalActivity is brought forward rather than a second one started.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                SoundMainActivity.this.startActivity(intent);
            }
        });
        (this.soundButton = (Button)this.findViewById(R.id.buttonSound)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Switches to channel 1: leaves compare mode, restores both toggles from the
                // per-channel flags, shows the stored level and swaps in that channel's chart.
                // Unchecking RTA here stops the running thread. If the new channel has RTA on and
                // the toggle is already checked, no listener fires, and the running thread starts
                // filling the new channel at its next frame.
                SoundMainActivity.this.channel = 1;
                SoundMainActivity.this.channelSwitching = true;
                SoundMainActivity.this.compMode = false;
                SoundMainActivity.this.compButton.setText(SoundMainActivity.this.getString(R.string.compare));
                if (SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.channel - 1]) {
                    SoundMainActivity.this.peakHoldToggle.setChecked(true);
                }
                else {
                    SoundMainActivity.this.peakHoldToggle.setChecked(false);
                }
                if (SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1]) {
                    SoundMainActivity.this.rtaToggle.setChecked(true);
                }
                else {
                    SoundMainActivity.this.rtaToggle.setChecked(false);
                }
                // The level is formatted with one decimal, for example 85.3 dB, and coloured green
                // below 70, yellow below 100 and red from 100 up, the same bands the record thread
                // uses.
                SoundMainActivity.this.splText.setText(SoundMainActivity.this.levelFormat.format(SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1]) + " dB");
                if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 70.0) {
                    SoundMainActivity.this.splText.setTextColor(Color.GREEN);
                }
                else if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 100.0) {
                    SoundMainActivity.this.splText.setTextColor(Color.YELLOW);
                }
                else {
                    SoundMainActivity.this.splText.setTextColor(Color.RED);
                }
                // The stored view for the channel is shown; it holds the last frame drawn for that
                // channel.
                SoundMainActivity.this.chartContainer.removeView(SoundMainActivity.this.currentChart);
                SoundMainActivity.this.currentChart = SoundMainActivity.this.channelCharts[SoundMainActivity.this.channel - 1];
                SoundMainActivity.this.chartContainer.addView(SoundMainActivity.this.currentChart);
                // Cleared only after both toggles are set, so the peak-hold listener above sees
                // the switch as it happens.
                SoundMainActivity.this.channelSwitching = false;
            }
        });
        (this.channel2Button = (Button)this.findViewById(R.id.button2)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        this.channel2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same steps as the channel 1 button, for channel 2.
                SoundMainActivity.this.channel = 2;
                SoundMainActivity.this.channelSwitching = true;
                SoundMainActivity.this.compMode = false;
                SoundMainActivity.this.compButton.setText(SoundMainActivity.this.getString(R.string.compare));
                if (SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.channel - 1]) {
                    SoundMainActivity.this.peakHoldToggle.setChecked(true);
                }
                else {
                    SoundMainActivity.this.peakHoldToggle.setChecked(false);
                }
                if (SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1]) {
                    SoundMainActivity.this.rtaToggle.setChecked(true);
                }
                else {
                    SoundMainActivity.this.rtaToggle.setChecked(false);
                }
                SoundMainActivity.this.splText.setText(SoundMainActivity.this.levelFormat.format(SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1]) + " dB");
                if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 70.0) {
                    SoundMainActivity.this.splText.setTextColor(Color.GREEN);
                }
                else if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 100.0) {
                    SoundMainActivity.this.splText.setTextColor(Color.YELLOW);
                }
                else {
                    SoundMainActivity.this.splText.setTextColor(Color.RED);
                }
                SoundMainActivity.this.chartContainer.removeView(SoundMainActivity.this.currentChart);
                SoundMainActivity.this.currentChart = SoundMainActivity.this.channelCharts[SoundMainActivity.this.channel - 1];
                SoundMainActivity.this.chartContainer.addView(SoundMainActivity.this.currentChart);
                SoundMainActivity.this.channelSwitching = false;
            }
        });
        (this.channel3Button = (Button)this.findViewById(R.id.button3)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        this.channel3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same steps as the channel 1 button, for channel 3.
                SoundMainActivity.this.channel = 3;
                SoundMainActivity.this.channelSwitching = true;
                SoundMainActivity.this.compMode = false;
                SoundMainActivity.this.compButton.setText(SoundMainActivity.this.getString(R.string.compare));
                if (SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.channel - 1]) {
                    SoundMainActivity.this.peakHoldToggle.setChecked(true);
                }
                else {
                    SoundMainActivity.this.peakHoldToggle.setChecked(false);
                }
                if (SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1]) {
                    SoundMainActivity.this.rtaToggle.setChecked(true);
                }
                else {
                    SoundMainActivity.this.rtaToggle.setChecked(false);
                }
                SoundMainActivity.this.splText.setText(SoundMainActivity.this.levelFormat.format(SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1]) + " dB");
                if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 70.0) {
                    SoundMainActivity.this.splText.setTextColor(Color.GREEN);
                }
                else if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 100.0) {
                    SoundMainActivity.this.splText.setTextColor(Color.YELLOW);
                }
                else {
                    SoundMainActivity.this.splText.setTextColor(Color.RED);
                }
                SoundMainActivity.this.chartContainer.removeView(SoundMainActivity.this.currentChart);
                SoundMainActivity.this.currentChart = SoundMainActivity.this.channelCharts[SoundMainActivity.this.channel - 1];
                SoundMainActivity.this.chartContainer.addView(SoundMainActivity.this.currentChart);
                SoundMainActivity.this.channelSwitching = false;
            }
        });
        (this.compButton = (Button)this.findViewById(R.id.buttonComp)).getBackground().setAlpha(this.getResources().getInteger(R.integer.buttonAlpha));
        this.compButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The compare state is read back from the button's own text, which both branches
                // keep in step with compMode.
                if (SoundMainActivity.this.compButton.getText().toString().equals(SoundMainActivity.this.getString(R.string.compare))) {
                    SoundMainActivity.this.compMode = true;
                    SoundMainActivity.this.showCompChart();
                    // No single channel is on screen, so the SPL text shows 0.0 dB while
                    // comparing.
                    SoundMainActivity.this.splText.setText(SoundMainActivity.this.levelFormat.format(0L) + " dB");
                    SoundMainActivity.this.splText.setTextColor(Color.GREEN);
                    SoundMainActivity.this.compButton.setText(SoundMainActivity.this.getString(R.string.stop_compare));
                }
                else {
                    // Leaving compare mode restores the visible channel's toggles, level and chart
                    // in the same way the channel buttons do.
                    SoundMainActivity.this.compMode = false;
                    if (SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.channel - 1]) {
                        SoundMainActivity.this.peakHoldToggle.setChecked(true);
                    }
                    else {
                        SoundMainActivity.this.peakHoldToggle.setChecked(false);
                    }
                    if (SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1]) {
                        SoundMainActivity.this.rtaToggle.setChecked(true);
                    }
                    else {
                        SoundMainActivity.this.rtaToggle.setChecked(false);
                    }
                    SoundMainActivity.this.splText.setText(SoundMainActivity.this.levelFormat.format(SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1]) + " dB");
                    if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 70.0) {
                        SoundMainActivity.this.splText.setTextColor(Color.GREEN);
                    }
                    else if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.channel - 1] < 100.0) {
                        SoundMainActivity.this.splText.setTextColor(Color.YELLOW);
                    }
                    else {
                        SoundMainActivity.this.splText.setTextColor(Color.RED);
                    }
                    SoundMainActivity.this.chartContainer.removeView(SoundMainActivity.this.currentChart);
                    SoundMainActivity.this.currentChart = SoundMainActivity.this.channelCharts[SoundMainActivity.this.channel - 1];
                    SoundMainActivity.this.chartContainer.addView(SoundMainActivity.this.currentChart);
                    SoundMainActivity.this.compButton.setText(SoundMainActivity.this.getString(R.string.compare));
                }
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        this.adView.destroy();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Opens a web page through an ACTION_VIEW intent; the settings item opens
        // SoundPrefsActivity.
        if (itemId == R.id.menu_pro) {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp")));
        }
        else if (itemId == R.id.menu_settings) {
            this.startActivity(new Intent(this, SoundPrefsActivity.class));
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    protected void onPause() {
        // Puts back the routing saved in onResume, stops recording, frees the recorder and records
        // whether the signal service must start again on resume.
        super.onPause();
        this.audioManager.setBluetoothScoOn(this.savedBluetoothSco);
        this.audioManager.stopBluetoothSco();
        this.audioManager.setSpeakerphoneOn(this.savedSpeakerphone);
        this.audioManager.setWiredHeadsetOn(this.savedWiredHeadset);
        this.audioManager.setMode(this.savedAudioMode);
        if (this.recordThread != null) {
            // Only the flag is cleared; rtaToggle stays checked, which is how onResume knows to
            // start the thread again.
            this.rtaEnabled[this.channel - 1] = false;
            this.recordThread.interrupt();
            this.recordThread = null;
        }
        // Stops and releases the shared recorder so the microphone is free while paused;
        // exceptions from a recorder in a bad state are ignored.
        if (this.audioRecord != null) {
            try {
                this.audioRecord.stop();
                this.audioRecord.release();
                this.audioRecord = null;
            }
            catch (Exception ex) {}
        }
        // restartService mirrors whether the signal was playing, so onResume starts the service
        // again only in that case.
        if (this.app.signalPlaying) {
            this.app.restartService = true;
        }
        else {
            this.app.restartService = false;
        }
        try {
            // The service is stopped on every pause, whether or not it was running.
            this.stopService(this.app.soundServiceIntent);
        }
        catch (Exception ex2) {}
    }
    
    @Override
    protected void onResume() {
        // The current routing is captured before any change so onPause can restore it exactly.
        super.onResume();
        this.savedAudioMode = this.audioManager.getMode();
        this.savedBluetoothSco = this.audioManager.isBluetoothScoOn();
        this.savedSpeakerphone = this.audioManager.isSpeakerphoneOn();
        this.savedWiredHeadset = this.audioManager.isWiredHeadsetOn();
        // Input choice: Bluetooth SCO when app.bluetoothInput is set; otherwise the wired headset
        // path when app.auxInput is set; otherwise the built-in microphone with the speakerphone
        // on.
        if (this.app.bluetoothInput) {
            this.audioManager.startBluetoothSco();
            this.audioManager.setBluetoothScoOn(true);
        }
        else if (this.app.auxInput) {
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.stopBluetoothSco();
            this.audioManager.setWiredHeadsetOn(true);
            this.audioManager.setSpeakerphoneOn(false);
        }
        else {
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.stopBluetoothSco();
            this.audioManager.setSpeakerphoneOn(true);
            this.audioManager.setWiredHeadsetOn(false);
        }
        // Call mode is set after the routing.
        this.audioManager.setMode(AudioManager.MODE_IN_CALL);
        // maxLevel is read from app again on each resume, so a changed value reaches the gradients
        // and the y-axis maximum.
        this.spectrumStyle.setGradientStop(this.app.maxLevel - 30, Color.RED);
        this.peakHoldStyle.setGradientStop(this.app.maxLevel - 30, Color.GRAY);
        this.levelStyle.setGradientStop(this.app.maxLevel, Color.RED);
        this.peakHoldLevelStyle.setGradientStop(this.app.maxLevel, Color.DKGRAY);
        this.chartOptions.setYAxisMax(this.app.maxLevel);
        // Restarts the signal service that onPause stopped, then clears the flag so the next pause
        // decides afresh.
        if (this.app.restartService) {
            this.startService(this.app.soundServiceIntent);
            this.app.restartService = false;
        }
        // Restarts measuring if RTA was on when the activity paused.
        if (this.rtaToggle.isChecked()) {
            this.rtaEnabled[this.channel - 1] = true;
            (this.recordThread = new RecordThread()).start();
        }
    }

    /**
     * Runs the measurement loop until RTA is off for the visible channel, or the recorder is
     * missing or not recording. Each pass reads one frame, computes calibrated bin and band
     * levels, updates peak hold, rebuilds chartData and posts a redraw.
     */
    private class RecordThread extends Thread
    {
        @Override
        public void run() {
            super.run();
            // Both buffers are cleared so no samples from an earlier run reach the first frame.
            for (int i = 0; i < SoundMainActivity.this.shortBuffer.length; ++i) {
                SoundMainActivity.this.shortBuffer[i] = 0;
                SoundMainActivity.this.byteBuffer[i] = 0;
            }
            // findRecorder also sets eightBitEncoding, which selects the buffer read below.
            SoundMainActivity.this.audioRecord = SoundMainActivity.this.findRecorder();
            try {
                SoundMainActivity.this.audioRecord.startRecording();
                // The first frame is read and discarded; if there is no recorder or it fails to
                // start, the catch shows an error toast on the UI thread.
                SoundMainActivity.this.readCount = SoundMainActivity.this.audioRecord.read(SoundMainActivity.this.shortBuffer, 0, SoundMainActivity.this.fftSize);
            }
            catch (Exception ex) {
                SoundMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SoundMainActivity.this.getBaseContext(), SoundMainActivity.this.getString(R.string.error_recorder), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // For each of five frequency ranges, the bin index and dB value of its strongest bin
            // in the current frame.
            final int[] peakBins = new int[5];
            final double[] peakLevels = new double[5];
            // Start and end times of the previous frame's processing, used to pace the loop.
            long frameEnd = 0L;
            long frameStart = 0L;
            while (SoundMainActivity.this.rtaEnabled[SoundMainActivity.this.channel - 1]) {
                final AudioRecord recorder = SoundMainActivity.this.audioRecord;
                // The loop also ends when findRecorder found nothing or startRecording failed.
                if (recorder == null || recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    break;
                }
                // Switching channel while RTA runs makes the next frame write to the new channel's
                // slot.
                SoundMainActivity.this.recordingChannel = SoundMainActivity.this.channel;
                // Limits the update rate to one frame every 20 ms.
                if (frameEnd - frameStart < 20L) {
                    try {
                        // Sleeps for what is left of 20 ms: a frame that took 8 ms is followed by
                        // a 12 ms sleep, and the first pass, with both times 0, sleeps the full 20
                        // ms. An interrupt ends the sleep early, and the flag is checked at the
                        // next iteration.
                        Thread.sleep(20L - frameEnd + frameStart);
                    }
                    catch (InterruptedException ex3) {
                        ex3.printStackTrace();
                    }
                }
                frameStart = System.currentTimeMillis();
                // Reads a whole frame in the encoding chosen by findRecorder.
                if (!SoundMainActivity.this.eightBitEncoding) {
                    SoundMainActivity.this.readCount = recorder.read(SoundMainActivity.this.shortBuffer, 0, SoundMainActivity.this.fftSize);
                }
                else {
                    SoundMainActivity.this.readCount = recorder.read(SoundMainActivity.this.byteBuffer, 0, SoundMainActivity.this.fftSize);
                }
                // Hann-windowed samples as real parts, imaginary parts cleared.
                int pos = 0;
                int sample = 0;
                while (pos < SoundMainActivity.this.fftLength && sample < SoundMainActivity.this.readCount) {
                    if (!SoundMainActivity.this.eightBitEncoding) {
                        // Scales samples to about -1 to 1: 16-bit values are divided by 32768 and
                        // 8-bit values by 128.
                        SoundMainActivity.this.fftWindowed[pos] = SoundMainActivity.this.shortBuffer[sample] / 32768.0;
                    }
                    else {
                        SoundMainActivity.this.fftWindowed[pos] = SoundMainActivity.this.byteBuffer[sample] / 128.0;
                    }
                    // Hann weight 0.5 × (1 − cos(2πn / 2047)) is 0 at samples 0 and 2047 and 1 at
                    // the centre, which softens the frame edges before the FFT.
                    SoundMainActivity.this.fftWindowed[pos] = (1.0 - Math.cos(sample * 6.283185307179586 / (SoundMainActivity.this.fftSize - 1))) * 0.5 * SoundMainActivity.this.fftWindowed[pos];
                    SoundMainActivity.this.fftWindowed[pos + 1] = 0.0;
                    ++sample;
                    pos += 2;
                }
                // A negative readCount is an error code from read. The loop above does not run for
                // it, and the count is clamped to 0 here, so the whole frame is cleared below.
                if (SoundMainActivity.this.readCount < 0) {
                    SoundMainActivity.this.readCount = 0;
                }
                // Zero padding when the read was short: with 1500 samples, entries 3000 to 4095
                // are cleared.
                for (int j = SoundMainActivity.this.readCount * 2; j < SoundMainActivity.this.fftLength; ++j) {
                    SoundMainActivity.this.fftWindowed[j] = 0.0;
                }
                // complexForward overwrites its array in place, so the transform runs on a copy.
                for (int k = 0; k < SoundMainActivity.this.fftLength; ++k) {
                    SoundMainActivity.this.fftInput[k] = SoundMainActivity.this.fftWindowed[k];
                }
                // The result is interleaved real and imaginary parts for each of the 2048 bins.
                SoundMainActivity.this.fft.complexForward(SoundMainActivity.this.fftInput);
                // Zeroed here because the loop below adds each bin's amplitude into this slot.
                SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1] = 0.0;
                for (int l = 0; l < 5; ++l) {
                    peakBins[l] = 0;
                    peakLevels[l] = 0.0;
                }
                int bin = 0;
                // index steps through 0 to 2046 by 2, so bin runs from 0 to 1023, the bins up to
                // half the sample rate. dB is taken relative to 0.03: an amplitude of 0.3 gives 20
                // dB. An exactly zero bin yields negative infinity, which adds 0 to the linear
                // sum.
                for (int index = 0; index < SoundMainActivity.this.fftSize; index += 2) {
                    SoundMainActivity.this.magnitudes[bin] = Math.log10(Math.sqrt(Math.pow(SoundMainActivity.this.fftInput[index], 2.0) + Math.pow(SoundMainActivity.this.fftInput[index + 1], 2.0)) / 0.03) * 20.0;
                    int band;
                    // Calibration is indexed by the same log band as the chart. Bin 1023 gives
                    // round(ln 1023 / ln 1.41) = 20, so app.presetValues needs at least 21 entries.
                    // Bins 0 and 1 both use entry 1, and entry 0 is added to every bin as an
                    // overall offset.
                    if (bin > 1) {
                        band = (int)Math.round(Math.log(bin) / Math.log(1.41));
                    }
                    else {
                        band = 1;
                    }
                    SoundMainActivity.this.magnitudes[bin] = SoundMainActivity.this.magnitudes[bin] + (SoundMainActivity.this.app.presetValues[band] + SoundMainActivity.this.app.presetValues[0]);
                    // Converts the calibrated dB back to a linear amplitude and adds it to the
                    // channel's running total.
                    SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1] += Math.pow(10.0, SoundMainActivity.this.magnitudes[bin] / 20.0) * 0.03;
                    ++bin;
                }
                // Strongest bin within each of five frequency ranges.
                for (int k = 0; k < SoundMainActivity.this.fftSize / 2; ++k) {
                    final int range = (int)Math.round(Math.log(k + 1) / Math.log(1.41) * 4.0 / 20.0);
                    if (SoundMainActivity.this.magnitudes[k] > peakLevels[range]) {
                        peakLevels[range] = SoundMainActivity.this.magnitudes[k];
                        peakBins[range] = k;
                    }
                }
                final double[] channelLevels = SoundMainActivity.this.channelLevels;
                final int channelIndex = SoundMainActivity.this.recordingChannel - 1;
                // Turns the linear total back into dB; 1024 bins at 0 dB each sum to 30.72, which
                // gives 60.2 dB.
                channelLevels[channelIndex] = Math.log10(channelLevels[channelIndex] / 0.03) * 20.0;
                SoundMainActivity.this.currentLevel = SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1];
                // New series objects each frame; the peak-hold slots and the comparison chart keep
                // references to earlier ones, so these must not be changed after they are stored.
                SoundMainActivity.this.spectrumSeries[SoundMainActivity.this.recordingChannel - 1] = new XYSeries("");
                SoundMainActivity.this.levelSeries[SoundMainActivity.this.recordingChannel - 1] = new XYSeries("");
                SoundMainActivity.this.totalSeries = new XYSeries("");
                // The overall level is the single point at x = -1, under the S label.
                SoundMainActivity.this.levelSeries[SoundMainActivity.this.recordingChannel - 1].add(-1.0, SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1]);
                int band = 0;
                int upper = 0;
                int last = 0;
                // Each band spans first to last = 2 × upper − first, a range centred on bin upper.
                // Traced: band 0 is bin 1, band 1 bin 2, band 2 bin 3, band 3 bin 4, band 4 bins 5
                // to 7, band 5 bin 8, band 6 bins 9 to 13. The loop ends after band 19, where
                // upper is 965, and bin 0 is never included.
                while (upper < SoundMainActivity.this.magnitudes.length / 1.41 + 1.0) {
                    final int nextBand = band + 1;
                    upper = (int)Math.round(Math.pow(1.41, nextBand));
                    final int first = last + 1;
                    last = upper - first + upper;
                    if (last >= SoundMainActivity.this.magnitudes.length) {
                        // The top band is cut at bin 1023, the last entry in magnitudes.
                        last = SoundMainActivity.this.magnitudes.length - 1;
                    }
                    double sum = 0.0;
                    for (int k = first; k <= last; ++k) {
                        sum += Math.pow(10.0, SoundMainActivity.this.magnitudes[k] / 20.0) * 0.03;
                    }
                    // Band level is the mean linear amplitude in dB; bins at 0.3, 0.3 and 0.03
                    // average 0.21, which gives 16.9 dB.
                    final double level = Math.log10(sum / (last - first + 1) / 0.03) * 20.0;
                    final double x = band;
                    SoundMainActivity.this.spectrumSeries[SoundMainActivity.this.recordingChannel - 1].add(x, level);
                    if (SoundMainActivity.this.app.showPeaks) {
                        // A peak is not labelled when a neighbouring peak within three bands is at least as strong.
                        for (int p = 0; p < 5; ++p) {
                            // A peak is labelled on the band whose bin range holds it. Distance to
                            // the neighbouring ranges is counted in rounded log-band steps: peaks
                            // at bins 20 and 40 sit at steps 9 and 11, two apart. When two close
                            // peaks have equal levels, neither is labelled.
                            if (peakBins[p] >= first && peakBins[p] <= last) {
                                if (p == 0) {
                                    if (Math.round(Math.log(peakBins[p + 1] + 1) / Math.log(1.41)) - Math.round(Math.log(peakBins[p] + 1) / Math.log(1.41)) <= 3L && !(peakLevels[p + 1] < peakLevels[p])) {
                                        continue;
                                    }
                                }
                                else if (p != 4) {
                                    if (Math.round(Math.log(peakBins[p] + 1) / Math.log(1.41)) - Math.round(Math.log(peakBins[p - 1] + 1) / Math.log(1.41)) <= 3L && !(peakLevels[p - 1] < peakLevels[p])) {
                                        continue;
                                    }
                                    if (Math.round(Math.log(peakBins[p + 1] + 1) / Math.log(1.41)) - Math.round(Math.log(peakBins[p] + 1) / Math.log(1.41)) <= 3L && !(peakLevels[p + 1] < peakLevels[p])) {
                                        continue;
                                    }
                                }
                                else {
                                    if (Math.round(Math.log(peakBins[p] + 1) / Math.log(1.41)) - Math.round(Math.log(peakBins[p - 1] + 1) / Math.log(1.41)) <= 3L && !(peakLevels[p - 1] < peakLevels[p])) {
                                        continue;
                                    }
                                }
                                // Label is the bin's frequency in whole hertz, placed 10 dB above
                                // the bar; bin 100 at 44100 Hz gives 2153 Hz.
                                SoundMainActivity.this.spectrumSeries[SoundMainActivity.this.recordingChannel - 1].addAnnotation(Integer.toString(peakBins[p] * SoundMainActivity.this.sampleRate / SoundMainActivity.this.fftSize) + " Hz", x, level + 10.0);
                            }
                        }
                    }
                    if (SoundMainActivity.this.app.showLine) {
                        // Overall level minus 20 × log10(1024), about 60.2 dB, which is the
                        // average per-bin level; an overall 80 dB draws the line at about 19.8 dB.
                        SoundMainActivity.this.totalSeries.add(x, SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1] - Math.log10(SoundMainActivity.this.fftSize / 2) * 20.0);
                    }
                    band = nextBand;
                }
                // Peak hold keeps the whole frame, spectrum and both level series, whose overall
                // level is the highest so far, by keeping references to this frame's series.
                if (SoundMainActivity.this.peakHoldEnabled[SoundMainActivity.this.recordingChannel - 1]) {
                    if (SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1] > SoundMainActivity.this.peakHoldLevels[SoundMainActivity.this.recordingChannel - 1]) {
                        SoundMainActivity.this.peakHoldLevels[SoundMainActivity.this.recordingChannel - 1] = SoundMainActivity.this.channelLevels[SoundMainActivity.this.recordingChannel - 1];
                        SoundMainActivity.this.peakHoldSeries[SoundMainActivity.this.recordingChannel - 1] = SoundMainActivity.this.spectrumSeries[SoundMainActivity.this.recordingChannel - 1];
                        SoundMainActivity.this.peakHoldTotalSeries[SoundMainActivity.this.recordingChannel - 1] = SoundMainActivity.this.totalSeries;
                        SoundMainActivity.this.peakHoldLevelSeries[SoundMainActivity.this.recordingChannel - 1] = SoundMainActivity.this.levelSeries[SoundMainActivity.this.recordingChannel - 1];
                    }
                }
                else {
                    // With hold off, empty series make the held bars disappear.
                    SoundMainActivity.this.peakHoldSeries[SoundMainActivity.this.recordingChannel - 1] = new XYSeries("");
                    SoundMainActivity.this.peakHoldTotalSeries[SoundMainActivity.this.recordingChannel - 1] = new XYSeries("");
                    SoundMainActivity.this.peakHoldLevelSeries[SoundMainActivity.this.recordingChannel - 1] = new XYSeries("");
                }
                // The new dataset is built under the activity's lock, with chartBusy set, so the
                // UI runnable does not build a chart from a half-filled dataset.
                synchronized (SoundMainActivity.this) {
                    SoundMainActivity.this.chartBusy = true;
                    SoundMainActivity.this.chartData = new XYMultipleSeriesDataset();
                    SoundMainActivity.this.chartData.addSeries(SoundMainActivity.this.peakHoldSeries[SoundMainActivity.this.recordingChannel - 1]);
                    SoundMainActivity.this.chartData.addSeries(SoundMainActivity.this.peakHoldTotalSeries[SoundMainActivity.this.recordingChannel - 1]);
                    SoundMainActivity.this.chartData.addSeries(SoundMainActivity.this.spectrumSeries[SoundMainActivity.this.recordingChannel - 1]);
                    SoundMainActivity.this.chartData.addSeries(SoundMainActivity.this.totalSeries);
                    SoundMainActivity.this.chartData.addSeries(SoundMainActivity.this.peakHoldLevelSeries[SoundMainActivity.this.recordingChannel - 1]);
                    SoundMainActivity.this.chartData.addSeries(SoundMainActivity.this.levelSeries[SoundMainActivity.this.recordingChannel - 1]);
                    SoundMainActivity.this.chartBusy = false;
                }
                // A redraw is posted only when the recorded channel is the visible one and compare
                // mode is off; the runnable checks this again because the user may switch before
                // it runs.
                if (SoundMainActivity.this.channel == SoundMainActivity.this.recordingChannel && !SoundMainActivity.this.compMode) {
                    SoundMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (SoundMainActivity.this.channel == SoundMainActivity.this.recordingChannel && !SoundMainActivity.this.compMode) {
                                // If the record thread is rebuilding chartData, this frame's chart
                                // update is skipped instead of blocking the UI thread; the level
                                // text below is still updated.
                                if (!SoundMainActivity.this.chartBusy) {
                                    synchronized (SoundMainActivity.this) {
                                        SoundMainActivity.this.chartBusy = true;
                                        try {
                                            SoundMainActivity.this.chartContainer.removeAllViews();
                                            // A new view is needed each frame because chartData
                                            // now refers to a new object, while older views keep
                                            // the dataset they were built with.
                                            SoundMainActivity.this.channelCharts[SoundMainActivity.this.recordingChannel - 1] = ChartFactory.getCombinedXYChartView(SoundMainActivity.this.getBaseContext(), SoundMainActivity.this.chartData, SoundMainActivity.this.chartOptions, SoundMainActivity.this.chartTypes);
                                            SoundMainActivity.this.channelCharts[SoundMainActivity.this.recordingChannel - 1].repaint();
                                            SoundMainActivity.this.currentChart = SoundMainActivity.this.channelCharts[SoundMainActivity.this.recordingChannel - 1];
                                            SoundMainActivity.this.chartContainer.addView(SoundMainActivity.this.currentChart);
                                        }
                                        catch (Exception ex2) {}
                                        SoundMainActivity.this.chartBusy = false;
                                    }
                                }
                                // Same one-decimal format and colour bands as the channel buttons.
                                SoundMainActivity.this.splText.setText(SoundMainActivity.this.levelFormat.format(SoundMainActivity.this.currentLevel) + " dB");
                                if (SoundMainActivity.this.currentLevel < 70.0) {
                                    SoundMainActivity.this.splText.setTextColor(Color.GREEN);
                                }
                                else if (SoundMainActivity.this.currentLevel < 100.0) {
                                    SoundMainActivity.this.splText.setTextColor(Color.YELLOW);
                                }
                                else {
                                    SoundMainActivity.this.splText.setTextColor(Color.RED);
                                }
                            }
                        }
                    });
                }
                // Marks the end of this frame's processing; the next pass sleeps for whatever
                // remains of 20 ms.
                frameEnd = System.currentTimeMillis();
            }
            // When the loop ends, the recorder is stopped and released so the microphone is free
            // until the next start.
            if (SoundMainActivity.this.audioRecord != null) {
                try {
                    SoundMainActivity.this.audioRecord.stop();
                    SoundMainActivity.this.audioRecord.release();
                    SoundMainActivity.this.audioRecord = null;
                }
                catch (Exception ex2) {}
            }
        }
    }
}
