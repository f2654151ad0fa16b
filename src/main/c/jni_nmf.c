/*
 * Native KL-divergence NMF for core.clustering.nmf.jni.NativeKLFactorization.
 *
 * Each function is a line-by-line port of the Java loop of the same name in
 * core.clustering.nmf.DivergenceNMFClusterer: A (rows x columns) is factored as A ~ UV', with U
 * (rows x k) and V (columns x k) column-major, entry (r,c) of U at r + c*rows. The update order,
 * the handling of zeros, the L1 column normalisation of U, the convergence test on V every
 * CONVERGENCE_CHECK_COUNT iterations and the returned iteration count are those of the Java code.
 * Sums run in the same order as in Java, and the build compiles this file with
 * -ffp-contract=off, so that no multiply-add is fused and the results match the Java loops.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define EPSILON 1.0E-14
#define CONVERGENCE_CHECK_COUNT 5

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/*
 * AbstractNMFClusterer.isConverged: the Frobenius norm of V - lastX over the row count of V.
 * The snapshot lastX moves to V only when not converged.
 */
static int isConverged(const double *V, double *lastX, int n, int k, double threshold) {
	double fnorm = 0;
	for (int r = 0; r < n; r++)
		for (int c = 0; c < k; c++) {
			double d = V[r + (size_t) c * n] - lastX[r + (size_t) c * n];
			fnorm += d * d;
		}
	double change = sqrt(fnorm) / n;
	if (change <= threshold)
		return 1;
	memcpy(lastX, V, sizeof(double) * (size_t) n * k);
	return 0;
}

/* Divides each column of U by its sum, leaving zero-sum columns as they are. */
static void normalizeColumns(double *U, int m, int k) {
	for (int col = 0; col < k; col++) {
		double *u = U + (size_t) col * m;
		double norm = 0;
		for (int row = 0; row < m; row++)
			norm += u[row];
		if (norm != 0)
			for (int row = 0; row < m; row++)
				u[row] /= norm;
	}
}

/*
 * The iteration loop shared by both routines. With sparse == 0, A is the dense column-major
 * m x n array a; otherwise A is the CSR matrix (values, rowPointers, used, columnIndices), with
 * row r stored at rowPointers[r] .. rowPointers[r] + used[r] - 1 in ascending column order.
 * Returns the iteration count, or -1 when memory runs out.
 */
static int factor(int k, int m, int n, const double *a, const double *values, const jint *rowPointers, const jint *used,
		const jint *columnIndices, double *U, double *V, int minIterations, int maxIterations, double threshold, int sparse) {
	size_t mk = (size_t) m * k, nk = (size_t) n * k;
	double *lastU = malloc(sizeof(double) * (mk ? mk : 1));
	double *lastV = malloc(sizeof(double) * (nk ? nk : 1));
	double *lastX = malloc(sizeof(double) * (nk ? nk : 1));
	/* uv[x] = (UV')(x,row) or (UV')(row,x), the same for every col of one row */
	double *uv = malloc(sizeof(double) * ((size_t) (m > n ? m : n) + 1));
	/* column `row` of a sparse A, filled per object */
	double *acol = malloc(sizeof(double) * ((size_t) m + 1));
	int iteration = -1;
	if (lastU == NULL || lastV == NULL || lastX == NULL || uv == NULL || acol == NULL)
		goto done;

	memcpy(lastX, V, sizeof(double) * nk);

	for (iteration = 1; iteration <= maxIterations; iteration++) {
		/* Update V from the old V */
		memcpy(lastV, V, sizeof(double) * nk);
		for (int row = 0; row < n; row++) {
			if (sparse) {
				/* A.getQuick(x, row) for every x */
				for (int x = 0; x < m; x++) {
					acol[x] = 0;
					jint lo = rowPointers[x], hi = rowPointers[x] + used[x] - 1;
					while (lo <= hi) {
						jint mid = (jint) (((unsigned int) lo + (unsigned int) hi) >> 1);
						if (columnIndices[mid] < row)
							lo = mid + 1;
						else if (columnIndices[mid] > row)
							hi = mid - 1;
						else {
							acol[x] = values[mid];
							break;
						}
					}
				}
			}
			for (int x = 0; x < m; x++) {
				double uv1 = 0;
				for (int y = 0; y < k; y++)
					uv1 += U[x + (size_t) y * m] * lastV[row + (size_t) y * n];
				uv[x] = uv1;
			}
			for (int col = 0; col < k; col++) {
				const double *u = U + (size_t) col * m;
				double vt = 0;
				if (!sparse) {
					const double *ar = a + (size_t) row * m;
					for (int x = 0; x < m; x++) {
						/* a zero entry of A is skipped */
						if (ar[x] == 0.0)
							continue;
						double uv2 = ar[x] / (uv[x] + EPSILON);
						vt += uv2 * u[x];
					}
					/* a zero sum keeps the previous value */
					if (vt != 0.0)
						V[row + (size_t) col * n] = lastV[row + (size_t) col * n] * vt;
				}
				else {
					for (int x = 0; x < m; x++) {
						/* a zero U weight is skipped; A is read by position */
						if (u[x] == 0)
							continue;
						double uv2 = acol[x] / (uv[x] + EPSILON);
						vt += uv2 * u[x];
					}
					/* a zero sum sets the entry to zero */
					V[row + (size_t) col * n] = lastV[row + (size_t) col * n] * vt;
				}
			}
		}

		/* Update U against the new V */
		memcpy(lastU, U, sizeof(double) * mk);
		for (int row = 0; row < m; row++) {
			if (!sparse) {
				for (int x = 0; x < n; x++) {
					double uv1 = 0;
					for (int y = 0; y < k; y++)
						uv1 += lastU[row + (size_t) y * m] * V[x + (size_t) y * n];
					uv[x] = uv1;
				}
				for (int col = 0; col < k; col++) {
					const double *v = V + (size_t) col * n;
					double ut = 0;
					for (int x = 0; x < n; x++) {
						double uv2 = a[row + (size_t) x * m] / (uv[x] + EPSILON);
						ut += uv2 * v[x];
					}
					U[row + (size_t) col * m] = lastU[row + (size_t) col * m] * ut;
				}
			}
			else {
				jint low = rowPointers[row], high = rowPointers[row] + used[row];
				for (jint valPos = low; valPos < high; valPos++) {
					int x = columnIndices[valPos];
					double uv1 = 0;
					for (int y = 0; y < k; y++)
						uv1 += lastU[row + (size_t) y * m] * V[x + (size_t) y * n];
					uv[valPos - low] = uv1;
				}
				for (int col = 0; col < k; col++) {
					const double *v = V + (size_t) col * n;
					double ut = 0;
					/* the stored entries of the row, backwards; stored zeros are skipped */
					for (jint valPos = high - 1; valPos >= low; valPos--) {
						if (values[valPos] == 0.0)
							continue;
						int x = columnIndices[valPos];
						double uv2 = values[valPos] / (uv[valPos - low] + EPSILON);
						ut += uv2 * v[x];
					}
					U[row + (size_t) col * m] = lastU[row + (size_t) col * m] * ut;
				}
			}
		}

		normalizeColumns(U, m, k);

		/* the snapshot also moves on checks before minIterations */
		if (iteration % CONVERGENCE_CHECK_COUNT == 0 && isConverged(V, lastX, n, k, threshold) && iteration >= minIterations)
			break;
	}

done:
	free(lastU);
	free(lastV);
	free(lastX);
	free(uv);
	free(acol);
	return iteration;
}

JNIEXPORT jint JNICALL Java_core_clustering_nmf_jni_NativeKLFactorization_factorDense(JNIEnv *env, jobject self, jint k, jint rows,
		jint columns, jdoubleArray a, jdoubleArray u, jdoubleArray v, jint minIterations, jint maxIterations, jdouble threshold) {
	(void) self;
	jdouble *dataA = (*env)->GetDoubleArrayElements(env, a, NULL);
	jdouble *dataU = (*env)->GetDoubleArrayElements(env, u, NULL);
	jdouble *dataV = (*env)->GetDoubleArrayElements(env, v, NULL);
	int iteration = -1;
	if (dataA != NULL && dataU != NULL && dataV != NULL)
		iteration = factor(k, rows, columns, dataA, NULL, NULL, NULL, NULL, dataU, dataV, minIterations, maxIterations, threshold, 0);

	if (dataV != NULL)
		(*env)->ReleaseDoubleArrayElements(env, v, dataV, 0);
	if (dataU != NULL)
		(*env)->ReleaseDoubleArrayElements(env, u, dataU, 0);
	if (dataA != NULL)
		(*env)->ReleaseDoubleArrayElements(env, a, dataA, JNI_ABORT);
	if (iteration < 0 && !(*env)->ExceptionCheck(env))
		throwNew(env, "java/lang/OutOfMemoryError", "jni_nmf: out of memory");
	return iteration;
}

JNIEXPORT jint JNICALL Java_core_clustering_nmf_jni_NativeKLFactorization_factorSparse(JNIEnv *env, jobject self, jint k, jint rows,
		jint columns, jdoubleArray values, jintArray rowPointers, jintArray used, jintArray columnIndices, jdoubleArray u,
		jdoubleArray v, jint minIterations, jint maxIterations, jdouble threshold) {
	(void) self;
	jint *ptr = (*env)->GetIntArrayElements(env, rowPointers, NULL);
	jint *use = (*env)->GetIntArrayElements(env, used, NULL);
	jint *idx = (*env)->GetIntArrayElements(env, columnIndices, NULL);
	jdouble *val = (*env)->GetDoubleArrayElements(env, values, NULL);
	jdouble *dataU = (*env)->GetDoubleArrayElements(env, u, NULL);
	jdouble *dataV = (*env)->GetDoubleArrayElements(env, v, NULL);
	int iteration = -1;
	if (ptr != NULL && use != NULL && idx != NULL && val != NULL && dataU != NULL && dataV != NULL)
		iteration = factor(k, rows, columns, NULL, val, ptr, use, idx, dataU, dataV, minIterations, maxIterations, threshold, 1);

	if (dataV != NULL)
		(*env)->ReleaseDoubleArrayElements(env, v, dataV, 0);
	if (dataU != NULL)
		(*env)->ReleaseDoubleArrayElements(env, u, dataU, 0);
	if (val != NULL)
		(*env)->ReleaseDoubleArrayElements(env, values, val, JNI_ABORT);
	if (idx != NULL)
		(*env)->ReleaseIntArrayElements(env, columnIndices, idx, JNI_ABORT);
	if (use != NULL)
		(*env)->ReleaseIntArrayElements(env, used, use, JNI_ABORT);
	if (ptr != NULL)
		(*env)->ReleaseIntArrayElements(env, rowPointers, ptr, JNI_ABORT);
	if (iteration < 0 && !(*env)->ExceptionCheck(env))
		throwNew(env, "java/lang/OutOfMemoryError", "jni_nmf: out of memory");
	return iteration;
}
