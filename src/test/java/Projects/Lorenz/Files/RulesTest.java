/*
 * Checks the numeric rules under the applet directly, with no frame: one integrator step per
 * coordinate, the screen and coordinate mappings, the delay embedding of a series, and when and
 * how well the rebuilt attractor forecasts. lorenz_rk4 is an independent reference that LorenzTest
 * uses to follow a clicked trajectory.
 */
package Projects.Lorenz.Files;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules that the applet's jobs rest on. */
public class RulesTest {
	@Test
	public void rungeKuttaStepFollowsTheLorenzEquations() {
		Lorenz lorenz = new Lorenz(); // starts at x = y = z = 10 with sigma 10, r 28, b 8/3
		// (float) 8 / 3 is the float quotient, not the double 8.0 / 3.
		double dt = 0.001, b = (float) 8 / 3;
		// Each coordinate's step, with the other two held, against the exact solution of its equation.
		assertEquals(10, lorenz.new_x(), 1e-12);
		// With x = z = 10 held, dy/dt = 280 - y - 100 = 180 - y, whose exact solution after dt is
		// this.
		assertEquals(180 + (10 - 180) * Math.exp(-dt), lorenz.new_y(), 1e-9);
		// dz/dt = xy - bz = 100 - bz decays towards 100 / b.
		assertEquals(100 / b + (10 - 100 / b) * Math.exp(-b * dt), lorenz.new_z(), 1e-9);
		lorenz.stop_timer();
	}

	@Test
	public void scrPosAndCoOrdPosAreInverses() {
		// 600 pixels span -50..50, 1/6 unit per pixel.
		for (int pixel = 0; pixel < 600; pixel++) // (int) truncates, so rounding may cost a pixel
			assertEquals(pixel, Lorenz.scr_pos(Lorenz.co_ord_pos(pixel, 600, -50, 50), 600, -50, 50), 1);
		assertEquals(-20.0, Lorenz.co_ord_pos(Lorenz.scr_pos(-20.0, 600, -50, 50), 600, -50, 50), 100.0 / 600);
	}

	@Test
	public void reconstPtsEmbedsTheLatestSamples() {
		TSPanel ts = new TSPanel();
		ts.newseries("s");
		for (int t = 0; t < 7; t++)
			ts.add_point("s", t);
		assertNull("too short", ts.reconst_pts("s", 3, 2));
		ts.add_point("s", 7);
		// Eight samples 0..7, dimension 3 and lag 2 give the samples 4 and 2 back and the latest,
		// oldest first.
		assertArrayEquals(new double[] { 3, 5, 7 }, ts.reconst_pts("s", 3, 2), 0);
		assertNull("no such series", ts.reconst_pts("t", 3, 2));
	}

	@Test
	public void canPredYetWaitsForEnoughPoints() {
		AttPanel ra = new AttPanel(3);
		for (int i = 0; i < 509; i++)
			ra.new_points(new double[] { i, i, i });
		assertFalse(ra.can_pred_yet(3, 2, 4));
		ra.new_points(new double[] { 0, 0, 0 });
		assertTrue(ra.can_pred_yet(3, 2, 4));
	}

	@Test
	public void predPtForecastsAKnownFuture() {
		AttPanel ra = new AttPanel(3);
		double[] s = new double[700];
		for (int t = 0; t < s.length; t++)
			s[t] = 20 * Math.sin(t * 2 * Math.PI / 47) + 5 * Math.sin(t * 2 * Math.PI / 13);
		for (int t = 4; t < s.length - 5; t++)
			ra.new_points(new double[] { s[t - 4], s[t - 2], s[t] });
		// The last point added ends at this sample, so 5 ahead is s[699].
		int latest = s.length - 6;
		assertEquals(s[latest + 5], ra.pred_pt(3, 2, 5), 0.5);
	}

	/** The Lorenz equations, integrated by the classical Runge-Kutta method: the test's own reference. */
	static double[] lorenz_rk4(double[] s, double sig, double r, double b, int steps) {
		double dt = 0.001;
		for (int i = 0; i < steps; i++) {
			// Slopes at the start, twice at the midpoint and at the end; weights 1, 2, 2, 1 over
			// 6.
			double[] k1 = slope(s, sig, r, b, s, 0), k2 = slope(s, sig, r, b, k1, dt / 2),
					k3 = slope(s, sig, r, b, k2, dt / 2), k4 = slope(s, sig, r, b, k3, dt);
			double[] next = new double[3];
			for (int j = 0; j < 3; j++)
				next[j] = s[j] + dt * (k1[j] + 2 * k2[j] + 2 * k3[j] + k4[j]) / 6;
			s = next;
		}
		return s;
	}

	private static double[] slope(double[] s, double sig, double r, double b, double[] k, double h) {
		double x = s[0] + h * k[0], y = s[1] + h * k[1], z = s[2] + h * k[2];
		return new double[] { sig * (y - x), r * x - y - x * z, x * y - b * z };
	}
}
