/*
 * Keeps a growing list of points and draws them as connected black segments into a 1000 by 1000
 * off-screen image, which paintComponent copies to the panel. Each point is projected to two
 * dimensions by get_xco and get_yco using the view angles scrtheta and scrphi, then scaled by
 * Lorenz.scr_pos using the current screen range. Adding a point normally draws just one new
 * segment, but any change of view clears the image and redraws every stored segment through
 * repaint_all. The buttons built in initComponents rotate, zoom, toggle axes or set an auto-spin
 * that update_attractor applies as points arrive. pred_pt uses the same stored points for a
 * nearest-neighbour prediction once can_pred_yet reports enough history.
 */
package Projects.Lorenz.Files;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

/** A panel for displaying and drawing attractors. 
 *
 */
public class AttPanel extends JPanel{

    /** Creates new form AttPanel */
    public AttPanel() {
        attdim=3;
        // main_init runs initComponents first, so the buttons and the back buffer both exist
        // before any point can be plotted.
        main_init();
    }
    
    /** Creates new form AttPanel */
    public AttPanel(int dimension) {
        attdim=dimension;
        main_init();
    }
    
    public void change_dim(int dimension){
        attdim=dimension;
        // Changing the dimension also discards every stored point through reset_attractor and
        // repaints the empty view.
        reset_attractor();
    }
    
    /** Double buffer images for speed
     */   
    private void main_init(){
        initComponents();
        // The back buffer has a fixed size whatever the panel size, and the panel shows only this
        // area, drawn from its top-left corner.
        buffer = new BufferedImage(1000,1000,BufferedImage.TYPE_INT_RGB);
        osg = buffer.createGraphics();
        osg.setColor(Color.lightGray);
        // With Swing's own double buffering off, the only buffering is this image, which
        // paintComponent copies whole.
        setDoubleBuffered(false);
        // Start from the same light grey background that repaint_all and reset_attractor clear to.
        osg.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
    } 
    
    public void paintComponent(Graphics g){
        if (buffer==null || g==null)
            return;
        // All drawing has already happened in osg, so painting never recomputes the projection and
        // only copies the image.
        g.drawImage(buffer,0,0,this);
    }
    
    /** Plot a new point in attractor space
     */
    public void new_points(double the_x,double the_y, double the_z){
        // Each entry in points is one array per point, indexed by coordinate, which is the layout
        // get_pt reads.
        double temp[] = new double[3];
        temp[0]=the_x;temp[1]=the_y;temp[2]=the_z;
        points.add(temp);
        update_attractor();
    }
    
    /** Plot a new point of matching dimension in attractor space
     */
    public void new_points(double the_points[]){
        // The caller's array is stored itself, so later changes to it alter the plotted history.
        // draw_line and get_yco read indices 0 to 2, so it needs at least three entries.
        points.add(the_points);
        update_attractor();
    }
    
    /** Redraw after a new point (possibly with some rotation - depending on the autospin)
     */
    private void update_attractor(){
         int num_pts;
         num_pts=points.size();
         // rot_count counts calls. Once it passes 10 and either spin speed is non-zero, the view
         // turns by thetasp and phisp degrees and everything is redrawn, so with spin on a full
         // redraw happens every 11th point.
         rot_count++;
         if ((rot_count > 10) && (thetasp!=0 || phisp!=0)){
            rot_count=0;
            scrtheta+=thetasp;
            scrphi+=phisp;
            // A single wrap step is enough because the spin buttons keep each speed between -10
            // and 10. For example, 355 plus 10 gives 365, which becomes 5, and a value of exactly
            // 360 is kept.
            if (scrtheta>360)scrtheta-=360;
            if (scrphi>360)scrphi-=360;
            if (scrtheta<0)scrtheta+=360;
            if (scrphi<0)scrphi+=360;
            repaint_all();
        } else if (num_pts > 2){
            double temp1[]=(double[])points.get(num_pts-1);//latest point
            double temp2[]=(double[])points.get(num_pts-2);//previous point
            att_line(temp1,temp2);
            if(axes)
                paint_axes();
            repaint();
         }
    }
    
    /** Used after rotation has caused a change of view - points must be redrawn
     */
    private void repaint_all(){
        // Nothing is drawn before the back buffer exists.
        if (osg==null)return;
        osg.setColor(Color.lightGray);
        osg.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        // Segments are drawn for index pairs (i, i+1) with i up to size()-3. With 5 points that is
        // pairs 0-1, 1-2 and 2-3.
        for (int i=0; i <points.size()-2; i++){
            double temp1[]=(double[])points.get(i);
            double temp2[]=(double[])points.get(i+1);
            att_line(temp1,temp2);
        }
        // Axes are drawn after the attractor so they appear on top of it.
        if (axes)
            paint_axes();
        repaint();
    }
    
    /** True if we have enough points to go ahead
     */
    public boolean can_pred_yet(int emb_dim, int lag, int horizon){
        // The threshold is MIN_PRED_PTS plus emb_dim*lag plus horizon. With emb_dim 3, lag 2 and
        // horizon 5 that is 500 + 6 + 5 = 511 points.
        if (points.size() < MIN_PRED_PTS+emb_dim*lag+horizon) 
            return false; //not enough points
        else
            return true;
    }
    
    private void att_line(double pt1[],double pt2[]){
        // Attractor segments are black, while paint_axes calls draw_line with green.
        draw_line(pt1,pt2,Color.black);
    }
    
    /** Draws a line with 3D coordinates pt1 and pt2
     */
    private void draw_line(double pt1[],double pt2[],Color col){
        int maxx,maxy;
        // The size passed to Lorenz.scr_pos is the panel's current width and height, not the
        // buffer's, so a resize followed by repaint_all changes the scaling.
        maxx=getWidth(); maxy=getHeight();
        //TODO Work out the angles somewhere else and pass them in as variables
        double temp1x,temp1y,temp2x,temp2y;
        // Both ends are projected with the same current angles, so a segment always matches the
        // view of the whole picture at that moment.
        temp1x=get_xco(pt1,scrtheta,scrphi); temp1y=get_yco(pt1,scrtheta,scrphi);
        temp2x=get_xco(pt2,scrtheta,scrphi); temp2y=get_yco(pt2,scrtheta,scrphi);
        int x1,x2,y1,y2;
        // x values are scaled against scrminx..scrmaxx and y values against scrminy..scrmaxy,
        // which zoom and unzoom change.
        x1=Lorenz.scr_pos(temp1x,maxx,scrminx,scrmaxx);
        x2=Lorenz.scr_pos(temp2x,maxx,scrminx,scrmaxx);
        y1=Lorenz.scr_pos(temp1y,maxy,scrminy,scrmaxy);
        y2=Lorenz.scr_pos(temp2y,maxy,scrminy,scrmaxy);
        // The colour stays set on osg afterwards, so each later fill sets its own colour first.
        osg.setColor(col);
        osg.drawLine(x1,y1,x2,y2);
    }
    
    private void paint_axes(){
        // Each axis runs from -AXIS to +AXIS through the origin and is projected exactly like
        // attractor points, so it turns with the view.
        double zaxis1[]=new double[3];
        double zaxis2[]=new double[3];
        zaxis1[0]=0;zaxis1[1]=0;zaxis1[2]=AXIS;
        zaxis2[0]=0;zaxis2[1]=0;zaxis2[2]=-AXIS;
        draw_line(zaxis1,zaxis2,Color.green);
        double xaxis1[]=new double[3];
        double xaxis2[]=new double[3];
        xaxis1[0]=AXIS;xaxis1[1]=0;xaxis1[2]=0;
        xaxis2[0]=-AXIS;xaxis2[1]=0;xaxis2[2]=0;
        draw_line(xaxis1,xaxis2,Color.green);
        double yaxis1[]=new double[3];
        double yaxis2[]=new double[3];
        yaxis1[0]=0;yaxis1[1]=AXIS;yaxis1[2]=0;
        yaxis2[0]=0;yaxis2[1]=-AXIS;yaxis2[2]=0;
        draw_line(yaxis1,yaxis2,Color.green);        
    }
    
    /** Screen y-coordinate of the most recent point
     */
    public double latest_point(){
        // Returns the projected vertical value in attractor units, before pixel scaling. With an
        // empty list, get(-1) throws IndexOutOfBoundsException.
        int num_pts=points.size();
        return get_yco((double[])points.get(num_pts-1),scrtheta,scrphi);
    }
    
    /** Work out x-coordinate using screen angles theta and phi.
     * New Z = Z*cos(theta)-Y*sin(theta)
     * New Y = Z*sin(theta)+Y*cos(theta)
     * X-coordinate then:
     * X = New Z*sin(phi) + X*cos(phi)
     */
    private static double get_xco(double point[], double theta, double phi){
        // For example, point (1, 0, 2) with theta 0 and phi 90 gives Znew = 2 and a result of
        // about 2*1 + 1*0 = 2, so a quarter turn of phi shows z horizontally.
        double thetarad = Math.toRadians(theta);
        double phirad = Math.toRadians(phi);
        double x=point[0];double y=point[1]; double z=point[2];
        // Rotation about the x axis by theta, which is the same rotation get_yco applies to obtain
        // its y value.
        double Znew = z*Math.cos(thetarad)-y*Math.sin(thetarad);
        return Znew*Math.sin(phirad)+x*Math.cos(phirad);
    }
    
    /** Work out y-coordinate using screen angle theta
     */
    private static double get_yco(double point[], double theta, double phi){
        double thetarad = Math.toRadians(theta);
        double y=point[1]; double z=point[2];
        // phi is ignored, so turning phi moves points only horizontally. For example, point (0, 1,
        // 0) gives 1 at theta 0 and about 0 at theta 90.
        return z*Math.sin(thetarad)+y*Math.cos(thetarad);
    }
    
    public void reset_attractor(){
        // The list is cleared before repaint_all, so the redraw shows only the background and, if
        // enabled, the axes.
        points.clear();
        osg.setColor(Color.lightGray);
        osg.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        repaint_all();
    }
    
    public int Xdim(){
        // Panel size in pixels, which can differ from the fixed back buffer size.
        return getWidth();
    }
    
    public int Ydim(){
        return getHeight();
    }
    
    public double getscrmaxx(){
        // These report the current range, which has already been scaled by any zoom or unzoom
        // presses.
        return scrmaxx;
    }
    public double getscrmaxy(){
        return scrmaxy;
    }
    public double getscrminx(){
        return scrminx;
    }
    public double getscrminy(){
        return scrminy;
    }
    
    public void reset_all(){
        // Restores the default range of -50 to 50, zeroes the angles and spin speeds, and clears
        // the points. The axes flag and eps keep their values.
        scrmaxx=MAX_X;scrmaxy=MAX_Y;scrminx=MIN_X;scrminy=MIN_Y;
        scrtheta=0;scrphi=0;thetasp=0;phisp=0;
        points.clear();
        repaint_all();
    }

    /** Find prediction for specified embedding dimension/horizon.
     * Database points whose coordinates 0->emb_dim-1 all lie within eps of
     * the latest point's are collected, and the values horizon steps after
     * them are averaged. eps grows by a factor 1.2 until at least one point
     * is found, and shrinks by 0.7 when more than MAX_BALL_PTS are found.
     */
    public double pred_pt(int emb_dim, int lag, int horizon){
        
        // The newest point is the one whose neighbours are sought, so the list must not be empty.
        int latest = points.size() - 1;
        double pred = 0;
        int num = 0; 
        
        // The whole search repeats with eps 1.2 times larger until a neighbour is found. eps is a
        // field, so the final radius carries into the next call.
        while (num == 0) {
            // Search at most the last MAX_PRED_PTS points
            int interval = latest - MAX_PRED_PTS;
            // Search at most the last MAX_PRED_PTS points.
            if (interval < 0) interval = 0;
            // Candidates stop horizon points before the latest, so i+horizon stays inside the
            // list. For example, latest 999 and horizon 5 search i from 0 to 993.
            for (int i=interval; i<latest-horizon; i++) {
                int j=0;
                while (j < emb_dim && !(Math.abs(get_pt(i,j)-get_pt(latest,j))>eps)) j++;
                if (emb_dim==j){
                    num += 1; 
                    // The predicted quantity is coordinate emb_dim-1 of the point horizon steps
                    // after each neighbour.
                    pred += get_pt(i+horizon,emb_dim-1);
                }
            }
            // Expand the sphere for the next pass
            eps *= 1.2;
        }
        // The growth by 1.2 also runs on the successful pass, so this shrink gives a net factor of
        // 0.84. For example, eps 0.1 becomes 0.084.
        if (num>MAX_BALL_PTS) eps *= 0.7;
        // num is at least 1 here because the loop exits only after finding a neighbour.
        return pred/num;
    }

    /** For simplicity the coordinate values are stored as a double[] array
     * in a list. This function returns the value of a coordinate for a given
     * point.
     */
    private double get_pt(int which_point, int which_dim){
        // The list is untyped, so each entry is cast back to double[]. An index outside the list
        // or array throws.
        double temp[] = (double[])points.get(which_point);
        return temp[which_dim];
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        // Builds a transparent inner panel holding thirteen buttons in a GridBagLayout and
        // registers a resize listener on this panel.
        jPanel1 = new javax.swing.JPanel();
        rxp = new javax.swing.JButton();
        rxm = new javax.swing.JButton();
        ryp = new javax.swing.JButton();
        rym = new javax.swing.JButton();
        centre = new javax.swing.JButton();
        sxp = new javax.swing.JButton();
        sxm = new javax.swing.JButton();
        syp = new javax.swing.JButton();
        sym = new javax.swing.JButton();
        stop = new javax.swing.JButton();
        unzoom = new javax.swing.JButton();
        zoom = new javax.swing.JButton();
        Axes = new javax.swing.JButton();

        // jPanel1 is the only child, so the buttons overlay the area where paintComponent draws
        // the buffer.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));

        setDebugGraphicsOptions(javax.swing.DebugGraphics.NONE_OPTION);
        setBackground(java.awt.Color.lightGray);
        // A resize triggers repaint_all, which reprojects all points to the new panel size.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jPanel1.setLayout(new java.awt.GridBagLayout());

        // Non-opaque, so the attractor image painted behind it stays visible between the buttons.
        jPanel1.setOpaque(false);
        rxp.setFont(new java.awt.Font("Dialog", 0, 8));
        rxp.setText("rx+");
        rxp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rxpActionPerformed(evt);
            }
        });

        // The four rotation buttons have no grid position, so they are placed one after another
        // along the top row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(rxp, gridBagConstraints);

        rxm.setFont(new java.awt.Font("Dialog", 0, 8));
        rxm.setText("rx-");
        rxm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rxmActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(rxm, gridBagConstraints);

        ryp.setFont(new java.awt.Font("Dialog", 0, 8));
        ryp.setText("ry+");
        ryp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rypActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(ryp, gridBagConstraints);

        rym.setFont(new java.awt.Font("Dialog", 0, 8));
        rym.setText("ry-");
        rym.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rymActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(rym, gridBagConstraints);

        centre.setFont(new java.awt.Font("Dialog", 0, 8));
        centre.setText("Centre");
        centre.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                centreActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        // Weight 100 against the others' 1 gives Centre most of the spare space, pushing it to the
        // top-right corner.
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        jPanel1.add(centre, gridBagConstraints);

        sxp.setFont(new java.awt.Font("Dialog", 0, 8));
        sxp.setText("sx+");
        sxp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sxpActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        // The spin buttons occupy row 4, columns 0 to 3, along the bottom-left, with Stop at
        // column 4 in the corner.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(sxp, gridBagConstraints);

        sxm.setFont(new java.awt.Font("Dialog", 0, 8));
        sxm.setText("sx-");
        sxm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sxmActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(sxm, gridBagConstraints);

        syp.setFont(new java.awt.Font("Dialog", 0, 8));
        syp.setText("sy+");
        syp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sypActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(syp, gridBagConstraints);

        sym.setFont(new java.awt.Font("Dialog", 0, 8));
        sym.setText("sy-");
        sym.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                symActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(sym, gridBagConstraints);

        stop.setFont(new java.awt.Font("Dialog", 0, 8));
        stop.setText("Stop");
        stop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        jPanel1.add(stop, gridBagConstraints);

        unzoom.setFont(new java.awt.Font("Dialog", 0, 8));
        unzoom.setText("Unzoom");
        unzoom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unzoomActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        // Column 4 stacks Zoom in row 1, Unzoom in row 2 and Axes in row 3 down the right edge.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(unzoom, gridBagConstraints);

        // Zoom and Axes copy Unzoom's sizes so the right-hand column has buttons of equal width.
        zoom.setPreferredSize(unzoom.getPreferredSize());
        zoom.setFont(new java.awt.Font("Dialog", 0, 8));
        zoom.setText("Zoom");
        zoom.setMinimumSize(unzoom.getMinimumSize());
        zoom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(zoom, gridBagConstraints);

        Axes.setPreferredSize(unzoom.getPreferredSize());
        Axes.setMaximumSize(unzoom.getMaximumSize());
        Axes.setFont(new java.awt.Font("Dialog", 0, 8));
        Axes.setText("Axes");
        Axes.setMinimumSize(unzoom.getMinimumSize());
        Axes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AxesActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(Axes, gridBagConstraints);

        add(jPanel1);

    }//GEN-END:initComponents
    
    private void sxpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sxpActionPerformed
        // Each press adds one degree per spin step while the speed is below MAX_SPIN/2, so the
        // speed stays within -10 to 10.
        if (thetasp < MAX_SPIN/2){
            thetasp+=1;
        }
    }//GEN-LAST:event_sxpActionPerformed
    
    private void sxmActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sxmActionPerformed
        // Mirror of sxp, lowering the theta spin speed down to a minimum of -10.
        if (thetasp > -MAX_SPIN/2){
            thetasp-=1;
        }
    }//GEN-LAST:event_sxmActionPerformed
    
    private void sypActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sypActionPerformed
        // Same limits as the theta spin, applied to the phi spin speed.
        if (phisp < MAX_SPIN/2){
            phisp+=1;
        }
    }//GEN-LAST:event_sypActionPerformed
    
    private void symActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_symActionPerformed
        if (phisp > -MAX_SPIN/2){
            phisp-=1;
        }
    }//GEN-LAST:event_symActionPerformed
    
    private void stopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stopActionPerformed
        // Stops turning but keeps the current angles, so the view stays where the spin left it.
        thetasp=0;phisp=0;
        repaint_all();
    }//GEN-LAST:event_stopActionPerformed
    
    private void unzoomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unzoomActionPerformed
        // Widening the range shrinks the picture. For example, -50..50 becomes -60..60.
        scrmaxx*=1.2;scrmaxy*=1.2;scrminx*=1.2;scrminy*=1.2;
        repaint_all();
    }//GEN-LAST:event_unzoomActionPerformed
    
    private void zoomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomActionPerformed
        // Narrowing the range enlarges the picture. For example, -50..50 becomes about
        // -41.7..41.7.
        scrmaxx/=1.2;scrminx/=1.2;scrmaxy/=1.2;scrminy/=1.2;
        repaint_all();
    }//GEN-LAST:event_zoomActionPerformed
    
    private void centreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_centreActionPerformed
        // Only the angles are reset, so a non-zero spin speed starts turning the view again as new
        // points arrive.
        scrtheta=0;scrphi=0;
        repaint_all();
    }//GEN-LAST:event_centreActionPerformed
    
    private void rymActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rymActionPerformed
        // Steps phi down by PHI_INC degrees and wraps below zero. For example, 5 becomes -5 and
        // then 355.
        scrphi-=PHI_INC;
        if (scrphi<0) scrphi+=360;
        repaint_all();
    }//GEN-LAST:event_rymActionPerformed
    
    private void rypActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rypActionPerformed
        scrphi+=PHI_INC;
        // This wrap uses >= 360, unlike update_attractor's > 360, so a button press never leaves
        // exactly 360.
        if (scrphi>=360) scrphi-=360;
        repaint_all();
    }//GEN-LAST:event_rypActionPerformed
    
    private void rxmActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rxmActionPerformed
        // Same wrapping as the phi buttons, applied to theta.
        scrtheta-=THETA_INC;
        if (scrtheta<0) scrtheta+=360;
        repaint_all();
    }//GEN-LAST:event_rxmActionPerformed
    
    private void rxpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rxpActionPerformed
        scrtheta+=THETA_INC;
        if (scrtheta>=360) scrtheta-=360;
        repaint_all();
    }//GEN-LAST:event_rxpActionPerformed
    
    private void AxesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AxesActionPerformed
        // Flips the flag and redraws, so the axes appear or vanish at once rather than with the
        // next point.
        if(axes)
            axes=false;
        else
            axes=true;
        repaint_all();
    }//GEN-LAST:event_AxesActionPerformed
    
    final void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // Redrawing on resize keeps the picture scaled to the panel's new width and height.
        repaint_all();
    }//GEN-LAST:event_formComponentResized
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton Axes;
    private javax.swing.JButton centre;
    private javax.swing.JButton rxm;
    private javax.swing.JButton rxp;
    private javax.swing.JButton rym;
    private javax.swing.JButton ryp;
    private javax.swing.JButton stop;
    private javax.swing.JButton sxm;
    private javax.swing.JButton sxp;
    private javax.swing.JButton sym;
    private javax.swing.JButton syp;
    private javax.swing.JButton unzoom;
    private javax.swing.JButton zoom;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
    
    private Graphics2D osg; // These used for double buffered back buffer image
    /**
     * Drawing target for osg, created once in main_init and never resized.
     */
    private BufferedImage buffer;
    
    //TODO Load these values from the file
    private static final double MAX_X=50,MAX_Y=50,MIN_X=-50,MIN_Y=-50;//dimensions of the osg (osg is square)
    /**
     * Current visible range in attractor units, used by draw_line for pixel scaling and changed by
     * zoom buttons and reset_all.
     */
    private double scrmaxx = MAX_X, scrmaxy = MAX_Y, scrminx = MIN_X, scrminy = MIN_Y; //screen coordinates
    private boolean axes=false; //should axes be drawn
    /**
     * Half-length of each drawn axis in attractor units.
     */
    private static final double AXIS=25;
    
    /* Prediction variables */
    private double eps = 0.1;
    /**
     * Base history count required by can_pred_yet before any prediction.
     */
    private static final int MIN_PRED_PTS=500;
    /**
     * Caps how far back pred_pt searches for neighbours.
     */
    private static final int MAX_PRED_PTS=5000; // max number of pts to use in prediction
    /**
     * When pred_pt finds more neighbours than this, it shrinks eps for later calls.
     */
    private static final int MAX_BALL_PTS=10; // above this many pts in the sphere, eps is reduced
    
    /* Rotation variables */
    private double scrtheta=0;
    /**
     * View angles are in degrees and converted to radians only inside get_xco and get_yco.
     */
    private double scrphi=0;
    /**
     * Degrees added to scrtheta on each auto-spin step; zero means no spin.
     */
    private double thetasp=0;
    private double phisp=0;
    /**
     * Counts points since the last auto-spin step, and keeps counting while spin is off.
     */
    private int rot_count=0;
    /**
     * Set by the constructors and change_dim.
     */
    private int attdim=3;

    //TODO Store these in a file as well!
    private static final double THETA_INC=10, PHI_INC=10,MAX_SPIN=20;
    
    /**
     * Untyped list of double[] points in arrival order. 10000 is only the initial capacity and the
     * list grows beyond it.
     */
    private ArrayList points=new ArrayList(10000);//dynamically increasing array
    
    
}
