/*
 * Switches widgets between editable and read-only: the varargs entry point sends each component to
 * a per-component method that picks the handling by runtime type, toggling editability on text
 * widgets, delegating to the time widget's own switch, and otherwise enabling or disabling the
 * component.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import java.awt.Component;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiAdditionalTimeCoord;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;

class ReadOnlySwitchableSupport {

	void setReadOnly(final boolean isReadOnly, final Component... components) {

		for (Component component : components) {

			// The element's static type is Component, so this always resolves to the Component
			// overload, which does the type dispatch.
			setReadOnly(isReadOnly, component);
		}

	}

	void setReadOnly(final boolean isReadOnly, final GuiTextArea textArea) {

		textArea.setEditable(!isReadOnly);
	}

	void setReadOnly(final boolean isReadOnly, final GuiTextField textField) {

		textField.setEditable(!isReadOnly);
	}

	void setReadOnly(final boolean isReadOnly, final Component component) {

		if (component instanceof GuiTextField) {

			setReadOnly(isReadOnly, (GuiTextField) component);
		} else if (component instanceof GuiTextArea) {

			setReadOnly(isReadOnly, (GuiTextArea) component);
		} else if (component instanceof GuiAdditionalTimeCoord) {

			final GuiAdditionalTimeCoord adc = (GuiAdditionalTimeCoord) component;
			adc.setReadOnly(isReadOnly);
		} else {

			// A null element also ends up here and throws NullPointerException.
			component.setEnabled(!isReadOnly);
		}

	}
}
