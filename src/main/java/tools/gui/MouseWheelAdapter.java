/*
 * Turns mouse wheel notches into slider moves of step each, clamped to the slider's range, and
 * logs each new value when a logger is given.
 */
package tools.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.logging.Logger;

import javax.swing.JSlider;

/**
 * Moves a slider by a step on each wheel notch (up: higher), within its bounds.
 */
public class MouseWheelAdapter extends MouseAdapter {

	private final JSlider slider;

	private final int step;

	private final Logger logger;

	public MouseWheelAdapter(JSlider slider, int step, Logger logger) {
		this.slider = slider;
		this.step = step;
		this.logger = logger;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// The wheel rotation is negative when the wheel turns up, so subtracting it raises the
		// value. For example, rotation -2 with step 5 takes 50 to 60.
		int value = slider.getValue() - e.getWheelRotation() * step;
		value = Math.max(slider.getMinimum(), Math.min(slider.getMaximum(), value));
		if (logger != null) {
			logger.finest("Mouse wheel: slider set to " + value);
		}
		slider.setValue(value);
	}
}
