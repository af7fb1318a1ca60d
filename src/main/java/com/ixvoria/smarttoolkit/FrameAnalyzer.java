package com.ixvoria.smarttoolkit;

/**
 * Measures camera preview frames for the pulse tools.
 */
public class FrameAnalyzer {
    /**
     * Mean brightness (0..255) of an NV21 frame: the average of its width x height luma bytes,
     * which come first in the frame.
     */
    public static double getPixelAverage(byte[] frame, int height, int width) {
        int pixels = width * height;
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += frame[i] & 0xff;
        }
        return pixels > 0 ? (double) sum / pixels : 0;
    }
}
