/*
 * Builds and shows a notification that closes itself. Its white text sits on the type's colour, it
 * is sized by pack and placed by NPosition, and it stays above other windows until a one-shot
 * Swing timer disposes it.
 */
package com.openbravo.pos.notify;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/** A notification: a small window that shows a text, coloured by its type, and closes itself after millis. */
public class NotifyWindow extends JWindow {

	public NotifyWindow(NotifyType type, String text, int millis, NPosition position) {
		JLabel label = new JLabel(text);
		label.setOpaque(true);
		label.setBackground(type.color);
		label.setForeground(Color.WHITE);
		label.setBorder(BorderFactory.createEmptyBorder(14, 24, 14, 24));
		add(label);
		// pack must run before placement, because the corner position subtracts the packed width
		// and height.
		pack();
		if (position == NPosition.CENTER) {
			setLocationRelativeTo(null);
		} else {
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			// getMaximumWindowBounds leaves out taskbars. For example, a 1920x1040 area at 0,0 and
			// a 300x50 window give x=1604 and y=974, 16 pixels in from the corner.
			setLocation(screen.x + screen.width - getWidth() - 16, screen.y + screen.height - getHeight() - 16);
		}
		setAlwaysOnTop(true);
		setVisible(true);
		Timer timer = new Timer(millis, e -> dispose());
		// With repeats off, the timer fires once and disposes the window on the event thread after
		// millis.
		timer.setRepeats(false);
		timer.start();
	}
}
