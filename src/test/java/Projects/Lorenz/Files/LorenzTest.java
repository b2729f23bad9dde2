/*
 * Drives the applet in a shown frame through its buttons and text fields, and checks the outcome
 * by reading the time series panel's stored series and by painting panels into off-screen images
 * and counting pixels of a given colour. open() builds the frame on the event thread and then
 * finds every control by its text, and close() stops the timer and disposes the frame. Where a
 * result must not depend on the timer, a test stops it and advances the run with step(), which
 * calls update_attractor on the event thread. All Swing work goes through onEdt, so an assertion
 * failing inside it fails the test.
 */
package Projects.Lorenz.Files;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The applet's jobs, driven as a user drives them: the applet in a shown frame (run under Xvfb). */
public class LorenzTest {
	private JFrame frame;
	private Lorenz lorenz;
	/**
	 * The container holding the parameter labels and fields; field() relies on each field coming
	 * right after its label there.
	 */
	private Container controls;
	/**
	 * Found by its starting text "Continue"; the text then switches between Continue and Pause, so
	 * tests keep this reference rather than search again.
	 */
	private AbstractButton pause;
	private JLabel canPredict;
	/**
	 * ap is the first AttPanel in component order and ra the second, as all() finds them.
	 */
	private AttPanel ap, ra;
	private TSPanel ts;

	@Before
	public void open() throws Exception {
		// invokeAndWait returns only once the frame is shown, so the lookups below see the panels
		// with their sizes set.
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
		ap = all(lorenz, AttPanel.class).get(0);
		ra = all(lorenz, AttPanel.class).get(1);
		ts = all(lorenz, TSPanel.class).get(0);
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

	@Test
	public void clickStartsATrajectoryFromThatPointAndSteppingFillsThePanels() throws Exception {
		// Each pixel maps linearly onto -50..50, so a quarter of the width gives x = -25 and a
		// third of the height gives y of about -16.7; z starts at 0.
		int w = ap.getWidth(), h = ap.getHeight(), px = w / 4, py = h / 3;
		double[] start = { -50 + 100.0 * px / w, -50 + 100.0 * py / h, 0 };
		lorenz.AttPanelMouseClicked(new MouseEvent(ap.getParent(), MouseEvent.MOUSE_CLICKED, 0, 0, px, py, 1, false));
		assertEquals("Pause", pause.getText());
		lorenz.stop_timer();
		Thread.sleep(200); // the timer may have stepped once or twice before it stopped
		step(1);
		double y = ap.latest_point(); // the screen's y is the trajectory's y while the view is not turned
		boolean on_path = false;
		// Each pass advances the reference by 25 steps of 0.001, one update's worth as this test
		// takes it. The first four updates are all accepted because the timer may have stepped
		// before it stopped.
		for (int k = 1; k <= 4 && !on_path; k++) {
			start = RulesTest.lorenz_rk4(start, 10, 28, 8.0 / 3, 25);
			on_path = Math.abs(start[1] - y) < 0.5;
		}
		assertTrue("y = " + y + " is not on the path from the clicked point", on_path);

		step(100);
		assertTrue(pixels(drawn(ap), Color.black) > 0);
		assertNotNull(latest("Lorenz"));
		assertTrue(pixels(drawn(ra), Color.black) > 0);
	}

	@Test
	public void pauseAndContinueStopAndStartTheRun() throws Exception {
		// Pause starts the run; waitFor then makes sure a sample exists before the second click
		// pauses it.
		click(pause);
		assertEquals("Pause", pause.getText());
		waitFor(() -> latest("Lorenz") != null);
		click(pause);
		assertEquals("Continue", pause.getText());
		Thread.sleep(100);
		// The first sleep lets a tick already under way finish; the exact match 300 ms later shows
		// nothing stepped meanwhile.
		double last = latest("Lorenz")[0];
		Thread.sleep(300);
		assertEquals(last, latest("Lorenz")[0], 0);
	}

	@Test
	public void clearEmptiesThePlotsAndTheRunGoesOn() throws Exception {
		step(200);
		int before = pixels(drawn(ap), Color.black);
		// Clear is pressed while the run goes, so the Pause text afterwards shows Clear does not
		// stop it.
		click(pause);
		click(button(lorenz, "Clear"));
		assertEquals("Pause", pause.getText());
		waitFor(() -> latest("Lorenz") != null);
		lorenz.stop_timer();
		Thread.sleep(100);
		// A null for a lag of 10 shows the series restarted and holds too few samples for it.
		assertNull("the old series is gone", ts.reconst_pts("Lorenz", 1, 10));
		assertTrue(pixels(drawn(ap), Color.black) < before / 4);
	}

	@Test
	public void resetStopsTheRunAndPutsBackTheDefaults() throws Exception {
		// Every field gets a non-default value, so the startShowsTheDefaults call below proves
		// Reset put each one back.
		for (String[] set : new String[][] { { "sigma:", "5" }, { "r:", "20" }, { "b:", "2" },
				{ "Dimension:", "4" }, { "Delay:", "2" }, { "Steps:", "3" } })
			enter(field(set[0]), set[1]);
		AbstractButton reset = button(lorenz, "Reset");
		click(pause);
		waitFor(() -> latest("Lorenz") != null);
		click(reset);
		assertEquals("Continue", pause.getText());
		Thread.sleep(300);
		assertNull(latest("Lorenz"));
		assertEquals(0, pixels(drawn(ap), Color.black));
		startShowsTheDefaults();

		// With the run stopped, Reset has the time series redrawn at once.
		step(10);
		// Marking ts clean and clicking Reset in one event-thread task means only Reset can have
		// made the dirty region non-empty.
		onEdt(() -> {
			RepaintManager.currentManager(ts).markCompletelyClean(ts);
			reset.doClick();
			assertFalse(RepaintManager.currentManager(ts).getDirtyRegion(ts).isEmpty());
		});
	}

	@Test
	public void sigmaRAndBTakeAValueInRangeAndPutBackTheOldTextOtherwise() throws Exception {
		// Each call gives an accepted value, its shown form (the text is parsed as a double, so
		// "5" shows "5.0"), a value out of range, the default to restore, and the integrator step
		// for that coordinate.
		check_parameter("sigma:", "5", "5.0", "20.5", "10", lorenz::new_x);
		check_parameter("r:", "20", "20.0", "50.5", "28", lorenz::new_y);
		check_parameter("b:", "2", "2.0", "5.5", "2.7", lorenz::new_z);
	}

	private void check_parameter(String name, String value, String shown, String out_of_range, String old,
			DoubleSupplier rk_step) throws Exception {
		JTextField f = field(name);
		step(4); // now x, y and z differ, and the series has points
		click(pause);
		enter(f, value);
		assertEquals(shown, f.getText());
		assertEquals("the run stops", "Continue", pause.getText());
		Thread.sleep(100);
		assertNull("the attractor starts again", latest("Lorenz"));
		// Refused text, out of range or not a number, must leave both the field's text and the
		// step's result as they were.
		double taken = rk_step.getAsDouble();
		for (String refused : new String[] { out_of_range, "abc" }) {
			enter(f, refused);
			assertEquals(shown, f.getText());
			assertEquals(taken, rk_step.getAsDouble(), 0);
		}
		enter(f, old);
		// The step's result changes back only because it reads the parameter, which needs x, y and
		// z to differ.
		assertNotEquals("the step uses the value", taken, rk_step.getAsDouble(), 0);
	}

	@Test
	public void dimensionAndDelaySetTheEmbeddingOfTheRebuiltAttractor() throws Exception {
		step(50); // 25 samples: too few for Dimension 7 and Delay 5
		assertEquals(0, pixels(drawn(ra), Color.black));
		// Dimension 3 fits the samples already gathered, so 50 more updates get the rebuilt
		// attractor drawn.
		enter(field("Dimension:"), "3");
		assertEquals("3", field("Dimension:").getText());
		step(50);
		assertTrue(pixels(drawn(ra), Color.black) > 0);

		enter(field("Dimension:"), "7");
		// Changing the embedding blanks the rebuilt panel at once.
		assertEquals(0, pixels(drawn(ra), Color.black));
		enter(field("Delay:"), "2");
		assertEquals("2", field("Delay:").getText());
		step(50);
		assertTrue(pixels(drawn(ra), Color.black) > 0);

		// Both values are refused, so the previous 7 and 2 stay.
		enter(field("Dimension:"), "21");
		enter(field("Delay:"), "0");
		assertEquals("7", field("Dimension:").getText());
		assertEquals("2", field("Delay:").getText());
	}

	@Test
	public void stepsSetsHowFarAheadPredictForecasts() throws Exception {
		JTextField steps = field("Steps:");
		enter(steps, "3");
		assertEquals("3", steps.getText());
		// 101 and a non-number are refused, leaving 3.
		for (String refused : new String[] { "101", "x" }) {
			enter(steps, refused);
			assertEquals("3", steps.getText());
		}
		double[][] run = predict_samples();
		// closer to the value the series takes 3 samples later than to the one 10 samples later
		assertTrue(mean_gap(run[0], run[1], 3) < mean_gap(run[0], run[1], 10));
	}

	@Test
	public void predictForecastsTheSeriesStepsAhead() throws Exception {
		double[][] run = predict_samples();
		// Not null means the Predict series holds at least as many samples as were recorded.
		assertNotNull("a forecast each sample", ts.reconst_pts("Predict", 1, SAMPLES));
		assertTrue(pixels(drawn(ts), Color.red) > 0);
		// closer to the value the series takes 10 samples later than to its value now
		assertTrue(mean_gap(run[0], run[1], 10) < mean_gap(run[0], run[1], 0));
	}

	@Test
	public void viewControlsChangeWhatTheAttractorPanelDraws() throws Exception {
		step(300);
		click(button(ap, "Centre"));
		BufferedImage centred = drawn(ap);
		// Each pair's second button must bring back the centred image pixel for pixel; in the last
		// pair Centre undoes rx-.
		for (String[] turn : new String[][] { { "rx+", "rx-" }, { "ry+", "ry-" }, { "rx-", "Centre" } }) {
			click(button(ap, turn[0]));
			assertFalse(turn[0], same(centred, drawn(ap)));
			click(button(ap, turn[1]));
			assertTrue(turn[1], same(centred, drawn(ap)));
		}
		// After spinning for 11 updates and Stop, Centre must give a different image from the spun
		// one.
		for (String spin : new String[] { "sx+", "sx-", "sy+", "sy-" }) {
			click(button(ap, spin));
			step(11); // the view turns once every 11 points while it spins
			click(button(ap, "Stop"));
			BufferedImage spun = drawn(ap);
			click(button(ap, "Centre"));
			assertFalse(spin, same(spun, drawn(ap)));
		}
		centred = drawn(ap);
		click(button(ap, "Zoom"));
		BufferedImage zoomed = drawn(ap);
		assertFalse(same(centred, zoomed));
		click(button(ap, "Unzoom"));
		assertFalse(same(zoomed, drawn(ap)));
		// Axes toggles: the first click draws green pixels, the second removes them all.
		click(button(ap, "Axes"));
		assertTrue(pixels(drawn(ap), Color.green) > 0);
		click(button(ap, "Axes"));
		assertEquals(0, pixels(drawn(ap), Color.green));
	}

	@Test
	public void timeSeriesZoomChangesWhatThePanelDraws() throws Exception {
		step(600); // 300 samples, more than the panel shows
		for (String name : new String[] { "x+", "x-", "y+", "y-" }) {
			BufferedImage before = drawn(ts);
			AbstractButton zoom = button(ts, name);
			// with the run stopped, the panel is redrawn at once
			onEdt(() -> {
				RepaintManager.currentManager(ts).markCompletelyClean(ts);
				zoom.doClick();
				assertFalse(name, RepaintManager.currentManager(ts).getDirtyRegion(ts).isEmpty());
			});
			assertFalse(name, same(before, drawn(ts)));
		}
	}

	/**
	 * How many forecast and series pairs predict_samples records.
	 */
	private static final int SAMPLES = 200;

	/** Selects Predict once it is ready, then records the forecast and the series at each sample. */
	private double[][] predict_samples() throws Exception {
		ready_to_predict();
		AbstractButton predict = button(lorenz, "Predict");
		assertTrue(predict.isEnabled());
		click(predict); // this starts the run too
		// Predict started the timer; stopping it and sleeping leaves only step() to advance the
		// run.
		lorenz.stop_timer();
		Thread.sleep(200);
		step(4); // the first two forecasts
		double[][] run = new double[2][SAMPLES];
		for (int t = 0; t < SAMPLES; t++) {
			// Two updates per recorded pair, the rate at which this test takes a new sample to
			// appear; row 0 holds forecasts and row 1 the series.
			step(2);
			run[0][t] = latest("Predict")[0];
			run[1][t] = latest("Lorenz")[0];
		}
		return run;
	}

	/**
	 * Mean absolute gap between the forecast at t and the series at t + ahead over the overlapping
	 * pairs; with 200 samples and ahead 10 that is 190 pairs. An ahead of 0 compares each forecast
	 * with the value at its own time.
	 */
	private static double mean_gap(double[] a, double[] b, int ahead) {
		double sum = 0;
		for (int t = 0; t + ahead < a.length; t++)
			sum += Math.abs(a[t] - b[t + ahead]);
		return sum / (a.length - ahead);
	}

	private void ready_to_predict() throws Exception {
		// Up to 300 rounds of 10 updates, stopping as soon as the label reads Ready.
		for (int i = 0; i < 300 && !"Ready".equals(canPredict.getText()); i++)
			step(10);
		assertEquals("Ready", canPredict.getText());
	}

	/**
	 * Dimension 1 with lag 0 gives the latest sample alone, or null when the series is missing or
	 * empty.
	 */
	private double[] latest(String series) {
		return ts.reconst_pts(series, 1, 0);
	}

	private void step(int updates) throws Exception {
		// All updates run in one event-thread task, so no other event-thread work runs between
		// them.
		onEdt(() -> {
			for (int i = 0; i < updates; i++)
				lorenz.update_attractor();
		});
	}

	private static void click(AbstractButton b) throws Exception {
		onEdt(b::doClick);
	}

	private static void enter(JTextField f, String text) throws Exception {
		onEdt(() -> {
			f.setText(text);
			// Fires the field's action listeners as pressing Enter would.
			f.postActionEvent();
		});
	}

	private static void onEdt(Runnable r) throws Exception {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			// Unwraps errors, AssertionError among them, so a failed check inside shows as itself;
			// any other cause is rethrown still wrapped.
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw e;
		}
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 10 ms for up to about 5 s, then asserts once more.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	private static BufferedImage drawn(AttPanel panel) throws Exception {
		return image(panel, panel::paintComponent);
	}

	private static BufferedImage drawn(TSPanel panel) throws Exception {
		return image(panel, panel::paintComponent);
	}

	/** The panel's own drawing, without its buttons. */
	private static BufferedImage image(JComponent panel, Consumer<Graphics> paint) throws Exception {
		// Only paintComponent runs, so child buttons are left out; the clip covers the whole
		// image.
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics g = img.getGraphics();
			g.setClip(0, 0, img.getWidth(), img.getHeight());
			paint.accept(g);
			g.dispose();
		});
		return img;
	}

	private static int pixels(BufferedImage img, Color colour) {
		int n = 0;
		// TYPE_INT_RGB reads back with full alpha, as Color.getRGB gives, so exact equality counts
		// matches.
		for (int rgb : pixels(img))
			if (rgb == colour.getRGB())
				n++;
		return n;
	}

	private static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		// Images of different sizes give arrays of different lengths and so compare unequal.
		return Arrays.equals(pixels(a), pixels(b));
	}

	/**
	 * Depth-first in component order; a match that is itself a Container is searched as well.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/**
	 * The first button in all()'s order whose text matches exactly; none fails the test.
	 */
	private static AbstractButton button(Container root, String text) {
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

	/**
	 * A component after the label that is not a JTextField throws ClassCastException.
	 */
	private JTextField field(String label) {
		Component[] cs = controls.getComponents();
		for (int i = 0; i < cs.length - 1; i++)
			if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText()))
				return (JTextField) cs[i + 1];
		throw new AssertionError("no field " + label);
	}
}
