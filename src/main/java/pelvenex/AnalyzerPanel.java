/*
 * Draws a spectrum-analyzer display in a Swing panel: a sweep trace, a ten-by-ten grid, setting
 * labels, an optional horizontal display line and two diamond markers, with an optional peak-hold
 * trace. Callers push sweeps through setSweepData and change settings through setters, each of
 * which repaints; frequency, span and bandwidth changes also clear held peaks. A mouse press picks
 * the nearest enabled item (display line, marker 1 or marker 2), and drags move that item by
 * converting the screen position to frequency and level. paint recomputes the items' screen
 * coordinates from their stored frequency and level each time, using grid bounds that only the
 * resize listener sets.
 */
package pelvenex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public class AnalyzerPanel extends JPanel {
    /**
     * Trace samples in data space, where 1 is the top of the grid (ref_level) and -1 the bottom
     * (ref_level minus 100 dB); the array length sets the horizontal resolution.
     */
    private double[] sweep_data;
    /**
     * Per-index maximum of sweep_data while peak hold is on; -300 marks a cleared entry, far below
     * the -1..1 data range, so the first sweep replaces it. Fixed at 1400 entries.
     */
    private final double[] peak_sweep_data;
    private double ref_level = -80; // dBm
    private double rbw_khz = 12.5;
    private double vbw_khz = 12.5;
    private double fc = 460; // Center freq
    private double span_mhz = 20; // span in MHZ
    /**
     * Ten divisions at this value give the 100 dB range used by every level conversion.
     */
    private final double db_per_division = 10.0;
    private Color bg_color;
    private Color trace_color;
    private Color grid_color;
    private Color text_color;
    private double extern_atten = 0;
    // Graphics margins
    private final int x_inset = 160;
    /**
     * With x_inset, the margin between the panel edge and the grid on each side.
     */
    private final int y_inset = 45;
    /**
     * Last mouse position converted to frequency and level, written by _update_pos.
     */
    private double mouse_freq = fc;
    private double mouse_db = -130;
    // Display line
    private boolean do_display_line = false;
    private boolean do_peak_hold = false;
    // Markers
    private boolean do_marker = false;
    private boolean do_dmarker = false;
    private double marker_freq = 460;
    private double dmarker_freq = 460;
    private double peak_freq = 460;
    // Amplitude levels
    private double dline_level = -40;
    private double marker_level = -80;
    private double dmarker_level = -80;
    private double peak_level = -80;
    // height and width
    private int width = 0;
    private int height = 0;
    // Bounding box
    private int grid_xmax = 0;
    private int grid_xmin = 0;
    private int grid_ymax = 0;
    private int grid_ymin = 0;
    // Screen coordinates of the display line and markers
    public int mc_dline_y;
    public int mc_marker_x;
    public int mc_marker_y;
    public int mc_dmarker_x;
    public int mc_dmarker_y;
    /**
     * Values of mouse_control, telling _update_pos which item a drag moves.
     */
    public final int DLINE = 1;
    public final int MARKER = 2;
    public final int DMARKER = 3;
    /**
     * Starts on the display line even though it is hidden; mouse_pressed only changes it when at
     * least one item is enabled.
     */
    private int mouse_control = DLINE;

    
    /**
     * Fills both arrays with 1400 entries: the sweep at -1 (the grid bottom) and, since peak hold
     * starts off, the peak array at the cleared value -300. Listeners are attached last.
     */
    public AnalyzerPanel() {
        super();
        bg_color = Color.black;
        trace_color = new Color(0,255,0,255);
        grid_color = new Color(255,255,255,100);
        text_color = Color.yellow;
        // Fill data arrays with dummy data
        sweep_data = new double[1400];
        this.peak_sweep_data = new double[1400];
        for (int i=0; i<sweep_data.length; i++) {
            sweep_data[i] = -1;
            if (do_peak_hold) {
                if ((sweep_data[i]) > (peak_sweep_data[i])) {
                    peak_sweep_data[i] = sweep_data[i];
                }
            }
            else {
                peak_sweep_data[i] = -300;
            }
        }
        // Setup listeners
        this.addListeners();
    }
    
    /**
     * A press only chooses the active item, a drag moves it, and a resize recomputes the grid
     * bounds.
     */
    private void addListeners() {
        this.addMouseListener(new MouseAdapter() {
            @Override 
            public void mousePressed(MouseEvent evt) {
                super.mousePressed(evt);
                mouse_pressed(evt);
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter () {
            @Override public void mouseDragged(MouseEvent evt) {
                mouse_drag(evt);
            }
        });
        this.addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(ComponentEvent evt) {
                component_resized(evt);
            }
        });
    }
    
    /**
     * Turning the line on gives it mouse control and places it at mid-width, a quarter of the way
     * down; turning it off leaves mouse_control unchanged.
     */
    public void enableDisplayLine(boolean b) {
        this.do_display_line = b;
        if (b) {
            this.mouse_control = DLINE;
            this._update_pos((this.getWidth()/2),(this.getHeight()/4));
        }
        this.repaint();
    }
    public void enablePeakHold(boolean b) {
        this.do_peak_hold = b;
        this.repaint();
    }
    /**
     * Like enableDisplayLine, but the marker starts 100 pixels left of center, while marker 2
     * starts 100 pixels right, keeping them apart.
     */
    public void enableMarker(boolean b) {
        this.do_marker = b;
        if (b) {
            this.mouse_control = MARKER;
            this._update_pos((this.getWidth()/2)-100,(this.getHeight()/4));
        }
        this.repaint();
    }
    public void enableDMarker(boolean b) {
        this.do_dmarker = b;
        if (b) {
            this.mouse_control = DMARKER;
            this._update_pos((this.getWidth()/2)+100,(this.getHeight()/4));
        }
        this.repaint();
    }
    
    /**
     * Uses peak_freq and peak_level found by the most recent paint, so it follows the sweep last
     * drawn, not one set since.
     */
    public void markerToPeak() {
        this.marker_freq = this.peak_freq;
        this.marker_level = this.peak_level;
        this.mc_marker_x = this.freq_to_x(this.peak_freq);
        this.mc_marker_y = this.level_to_y(this.peak_level);
        this.repaint();
    }
    
    public double getMarkerFreq() { return this.marker_freq; }
    
    public double getMarkerLevel() { return this.marker_level; }
    
    /**
     * Moves only the frequency; the marker's level stays as it was.
     */
    public void markerToCF() {
        this.marker_freq = this.fc;
        this.mc_marker_x = this.freq_to_x(this.fc);
        this.repaint();
    }
    
    /**
     * Grid bounds are insets from each edge; e.g. an 800 by 600 panel gives x 160..640 and y
     * 45..555.
     */
    public void component_resized(ComponentEvent evt) {
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.grid_xmax = this.width-x_inset;
        this.grid_xmin = x_inset;
        this.grid_ymax = this.height-y_inset;
        this.grid_ymin = y_inset;
        this.repaint();
    }
    
    /**
     * Chooses which enabled item the next drag moves, without moving it. The display-line distance
     * is the minimum over the line's point in every grid column, so for a click within those
     * columns it is just the vertical gap.
     */
    private void mouse_pressed(MouseEvent evt) {
        int mx = evt.getX();
        int my = evt.getY();
        Point2D.Double mouse_point = new Point2D.Double(mx, my);         
        // Starts far above any on-screen distance so the first real distance wins.
        double dist1 = 9999999;
        double dist2 = mouse_point.distance(this.mc_marker_x, this.mc_marker_y); // marker
        double dist3 = mouse_point.distance(this.mc_dmarker_x, this.mc_dmarker_y); // dmarker
        double min_dist = 9999999;
        for (int i=x_inset; i<this.getWidth()-x_inset; i++) {
            double tdist1 = mouse_point.distance(i, this.mc_dline_y); // display line
            if (tdist1 < dist1) {
                dist1 = tdist1;
            }
        }

        if (this.do_display_line && dist1 < min_dist) {min_dist = dist1;}
        if (this.do_marker && dist2 < min_dist) {min_dist = dist2;}
        if (this.do_dmarker && dist3 < min_dist) {min_dist = dist3;}

        // Only enabled items take part in the minimum; with none enabled, mouse_control keeps its
        // previous value. On ties, the display line wins over marker 1, and marker 1 over marker
        // 2.
        if (this.do_display_line && (min_dist == dist1)) {
            this.mouse_control = DLINE;
        }
        else if (this.do_marker && (min_dist == dist2)) {
            this.mouse_control = MARKER;
        }
        else if (this.do_dmarker && (min_dist == dist3)) {
            this.mouse_control = DMARKER;
        }
    }
    
    /**
     * Turns a panel position into a frequency and level and stores them in the item mouse_control
     * names. After a resize grid_xmin equals x_inset, so x_pos equals mx, and likewise for y.
     * Example with ref_level -80, fc 460, span 20: a point at grid_ymin and mid-grid horizontally
     * gives -80 dB and 460 MHz; one at grid_ymax gives -180 dB.
     */
    private void _update_pos(int mx, int my) {
        // These are relative mouse coordinates
        int rx = mx - this.x_inset;
        int ry = my - this.y_inset;

        int x_pos = this.grid_xmin + rx;
        int y_pos = this.grid_ymin + ry;

        // Fractions of the grid from its top and left edges; points beyond the grid give values
        // outside 0..1, which are not clamped.
        double db = (double) (y_pos-grid_ymin)/((double)grid_ymax - (double)grid_ymin);
        double freq = (x_pos-grid_xmin) / ((double)grid_xmax - (double)grid_xmin);

        this.mouse_db = this.ref_level - db*this.db_per_division*10;
        this.mouse_freq = fc - (span_mhz/2) + (freq*span_mhz);

        switch(this.mouse_control) {
            case DLINE:
                // The raw coordinates stored here are replaced at the next paint by converting the
                // stored level and frequency back to screen space.
                this.mc_dline_y = my;
                this.dline_level = this.mouse_db;
                break;
            case MARKER:
                this.mc_marker_x = mx;
                this.mc_marker_y = my;
                this.marker_freq = this.mouse_freq;
                this.marker_level = this.mouse_db;
                break;
            case DMARKER:
                this.mc_dmarker_x = mx;
                this.mc_dmarker_y = my;
                this.dmarker_freq = this.mouse_freq;
                this.dmarker_level = this.mouse_db;
                break;
        }
        this.repaint();
    }
    
    private void mouse_drag(MouseEvent evt) {
        int mx = evt.getX();
        int my = evt.getY();
        this._update_pos(mx, my);
    }
    
    private double y_to_level(double y) {
        // Map between Y in data space (-1..1) and power level as paint draws it: 1 is ref_level
        // at the top and -1 is ref_level-100 at the bottom.
        double spread = db_per_division*10;
        // E.g. with ref_level -80, y 0 gives -130 and y -1 gives -180.
        return ref_level - spread*(1-y)/2;
    }
    
    /**
     * Spreads length samples over the span from its start; e.g. 1400 samples, fc 460, span 20:
     * index 700 gives 450 + 700*20/1400 = 460 MHz.
     */
    private double x_to_freq(int x) {
        double dx = span_mhz/sweep_data.length;
        double sfreq = fc - (span_mhz/2);
        return sfreq + (dx*x);
    }
    
    /**
     * Reverses the level part of _update_pos: with ref_level -80, -130 dB becomes 50 after the
     * offset and 0.5 after scaling, landing midway between grid_ymax and grid_ymin. The cast
     * truncates toward zero.
     */
    private int level_to_y(double level) {
        double db = level;
        db -= (ref_level-(10.0*db_per_division)); // zero to 100
        db /= (10.0*db_per_division);
        return (int)(grid_ymax - (db*(grid_ymax - grid_ymin)));
    }
    
    /**
     * Maps the span linearly onto the grid's x range; e.g. fc 460, span 20: 455 MHz lands a
     * quarter of the way across, and frequencies outside the span fall outside the grid.
     */
    private int freq_to_x(double freq) {
        double fmin = fc - (span_mhz/2);
        double f = freq - fmin;
        f /= span_mhz;
        return (int) (f*(grid_xmax - grid_xmin)+grid_xmin);
    }
    
    public void setTextColor(Color c) { this.text_color = c; this.repaint(); } 
    public void setBGColor(Color c) { this.bg_color = c; this.repaint(); }
    public void setGridColor(Color c) { this.grid_color = c; this.repaint(); }
    public void setTraceColor(Color c) { this.trace_color = c; this.repaint(); }
    
    /**
     * Keeps the caller's array reference, so later changes to it show at the next paint. The peak
     * loop indexes peak_sweep_data by the new array's length, so data is expected to have at most
     * 1400 entries. With peak hold off, the peak array is cleared on each sweep.
     */
    public void setSweepData(double[] data) {
        this.sweep_data = data;
        if (do_peak_hold) {
            for (int i=0; i<this.sweep_data.length; i++) {
                if ((sweep_data[i]) > (peak_sweep_data[i])) {
                    peak_sweep_data[i] = sweep_data[i];
                }
            }
        }
        else {for (int i=0; i<this.sweep_data.length; i++) {peak_sweep_data[i] = -300.0;}}
        this.repaint();
    }
    
    public void setReferenceLevel(double val) {
        this.ref_level = val;
        this.repaint();
    }
    
    /**
     * A new center, span, RBW or VBW makes held peaks stale, so each of these setters clears the
     * peak array before storing the value.
     */
    public void setCenterFreqMHZ(double val) {
        for (int i=0; i<this.sweep_data.length; i++) 
            this.peak_sweep_data[i] = -300.0;
        this.fc = val; this.repaint(); 
    }
    
    public void setSpanMHZ(double val) {
        for (int i=0; i<this.sweep_data.length; i++) 
            this.peak_sweep_data[i] = -300.0;
        this.span_mhz = val; this.repaint(); 
    }
    
    public void setRBWKHZ(double val) {
        for (int i=0; i<this.sweep_data.length; i++) 
            this.peak_sweep_data[i] = -300.0;
        this.rbw_khz = val; this.repaint(); 
    }
    
    public void setVBWKHZ(double val) {
        for (int i=0; i<this.sweep_data.length; i++) 
            this.peak_sweep_data[i] = -300.0;
        this.vbw_khz = val; this.repaint(); 
    }
    
    /**
     * Only changes the OFFSET label drawn in paint; the trace and levels are not shifted.
     */
    public void setExternAtten(double val) {
        this.extern_atten = val;
        this.repaint();
    }
    
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle r = this.getBounds();
        this.mc_dline_y = level_to_y(dline_level);
        this.mc_marker_x = freq_to_x(marker_freq);
        mc_marker_y = level_to_y(marker_level);
        this.mc_dmarker_x = freq_to_x(dmarker_freq);
        mc_dmarker_y = level_to_y(dmarker_level);

        g2d.setStroke(new BasicStroke(1));
        g2d.setColor(bg_color);
        g2d.fill3DRect(0, 0, r.width, r.height, false);
        
        // Draw the trace
        int sx = x_inset;
        int ex = r.width - x_inset;
        int sy = r.height - y_inset;
        int ey = y_inset;
        int ww = ex - sx;
        // hh is negative because ey is above sy, so v*hh/2 + hh/2 + sy maps data value 1 to ey
        // (top) and -1 to sy (bottom).
        int hh = ey - sy;
        
        // Uses length-1 gaps so the last sample lands on ex.
        double sweep_step = (double)ww / (sweep_data.length-1.0);
        // Reset on each paint and rebuilt from the sample pairs below; with peak hold on, the
        // search runs over the held trace.
        this.peak_level = -300;
        for (int i=0; i<(sweep_data.length-1); i++) {
            double val1 = sweep_data[i];
            if (do_peak_hold)
                val1 = peak_sweep_data[i];
            val1 *= (hh/2.0);
            val1 += (hh/2.0);
            val1 += sy;
            double val2 = sweep_data[i+1];
            if (do_peak_hold)
                val2 = peak_sweep_data[i+1];
            val2 *= (hh/2.0);
            val2 += (hh/2.0);
            val2 += sy;
            
            // Peak value
            if (do_peak_hold) {
                if (this.y_to_level(peak_sweep_data[i]) > peak_level) {
                    peak_level = this.y_to_level(peak_sweep_data[i]);
                    peak_freq = this.x_to_freq(i);
                }
                if (this.y_to_level(peak_sweep_data[i+1]) > peak_level) {
                    peak_level = this.y_to_level(peak_sweep_data[i+1]);
                    peak_freq = this.x_to_freq(i+1);
                }
            }
            else {
                if (this.y_to_level(sweep_data[i]) > peak_level) {
                    peak_level = this.y_to_level(sweep_data[i]);
                    peak_freq = this.x_to_freq(i);
                }
                if (this.y_to_level(sweep_data[i+1]) > peak_level) {
                    peak_level = this.y_to_level(sweep_data[i+1]);
                    peak_freq = this.x_to_freq(i+1);
                }
            }
            
            g2d.setStroke(new BasicStroke(1));
            g2d.setColor(trace_color);
            // Both ends share sample i's x, so each sample is drawn as a vertical stroke from its
            // own height to the next sample's height.
            g2d.drawLine((int)(sx+sweep_step*i), (int)val1, (int)(sx+sweep_step*i), (int)val2);
        }
        g2d.setColor(grid_color);
        // Ten divisions each way; ystep is negative, so horizontal lines run from the bottom edge
        // up to ey.
        double xstep = (((double) ex-sx) / 10.0);
        double ystep = (((double) ey-sy) / 10.0);
        for (int xlines=0; xlines<11; xlines++) {
            g2d.drawLine(sx, sy+(int)(xlines*ystep), ex, sy+(int)(xlines*ystep));
        }
        for (int ylines = 0; ylines<11; ylines++) {
            g2d.drawLine(sx+(int)(ylines*xstep), sy, sx+(int)(ylines*xstep), ey);
        }
        g2d.setColor(text_color);
        g2d.drawString(String.format("REF  %3.1f",ref_level), sx-50, ey-10);
        g2d.drawString(String.format("10 dB /"), sx+100, ey-10);
        g2d.drawString(String.format("ATTEN 0 dB"), sx+200, ey-10);
        g2d.drawString(String.format("CENTER  %3.4f MHz",fc), sx-50, sy+20);
        g2d.drawString(String.format("SPAN  %3.3f MHz",span_mhz), sx+150, sy+20);
        g2d.drawString(String.format("RBW  %3.2f KHz",rbw_khz), sx+150, sy+40);
        // The offset label appears only when a nonzero external attenuation is set.
        if (extern_atten != 0) {
            g2d.drawString(String.format("OFFSET  %3.1f dB",extern_atten), sx-50, sy+40);
        }
        // Show display line
        if (do_display_line) {
            g2d.setStroke(new BasicStroke(2));
            g2d.setColor(trace_color);
            g2d.drawLine(sx, this.mc_dline_y, ex, this.mc_dline_y);
            g2d.setColor(text_color);
            // The level label sits just right of the grid, at the line's height.
            g2d.drawString(String.format("DL %3.1f dB",dline_level), ex+5, this.mc_dline_y);
        }
        // Show markers
        if (do_marker) {
            g2d.setColor(text_color);
            g2d.drawString(String.format("MKR1 %4.4f MHz, %3.1f dB",marker_freq, marker_level), ex-200, ey-30);
            int cx = this.mc_marker_x;
            int cy = this.mc_marker_y;
            int dsize = 8; 
            g2d.setStroke(new BasicStroke(1));
            g2d.setColor(text_color);
            // Four lines form a diamond of half-width dsize around the marker point.
            g2d.drawLine(cx-dsize, cy, cx, cy+dsize);
            g2d.drawLine(cx, cy+dsize, cx+dsize, cy);
            g2d.drawLine(cx+dsize, cy, cx, cy-dsize);
            g2d.drawLine(cx, cy-dsize, cx-dsize, cy);
        }
        // Show dmarkers
        if (do_dmarker) {
            g2d.setColor(text_color);
            // Marker 2's label shows its offset from marker 1, e.g. 461.5 and 460 MHz give 1.5
            // MHz, using marker 1's stored values whether or not marker 1 is shown.
            g2d.drawString(String.format("MKR2 %4.4f MHz, %3.1f dB",dmarker_freq-marker_freq, dmarker_level-marker_level), ex-200, ey-10);
            int cx = this.mc_dmarker_x;
            int cy = this.mc_dmarker_y;
            int dsize = 8; 
            g2d.setStroke(new BasicStroke(1));
            g2d.setColor(text_color);
            g2d.drawLine(cx-dsize, cy, cx, cy+dsize);
            g2d.drawLine(cx, cy+dsize, cx+dsize, cy);
            g2d.drawLine(cx+dsize, cy, cx, cy-dsize);
            g2d.drawLine(cx, cy-dsize, cx-dsize, cy);
        }
    }
}
