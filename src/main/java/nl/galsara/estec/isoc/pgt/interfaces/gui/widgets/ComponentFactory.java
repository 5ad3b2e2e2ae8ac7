package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.image.IsocImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;

/**
 * Static helpers that build Swing components with a shared look. Each call returns a new
 * component, except the toolbar border, which is shared.
 */
public class ComponentFactory
{
	public static class Borders
	{
		/**
		 * Built on the first request and reused after that, so one instance serves every toolbar.
		 */
		private static Border thinRaisedBorder;

		/**
		 * Implements UIResource so that a look-and-feel change may replace this border, as it does
		 * with other default borders.
		 */
		private static final class ThinRaisedBorder extends AbstractBorder implements UIResource
		{
			/**
			 * Two pixels on each side. The painted lines use only the outermost pixel, which
			 * leaves one pixel of padding.
			 */
			private static final Insets INSETS = new Insets(2, 2, 2, 2);

			private static final long serialVersionUID = 50681;

			public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
			{
				drawThinFlush3DBorder(g, x, y, w, h);
			}

			public Insets getBorderInsets(Component c)
			{
				return INSETS;
			}
		}

		public static Border getThinRaisedBorder()
		{
			if (thinRaisedBorder == null)
			{
				thinRaisedBorder = new ThinRaisedBorder();
			}
			return thinRaisedBorder;
		}

		// a thin 3D border: light top and left edges, darker bottom and
		// right edges
		private static void drawThinFlush3DBorder(Graphics g, int x, int y, int w, int h)
		{
			// Translating lets the lines use 0-based coordinates. The translate back at the end
			// must stay so that later painting with this Graphics is not shifted.
			g.translate(x, y);
			g.setColor(Color.LIGHT_GRAY);
			// The light edges stop at w - 2 and h - 2 so the dark edges own the bottom-right
			// pixels. For w = 10 the top line runs x 0..8 and the right line sits at x 9.
			g.drawLine(0, 0, w - 2, 0);
			g.drawLine(0, 0, 0, h - 2);
			g.setColor(Color.GRAY);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			g.drawLine(0, h - 1, w - 1, h - 1);
			g.translate(-x, -y);
		}
	}

	/**
	 * Creates a JMenu with associated text and mnemonic state.
	 * 
	 * @param text Text to appear on the Menu
	 * @param mnemonic Mnemonic of the menu
	 * @return A new JMenu
	 */
	public static JMenu createMenu(String text, int mnemonic)
	{
		JMenu menu = new JMenu(text);
		menu.setMnemonic(mnemonic);
		return menu;
	}

	/**
	 * Creates a JMenuItem with associated text and mnemonic state.
	 * 
	 * @param text Text to appear on the MenuItem
	 * @param mnemonic Mnemonic of the menu item
	 * @return A new JMenuItem
	 */
	public static JMenuItem createMenuItem(String text, int mnemonic)
	{
		return new JMenuItem(text, mnemonic);
	}

	/**
	 * Creates a JMenuItem with associated text, associated mnemonic state and
	 * an associated keyboard accelerator
	 * 
	 * @param text Text to appear on the MenuItem
	 * @param mnemonic Mnemonic of the menu item
	 * @param accelerator Accelerator keycode
	 * @return A new JMenuItem
	 */
	public static JMenuItem createMenuItem(String text, int mnemonic, int accelerator)
	{
		JMenuItem item = createMenuItem(text, mnemonic);
		// The accelerator is always Ctrl plus the given key code, so KeyEvent.VK_S gives Ctrl+S.
		item.setAccelerator(KeyStroke.getKeyStroke(accelerator, InputEvent.CTRL_MASK));
		return item;
	}

	/**
	 * Creates a JMenuItem with associated text, associated mnemonic state and
	 * associated ActionListener.
	 * 
	 * @param text Text to appear on the MenuItem
	 * @param mnemonic Mnemonic of the menu item
	 * @param listener The actionListener
	 * @return A new JMenuItem
	 */
	public static JMenuItem createMenuItem(String text, int mnemonic, ActionListener listener)
	{
		JMenuItem item = createMenuItem(text, mnemonic);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * Creates a new GuiButton 
	 * @param text The text
	 * @param cont The container
	 * @return A GuiButton
	 */
	public static GuiButton createGuiButton(String text, Container cont)
	{
		return new GuiButton(text, cont);
	}

	/**
	 * Creates a new GuiButton
	 * @param text The text
	 * @param cont The container
	 * @param listener The ActionListener
	 * @return A GuiButton
	 */
	public static GuiButton createGuiButton(String text, Container cont, ActionListener listener)
	{
		GuiButton button = createGuiButton(text, cont);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Creates a new JToolBar
	 * @return A JToolBar
	 */
	public static JToolBar createToolBar()
	{
		JToolBar bar = new JToolBar();
		// Not focusable, so clicking the toolbar leaves keyboard focus on the component that had
		// it.
		bar.setFocusable(false);
		bar.setRollover(true);
		bar.setBorder(Borders.getThinRaisedBorder());
		return bar;
	}

	/**
	 * Creates a new JButton with the appropriate PLaf state
	 * @return A JButton
	 */
	public static JButton createToolBarButton()
	{
		JButton button = new JButton();
		// Toolbar buttons never take focus and paint no focus ring, which keeps focus in the
		// working component.
		button.setFocusable(false);
		button.setFocusPainted(false);
		button.setRolloverEnabled(true);
		return button;
	}

	/**
	 * Creates a new JButton with an associated text
	 * 
	 * @param text The text
	 * @return A JButton
	 */
	public static JButton createToolBarButton(String text)
	{
		JButton button = createToolBarButton();
		button.setText(text);
		return button;
	}

	/**
	 * Creates a new JButton with an associated text and icon
	 * 
	 * @param text The text
	 * @param icon The Icon
	 * @return A JButton
	 */
	public static JButton createToolBarButton(String text, Icon icon)
	{
		JButton button = createToolBarButton(text);
		button.setIcon(icon);
		return button;
	}

	/**
	 * Creates a new JButton with an associated text, icon and ActionListener
	 * 
	 * @param text The text
	 * @param icon The icon
	 * @param listener The ActionListener
	 * @return A JButton
	 */
	public static JButton createToolBarButton(String text, Icon icon, ActionListener listener)
	{
		JButton button = createToolBarButton(text, icon);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Creates a new JButton with an associated icon, ActionListener and tooltip
	 * 
	 * @param iconName The icon name
	 * @param listener The ActionListener
	 * @param tooltip The tooltip
	 * @return A JButton
	 */
	public static JButton createToolBarButton(String iconName, ActionListener listener, String tooltip)
	{
		// Unlike the other overloads this one sets no text. The button shows only the icon named
		// by iconName.
		JButton button = createToolBarButton();
		Icon icon = IsocImage.getImageIcon(iconName);
		button.setIcon(icon);
		button.addActionListener(listener);
		button.setToolTipText(tooltip);
		return button;
	}

	public static JButton createToolBarButton(String text, String iconName, ActionListener listener)
	{
		Icon icon = IsocImage.getImageIcon(iconName);
		return createToolBarButton(text, icon, listener);
	}

	/**
	 * Creates a new JButton with an associated text, icon, tooltip and ActionListener
	 * 
	 * @param text The text
	 * @param iconName The icon name
	 * @param tooltip The tooltip
	 * @param listener The ActionListener
	 * @return A JButton
	 */
	public static JButton createToolBarButton(String text, String iconName, String tooltip, ActionListener listener)
	{
		JButton button = createToolBarButton(text, iconName, listener);
		button.setToolTipText(tooltip);
		return button;
	}

	/**
	 * Creates a new JButton with an associated text, icon and ActionListener
	 * 
	 * @param text The text
	 * @param icon The icon
	 * @param listener The ActionListener
	 * @param enabled Whether the button is enabled
	 * @return A JButton
	 */
	public static JButton createToolBarButton(String text, Icon icon, ActionListener listener, boolean enabled)
	{
		JButton button = createToolBarButton(text, icon, listener);
		button.setEnabled(enabled);
		return button;
	}

	public static void showErrorMessageDialog(Component parentComponent, String message, String title)
	{
		// The message goes in a read-only text area rather than a plain string, so the user can
		// select and copy it.
		JOptionPane.showMessageDialog(parentComponent, createDialogTextArea(message), title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningMessageDialog(Component parentComponent, String message, String title)
	{
		JOptionPane.showMessageDialog(parentComponent, createDialogTextArea(message), title, JOptionPane.WARNING_MESSAGE);
	}

	public static void showInformationMessageDialog(Component parentComponent, String message, String title)
	{
		JOptionPane.showMessageDialog(parentComponent, createDialogTextArea(message), title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInformationMessageDialog(Component parentComponent, String message)
	{
		// Uses JOptionPane's default title and information icon.
		JOptionPane.showMessageDialog(parentComponent, createDialogTextArea(message));
	}

	public static int showConfirmDialog(Component parentComponent, String message, String title, int optionType)
	{
		// Returns one of JOptionPane's option constants, such as YES_OPTION, or CLOSED_OPTION if
		// the dialog is closed.
		return JOptionPane.showConfirmDialog(parentComponent, createDialogTextArea(message), title, optionType);
	}

	public static int showConfirmDialog(Component parentComponent, String message, String title, int optionType, int messageType)
	{
		return JOptionPane.showConfirmDialog(parentComponent, createDialogTextArea(message), title, optionType, messageType);
	}

	
	public static String showInputDialog(Component parentComponent, String message, String title)
	{
		// Returns null if the user cancels the dialog.
		return JOptionPane.showInputDialog(parentComponent, createDialogTextArea(message), title, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Wraps the text area in a titled, scrollable panel. For mandatory fields the caller's own
	 * text area gets the shared mandatory background colour.
	 */
	public static JPanel createPanel(String title, JTextArea textArea, boolean mandatory)
	{
		if (mandatory)
		{
			textArea.setBackground(ColourFactory.getInstance().getMandatoryItemColour());
		}
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
		JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel.add(scrollPane);
		return panel;
	}

	public static JTextArea createDialogTextArea(String text)
	{
		JTextArea textArea = new JTextArea(text);
		// Non-opaque so the dialog background shows through, and not editable so the message
		// cannot be changed.
		textArea.setOpaque(false);
		textArea.setEditable(false);
		return textArea;
	}

	/**
	 * rows sets the preferred height. maxChars goes to JTextAreaVerifier, which is registered both
	 * as the input verifier (checked when focus leaves) and as a key listener.
	 */
	public static JTextArea createTextArea(String text, int rows, int maxChars)
	{
		JTextArea textArea = new JTextArea();
		textArea.setAlignmentX(JTextArea.CENTER_ALIGNMENT);
		textArea.setAlignmentY(JTextArea.CENTER_ALIGNMENT);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setRows(rows);
		JTextAreaVerifier jta = new JTextAreaVerifier(maxChars);
		textArea.setInputVerifier(jta);
		textArea.addKeyListener(jta);
		// When disabled, the area draws its text in the shared read-only foreground colour.
		textArea.setDisabledTextColor(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());
		return textArea;
	}

	public static JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}

	public static GuiNumberField createNumber(Container panel, int cols)
	{
		GuiNumberField number = new GuiNumberField(null, panel, cols, true);
		number.removeBorder();
		return number;
	}

}
