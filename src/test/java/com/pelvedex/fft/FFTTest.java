package com.pelvedex.fft;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFTTest {

    /**
     * A sine of amplitude 3 in bin 100 plus an offset of 0.5, at the microphone's two buffer
     * lengths (4096, and 5120 where the minimum buffer is larger): the interleaved spectrum holds
     * n*0.5 at bin 0, n*3/2 at bin 100 and nothing in between.
     */
    @Test
    public void spectrumOfASineHasItsBinAndOffset() {
        for (int n : new int[]{4096, 5120}) {
            double[] re = new double[n], im = new double[n];
            for (int i = 0; i < n; i++)
                re[i] = 0.5 + 3 * Math.sin(2 * Math.PI * 100 * i / n);
            double[] s = FFT.fft(re, im, true);
            assertEquals(2 * n, s.length);
            assertEquals(0.5 * n, s[0], 1e-6);
            assertEquals(1.5 * n, Math.hypot(s[200], s[201]), 1e-6);
            assertEquals(0, Math.hypot(s[100], s[101]), 1e-6);
        }
    }
}
