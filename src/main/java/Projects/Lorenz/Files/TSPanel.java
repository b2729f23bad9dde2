/*
 * Plots several named numeric series as coloured line traces, drawing each frame into a fixed
 * 1000x1000 off-screen image that is then copied to the screen. Callers create series with
 * newseries and feed values with add_point, which repaints after each value. paintComponent shows
 * the latest plot_wid samples of each series and shifts each trace by how many points ahead it is
 * declared to be. maxpt is shared state: it records the furthest series end so far, and each new
 * series takes it as its start offset. reconst_pts builds a lagged vector from a series' newest
 * values, and four buttons zoom the value range and visible width.
 */
package Projects.Lorenz.Files;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

//*********************************************************************************************************************************

public class TSPanel extends JPanel {

  /**
   * Swing double buffering is switched off; frames are composed in the panel's own image and drawn
   * in one call.
   */
  public TSPanel() {
	  initComponents();
	  buffer = new BufferedImage(1000,1000,BufferedImage.TYPE_INT_RGB);
	  osg = buffer.createGraphics();
	  osg.setColor(Color.lightGray);
      this.setDoubleBuffered(false);
      osg.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
  }

  /**
   * Drops every series, so later add_point calls need newseries again.
   */
  public void reset() {
	seriesList.clear();
	maxpt = 0;
	repaint();
  }
  
  /**
   * Keeps the series but empties them, setting each start offset and maxpt back to 0; unlike
   * clear(name), it does not repaint.
   */
  public void clear() {
	  for (Iterator i = seriesList.iterator(); i.hasNext() ;) {
	    OneSeries s = (OneSeries)i.next();
	    s.clear();
	  }
	maxpt = 0;
  }

  public void clear(String name) {
	  OneSeries s = findseries(name);
	  if (s == null) return;
	  s.clear();    	  
	  repaint();
  }

  /**
   * Clears the named series' data before changing its shift, so old points are not drawn under the
   * new offset.
   */
  public void set_steps_ahead(String name, int steps) {
	  OneSeries s = findseries(name);
	  if (s == null) return;
	  s.clear();
	  s.set_points_ahead(steps);
  }
  
  /**
   * Returns 0 when there are no series or none has a positive count ahead.
   */
  public int find_maxahead() {
	int max = 0;
	for (Iterator i = seriesList.iterator(); i.hasNext() ;) {
	  OneSeries s = (OneSeries)i.next();
	  if (s.get_points_ahead() > max) max = s.get_points_ahead();
	}
    return max;
  }

  public void setcolour(String name, Color col) {
	OneSeries s = findseries(name);  	
	if (s == null) return;
	s.setcolour(col);
  }
  
  public void newseries(String name) {
	OneSeries s = new OneSeries(name);
	seriesList.add(s);
  }

  public void newseries(String name, int pointsahead) {
	OneSeries s = new OneSeries(name, pointsahead);
	seriesList.add(s);
  }
  
  /**
   * The name must already exist: findseries returns null otherwise, and reading s.pts then throws
   * NullPointerException.
   */
  public void add_point(String name, double x) {
    Double p = new Double(x);
  	OneSeries s = findseries(name);  	
    ArrayList pts = s.pts;
    pts.add(p);
    // maxpt tracks the largest start plus size over all series; series created later start at this
    // offset.
    if (s.start + pts.size() > maxpt) maxpt = s.start + pts.size();
	repaint();
  }

  public OneSeries findseries(String name) {
    for (Iterator i = seriesList.iterator(); i.hasNext() ;) {
      OneSeries s = (OneSeries)i.next();
      if (s.name.equals(name)) return s;
    }
    return null;
  }

  //**********************************************************************
  //* Reconstruct empirical points
  //* Points are x(t), x(t+T), x(t+2T),...x(t+(n-1)T)
  //**********************************************************************
  double[] reconst_pts(String name, int n, int lag) {

    OneSeries s = findseries(name);  	
    if (s == null) return null;
    int last_p = s.size() - 1;
    // Needs at least lag*n+2 values, so the oldest index last_p-(n-1)*lag stays at or above lag+1.
    if (last_p < lag * n + 1)  return null;

    double[] pts = new double[n];
    // x(t+k\tau) is stored as pts[k]
    for (int k=0; k<n; k++) {
      // The newest value goes last; for n=3, lag=2 and 10 values, last_p=9 and pts holds get(5),
      // get(7), get(9).
      pts[k] = s.get(last_p - (n-k-1) * lag);
    }
    return pts;
  }

  public void paintComponent(Graphics g) {
    // Scales to the clip rectangle, not the panel size; anything past 1000 pixels falls outside
    // the buffer.
    Rectangle r = g.getClipBounds();
    int width = (int)r.getWidth();
    int height = (int)r.getHeight();

    osg.setColor(Color.lightGray);
    osg.fillRect(0,0,buffer.getWidth(),buffer.getHeight());

    int maxahead = find_maxahead();
    for (Iterator j = seriesList.iterator(); j.hasNext() ;) {
      OneSeries srs = (OneSeries)j.next();
      osg.setColor(srs.col);
      // With plot_wid 200, maxahead 5 and 300 values starting at 0, a series 0 ahead gets start
      // 104 and x values up to 194, while one 5 ahead gets start 99 and reaches 199.
      int start = maxahead - srs.pts_ahead + srs.size() - plot_wid - 1;
      for (int i=start; i<srs.start + srs.size()-2; i++) {
        // Skips global indices before this series began.
        if (i - srs.start < 0) continue;
        double y1 = srs.get(i - srs.start);
        double y2 = srs.get(i+1 - srs.start);
        double x1 = i - start;
        double x2 = i+1 - start;
        // Horizontal range is 0..plot_wid samples; vertical range is min_scr..max_scr, both passed
        // with the clip size to Lorenz.scr_pos.
        int xscr1 = Lorenz.scr_pos(x1, width,  0.0, plot_wid);
        int xscr2 = Lorenz.scr_pos(x2, width,  0.0, plot_wid);
        int yscr1 = Lorenz.scr_pos(y1, height, min_scr, max_scr);
        int yscr2 = Lorenz.scr_pos(y2, height, min_scr, max_scr);
        osg.drawLine(xscr1, yscr1, xscr2, yscr2);
      }
    }
    g.drawImage(buffer, 0, 0, this);
  }

  /**
   * Lays out one transparent GridBag panel holding four small zoom buttons, each forwarding its
   * click to the matching handler below.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // JFormDesigner - Component initialization - DO NOT MODIFY//GEN-BEGIN:initComponents
    MainPanel = new JPanel();
    zx = new JButton();
    uzx = new JButton();
    zy = new JButton();
    uzy = new JButton();

    //======== this ========
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    //======== MainPanel ========
    {
      MainPanel.setLayout(new GridBagLayout());
      MainPanel.setOpaque(false);

      //---- zx ----
      zx.setFont(new Font("Dialog", Font.PLAIN, 8));
      zx.setText("x+");
      zx.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          zxActionPerformed(e);
        }
      });
      MainPanel.add(zx, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));

      //---- uzx ----
      uzx.setFont(new Font("Dialog", Font.PLAIN, 8));
      uzx.setText("x-");
      uzx.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          uzxActionPerformed(e);
        }
      });
      MainPanel.add(uzx, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));

      //---- zy ----
      zy.setFont(new Font("Dialog", Font.PLAIN, 8));
      zy.setText("y+");
      zy.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          zyActionPerformed(e);
        }
      });
      MainPanel.add(zy, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));

      //---- uzy ----
      uzy.setFont(new Font("Dialog", Font.PLAIN, 8));
      uzy.setText("y-");
      uzy.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          uzyActionPerformed(e);
        }
      });
      MainPanel.add(uzy, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0,
        GridBagConstraints.NORTH, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));

    }
    add(MainPanel);
    // JFormDesigner - End of component initialization//GEN-END:initComponents
  }

  private void uzyActionPerformed(ActionEvent e) {//GEN-FIRST:event_uzyActionPerformed
    // Multiplying both bounds widens the shown value range, -20..20 becoming -24..24, so traces
    // look flatter.
    min_scr *= 1.2;
    max_scr *= 1.2;
    repaint();
  }//GEN-LAST:event_uzyActionPerformed

  private void zyActionPerformed(ActionEvent e) {//GEN-FIRST:event_zyActionPerformed
    min_scr /= 1.2;
    max_scr /= 1.2;
    repaint();
  }//GEN-LAST:event_zyActionPerformed

  private void uzxActionPerformed(ActionEvent e) {//GEN-FIRST:event_uzxActionPerformed
    // Shows 20 percent more samples, 200 becoming 240.
    plot_wid = (int)(plot_wid * 1.2);
    repaint();
  }//GEN-LAST:event_uzxActionPerformed

  private void zxActionPerformed(ActionEvent e) {//GEN-FIRST:event_zxActionPerformed
    // Narrows only while above 100, so the width never drops below 84; 200 becomes 166.
    if (plot_wid > 100) plot_wid = (int)(plot_wid / 1.2);
    repaint();
  }//GEN-LAST:event_zxActionPerformed


  /**
   * Holds OneSeries objects, searched by name in insertion order, so the first of duplicate names
   * wins.
   */
  private ArrayList seriesList = new ArrayList();
  private int maxpt = 0;

  private double min_scr = -20;
  private double max_scr = +20;
  /**
   * Number of samples spanning the panel's width.
   */
  private int plot_wid = 200;
  private JPanel MainPanel;
  private JButton zx;
  private JButton uzx;
  private JButton zy;
  private JButton uzy;
  // JFormDesigner - End of variables declaration//GEN-END:variables

  private Graphics2D osg;

  private BufferedImage buffer;
  //********************************************************************
  private class OneSeries {

	/**
	 * Each series starts at the current maxpt, placing its first value after the furthest data
	 * seen so far.
	 */
	public OneSeries(String nm) {
	  name = nm;
	  start = maxpt;
	  pts_ahead = 0;
	}

	public OneSeries(String nm, int pts_ahead) {
	  name = nm;
	  this.pts_ahead = pts_ahead;
	  start = maxpt;
	}

	public void set_points_ahead(int pts_ahead) {
	  this.pts_ahead = pts_ahead;
	}

	public int get_points_ahead() {
	  return pts_ahead;
	}

	public int size() {
	  return pts.size();
	}

	/**
	 * Resets the start offset to 0 as well as dropping the values.
	 */
	public void clear() {
	  start = 0;
	  pts.clear();
	}

	public double get(int n) {
	  return ((Double)pts.get(n)).doubleValue();
	}

	public void setcolour(Color col) {
	  this.col = col;
	}

	private Color col = Color.blue;
	private String name;
	/**
	 * Global sample index of this series' first stored value; paintComponent subtracts it when
	 * indexing pts.
	 */
	private int start;                    // starting point
	/**
	 * How far this series runs ahead of the others; paintComponent shifts its trace right by this
	 * amount relative to the largest such value.
	 */
	private int pts_ahead = 0;
	private ArrayList pts = new ArrayList(10000);
  }

  //*******************************************************************************************************************************
}
