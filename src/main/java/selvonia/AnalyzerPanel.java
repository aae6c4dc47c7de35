/*
 * Draws a spectrum-analyzer screen in a Swing panel: a trace from normalized sweep samples, an
 * optional per-sample peak hold, a ten-by-ten graticule with settings text, optional channel edge
 * lines and labels, and three draggable handles (display line, marker, delta marker). Setters
 * store a value and call repaint, and the ones that change the frequency axis or a bandwidth also
 * wipe the held peaks. paint converts samples to pixels and dB and records the strongest point in
 * peak_freq and peak_level, which markerToPeak reads afterwards. Mouse drags turn the pointer into
 * a frequency and level, move whichever handle mouse_control selects, and cache its pixel position
 * in the public mc_* fields.
 */
package selvonia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public class AnalyzerPanel extends JPanel
{
    /**
     * Number of channels whose edges and labels paint looks for; it also sizes the per-paint
     * chan_paint array.
     */
    static final int RF_CHANNELS=13;
    /**
     * Latest sweep, normalized so +1 is the top grid line (ref_level) and -1 the bottom
     * (ref_level-100 dB).
     */
    private double sweep_data[];
    /**
     * Per-sample maximum while peak hold is on; -300 marks an empty slot, far below any normalized
     * sample. Its length is fixed at construction.
     */
    private final double peak_sweep_data[];
    /**
     * Level in dB at the top grid line; the grid spans ten divisions below it.
     */
    private double ref_level=0;
    /**
     * Written by setRBWKHZ; paint shows it as the RBW text and uses it for the channel-edge
     * tolerance.
     */
    private double rbw_vid_khz=12.5;
    private double rbw_res_khz=12.5;
    private double center_freq=915;
    private double span_mhz=30;
    /**
     * Ten divisions of this give the 100 dB vertical range that every level conversion uses.
     */
    private final double db_per_division=10;
    private Color bg_color;
    private Color trace_color;
    private Color grid_color;
    private Color text_color;
    /**
     * Only shown as the OFFSET label; no level conversion uses it.
     */
    private double extern_atten=0;
    /**
     * Left and right margin in pixels: the grid runs from x_inset to width-x_inset, e.g. 160..840
     * on a 1000-pixel panel.
     */
    private final int x_inset=160;
    /**
     * Top and bottom margin: the grid runs from y_inset to height-y_inset, e.g. 45..455 on a
     * 500-pixel panel.
     */
    private final int y_inset=45; 
    /**
     * Initialized from center_freq, which is declared above and so already holds 915.
     */
    private double mouse_freq=center_freq;
    private double mouse_db=-130;
    private boolean do_display_line=false;
    private boolean do_peak_hold=false;
    private boolean do_marker=false;
    private boolean do_dmarker=false;
    private double dline_freq=915;
    private double marker_freq=915;
    private double dmarker_freq=915;
    private double peak_freq=915;
    private double dline_level=-40;
    private double marker_level=-80;
    private double dmarker_level=-80;
    private double peak_level=-80;
    /**
     * Pixel positions of the handles, computed when a handle last moved; they start at 0,0 and are
     * not recomputed when the panel resizes or the axes change.
     */
    public int mc_dline_x,mc_dline_y;
    public int mc_marker_x,mc_marker_y;
    public int mc_dmarker_x,mc_dmarker_y;
    /**
     * Centre of channel 1 in MHz, about 904.1; channel k sits this plus k times rf_hop_distance.
     */
    double rf_start_freq=904.099975585937500000;
    /**
     * Channel spacing and width in MHz; the float literal widens to a double slightly below 1.8.
     */
    double rf_hop_distance=1.8f;
    /**
     * Handle IDs; the switch in mouse_drag tests the literals 1, 2 and 3, which equal these
     * initial values.
     */
    public int DLINE=1;
    public int MARKER=2;
    public int DMARKER=3;
    /**
     * False means the next drag moves the handle in mouse_control wherever the pointer is; once
     * any handle moves it becomes true, and later drags pick the nearest enabled handle.
     */
    public boolean latched_mouse_control=false;
    /**
     * Either flag enables the channel edge lines; together they choose which label rows paint
     * draws.
     */
    private boolean channel_markers=true;
    private boolean channel_markers_freq=false;
    /**
     * Starts at DLINE, which is declared earlier and so already holds 1.
     */
    private int mouse_control=this.DLINE;
      
    public AnalyzerPanel()
    {
      this.bg_color=Color.black;
      this.trace_color=new Color(0,255,0,255);
      this.grid_color=new Color(255,255,255,100);
      this.text_color=Color.yellow;
      // Both buffers take the length sanalyzerForm.TCP_PACKET_LEN; setSweepData depends on later
      // arrays not exceeding it.
      this.sweep_data=new double[sanalyzerForm.TCP_PACKET_LEN];
      this.peak_sweep_data= new double[sanalyzerForm.TCP_PACKET_LEN];

      // Each sample starts at -1, the bottom grid line; peak hold is off at this point, so every
      // held slot becomes -300.
      for(int i=0;i<sweep_data.length;i++)
      {
        sweep_data[i]=-1;
        // if do_peak_hold is set a peak is 'held' for display
        if(this.do_peak_hold==true)
        {
          if(sweep_data[i]>peak_sweep_data[i])
          {
            peak_sweep_data[i]=sweep_data[i];
          }
        }
        else
        {
          peak_sweep_data[i]=-300;
        }
      }
      
      /////////////////////////////////////
      // mouse handler
      /////////////////////////////////////
      this.addMouseMotionListener(new MouseMotionAdapter()
      {
        // Only drags are handled; a plain click or pointer move changes nothing.
        public void mouseDragged(MouseEvent evt)
        {
          mouse_drag(evt);
        }
      });
    }
     public void enableDisplayLine(boolean b)
     {
      do_display_line=b;
      // Turning a handle on makes it the drag target and clears the latch, so the next drag grabs
      // it wherever the pointer is; turning it off leaves mouse_control unchanged.
      if(do_display_line)
      {
        mouse_control=DLINE;
        latched_mouse_control=false;
      }
      repaint();
     }
     /**
      * While off, each setSweepData wipes the held peaks, so after turning it on the first sweep
      * starts them fresh.
      */
     public void enablePeakHold(boolean b)
     {
      do_peak_hold=b;
      repaint();
     }
      public void enableMarker(boolean b)
     {
      do_marker=b;
      // Same selection rule as enableDisplayLine, applied to the marker.
      if(do_marker)
      {
        mouse_control=MARKER;
        latched_mouse_control=false;
      }
      repaint();
     }
      public void enableDMarker(boolean b)
     {
      do_dmarker=b;
      // Same selection rule as enableDisplayLine, applied to the delta marker.
      if(do_dmarker)
      {
        mouse_control=DMARKER;
        latched_mouse_control=false;
      }
      repaint();
     }
     /**
      * Reads peak_freq and peak_level as the last paint computed them, so it reflects the sweep on
      * screen, not one set since that paint.
      */
     public void markerToPeak()
     {
        marker_freq=peak_freq;
        marker_level=peak_level;
        mc_marker_x=freq_to_x(peak_freq);
        mc_marker_y=level_to_y(peak_level);
        repaint();
     }
     public double getMarkerFreq(){return marker_freq;}
     public double getMarkerLevel(){return marker_level;}
     /**
      * Moves the marker horizontally only; marker_level and mc_marker_y keep their earlier values.
      */
     public void markerToCF()
     {
        marker_freq=center_freq;
        mc_marker_x=freq_to_x(center_freq);
        repaint();
     }

     // mouse drag handler
     private void mouse_drag(MouseEvent evt)
    {    
       int width=this.getWidth();
       int height=this.getHeight();
       int mx=evt.getX();
       int my=evt.getY();
       // Subtracting the inset here and adding grid_xmin or grid_ymin back below cancel out, so
       // x_pos and y_pos equal the raw event coordinates.
       mx-=x_inset;
       my-=y_inset;
             
       double freq=0;
       double db=0;

       int grid_xmax=(width-x_inset);
       int grid_xmin=x_inset;
       int grid_ymax=(height-y_inset);
       int grid_ymin=y_inset;
       int x_pos=grid_xmin+mx;
       int y_pos=grid_ymin+my;

       // Fractions of the grid from the top and from the left; e.g. on a 1000x500 panel a drag at
       // 500,250 gives 0.5 and 0.5, so ref_level-50 dB at center_freq. Points outside the grid
       // give fractions outside 0..1 and values beyond the axes.
       db=(y_pos-grid_ymin)/((double)grid_ymax-grid_ymin);
       freq=(x_pos-grid_xmin)/((double)grid_xmax-grid_xmin);
       this.mouse_db=ref_level-db*db_per_division*10;
       this.mouse_freq=center_freq-span_mhz/2+freq*span_mhz;
       
       // Distances compare raw pixels with the cached handle positions, including handles that are
       // disabled.
       Point2D.Double click=new Point2D.Double(evt.getX(),evt.getY());
       double dist1=click.distance(mc_dline_x, mc_dline_y);
       double dist2=click.distance(mc_marker_x, mc_marker_y);
       double dist3=click.distance(mc_dmarker_x, mc_dmarker_y);
       
        double min_dist=9999999;
        
        if(dist1<min_dist){min_dist=dist1;}
        if(dist2<min_dist){min_dist=dist2;}
        if(dist3<min_dist){min_dist=dist3;}
        // determine if the cursor should be locked to the mouse
        if(latched_mouse_control)
        {
          // When latched, the nearest enabled handle becomes the target; on a tie the later test
          // wins, so delta marker beats marker beats display line. If the nearest handle is
          // disabled, mouse_control keeps its value.
          if(do_display_line==true && min_dist==dist1){mouse_control=1;}
          if(do_marker==true && min_dist==dist2){mouse_control=2;}
          if(do_dmarker==true && min_dist==dist3){mouse_control=3;}
        }
         // Each case stores both the pixel position and the frequency and level, then latches so
         // later drags switch by proximity.
         switch(mouse_control)
         {
           case 1:
             mc_dline_x=freq_to_x(mouse_freq);
             mc_dline_y=level_to_y(mouse_db);
             dline_freq=mouse_freq;
             dline_level=mouse_db;
             latched_mouse_control=true;
             break;
           case 2:
             mc_marker_x=freq_to_x(mouse_freq);
             mc_marker_y=level_to_y(mouse_db);
             marker_freq=mouse_freq;
             marker_level=mouse_db;
             latched_mouse_control=true;
             break;
           case 3:
             mc_dmarker_x=freq_to_x(mouse_freq);
             mc_dmarker_y=level_to_y(mouse_db);
             dmarker_freq=mouse_freq;
             dmarker_level=mouse_db;
             latched_mouse_control=true;
             break;
         }
       
       repaint();
    }
    /**
     * This maps a normalized sample to dB over the 100 dB grid as paint draws it: +1 is
     * ref_level at the top, 0 is ref_level-50 and -1 is ref_level-100.
     */
    private double y_to_level(double y)
    {
      double spread=10*db_per_division;
      return ref_level-spread*(1-y)/2;
    }
    private double x_to_freq(int x)
    {
      // The step is span over sample count; e.g. with 915 MHz centre and 30 MHz span, index 0 is
      // 900 MHz.
      double dx=span_mhz/sweep_data.length;
      double sfreq=center_freq-span_mhz/2;
      return sfreq+dx*x;
    }
    private int level_to_y(double level)
    {
        int height=getHeight();
        int grid_ymax=(height-y_inset);
        int grid_ymin=y_inset;
        // Normalizes the level within ref_level-100..ref_level and flips it so higher levels sit
        // higher; e.g. ref 0, height 500: -50 dB gives 455-0.5*410 = 250. Levels above ref_level
        // land above the grid.
        double db=level;
        double top_level=ref_level;
        double bot_level=top_level-10*db_per_division;
        db-=bot_level;
        db/=(top_level-bot_level);
        return (int)(grid_ymax-db*(grid_ymax-grid_ymin));
    }
    private int freq_to_x(double freq)
    {
      int width=getWidth();
      int grid_xmax=(width-x_inset);
      int grid_xmin=x_inset;
      // Inverse of the frequency mapping in mouse_drag; e.g. width 1000 and 900..930 MHz: 915 MHz
      // gives 160+0.5*680 = 500.
      double fmin=center_freq-span_mhz/2;
      double f=freq;
      f-=fmin;
      f/=span_mhz;
      return (int)(f*(grid_xmax-grid_xmin)+grid_xmin);
    }
    public void setTextColor(Color c)
    {
        this.text_color=c;
        repaint();
    }
    public void setBGColor(Color c)
    {
        this.bg_color=c;
        repaint();
    }
    public void setGridColor(Color c)
    {
        this.grid_color=c;
        repaint();
    }
    public void setTraceColor(Color c)
    {
        this.trace_color=c;
        repaint();
    }
    public void setSweepData(double[] a)
    {
        // The array is kept by reference, not copied, and must not be longer than peak_sweep_data,
        // because both loops index that buffer by the new length.
        this.sweep_data=a;
        if(this.do_peak_hold==true)
        {
          for(int i=0;i<this.sweep_data.length;i++)
          {
            if(this.sweep_data[i]>this.peak_sweep_data[i])
            {
              peak_sweep_data[i]=this.sweep_data[i];
            }
          }
        }
        else
        {
          for(int i=0;i<this.sweep_data.length;i++){peak_sweep_data[i]=-300;}
        }
        repaint();
    }
    public void setReferenceLevel(double val)
    {
        this.ref_level=val;
        repaint();
    }
    /**
     * Changing the frequency axis or a bandwidth makes held peaks meaningless, so this setter and
     * the span, RBW and VBW setters wipe them first.
     */
    public void setCenterFreqMHZ(double val)
    {
        for(int i=0;i<this.sweep_data.length;i++){ peak_sweep_data[i]=-300;}
        this.center_freq=val;
        repaint();
    }
    public void setSpanMHZ(double val)
    {
        for(int i=0;i<this.sweep_data.length;i++){ peak_sweep_data[i]=-300;}
        this.span_mhz=val;
        repaint();
    }
    public void setRBWKHZ(double val)
    {
        for(int i=0;i<this.sweep_data.length;i++){ peak_sweep_data[i]=-300;}
        // Stored into rbw_vid_khz, the field paint reads for the RBW text and the channel-edge
        // tolerance.
        this.rbw_vid_khz=val;
        repaint();
    }
    public void setVBWKHZ(double val)
    {
        for(int i=0;i<this.sweep_data.length;i++){ peak_sweep_data[i]=-300;}
        this.rbw_res_khz=val;
        repaint();
    }
    public void setExternAtten(double val)
    {
       this.extern_atten=val;
       repaint();
    }
    public void setChannelMarker(boolean channel_markers)
    {
      this.channel_markers=channel_markers;
      repaint();
    }
    public void setChannelMarkerFreq(boolean channel_markers_freq)
    {
      this.channel_markers_freq=channel_markers_freq;
      repaint();
    }
    /**
     * Per-channel state for one paint call: where the start and stop edge lines were drawn and
     * whether the label is done. Zero means not found yet, so each edge and label is drawn at most
     * once per paint.
     */
    class chan_paint
    {
      double start_line_freq=0;
      double start_line_x=0;
      double stop_line_freq=0;
      double stop_line_x=0;
      double label_freq=0;
      double label_x=0;
    }
    public void paint(Graphics g)
    {
        Graphics2D g2d=(Graphics2D)g;
        Rectangle r=this.getBounds();
        // paint draws in the panel's own coordinates, whose origin is 0,0 wherever the panel sits
        int x=0; int y=0; int width=r.width; int height=r.height;
        
        g2d.setStroke(new BasicStroke(1));
        pageBackground:
        {
            g2d.setColor(this.bg_color);
            g2d.fill3DRect(x,y,width,height,false); // solid the box
        }
        int grid_xmin=x+x_inset;
        int grid_xmax=(width-x_inset);
        int grid_ymax=(height-y_inset);
        int grid_ymin=y_inset;
        int grid_width=grid_xmax-grid_xmin;
        // grid_height is negative because y grows downward; it flips the normalized sample so +1
        // lands on grid_ymin.
        int grid_height=grid_ymin-grid_ymax;
        // Dividing by length-1 puts the first sample on grid_xmin and the last on grid_xmax.
        double sweep_step=(double)grid_width/((double)(this.sweep_data.length-1));
        // Reset on each paint so peak_freq and peak_level describe only the data drawn now.
        peak_level=-300;

        
        chan_paint cp[]=new chan_paint[this.RF_CHANNELS];
        for(int i=0;i<cp.length;i++){cp[i]=new chan_paint();}
        
        for(int i=0;i<(sweep_data.length-1);i++)
        {
            
            double sweep_data_y1=sweep_data[i];
            if(this.do_peak_hold)
            {
              sweep_data_y1=peak_sweep_data[i];
            }
            // Maps a sample v to grid_ymax+(v+1)*grid_height/2; with a 45..455 grid, v=0.5 gives
            // 455-307.5 = 147.5, three quarters of the way up.
            sweep_data_y1*=(grid_height/2.0);
            sweep_data_y1+=(grid_height/2.0);
            sweep_data_y1+=grid_ymax;
            double sweep_data_y2=sweep_data[i+1];
            if(this.do_peak_hold)
            {
              sweep_data_y2=peak_sweep_data[i+1];
            }
            sweep_data_y2*=(grid_height/2.0);
            sweep_data_y2+=(grid_height/2.0);
            sweep_data_y2+=grid_ymax;
            
            
            g2d.setStroke(new BasicStroke(1));
            g2d.setColor(trace_color);
            // Both endpoints share the column of sample i, so each segment is vertical, spanning
            // from sample i's height to sample i+1's.
            g2d.drawLine((int)(grid_xmin+sweep_step*i),(int)(sweep_data_y1),(int)(grid_xmin+sweep_step*i),(int)(sweep_data_y2));
            // The peak search reads the same buffer the trace shows, converting each sample to dB
            // and its index to MHz.
            if(do_peak_hold)
            {
              if(this.y_to_level(peak_sweep_data[i])>this.peak_level)
              {
                this.peak_level=this.y_to_level(peak_sweep_data[i]);
                this.peak_freq=this.x_to_freq(i);
              }
              if(this.y_to_level(peak_sweep_data[i+1])>this.peak_level)
              {
                this.peak_level=this.y_to_level(peak_sweep_data[i+1]);
                this.peak_freq=this.x_to_freq(i+1);
              }
            }
            else
            {
              if(this.y_to_level(sweep_data[i])>this.peak_level)
              {
                this.peak_level=this.y_to_level(sweep_data[i]);
                this.peak_freq=this.x_to_freq(i);
              }
              if(this.y_to_level(sweep_data[i+1])>this.peak_level)
              {
                this.peak_level=this.y_to_level(sweep_data[i+1]);
                this.peak_freq=this.x_to_freq(i+1);
              }
            }
        }
        // paint channel lines
        for(int i=grid_xmin;(channel_markers | channel_markers_freq) && i<grid_xmax;i++)
        {
          // Scans every grid column, converting it to MHz as mouse_drag does; the loop does not
          // run when both channel flags are false.
          double freq=(i-grid_xmin)/((double)grid_xmax-grid_xmin);
          freq=center_freq-span_mhz/2+freq*span_mhz;
          for(int chan=0;chan<RF_CHANNELS;chan++)
          {
            Color c=Color.YELLOW;
            g2d.setStroke(new BasicStroke(2));
            g2d.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),255));
            // Channel centre; edges lie half a hop each side, e.g. channel 1 near 904.1 MHz has
            // edges near 903.2 and 905.0, and with 30 MHz span around 915 all 13 channels fit, the
            // last edge near 926.6.
            double f=this.rf_start_freq+rf_hop_distance*chan;
            // This converts the bandwidth in kHz to a tolerance in MHz: 12.5 gives 0.025. If no
            // column falls that close, the edge gets no line and the channel gets no label.
            double fade=this.rbw_vid_khz*2/1000;
            double fmin=f-rf_hop_distance/2-fade;
            double fmax=f-rf_hop_distance/2+fade;
            
            // Only the first column inside the window draws the line; a channel's stop edge equals
            // the next channel's start edge, so that column gets a line for both.
            if((cp[chan].start_line_freq==0) && ((freq>=fmin) && (freq<=fmax)))
            {
              cp[chan].start_line_freq=freq;
              cp[chan].start_line_x=i;
              g2d.drawLine(i,grid_ymax-2,i,grid_ymin+2);
            }
            fmin=f+rf_hop_distance/2-fade;
            fmax=f+rf_hop_distance/2+fade;
            if((cp[chan].stop_line_freq==0) && ((freq>=fmin) && (freq<=fmax)))
            {
              cp[chan].stop_line_freq=freq;
              cp[chan].stop_line_x=i;
              g2d.drawLine(i,grid_ymax-2,i,grid_ymin+2);
            }
            c=Color.WHITE;
            g2d.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),255));
            
            // The label is drawn once, on the first column after both edges are found, centred
            // between the two edge columns rather than at the current column.
            if(cp[chan].label_freq==0 && cp[chan].start_line_freq!=0 && cp[chan].stop_line_freq!=0)
            {
              
              cp[chan].label_freq=freq;
              // draw lable
              if(this.channel_markers && this.channel_markers_freq)
              {
                String chan_disp="Chan";
                String chan_str=""+(chan+1);
                int disp_width=g2d.getFontMetrics().stringWidth(chan_disp);
                int str_width=g2d.getFontMetrics().stringWidth(chan_str);
                g2d.drawString(chan_disp ,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-disp_width/2,grid_ymin+2+10);
                g2d.drawString(chan_str,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-str_width/2,grid_ymin+2+24);
                
                chan_disp="Freq";
                chan_str=String.format("%.1f",(this.rf_start_freq+chan*rf_hop_distance));
                disp_width=g2d.getFontMetrics().stringWidth(chan_disp);
                str_width=g2d.getFontMetrics().stringWidth(chan_str);
                g2d.drawString(chan_disp ,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-disp_width/2,grid_ymin+2+38);
                g2d.drawString(chan_str,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-str_width/2,grid_ymin+2+54);
              }
              else if(channel_markers)
              {
                String chan_disp="Chan";
                String chan_str=""+(chan+1);
                int disp_width=g2d.getFontMetrics().stringWidth(chan_disp);
                int str_width=g2d.getFontMetrics().stringWidth(chan_str);
                g2d.drawString(chan_disp ,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-disp_width/2,grid_ymin+2+10);
                g2d.drawString(chan_str,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-str_width/2,grid_ymin+2+24);
              }
              else if(channel_markers_freq)
              {
                String chan_disp="Freq";
                String chan_str=String.format("%.1f",(this.rf_start_freq+chan*rf_hop_distance));
                int disp_width=g2d.getFontMetrics().stringWidth(chan_disp);
                int str_width=g2d.getFontMetrics().stringWidth(chan_str);
                g2d.drawString(chan_disp ,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-disp_width/2,grid_ymin+2+10);
                g2d.drawString(chan_str,(int)(cp[chan].start_line_x+(cp[chan].stop_line_x-cp[chan].start_line_x)/2)-str_width/2,grid_ymin+2+24);
              }

            }
            
          }
        }

        // graticule grid
        {
               g2d.setStroke(new BasicStroke(1));
               g2d.setColor(this.grid_color);
               double xstep=((double)grid_xmax-grid_xmin)/10;
               // ystep is negative, so horizontal lines climb from grid_ymax; eleven lines each
               // way give the ten divisions of 10 dB that the level conversions assume.
               double ystep=((double)grid_ymin-grid_ymax)/10;
               for(int xlines=0;xlines<11;xlines++)
               {
                 g2d.drawLine(grid_xmin,grid_ymax+(int)(xlines*ystep),grid_xmax,grid_ymax+(int)(xlines*ystep));
               }
               for(int ylines=0;ylines<11;ylines++)
               {
                 g2d.drawLine(grid_xmin+(int)(ylines*xstep),grid_ymax,grid_xmin+(int)(ylines*xstep),grid_ymin);
               }
               g2d.setColor(this.text_color);
               // These texts sit in the margins; the 10 dB and ATTEN strings are fixed text, not
               // read from fields.
               g2d.drawString("REF  "+String.format("%3.1f",this.ref_level),grid_xmin-50,grid_ymin-10);
               g2d.drawString("10 dB /",grid_xmin+100,grid_ymin-10);
               g2d.drawString("ATTEN 0 dB",grid_xmin+200,grid_ymin-10);
               g2d.drawString("CENTER  "+String.format("%3.4f",this.center_freq)+ " MHz",grid_xmin-50,grid_ymax+20);
               g2d.drawString("SPAN  "+String.format("%3.3f",this.span_mhz)+" MHz",grid_xmin+150,grid_ymax+20);
               g2d.drawString("RBW  "+String.format("%3.2f",this.rbw_vid_khz)+" KHz",grid_xmin+150,grid_ymax+40);
               
               // The offset label appears only when extern_atten is nonzero.
               if(extern_atten!=0)g2d.drawString("OFFSET  "+String.format("%3.1f",this.extern_atten)+ " dB",grid_xmin-50,grid_ymax+40);
        }
        if(do_display_line)
        {
          g2d.setStroke(new BasicStroke(2));
          g2d.setColor(this.trace_color);
          // Drawn at the cached pixel row, so height and label stay as the last drag set them,
          // even after ref_level changes.
          g2d.drawLine(grid_xmin,mc_dline_y,grid_xmax,mc_dline_y);
          g2d.setColor(this.text_color);
          g2d.drawString("DL "+String.format("%3.1f",this.dline_level)+ " dB",grid_xmax+5,mc_dline_y);
        }
        if(do_marker)
        {
          g2d.setColor(this.text_color);
          g2d.drawString("MKR1 "+String.format("%4.4f MHz, %3.1f dB",this.marker_freq,this.marker_level),grid_xmax-200,grid_ymin-30);
          int cx=mc_marker_x;
          int cy=mc_marker_y;
          int dsize=8;
          g2d.setStroke(new BasicStroke(1f));
          g2d.setColor(this.text_color);
          // A diamond of half-width dsize centred on the cached marker position.
          g2d.drawLine(cx-dsize,cy, cx,cy+dsize);
          g2d.drawLine(cx,cy+dsize, cx+dsize,cy);
          g2d.drawLine(cx+dsize,cy, cx,cy-dsize);
          g2d.drawLine(cx,cy-dsize, cx-dsize,cy);
        }
        if(do_dmarker)
        {
          g2d.setColor(this.text_color);
          // MKR2 shows frequency and level differences from marker 1, whether or not marker 1 is
          // enabled.
          g2d.drawString("MKR2 "+String.format("%4.4f MHz, %3.1f dB",this.dmarker_freq-this.marker_freq,this.dmarker_level-this.marker_level),grid_xmax-200,grid_ymin-10);
          int cx=mc_dmarker_x;
          int cy=mc_dmarker_y;
          int dsize=8;
          g2d.setStroke(new BasicStroke(1f));
          g2d.setColor(this.text_color);  
          g2d.drawLine(cx-dsize,cy, cx,cy+dsize);
          g2d.drawLine(cx,cy+dsize, cx+dsize,cy);
          g2d.drawLine(cx+dsize,cy, cx,cy-dsize);
          g2d.drawLine(cx,cy-dsize, cx-dsize,cy);
        }
    }
}
