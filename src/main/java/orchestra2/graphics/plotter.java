package orchestra2.graphics;

/**
 * Maps data values to pixels. The scale widens to take in every value plotted and narrows again
 * on request when the data of a pass fill much less of it.
 */
class plotter {
  double minValueBoundary = 0;
  double maxValueBoundary = 0;
  boolean rescale = false;
  double start, length;
  // range of the values of the current pass
  double minValue, maxValue;

  void resize(double start, double length) {
    this.start = start;
    this.length = length;
  }

  void start_plot(double value) {
    minValue = value;
    maxValue = value;
    rescale = false;
  }

  int plot(double value) {
    if (value < minValue)
      minValue = value;
    if (value > maxValue)
      maxValue = value;
    if (value < minValueBoundary) {
      minValueBoundary = value;
      rescale = true;
    }
    if (value > maxValueBoundary) {
      maxValueBoundary = value;
      rescale = true;
    }
    return (int) (start + length * (value - minValueBoundary) / (maxValueBoundary - minValueBoundary));
  }

  /**
   * Narrows the scale to the data of this pass when it is more than factor times wider.
   */
  boolean resetScale(double factor) {
    if (maxValueBoundary - minValueBoundary <= factor * (maxValue - minValue))
      return false;
    minValueBoundary = minValue;
    maxValueBoundary = maxValue;
    return true;
  }
}
