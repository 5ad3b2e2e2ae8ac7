package esa.isoc.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helper for containers laid out with a SpringLayout.
 */
public final class SpringUtilities {

  private SpringUtilities() {
  }

  /**
   * Lays out the first rows*cols children of parent as a grid, filled row by row. Each column is as
   * wide as its widest cell and each row as high as its highest cell; the parent is sized to fit.
   *
   * @param parent a container whose layout is a SpringLayout
   * @param rows number of rows
   * @param cols number of columns
   * @param initialX x of the grid's left edge
   * @param initialY y of the grid's top edge
   * @param xPad horizontal gap between cells
   * @param yPad vertical gap between cells
   */
  public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
      int yPad) {
    SpringLayout layout = (SpringLayout) parent.getLayout();

    // Columns: each cell gets the widest width of its column and sits right of the previous column.
    Spring x = Spring.constant(initialX);
    for (int c = 0; c < cols; c++) {
      Spring width = Spring.constant(0);
      for (int r = 0; r < rows; r++) {
        width = Spring.max(width, constraints(layout, parent, r, c, cols).getWidth());
      }
      for (int r = 0; r < rows; r++) {
        SpringLayout.Constraints cell = constraints(layout, parent, r, c, cols);
        cell.setX(x);
        cell.setWidth(width);
      }
      x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
    }

    // Rows: likewise with the highest height of each row.
    Spring y = Spring.constant(initialY);
    for (int r = 0; r < rows; r++) {
      Spring height = Spring.constant(0);
      for (int c = 0; c < cols; c++) {
        height = Spring.max(height, constraints(layout, parent, r, c, cols).getHeight());
      }
      for (int c = 0; c < cols; c++) {
        SpringLayout.Constraints cell = constraints(layout, parent, r, c, cols);
        cell.setY(y);
        cell.setHeight(height);
      }
      y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
    }

    // The parent ends one pad beyond the last cell.
    SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
    parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    parentConstraints.setConstraint(SpringLayout.EAST, x);
  }

  private static SpringLayout.Constraints constraints(SpringLayout layout, Container parent, int row, int col,
      int cols) {
    Component c = parent.getComponent(row * cols + col);
    return layout.getConstraints(c);
  }
}
