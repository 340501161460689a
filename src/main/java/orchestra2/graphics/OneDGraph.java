/*
 * Draws one diagram of the node variable named by its title against the Y axis chosen in the
 * owning GraphPanel. refreshData() copies that variable's column and the Y column from the panel
 * into xdata and ydata. Painting happens in two layers. This panel draws the gradient, title, X
 * scale labels and left ruler ticks, and positions the inner DataPanel. The DataPanel's paint maps
 * the data through the two plotters and fills the profile. A single click toggles a log scale on
 * X, and a double click asks the panel to remove the diagram.
 */
package orchestra2.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OneDGraph extends JPanel {
  double rel_hor_margin = 0.1;
  double rel_ver_margin = 0.1;
  double rel_ruler_width = 0.3;
  int nr_ruler_divisions = 10;
  Color text_color = new Color(255, 255, 205);
  Color plot_color = new Color(150, 0, 0);
  String title;
  double width, height;
  GraphPanel view;
  double hor_margin, ver_margin;
  int[] xPlotPoints;
  int[] yPlotPoints;
  double xdata[], ydata[];
  boolean logarithmic = false;
  plotter xPlotter = new plotter(), yPlotter = new plotter();
  DataPanel dataPanel = new DataPanel();
  int xindx;

  public OneDGraph(String title, GraphPanel view) {
    this.title = title;
    this.view = view;
    setToolTipText("Double click diagram to remove.");
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        // Swing reports a double click as a click count of 1 and then 2, so a double click also
        // toggles the scale before the removal.
        if (event.getClickCount() == 2)
          removeDiagram();
        else if (event.getClickCount() == 1)
          logarithmic = !logarithmic;
      }
    });
    add(dataPanel);
    setBackground(view.getBackground());
  }

  void removeDiagram() {
    view.removeDiagram(this);
  }

  /**
   * The arrays and xindx are set up on the first call only, so later calls rely on the node count
   * staying the same. The plot arrays have two extra slots for the polygon's closing points.
   */
  void refreshData() {
    if (xdata == null) {
      xindx = view.getNameIndex(title);
      int nnodes = view.getNrNodes();
      xdata = new double[nnodes];
      xPlotPoints = new int[nnodes + 2];
      ydata = new double[nnodes];
      yPlotPoints = new int[nnodes + 2];
    }
    // Only X goes through the log option; Y values stay linear.
    view.getColumn(xdata, xindx, logarithmic);
    // A negative yindx plots against node order; when flipped, 5 nodes get y values 4, 3, 2, 1, 0
    // instead of 0 to 4.
    if (view.yindx < 0)
      for (int i = 0; i < xdata.length; i++)
        if (view.flip)
          ydata[i] = xdata.length - i - 1;
        else
          ydata[i] = i;
    else
      view.getColumn(ydata, view.yindx, false);

    SwingUtilities.invokeLater(this::repaint);
  }

  @Override
  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    Graphics2D g2 = (Graphics2D) graphics;
    g2.setStroke(new BasicStroke((int) view.linewidth));
    if (!SwingUtilities.isEventDispatchThread())
      throw new RuntimeException("Repaint attempt is not on event dispatch thread");
    // Margins are 10% of each side, and the plotters are sized to the area inside them, with X
    // narrowed by 5 more pixels.
    hor_margin = rel_hor_margin * getSize().width;
    ver_margin = rel_ver_margin * getSize().height;
    width = getSize().width;
    height = getSize().height;
    xPlotter.resize(2, width - 2 * hor_margin - 5);
    yPlotter.resize(1, height - 2 * ver_margin);
    Dimension size = getSize();
    int w = size.width;
    int h = size.height;
    g2.setPaint(new GradientPaint(0, 0, view.getBackground(), w, h, new Color(55, 55, 55)));
    g2.fill(new Rectangle2D.Double(0, 0, w, h));
    // The data panel fills the area inside the margins, so its plot coordinates start at its own
    // top-left corner.
    dataPanel.setBounds((int) hor_margin, (int) ver_margin, (int) (width - 2 * hor_margin), (int) (height - 2 * ver_margin));
    view.e_text(width / 2.0, ver_margin / 1.5, title, text_color, g2);
    drawScale(g2);
    Color orgcolor = g2.getColor();
    g2.setColor(text_color);
    double rulerEndX, rulerEndY;
    // Draws nr_ruler_divisions + 1 ticks from 70% of the left margin to its edge. At height 400
    // the margin is 40, and tick 5 lands at y = 40 + 319 × 0.5, truncated to 199.
    for (int i = 0; i <= nr_ruler_divisions; ++i) {
      rulerEndX = hor_margin - rel_ruler_width * hor_margin;
      rulerEndY = (int) ver_margin + (int) ((height - 1) - 2 * ver_margin) * ((1.0 / nr_ruler_divisions) * i);
      g2.drawLine((int) rulerEndX, (int) rulerEndY, (int) hor_margin, (int) rulerEndY);
    }
    g2.setColor(orgcolor);
  }

  /**
   * Labels the X bounds in units of 10 to the power exp, the exponent of the larger absolute
   * bound. For bounds -50 and 250, exp is 2, the caption reads "x100" and the ends read "-.5" and
   * "2.5". When exp is 0, no caption is drawn.
   */
  private void drawScale(Graphics graphics) {
    double max, a_abs, b_abs;
    int exp = 0;
    a_abs = Math.abs(xPlotter.maxValueBoundary);
    b_abs = Math.abs(xPlotter.minValueBoundary);
    max = (a_abs > b_abs) ? a_abs : b_abs;
    if (max != 0)
      exp = (int) Math.floor(Math.log10(max));
    if (exp != 0)
      switch (exp) {
        case 1:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x10", text_color, graphics);
          break;
        case 2:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x100", text_color, graphics);
          break;
        case 3:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x1000", text_color, graphics);
          break;
        case -1:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x0.1", text_color, graphics);
          break;
        case -2:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x0.01", text_color, graphics);
          break;
        case -3:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x0.001", text_color, graphics);
          break;
        default:
          view.e_text(width / 2.0, height - ver_margin / 5.0, "x10^" + exp, text_color, graphics);
      }
    view.e_text(hor_margin, height - ver_margin / 2.0, scalestr(xPlotter.minValueBoundary, exp), text_color, graphics);
    view.e_text(width - hor_margin, height - ver_margin / 2.0, scalestr(xPlotter.maxValueBoundary, exp), text_color, graphics);
  }

  /**
   * Gives one decimal by rounding the scaled value times 10 and inserting a point before its last
   * digit, so 3 with exp 0 becomes "30" and then "3.0".
   */
  String scalestr(double value, int exp) {
    int v = (int) Math.round(10 * (value / Math.pow(10, exp)));
    StringBuilder sb = new StringBuilder("" + v);
    sb.insert(sb.length() - 1, ".");
    return sb.toString();
  }

  /**
   * Maps every node through the plotters, plotting again when a plotter has rescale set or its
   * resetScale() returns true. Because of ||, resetScale() is not called when rescale is already
   * set. Returns early before the first refresh.
   */
  void calculate_points_and_draw_values(Graphics graphics, int w, int h) {
    if (xdata == null)
      return;
    int nnodes = view.getNrNodes();
    xPlotter.start_plot(xdata[0]);
    yPlotter.start_plot(ydata[0]);
    for (int i = 0; i < nnodes; ++i) {
      xPlotPoints[i] = xPlotter.plot(xdata[i]);
      yPlotPoints[i] = yPlotter.plot(ydata[i]);
    }
    if (xPlotter.rescale || xPlotter.resetScale(2)) {
      for (int i = 0; i < nnodes; ++i)
        xPlotPoints[i] = xPlotter.plot(xdata[i]);
    }
    if (yPlotter.rescale || yPlotter.resetScale(1.1)) {
      for (int i = 0; i < nnodes; ++i)
        yPlotPoints[i] = yPlotter.plot(ydata[i]);
    }
    // Two closing points at x = 0 let the fill run from the profile to the left edge; their order
    // is swapped when flipped.
    if (!view.flip) {
      xPlotPoints[nnodes] = 0;
      yPlotPoints[nnodes] = h;
      xPlotPoints[nnodes + 1] = 0;
      yPlotPoints[nnodes + 1] = 0;
    } else {
      xPlotPoints[nnodes] = 0;
      yPlotPoints[nnodes] = 0;
      xPlotPoints[nnodes + 1] = 0;
      yPlotPoints[nnodes + 1] = h;
    }
    view.e_polysurface(xPlotPoints, yPlotPoints, nnodes + 2, graphics, plot_color);
    graphics.setColor(Color.darkGray);
    // Square markers reach width/90 pixels each side of every point, including the closing ones;
    // at width 450 each is 10 pixels wide.
    int the_width = (int) (width / 90f);
    for (int i = nnodes + 1; i >= 0; --i)
      graphics.draw3DRect(xPlotPoints[i] - the_width, yPlotPoints[i] - the_width, the_width * 2, the_width * 2, false);
  }

  @Override
  public String toString() {
    // The line format write() stores for each diagram.
    return "Diagram: " + title + "  auto " + xPlotter.minValueBoundary + " " + xPlotter.maxValueBoundary;
  }

  class DataPanel extends JPanel {
    Color plotColor = new Color(150, 0, 0);

    DataPanel() {
      setBorder(BorderFactory.createLineBorder(Color.white, 2));
    }

    @Override
    public void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      if (!SwingUtilities.isEventDispatchThread())
        throw new RuntimeException("Repaint attempt is not on event dispatch thread");
      // The border width follows the shared line width on each paint.
      setBorder(BorderFactory.createLineBorder(Color.white, (int) view.linewidth));
      Graphics2D g2 = (Graphics2D) graphics;
      Dimension size = getSize();
      int w = size.width;
      int h = size.height;
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g2.setPaint(new GradientPaint(0, 0, new Color(255, 255, 250), 0, h, new Color(180, 180, 180)));
      g2.fill(new Rectangle2D.Double(0, 0, w, h));
      calculate_points_and_draw_values(g2, w, h);
    }
  }
}
