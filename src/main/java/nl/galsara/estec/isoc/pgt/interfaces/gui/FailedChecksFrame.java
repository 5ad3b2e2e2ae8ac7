package nl.galsara.estec.isoc.pgt.interfaces.gui;

/**
 * FailedChecksFrame: display a frame listing the failed checks <H2>pgt2</H2>
 *
 */
public class FailedChecksFrame extends HelpFrame {

	//provide a singleton
	private static FailedChecksFrame instance;
	
	private FailedChecksFrame() {
		super("Failed Checks Panel");
	}
	
	/**
	 * shows the given failed checks text in the (single) failed checks frame
	 */
	public static void showErrors(String errors) {
		// The frame is built on first use and reused afterwards; every call replaces its text and
		// resets it to 700x600 at (300,0), so a moved or resized frame snaps back.
		if (instance == null) instance = new FailedChecksFrame();
		instance.setText(errors);
		instance.setSize(new java.awt.Dimension (700,600));
		instance.setLocation (300,0);
		instance.setVisible(true);
		
	}

	/**
	 * close this frame
	 */
	public static void close() {
		if (instance != null) instance.setVisible(false);
	}
	
}
