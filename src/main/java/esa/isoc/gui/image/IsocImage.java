package esa.isoc.gui.image;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the images kept on the classpath beside this class (esa/isoc/gui/image/). A missing file
 * is logged and replaced by a blank image, so callers never get null.
 */
public final class IsocImage {

  private static final Log log = LogFactory.getLog(IsocImage.class);

  /** The named image, e.g. "ecl_add.gif" or "Russian Federation.png"; never null. */
  public static ImageIcon getImageIcon(String fileName) {
    URL url = IsocImage.class.getResource(fileName);
    if (url == null) {
      log.warn("Image esa/isoc/gui/image/" + fileName + " not found; using a blank image");
      return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), fileName);
    }
    return new ImageIcon(url, fileName);
  }

  /** The named image scaled to width by height; -1 for either keeps the aspect ratio. */
  static ImageIcon getScaledImageIcon(String fileName, int width, int height) {
    return new ImageIcon(getImageIcon(fileName).getImage().getScaledInstance(width, height,
        java.awt.Image.SCALE_SMOOTH), fileName);
  }
}
