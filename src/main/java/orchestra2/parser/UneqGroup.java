package orchestra2.parser;

import java.util.ArrayList;

import orchestra2.kernel.ExitException;
import orchestra2.kernel.StopFlag;

/**
 * The unknowns of a calculator, solved together by Newton-Raphson with a numerical Jacobian.
 */
public class UneqGroup {
	public final ArrayList<Uneq> uneqs = new ArrayList<>();

	/**
	 * Returns false when the equations do not come below 1e-10 within 50 iterations, or when a
	 * value is not finite.
	 */
	public boolean solve(StopFlag stopFlag) throws ExitException {
		int n = uneqs.size();
		double[] f = new double[n];
		double[][] jacobian = new double[n][n];
		for (int iteration = 0; iteration <= 50; iteration++) {
			if (stopFlag.cancelled)
				throw new ExitException("Calculation stopped");
			boolean converged = true;
			for (int i = 0; i < n; i++) {
				f[i] = uneqs.get(i).equation.getValue();
				if (!Double.isFinite(f[i]))
					return false;
				converged &= Math.abs(f[i]) < 1e-10;
			}
			if (converged)
				return true;
			if (iteration == 50)
				return false;
			for (int j = 0; j < n; j++) {
				Var unknown = uneqs.get(j).unknown;
				double x = unknown.getValue();
				double h = 1e-8 * (x == 0 ? 1 : Math.abs(x));
				unknown.setValue(x + h);
				for (int i = 0; i < n; i++)
					jacobian[i][j] = (uneqs.get(i).equation.getValue() - f[i]) / h;
				unknown.setValue(x);
			}
			double[] step = solveLinear(jacobian, f);
			if (step == null)
				return false;
			for (int j = 0; j < n; j++) {
				Var unknown = uneqs.get(j).unknown;
				unknown.setValue(unknown.getValue() - step[j]);
			}
		}
		return false;
	}

	/**
	 * Solves a x = b by Gaussian elimination with partial pivoting; null when a is singular. Both
	 * arrays are overwritten.
	 */
	static double[] solveLinear(double[][] a, double[] b) {
		int n = b.length;
		for (int k = 0; k < n; k++) {
			int pivot = k;
			for (int i = k + 1; i < n; i++)
				if (Math.abs(a[i][k]) > Math.abs(a[pivot][k]))
					pivot = i;
			if (a[pivot][k] == 0 || !Double.isFinite(a[pivot][k]))
				return null;
			double[] row = a[k];
			a[k] = a[pivot];
			a[pivot] = row;
			double t = b[k];
			b[k] = b[pivot];
			b[pivot] = t;
			for (int i = k + 1; i < n; i++) {
				double factor = a[i][k] / a[k][k];
				for (int j = k; j < n; j++)
					a[i][j] -= factor * a[k][j];
				b[i] -= factor * b[k];
			}
		}
		double[] x = new double[n];
		for (int i = n - 1; i >= 0; i--) {
			double sum = b[i];
			for (int j = i + 1; j < n; j++)
				sum -= a[i][j] * x[j];
			x[i] = sum / a[i][i];
		}
		return x;
	}
}
