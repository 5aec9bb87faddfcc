package com.pelvedex.fft;

/**
 * Discrete Fourier transform of a complex signal.
 */
public class FFT {

    /**
     * Returns the spectrum interleaved as re0, im0, re1, im1, ... (length 2n). The forward
     * transform is unscaled (a sine of amplitude A over n samples gives magnitude A*n/2 in its
     * bin); the inverse one is scaled by 1/n. A power-of-two length uses radix-2 butterflies,
     * any other length the direct sum.
     */
    public static double[] fft(double[] re, double[] im, boolean forward) {
        int n = re.length;
        double sign = forward ? -1 : 1;
        double[] res = new double[2 * n];
        if (n > 0 && (n & (n - 1)) == 0) {
            // bit-reversed copy, then in-place butterflies
            int bits = Integer.numberOfTrailingZeros(n);
            for (int i = 0; i < n; i++) {
                int j = (bits == 0) ? 0 : Integer.reverse(i) >>> (32 - bits);
                res[2 * j] = re[i];
                res[2 * j + 1] = im[i];
            }
            for (int len = 2; len <= n; len <<= 1) {
                double ang = sign * 2 * Math.PI / len;
                for (int start = 0; start < n; start += len) {
                    for (int k = 0; k < len / 2; k++) {
                        double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
                        int a = 2 * (start + k), b = 2 * (start + k + len / 2);
                        double tr = res[b] * wr - res[b + 1] * wi;
                        double ti = res[b] * wi + res[b + 1] * wr;
                        res[b] = res[a] - tr;
                        res[b + 1] = res[a + 1] - ti;
                        res[a] += tr;
                        res[a + 1] += ti;
                    }
                }
            }
        } else {
            double[] c = new double[n], s = new double[n];
            for (int m = 0; m < n; m++) {
                c[m] = Math.cos(2 * Math.PI * m / n);
                s[m] = sign * Math.sin(2 * Math.PI * m / n);
            }
            for (int k = 0; k < n; k++) {
                double sr = 0, si = 0;
                for (int t = 0, m = 0; t < n; t++, m = (m + k) % n) {
                    sr += re[t] * c[m] - im[t] * s[m];
                    si += re[t] * s[m] + im[t] * c[m];
                }
                res[2 * k] = sr;
                res[2 * k + 1] = si;
            }
        }
        if (!forward)
            for (int i = 0; i < 2 * n; i++)
                res[i] /= n;
        return res;
    }
}
