package Projects.Lorenz.Files;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The applet's jobs, driven as a user drives them: the applet in a shown frame (run under Xvfb). */
public class LorenzTest {
	private JFrame frame;
	private Lorenz lorenz;
	private Container controls;
	private AbstractButton pause;
	private JLabel canPredict;

	@Before
	public void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			lorenz = new Lorenz();
			frame = new JFrame("Lorenz");
			frame.add(lorenz);
			frame.setSize(600, 700);
			frame.setVisible(true);
		});
		controls = label("sigma:").getParent();
		pause = button(lorenz, "Continue");
		canPredict = label("NOT Ready");
	}

	@After
	public void close() throws Exception {
		lorenz.stop_timer();
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	public void startShowsTheDefaults() {
		assertEquals("10.0", field("sigma:").getText());
		assertEquals("28.0", field("r:").getText());
		assertEquals("2.7", field("b:").getText());
		assertEquals("7", field("Dimension:").getText());
		assertEquals("5", field("Delay:").getText());
		assertEquals("10", field("Steps:").getText());
		assertEquals("NOT Ready", canPredict.getText());
		assertFalse(button(lorenz, "Predict").isEnabled());
		assertEquals("Continue", pause.getText());
	}

	static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	private JLabel label(String text) {
		for (JLabel l : all(lorenz, JLabel.class))
			if (text.equals(l.getText()))
				return l;
		throw new AssertionError("no label " + text);
	}

	private JTextField field(String label) {
		Component[] cs = controls.getComponents();
		for (int i = 0; i < cs.length - 1; i++)
			if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText()))
				return (JTextField) cs[i + 1];
		throw new AssertionError("no field " + label);
	}
}
