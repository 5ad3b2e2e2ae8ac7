/*
 * Shows and hides one shared splash window. The first call to show builds it, and later show and
 * hide calls only change that same window's visibility. The window stacks centred text labels and
 * a scaled logo in a vertical column on white, sizes itself to fit them and places itself in the
 * middle of the screen. hide does nothing if show has never been called.
 */
package nl.galsara.estec.isoc.pgt.utils;

import esa.isoc.gui.image.ISOCImages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashScreen {
    private static SplashScreen instance;
    private Window window;

    public static void show() {
        if (instance == null) {
            instance = new SplashScreen();
        }
        instance.window.setVisible(true);
    }

    public static void hide() {
        if (instance != null) {
            instance.window.setVisible(false);
        }
    }

    private SplashScreen() {
        this.window = new Window(new Frame());
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();

        JPanel screen = new JPanel();

        JLabel pgt = new JLabel("PROPOSAL GENERATION TOOL");
        JLabel ao = new JLabel("For use during AO 20");
        JLabel dates = new JLabel("March 1st, 2022 - April 9th, 2022");
        JLabel url = new JLabel("Please check http://integral.esac.esa.int");
        JLabel plea = new JLabel("for latest version");
        JLabel logo = new JLabel(ISOCImages.getScaledSplashScreen(400, -1));
        JLabel ver = new JLabel("Version: 20 (March 1th, 2022)");

        pgt.setAlignmentX(Component.CENTER_ALIGNMENT);
        ao.setAlignmentX(Component.CENTER_ALIGNMENT);
        dates.setAlignmentX(Component.CENTER_ALIGNMENT);
        url.setAlignmentX(Component.CENTER_ALIGNMENT);
        plea.setAlignmentX(Component.CENTER_ALIGNMENT);
        logo.setAlignmentX(Component.CENTER_ALIGNMENT);
        ver.setAlignmentX(Component.CENTER_ALIGNMENT);

        pgt.setForeground(Color.black);
        ao.setForeground(Color.black);
        dates.setForeground(Color.black);
        url.setForeground(Color.black);
        plea.setForeground(Color.black);
        ver.setForeground(Color.black);

        // Y_AXIS stacks the components top to bottom in the order they are added below, and each
        // label's CENTER_ALIGNMENT centres it horizontally in that column.
        screen.setLayout(new BoxLayout(screen, BoxLayout.Y_AXIS));
        screen.setBackground(Color.white);

        screen.add(pgt);
        screen.add(ao);
        screen.add(dates);
        screen.add(url);
        screen.add(plea);
        screen.add(logo);
        screen.add(ver);

        this.window.add(screen);
        // pack must run before the centring below, because the window's width and height are zero
        // until it is sized to its contents; for example, a 1920×1080 screen and a 500×300 window
        // give x = 710 and y = 390.
        this.window.pack();

        // center on screen
        int x = (sd.width - this.window.getWidth()) / 2;
        int y = (sd.height - this.window.getHeight()) / 2;
        this.window.setLocation(x, y);
    }
}
