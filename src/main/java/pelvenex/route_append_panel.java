/*
 * Edits two parallel tables of ROUTE_APPEND_MAX rows, one row at a time: routes holds up to three
 * repeater numbers per row, and appends holds a used marker, a start/stop range and a group RF
 * destination flag and value. table_index picks the row; setTables and redraw_panel load that row
 * into the check boxes and number fields, and copy_update writes the widgets back, which the
 * previous, next and save handlers do before anything else. Repeaters form a chain: repeater 2 is
 * offered only after repeater 1 is checked, repeater 3 only after repeater 2, and unchecking an
 * earlier one zeroes the later slots. Any edit enables the save button; pressing it raises
 * do_save_routes, which outside code reads with isDoSaveRoutes, turns into text with
 * getRouteAppendTables or reads through the getters, and acknowledges with did_save_routes.
 */
package pelvenex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class route_append_panel extends JPanel
  {

    /**
     * Row count of both tables; it bounds every loop, keeps table_index within 0..63 and supplies
     * the "of 64" in the row label.
     */
    private final int ROUTE_APPEND_MAX = 64;
    /**
     * Row shown and edited; next clamps it at ROUTE_APPEND_MAX - 1 and previous never takes it
     * below 0.
     */
    private int       table_index      = 0;
    /**
     * Per row, three repeater numbers where 0 means unused; setTables keeps a later slot nonzero
     * only if every earlier slot is nonzero.
     */
    private int[][]   routes;
    /**
     * Per row, five values: [0] the 1-based row number when the row is in use, else 0; [1] start;
     * [2] stop; [3] RF destination flag (0 or 1); [4] RF destination value.
     */
    private int[][]   appends;
    /**
     * Raised only by the save button and lowered only by did_save_routes; this class reads it
     * nowhere except isDoSaveRoutes.
     */
    private boolean   do_save_routes   = false;
    private JCheckBox cb_rep1;
    private JCheckBox cb_rep2;
    private JCheckBox cb_rep3;
    private JCheckBox cb_rf_dest;
    private JButton   clear_fields;
    private JButton   copy_from_previous;
    private JLabel    dest_route_index_label;
    private JLabel    jLabel10;
    private JLabel    jLabel2;
    private JLabel    jLabel5;
    private JLabel    jLabel8;
    private JLabel    jLabel9;
    private JLabel    lbl_start;
    private JLabel    lbl_stop;
    private JButton   next;
    private JButton   next_free;
    private JButton   previous;
    private JButton   save_routes;
    private JFormattedTextField txt_rep1;
    private JFormattedTextField txt_rep2;
    private JFormattedTextField txt_rep3;
    private JFormattedTextField txt_rf_dest;
    private JFormattedTextField txt_start;
    private JFormattedTextField txt_stop;

    
    /**
     * Builds one text line per used row with CRLF endings and 1-based row numbers, routes first,
     * then appends. Example: routes[2] = {5, 7, 0} gives "route 3 5 7 0". Both tables must be set,
     * as after setTables; after clear() they are null.
     */
    public String getRouteAppendTables(  )
      {//=================================
        String str = "";
        for( int i = 0; i < ROUTE_APPEND_MAX; ++i )
          {//=======================================
            // A route row counts as used when any of its three repeater slots is nonzero.
            if( routes[ i ][ 0 ] != 0 || routes[ i ][ 1 ] != 0 || routes[ i ][ 2 ] != 0 )
              str += String.format( "route %d %d %d %d\r\n", i + 1, routes[ i ][ 0 ], routes[ i ][ 1 ], routes[ i ][ 2 ] );
          }

        // Example: appends[0] = {1, 10, 20, 0, 0} produces the line "append 1 1 10 20 0 0".
        for( int i = 0; i < ROUTE_APPEND_MAX; ++i )
          {//=======================================
            // An append row is written when its route number or RF destination is nonzero, the
            // entries the list view shows as used.
            if( appends[ i ][ 0 ] != 0 || appends[ i ][ 4 ] != 0 )
              str += String.format( "append %d %d %d %d %d %d\r\n", i + 1, appends[ i ][ 0 ], appends[ i ][ 1 ], appends[ i ][ 2 ], appends[ i ][ 3 ], appends[ i ][ 4 ] );
          }

        return( str );
      }


    /**
     * Stays true from the press of the save button until did_save_routes is called, so code
     * outside the panel can poll for a pending save.
     */
    public boolean isDoSaveRoutes(  )
      {//===============================
        return( do_save_routes );
      }


    /**
     * Acknowledges a finished save: lowers the flag and disables the button until the next edit
     * enables it again.
     */
    public void did_save_routes(  )
      {//==========================
        do_save_routes = false;
        save_routes.setEnabled( false );
      }


    /**
     * Meant to be called after the tables have been filled from outside: it disables saving,
     * returns to row 0 and reloads the widgets from the current arrays.
     */
    public void did_read(  )
      {//=====================
        save_routes.setEnabled( false );
        table_index = 0;
        // the repeaters shown are those of row 0
        if( routes != null && appends != null )
          setTables( routes, appends );
        redraw_panel(  );
        repaint(  );
      }


    /**
     * Returns the panel's own array reference, so changes made through it show up on the next
     * setTables or redraw_panel.
     */
    public int[][] get_routes(  )
      {//=========================
        return( routes );
      }


    /**
     * Returns the panel's own array reference, so changes made through it show up on the next
     * setTables or redraw_panel.
     */
    public int[][] get_appends(  )
      {//===========================
        return( appends );
      }


    /**
     * Only builds the widgets; both tables stay null until setTables, so paint grays the panel out
     * until then.
     */
    public route_append_panel(  )
      {//===========================
        initComponents(  );
      }


    /**
     * Adopts the given arrays by reference, replacing a null one with a zeroed 64x3 or 64x5 table,
     * then loads the repeaters of row table_index while enforcing the chain and writing the zeros
     * back. Example: {0, 4, 9} becomes {0, 0, 0} with no box checked; {3, 0, 8} becomes {3, 0, 0}
     * with only box 1 checked. Supplied arrays need at least ROUTE_APPEND_MAX rows with 3 and 5
     * columns.
     */
    public void setTables( int[][] route_tables, int[][] append_tables )
      {//====================================================================
        routes  = route_tables;
        appends = append_tables;

        if( route_tables == null )
          routes = new int[ ROUTE_APPEND_MAX ][ 3 ];

        if( append_tables == null )
          appends = new int[ ROUTE_APPEND_MAX ][ 5 ];

        int rep1 = routes[ table_index ][ 0 ];
        int rep2 = routes[ table_index ][ 1 ];
        int rep3 = routes[ table_index ][ 2 ];
        // Resets all boxes and fields first, so nothing left over from the previously shown row
        // survives a repeater that is 0 here.
        cb_rep1.setSelected( false );
        cb_rep2.setSelected( false );
        cb_rep3.setSelected( false );
        txt_rep1.setText( "" );
        txt_rep2.setText( "" );
        txt_rep3.setText( "" );

        // A nonzero first repeater is shown and box 2 is enabled, so a second repeater can be
        // added.
        if( rep1 != 0 )
          {//===========
            cb_rep1.setSelected( true );
            cb_rep2.setEnabled( true );
            txt_rep1.setText( Integer.toString( rep1 ) );
          }
        else
          {//===========
            // Zeroing the locals as well as the table makes the next two checks take their else
            // branches.
            rep2                     = 0;
            rep3                     = 0;
            routes[ table_index ][ 1 ] = 0;
            routes[ table_index ][ 2 ] = 0;
            cb_rep1.setSelected( false );
            cb_rep2.setSelected( false );
            cb_rep3.setSelected( false );
          }

        if( rep2 != 0 )
          {//===========
            cb_rep2.setSelected( true );
            cb_rep3.setEnabled( true );
            txt_rep2.setText( Integer.toString( rep2 ) );
          }
        else
          {//===========
            // Without repeater 2, repeater 3 is dropped from both the local and the table.
            rep3                     = 0;
            routes[ table_index ][ 2 ] = 0;
            cb_rep2.setSelected( false );
            cb_rep3.setSelected( false );
          }

        if( rep3 != 0 )
          {//===========
            cb_rep3.setSelected( true );
            txt_rep3.setText( Integer.toString( rep3 ) );
          }
        else
          {//===========
            routes[ table_index ][ 2 ] = 0;
            cb_rep3.setSelected( false );
          }

        // Loads start, stop and the RF destination of the row and sets field visibility from the
        // boxes just set.
        redraw_panel(  );
      }


    /**
     * Paints the children first, then updates the copy button on every repaint, since copying
     * needs a previous row; with no tables loaded, a gray rectangle is drawn over the whole panel,
     * children included.
     */
    @Override
    public void paint( Graphics g )
      {//===========================
        super.paint( g );

        if( table_index > 0 )
          copy_from_previous.setEnabled( true );
        else
          copy_from_previous.setEnabled( false );

        // Only when both tables are null; if just one is null, the panel paints normally.
        if( routes == null && appends == null )
          {//===================================
            g.setColor( Color.gray );
            g.fillRect( 0, 0, getWidth(  ), getHeight(  ) );
          }
      }


    /**
     * Drops both table references and returns to row 0; paint then grays the panel out. Box states
     * are left as they are, and redraw_repeaters only hides the fields of unchecked boxes.
     */
    public void clear(  )
      {//==================
        table_index = 0;
        routes      = null;
        appends     = null;
        redraw_repeaters(  );
      }


    /**
     * Returns to row 0 and reloads it when both tables are present; with no tables, only the label
     * and field visibility change.
     */
    public void rewind(  )
      {//===================
        table_index = 0;
        if( routes != null && appends != null )
          setTables( routes, appends );
        dest_route_index_label.setText( String.format( "Desination Route %d of %d", table_index + 1, ROUTE_APPEND_MAX ) );
        redraw_panel(  );
      }


    /**
     * Each field is visible exactly when its box is checked; hiding also empties the field, so
     * re-checking a box starts from blank text.
     */
    private void redraw_repeaters(  )
      {//===============================
        if( cb_rep1.isSelected(  ) )
          txt_rep1.setVisible( true );
        else
          {//=================
            txt_rep1.setVisible( false );
            txt_rep1.setText( "" );
          }

        if( cb_rep2.isSelected(  ) )
          txt_rep2.setVisible( true );
        else
          {//=================
            txt_rep2.setVisible( false );
            txt_rep2.setText( "" );
          }

        if( cb_rep3.isSelected(  ) )
          txt_rep3.setVisible( true );
        else
          {//=================
            txt_rep3.setVisible( false );
            txt_rep3.setText( "" );
          }

        if( cb_rf_dest.isSelected(  ) )
          txt_rf_dest.setVisible( true );
        else
          {//=================
            txt_rf_dest.setVisible( false );
            txt_rf_dest.setText( "" );
          }

        repaint(  );
      }


    /**
     * Refreshes the row label (1-based) and, when both tables exist, the start, stop and RF
     * widgets of the current row, then syncs field visibility. A stored 0 for start or stop shows
     * as an empty field.
     */
    public void redraw_panel(  )
      {//==========================
        dest_route_index_label.setText( String.format( "Desination Route %d of %d", table_index + 1, ROUTE_APPEND_MAX ) );

        if( routes != null && appends != null )
          {//===================================
            if( appends[ table_index ][ 1 ] == 0 )
              txt_start.setText( "" );
            else
              txt_start.setText( Integer.toString( appends[ table_index ][ 1 ] ) );

            if( appends[ table_index ][ 2 ] == 0 )
              txt_stop.setText( "" );
            else
              txt_stop.setText( Integer.toString( appends[ table_index ][ 2 ] ) );

            // The RF box follows the stored flag, not the value; a row with flag 1 and value 0
            // shows a checked box with "0".
            cb_rf_dest.setSelected( appends[ table_index ][ 3 ] != 0 );

            if( cb_rf_dest.isSelected(  ) )
              txt_rf_dest.setText( Integer.toString( appends[ table_index ][ 4 ] ) );
            else
              txt_rf_dest.setText( "" );
          }

        redraw_repeaters(  );
        repaint(  );
      }


    /**
     * Builds a fixed 942x367 form on an absolute layout. Every number field gets the same
     * whole-number formatter, and pressing Enter or releasing a key in any field only enables the
     * save button; values reach the tables later through copy_update.
     */
    private void initComponents(  )
      {//============================
        jLabel2                = new JLabel(  );
        lbl_start              = new JLabel(  );
        txt_start              = new JFormattedTextField(  );
        txt_rep1               = new JFormattedTextField(  );
        txt_rep2               = new JFormattedTextField(  );
        txt_rep3               = new JFormattedTextField(  );
        jLabel5                = new JLabel(  );
        lbl_stop               = new JLabel(  );
        txt_stop               = new JFormattedTextField(  );
        previous               = new JButton(  );
        next                   = new JButton(  );
        clear_fields           = new JButton(  );
        dest_route_index_label = new JLabel(  );
        next_free              = new JButton(  );
        copy_from_previous     = new JButton(  );
        save_routes            = new JButton(  );
        cb_rf_dest             = new JCheckBox(  );
        txt_rf_dest            = new JFormattedTextField(  );
        jLabel8                = new JLabel(  );
        cb_rep1                = new JCheckBox(  );
        jLabel9                = new JLabel(  );
        cb_rep2                = new JCheckBox(  );
        jLabel10               = new JLabel(  );
        cb_rep3                = new JCheckBox(  );
        setMinimumSize( new Dimension( 942, 367 ) );
        setPreferredSize( new Dimension( 942, 367 ) );
        setLayout( new AbsoluteLayout(  ) );
        jLabel2.setFont( new Font( "Dialog", 1, 14 ) );
        jLabel2.setText( "Repeater Configuration" );
        add( jLabel2, new AbsoluteConstraints( 420, 10, 200, 20 ) );
        lbl_start.setFont( new Font( "Dialog", 1, 14 ) );
        lbl_start.setText( "Start" );
        add( lbl_start, new AbsoluteConstraints( 390, 170, -1, 20 ) );

        // "#0" formats whole numbers without grouping separators, so shown values stay parseable
        // by Integer.parseInt in copy_update.
        txt_start.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( "#0" ) ) ) );
        // PERSIST keeps whatever text was typed when focus leaves, even if the formatter would
        // reject it; copy_update reads that raw text.
        txt_start.setFocusLostBehavior( JFormattedTextField.PERSIST );
        txt_start.setPreferredSize( new Dimension( 40, 25 ) );
        txt_start.addActionListener( new ActionListener(  )
          {//====================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                txt_startActionPerformed( evt );
              }
          }
                                     );
        // Start, stop and all three repeater fields share txt_rep2KeyReleased, which only enables
        // saving.
        txt_start.addKeyListener( new KeyAdapter(  )
          {//===================================================
            public void keyReleased( KeyEvent evt )
              {//=======================================
                txt_rep2KeyReleased( evt );
              }
          }
                                );
        add( txt_start, new AbsoluteConstraints( 430, 170, -1, -1 ) );
        txt_rep1.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( "#0" ) ) ) );
        txt_rep1.setFocusLostBehavior( JFormattedTextField.PERSIST );
        txt_rep1.setMinimumSize( new Dimension( 4, 25 ) );
        txt_rep1.setPreferredSize( new Dimension( 40, 25 ) );
        txt_rep1.addActionListener( new ActionListener(  )
          {//==================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                txt_rep1ActionPerformed( evt );
              }
          }
                                    );
        txt_rep1.addKeyListener( new KeyAdapter(  )
          {//==================================================
            public void keyReleased( KeyEvent evt )
              {//=======================================
                txt_rep2KeyReleased( evt );
              }
          }
                               );
        add( txt_rep1, new AbsoluteConstraints( 430, 40, -1, -1 ) );
        txt_rep2.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( "#0" ) ) ) );
        txt_rep2.setFocusLostBehavior( JFormattedTextField.PERSIST );
        txt_rep2.setMinimumSize( new Dimension( 4, 25 ) );
        txt_rep2.setPreferredSize( new Dimension( 40, 25 ) );
        txt_rep2.addActionListener( new ActionListener(  )
          {//====================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                txt_rep2ActionPerformed( evt );
              }
          }
                                    );
        txt_rep2.addKeyListener( new KeyAdapter(  )
          {//==================================================
            public void keyReleased( KeyEvent evt )
              {//=======================================
                txt_rep2KeyReleased( evt );
              }
          }
                               );
        add( txt_rep2, new AbsoluteConstraints( 430, 70, -1, -1 ) );
        txt_rep3.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( "#0" ) ) ) );
        txt_rep3.setFocusLostBehavior( JFormattedTextField.PERSIST );
        txt_rep3.setMinimumSize( new Dimension( 4, 25 ) );
        txt_rep3.setPreferredSize( new Dimension( 40, 25 ) );
        txt_rep3.addActionListener( new ActionListener(  )
          {//====================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                txt_rep3ActionPerformed( evt );
              }
          }
                                    );
        txt_rep3.addKeyListener( new KeyAdapter(  )
          {//==================================================
            public void keyReleased( KeyEvent evt )
              {//=======================================
                txt_rep2KeyReleased( evt );
              }
          }
                               );
        add( txt_rep3, new AbsoluteConstraints( 430, 100, -1, -1 ) );
        jLabel5.setFont( new Font( "Dialog", 1, 14 ) );
        jLabel5.setText( "Remote Units Range" );
        add( jLabel5, new AbsoluteConstraints( 300, 140, 240, 20 ) );
        lbl_stop.setFont( new Font( "Dialog", 1, 14 ) );
        lbl_stop.setText( "Stop" );
        add( lbl_stop, new AbsoluteConstraints( 480, 170, -1, 20 ) );

        txt_stop.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( "#0" ) ) ) );
        txt_stop.setFocusLostBehavior( JFormattedTextField.PERSIST );
        txt_stop.setPreferredSize( new Dimension( 40, 25 ) );
        txt_stop.addActionListener( new ActionListener(  )
          {//====================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                txt_stopActionPerformed( evt );
              }
          }
                                    );
        txt_stop.addKeyListener( new KeyAdapter(  )
          {//==================================================
            public void keyReleased( KeyEvent evt )
              {//=======================================
                txt_rep2KeyReleased( evt );
              }
          }
                               );
        add( txt_stop, new AbsoluteConstraints( 520, 170, -1, -1 ) );
        previous.setText( "Previous Route" );
        previous.addActionListener( new ActionListener(  )
          {//=================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                previousActionPerformed( evt );
              }
          }
                                  );
        add( previous, new AbsoluteConstraints( 400, 300, -1, -1 ) );
        next.setText( "Next Route" );
        next.addActionListener( new ActionListener(  )
          {//=============================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                nextActionPerformed( evt );
              }
          }
                                );
        add( next, new AbsoluteConstraints( 530, 300, -1, -1 ) );
        clear_fields.setText( "Clear Fields" );
        clear_fields.addActionListener( new ActionListener(  )
          {//=============================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                clear_fieldsActionPerformed( evt );
              }
          }
                                      );
        add( clear_fields, new AbsoluteConstraints( 290, 300, -1, -1 ) );
        dest_route_index_label.setText( "Destination Route 1 of 32" );
        add( dest_route_index_label, new AbsoluteConstraints( 290, 270, -1, -1 ) );
        next_free.setText( "Next Free" );
        next_free.addActionListener( new ActionListener(  )
          {//=================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                next_freeActionPerformed( evt );
              }
          }
                                   );
        add( next_free, new AbsoluteConstraints( 640, 300, -1, -1 ) );
        copy_from_previous.setText( "Copy From Previous" );
        // Starts disabled; paint enables it whenever table_index is above 0.
        copy_from_previous.setEnabled( false );
        copy_from_previous.addActionListener( new ActionListener(  )
          {//==========================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                copy_from_previousActionPerformed( evt );
              }
          }
                                            );
        add( copy_from_previous, new AbsoluteConstraints( 590, 40, -1, -1 ) );
        save_routes.setText( "Save Routes To Radio" );
        // Starts disabled; edits, clear_fields and the box handlers enable it, while did_read and
        // did_save_routes disable it.
        save_routes.setEnabled( false );
        save_routes.addActionListener( new ActionListener(  )
          {//==========================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                save_routesActionPerformed( evt );
              }
          }
                                     );
        add( save_routes, new AbsoluteConstraints( 420, 340, -1, -1 ) );
        cb_rf_dest.setText( "Group RF Destination" );
        cb_rf_dest.addActionListener( new ActionListener(  )
          {//=====================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                cb_rf_destActionPerformed( evt );
              }
          }
                                    );
        add( cb_rf_dest, new AbsoluteConstraints( 290, 220, -1, -1 ) );

        txt_rf_dest.setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( "#0" ) ) ) );
        txt_rf_dest.setFocusLostBehavior( JFormattedTextField.PERSIST );
        txt_rf_dest.setMinimumSize( new Dimension( 4, 25 ) );
        txt_rf_dest.setPreferredSize( new Dimension( 40, 25 ) );
        txt_rf_dest.addActionListener( new ActionListener(  )
          {//======================================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                txt_rf_destActionPerformed( evt );
              }
          }
                                       );
        txt_rf_dest.addKeyListener( new KeyAdapter(  )
          {//=====================================================
            public void keyReleased( KeyEvent evt )
              {//=======================================
                txt_rf_desttxt_rep2KeyReleased( evt );
              }
          }
                                  );
        add( txt_rf_dest, new AbsoluteConstraints( 470, 220, -1, -1 ) );
        jLabel8.setFont( new Font( "Dialog", 1, 14 ) );
        jLabel8.setHorizontalAlignment( SwingConstants.TRAILING );
        jLabel8.setText( "Repeater 1:" );
        add( jLabel8, new AbsoluteConstraints( 300, 40, -1, 26 ) );
        cb_rep1.setFont( new Font( "Dialog", 0, 14 ) );
        cb_rep1.addActionListener( new ActionListener(  )
          {//===========================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                cb_rep1ActionPerformed( evt );
              }
          }
                                   );
        add( cb_rep1, new AbsoluteConstraints( 400, 40, -1, 26 ) );
        jLabel9.setFont( new Font( "Dialog", 1, 14 ) );
        jLabel9.setHorizontalAlignment( SwingConstants.TRAILING );
        jLabel9.setText( "Repeater 2:" );
        add( jLabel9, new AbsoluteConstraints( 300, 70, -1, 26 ) );
        cb_rep2.setFont( new Font( "Dialog", 0, 14 ) );
        // Disabled until repeater 1 is checked, either by the user or by setTables loading a
        // nonzero first repeater.
        cb_rep2.setEnabled( false );
        cb_rep2.addActionListener( new ActionListener(  )
          {//===========================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                cb_rep2ActionPerformed( evt );
              }
          }
                                   );
        add( cb_rep2, new AbsoluteConstraints( 400, 70, -1, 26 ) );
        jLabel10.setFont( new Font( "Dialog", 1, 14 ) );
        jLabel10.setHorizontalAlignment( SwingConstants.TRAILING );
        jLabel10.setText( "Repeater 3:" );
        add( jLabel10, new AbsoluteConstraints( 300, 100, -1, 26 ) );
        cb_rep3.setFont( new Font( "Dialog", 0, 14 ) );
        // Disabled until repeater 2 is checked, either by the user or by setTables loading a
        // nonzero second repeater.
        cb_rep3.setEnabled( false );
        cb_rep3.addActionListener( new ActionListener(  )
          {//===========================================
            public void actionPerformed( ActionEvent evt )
              {//=====================================
                cb_rep3ActionPerformed( evt );
              }
          }
                                   );
        add( cb_rep3, new AbsoluteConstraints( 400, 100, -1, 26 ) );
      }


    /**
     * Pressing Enter in a field only enables saving; none of these handlers write to the tables.
     */
    private void txt_startActionPerformed( ActionEvent evt )
      {//==================================================
        save_routes.setEnabled( true );
      }


    private void txt_rep1ActionPerformed( ActionEvent evt )
      {//=================================================
        save_routes.setEnabled( true );
      }


    private void txt_rep2ActionPerformed( ActionEvent evt )
      {//=================================================
        save_routes.setEnabled( true );
      }


    private void txt_rep3ActionPerformed( ActionEvent evt )
      {//=================================================
        save_routes.setEnabled( true );
      }


    private void txt_stopActionPerformed( ActionEvent evt )
      {//=================================================
        save_routes.setEnabled( true );
      }


    /**
     * Writes the widgets of row table_index into both tables. Start and stop are parsed in their
     * own try blocks, so a blank or non-numeric start keeps the old stored start while stop is
     * still read. A parse failure in a checked repeater or RF field ends the whole update at that
     * point. With null tables, the resulting NullPointerExceptions are caught and printed, and
     * nothing is written.
     */
    private void copy_update(  )
      {//==========================
        try
{//==========
try
{//===========

// A blank field throws NumberFormatException here, so the previously stored value stays in place.
appends[ table_index ][ 1 ] = Integer.parseInt( txt_start.getText(  ) );
}//===========
catch( NumberFormatException | NullPointerException e )
{//====================
	e.printStackTrace();
}

try
{//===========
appends[ table_index ][ 2 ] = Integer.parseInt( txt_stop.getText(  ) );
}
catch( NumberFormatException | NullPointerException e )
{//====================
	e.printStackTrace();
}

// Zeroing all three slots first means an unchecked box stores 0. If, say, box 2 is checked but
// blank, slot 0 is set, slot 1 throws, slot 2 stays 0, and the RF values and marker below keep
// their old contents.
routes[ table_index ][ 0 ] = 0;
routes[ table_index ][ 1 ] = 0;
routes[ table_index ][ 2 ] = 0;

if( cb_rep1.isSelected(  ) )
  routes[ table_index ][ 0 ] = Integer.parseInt( txt_rep1.getText(  ) );

if( cb_rep2.isSelected(  ) )
  routes[ table_index ][ 1 ] = Integer.parseInt( txt_rep2.getText(  ) );

if( cb_rep3.isSelected(  ) )
  routes[ table_index ][ 2 ] = Integer.parseInt( txt_rep3.getText(  ) );


// The flag and value are zeroed first, so an unchecked RF box stores 0 for both.
appends[ table_index ][ 3 ] = 0;
appends[ table_index ][ 4 ] = 0;

if( cb_rf_dest.isSelected(  ) )
  {//============================
    appends[ table_index ][ 3 ] = 1;
    appends[ table_index ][ 4 ] = Integer.parseInt( txt_rf_dest.getText(  ) );
  }


// Sets the used marker to the 1-based row number when both start and stop are nonzero or the RF
// flag is set. Example: at index 4, start 10 and stop 20 give appends[4][0] = 5; start 10, stop 0
// and no RF flag give 0.
if( ( appends[ table_index ][ 1 ] != 0 && appends[ table_index ][ 2 ] != 0 ) || appends[ table_index ][ 3 ] != 0 )
  appends[ table_index ][ 0 ] = table_index + 1;
else
  appends[ table_index ][ 0 ] = 0;
        }
                                            catch(NumberFormatException|NullPointerException e){e.printStackTrace();}

      }


    /**
     * Stores the current row, then steps back one row and reloads it; at row 0 it rewinds, which
     * reloads row 0 in place.
     */
    private void previousActionPerformed( ActionEvent evt )
      {//=====================================================
        copy_update(  );

        if( table_index > 0 )
          {//=================
            --table_index;
            dest_route_index_label.setText( String.format( "Desination Route %d of %d", table_index + 1, ROUTE_APPEND_MAX ) );
            
            if (routes != null && appends != null )
              {//==================================
                setTables( routes, appends );
              }
          }
        else 
          rewind();
        redraw_panel(  );
      }


    /**
     * Stores the current row, then advances; at the last row the index stays and that row is
     * reloaded.
     */
    private void nextActionPerformed( ActionEvent evt )
      {//==================================================
        copy_update(  );

        if( table_index < ( ROUTE_APPEND_MAX - 1 ) )
          ++table_index;

        if( routes != null && appends != null )
          {//===================================
            // Blanked here, but redraw_panel refills them from the new row, so they end up blank
            // only where the stored value is 0.
            txt_start.setText( "" );
            txt_stop.setText( "" );
          }

        dest_route_index_label.setText( String.format( "Desination Route %d of %d", table_index + 1, ROUTE_APPEND_MAX ) );

        if( routes != null && appends != null )
          {//===================================
            setTables( routes, appends );
          }

        redraw_panel(  );
      }


    /**
     * Zeroes start, stop, RF flag and RF value of the current row, but neither its marker
     * appends[0] nor its routes row. The repeater boxes are unchecked, so redraw_panel hides their
     * fields and unchecks RF; the stored repeaters become 0 only when copy_update later runs with
     * the boxes unchecked. The enabled state of boxes 2 and 3 is left unchanged.
     */
    private void clear_fieldsActionPerformed( ActionEvent evt )
      {//=============================================================
        if( appends != null && routes != null )
          {//===================================
            appends[ table_index ][ 4 ] = 0;
            appends[ table_index ][ 3 ] = 0;
            appends[ table_index ][ 1 ] = 0;
            appends[ table_index ][ 2 ] = 0;
          }

        txt_start.setText( "" );
        txt_stop.setText( "" );
        cb_rep1.setSelected( false );
        cb_rep2.setSelected( false );
        cb_rep3.setSelected( false );
        redraw_panel(  );
        save_routes.setEnabled( true );
      }


    /**
     * Jumps to the first row where any of the marker, start, stop or RF value is zero. Example:
     * row 0 = {1, 10, 20, 1, 7} and row 1 = {0, 0, 0, 0, 0} selects index 1. Unlike next and
     * previous, it does not call copy_update first, so widget edits on the current row are not
     * written before the new row is loaded. appends must be set.
     */
    private void next_freeActionPerformed( ActionEvent evt )
      {//======================================================
        for( int i = 0; i < ROUTE_APPEND_MAX; ++i )
          {//=======================================
            if( appends[ i ][ 0 ] == 0 || appends[ i ][ 1 ] == 0 || appends[ i ][ 2 ] == 0 || appends[ i ][ 4 ] == 0 )
              {//===First incomplete route append; if none, the index stays unchanged
                table_index = i;
                break;
              }
          }

        dest_route_index_label.setText( String.format( "Desination Route %d of %d", table_index + 1, ROUTE_APPEND_MAX ) );

        if( routes != null && appends != null )
          {//===================================
            setTables( routes, appends );
          }

        redraw_panel(  );
      }


    /**
     * Copies the RF flag and value and all three repeaters from the row above into the current
     * row. Start and stop are kept only as a complete pair: example, a start of 10 with a stop of
     * 0 is reset to 0 and 0, while 10 and 20 stay. The used marker is not recomputed here;
     * copy_update does that on the next move or save.
     */
    private void copy_from_previousActionPerformed( ActionEvent evt )
      {//==================================================================
        if( table_index > 0 )
          {//=================
            if( appends[ table_index ][ 1 ] == 0 || appends[ table_index ][ 2 ] == 0 )
              {//=========================
                appends[ table_index ][ 1 ] = 0;
                appends[ table_index ][ 2 ] = 0;
              }
            appends[ table_index ][ 3 ] = appends[ table_index - 1 ][ 3 ];
            appends[ table_index ][ 4 ] = appends[ table_index - 1 ][ 4 ];
            routes[ table_index ][ 0 ]  = routes[ table_index - 1 ][ 0 ];
            routes[ table_index ][ 1 ]  = routes[ table_index - 1 ][ 1 ];
            routes[ table_index ][ 2 ]  = routes[ table_index - 1 ][ 2 ];

            if( routes != null && appends != null )
              {//===================================
                setTables( routes, appends );
              }

            redraw_panel(  );
          }
      }


    /**
     * Writes the current widgets into the tables, then raises the flag for the poller; the button
     * stays enabled until did_save_routes is called.
     */
    private void save_routesActionPerformed( ActionEvent evt )
      {//========================================================
        copy_update(  );
        do_save_routes = true;
      }


    /**
     * Shared key handler for the start, stop and repeater fields; any key release marks the data
     * as changed.
     */
    private void txt_rep2KeyReleased( KeyEvent evt )
      {//==============================================
        save_routes.setEnabled( true );
      }


    /**
     * Checking the RF box opens an empty field for a new value; unchecking it zeroes the stored
     * flag and value at once, without waiting for copy_update.
     */
    private void cb_rf_destActionPerformed( ActionEvent evt )
      {//=======================================================
        if( cb_rf_dest.isSelected(  ) )
          txt_rf_dest.setText( "" );
        else
          {//=========================
            appends[ table_index ][ 3 ] = 0;
            appends[ table_index ][ 4 ] = 0;
          }
        save_routes.setEnabled( true );
        redraw_repeaters(  );
      }


    /**
     * Enter in the RF field only enables saving; its value is stored by copy_update.
     */
    private void txt_rf_destActionPerformed( ActionEvent evt )
      {//====================================================
        save_routes.setEnabled( true );
      }


    /**
     * Key release in the RF field only enables saving.
     */
    private void txt_rf_desttxt_rep2KeyReleased( KeyEvent evt )
      {//=========================================================
        save_routes.setEnabled( true );
      }


    /**
     * Checking repeater 1 opens an empty, focused field and enables box 2. Unchecking hides and
     * clears boxes 2 and 3 and zeroes slots 1 and 2 at once; slot 0 becomes 0 only when
     * copy_update next runs with box 1 unchecked.
     */
    private void cb_rep1ActionPerformed( ActionEvent evt )
      {//=====================================================
        if( cb_rep1.isSelected(  ) )
          {//=================
            txt_rep1.setText( "" );
            txt_rep1.setVisible( true );
            cb_rep2.setEnabled( true );
            txt_rep1.selectAll(  );
            txt_rep1.requestFocus(  );
          }
        else
          {//=================
            txt_rep1.setVisible( false );
            txt_rep2.setVisible( false );
            cb_rep2.setEnabled( false );
            cb_rep2.setSelected( false );
            txt_rep3.setVisible( false );
            cb_rep3.setEnabled( false );
            cb_rep3.setSelected( false );
            routes[ table_index ][ 1 ] = 0;
            routes[ table_index ][ 2 ] = 0;
          }

        save_routes.setEnabled( true );
        redraw_repeaters(  );
      }


    /**
     * Checking repeater 2 opens an empty, focused field and enables box 3. Unchecking hides box 3
     * and its field and zeroes slot 2 at once; slot 1 becomes 0 when copy_update next runs.
     */
    private void cb_rep2ActionPerformed( ActionEvent evt )
      {//=====================================================
        if( cb_rep2.isSelected(  ) )
          {//=================
            txt_rep2.setText( "" );
            txt_rep2.setVisible( true );
            cb_rep3.setEnabled( true );
            txt_rep2.selectAll(  );
            txt_rep2.requestFocus(  );
          }
        else
          {//=================
            txt_rep2.setVisible( false );
            txt_rep3.setVisible( false );
            cb_rep3.setEnabled( false );
            cb_rep3.setSelected( false );
            routes[ table_index ][ 2 ] = 0;
          }

        save_routes.setEnabled( true );
        redraw_repeaters(  );
      }


    /**
     * Repeater 3 ends the chain, so it only shows or hides its own field; the stored slot follows
     * on the next copy_update.
     */
    private void cb_rep3ActionPerformed( ActionEvent evt )
      {//=====================================================
        if( cb_rep3.isSelected(  ) )
          {//=================
            txt_rep3.setText( "" );
            txt_rep3.setVisible( true );
            txt_rep3.selectAll(  );
            txt_rep3.requestFocus(  );
          }
        else txt_rep3.setVisible( false );

        save_routes.setEnabled( true );
        redraw_repeaters(  );
      }
  }
