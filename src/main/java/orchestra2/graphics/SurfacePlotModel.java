/*
 * Holds a square grid of Z values for a 3D surface plot over a fixed 0 to 50 range in X and Y,
 * with the Z range and display settings the plot reads through its getters. initialise() allocates
 * calcDivisions + 1 points per side and sets the Z range. calculateZ() returns the grid value
 * nearest a coordinate, and autoMaxMin() widens or resets the Z range after the data changes.
 */
package orchestra2.graphics;

/*******************************************************************************
 * Model for 3d plot and analysis
 *
 *******************************************************************************/
public class SurfacePlotModel {
  double[][] data; // 2D data array
  boolean initialised = false;

  double ZMin = 0;
  double ZMax = 0;
  double ZRange = 0;
  int calcDivisions = 20;
  String ZAxisLabel = "label";

  ThreeDNew threeDNew = null;

  static final int PLOT_MODE_WIREFRAME = 0;
  static final int PLOT_MODE_NORENDER = 1;
  static final int PLOT_MODE_SPECTRUM = 2;
  static final int PLOT_MODE_GRAYSCALE = 3;
  static final int PLOT_MODE_DUALSHADE = 4;

  /**
   * Must run before calculateZ() or autoMaxMin(), which index data; changing calcDivisions
   * afterwards leaves the grid at its old size.
   */
  public synchronized void initialise() {
    int nbX = getCalcDivisions() + 1;
    int nbY = getCalcDivisions() + 1;
    data = new double[nbX][nbY];
    initialised = true;
    autoMaxMin();
  }


   public synchronized double calculateZ(double iX, double iY) {

    int nbX = getCalcDivisions() + 1;
    int nbY = getCalcDivisions() + 1;

    // Nearest grid point: with 20 divisions, X 25 maps to round(20 × 25 / 50) = 10. Coordinates
    // must stay inside the X and Y range.
    int x = (int)Math.round((nbX-1)*(iX-getXMin())/(getXMax()-getXMin()));
    int y = (int)Math.round((nbY-1)*(iY-getYMin())/(getYMax()-getYMin()));
    return data[x][y];

  }

  public int getPlotMode() {
    return PLOT_MODE_SPECTRUM;
  }

  /*******************************************************************************
   * For autoscaling, update ZMin and ZMax
   */
  public void autoMaxMin() {

    boolean rescale = false;
    boolean isMinAdded = false;
    boolean isMaxAdded = false;

    int nbX = getCalcDivisions() + 1;
    int nbY = getCalcDivisions() + 1;

    int i, j;

    double minVal = data[0][0];
    double maxVal = data[0][0];

    for (i = 0; i < nbX; i++)
      for (j = 0; j < nbY; j++)
        if (data[i][j] < minVal)
          minVal = data[i][j];
        else if (data[i][j] > maxVal)
          maxVal = data[i][j];

    // The Z range only grows in these two steps; the check below may narrow it again.
    if (minVal < ZMin) {
      isMinAdded = true;
      ZMin = minVal;
    }

    if (maxVal > ZMax) {
      isMaxAdded = true;
      ZMax = maxVal;
    }

    // Old range much wider than the current data: rebuild it from the new values.
    if ((ZMax - ZMin) / (maxVal - minVal) > 2.0) {
      // For a range of 0 to 100 with data from 10 to 30, the ratio is 5, so the range becomes 10
      // to 30. Flat data with a nonzero old range gives an infinite ratio, so the range collapses
      // to that single value.
      rescale = true;
      ZMin = minVal;
      ZMax = maxVal;
    }

  }

  public boolean isBoxed() {
    return true;
  }

  public boolean isMesh() {
    return true;
  }

  public boolean isScaleBox() {
    return false;
  }

  public boolean isDisplayXY() {
    return true;
  }

  public boolean isDisplayZ() {
    return true;
  }

  public boolean isDisplayGrids() {
    return true;
  }

  public int getCalcDivisions() {
    return calcDivisions;
  }

  public int getDispDivisions() {
    return getCalcDivisions();
  }

  public double getXMin() {
    return 0;
  }

  public double getXMax() {
    return 50;
  }

  public double getYMin() {
    return 0;
  }

  public double getYMax() {
    return 50;
  }

  public double getZMin() {
    return ZMin;
  }

  public double getZMax() {
    return ZMax;
  }

  public String getXAxisLabel() {
    return "X [cell]";
  }

  public String getYAxisLabel() {
    return "Y [cell]";
  }

  public String getZAxisLabel() {
    return ZAxisLabel;
  }
}
