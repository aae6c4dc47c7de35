/*
 * Runs a Swing window that finds radios on the local network and manages them. Discovery requests
 * go out as raw frames through pcap or as UDP; replies are decoded and listed in a table, and the
 * configuration, firmware, monitoring and transfer tools start from that table. Each captured
 * packet goes to handle_incoming, which starts a ThreadHandle to check the packet and pass it to
 * one transfer, status or rssi handler object, or to radioAdded, configReply or the IP filter
 * editor. Radios live in known_radio_keys by key, and the hidden model column 10 holds each row's
 * eRadioDetails; rows_with_changes marks edited radios that the apply thread keeps resending until
 * their config reply arrives. Packet threads and the event thread share these maps, so the maps
 * are synchronized and table changes made for packet threads are posted to the event thread. With
 * command-line arguments the window setup is skipped and main_cli runs one put config, get config
 * or firmware update, then ends the process.
 */
package daltaDor;

import com.seltemex.estDiscovery.eDisErr;
import com.seltemex.estDiscovery.eIPFilterInfo;
import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estDiscovery.eRadioDetails;
import com.seltemex.estFileChooser.estFileChooser;
import com.seltemex.estPcap.estPcap;
import com.seltemex.estPcap.estPcapData;
import com.seltemex.estPcap.estPcapHandler;
import com.seltemex.estSerialInfo.estSerialInfo;
import com.seltemex.estUDP.estUDP;
import com.seltemex.estUtils.estUtils;

import selvonia.sanalyzerForm;

import edge900_config.Configure;

import pelvenex.configFrame;

import fendeDex.fendeDex;

import fenvinex.HorizonModPoll;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import sollerex.SolleRex;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.codec.binary.Base64;
import org.pcap4j.core.PcapAddress;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

/**
 * The constructor decides between GUI and CLI mode. Most members run either on the Swing event
 * thread or on the per-packet threads started by handle_incoming, so shared state is kept in
 * synchronized maps.
 */
@SuppressWarnings("unused")
public class daltaDor extends javax.swing.JFrame {
	
	/**
	 * Per-user Preferences node, opened in the constructor before anything reads it. config_load
	 * and config_save use flat indexed keys such as interface_name_0 and interface_enable_0.
	 */
	Preferences prefs;
	frmAbout fa = new frmAbout();
	/**
	 * Static, so it can be set before the frame is built. Only the value "molex" is checked: it
	 * swaps the header logo and the window title. null keeps the default look.
	 */
	public static String branding = null;
	
	/* 
	 * pcap related stuff 
	 */
	estPcap<Object> ep = new estPcap<Object>();
	
	/* 
	 * UDP related stuff 
	 */
	estUDP eudp = new estUDP();
	/**
	 * Used as both source and destination port of UDP discovery requests. Starts at 14402, is
	 * replaced by the udp_port preference in config_load, and is reparsed from the port field on
	 * every key release.
	 */
	private int udp_port = 14402;
	
	/**
	 * Last known window size, written by formComponentResized.
	 */
	private int height = 0;
	private int width = 0;

	/* 
	 * list of known radios that were parsed when the discovery reply arrives
	 * the parsed data is stored in known_radio_keys using the radio key.
	 */
	Map known_radio_keys;
	/*
	 * these are used to keep track of all the detected models. by default they
	 * are viewable.
	 */
	Map known_models;
	/*
	 * interfaces is used to keep track of the interfaces of the computer.
	 * this allows you to select the intefaces to listen to for replies.  This way
	 * you don't have to disable network interfaces to see only the ones that you want
	 * to see.
	 */
	Map known_interfaces;
	/*
	 * interface enable settings loaded from the preferences
	 */
	Map config_interfaces;
	
	/*
	 * used to store the rows in the table that have been changed.  the ones that have
	 * been changed will be highlighted
	 */
	Map rows_with_changes;
	
	/*
	 * this is used for the ip address and netmask cells.  these cells are rendered in 
	 * yellow when the row has been changed.
	 */
    CustomRenderer col3_cust;
    CustomRenderer col4_cust;
	/*
	 * file choosers
	 */
	estFileChooser swu_fc = new estFileChooser();
	/**
	 * Together with swu_fc above, which picks firmware images: export_sfc picks the exported list
	 * file, cfg_fc the file sent by put config, cfg_sfc the file get config writes, and dump_sfc
	 * the crash dump target.
	 */
	estFileChooser export_sfc = new estFileChooser();
	estFileChooser cfg_fc = new estFileChooser();
	estFileChooser cfg_sfc = new estFileChooser();
	estFileChooser dump_sfc = new estFileChooser();
	/*
	 * used to keep track of transfers
	 */
	transferManager tm;
	statusManager sm;
	rssiManager rm;
	/**
	 * ThreadHandle offers each received packet to these objects in turn, and the first whose
	 * handle returns true takes it. The order of those checks therefore decides which one wins a
	 * packet that more than one could accept.
	 */
	encTransfer fu = new encTransfer();
	statusUpdate su = new statusUpdate();
	rssiUpdate ru = new rssiUpdate();
	encGetPdata gp = new encGetPdata();
	encGetConfig gc = new encGetConfig();
	encGetCrashDump gcd = new encGetCrashDump();
	encPutConfig pc = new encPutConfig();
	/*
	 * saved column widths of the radio table.  they are only applied
	 * when the number of columns matches.
	 */
	int[] config_colum_widths = null;
	/*
	 * this is used to store the last size of the form
	 */
	Rectangle config_form_size = null;
	/*
	 * icons used by the program
	 */
	List<Image> icons;
	/*
	 * serial2mac calculator, used to get the wlan mac from the ether mac
	 */
	fendeDex s2m = new fendeDex();
	/*
	 * discovery suite specific stuff
	 */
	IPConfigFrame ipconfig_frame;
	IPAccessListFrame ipaccesslist_frame;
	/*
	 * the value each radio is compared with when the table is sorted
	 */
	String sort_columns = null;
	/*
	 * ip filter editor
	 */
	IPFilterEditor ipfe = null;
	/*
	 * edge900 config
	 */
	Configure edge900_config;
	/**
	 * A one-element array rather than a String, so the same array can be handed to Configure;
	 * whatever ends up in slot 0 is what config_save encodes. config_load fills slot 0 by
	 * Base64-decoding the stored preference.
	 */
	String[] edge900_passphrase = new String[1];
	/**
	 * Only one setup window of this kind is tracked; doConfigure disposes the previous one before
	 * opening another.
	 */
	configFrame pelvenex_frame;
	/*
	 * keeps the apply changes thread resending the config changes
	 */
	boolean do_apply_changes = false;
	/*
	 * broadcast mac address used as destination for the discovery packets
	 */
	private final byte[] mac_broadcast = {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};

	/*
	 * called for every captured packet, the packet is passed on
	 * to handle_incoming.
	 */
    public final estPcapHandler<Object> pcaphandler = new estPcapHandler<Object>() {
		@Override
		public void handle(estPcapData<Object> pd, Packet pp, Object t) {
			// handle_incoming only starts a thread and returns, so this callback finishes quickly
			// whatever the packet holds.
			handle_incoming(pd,pp,t);
		}
    };
	
    /**
     * After the first paint on a non-Windows system, each paint with a positive count decrements
     * it and asks for another invalidate and repaint. This chains up to 100 extra paints, then
     * stops. On Windows the first paint sets the count to zero.
     */
    int initial_paint_count = 100;
    @Override
	public void paint (Graphics g) {
	    super.paint (g);
	    if(estUtils.isWindows()) {
	    	/*
	    	 * the repeated initial repaint is only done when
	    	 * not running on windows.
	    	 */
	    	initial_paint_count = 0;
	    }
	    if (initial_paint_count > 0) {
	        invalidate ();
	        repaint ();
	        initial_paint_count--;
	    }
	}
    
   /**
    * Looks up a public no-argument method named cleaner on the buffer's runtime class by
    * reflection, calls it, and then calls clean on the object it returns; heap buffers are left
    * alone. Any reflection failure, such as a missing method or denied access, is printed and
    * swallowed, so the caller cannot tell whether anything was released.
    */
   public void freeByteBuffer(ByteBuffer buffer) {
    	// release the native memory of a direct buffer
    	try {
    		if(buffer.isDirect()) {
    			Method cleanerMethod =  buffer.getClass().getMethod("cleaner");
    			cleanerMethod.setAccessible(true);
    			Object cleaner = cleanerMethod.invoke(buffer);
    			Method cleanMethod =  cleaner.getClass().getMethod("clean");
    			cleanMethod.setAccessible(true);
    			cleanMethod.invoke(cleaner);
    		}
    	} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
    		e.printStackTrace();
    	}
    }
    /**
     * One thread per captured packet. pd carries the interface the packet arrived on and its
     * enabled flag. run checks the headers, works out pos as the payload offset, and hands the
     * packet to the first consumer that matches.
     */
    public class ThreadHandle<T> extends Thread {
        T t;
        estPcapData pd;
        Packet packet;
        public ThreadHandle(estPcapData pd, Packet packet, T t) {
        	this.pd = pd;
        	this.packet = packet;
        	this.t = t;
        }
    	public void run() {
    		// pos adds up the header lengths so it ends at the start of the payload. A UDP
    		// datagram over Ethernet with a plain 20-byte IPv4 header gives 14 + 20 + 8 = 42; a
    		// frame without IPv4 stops at 14.
    		int pos = 0;
    		EthernetPacket.EthernetHeader hdrEth = null;
    		IpV4Packet.IpV4Header hdrIp = null;
    		UdpPacket.UdpHeader hdrUdp = null;
    		
    		if(!pd.enabled) {
    			/*
    			 * this interface is not enabled.  When an interface is
    			 * disabled the packets that it sees are ignored.
    			 */
    			return;
    		}
    		// Skipped in CLI mode. A failure in this step is printed and the packet is still
    		// processed below.
    		if(!cli) {
	    		try {
	    			if(!rm.isVisible()) {
	    				rm.tick();
	    			}
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
    		}
    		if(packet == null) return;
    		
    		// Frames without an Ethernet layer skip the whole block and are ignored.
    		if(packet.contains(EthernetPacket.class)) {
    			hdrEth = packet.get(EthernetPacket.class).getHeader();
    			pos += hdrEth.length();
    			if(packet.contains(IpV4Packet.class)) {
    				hdrIp = packet.get(IpV4Packet.class).getHeader();
    				pos += hdrIp.length();
    				// With false, hasValidChecksum does not accept a zero checksum field. A packet
    				// whose IPv4 header checksum does not verify is dropped before any handler
    				// sees it.
    				if(hdrIp.hasValidChecksum(false) == false) {
    					return;
    				}
    				if(packet.contains(UdpPacket.class)) {
    					hdrUdp = packet.get(UdpPacket.class).getHeader();
    					pos += hdrUdp.length();
    	    			// The UDP checksum is verified over the pseudo-header built from the IP
    	    			// source and destination. Because of the false argument, a datagram whose
    	    			// checksum field is zero is dropped as well.
    	    			if(packet.get(UdpPacket.class).hasValidChecksum(hdrIp.getSrcAddr(), hdrIp.getDstAddr(), false) == false) {
    	    				return;
    	    			}
    				}
    			} else {
    				/*
    				 * non ip packets are only accepted with the
    				 * ethernet types 0x3842 and 0xdead
    				 */
	                if(hdrEth.getType().value().shortValue() != ePackets.ETHER_TYPE && hdrEth.getType().value().shortValue() != (short)ePackets.ETHER_TYPE_DEAD) {
	                	// getType().value() is a signed short, so ethernet type 0xdead arrives as
	                	// -8531 (57005 - 65536) and is compared as a short. A comparison against
	                	// 0xdead written as an int would never match.
	                	return;
	            	}
    			}
				/*
				 * at this point the checksum is valid for both 
				 * the ip and udp headers (if they exist) so now we process the packets
				 * and handle what needs to be handled
				 */
        		byte[] b = hdrEth.getSrcAddr().getAddress();
        		// Frames without IPv4 keep an ip of four zero bytes; otherwise the IPv4 source
        		// address replaces it. Either way, b holds the sender's Ethernet source MAC.
        		byte[] ip = new byte[4];
        		Arrays.fill(ip, (byte)0);
        		if(hdrIp != null) {
        			ip = hdrIp.getSrcAddr().getAddress();
        		}
        		String mac_addr = estUtils.mac2string(b);
    			// Dispatch order is crash dump first, then the discovery reply types, then status
    			// and rssi, and only then the isEstEncPacket branch. An empty body means the call
    			// in the condition already handled the packet; the first true ends the chain.
    			if(gcd.handle(b,ip,pd,packet)) {
    			} else if(ePackets.isEstPacket(packet, ePackets.DISCOVER_BROADCAST, true)) {
                    // When decodeBroadcastReply yields null, nothing is added and the packet is
                    // dropped.
                    eRadioDetails rc = ePackets.decodeBroadcastReply(packet,pd);
                    if(rc != null) {
                       // the table is Swing's: the row is added on the event thread
                       SwingUtilities.invokeLater(() -> radioAdded(rc,b));
                    } 
	        	} else if(ePackets.isEstPacket(packet, ePackets.DISCOVER_CONFIG, true)) {
	        		// Config and ethonly replies both go to configReply, which forgets the radio
	        		// and removes its row.
	        		configReply(b,ip);
	        	} else if(ePackets.isEstPacket(packet, ePackets.DISCOVER_ETHONLY, true)) {
	        		configReply(b,ip);
	        	} else if(ePackets.isEstPacket(packet, ePackets.DISCOVER_GETFLT, true)) {
	                // The filters decoded from this reply, plus the sender's MAC as text and as
	                // bytes, are put into the editor, which is then made visible. All of this runs
	                // on the packet thread.
	                eIPFilterInfo fi = ePackets.decodeGetFltReply(packet,pd,b);
	                ipfe.setData(fi);
	                fi.setFilterPanel(ipfe.getFilterPanel());
	                ipfe.setMac(mac_addr);
	                ipfe.setMacBytes(b);
	                ipfe.setVisible(true);
	        	} else if(ePackets.isEstPacket(packet, ePackets.DISCOVER_SETFLT, true)) {
	        		/*
	        		 * radio accepted the ip filter update, close the editor
	        		 */
	        		JOptionPane.showMessageDialog(ipfe,"IP Filter Configuration was sent ok", "Update Configuration Confirmation", JOptionPane.INFORMATION_MESSAGE);
	        		if(ipfe != null) ipfe.setVisible(false);
	        	} else if(su.handle(b,ip,pd,packet)) {
	        	} else if(ru.handle(b,ip,pd,packet)) {
	        	} else if(ePackets.isEstEncPacket(packet)) {
	            	// Raw bytes of the whole frame; pos from above indexes into them.
	            	byte[] bytes = packet.getRawData();
	        		if(fu.handle(b,ip,pd,packet)) {
	        		} else if(gc.handle(b,ip,pd,packet)) {
	        		} else if(pc.handle(b,ip,pd,packet)) {
	        		} else if(su.handle(b,ip,pd,packet)) {
	        		} else if(gp.handle(b,ip,pd,packet)) {
	        		} else if(ePackets.isEstEncPacket(packet,ePackets.ENC_IP_ACCESS_LIST)) {
			            // bytes[pos+10] is read as the result code of the IP access list request.
			            // With the 42-byte UDP offset that is raw byte 52. Any code whose eDisErr
			            // name is not ERR_SUCCESS is reported as an error on the status bar.
			            if(!eDisErr.get_error(bytes[pos+10]).equals("ERR_SUCCESS")) {
			            	setStatus("error adding ip access to " + ePackets.getMac(hdrEth.getSrcAddr().getAddress(),0));
			            } else {
			            	setStatus("ip access to was added to " + ePackets.getMac(hdrEth.getSrcAddr().getAddress(),0));
			            }
	        		} 
	        	}
    		}
        }
    }
    	/**
    	 * Because each call starts its own thread, packets can be processed at the same time and
    	 * finish out of order. That is the reason the shared maps are synchronized and table
    	 * updates go through invokeLater.
    	 */
    	@SuppressWarnings("rawtypes")
		public void handle_incoming(estPcapData pd, Packet packet, Object t) {
    		/*
    		 * every packet is handled on its own thread
    		 */
    		ThreadHandle<Object> handler = new ThreadHandle<Object>(pd,packet,t);
    		handler.start();
    	}
    
    
	/**
	 * The constructor calls this after initComponents and setTableModel, since it touches the <All
	 * Interfaces> item and the table columns. At that point known_interfaces is still empty, so
	 * interface_count defaults to 0 when it was never saved. Saved interface states go to
	 * config_interfaces by name. When nothing is saved, or no saved interface is enabled, <All
	 * Interfaces> is checked.
	 */
	private void config_load() {
		int iface_cnt = prefs.getInt("interface_count",known_interfaces.size());
		boolean a_interface_is_enabled = false;
		/*
		 * load the saved known_interfaces status
		 */
		for(int i=0;i<iface_cnt;i++) {
			String iface = prefs.get("interface_name_"+i, "");
			// Indexes with no saved name are skipped, so gaps in the saved list do no harm.
			if(iface.equals("")) continue;
			Boolean benabled = prefs.getBoolean("interface_enable_"+i,false);
			if(benabled) a_interface_is_enabled = true;
			config_interfaces.put(iface,benabled);
		}
		if(iface_cnt == 0 || !a_interface_is_enabled) {
			jCheckBoxMenuItem2.setSelected(true);
		}
		
		/*
		 * load the saved column widths
		 */
		config_colum_widths = new int[prefs.getInt("colum_widths", 0)];
		// The key is colum_width_N followed by a comma, exactly as config_save writes it. Each
		// entry defaults to the current width of column N, so a missing key keeps the width the
		// column has now.
		for(int i=0;i<config_colum_widths.length;i++) {
			config_colum_widths[i] = prefs.getInt(String.format("colum_width_%d,",i), tbl_radios.getColumnModel().getColumn(i).getWidth());
		}
		udp_port = prefs.getInt("udp_port", 14402);
		int frmWidth = prefs.getInt("form_width", 0);
		int frmHeight = prefs.getInt("form_height", 0);
		// A size is restored only when both values are non-zero; 0 is the default that means
		// nothing was saved.
		if (frmWidth !=0 && frmHeight != 0) {
			config_form_size = new Rectangle(frmWidth,frmHeight);
		}
		// prefs.get with a non-null default never returns null, so the else branch is the one that
		// runs and Base64-decodes the stored text into slot 0.
		edge900_passphrase[0] = prefs.get("edge900_passphrase", "");
		if (edge900_passphrase == null || edge900_passphrase[0] == null) {
			edge900_passphrase = new String[1];	
		} else {
			Base64 b64 = new Base64();
			edge900_passphrase[0] = new String(b64.decode(edge900_passphrase[0]));
		}
	}
	
    /**
     * Writes, under the same keys, the settings config_load reads back. formWindowClosing calls
     * it, so the settings are stored when the window is closed.
     */
    public void config_save() {
		/*
		 * save the current status of the known_interfaces
		 */
    	prefs.putInt("interface_count", known_interfaces.size());
		int iface_cnt = 0;
		// Interfaces are written in known_interfaces order, which is the order of the menu items,
		// with each item's check state. The count is written first so config_load knows how many
		// indexed keys to read.
		Iterator it = known_interfaces.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry<String, JCheckBoxMenuItem> iface = (Map.Entry)it.next();
			prefs.put("interface_name_"+iface_cnt, iface.getKey());
			prefs.putBoolean("interface_enable_"+iface_cnt, iface.getValue().isSelected());
			iface_cnt ++;
		}
		// The saved count is the view's column count: the model's 11 columns minus the hidden
		// column 10 gives 10. setTableRenderer compares against this same count before applying
		// the widths.
		int colwidths[] = new int[tbl_radios.getColumnModel().getColumnCount()];
		prefs.putInt("colum_widths",colwidths.length);
		for(int i=0;i<colwidths.length;i++) {
			prefs.putInt(String.format("colum_width_%d,",i),tbl_radios.getColumnModel().getColumn(i).getWidth());
		}
		prefs.putInt("udp_port",udp_port);
		prefs.putInt("form_width", getWidth());
		prefs.putInt("form_height", getHeight());
		// The passphrase bytes in the platform default charset are stored Base64-encoded. Nothing
		// is written while slot 0 is null.
		if (edge900_passphrase != null && edge900_passphrase[0] != null) {
			Base64 b64 = new Base64();
			prefs.put("edge900_passphrase", b64.encodeToString(edge900_passphrase[0].getBytes()));
		}
    }
    
	/**
	 * row is a view index and is converted to a model row; column is a model column. This is how
	 * column 10, which is removed from the view, can still be read. A row of -1 throws, so callers
	 * need a selection.
	 */
	private Object radios_getValueAt(int row, int column) {
		return tbl_radios.getModel().getValueAt(tbl_radios.convertRowIndexToModel(row), column);
	}
	
	/**
	 * Reads the hidden column 10, where each row keeps its eRadioDetails. row is a view index, so
	 * a row that is sorted or filtered still maps to the right object.
	 */
	private eRadioDetails get_radio_details(int row) {
		return ((eRadioDetails)radios_getValueAt(row,10));
	}
	
	/**
	 * Wires cell editing, column widths and the right-click menu onto tbl_radios. The constructor
	 * calls it after the row sorter and the column 3 and 4 renderers are set, and after
	 * config_load has filled config_colum_widths, which the end of this method reads.
	 */
	private void setTableRenderer() {
		Action cell_action = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The listener reports model coordinates. They are turned into view coordinates
				// because setValueAt on the JTable takes view indices.
				TableCellListener tcl = (TableCellListener)e.getSource();
				int row = tbl_radios.convertRowIndexToView(tcl.getRow());
				int col = tbl_radios.convertColumnIndexToView(tcl.getColumn());
				
				// The model marks columns 0 to 4 editable, but edits to 0, 1 and 2 are put back
				// here. Only IP (3) and netmask (4) edits survive.
				if(tcl.getColumn() == 0) {
					System.out.println("Editing Serial# not allowed");
					setStatus("Editing Serial# not allowed");
					tbl_radios.setValueAt(tcl.getOldValue(),row,col);
					return;
				}
				if(tcl.getColumn() == 1 || tcl.getColumn() == 2) {
					System.out.println("Editing MAC not allowed");
					setStatus("Editing MAC not allowed");
					tbl_radios.setValueAt(tcl.getOldValue(),row,col);
					return;
				}
			    // Nothing happens when the edit leaves the text unchanged. Otherwise the row's
			    // eRadioDetails takes the new IP and netmask, and the entry under the same key in
			    // known_radio_keys is updated from it; that entry is what the apply thread sends.
			    if(!tcl.getOldValue().equals(tcl.getNewValue())) {
			    	 eRadioDetails rc = get_radio_details(row);
			    	 String radio_key = rc.detail_get_key();
			    	 rc.detail_set("ip",(String)radios_getValueAt(row,3));
			    	 rc.detail_set("ip_netmask",(String)radios_getValueAt(row,4));
			    	 ((eRadioDetails)known_radio_keys.get(radio_key)).detail_update_all(rc);
					 System.out.println("row with mac " + radio_key + " changed");
					 // The apply loop finds the radio by the key, and the renderer only checks
					 // whether the key is present. Map.put on the same key replaces the entry, so
					 // a second edit of the same radio does not add another one.
					 rows_with_changes.put(radio_key,row);
				     // The repaint makes the column 3 and 4 renderers paint this radio's cells
				     // yellow, because its key is now in rows_with_changes.
				     apply_changes.setEnabled(true);
				     tbl_radios.invalidate();
				     tbl_radios.repaint();
			    }
			}
		};
		// cell_action expects its event source to be the TableCellListener, as the cast at the top
		// of actionPerformed requires.
		new TableCellListener(tbl_radios, cell_action);
		tbl_radios.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Default preferred widths. The saved widths below override them when the column count
		// matches.
		tbl_radios.getColumnModel().getColumn(0).setPreferredWidth(50);
		tbl_radios.getColumnModel().getColumn(1).setPreferredWidth(110);
		tbl_radios.getColumnModel().getColumn(2).setPreferredWidth(110);
		tbl_radios.getColumnModel().getColumn(3).setPreferredWidth(100);
		tbl_radios.getColumnModel().getColumn(4).setPreferredWidth(100);
		tbl_radios.getColumnModel().getColumn(8).setPreferredWidth(100);
		
		// isPopupTrigger is checked on both press and release because platforms differ in which of
		// the two events reports the popup gesture.
		class PopClickListener extends MouseAdapter {
		    public void mousePressed(MouseEvent e){
		        if (e.isPopupTrigger())
		            doPop(e);
		    }
		    public void mouseReleased(MouseEvent e){
		        if (e.isPopupTrigger())
		            doPop(e);
		    }
		    private void doPop(MouseEvent e){
		    	/* 
		    	 * no point showing a popup menu if nothing is selected in the table
		    	 */
		    	int sel_rows[] = tbl_radios.getSelectedRows();
		    	if(sel_rows != null && sel_rows.length > 0) {
		    		menu_popup1.show(e.getComponent(), e.getX(), e.getY());
		        }
		    }
		}
		// The popup's items are chosen in menu_popup1PopupMenuWillBecomeVisible, which reads the
		// selected row; doPop only shows the menu when a row is selected.
		tbl_radios.addMouseListener(new PopClickListener());
		/*
		 * initialize the colum widths using the configuration information
		 * as stored in the preferences
		 */
		if(tbl_radios.getColumnModel().getColumnCount() == config_colum_widths.length) {
			// Runs only when the saved count equals the view's column count, so widths saved for a
			// different set of columns are ignored.
			for(int i=0;i<config_colum_widths.length;i++) {
				tbl_radios.getColumnModel().getColumn(i).setPreferredWidth(config_colum_widths[i]);
			}
			/*
			 * set the current widths as well
			 */
			for(int i=0;i<config_colum_widths.length;i++) {
				tbl_radios.getColumnModel().getColumn(i).setWidth(config_colum_widths[i]);
			}
		}
	}
    
	/**
	 * Prints each registered option as -x, --long and its description. A long name of six or more
	 * characters gets two tabs before the description, a shorter one gets one: --inair (5, plus 2
	 * gives 7) gets one tab, --getcfg (6, plus 2 gives 8) gets two.
	 */
	private void print_options(Options cliOptions) {
		Iterator<Option> opts = cliOptions.getOptions().iterator();
        System.out.println("Usage:\n");
        while(opts.hasNext()) {
    		Option o = opts.next();
            if (((2+o.getLongOpt().length()) >= 8)) {
            	System.out.printf("\t-%s%s\t--%s%s%s\n", 
            		o.getOpt(),"",o.getLongOpt(),"\t\t",o.getDescription());
            } else {
            	System.out.printf("\t-%s%s\t--%s%s%s\n", 
                	o.getOpt(),"",o.getLongOpt(),"\t",o.getDescription());
            }
        }
	}
	
    /**
     * Maps one letter, in either case, to its alphabet position: "a" gives 1 and "z" 26. Anything
     * else, including longer strings, gives 0. The serial-number comparator uses it for the
     * prefix.
     */
    int alphatonum(String c) {
		int r = 0;
		c = c.toLowerCase();
		switch (c) {
		case "a" :
		    r = 1;
		    break;
		case "b" :
            r = 2;
            break;
		case "c" :
            r = 3;
            break;
		case "d" :
            r = 4;
            break;
		case "e" :
            r = 5;
            break;
		case "f" :
            r = 6;
            break;
		case "g" :
            r = 7;
            break;
		case "h" :
            r = 8;
            break;
		case "i" :
            r = 9;
            break;
		case "j" :
            r = 10;
            break;
		case "k" :
            r = 11;
            break;
		case "l" :
            r = 12;
            break;
		case "m" :
            r = 13;
            break;
		case "n" :
            r = 14;
            break;
		case "o" :
            r = 15;
            break;
		case "p" :
            r = 16;
            break;
		case "q" :
            r = 17;
            break;
		case "r" :
            r = 18;
            break;
		case "s" :
            r = 19;
            break;
		case "t" :
            r = 20;
            break;
		case "u" :
            r = 21;
            break;
		case "v" :
            r = 22;
            break;
		case "w" :
            r = 23;
            break;
		case "x" :
            r = 24;
            break;
		case "y" :
            r = 25;
            break;
		case "z" :
            r = 26;
            break;
		}
		return r;
	}
	
	
    public void send_cli_packet(String sip) {
		/* global broadcast: send the request out every enabled interface */
		if(sip != null && sip.equals("255.255.255.255")) {
			String cdevs[] = ep.get_current_devs();
			/*
			 * this is required in the event that all the devices
			 * that were previously found, are no longer here.  
			 */
			if (cdevs == null) return;
			
			for(String cdev: cdevs) {
				estPcapData pd = ep.find_PcapData(cdev);
				if(pd != null) {
					if(!pd.enabled) continue;
					/*
					 * scan the addresses of the interface
					 */
					List<PcapAddress> alldevs = pd.pcapif.getAddresses();
					
					PcapAddress addrs[] = alldevs.toArray(new PcapAddress[0]);
					alldevs = null; // no longer needed
					// Each usable address becomes a source IP of its own, so an interface with two
					// IPv4 addresses sends two requests.
					for(PcapAddress addr : addrs) {
						if(addr == null) continue;
						/* 
						 * skip addresses without an IPv4 address or netmask
						 */
						if(addr.getAddress() ==  null || addr.getNetmask() == null || addr.getAddress().getAddress().length != 4) continue;
						/*
						 * we have one, now send the broadcast packet out this interface
						 */
						byte[] devip = addr.getAddress().getAddress();
						// genBroadcast gets false for everything sent through ep here and in
						// discoverActionPerformed; the request eudp sends to a single address is
						// built with true.
						ePktInfo info = new ePktInfo(mac_broadcast,devip,pd);
						info.isUDP(true);
						info.ip_dst(estUtils.atoip(sip));
						info.ip_src(devip);
						info.port_dst(udp_port);
						info.port_src(udp_port);
						byte[] data = ePackets.genBroadcast(info,false);
						ep.sendPacket(pd,data);
						devip = null;
					}
					addrs = null;
					pd = null;
				}
				cdev = null;
			}
			cdevs = null;
		} else if (sip == null || sip.equals("0.0.0.0")){
			/*
			 * we are in not udp mode, use the default
			 */
			byte[] data = ePackets.genBroadcast(null, false);
			ep.sendPacketAll(mac_broadcast,data);
		} else {
			byte[] data = ePackets.genBroadcast(null, true);
			/*
			 * send it directly to the given IP
			 */
			eudp.sendto(data, sip, udp_port);
		}
	}

    /**
     * Parses the options, starts capture, waits until the radio named by -r answers discovery, and
     * runs one operation, which then ends the process with System.exit. Operations are checked in
     * the order putcfg, getcfg, swupdate, and only the first one given runs. The -1 return is
     * reached for option errors, or when an operation leaves its waiting through an exception.
     */
    public int main_cli(String[] args) {
		int tries = 0;
		boolean exit_loop = false;
		String net_iface = "all";
		  
		Options cliOptions = new Options();
		
		CommandLineParser cliParser = new GnuParser();
		    
		// -i defaults to all, -r takes a MAC alone or MAC,IP, and -R is read only by the putcfg
		// path.
		cliOptions.addOption("i", "interface",true, "Select ethernet interface to use eg. all , eth0");
		cliOptions.addOption("r", "radioid",true, "RadioId for the radio we want to do putcfg/getcfg/swupdate with");
		cliOptions.addOption("R", "retries",true, "Number of retries putcfg");
		cliOptions.addOption("p", "putcfg",true, "Push the config file to the radio");
		cliOptions.addOption("d", "dontwait", false, "Don't wait for radio to come back up");
		cliOptions.addOption("a", "inair", false, "Attempt to detect round trip timing for tranfers");
		cliOptions.addOption("g", "getcfg", true, "Pull the config file from the radio");
		cliOptions.addOption("s", "swupdate",true, "Send the software update to the radio");
		CommandLine cliCmd;
		try {
			cliCmd = cliParser.parse(cliOptions, args);
		} catch(ParseException e) {
			e.printStackTrace();
			return -1;
		}
		
		if(cliCmd.getOptionValue("i") != null) {
			net_iface = cliCmd.getOptionValue("i");
		}
		
		boolean dont_wait = cliCmd.hasOption('d');
		boolean in_the_air = cliCmd.hasOption('a');
		String putconfig = cliCmd.getOptionValue("p");
		String getconfig = cliCmd.getOptionValue("g");
		String swupdate = cliCmd.getOptionValue("s");
		String radio_id = cliCmd.getOptionValue("r");
		try {
			// parseUnsignedInt accepts values up to 4294967295. Values above Integer.MAX_VALUE
			// come back negative, for example 3000000000 becomes -1294967296, and are clamped to
			// 0. A missing -R makes parseUnsignedInt throw NumberFormatException, which also gives
			// 0.
			tries = Integer.parseUnsignedInt(cliCmd.getOptionValue("R"));
			if (tries < 0) tries = 0;
		} catch (NumberFormatException nfe) {
			tries = 0;
		} catch (NullPointerException npe) {
			tries = 0;
		}
		
		if(net_iface == null || net_iface.equals("")) {
			print_options(cliOptions);
			System.err.println("no interface selected");
			return -1;
		}
		
        // An operation is required, and every operation needs -r as well.
        if(putconfig == null && getconfig == null && swupdate == null) {
    		print_options(cliOptions);
			System.err.println("no putcfg/getcfg/swupdate specified");
			return -1;
        } else {
        	if(radio_id == null) {
        		print_options(cliOptions);
    			System.err.println("no radio_id specified with putcfg/getcfg/swupdate");
    			return -1;
        	}
        }

        // Capture uses the same handler as the GUI, so replies reach known_radio_keys through
        // radioAdded just as they do in the window.
        ep.init_devs();
        ep.capture_all(pcaphandler, new Object());
		
    	/* enable the selected interfaces */
		String cdevs[] = ep.get_current_devs();
		if(cdevs != null) {
			for(String cdev: cdevs) {
				estPcapData pd = ep.find_PcapData(cdev);
				if(pd != null) {
					setStatus(pd.readable_name);
					pd.enabled = false;
					// With -i all every device is enabled. Otherwise only the device whose
					// readable_name equals the -i text is enabled, and all others are left
					// disabled.
					if(net_iface.equals("all")) {
						pd.enabled = true;
						continue;
					}
					if(net_iface.equals(pd.readable_name)) {
						pd.enabled = true;
						continue;
					}
				}
			}
		}
		/*
		 * clear the old known_interfaces from the previous case
		 */
        clearlist();
		
        // smac and sip come from -r. The value is then run through static_detail_get_key and split
        // again, so radio_id takes the form that function produces, which is the form the
        // known_radio_keys lookups below compare against.
        byte[] smac = null;
        byte[] sip = null;
        
    	if(radio_id.contains(",")) {
    		String s[] = radio_id.split(",");
    		smac = estUtils.string2bmac(s[0]);
    		sip = estUtils.atoip(s[1]);
    	} else {
    		smac = estUtils.string2bmac(radio_id);
    	}
		radio_id = eRadioDetails.static_detail_get_key(smac, sip);
    	if(radio_id.contains(",")) {
    		String s[] = radio_id.split(",");
    		smac = estUtils.string2bmac(s[0]);
    		sip = estUtils.atoip(s[1]);
    	} else {
    		smac = estUtils.string2bmac(radio_id);
    	}

        String path_to_image = "";
        if(putconfig != null) {
        	path_to_image = putconfig;
        	eRadioDetails rc;
	        // Repeats discovery every 5 seconds until a reply for radio_id has arrived, with no
	        // limit, so a radio that never answers keeps the process waiting. Without an IP in -r,
	        // p stays null and send_cli_packet sends the raw Ethernet request.
	        do {
	        	String p = null;
	        	if(sip != null) {
	        		p = estUtils.iptoa(sip);
	        	}
		        send_cli_packet(p);
		            try {
		            	Thread.sleep(5000);
		            } catch (InterruptedException e1) {
		            }
		       System.out.println("radio_id: " + radio_id);
		       rc = (eRadioDetails)known_radio_keys.get(radio_id);
	        } while(rc == null);
	        try {
	        do {
	            if(rc != null) {
            		setStatus("starting put config: " + path_to_image);
		    	    encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",pc,0);
		    	    pp.setStatus("Initializing");
    				ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
            		info.ip(info.ip_dst());
    				// The last argument is the clone flag. Here every base model except 216a is
    				// cloned, whereas the GUI asks the user for 216a radios.
    				pc.addTransfer(info,this,rc.detail_get_string("model"),path_to_image, in_the_air, !rc.detail_base_model().equals("216a"));
    				pc.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
    				tm.addProgressPanel(pp);
    				// false means the file could not be read. The panel text then contains failed,
    				// which ends the wait loop below on its first check.
    				if(!pc.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes())) {
    					pp.setStatus("put config failed: cannot read " + path_to_image);
    					pc.removeTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
    				}
					/*
					 * wait until the transfer has finished
					 */
					while(true) {
						// The loop ends on status text containing canceled, failed or put config
						// done, or on a radio's error (ERR_...).
						System.out.println("pp.getStatus(): " + pp.getStatus());
			    	    if(pp.getStatus().contains("canceled")) break;
			    	    if(pp.getStatus().contains("failed")) break;
			    	    if(pp.getStatus().startsWith("ERR_")) break;
			    	    if(pp.getStatus().contains("put config done.")) {
			    	    	exit_loop = true;
			    	    	break;
			    	    };
				        try {
				        	Thread.sleep(5000);
				        } catch (InterruptedException e1) {
				        }
					}
	            }
	            // After a put that was done, and without -d, the code waits for the key to be in
	            // known_radio_keys before exiting. The key is still present from the lookup above,
	            // so the first poll returns unless configReply or removeRadio dropped it meanwhile.
	            if(exit_loop && !dont_wait) {
		            /*
		             * now wait for the modem to re-boot
		             */
		            do {
	            		send_cli_packet(estUtils.iptoa(sip));
			            try {
			            	Thread.sleep(5000);
			            } catch (InterruptedException e1) {
			            }
				        rc = (eRadioDetails)known_radio_keys.get(radio_id);
				        if(rc != null) {
			            	 System.exit(0);
			            }
		            } while(true);
	            }
	            // a failed put is tried again while -R retries are left
	            if(exit_loop || tries-- <= 0) System.exit(exit_loop ? 0 : 1);
            	if(exit_loop) break;
            } while(true);
	        } catch(Exception e) {
	        }
        } else if(getconfig != null) {
        	path_to_image = getconfig;
        	eRadioDetails rc;
	        // Discovery is polled every second here, rather than every 5 seconds as for put
	        // config, until the radio is known.
	        do {
		        send_cli_packet(estUtils.iptoa(sip));
	            try {
	            	Thread.sleep(1000);
	            } catch (InterruptedException e1) {
	            }
		        System.out.println("radio_id: " + radio_id);
		        rc = (eRadioDetails)known_radio_keys.get(radio_id);
	        } while(rc == null);
    		setStatus("starting get config: " + path_to_image);
    	    encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",gc,0);
    	    pp.setStatus("Initializing");
	        try {
				ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
        		info.ip(info.ip_dst());
				gc.addTransfer(info,this,rc.detail_get_string("version"),rc.detail_base_model(),path_to_image);
				gc.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
				tm.addProgressPanel(pp);
				gc.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
				/*
				 * wait until the transfer has finished
				 */
				while(true) {
					// Polls every second until the status text contains canceled or Finished
					// getting modem config, and then exits the process; a failure exits with 1.
					System.out.println("pp.getStatus(): " + pp.getStatus());
		    	    if(pp.getStatus().contains("canceled")) break;
		    	    if(pp.getStatus().contains("failed")) System.exit(1);
		    	    if(pp.getStatus().contains("Finished getting modem config")) break;
		    	    if(pp.getStatus().startsWith("error")) System.exit(1);
			        try {
			        	Thread.sleep(1000);
			        } catch (InterruptedException e1) {
			        }
				}
				System.exit(0);
				return -1;
	        } catch(Exception e) {
	        }
        } else if(swupdate != null) {
        	path_to_image = swupdate;
        	eRadioDetails rc;
	        do {
		        send_cli_packet(estUtils.iptoa(sip));
	            try {
	            	Thread.sleep(1000);
	            } catch (InterruptedException e1) {
	            }
		        rc = (eRadioDetails)known_radio_keys.get(radio_id);
	        } while(rc == null);
    		setStatus("staring firmware update: " + path_to_image);
    	    encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",fu,0);
    	    pp.setStatus("Initializing");
	        try {
				ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
        		info.ip(info.ip_dst());
				// The CLI firmware path passes model_raw and the image straight on; the GUI's
				// comparison of file name against model is not made here.
				fu.addTransfer(info,this,rc.detail_get_string("model_raw"),path_to_image, in_the_air);
				fu.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
				tm.addProgressPanel(pp);
				fu.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
				/*
				 * wait until the transfer has finished
				 */
				while(true) {
		    	    // Ends on canceled, failed, Transfer done or a radio's error; it polls every
		    	    // second.
		    	    if(pp.getStatus().contains("canceled")) break;
		    	    if(pp.getStatus().contains("failed")) break;
		    	    if(pp.getStatus().contains("Transfer done.")) break;
		    	    if(pp.getStatus().startsWith("ERR_")) { System.out.println(pp.getStatus()); System.exit(1); }
			        try {
			        	Thread.sleep(1000);
			        } catch (InterruptedException e1) {
			        }
				}
	            // Without -d, discovery is polled every second and the process exits 0 as soon as
	            // radio_id is found in known_radio_keys.
	            if(!dont_wait) {
		            /*
		             * now wait for the modem to re-boot
		             */
		            do {
		        		send_cli_packet(estUtils.iptoa(sip));
				        try {
				        	Thread.sleep(1000);
				        } catch (InterruptedException e1) {
				        }
				        rc = (eRadioDetails)known_radio_keys.get(radio_id);
				        if(rc != null) {
			            	 System.exit(0);
			            }
		            } while(true);
	            }
	            System.exit(0);
	        } catch(Exception e) {
	        }
        } 
            
		return -1;
 	}

	/**
	 * sort_table passes it to each eRadioDetails as 1 or 0; none of the members shown here change
	 * it from false.
	 */
	boolean sort_ascend = false;
	/**
	 * True when any command-line argument was given. It skips the per-packet step in ThreadHandle
	 * and the model menu in radioAdded.
	 */
	boolean cli = false;
	/**
	 * Widgets created in initComponents. The adv_ items form the Advanced submenu, whose
	 * visibility is recomputed each time it opens. The mnu_ and sep_ items form the table's popup
	 * menu.
	 */
	private javax.swing.JMenuItem adv_mnu_crashdump;
	private javax.swing.JMenuItem adv_mnu_selvonia;
	private javax.swing.JMenuItem adv_mnu_edit_ipfilters;
	private javax.swing.JMenuItem adv_mnu_get_config;
	private javax.swing.JMenuItem adv_mnu_get_pdata;
	private javax.swing.JMenuItem adv_mnu_ip_access_list;
	private javax.swing.JMenuItem adv_mnu_put_config;
	private javax.swing.JMenuItem adv_mnu_rssi;
	private javax.swing.JMenuItem adv_mnu_rssi_alignment;
	private javax.swing.JMenuItem adv_mnu_serial2mac;
	private javax.swing.JMenuItem adv_mnu_status;
	private javax.swing.JMenuItem adv_mnu_throughput;
	private javax.swing.JPopupMenu.Separator adv_sep_crashdump;
	private javax.swing.JPopupMenu.Separator adv_sep_selvonia;
	private javax.swing.JPopupMenu.Separator adv_sep_edit_ipfilters;
	private javax.swing.JPopupMenu.Separator adv_sep_ip_access_list;
	private javax.swing.JPopupMenu.Separator adv_sep_pg_config;
	private javax.swing.JPopupMenu.Separator adv_sep_rssi;
	private javax.swing.JPopupMenu.Separator adv_sep_serial2mac;
	private javax.swing.JPopupMenu.Separator adv_sep_status;
	private javax.swing.JPopupMenu.Separator adv_sep_throughput;
	private javax.swing.JButton apply_changes;
	private javax.swing.JCheckBox cb_use_udp;
	private javax.swing.JButton clearlist;
	private javax.swing.JButton discover;
	private javax.swing.JButton jButton3;
	private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItem1;
	private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItem2;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JMenu jMenu1;
	private javax.swing.JMenu jMenu2;
	private javax.swing.JMenu jMenu3;
	private javax.swing.JMenu jMenu4;
	private javax.swing.JMenuBar jMenuBar1;
	private javax.swing.JMenuItem jMenuItem3;
	private javax.swing.JMenuItem jMenuItem4;
	private javax.swing.JMenuItem jMenuItem5;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JPopupMenu.Separator jSeparator2;
	private javax.swing.JPopupMenu.Separator jSeparator5;
	private javax.swing.JPopupMenu.Separator jSeparator6;
	private javax.swing.JLabel lbl_radio_count;
	private javax.swing.JLabel lbl_static_radio_count;
	private javax.swing.JLabel lbl_udp_port;
	private javax.swing.JPopupMenu menu_popup1;
	private javax.swing.JMenuItem mnu_195nb_config;
	private javax.swing.JMenu mnu_advanced;
	private javax.swing.JMenuItem mnu_change_ip;
	private javax.swing.JMenuItem mnu_configure_radio;
	private javax.swing.JMenuItem mnu_ethonly;
	private javax.swing.JMenuItem mnu_restart_reboot_modem;
	private javax.swing.JMenu mnu_update;
	private javax.swing.JMenuItem mnu_update_firmware;
	private javax.swing.JMenuItem mnu_update_firmware_air;
	private javax.swing.JMenuItem mnu_wds_monitor;
	private javax.swing.JPopupMenu.Separator sep_change_ip;
	private javax.swing.JPopupMenu.Separator sep_config_195nb;
	private javax.swing.JPopupMenu.Separator sep_ethonly;
	private javax.swing.JPopupMenu.Separator sep_restart_reboot_modem;
	private javax.swing.JPopupMenu.Separator sep_update;
	private javax.swing.JPopupMenu.Separator sep_wds_monitor;
	private javax.swing.JMenuItem start_195nbconfig_ethernet;
	private javax.swing.JMenuItem start_edge900;
	private javax.swing.JMenuItem start_serial2mac;
	private javax.swing.JLabel status;
	private javax.swing.JTable tbl_radios;
	private javax.swing.JTextField txt_udp_ip;
	private javax.swing.JTextField txt_udp_port;

    /**
     * Creates new form daltaDor
     */
    public daltaDor(String[] args) {
    	// Order matters: initComponents must create the widgets before config_load touches the
    	// interface menu and the table. setTableModel then replaces the 10-column model from
    	// initComponents with the 11-column one whose hidden column 10 the rest of the class
    	// reads.
    	prefs = Preferences.userRoot().node(this.getClass().getName());
        cli = args.length > 0;
        initComponents();
        tm = new transferManager();
        sm = new statusManager();
        rm = new rssiManager();
        // Synchronized so packet threads and the event thread can share them; LinkedHashMap keeps
        // insertion order, which fixes the order of the menus and of the saved interfaces.
        known_radio_keys = Collections.synchronizedMap(new LinkedHashMap<String,eRadioDetails>());
        rows_with_changes = Collections.synchronizedMap(new LinkedHashMap<String,Integer>());
        known_models = Collections.synchronizedMap(new LinkedHashMap<String,JCheckBoxMenuItem>());
        known_interfaces = Collections.synchronizedMap(new LinkedHashMap<String,JCheckBoxMenuItem>());
        config_interfaces = Collections.synchronizedMap(new LinkedHashMap<String,Boolean>());
        setTableModel(this.tbl_radios);
        
        // In CLI mode everything below is skipped: no interface or model menus, no sorter or
        // renderers, no IP filter editor, and no eudp.open.
        if(cli) {
            config_load();
            /*
             * main_cli blocks while it waits for replies, so it
             * runs on its own thread.
             */
            new Thread(new Runnable() {
                @Override
                public void run() {
                	main_cli(args);
                	// main_cli returns only on an error; the operations end the process themselves
                	System.exit(1);
                }
            }).start();
            return;
        }
        // Created once; ThreadHandle fills and shows it when a filter reply arrives.
        if(ipfe == null) {
        	ipfe = new IPFilterEditor(this);
        }
		config_load();
		txt_udp_port.setText(String.valueOf(udp_port));
    	
    	tbl_radios.setEnabled(true);
    	clearlist.setEnabled(false);
    	apply_changes.setEnabled(false);

    	// The window icon is always the default logo. Branding changes only the header button's
    	// icon and the title.
    	icons = new ArrayList<>();
        	icons.add(new ImageIcon(getClass().getResource("/daltaDor/images/sys_logo_esteem.png")).getImage());
        if(branding != null) {
        	if(branding.equals("molex")) {
        		jButton3.setIcon(new ImageIcon(getClass().getResource("/daltaDor/images/logo_molex.gif")));
        	}
        }
        this.setIconImages(icons);
    	
    	ipconfig_frame = new IPConfigFrame();
    	ipaccesslist_frame = new IPAccessListFrame();
        this.setSize(1100, 340);
    	    
        tm = new transferManager();
        sm = new statusManager();
        rm = new rssiManager();
      
        // Capture starts before the interface menu below sets each device's enabled flag.
        ep.init_devs();
        ep.capture_all(pcaphandler, new Object());
		clearlist();
        
        // Opened with the port from config_load. Later edits of the port field only change
        // udp_port, which the send calls read; eudp is not opened again here.
        eudp.open("0.0.0.0", udp_port);
        
        /* 
         * now load the menu items for the interfaces
         */
        String cdevs[] = ep.get_current_devs();
        // One checkbox per capture device, keyed by readable_name and set from config_interfaces.
        // A device with no saved state starts unchecked.
        if(cdevs != null) {
	  		for(String cdev: cdevs) {
	  			JCheckBoxMenuItem newMnu = new JCheckBoxMenuItem();
	  			estPcapData pd = ep.find_PcapData(cdev);
	  			if(pd != null) {
	  				known_interfaces.put(pd.readable_name, newMnu);
        			Boolean enabled = (Boolean)config_interfaces.get(pd.readable_name);
        			if(enabled != null) {
        				newMnu.setSelected(enabled);
        			}
	  				newMnu.setText(pd.readable_name);
	  				newMnu.addActionListener(new java.awt.event.ActionListener() {
	  					public void actionPerformed(java.awt.event.ActionEvent evt) {
	  						mnuInterfaceFilter(evt);
	  					}
	  				});
	  				jMenu1.add(newMnu);
	  			}
	   		}
	  		/*
	  		 * when <All Interfaces> is selected every interface is enabled,
	  		 * otherwise each interface follows its menu item.
	  		 */
	   		for(String cdev: cdevs) {
	   			estPcapData pd = ep.find_PcapData(cdev);
	   			if(pd != null) {
	   				if(jCheckBoxMenuItem2.isSelected()) {
			  			pd.enabled = true;
			  			continue;
			  		} else {
			  			JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_interfaces.get(pd.readable_name);
			  			pd.enabled = mnu.isSelected();
			  		}
	   			}
	   		}
        }
   		
  		// The Advanced items are recomputed from the current selection each time the submenu
  		// opens.
  		mnu_advanced.addMenuListener(new MenuListener() {
			@Override
			public void menuCanceled(MenuEvent arg0) {
			}
			@Override
			public void menuDeselected(MenuEvent arg0) {
			}
			@Override
			public void menuSelected(MenuEvent evt) {
				menu_advanced_selected(evt);
			}
	  	});
	  	// The comparators below receive the cell values; they are declared over String because
	  	// these columns hold text.
	  	TableRowSorter trs = new TableRowSorter<>(tbl_radios.getModel());
	  	// Serial numbers of the form letter-digits sort by letter first. "B-1234" becomes the text
	  	// 000000021234, which is 21234, and "E-1234" becomes 51234, so B comes before E. A null
	  	// counts as 0 and sorts first. The prefix must be one letter for alphatonum to give a
	  	// non-zero value.
	  	trs.setComparator(0, new Comparator<String>() {
	    	public int compare(String value1, String value2) {
	    	      Long v1 = (long) 0;
	    	      Long v2 = (long) 0;
	    	      if(value1 != null) {
	    	    	  String[] t1 = value1.toLowerCase().split("\\-");
	    	    	  v1 = Long.valueOf(String.format("%08d",alphatonum(t1[0]))+t1[1]);
	    	      }
	    	      if(value2 != null) {
	    	    	  String[] t2 = value2.toLowerCase().split("\\-");
	    	    	  v2 = Long.valueOf(String.format("%08d",alphatonum(t2[0]))+t2[1]);
	    	      }
	              return v1.compareTo(v2);
	          }
	      });
	  	trs.setComparator(3, new Comparator<String>() {
	      public int compare(String value1, String value2) {
    	      if(value1 != null) {
    	    	  String[] t1s = value1.split("\\.");
    	    	  value1 = "";
    	    	  for(String t1 : t1s) {
    	    		  value1 += String.format("%03d", Integer.valueOf(t1));
    	    	  }
    	      } else {value1 = "";}
    	      if(value2 != null) {
    	    	  String[] t2s = value2.split("\\.");
    	    	  value2 = "";
    	    	  for(String t2 : t2s) {
    	    		  value2 += String.format("%03d", Integer.valueOf(t2));
    	    	  }
    	      } else {value2 = "";}
              return value1.compareTo(value2);
          }
      });
	  	trs.setComparator(4, new Comparator<String>() {
		      public int compare(String value1, String value2) {
	    	      if(value1 != null) {
	    	    	  String[] t1s = value1.split("\\.");
	    	    	  value1 = "";
	    	    	  for(String t1 : t1s) {
	    	    		  value1 += String.format("%03d", Integer.valueOf(t1));
	    	    	  }
	    	      } else {value1 = "";}
	    	      if(value2 != null) {
	    	    	  String[] t2s = value2.split("\\.");
	    	    	  value2 = "";
	    	    	  for(String t2 : t2s) {
	    	    		  value2 += String.format("%03d", Integer.valueOf(t2));
	    	    	  }
	    	      } else {value2 = "";}
	              return value1.compareTo(value2);
	          }
	      });
	  	tbl_radios.setRowSorter(trs);
        // Both renderers hold rows_with_changes itself. clearlist builds new ones when it replaces
        // that map.
        col3_cust = new CustomRenderer();
        col4_cust = new CustomRenderer();
        col3_cust.setChangedRows(this.rows_with_changes);
        col4_cust.setChangedRows(this.rows_with_changes);
        tbl_radios.getColumnModel().getColumn(3).setCellRenderer(col3_cust);
        tbl_radios.getColumnModel().getColumn(4).setCellRenderer(col4_cust);
        setTableRenderer();
        jSeparator1.setPreferredSize(new Dimension(300,0));
        
    	// The title shows the version property of /data.properties as the build date. An
    	// IOException while loading leaves Unknown.
    	String buildversion = "Unknown";
    	try {
	    	Properties prop = new Properties();
	    	prop.load(this.getClass().getResourceAsStream("/data.properties"));
	    	buildversion = prop.getProperty("version");
    	} catch(IOException e) {
    		buildversion = "Unknown";
    	}
    	String build = "Build Date: " + buildversion;
        this.setTitle("ESTeem Discovery Suite:   "+build);
    	if(branding != null) { 
    		if(branding.equals("molex")) {
        		this.setTitle("molex\u00AE Discovery Suite by ESTeem:   "+build);
        	}
    	}
    }
    
    
	/**
	 * Replaces the table's model with an 11-column one whose last column carries the eRadioDetails
	 * object. Only the first five columns report themselves as editable, and the edit listener
	 * from setTableRenderer puts back edits to the first three.
	 */
	private void setTableModel(final JTable t) {
        String vnames[] = {"Serial#","Wlan MAC(Peer)","Ether MAC","IP Address","Netmask","SSID","MODE","ID","VERSION","MODEL","RADIODETAILS"};
        // The eleventh column name, RADIODETAILS, exists only in the model; it never appears in
        // the view or in the export.
        t.setModel(new javax.swing.table.DefaultTableModel(vnames,0) {
        	boolean[] canEdit = new boolean [] {
        			true, true, true, true, true, false, false, false, false, false, false
        	};
        	public boolean isCellEditable(int rowIndex, int columnIndex) {
        		return canEdit [columnIndex];
        	}
        });
        /*
         * column 10 holds the eRadioDetails object of the row.  it stays
         * in the model but is removed from the view.
         */
        t.removeColumn(t.getColumnModel().getColumn(10));
        // Only INSERT and DELETE events update the count. The setValueAt updates made by
        // radioAdded fire UPDATE events and leave it unchanged. The count is read once the
        // table and its row sorter have taken in the change.
        t.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				switch(e.getType()) {
				case TableModelEvent.DELETE:
				case TableModelEvent.INSERT:
	        		SwingUtilities.invokeLater(() -> lbl_radio_count.setText(""+tbl_radios.getRowCount()));
		        	break;
				}
			}
		});
	}
	
	
	/**
	 * Renders the IP and netmask cells. Rows whose radio key is in hl_rows are yellow with black
	 * text, or a lighter selection blue when selected. Other rows alternate white and light grey
	 * by view row, so rows 1 and 3 are grey and 0 and 2 are white. Any exception, for example from
	 * a row without details, leaves the colours super set.
	 */
	class CustomRenderer extends DefaultTableCellRenderer {
		Map hl_rows;
		/**
		 * Keeps the caller's map itself, so later puts and removes show up on the next repaint
		 * without calling this again.
		 */
		public void setChangedRows(Map ht) {
			this.hl_rows = ht;
		}
	    @Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	        // The row passed in is a view index, and get_radio_details converts it, so
	        // highlighting follows the radio through sorting.
	        Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			try {
				eRadioDetails rc = get_radio_details(row);
				String radio_key = rc.detail_get_key();
				if(radio_key != null && hl_rows.get(radio_key) != null) {
					if(!isSelected) {
						cellComponent.setForeground(Color.BLACK);
						cellComponent.setBackground(Color.YELLOW);
					} else {
						cellComponent.setBackground(new Color(57, 105, 200));
					}
				} else {
		        	if(!isSelected) {
		        		if((row & 1) == 1) {
		        			cellComponent.setBackground(new Color(242, 242, 242));
		        		} else {
		        			cellComponent.setBackground(Color.WHITE);
		        		}
		        	} else {
		             	cellComponent.setBackground(new Color(57, 105, 138));
		            }
				}
			} catch(Exception e) {
			}
	        return cellComponent;
	    }
	}
	
    /**
     * Builds the popup menu, the buttons and fields, the status bar, the header and the menu bar,
     * and connects each item to its handler. The table model set here is replaced by setTableModel
     * in the constructor. Get Pdata is wired to the Get Config handler, which tells the two apart
     * by the event source.
     */
    private void initComponents() {

        menu_popup1 = new javax.swing.JPopupMenu();
        mnu_configure_radio = new javax.swing.JMenuItem();
        mnu_195nb_config = new javax.swing.JMenuItem();
        sep_config_195nb = new javax.swing.JPopupMenu.Separator();
        mnu_change_ip = new javax.swing.JMenuItem();
        sep_change_ip = new javax.swing.JPopupMenu.Separator();
        mnu_update = new javax.swing.JMenu();
        mnu_update_firmware = new javax.swing.JMenuItem();
        mnu_update_firmware_air = new javax.swing.JMenuItem();
        sep_update = new javax.swing.JPopupMenu.Separator();
        mnu_restart_reboot_modem = new javax.swing.JMenuItem();
        sep_restart_reboot_modem = new javax.swing.JPopupMenu.Separator();
        mnu_advanced = new javax.swing.JMenu();
        adv_mnu_crashdump = new javax.swing.JMenuItem();
        adv_sep_crashdump = new javax.swing.JPopupMenu.Separator();
        adv_mnu_ip_access_list = new javax.swing.JMenuItem();
        adv_sep_ip_access_list = new javax.swing.JPopupMenu.Separator();
        adv_mnu_get_config = new javax.swing.JMenuItem();
        adv_mnu_get_pdata = new javax.swing.JMenuItem();
        adv_mnu_put_config = new javax.swing.JMenuItem();
        adv_sep_pg_config = new javax.swing.JPopupMenu.Separator();
        adv_mnu_serial2mac = new javax.swing.JMenuItem();
        adv_sep_serial2mac = new javax.swing.JPopupMenu.Separator();
        adv_mnu_status = new javax.swing.JMenuItem();
        adv_sep_status = new javax.swing.JPopupMenu.Separator();
        adv_mnu_rssi = new javax.swing.JMenuItem();
        adv_mnu_rssi_alignment = new javax.swing.JMenuItem();
        adv_sep_rssi = new javax.swing.JPopupMenu.Separator();
        adv_mnu_throughput = new javax.swing.JMenuItem();
        adv_sep_throughput = new javax.swing.JPopupMenu.Separator();
        adv_mnu_edit_ipfilters = new javax.swing.JMenuItem();
        adv_sep_edit_ipfilters = new javax.swing.JPopupMenu.Separator();
        adv_sep_selvonia = new javax.swing.JPopupMenu.Separator();
        adv_mnu_selvonia = new javax.swing.JMenuItem();
        sep_ethonly = new javax.swing.JPopupMenu.Separator();
        mnu_ethonly = new javax.swing.JMenuItem();
        sep_wds_monitor = new javax.swing.JPopupMenu.Separator();
        mnu_wds_monitor = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        tbl_radios = new javax.swing.JTable();
        jPanel4 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        discover = new javax.swing.JButton();
        apply_changes = new javax.swing.JButton();
        clearlist = new javax.swing.JButton();
        cb_use_udp = new javax.swing.JCheckBox();
        txt_udp_ip = new javax.swing.JTextField();
        lbl_udp_port = new javax.swing.JLabel();
        txt_udp_port = new javax.swing.JTextField();
        lbl_static_radio_count = new javax.swing.JLabel();
        lbl_radio_count = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel3 = new javax.swing.JPanel();
        status = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButton3 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu2 = new javax.swing.JMenu();
        start_195nbconfig_ethernet = new javax.swing.JMenuItem();
        start_edge900 = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        start_serial2mac = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        jMenuItem4 = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        jCheckBoxMenuItem2 = new javax.swing.JCheckBoxMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jCheckBoxMenuItem1 = new javax.swing.JCheckBoxMenuItem();
        jMenu4 = new javax.swing.JMenu();
        jMenuItem5 = new javax.swing.JMenuItem();

        menu_popup1.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                menu_popup1PopupMenuWillBecomeVisible(evt);
            }
        });

        mnu_configure_radio.setText("Configure Radio");
        mnu_configure_radio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_configure_radioActionPerformed(evt);
            }
        });
        menu_popup1.add(mnu_configure_radio);

        mnu_195nb_config.setText("195NB Setup Tool");
        mnu_195nb_config.setActionCommand("pelvenex");
        mnu_195nb_config.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_195nb_configActionPerformed(evt);
            }
        });
        menu_popup1.add(mnu_195nb_config);
        menu_popup1.add(sep_config_195nb);

        mnu_change_ip.setText("Change IP Address");
        mnu_change_ip.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_change_ipActionPerformed(evt);
            }
        });
        menu_popup1.add(mnu_change_ip);
        menu_popup1.add(sep_change_ip);

        mnu_update.setText("Update Firmware");

        mnu_update_firmware.setText("Normal");
        mnu_update_firmware.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_update_firmwareActionPerformed(evt);
            }
        });
        mnu_update.add(mnu_update_firmware);

        mnu_update_firmware_air.setText("Congestion Aware");
        mnu_update_firmware_air.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_update_firmware_airActionPerformed(evt);
            }
        });
        mnu_update.add(mnu_update_firmware_air);

        menu_popup1.add(mnu_update);
        menu_popup1.add(sep_update);

        mnu_restart_reboot_modem.setText("Restart / Reboot Radio");
        mnu_restart_reboot_modem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_restart_reboot_modemActionPerformed(evt);
            }
        });
        menu_popup1.add(mnu_restart_reboot_modem);
        menu_popup1.add(sep_restart_reboot_modem);

        mnu_advanced.setText("Advanced");

        adv_mnu_crashdump.setText("Get CrashDump");
        adv_mnu_crashdump.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_crashdumpActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_crashdump);
        mnu_advanced.add(adv_sep_crashdump);

        adv_mnu_ip_access_list.setText("IP Access List IP");
        adv_mnu_ip_access_list.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_ip_access_listActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_ip_access_list);
        mnu_advanced.add(adv_sep_ip_access_list);

        adv_mnu_get_config.setText("Get Config");
        adv_mnu_get_config.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_get_configActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_get_config);

        adv_mnu_get_pdata.setText("Get Pdata");
        adv_mnu_get_pdata.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_get_configActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_get_pdata);

        adv_mnu_put_config.setText("Put Config");
        adv_mnu_put_config.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_put_configActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_put_config);
        mnu_advanced.add(adv_sep_pg_config);

        adv_mnu_serial2mac.setText("Serial2MacCalc");
        adv_mnu_serial2mac.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_serial2macActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_serial2mac);
        mnu_advanced.add(adv_sep_serial2mac);

        adv_mnu_status.setText("Status Monitor");
        adv_mnu_status.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_statusActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_status);
        mnu_advanced.add(adv_sep_status);

        adv_mnu_rssi.setText("Rssi Monitor");
        adv_mnu_rssi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_rssiActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_rssi);

        adv_mnu_rssi_alignment.setText("Rssi Monitor Fast Poll");
        adv_mnu_rssi_alignment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_rssi_alignmentActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_rssi_alignment);
        mnu_advanced.add(adv_sep_rssi);

        adv_mnu_throughput.setText("Throughput Test");
        adv_mnu_throughput.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_throughputActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_throughput);
        mnu_advanced.add(adv_sep_throughput);

        adv_mnu_edit_ipfilters.setText("Edit IP Filters");
        adv_mnu_edit_ipfilters.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_edit_ipfiltersActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_edit_ipfilters);
        mnu_advanced.add(adv_sep_edit_ipfilters);
        mnu_advanced.add(adv_sep_selvonia);

        adv_mnu_selvonia.setText("Edge900 Spectrum Analyzer");
        adv_mnu_selvonia.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adv_mnu_selvoniaActionPerformed(evt);
            }
        });
        mnu_advanced.add(adv_mnu_selvonia);
        mnu_advanced.add(sep_ethonly);

        mnu_ethonly.setText("Ethernet Only");
        mnu_ethonly.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_ethonlyActionPerformed(evt);
            }
        });
        mnu_advanced.add(mnu_ethonly);

        menu_popup1.add(mnu_advanced);
        menu_popup1.add(sep_wds_monitor);

        mnu_wds_monitor.setText("WDS Link Monitor");
        mnu_wds_monitor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnu_wds_monitorActionPerformed(evt);
            }
        });
        menu_popup1.add(mnu_wds_monitor);

        // Window listeners run before the exit, so formWindowClosing saves the settings first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Placeholder model that setTableModel replaces. Its column list and edit flags are not
        // the ones the running table uses.
        tbl_radios.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Serial#", "MAC Address", "IP Address", "Netmask", "Gateway", "SSID", "MODE", "ID", "VERSION", "MODEL"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                true, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tbl_radios.setDoubleBuffered(true);
        tbl_radios.setEnabled(false);
        tbl_radios.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tbl_radios.setShowHorizontalLines(false);
        jScrollPane1.setViewportView(tbl_radios);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        discover.setText("Discover");
        discover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                discoverActionPerformed(evt);
            }
        });
        jPanel1.add(discover);

        apply_changes.setText("Apply Changes");
        apply_changes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                apply_changesActionPerformed(evt);
            }
        });
        jPanel1.add(apply_changes);

        clearlist.setText("Clear List");
        clearlist.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearlistActionPerformed(evt);
            }
        });
        jPanel1.add(clearlist);

        cb_use_udp.setText("Use UDP");
        cb_use_udp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_use_udpActionPerformed(evt);
            }
        });
        jPanel1.add(cb_use_udp);

        txt_udp_ip.setText("255.255.255.255");
        txt_udp_ip.setEnabled(false);
        txt_udp_ip.setMinimumSize(new java.awt.Dimension(125, 25));
        txt_udp_ip.setPreferredSize(new java.awt.Dimension(125, 25));
        jPanel1.add(txt_udp_ip);

        lbl_udp_port.setText("Port");
        jPanel1.add(lbl_udp_port);

        txt_udp_port.setText("14402");
        txt_udp_port.setEnabled(false);
        txt_udp_port.setMinimumSize(new java.awt.Dimension(125, 25));
        txt_udp_port.setPreferredSize(new java.awt.Dimension(125, 25));
        txt_udp_port.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txt_udp_portKeyReleased(evt);
            }
        });
        jPanel1.add(txt_udp_port);

        lbl_static_radio_count.setText("Radio Count:");
        jPanel1.add(lbl_static_radio_count);

        lbl_radio_count.setText("0");
        jPanel1.add(lbl_radio_count);

        jPanel1.add(jSeparator1);

        jPanel4.add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel3.setBackground(new java.awt.Color(0, 0, 0));
        jPanel3.setForeground(new java.awt.Color(255, 255, 255));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        status.setBackground(new java.awt.Color(0, 0, 0));
        status.setForeground(new java.awt.Color(255, 255, 255));
        status.setText("Status:");
        jPanel3.add(status);

        jPanel4.add(jPanel3, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel4, java.awt.BorderLayout.SOUTH);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jButton3.setBackground(new java.awt.Color(255, 255, 255));
        jButton3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/daltaDor/images/logo_esteem.png"))); // NOI18N
        jButton3.setBorder(null);
        jButton3.setContentAreaFilled(false);
        jPanel2.add(jButton3);

        jLabel1.setFont(new java.awt.Font("Dialog", 1, 18));
        jLabel1.setText("Discovery Suite");
        jPanel2.add(jLabel1);

        getContentPane().add(jPanel2, java.awt.BorderLayout.NORTH);

        jMenu2.setText("Tools");

        start_195nbconfig_ethernet.setText("195NB Setup Tool");
        start_195nbconfig_ethernet.setActionCommand("pelvenex");
        start_195nbconfig_ethernet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                start_195nbconfig_ethernetActionPerformed(evt);
            }
        });
        jMenu2.add(start_195nbconfig_ethernet);

        start_edge900.setText("Edge 900 Setup Tool");
        start_edge900.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                start_edge900ActionPerformed(evt);
            }
        });
        jMenu2.add(start_edge900);
        jMenu2.add(jSeparator2);

        start_serial2mac.setText("Serial2MacCalc");
        start_serial2mac.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                start_serial2macActionPerformed(evt);
            }
        });
        jMenu2.add(start_serial2mac);
        jMenu2.add(jSeparator5);

        jMenuItem4.setText("Throughput Test");
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem4);
        jMenu2.add(jSeparator6);

        jMenuItem3.setText("Export List");
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        jMenuBar1.add(jMenu2);

        jMenu1.setText("Interface");

        // Starts unchecked; config_load checks it when no saved interface is enabled.
        jCheckBoxMenuItem2.setText("<All Interfaces>");
        jCheckBoxMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuInterfaceFilter(evt);
            }
        });
        jMenu1.add(jCheckBoxMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu3.setText("Model Filter");

        // Starts checked, so radios of every model are shown until a model item is chosen.
        jCheckBoxMenuItem1.setSelected(true);
        jCheckBoxMenuItem1.setText("<All>");
        jCheckBoxMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuModelFilter(evt);
            }
        });
        jMenu3.add(jCheckBoxMenuItem1);

        jMenuBar1.add(jMenu3);

        jMenu4.setText("About");
        jMenu4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenu4ActionPerformed(evt);
            }
        });

        jMenuItem5.setText("EULA");
        jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem5ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem5);

        jMenuBar1.add(jMenu4);

        setJMenuBar(jMenuBar1);

        setBounds(0, 0, 1069, 434);
    }

    /**
     * Collects the broadcast address of each address on every interface that is up and not
     * loopback. IPv6 addresses have none: getBroadcast gives null for them, and the filter drops
     * those.
     */
    static List<InetAddress> listAllBroadcastAddresses() throws SocketException {
        List<InetAddress> broadcastList = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces
          = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();

            // Loopback and down interfaces are skipped before their addresses are read.
            if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                continue;
            }
            
            networkInterface.getInterfaceAddresses().stream() 
              .map(a -> a.getBroadcast())
              .filter(Objects::nonNull)
              .forEach(broadcastList::add);
        }
        return broadcastList;
    }

    /*
     *************************************************************************
     * utility send packets thru a broadcast
     *************************************************************************
     */    
    public static void bcast_sendto(byte[] data, String ip, int port) {
        // Sends data to port on each address from listAllBroadcastAddresses through one socket
        // with broadcast enabled; the socket closes when the try block ends. An IOException stops
        // the remaining sends and is printed.
        try {
            List<InetAddress> lst = listAllBroadcastAddresses();
            Iterator<InetAddress> itr = lst.iterator();
            try(DatagramSocket socket = new DatagramSocket()){
                socket.setBroadcast(true);
                while(itr.hasNext()) {
                    InetAddress a = itr.next();
                    DatagramPacket dp = new DatagramPacket(data, data.length, new InetSocketAddress(a,port));
                    socket.send(dp);
                }
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
 
    private void discoverActionPerformed(java.awt.event.ActionEvent evt) {
		setStatus("sending discovery request");
	    String ipoct[] = txt_udp_ip.getText().split("\\.");
	    int ip_first_oct = Integer.valueOf(ipoct[0]);
		/*
		 * if it is selected and the ip address is the global broadcast address
		 * then force the broadcast packet out each interface
		 */
		if(cb_use_udp.isSelected() && txt_udp_ip.getText().equals("255.255.255.255")) {
			String cdevs[] = ep.get_current_devs();
			/*
			 * this is required in the event that all the devices
			 * that were previously found, are no longer here.  
			 */
			if (cdevs == null) {
				setStatus("nothing to send the request through");
			    return;
			}
			
			for(String cdev: cdevs) {
				estPcapData pd = ep.find_PcapData(cdev);
				if(pd != null) {
					if(!pd.enabled) continue;
					/*
					 * scan the addresses of the interface
					 */
					List<PcapAddress> alldevs = pd.pcapif.getAddresses();
					
					PcapAddress addrs[] = alldevs.toArray(new PcapAddress[0]);
					alldevs = null; // no longer needed
					for(PcapAddress addr : addrs) {
						// An address is used only if it has both an IPv4 address and a netmask. Each usable
						// address on an enabled interface gets its own request, with that address
						// as the source.
						if(addr == null) continue;
						/* 
						 * skip addresses without an IPv4 address or netmask
						 */
						if(addr.getAddress() ==  null || addr.getNetmask() == null || addr.getAddress().getAddress().length != 4) continue;
						/*
						 * we have one, now send the broadcast packet out this interface
						 */
						byte[] devip = addr.getAddress().getAddress();
						ePktInfo info = new ePktInfo(mac_broadcast,devip,pd);
						info.isUDP(true);
						info.ip_dst(estUtils.atoip(txt_udp_ip.getText()));
						info.ip_src(devip);
						info.port_dst(udp_port);
						info.port_src(udp_port);
						byte[] data = ePackets.genBroadcast(info,false);
						ep.sendPacket(pd,data);
						devip = null;
					}
					addrs = null;
					pd = null;
				}
				cdev = null;
			}
			cdevs = null;
		} else if(cb_use_udp.isSelected() && ip_first_oct >= 224 && ip_first_oct <= 239) {
			String cdevs[] = ep.get_current_devs();
			/*
			 * this is required in the event that all the devices
			 * that were previously found, are no longer here.  
			 */
			if (cdevs == null) {
				setStatus("nothing to send the request through");
			    return;
			}
			
			for(String cdev: cdevs) {
				estPcapData pd = ep.find_PcapData(cdev);
				if(pd != null) {
					if(!pd.enabled) continue;
					/*
					 * scan the addresses of the interface
					 */
					List<PcapAddress> alldevs = pd.pcapif.getAddresses();
					
					PcapAddress addrs[] = alldevs.toArray(new PcapAddress[0]);
					alldevs = null; // no longer needed
					for(PcapAddress addr : addrs) {
						if(addr == null) continue;
						/* 
						 * skip addresses without an IPv4 address or netmask
						 */
						if(addr.getAddress() ==  null || addr.getNetmask() == null || addr.getAddress().getAddress().length != 4) continue;
						/*
						 * we have one, now send the multicast packet out this interface
						 */
						byte[] devip = addr.getAddress().getAddress();
						byte[] mcast = new byte[6];
						mcast[0] = 1;
						mcast[1] = 0;
						mcast[2] = 94;
						mcast[3] = Integer.valueOf(ipoct[1]).byteValue();
						mcast[4] = Integer.valueOf(ipoct[2]).byteValue();
						mcast[5] = Integer.valueOf(ipoct[3]).byteValue();
						ePktInfo info = new ePktInfo(mcast,devip,pd);
						info.isUDP(true);
						info.ip_dst(estUtils.atoip(txt_udp_ip.getText()));
						info.ip_src(devip);
						info.port_dst(udp_port);
						info.port_src(udp_port);
						byte[] data = ePackets.genBroadcast(info,false);
						ep.sendPacket(pd,data);
						devip = null;
					}
					addrs = null;
					pd = null;
				}
				cdev = null;
			}
			cdevs = null;
		} else if(cb_use_udp.isSelected()) {
			/*
			 * send it directly to the given IP
			 */
			byte[] data = ePackets.genBroadcast(null, true);
			// Sent once, through eudp, straight to the typed address.
			eudp.sendto(data, txt_udp_ip.getText(), udp_port);
		} else {
			/*
			 * we are in not udp mode, use the default
			 */
			byte[] data = ePackets.genBroadcast(null, false);
			ep.sendPacketAll(mac_broadcast,data);
		}
	}
    
    /**
     * Walks the view rows and removes the first one whose details carry radio_key, converting its
     * index for removeRow; one row at most is removed per call. It changes the table model, so
     * callers post it to the event thread.
     */
    public void removeRadioKey(String radio_key) {
		for(int i=0;i<tbl_radios.getRowCount();i++) {
			eRadioDetails rc = get_radio_details(i);
			if(rc == null) continue;
			if(!radio_key.equals(rc.detail_get_key())) continue;
			((DefaultTableModel)tbl_radios.getModel()).removeRow(tbl_radios.convertRowIndexToModel(i));
			break;
		}
    }
    
	/**
	 * Called from a packet thread when a config or ethonly reply arrives. The radio's key is
	 * dropped from known_radio_keys, and from rows_with_changes when an edit was pending, and its
	 * row is removed later on the event thread. Once no edits are pending, do_apply_changes goes
	 * false, and the apply thread stops after its current pass.
	 */
	public void configReply(byte[] b,byte[] ip) {
		String radio_key = eRadioDetails.static_detail_get_key(b,ip);
		System.out.println("config/ethonly reply from " + radio_key);
		setStatus("received reply from mac_addr: " + radio_key);
		try {
			if(rows_with_changes.get(radio_key) != null) {
				System.out.println("removing mac " + radio_key + " from change list");
			    setStatus("radio_key: " + radio_key + " is re-booting");
			    /*
			     * we need to remove the row that is tied to mac
			     */
			    rows_with_changes.remove(radio_key);
			    known_radio_keys.remove(radio_key);
			    SwingUtilities.invokeLater(new Runnable() {
			        @Override
			        public void run() {
			        	removeRadioKey(radio_key);
			    	}
			    });
			} else {
			    setStatus("radio_key: " + radio_key + " is re-booting");
	  		    known_radio_keys.remove(radio_key);
			    SwingUtilities.invokeLater(new Runnable() {
			        @Override
			        public void run() {
			        	removeRadioKey(radio_key);
			    	}
			    });
			}
			// Runs after both branches, so any reply that leaves no pending edits disables Apply
			// Changes.
			if(rows_with_changes.isEmpty()) {
				do_apply_changes = false;
				apply_changes.setEnabled(false);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }
    
	/**
	 * Forgets a radio by MAC and IP. Transfers call it from their packet threads, so, as in
	 * configReply, the key goes at once and the table row later on the event thread.
	 */
	public void removeRadio(byte[] mac,byte ip[]) {
		String radio_key = eRadioDetails.static_detail_get_key(mac, ip);
		try {
			if(rows_with_changes.get(radio_key) != null) {
				System.out.println("removing mac " + radio_key + " from change list");
			    /*
			     * we need to remove the row that is tied to mac
			     */
			    rows_with_changes.remove(radio_key);
			}
			if(known_radio_keys.get(radio_key) != null) {
			    known_radio_keys.remove(radio_key);
			    SwingUtilities.invokeLater(() -> removeRadioKey(radio_key));
			}
			tbl_radios.invalidate();
			tbl_radios.repaint();
		} catch(Exception e) {
			e.printStackTrace();
		}	
    }
    
	/**
	 * method is "default" from Configure Radio or "pelvenex" from the 195NB item. Uses the lowest
	 * selected row. Any exception other than the three caught ones escapes to the caller.
	 */
	private void doConfigure(String method) {
		String radio_ip = "";
		String model = "";
		String version = "";
		String mode = "";
		try {
            eRadioDetails rc = get_radio_details(tbl_radios.getSelectedRow());
    		radio_ip = rc.detail_get_string("ip");
		    version = rc.detail_get_string("version");
    		model = rc.detail_get_string("model").toLowerCase();
    		mode = rc.detail_get_string("mode").toLowerCase();
            if(radio_ip == null || radio_ip.length() < 7) {
                setStatus("no radio selected.  aborting configuration.");
        		} else {
        			/* 
        			 * these models use their own setup tools, all others
        			 * are configured in the browser
        			 */
        			if(model.contains("195c") || model.contains("195m") || model.contains("195f") || model.contains("radius+vhf") || model.contains("radius+uhf") || model.contains("edge900") || model.contains("217es") || model.contains("195h") || model.contains("195sa")) {
        				// For these models nothing opens in the browser. edge900 and 217es open
        				// Configure with the shared passphrase array. The others open a
        				// configFrame only when method contains pelvenex, which is what the 195NB
        				// popup item passes. The previous configFrame is disposed in either case.
        				String[] rip = new String[2];
            			rip[0] = radio_ip;
            			rip[1] = model;
            			if (pelvenex_frame != null) {
	                        pelvenex_frame.dispose();
	                        pelvenex_frame = null;
            			}
        				if(model.contains("edge900") || model.contains("217es")) {
            				edge900_config = new Configure(this,radio_ip,version,edge900_passphrase);
            				edge900_config.setVisible(true);
            				return;
        				} else if(method.contains("pelvenex")) {
        					pelvenex_frame = new configFrame("config",rip,mode);
	            			EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                            	pelvenex_frame.setVisible(true);
                            	}
                        	});
        				} 
        			} else {
                        setStatus("opening configuration for ip_addr " + radio_ip + " in browser,  model " + model);
                        Desktop.getDesktop().browse(new URI("http://" + radio_ip));
        			} 
                }
        } catch (HeadlessException | URISyntaxException | IOException e) {
            e.printStackTrace();
        }
	}
	
    private void mnu_configure_radioActionPerformed(java.awt.event.ActionEvent evt) {
    	doConfigure("default");
    }
    
    /**
     * Replaces the maps instead of clearing them, so anything still holding the old ones keeps
     * their contents. Rows are removed from index 0 until the model is empty. Clear List stays
     * disabled until radioAdded runs again.
     */
    private void clearlist() {
    	/*
    	 * reset the hash list and table, then the users can start over
    	 * with a clean slate.  
    	 */
        known_radio_keys = Collections.synchronizedMap(new LinkedHashMap<String,eRadioDetails>());
        rows_with_changes = Collections.synchronizedMap(new LinkedHashMap<String,Integer>());
    	clearlist.setEnabled(false);
     	jScrollPane1.getViewport().setBackground(Color.white);
     	while(((DefaultTableModel)tbl_radios.getModel()).getRowCount() != 0) {
     		((DefaultTableModel)tbl_radios.getModel()).removeRow(0);
     	}
        // New renderers are needed because the old ones still point at the rows_with_changes map
        // that was just replaced.
        col3_cust = new CustomRenderer();
        col4_cust = new CustomRenderer();
        col3_cust.setChangedRows(this.rows_with_changes);
        col4_cust.setChangedRows(this.rows_with_changes);
        tbl_radios.getColumnModel().getColumn(3).setCellRenderer(col3_cust);
        tbl_radios.getColumnModel().getColumn(4).setCellRenderer(col4_cust);
    }
    
    private void clearlistActionPerformed(java.awt.event.ActionEvent evt) {
    	clearlist();
    }
    
    /**
     * Starts a thread that resends the edited IP settings of every pending radio once a second,
     * until configReply empties rows_with_changes and clears do_apply_changes. Each click starts
     * another such thread, and all of them stop on that same flag.
     */
    private void apply_changesActionPerformed(java.awt.event.ActionEvent evt) {
    	Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				do_apply_changes = true; 
			    while(do_apply_changes) {
			    	Iterator i;
			    	// The entries are copied while holding the map's lock: iterating a
			    	// synchronized map needs it, and configReply removes entries from packet
			    	// threads in the middle of a pass.
			    	synchronized(rows_with_changes) { i = new LinkedHashMap(rows_with_changes).entrySet().iterator(); }
			    	while(i.hasNext()) {
			    		Map.Entry e = (Map.Entry)i.next();
			    		// The radio is found by its key: the IP and netmask are read from its
			    		// eRadioDetails in known_radio_keys, where the edit wrote them.
			    		eRadioDetails rc = (eRadioDetails)known_radio_keys.get(e.getKey());
						setStatus("applying config changes to ip_addr " + rc.detail_get_string("ip"));
				        byte[] ip = estUtils.atoip(rc.detail_get_string("ip"));
				        byte[] nm = estUtils.atoip(rc.detail_get_string("ip_netmask"));
				        // The gateway is sent as stored, since the table lets only IP and netmask
				        // be edited.
				        byte[] gw = estUtils.atoip(rc.detail_get_string("ip_gateway"));
		    			ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
		        		info.ip(info.ip_dst());
				    	ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genConfig(info,ip,nm,gw,false));
			    	}
			    	try {
						Thread.sleep(1000);
					} catch (InterruptedException ee) {
						ee.printStackTrace();
					}
			    }
			}
    	});
    	t.start();
    }
    
    /**
     * in_the_air is false for the Normal item and true for Congestion Aware. Each selected radio
     * is checked on its own; a radio whose model does not match the image gets a status message
     * and is skipped, and the others still start.
     */
    private void update_firmware(boolean in_the_air) {
        try {
    	    int sel_rows[] = tbl_radios.getSelectedRows();
    	    int returnVal = swu_fc.showOpenDialog(this);
    	    File loadfile = null;
    	    if(returnVal==JFileChooser.APPROVE_OPTION) {
    	    	loadfile = swu_fc.getSelectedFile();
    	    	setStatus("staring firmware update: " + loadfile.getName());
    	 	    tm.setVisible(true);
    		    tm.requestFocus();
    	    	String path_to_image = loadfile.getPath();
    	    	if (sel_rows != null) {
    	    		for(int cnt = 0;cnt < sel_rows.length;cnt++) {
    	       		    eRadioDetails rc = get_radio_details(sel_rows[cnt]);
         		        /* check that the image file name matches the model of the
         		         * radio so the wrong image is not sent to it
        	                 */
        			boolean is210 = false;
        			// An image path that contains the lower-cased model matches directly;
        			// otherwise one of these family rules must match. For example, an image named
        			// fw_216m.bin matches a radio whose model contains 216a, since 216a and 216m
        			// images are accepted for each other, and an edge900 image matches a 217es
        			// radio.
        			if((path_to_image.toLowerCase().contains("210")) &&
        	                      	rc.detail_get_string("model").toLowerCase().contains("210")) {
        				is210 = true;
        			}
        			boolean is216A = false;
        			if((path_to_image.toLowerCase().contains("216a") || path_to_image.toLowerCase().contains("horizon")) &&
        	                      	(rc.detail_get_string("model").toLowerCase().contains("216a") || rc.detail_get_string("model").toLowerCase().contains("216m"))) {
        				is216A = true;
        			}
        			
        			boolean is216M = false;
        			if((path_to_image.toLowerCase().contains("216m") || path_to_image.toLowerCase().contains("molex")) &&
        	                      	(rc.detail_get_string("model").toLowerCase().contains("216m") || rc.detail_get_string("model").toLowerCase().contains("216a"))) {
        				is216M = true;
        			}
        			
        			boolean isEdge900 = false;
        			if(path_to_image.toLowerCase().contains("edge900") &&
        					rc.detail_get_string("model").toLowerCase().contains("217es")) {
        				isEdge900 = true;
        			}
        			
        	                
        	                if(path_to_image.toLowerCase().contains(rc.detail_get_string("model").toLowerCase()) || is210 || is216A|| is216M|| isEdge900) {
        	            		setStatus("starting new thread for " + rc.detail_get_key());
        	                    // cnt & 1 passes 0, 1, 0, 1 by position in the selection.
        	                    encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",fu,cnt & 1);
        	                    pp.setStatus("Initializing");
        	                    try { 
        	    	    		    ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
                                	info.ip(info.ip_dst());
        		    	    	    fu.addTransfer(info,this,rc.detail_get_string("model_raw"),path_to_image, in_the_air);
            	                    fu.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
            	                    tm.addProgressPanel(pp);
            	                    fu.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
        	                    } catch(Exception e) {
        	                    }
        	                } else {
        	                	setStatus("Filename of image does not match model of modem. Aborting update");
        	               }
        	           }
        	        } 
    	    } else {
    	    	setStatus("firmware update cancelled.");
    	    }
        } catch (HeadlessException e) {
            e.printStackTrace();
        }
    }
	
    private void mnu_update_firmwareActionPerformed(java.awt.event.ActionEvent evt) {
    	update_firmware(false);
    }
    
    /**
     * null opens an empty calculator. DO_NOTHING_ON_CLOSE plus the listener means closing the
     * window only hides it.
     */
    public void show_serial2mac(String mac) {
        fendeDex s2mc;
        if(mac != null) {
            s2mc = new fendeDex(mac);
        } else {
            s2mc = new fendeDex();
        }
        s2mc.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        s2mc.addWindowListener(new java.awt.event.WindowAdapter() {
        	public void windowClosing(java.awt.event.WindowEvent evt) {
        		evt.getComponent().setVisible(false);
        	}
        });
        s2mc.setVisible(true);
        s2mc = new fendeDex();
    }
    
    /**
     * Reads the selection on a new thread. With nothing selected one empty calculator opens;
     * otherwise one opens per selected row, seeded with the Ether MAC in column 2.
     */
    public void load_serial2mac_action() {
    	Thread t = new Thread() {
    		public void run(){
                int sel_rows[] = tbl_radios.getSelectedRows();
                if (sel_rows.length <= 0) {
                    show_serial2mac(null);
                } else {
                    for(int cnt = 0;cnt < sel_rows.length;cnt++) {
                    	String mac = (String)radios_getValueAt(sel_rows[cnt],2);
                        show_serial2mac(mac);
                    }
                }
    		}
    	};
    	t.start();
    }
    
    private void adv_mnu_serial2macActionPerformed(java.awt.event.ActionEvent evt) {
    	load_serial2mac_action();
    }
    
    /**
     * Reads columns 3, 9 and 6 of the lowest selected row. With no selection the lookup throws, is
     * ignored, and the tool opens with empty strings.
     */
    private void start_195nbconfig_ethernetActionPerformed(java.awt.event.ActionEvent evt) {
    	try {
		   	String radio_ip = "";
		   	String model = "";
		   	String mode = "";
		   	String[] rip = new String[2];
		   	if(tbl_radios != null) { 
		   		try {
			        radio_ip = (String)radios_getValueAt(tbl_radios.getSelectedRow(),3);
			        model = (String)radios_getValueAt(tbl_radios.getSelectedRow(),9);
			        mode = (String)radios_getValueAt(tbl_radios.getSelectedRow(),6);
			        if(model != null) model = model.toLowerCase();
			        if(mode != null) mode = mode.toLowerCase();
			        else mode="";
		        } catch(Exception e1) {
		        	// do nothing
		        }
		    }
			if(radio_ip == null) radio_ip = "";
		    // Only these models pass their IP on; for any other model the tool gets an empty IP
		    // but still gets the model.
		    if(model != null && (model.contains("195c") || model.contains("195m") || model.contains("edge900")|| model.contains("195f")|| model.contains("195h"))) {
		    	rip[0] = radio_ip;
		    } else {
		    	rip[0] = "";
		    }
		    rip[1] = model;
		    pelvenex_frame = new configFrame("config",rip,mode);
		    EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
		    	pelvenex_frame.setVisible(true);
		    	}
		    });
		} catch (HeadlessException e1) {
		    e1.printStackTrace();
		}
    		
    }
    
    private void start_serial2macActionPerformed(java.awt.event.ActionEvent evt) {
    	load_serial2mac_action();
    }
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
    	config_save();
    }
    
    /**
     * Choosing a model item unchecks <All>. Choosing <All> unchecks every model item. The table is
     * then rebuilt; with <All> and every model unchecked it ends up empty.
     */
    private void mnuModelFilter(java.awt.event.ActionEvent evt) {
    	if(evt.getSource() != jCheckBoxMenuItem1) {
    		jCheckBoxMenuItem1.setState(false);
    	} else {
    		if(known_models != null) {
    			Iterator mit = known_models.keySet().iterator();
    			while (mit.hasNext()) {
    				String model = (String)mit.next();
        			JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_models.get(model);
        			mnu.setState(false);
    			}
    		}
    	}
    	rebuild_table_with_filter();
    }
    
    /**
     * Opens the IP dialog with the lowest selected radio's key, IP and netmask. Any exception,
     * including having no selection, is printed.
     */
    private void mnu_change_ipActionPerformed(java.awt.event.ActionEvent evt) {
		String radio_ip = "";
		String mac = "";
		String model = "";
		String netmask = "";
		try {
			eRadioDetails rc = get_radio_details(tbl_radios.getSelectedRow());
			radio_ip = rc.detail_get_string("ip");
			netmask = rc.detail_get_string("ip_netmask");
			model = rc.detail_get_string("model").toLowerCase();
			ipconfig_frame.showThisFrame(this,rc.detail_get_key(),radio_ip,netmask);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Shared by Get Config and Get Pdata. A transfer starts only when exactly one row is selected;
     * with more, the file chooser still opens, and nothing starts. The Get Pdata path returns
     * early and does not pass the base model.
     */
    private void adv_mnu_get_configActionPerformed(java.awt.event.ActionEvent evt) {
    	try {
    	    int sel_rows[] = tbl_radios.getSelectedRows();
    	    int returnVal = cfg_sfc.showSaveDialog(this);
    	    File savefile = null;
    	    if(returnVal==JFileChooser.APPROVE_OPTION) {
    	    	savefile = cfg_sfc.getSelectedFile();
    	    	setStatus("staring to get modem config: " + savefile.getName());
    	 	    tm.setVisible(true);
    		    tm.requestFocus();
    	    	String path_to_image = savefile.getPath();
    	    	// getSelectedRows is never null, so a length check alone covers the no-selection
    	    	// case.
    	    	if (sel_rows.length == 1) {
       		        eRadioDetails rc = get_radio_details(sel_rows[0]);
            		setStatus("starting new thread for " + rc.detail_get_key());
                    // Get Pdata shares this handler; its transfer is the pdata twin of get config
                    boolean pdata = evt.getSource() == adv_mnu_get_pdata;
                    encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",pdata ? gp : gc,0);
                    pp.setStatus("Initializing");
                    try { 
    		    ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
                info.ip(info.ip_dst());
                    if(pdata) {
                        gp.addTransfer(info,this,rc.detail_get_string("version"),path_to_image);
                        gp.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
                        tm.addProgressPanel(pp);
                        gp.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
                        return;
                    }
    		    	    	    gc.addTransfer(info,this,rc.detail_get_string("version"),rc.detail_base_model(),path_to_image);
            	                    gc.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
            	                    tm.addProgressPanel(pp);
            	                    gc.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
                    } catch(Exception e) {
                    }
        	    }
        	} else {
        	   	setStatus("get config cancelled.");
        	}
    	} catch (HeadlessException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The checks run in order and the first model match wins, so plain edge is tested before
     * edge900 itself. For 210 radios the IP access item also needs a VERSION of at least
     * 201412101455, compared as a number.
     */
    private void menu_advanced_selected(MenuEvent evt) {
        boolean show_ip_access_list = false;
        boolean show_pg_config = false;
        boolean show_serial2mac = false;
        boolean show_status = false;
        boolean show_rssi = false;
        boolean show_rssi_alignment = false;
        boolean show_throughput = false;
        boolean show_edit_ipfilters = false;
        boolean show_selvonia = false;
        boolean show_crashdump = false;
        String model = "";
        String build = "";
        String mode = "";
        long lbuild = 0;
        // getSelectedRow gives the lowest selected row, so the menu reflects the top radio of a
        // multiple selection. A selection exists, because the popup opens only with one.
        eRadioDetails rd = get_radio_details(tbl_radios.getSelectedRow());
        model = rd.detail_compatible_model();
        build = (String)radios_getValueAt(tbl_radios.getSelectedRow(),8);
        mode = (String)radios_getValueAt(tbl_radios.getSelectedRow(),6);
        mode = mode.toLowerCase();
        if(build != null) {
            // The VERSION cell is parsed as a long build number. A null cell leaves 0, which fails
            // the 210 threshold.
            lbuild = Long.parseLong(build.trim());
        }
        // A model matched by no rule leaves every flag false, and every item below is hidden.
        if(model != null) {
        	if(model.startsWith("210")) {
        		/*
        		 * only display this for builds from 201412101455 on
        		 */
        		if(lbuild >= Long.parseLong("201412101455")) {
        			show_ip_access_list = true;
        		}
        		show_pg_config = true;
				show_serial2mac = true;
				show_rssi = true;
				show_throughput = true;
				show_edit_ipfilters = true;
			} else if(model.contains("195c") || model.contains("195m") || model.contains("195f")|| model.contains("195h")) {
    			show_serial2mac = true;
    			show_crashdump = true;
        	} else if(model.contains("195e")) {
    			show_pg_config = true;
				show_serial2mac = true;
				show_status = true;
        	} else if(model.contains("216a") || model.contains("216m")) {
				show_pg_config = true;
				show_serial2mac = true;
				show_throughput = true;
        	} else if(model.contains("horizon") || model.contains("molex")) {
				show_pg_config = true;
				show_serial2mac = true;
				show_throughput = true;
        	} else if(model.contains("edge") && !model.contains("edge900")) {
    			show_pg_config = true;
				show_serial2mac = true;
				show_throughput = true;
        	} else if(model.contains("edge900")) {
				show_pg_config = true;
				show_rssi = true;
				show_rssi_alignment = true;
				show_throughput = true;
				show_ip_access_list = true;
				if(mode.startsWith("analyzer")) {
					show_selvonia = true;
				}
        	}
        }
        // Each separator is hidden when nothing after it is shown. For a 195e only status follows
        // serial2mac, so adv_sep_serial2mac stays visible while adv_sep_status is hidden.
        adv_mnu_crashdump.setVisible(show_crashdump);
        adv_sep_crashdump.setVisible(show_crashdump);
        adv_mnu_ip_access_list.setVisible(show_ip_access_list);
        adv_sep_ip_access_list.setVisible(show_ip_access_list);
        adv_mnu_get_config.setVisible(show_pg_config);
        adv_mnu_get_pdata.setVisible(show_pg_config);
        adv_mnu_put_config.setVisible(show_pg_config);
        adv_sep_pg_config.setVisible(show_pg_config);
        adv_mnu_serial2mac.setVisible(show_serial2mac);
        adv_sep_serial2mac.setVisible(show_serial2mac);
        // Cascade: each check lists the items that come later in the menu.
        if(!show_status && !show_rssi && !show_throughput && !show_edit_ipfilters) {
        	adv_sep_serial2mac.setVisible(false);
        }
        adv_mnu_status.setVisible(show_status);
        adv_sep_status.setVisible(show_status);
        if(!show_rssi && !show_throughput && !show_edit_ipfilters) {
        	adv_sep_status.setVisible(false);
        }
        adv_mnu_rssi.setVisible(show_rssi);
        adv_sep_rssi.setVisible(show_rssi);
        if(!show_throughput && !show_edit_ipfilters) {
        	adv_sep_rssi.setVisible(false);
        }
        adv_mnu_throughput.setVisible(show_throughput);
        adv_sep_throughput.setVisible(show_throughput);
        if(!show_edit_ipfilters) {
        	adv_sep_throughput.setVisible(false);
        }
        adv_mnu_edit_ipfilters.setVisible(show_edit_ipfilters);
        adv_sep_edit_ipfilters.setVisible(show_edit_ipfilters);
        adv_sep_edit_ipfilters.setVisible(false);
        adv_mnu_rssi_alignment.setVisible(show_rssi_alignment);
        adv_sep_selvonia.setVisible(show_selvonia);
        adv_mnu_selvonia.setVisible(show_selvonia);
    }
    
    /**
     * Same model rules as menu_advanced_selected, applied to the popup's top-level items, for the
     * lowest selected row.
     */
    private void menu_popup1PopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
        long lbuild = 0;
        boolean show_configure_radio = false;
        boolean show_195nb_config = false;
        boolean show_change_ip = false;
        boolean show_update = false;
        boolean show_reset_modem = false;
        boolean show_ethonly = false;
        boolean show_advanced = false;
        boolean show_wds_monitor = false;
        eRadioDetails rd = get_radio_details(tbl_radios.getSelectedRow());
        String model = rd.detail_compatible_model();
        String build = (String)radios_getValueAt(tbl_radios.getSelectedRow(),8);
        if(build != null) {
            lbuild = Long.parseLong(build.trim());
        }
        // 195-series radios get the 195NB tool instead of Configure Radio. edge900 gets neither
        // Ethernet Only nor WDS. An unmatched or null model hides every item listed below.
        if(model != null) {
        	if(model.startsWith("210")) {
				if(lbuild >= Long.parseLong("201412101455")) {
				}
				show_configure_radio = true;
				show_change_ip = true;
				show_update = true;
				show_reset_modem = true;
				show_ethonly = true;
				show_advanced = true;
        	} else if(model.contains("195c") || model.contains("195m") || model.contains("195f")|| model.contains("195h")) {
				show_195nb_config = true;
				show_change_ip = true;
    			show_advanced = true;
        	} else if(model.contains("195e")) {
				show_configure_radio = true;
				show_change_ip = true;
				show_update = true;
				show_reset_modem = true;
				show_ethonly = true;
    			show_advanced = true;
        	} else if(model.contains("216a") || model.contains("216m")) {
				show_configure_radio = true;
				show_change_ip = true;
				show_update = true;
				show_reset_modem = true;
				show_ethonly = true;
    			show_advanced = true;
    			show_wds_monitor = true;
        	} else if(model.contains("horizon") || model.contains("molex")) {
				show_configure_radio = true;
				show_change_ip = true;
				show_update = true;
				show_reset_modem = true;
				show_ethonly = true;
    			show_advanced = true;
    			show_wds_monitor = true;
        	} else if(model.contains("edge") && !model.contains("edge900")) {
				show_configure_radio = true;
				show_change_ip = true;
				show_update = true;
				show_reset_modem = true;
				show_ethonly = true;
    			show_advanced = true;
    			show_wds_monitor = true;
        	} else if(model.contains("edge900")) {
				show_configure_radio = true;
				show_change_ip = true;
				show_update = true;
				show_reset_modem = true;
    			show_advanced = true;
        	}
        }
        // Items are hidden rather than removed, so the popup keeps a fixed layout.
        mnu_configure_radio.setVisible(show_configure_radio);
        mnu_195nb_config.setVisible(show_195nb_config);
        mnu_change_ip.setVisible(show_change_ip);
        sep_change_ip.setVisible(show_change_ip);
        mnu_update.setVisible(show_update);
        sep_update.setVisible(show_update);
        mnu_restart_reboot_modem.setVisible(show_reset_modem);
        sep_restart_reboot_modem.setVisible(show_reset_modem);
        mnu_ethonly.setVisible(show_ethonly);
        sep_ethonly.setVisible(show_ethonly);
        mnu_advanced.setVisible(show_advanced);
        sep_wds_monitor.setVisible(show_wds_monitor);
        mnu_wds_monitor.setVisible(show_wds_monitor);
    }
    
    /**
     * Resends each selected radio's current IP, netmask and gateway to its MAC on all devices. A
     * config or ethonly reply to it goes to configReply, which removes the radio's row until it is
     * discovered again. There is a one-second pause between radios.
     */
    private void mnu_restart_reboot_modemActionPerformed(java.awt.event.ActionEvent evt) {
         int sel_rows[] = tbl_radios.getSelectedRows();
    	 for(int cnt = 0;cnt < sel_rows.length;cnt++) {
    	    eRadioDetails rc = get_radio_details(sel_rows[cnt]);
    	    setStatus("Sending request to reset " + rc.detail_get_key() + " modem");
    	    byte[] ip = estUtils.atoip(rc.detail_get_string("ip"));
    	    byte[] nm = estUtils.atoip(rc.detail_get_string("ip_netmask"));
    	    byte[] gw = estUtils.atoip(rc.detail_get_string("ip_gateway"));
    		ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
    		info.ip(info.ip_dst());
    	    // Radios in etherstation mode get the ethonly form of the request; all others get
    	    // genConfig.
    	    if(rc.detail_get_string("mode").toLowerCase().equals("etherstation")) {
    		ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genEthOnly(info,ip,nm,gw,false));
    	    } else {
    		ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genConfig(info,ip,nm,gw,false));
    	    }
    	    try {
	    		Thread.sleep(1000);
	    	} catch (InterruptedException ee) {
		    ee.printStackTrace();
		}
     }
    }
    
    /**
     * Opens the dialog for the lowest selected radio. send_ip_access_list takes a radio_key as
     * well, and the radio's reply is reported through the ENC_IP_ACCESS_LIST branch of
     * ThreadHandle.
     */
    private void adv_mnu_ip_access_listActionPerformed(java.awt.event.ActionEvent evt) {
		try {
		    eRadioDetails rc = get_radio_details(tbl_radios.getSelectedRow());
			ipaccesslist_frame.showThisFrame(this,rc.detail_get_key());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * row & 1 passes 0 or 1 by the row's parity. A transfer that cannot read its file is removed
     * again right away, and its panel says why.
     */
    void putconfig_to_radio(eRadioDetails rc,int row, String path_to_image, boolean in_the_air, boolean clone) {
        setStatus("starting new thread for " + rc.detail_get_key());
        encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",pc,row & 1);
        pp.setStatus("Initializing");
        try { 
		 ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
           info.ip(info.ip_dst());
		    	    	    pc.addTransfer(info,this,rc.detail_get_string("model"),path_to_image, in_the_air, clone);
           pc.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
           tm.addProgressPanel(pp);
           // false means the file could not be read.
           if(!pc.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes())) {
        	   pp.setStatus("put config failed: cannot read " + path_to_image);
        	   pc.removeTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
           }
      } catch(Exception e) {
      }
    }
    
    
    /**
     * Uses the lowest selected row. clone starts true and stays true for every model except 216a,
     * whose dialog decides.
     */
    void putconfig(boolean in_the_air) {
        try {
            int row = tbl_radios.getSelectedRow();
            int returnVal = cfg_fc.showOpenDialog(this);
            File loadfile = null;
            eRadioDetails rc = get_radio_details(row);
            boolean clone = true;
    	    if(returnVal==JFileChooser.APPROVE_OPTION) {
    	    	loadfile = cfg_fc.getSelectedFile();
                setStatus("staring to put config: " + loadfile.getName());
    	    	String path_to_image = loadfile.getPath();
    	    	// For 216a base models the dialog's rc decides: 1 sends without cloning, 2 sends
    	    	// with cloning, and any other value sends nothing.
    	    	if(rc.detail_base_model().equals("216a")) {
    	    		encPutConfigMessage msg = new encPutConfigMessage(new javax.swing.JFrame(), true);
    	    		msg.setVisible(true);
    	    		int rc2 = msg.rc;
    	    		switch(rc2) {
        	    		case 1:
        	    			clone = false;
        	        		tm.setVisible(true);
        	        		tm.requestFocus();
        	                putconfig_to_radio(rc,row,path_to_image,in_the_air, clone);
        		    	    break;
        	    		case 2:
        	    			clone = true;
        	        		tm.setVisible(true);
        	        		tm.requestFocus();
        	                putconfig_to_radio(rc,row,path_to_image,in_the_air, clone);
        		    	    break;
    	    		}
    	    	}
    	    	else {
    	    		tm.setVisible(true);
    	    		tm.requestFocus();
    	    		putconfig_to_radio(rc,row,path_to_image,in_the_air, clone);
    	    	}
    	    } else {
    	    	setStatus("put config cancelled.");
    	    }
        } catch (HeadlessException e) {
            e.printStackTrace();
        }
    }
    
    private void adv_mnu_put_configActionPerformed(java.awt.event.ActionEvent evt) {
    	putconfig(false);
    }
    
    /**
     * Builds CSV text: a header line of column names, then one line per table row, every cell
     * followed by a comma and null cells left empty. Two radios give three lines. The file is
     * written as UTF-8.
     */
    private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {
        File savefile;
        String ex = "";
        
        // View counts, so the export follows the current sort and model filter and leaves out
        // hidden column 10.
        int rows = tbl_radios.getRowCount();
        int cols = tbl_radios.getColumnCount();
        for(int i=0;i<cols;i++) {
        	ex += String.format("%s,",tbl_radios.getColumnName(i));
      	}
        ex += "\n";
        for(int i=0;i<rows;i++) {
        	for(int j=0;j<cols;j++) {
            	// i is converted from view to model by radios_getValueAt; j is used directly as
            	// the model column.
            	ex += String.format("%s,",radios_getValueAt(i,j)==null?"":radios_getValueAt(i,j));
        	}
        	ex += "\n";
        }
        try {
            int returnVal = export_sfc.showSaveDialog(this);
        if(returnVal==JFileChooser.APPROVE_OPTION) {
                savefile = export_sfc.getSelectedFile();
                setStatus("exporting list to: " + savefile.getName());
                String path = savefile.getPath();
		        estUtils.writeFile(path, ex.getBytes("UTF-8"));
                setStatus("exporting list to: " + savefile.getName() + " done.");
        } else {
                setStatus("export list cancelled.");
            }
        } catch (HeadlessException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts one status session per selected radio and shows its window. A failure for one radio
     * is swallowed, and the loop goes on with the next.
     */
    private void adv_mnu_statusActionPerformed(java.awt.event.ActionEvent evt) {
    	try {
    	    int sel_rows[] = tbl_radios.getSelectedRows();
    		for(int cnt = 0;cnt < sel_rows.length;cnt++) {
    	        eRadioDetails rc = get_radio_details(sel_rows[cnt]);
        		setStatus("starting new thread for " + rc.detail_get_key());
                // cnt & 1 alternates 0 and 1 by position in the selection.
                statusPanel pp = new statusPanel(sm,rc.detail_get_key(),"",su,cnt & 1);
                try { 
                    ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
                	info.ip(info.ip_dst());
    	    	    su.addStatus(info,this);
    	            su.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
    	            sm.addProgressPanel(pp);
    	            su.startStatus(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
    	            sm.setVisible(true);
        	    } catch(Exception e) {
        	    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * showConfirmDialog gives 0 (OK_OPTION) only for OK; Cancel or closing the dialog returns
     * before anything is sent.
     */
    private void mnu_ethonlyActionPerformed(java.awt.event.ActionEvent evt) {
    	if(JOptionPane.showConfirmDialog(null,"This action will factory default and turn off all wireless communications to the selected radios.", "Warning", JOptionPane.OK_CANCEL_OPTION) != 0) 
    		return;
    	int sel_rows[] = tbl_radios.getSelectedRows();
    	for(int cnt = 0;cnt < sel_rows.length;cnt++) {
    	    eRadioDetails rc = get_radio_details(sel_rows[cnt]);
    	    setStatus("Sending request to switch to ethernet only mode " + rc.detail_get_key() + " modem");
    	    byte[] ip = estUtils.atoip(rc.detail_get_string("ip"));
    	    byte[] nm = estUtils.atoip(rc.detail_get_string("ip_netmask"));
    	    byte[] gw = estUtils.atoip(rc.detail_get_string("ip_gateway"));
    	    ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
    	    info.ip(info.ip_dst());
    		ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genEthOnly(info,ip,nm,gw,false));
    	}
    }
    
    /**
     * Each selected radio gets its own panel and session, started with 2000 and 1000 as its two
     * numbers; the fast-poll item passes 200 and 100.
     */
    private void adv_mnu_rssiActionPerformed(java.awt.event.ActionEvent evt) {
        try {
    	    int sel_rows[] = tbl_radios.getSelectedRows();
    		for(int cnt = 0;cnt < sel_rows.length;cnt++) {
    	        eRadioDetails rc = get_radio_details(sel_rows[cnt]);
    	        if(!rm.isVisible()) {
    	        	rm.tick();
    	        }
    	        rm.setVisible(true);
    	        setStatus("starting new thread for " + rc.detail_get_key());
                rssiPanel pp = new rssiPanel(rm,rc.detail_get_key(),"",ru,cnt & 1);
                try { 
        	        ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
                    info.ip(info.ip_dst());
                    ru.addRssi(info,this);
                    ru.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
                    rm.addProgressPanel(pp);
                    // These two numbers are the only difference from
                    // adv_mnu_rssi_alignmentActionPerformed.
                    ru.startRssi(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),2000,1000);
        	    } catch(Exception e) {
        	    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void mnu_update_firmware_airActionPerformed(java.awt.event.ActionEvent evt) {
    	update_firmware(true);
    }
    
    /**
     * With force (Tools menu), a SolleRex window opens even with nothing selected, with empty
     * arguments; from the Advanced menu nothing happens in that case. Otherwise one window opens
     * per selected row with its IP and model, and a failed lookup leaves that window's arguments
     * empty. Each iteration creates its own args array, so every queued Runnable sees its own row.
     */
    private void run_sollerex(boolean force) {
    	int rows[] = tbl_radios.getSelectedRows();
    	if (rows == null || rows.length == 0) {
    		if(!force) return;
    		final String[] args = new String[2];
    		args[0] = "";
    		args[1] = "";
    		EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                	new SolleRex(args);
            }
        });
    		return;
    	} 
    	for(int row : rows) {
    		final String[] args = new String[2];
    		args[0] = "";
    		args[1] = "";
    		try {
                eRadioDetails rc = get_radio_details(row);
        		args[0] = rc.detail_get_string("ip");
        		args[1] = rc.detail_get_string("model");
    		} catch(Exception e) {
    		}
        	EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                	new SolleRex(args);
            	}
        	});
        }
    }
    
    private void jMenuItem4ActionPerformed(java.awt.event.ActionEvent evt) {
    	run_sollerex(true);
    }
    
    private void adv_mnu_throughputActionPerformed(java.awt.event.ActionEvent evt) {
    	run_sollerex(false);
    }
    
    /**
     * While the window is not active, the new size is only recorded, and the size saved by
     * config_load is applied again. Once the window is active, the size is recorded and the layout
     * is redone.
     */
    private void formComponentResized(java.awt.event.ComponentEvent evt) {
    	if(!isActive()) {
    		height = getSize().height;
    		width = getSize().width;
    		if(config_form_size != null) {
        		setSize(config_form_size.width,config_form_size.height);
    		}
    		return;
    	}
    	// h_diff and w_diff hold the change against the previous size.
    	int t_height = getHeight();
    	int t_width = getWidth();
    	int h_diff = height - t_height;
    	int w_diff = width - t_width;
		height = t_height;
		width = t_width;
       	this.revalidate();
       	this.repaint();
    }
    
    /**
     * With no selection the lookup throws and is ignored, and Configure opens with a null IP and
     * version.
     */
    private void start_edge900ActionPerformed(java.awt.event.ActionEvent evt) {
        String radio_ip = null;
        String version = null;
        if(tbl_radios != null) {
            try {
                eRadioDetails rc = get_radio_details(tbl_radios.getSelectedRow());
            	radio_ip = rc.detail_get_string("ip");
            	version = rc.detail_get_string("version");
            } catch(Exception e) {
            }
        }
    	// Gets the same passphrase array that doConfigure passes, so both tools share slot 0.
    	edge900_config = new Configure(this,radio_ip,version,edge900_passphrase);
   		edge900_config.setVisible(true);
        return;
    }
    
    /**
     * Asks for filter bank 0 from the MAC in column 2, the Ether MAC, on all devices. The reply
     * reaches the DISCOVER_GETFLT branch of ThreadHandle, which fills ipfe and shows it.
     */
    public void do_edit_ip_filters() { 
        String  mac = "";
        try {
            mac = (String)radios_getValueAt(tbl_radios.getSelectedRow(),2);
            System.out.println("edit ip filters for mac " + mac);
            byte hwadd[] = estUtils.string2bmac(mac);
            byte bank = 0;
            // Any exception, including having no selection, is printed.
            ep.sendPacketAll(hwadd, ePackets.genGetFlt(null, bank, false));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * send the edited ip filters to the radio
     */ 
    public void updateIPFilterConfig(eIPFilterInfo filtinfo) {
        // The SETFLT reply makes ThreadHandle show a confirmation and hide the editor.
        try {
            byte[] hwadd = filtinfo.getMacBytes();
            byte bank = 0;
            ep.sendPacketAll(hwadd, ePackets.genSetFlt(null, bank, filtinfo.getData(), false));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    private void adv_mnu_edit_ipfiltersActionPerformed(java.awt.event.ActionEvent evt) {
        do_edit_ip_filters();
    }
    
    private void mnu_195nb_configActionPerformed(java.awt.event.ActionEvent evt) {
        doConfigure("pelvenex");
    }
    
    /**
     * The monitor window is shown first, then given the IPs of the Horizon or 216 radios in the
     * selection.
     */
    private void mnu_wds_monitorActionPerformed(java.awt.event.ActionEvent evt) {
    	HorizonModPoll wdsMon = new HorizonModPoll();
    	wdsMon.setVisible(true);
	    int sel_rows[] = tbl_radios.getSelectedRows();
	    if (sel_rows != null) {
	    	// hosts is sized to the whole selection but filled only with matching radios, so the
	    	// trailing slots stay null: three selected radios of which two match give [ip1, ip2,
	    	// null].
	    	String[] hosts = new String[sel_rows.length];
	    	int index = 0;
        	for(int cnt = 0;cnt < sel_rows.length;cnt++) {
        		eRadioDetails rc = get_radio_details(sel_rows[cnt]);
        		String radio_ip = rc.detail_get_string("ip");
        		String model = rc.detail_get_string("model");
        		if(model != null) {
        			model = model.toLowerCase();
            		if(model.contains("horizon") || model.contains("216")) {
            	    	hosts[index++] = radio_ip;
            	    	// Filling stops after 127 hosts.
            	    	if(index == 127) break;
            		}
        		}
            }
        	wdsMon.setHosts(hosts);
    	}
    }
    
    /**
     * The IP and port fields are editable only while UDP is chosen.
     */
    private void cb_use_udpActionPerformed(java.awt.event.ActionEvent evt) {
        txt_udp_ip.setEnabled(cb_use_udp.isSelected());
        txt_udp_port.setEnabled(cb_use_udp.isSelected());
    }    
    
    private void jMenu4ActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    private void jMenuItem5ActionPerformed(java.awt.event.ActionEvent evt) {
    	fa.setVisible(true);
    }
    
    /**
     * Every key release reparses the field into udp_port, which later sends read and config_save
     * stores on close.
     */
    private void txt_udp_portKeyReleased(java.awt.event.KeyEvent evt) {
        udp_port = Integer.parseInt(txt_udp_port.getText());
    }
    
    /**
     * Same as adv_mnu_rssiActionPerformed, except that the session starts with 200 and 100.
     */
    private void adv_mnu_rssi_alignmentActionPerformed(java.awt.event.ActionEvent evt) {
        try {
    	    int sel_rows[] = tbl_radios.getSelectedRows();
    		for(int cnt = 0;cnt < sel_rows.length;cnt++) {
    	        eRadioDetails rc = get_radio_details(sel_rows[cnt]);
    	        if(!rm.isVisible()) {
    	        	rm.tick();
    	        }
    	        rm.setVisible(true);
    	        setStatus("starting new thread for " + rc.detail_get_key());
                rssiPanel pp = new rssiPanel(rm,rc.detail_get_key(),"",ru,cnt & 1);
                try { 
        	        ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
                    info.ip(info.ip_dst());
                    ru.addRssi(info,this);
                    ru.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
                    rm.addProgressPanel(pp);
                    ru.startRssi(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),200, 100);
        	    } catch(Exception e) {
        	    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
            
    /**
     * Opens the analyzer with the IP of the lowest selected row, or an empty IP when the lookup
     * fails.
     */
    private void adv_mnu_selvoniaActionPerformed(java.awt.event.ActionEvent evt) {

        String radio_ip = "";
        if(tbl_radios != null) { 
            try {
                radio_ip = (String)radios_getValueAt(tbl_radios.getSelectedRow(),3);
            } catch(Exception e) {
            }
        }
    	sanalyzerForm selvonia = new sanalyzerForm(radio_ip);
    	selvonia.setVisible(true);
    }
    
    /**
     * Mirrors mnuModelFilter for interfaces. Choosing a device unchecks <All Interfaces>, and
     * choosing <All Interfaces> unchecks every device. If no device is left checked, <All
     * Interfaces> is checked again.
     */
    private void mnuInterfaceFilter(java.awt.event.ActionEvent evt) {
        if(evt.getSource() != jCheckBoxMenuItem2) {
            jCheckBoxMenuItem2.setSelected(false);
        } else {
            if(known_interfaces != null) {
                Iterator it = known_interfaces.keySet().iterator();
                while (it.hasNext()) {
                    String iface = (String)it.next();
                    JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_interfaces.get(iface);
                    mnu.setSelected(false);
                }
            }
        }
        /*
         * when no interface is selected fall back to <All Interfaces>
         */
        {
        	Iterator it = known_interfaces.keySet().iterator();
	        boolean a_interface_is_enabled = false;
	        while (it.hasNext()) {
	            String iface = (String)it.next();
	            JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_interfaces.get(iface);
	            if(mnu.isSelected()) a_interface_is_enabled = true;
	        }
	        if(!a_interface_is_enabled) {
	            jCheckBoxMenuItem2.setSelected(true);
	        }
        }
        // Every device's enabled flag is then reset to match the menu; ThreadHandle drops packets
        // from devices whose flag is false.
        String cdevs[] = ep.get_current_devs();
        if(cdevs != null) {
	  		for(String cdev: cdevs) {
	   			estPcapData pd = ep.find_PcapData(cdev);
	   			if(pd != null) {
	   				if(jCheckBoxMenuItem2.isSelected()) {
			  			pd.enabled = true;
			  		} else {
			  			JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_interfaces.get(pd.readable_name);
			  			pd.enabled = mnu.isSelected();
			  		}
	   			}
	   		}
        }
        // The list is cleared so radios found through interfaces that are now disabled disappear
        // until the next discovery.
        this.clearlist();
    }
    
    /**
     * Starts a crash-dump transfer for a single selected radio. Its packets are the first ones
     * tried in the ThreadHandle dispatch.
     */
    private void adv_mnu_crashdumpActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            int sel_rows[] = tbl_radios.getSelectedRows();
            int returnVal = dump_sfc.showSaveDialog(this);
            File savefile = null;
            if(returnVal==JFileChooser.APPROVE_OPTION) {
            	savefile = dump_sfc.getSelectedFile();
                setStatus("staring to get crashdump: " + savefile.getName());
                tm.setVisible(true);
                tm.requestFocus();
                String path_to_image = savefile.getPath();
                // With more than one row selected the file chooser still opens, and nothing
                // starts.
                if (sel_rows.length == 1) {
                    eRadioDetails rc = get_radio_details(sel_rows[0]);
                    setStatus("starting new thread for " + rc.detail_get_key());
                    encTransferStatus pp = new encTransferStatus(tm,rc.detail_get_key(),"",gcd,0);
                    pp.setStatus("Initializing");
                    try { 
                    ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
                    info.ip(info.ip_dst());
                            gcd.addTransfer(info,this,path_to_image);
                    gcd.setProgressPanel(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes(),pp);
                    tm.addProgressPanel(pp);
                    gcd.startTransfer(rc.detail_get_pcap_mac_bytes(),rc.detail_get_ip_bytes());
                    } catch(Exception e) {
                    }
                }
            } else {
                setStatus("get crashdump cancelled.");
            }
        } catch (HeadlessException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Like a restart, but with the given IP and netmask; the gateway and the target MAC come from
     * the stored details. radio_key must be present in known_radio_keys.
     */
    public void update_ip_and_netmask(String radio_key, String ip, String netmask) {
		eRadioDetails rc = (eRadioDetails)known_radio_keys.get(radio_key);
		setStatus("applying config changes to ip_addr " + rc.detail_get_string("ip"));
        byte[] hwip = estUtils.atoip(ip);
        byte[] hwnm = estUtils.atoip(netmask);
        byte[] gw = estUtils.atoip(rc.detail_get_string("ip_gateway"));
    	ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
        info.ip(info.ip_dst());
	    // etherstation radios get the ethonly form, as in mnu_restart_reboot_modemActionPerformed.
	    if(rc.detail_get_string("mode").toLowerCase().equals("etherstation")) {
        ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genEthOnly(info,hwip,hwnm,gw,false));
	    } else {
        ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genConfig(info,hwip,hwnm,gw,false));
	    }
    }
    
    public void send_ip_access_list(String radio_key, String ip) {
    		setStatus("send ip access" + radio_key);
    		eRadioDetails rc = (eRadioDetails)known_radio_keys.get(radio_key);
    		setStatus("sending ip (" + ip + ") to ip access list to " + rc.detail_get_key());
	    ePktInfo info = new ePktInfo(rc.detail_get_pcap_packet(),rc.detail_get_pcap_device());
        info.ip(info.ip_dst());
        // The reply is handled in the ENC_IP_ACCESS_LIST branch of ThreadHandle, which reports
        // success or failure on the status bar.
        ep.sendPacketAll(rc.detail_get_pcap_mac_bytes(),ePackets.genEncIpAccessList(info,ip,false));
   }
    
    /**
     * Synchronized together with sort_table and rebuild_table_with_filter. The packet handler
     * hands it to the event thread.
     */
    public synchronized void radioAdded(eRadioDetails rc, byte[] mac_bytes) {
        // Any reply enables Clear List. A new key stores a fresh eRadioDetails built from rc and
        // adds a row when <All> or the model's menu item is checked; column 10 of that row holds
        // rc itself. A known key updates its stored details and its row in place, unless an edit
        // is pending, so a reply cannot overwrite an IP the user has not applied yet.
        clearlist.setEnabled(true);
        if(!known_radio_keys.containsKey(rc.detail_get_key())) {
        	/* 
        	 * radio key does not exist so add it to the list
             */
        	known_radio_keys.put(rc.detail_get_key(), new eRadioDetails(rc));
        	boolean aMatch = false;
            // For the first radio of a model the menu item does not exist yet, since it is added
            // at the end, so that radio is shown only while <All> is checked.
            JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_models.get(rc.detail_get_string("model_display"));
            if(mnu != null) aMatch = mnu.isSelected();
            if(jCheckBoxMenuItem1.isSelected() || aMatch) {
        	    s2m.fendeDex(rc.detail_get_string("mac"));
                Object[] data={
            	rc.detail_get_string("serial_prefix")+estSerialInfo.m2s(rc.detail_get_string("mac")),s2m.getwlan0mac().toUpperCase(),
            	rc.detail_get_string("mac").toUpperCase(),rc.detail_get_string("ip"),rc.detail_get_string("ip_netmask"),rc.detail_get_string("rf_ssid"),rc.detail_get_string("mode"),rc.detail_get_string("radio_id"),
            	rc.detail_get_string("version"),rc.detail_get_string("model_display"),rc};
                ((DefaultTableModel)tbl_radios.getModel()).addRow(data);
            }
        } else if(!rows_with_changes.containsKey(rc.detail_get_key())) {
        	/*
        	 * radio key does exist so update the info in the Table, unless an edit of it is
        	 * waiting to be applied
        	 */
        	eRadioDetails rcu = (eRadioDetails) known_radio_keys.get(rc.detail_get_key());
        	// The stored details are updated even when the model filter hides the row.
        	rcu.detail_update_all(rc);
        	boolean aMatch = false;
        	JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_models.get(rc.detail_get_string("model_display"));
        	if(mnu != null) aMatch = mnu.isSelected();
        	if(jCheckBoxMenuItem1.isSelected() || aMatch) {
        		DefaultTableModel dtm = ((DefaultTableModel)tbl_radios.getModel());
        		int rcnt = dtm.getRowCount();
        		// The model rows are searched directly, not through the view, and only the first
        		// row with the key is updated. A radio that is filtered out has no row, so only
        		// its stored details change.
        		for(int i=0;i<rcnt;i++) {
        			eRadioDetails trc = (eRadioDetails)dtm.getValueAt(i,10);
        			if(rc.detail_get_key().equals(trc.detail_get_key())) {
        				dtm.setValueAt(rc.detail_get_string("serial_prefix")+estSerialInfo.m2s(rc.detail_get_string("mac")),i, 0);
                	    s2m.fendeDex(rc.detail_get_string("mac"));
                        dtm.setValueAt(s2m.getwlan0mac().toUpperCase(),i, 1);
                        dtm.setValueAt(rc.detail_get_string("mac").toUpperCase(),i, 2);
                        dtm.setValueAt(rc.detail_get_string("ip"), i, 3);
                        dtm.setValueAt(rc.detail_get_string("ip_netmask"), i, 4);
                        dtm.setValueAt(rc.detail_get_string("rf_ssid"), i, 5);
                        dtm.setValueAt(rc.detail_get_string("mode"), i, 6);
                        dtm.setValueAt(rc.detail_get_string("radio_id"), i, 7);
                        dtm.setValueAt(rc.detail_get_string("version"), i, 8);
                        dtm.setValueAt(rc.detail_get_string("model_display"), i, 9);
                        dtm.setValueAt(rc, i, 10);
                        break;
        			}
        		}
        	}
        }
        // Each new model_display value gets a Model Filter item on first sight; in CLI mode no
        // menu items are made.
        if(!cli) {
            String model = rc.detail_get_string("model_display");
            if(!known_models.containsKey(model)) {
                final JCheckBoxMenuItem newMnu = new JCheckBoxMenuItem();
                known_models.put(model, newMnu);
                newMnu.setText(model);
                newMnu.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        mnuModelFilter(evt);
                    }
                });
                jMenu3.add(newMnu);
            }
        }
    }

    /**
     * Sets the sort direction and the compare value on every eRadioDetails in map, sorts the
     * entries with eRadioDetails' own compareTo, and returns them in a new LinkedHashMap in that
     * order. The input map keeps its order, but its values' sort settings are changed.
     */
    public synchronized Map sort_table(Map map, String value) {        
   	        Iterator iter = map.keySet().iterator();
            while(iter.hasNext()) {
                String mac = (String) iter.next();
                eRadioDetails rc = (eRadioDetails)map.get(mac);
                rc.Ascend(sort_ascend?1:0);
		        rc.CompareWith(value);
	        }
            // The entries are copied into a list first, because a map's entry set cannot be sorted
            // in place.
            List list = new LinkedList(map.entrySet());
            Collections.sort(list, new Comparator() {
            	@Override
            	@SuppressWarnings({ "unchecked", "rawtypes" })
            	public int compare(Object o1, Object o2) {
            		return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            	}
            });
            HashMap sortedHashMap = new LinkedHashMap();
            for (Iterator it = list.iterator(); it.hasNext();) {
            	Map.Entry entry = (Map.Entry) it.next();
            	sortedHashMap.put(entry.getKey(), entry.getValue());
            }
            return sortedHashMap;
    }
    
    int mac2row(String mac) {
        return 0;
    }
    
    /**
     * Clears every row and adds back, in sort_table order, each known radio that passes the model
     * filter. A row whose edit is pending keeps its key in rows_with_changes, so its cells stay
     * highlighted after the rebuild.
     */
    public synchronized void rebuild_table_with_filter() {
        Map sorted_map;
        // sort_columns is null unless set elsewhere; that null is what each eRadioDetails is told
        // to compare with.
        sorted_map = sort_table(known_radio_keys,sort_columns);
        Iterator iter = sorted_map.keySet().iterator();
     	while(((DefaultTableModel)tbl_radios.getModel()).getRowCount() != 0) {
     		((DefaultTableModel)tbl_radios.getModel()).removeRow(0);
     	}
        while(iter.hasNext()) {
            String mac = (String) iter.next();
            eRadioDetails rc = (eRadioDetails)sorted_map.get(mac);
        	boolean aMatch = false;
            JCheckBoxMenuItem mnu = (JCheckBoxMenuItem)known_models.get(rc.detail_get_string("model_display"));
            if(mnu != null) aMatch = mnu.isSelected();
        	if(jCheckBoxMenuItem1.isSelected() || aMatch) {
	    	    s2m.fendeDex(rc.detail_get_string("mac"));
	    	    Object[] data={rc.detail_get_string("serial_prefix")+estSerialInfo.m2s(rc.detail_get_string("mac")),s2m.getwlan0mac().toUpperCase(),
	    	    		rc.detail_get_string("mac").toUpperCase(),rc.detail_get_string("ip"),rc.detail_get_string("ip_netmask"),rc.detail_get_string("rf_ssid"),rc.detail_get_string("mode"),rc.detail_get_string("radio_id"),
	    	    		rc.detail_get_string("version"),rc.detail_get_string("model_display"),rc};
	    	    ((DefaultTableModel)tbl_radios.getModel()).addRow(data);
        	}
        }
    }
    
    /**
     * Can be called from packet and worker threads: the label is updated later on the event thread
     * with a Status: prefix.
     */
    public void setStatus(final String str) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                status.setText("Status: " + str);
        	}
    	});
    }
    
}
