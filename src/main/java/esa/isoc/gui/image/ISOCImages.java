package esa.isoc.gui.image;

import java.awt.Container;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The logos, splash screen and title bar icon of the ISOC tools. Every method returns a new
 * object and never null: missing art comes back as a blank image (see IsocImage).
 * <p>
 * For the scaled variants, -1 as width or height keeps the aspect ratio.
 */
public final class ISOCImages {

  static final String ESA_LOGO = "esa_logo.png";
  static final String ISOC_LOGO = "isoc_logo.png";
  static final String ISOC_TEXT = "isoc_text.png";
  static final String INTEGRAL_LOGO = "integral_logo.png";
  static final String SPLASH_SCREEN = "splash.png";
  static final String PGT_TITLEBAR_ICON = "pgt_icon.png";

  private ISOCImages() {
  }

  public static ImageIcon getPGTTitlebarIcon() {
    return IsocImage.getImageIcon(PGT_TITLEBAR_ICON);
  }

  public static ImageIcon getScaledEsaLogo(int width, int height) {
    return IsocImage.getScaledImageIcon(ESA_LOGO, width, height);
  }

  public static ImageIcon getScaledIsocLogo(int width, int height) {
    return IsocImage.getScaledImageIcon(ISOC_LOGO, width, height);
  }

  public static ImageIcon getScaledIsocText(int width, int height) {
    return IsocImage.getScaledImageIcon(ISOC_TEXT, width, height);
  }

  public static ImageIcon getScaledIntegralLogo(int width, int height) {
    return IsocImage.getScaledImageIcon(INTEGRAL_LOGO, width, height);
  }

  public static ImageIcon getScaledSplashScreen(int width, int height) {
    return IsocImage.getScaledImageIcon(SPLASH_SCREEN, width, height);
  }

  /**
   * Three images in a row; the two glues push them to the left edge, the centre and the right
   * edge.
   */
  public static Container getEsaIsocIntLogos() {
    JLabel esaLogo = new JLabel (ISOCImages.getScaledEsaLogo (-1,40));
    JLabel isocText = new JLabel (ISOCImages.getScaledIsocText(-1,40));
    JLabel intLogo = new JLabel (ISOCImages.getScaledIntegralLogo (-1,50));
    Box iconBox= Box.createHorizontalBox ();
    iconBox.add (esaLogo);
    iconBox.add (Box.createHorizontalGlue());
    iconBox.add (isocText);
    iconBox.add (Box.createHorizontalGlue());
    iconBox.add (intLogo);
    return (iconBox);
  }

  /**
   * The same row without the ISOC text: ESA at the left edge, INTEGRAL at the right edge.
   */
  public static Container getEsaIntLogos() {
    Box iconBox = Box.createHorizontalBox();
    iconBox.add(new JLabel(getScaledEsaLogo(-1, 40)));
    iconBox.add(Box.createHorizontalGlue());
    iconBox.add(new JLabel(getScaledIntegralLogo(-1, 50)));
    return iconBox;
  }
}
