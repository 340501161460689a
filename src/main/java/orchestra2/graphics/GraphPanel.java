/*
 * Hosts a grid of OneDGraph diagrams for one set of nodes. All of them share the Y axis choice,
 * flip state, background colour, font size and line width kept here. The constructor hides the
 * frame, calls read() to restore window geometry, settings and diagrams from a settings file, adds
 * the selector bar, and then shows the frame again. write() saves the same keys back in the form
 * read() parses. refreshData() looks up the Y column and has every diagram pull fresh values
 * through getColumn(), and each paint recomputes the grid layout from the panel size.
 */
package orchestra2.graphics;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.node.Node;
import orchestra2.node.NodeType;
import orchestra2.tasks.Viewer1dTask;

public class GraphPanel extends JPanel {
  /**
   * Set by setGridSize() on every paint and used by e_text() and the diagrams; it is zero until
   * the first paint.
   */
  double fontsize;
  double linewidth = 1;
  ArrayList<OneDGraph> diagrams;
  String yAxis = "Node_order";
  /**
   * Column index of yAxis, set by refreshData() and read by each OneDGraph; a negative value makes
   * diagrams plot against node order.
   */
  int yindx;
  boolean flip = false;
  ArrayList<Node> nodes;
  long lastAnimateTime;
  long lastTitleUpdateTime;
  JFrame parentFrame;
  FileBasket fileBasket;
  NodeType nodeType;
  String filename;
  Viewer1dTask task;

  public GraphPanel(ArrayList<Node> nodes, JFrame parentFrame, FileBasket fileBasket, NodeType nodeType, String filename, Viewer1dTask task) {
    this.parentFrame = parentFrame;
    this.nodes = nodes;
    this.nodeType = nodeType;
    this.fileBasket = fileBasket;
    this.filename = filename;
    this.task = task;
    // The frame stays hidden until the selector bar is added, so the resizing and moving done by
    // read() happen off screen.
    parentFrame.setVisible(false);
    setLayout(new GridLayout());
    diagrams = new ArrayList<>();
    read();
    addComboBoxes(parentFrame);
    parentFrame.setVisible(true);
  }

  /**
   * Reads keyword/value pairs until the reader reports ready; keywords match in any case and words
   * matching no keyword are skipped. An IOException ends reading and keeps the settings applied so
   * far. The default background is set first, so a file without Colour: keeps it.
   */
  void read() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBackground(new Color(0xff4F7191));
    try {
      OrchestraReader orchestraFileReader = OrchestraReader.getOrchestraFileReader(fileBasket, filename);
      int readInt;
      String s;
      parentFrame.setVisible(false);
      while (!orchestraFileReader.ready) {
        s = orchestraFileReader.readWord();
        if (s.equalsIgnoreCase("diagram:"))
          addDiagram(orchestraFileReader.readWord());
        else if (s.equalsIgnoreCase("HSize:")) {
          readInt = orchestraFileReader.readInt();
          parentFrame.setSize(readInt, parentFrame.getSize().height);
        } else if (s.equalsIgnoreCase("VSize:")) {
          readInt = orchestraFileReader.readInt();
          parentFrame.setSize(parentFrame.getSize().width, readInt);
        } else if (s.equalsIgnoreCase("VPos:")) {
          readInt = orchestraFileReader.readInt();
          // With a 1080 pixel high screen, VPos: 2000 becomes 1070 and -5 becomes 0, keeping the
          // frame's top edge on screen.
          if (readInt < 0)
            readInt = 0;
          if (readInt > (int) screenSize.getHeight())
            readInt = (int) screenSize.getHeight() - 10;
          parentFrame.setLocation(parentFrame.getLocation().x, readInt);
        } else if (s.equalsIgnoreCase("HPos:")) {
          readInt = orchestraFileReader.readInt();
          // Same clamp horizontally, against the screen width.
          if (readInt < 0)
            readInt = 0;
          if (readInt > (int) screenSize.getWidth())
            readInt = (int) screenSize.getWidth() - 10;
          parentFrame.setLocation(readInt, parentFrame.getLocation().y);
        } else if (s.equalsIgnoreCase("Y_Axis:"))
          yAxis = orchestraFileReader.readWord();
        else if (s.equalsIgnoreCase("Flipped:")) {
          String sa = orchestraFileReader.readWord();
          // Any word other than "true", in any case, leaves the axis unflipped.
          flip = sa.equalsIgnoreCase("true");
        } else if (s.equalsIgnoreCase("Colour:")) {
          readInt = orchestraFileReader.readInt();
          // The int is taken as packed RGB, the same value write() stores from getRGB().
          setBackground(new Color(readInt));
        }
      }
    } catch (IOException e) {

    }
  }

  /**
   * Both lists come from the sorted node type names; only the Y axis list gets "Node_order" at the
   * front.
   */
  void addComboBoxes(JFrame frame) {
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout());
    Vector<String> yAxisNames = new Vector<>(nodeType.names);
    Collections.sort(yAxisNames);
    // Copied before "Node_order" is inserted, so the diagram list holds only variable names.
    Vector<String> diagramNames = new Vector<>(yAxisNames);
    yAxisNames.insertElementAt("Node_order", 0);
    JComboBox<String> yAxisBox = new JComboBox<>(yAxisNames);
    yAxisBox.setFont(new Font("SansSerif", Font.PLAIN, 13));
    yAxisBox.setBackground(Color.white);
    JPanel yAxisPanel = new JPanel();
    yAxisPanel.setLayout(new GridLayout());
    JButton flipButton = new JButton("YAxis:");
    flipButton.setHorizontalAlignment(SwingConstants.CENTER);
    yAxisPanel.add(flipButton);
    flipButton.addActionListener(event -> {
      flip = !flip;
      refreshData();
    });
    flipButton.setToolTipText("Click to flip Y axis.");
    yAxisPanel.add(yAxisBox);
    panel.add(yAxisPanel);
    // Set before the listener is attached, so restoring the saved Y axis triggers no refresh; a
    // name missing from the list gives index -1, leaving nothing selected.
    yAxisBox.setSelectedIndex(yAxisNames.indexOf(yAxis));
    yAxisBox.addActionListener(event -> {
      yAxis = (String) yAxisBox.getSelectedItem();
      refreshData();
    });
    yAxisBox.setToolTipText("Select variable for Y axis.");
    JComboBox<String> diagramBox = new JComboBox<>(diagramNames);
    diagramBox.setFont(new Font("SansSerif", Font.PLAIN, 15));
    diagramBox.setBackground(Color.white);
    JPanel diagramPanel = new JPanel();
    diagramPanel.setLayout(new GridLayout());
    JButton colourButton = new JButton("Add Diagram:");
    colourButton.setHorizontalAlignment(SwingConstants.CENTER);
    diagramPanel.add(colourButton);
    // Opens a colour chooser seeded with the current background; the diagrams paint their
    // gradients from this colour.
    colourButton.addActionListener(event -> {
      Color color = JColorChooser.showDialog(parentFrame, "t", getBackground());
      setBackground(color);
    });
    diagramPanel.add(diagramBox);
    panel.add(diagramPanel);
    // Preselected before the listener exists, so no diagram is added during setup; index 1 needs
    // at least two names.
    diagramBox.setSelectedIndex(1);
    diagramBox.addActionListener(event -> addDiagram((String) diagramBox.getSelectedItem()));
    diagramBox.setToolTipText("Select variable for new diagram.");
    frame.getContentPane().add(panel, BorderLayout.NORTH);
  }

  /**
   * Fetches the new diagram's data before adding it, then revalidates so the grid layout places
   * the new child.
   */
  void addDiagram(String s) {
    OneDGraph graph = new OneDGraph(s, this);
    graph.refreshData();
    add(graph);
    diagrams.add(graph);
    revalidate();
    SwingUtilities.invokeLater(this::repaint);
  }

  /**
   * Called by a diagram when it is double clicked.
   */
  void removeDiagram(OneDGraph graph) {
    diagrams.remove(graph);
    remove(graph);
    revalidate();
    SwingUtilities.invokeLater(this::repaint);
  }

  /**
   * Calls within 1000 ms of the last accepted call return at once, and data refreshes only when
   * more than interval ms have passed since the last refresh. With interval 500, data still
   * refreshes at most once a second; with 3000, the title updates about every second and data
   * every third or fourth second.
   */
  public void animate(int interval, int timestep, long runtimeSeconds) {
    long ms = System.currentTimeMillis();
    if (ms - lastTitleUpdateTime < 1000)
      return;
    lastTitleUpdateTime = ms;
    if (ms - lastAnimateTime > interval) {
      lastAnimateTime = ms;
      refreshData();
    }
    SwingUtilities.invokeLater(() -> {
      if (parentFrame != null)
        parentFrame.setTitle("Timestep: " + timestep + "    (Runtime: " + runtimeSeconds + " seconds.)");
    });
  }

  void refreshData() {
    // Looked up once here, so every diagram refreshes against the same yindx.
    yindx = getNameIndex(yAxis);
    for (OneDGraph graph : diagrams)
      graph.refreshData();
    SwingUtilities.invokeLater(this::repaint);
  }

  /**
   * Roughly centres the text on x by shifting it left by half its length times 0.44 of the font
   * size. For 10 characters at font size 20, the text starts 44 pixels left of x; y is the
   * baseline.
   */
  void e_text(double x, double y, String text, Color color, Graphics graphics) {
    int textX = (int) (x - text.length() / 2.0 * (int) fontsize * 0.44);
    int textY = (int) y;
    Color orgcolor = graphics.getColor();
    graphics.setColor(color);
    graphics.setFont(new Font("SansSerif", Font.PLAIN, (int) fontsize));
    graphics.drawString(text, textX, textY);
    graphics.setColor(orgcolor);
  }

  /**
   * Draws with the shared line width truncated to whole pixels, then restores the caller's colour
   * and stroke.
   */
  void e_polyline(int[] xpoints, int[] ypoints, int npoints, Graphics graphics, Color color) {
    Graphics2D g2 = (Graphics2D) graphics;
    Color orgcolor = g2.getColor();
    BasicStroke orgstroke = (BasicStroke) g2.getStroke();
    g2.setColor(color);
    g2.setStroke(new BasicStroke((int) linewidth));
    g2.drawPolyline(xpoints, ypoints, npoints);
    g2.setColor(orgcolor);
    g2.setStroke(orgstroke);
  }

  /**
   * Same save-and-restore as e_polyline; fillPolygon closes the shape from its last point back to
   * its first.
   */
  void e_polysurface(int[] xpoints, int[] ypoints, int npoints, Graphics graphics, Color color) {
    Graphics2D g2 = (Graphics2D) graphics;
    Color orgcolor = g2.getColor();
    BasicStroke orgstroke = (BasicStroke) g2.getStroke();
    g2.setColor(color);
    g2.setStroke(new BasicStroke((int) linewidth));
    g2.fillPolygon(xpoints, ypoints, npoints);
    g2.setColor(orgcolor);
    g2.setStroke(orgstroke);
  }

  /**
   * For a 600 by 400 panel with two diagrams, font size is sqrt(400²/400) = 20 and line width is
   * 2. Each diagram's area of 120000 divided by 3 gives a side of 200, which fits 3 columns and
   * needs 1 row; recounting columns for that row gives a 1 by 2 grid.
   */
  public void setGridSize(int nx, int ny) {
    double grid_size, panel_width, panel_height;
    panel_width = nx;
    panel_height = ny;
    double aspect_ratio = panel_width / panel_height;
    fontsize = Math.min(panel_width, panel_height);
    fontsize = fontsize * fontsize;
    fontsize /= 200.0 * diagrams.size();
    fontsize = Math.sqrt(fontsize);
    linewidth = fontsize / 10;
    grid_size = (panel_width * panel_height) / diagrams.size();
    // aspect_ratio / aspect_ratio is 1, so this divides by 3.
    grid_size /= 3 / (aspect_ratio / aspect_ratio);
    grid_size = Math.sqrt(grid_size);
    if (grid_size > panel_width) {
      grid_size = panel_width;
    }
    int vertical_grids = (int) Math.floor(panel_width / grid_size);
    int horizontal_grids = (int) Math.ceil(diagrams.size() / (double) vertical_grids);
    vertical_grids = (int) Math.ceil(diagrams.size() / (double) horizontal_grids);
    // With no diagrams both counts come out zero and fall back to 3 by 3.
    if (vertical_grids == 0)
      vertical_grids = 3;
    if (horizontal_grids == 0)
      horizontal_grids = 3;
    // The layout is replaced only when the counts change, since this runs on every paint.
    if (vertical_grids != old_nr_vertical || horizontal_grids != old_nr_horizontal) {
      setLayout(new GridLayout(horizontal_grids, vertical_grids, 1, 1));
      old_nr_vertical = vertical_grids;
      old_nr_horizontal = horizontal_grids;
    }
  }

  /**
   * Both start at zero and the computed counts are never zero, so the first call always installs a
   * layout.
   */
  int old_nr_vertical = 0;
  int old_nr_horizontal = 0;

  @Override
  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    setGridSize((int) getSize().getWidth(), (int) getSize().getHeight());
    graphics.setColor(getBackground());
    graphics.fillRect(0, 0, getSize().width, getSize().height);
  }

  /**
   * Overwrites the settings file with the keywords read() expects; a write failure is printed
   * rather than thrown.
   */
  public void write() {
    try (Writer fileWriter = FileBasket.getFileWriter(fileBasket, filename)) {
      fileWriter.write("---- The Diagrams ----\n");
      fileWriter.write("HSize: " + parentFrame.getSize().width + "\n");
      fileWriter.write("VSize: " + parentFrame.getSize().height + "\n");
      fileWriter.write("HPos:  " + parentFrame.getLocation().x + "\n");
      fileWriter.write("VPos:  " + parentFrame.getLocation().y + "\n");
      fileWriter.write("Y_Axis: " + yAxis + "\n");
      fileWriter.write("Flipped: " + flip + "\n");
      fileWriter.write("Colour: " + getBackground().getRGB() + "\n");
      // Each line reads "Diagram: title  auto min max"; read() passes only the word after the
      // keyword to addDiagram().
      for (OneDGraph graph : diagrams)
        fileWriter.write(graph.toString() + "\n");
    } catch (IOException e) {
      IO.println(e.getMessage());
    }
  }

  int getNrNodes() {
    return nodes.size();
  }

  int getNameIndex(String name) {
    return nodeType.index(name);
  }

  /**
   * Fills column in node order, so it must hold at least getNrNodes() values. When logarithmic,
   * Math.log10 turns zero into negative infinity and negative values into NaN.
   */
  void getColumn(double[] column, int nr, boolean logarithmic) {
    int i = 0;
    if (logarithmic)
      for (Node n : nodes)
        column[i++] = Math.log10(n.getvalue(nr));
    else
      for (Node n : nodes)
        column[i++] = n.getvalue(nr);
  }
}
