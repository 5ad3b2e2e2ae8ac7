package nl.galsara.estec.isoc.pgt.interfaces.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * OverviewFrame: display the overview text <H2>pgt2</H2>
 *
 */
public class OverviewFrame extends HelpFrame {

	//provide a singleton
	private static OverviewFrame instance;
	
	/**
	 * The text is read once, when the single frame is built. If this throws, instance stays null
	 * and the next showOverview tries again.
	 */
	private OverviewFrame() throws IOException {
		super("Overview Panel");
		String path = "/help/Overview.help";
		
		//load file to stringbuffer and show it
		BufferedReader in = new BufferedReader (new InputStreamReader (getClass().getResourceAsStream (path)));
		StringBuffer buf = new StringBuffer();

		while (in.ready()) {
			buf.append(in.readLine());
			buf.append("\n");
		}
		in.close();
		this.setText(buf.toString());

	}
	
	
	/**
	 * ShowOverview: displays the overview text
	 */
	public static void showOverview() throws IOException {
		if (instance==null) instance = new OverviewFrame();
		instance.setVisible(true);
	}

	
}
