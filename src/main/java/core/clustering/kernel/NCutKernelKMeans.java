package core.clustering.kernel;

import core.metrics.kernel.KernelFunction;

import matrix.DiagMatrix;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixMult;
import matrix.util.MatrixUtils;
import matrix.util.math.Functions;

/**
 * Implementation of algorithms for clustering with the
 * Kernel K-Means approach in the Normalized Cut metric.
 *
 * <p>
 * The kernel matrix S is transformed with the equation
 * <b> D<sup>-1</sup> S D<sup>-1</sup> </b>,
 * where D is the diagonal matrix of the row sums of S.
 * </p>
 */
public class NCutKernelKMeans extends KernelKMeans {

    static final boolean DEFAULT_APPLY_SHIFT = false;
    /**
     * Indicates whether the shift technique should be used.
     *
     * @see #DEFAULT_APPLY_SHIFT
     */
    protected boolean applyShift;

    /**
     * Create a new Kernel K-Means algorithm.
     *
     * @param kernel the kernel function to comute the kernel on
     */
    public NCutKernelKMeans(KernelFunction kernel, int k, boolean applyShift) {
        super(kernel, k);
        this.maxPingPongIterations = DEFAULT_MAX_PING_PONG_ITERATIONS;
        this.applyShift = applyShift;
    }

    public NCutKernelKMeans(KernelFunction kernel, int k) {
        this(kernel, k, DEFAULT_APPLY_SHIFT);
    }

    public NCutKernelKMeans(KernelFunction kernel) {
        this(kernel, DEFAULT_K);
    }

    /**
     * Replaces the kernel with D^-1 K D^-1 and the weights with the row sums, so weights given to
     * setWeights are overwritten.
     */
    protected void initKernel() {
        //re-initialize kernel if needed
        lastIterationCount = 0;
        //apply kernel conversion K = D^-1 * K * D^-1
        DenseMatrix K = new DenseMatrix(kernel.getMatrix());
        int n = K.rows();
        weights = new double[n];

        //compute row sums
        double[] rowSums = new double[n];
        for (int row = 0; row < n; row++) {
            // Rows outside the mask keep a zero sum and zero weight. Columns are summed over all
            // objects.
            if (mask != null && !mask[row]) //disable non-sampled objects
                continue;
            for (int col = 0; col < n; col++)
                rowSums[row] += K.getQuick(row, col);
        }
        System.arraycopy(rowSums, 0, weights, 0, n);
        DiagMatrix D1 = new DiagMatrix(rowSums);
        D1.assign(Functions.inv());

        // Scaling rows and then columns by the same diagonal keeps the matrix symmetric, so it can
        // be stored as a SymMatrix.
        MatrixMult.preMult(D1, K);
        MatrixMult.postMult(K, D1);

        if (applyShift) {
            applyNcutTraceShift(K, D1);
        }

        this.K = new SymMatrix(K);
    }

    /**
     * Shifts only the diagonal, by sigma * D^-1. Sigma is scanned from amin up to 0 in steps of
     * 0.00002 and chosen so the mean diagonal is nearest the goal of 0.
     */
    protected void applyNcutTraceShift(DenseMatrix K, DiagMatrix D1) {
        double[] invWeightDiag = D1.getData();
        double[] diagonalValues = MatrixUtils.getDiagonalVaues(K);
        int n = diagonalValues.length;

        //needed in order to obtain a semi-positive definite matrix have to add a sigma
        double amin = 0, amax = 0;
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // -K(i,i) divided by the inverse row sum, i.e. -K(i,i) times the row sum. amin is the
            // smallest such value and is never above 0.
            double change = -diagonalValues[obIndex] / invWeightDiag[obIndex];
            if (change < amin)
                amin = change;
        }
        //choose sigma in K'' = K + sigma * D^-1 so that the mean of the K''ii is closest to the goal

        double goal = 0;
        double sigma = amin, argMinSigma = sigma;
        double distMin = Double.MAX_VALUE;
        // The scan takes about -amin / 0.00002 steps, each over n entries; amin = -1 means 50,000
        // passes.
        for (; sigma <= amax; sigma += 0.00002) {
            //compute the mean
            double trace = 0,
                    min = Double.MAX_VALUE;
            for (int obIndex = 0; obIndex < n; obIndex++) {
                double elDiagValue = diagonalValues[obIndex] + sigma * invWeightDiag[obIndex];
                trace += elDiagValue;
                if (elDiagValue < min)
                    min = elDiagValue;
            }
            trace = trace / n;
            double dist = Math.abs(trace - goal);
            if (dist < distMin) {
                argMinSigma = sigma;
                distMin = dist;
            }
        }
        for (int obIndex = 0; obIndex < n; obIndex++) {
            K.setQuick(obIndex, obIndex, diagonalValues[obIndex] + argMinSigma * D1.getQuick(obIndex, obIndex));
        }
    }

    /**
     * Row sums depend on the mask, so the transformed kernel is rebuilt on the next run.
     */
    public void setMask(boolean[] mask) {
        super.setMask(mask);
        K = null;
    }

    public boolean getApplyShift() {
        return applyShift;
    }

    /**
     * Takes effect only when the kernel is next rebuilt, e.g. after setKernel or setMask.
     */
    public void setApplyShift(boolean applyShift) {
        this.applyShift = applyShift;
    }

    public String toString() {
        return getClass().getSimpleName() + " (kernel=" + kernel + " k=" + k + " init=" + initStrategy + " shift=" + applyShift + ")";
    }

}
