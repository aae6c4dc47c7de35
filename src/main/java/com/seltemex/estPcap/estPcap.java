/*
 * Wraps pcap4j to capture and send Ethernet frames on several network interfaces at once.
 * init_devs must run first: it picks interfaces through an estPcapDevFilter and fills pdatas with
 * one estPcapData per interface, which later calls find by device or readable name. capture and
 * capture_all open a live handle per entry and start a reader thread that passes each packet to an
 * estPcapHandler; capture_stop closes the handle so that thread returns. sendPacket writes frames
 * through the same handle, so a device must be capturing to send. Most public methods hold the
 * static lock_pdatas, while each entry's own lock guards the fields its reader thread reads.
 */
package com.seltemex.estPcap;

import com.seltemex.estLoadNatives.estLoadNatives;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.Packet;

public class estPcap<T>
{
	public static final int PCAP_IF_LOOPBACK  = 0x00000001;    // set if the interface is a loopback interface
	public static final int PCAP_IF_UP        = 0x00000002;    // set if the interface is up
	public static final int PCAP_IF_RUNNING   = 0x00000004;    // set if the interface is running
	/**
	 * When true, starting and stopping a capture prints progress to standard output. It is static,
	 * so it is shared by every instance.
	 */
	protected static boolean debug = true;


	// pcap datas
	protected estPcapData<T>[] pdatas = null;
	/**
	 * Static, so this one lock serialises pdatas access across every estPcap instance, not just
	 * within one.
	 */
	protected static final Object lock_pdatas = new Object();


	public static final estPcapDevFilter default_filter;
	/**
	 * Used when no handler is given. It only takes and releases the device's lock, so packets are
	 * read and dropped.
	 */
	public final estPcapHandler<T> default_handler = new estPcapHandler<T>() { @Override public void handle(estPcapData<T> pd, Packet pp, T t) { synchronized(pd.lock) { } } };


	/**
	 * Stops every running capture when the object is collected, closing handles that would
	 * otherwise stay open.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Stop all pcap loops
		capture_stop_all();
		super.finalize();
	}


	public static void set_debug(boolean b)
	{
		debug = b;
	}




	private static boolean isAsciiPrintable(byte ch) { return ch >= 32 && ch < 127; }

	/**
	 * Prints len bytes of the packet's raw data from pos as hex-dump lines. Each line has the
	 * label rva+i, then line_width hex bytes with a space before every group of bytes, then the
	 * same bytes as ASCII with non-printables shown as '.'. A short last line is padded with
	 * blanks so the columns align. For example, len 20 and width 16 give two lines labelled rva
	 * and rva+0x10, the second holding 4 bytes.
	 */
	public static void memdump(Packet src, int pos, int rva, int len, int line_width, int group)
	{
		int i, j;
		for(i=0;(i<len);i+=line_width)
		{
			System.out.printf("0x%08X:", (rva+i) );
			for(j=0;j<line_width;j++)
			{
				if ((j%group)==0) { System.out.printf(" "); }
				if((i+j)<len) { System.out.printf("%02x",src.getRawData()[pos + (i+j)]); } else { System.out.printf("  "); }
			}
			System.out.printf(" ");
			for(j=0;j<line_width;j++)
			{
				if((i+j)<len) { byte c=src.getRawData()[pos + (i+j)]; c=(byte) ((isAsciiPrintable(c)) ? c : '.'); System.out.printf("%c",c); } else { System.out.printf(" "); }
			}
			System.out.printf("\n");
		}
	}

	/**
	 * Standard dump layout: 16 bytes per line, in pairs.
	 */
	public static void printd(Packet data, int offset, int voffset, int len)
	{
		memdump(data, offset, voffset, len, 16, 2);
	}


	/**
	 * Returns the first entry whose pcap name or readable name equals dev, or null. Callers hold
	 * lock_pdatas, and pdatas must already be filled by init_devs.
	 */
	private estPcapData __find_PcapData(String dev)
	{
		estPcapData ret = null;
		for (estPcapData<T> pdata : pdatas)
		{
			if (pdata != null && (pdata.dev.equals(dev) || pdata.readable_name.equals(dev)))
			{
				ret = pdata;
				break;
			}
		}
		return ret;
	}

	public estPcapData find_PcapData(String dev)
	{
		estPcapData ret;
		synchronized (lock_pdatas) { ret = __find_PcapData(dev); }
		return ret;
	}


	// ============================================================================================================================
	// Dev management
	//
	// ============================================================================================================================

	List<PcapNetworkInterface> glb_alldevs = null;

	/**
	 * Runs once when the class loads. On Windows it points pcap4j at the Npcap DLLs under
	 * SystemRoot\system32\npcap if those files exist, then builds the default filter.
	 */
	static
	{
		if (estLoadNatives.OS.toLowerCase().startsWith("windows"))
		{
			// Npcap
			final String sys_root = System.getenv("SystemRoot");
			final File packet = new File(sys_root + File.separator + "system32" + File.separator + "npcap" + File.separator + "packet.dll");
			final File wpcap = new File(sys_root + File.separator + "system32" + File.separator + "npcap" + File.separator + "wpcap.dll");
			System.err.println("packet: " + packet.toString());
			if (packet.exists()) { System.setProperty("org.pcap4j.core.packetLibName", packet.toString()); }
			if (wpcap.exists())  { System.setProperty("org.pcap4j.core.pcapLibName", wpcap.toString()); }
		}
		else if (estLoadNatives.OS.equals("linux"))
		{
		}


		// Rejects dial-up, USB, loopback, NDIS and AsyncMac devices by description or name. Of the
		// rest it accepts every device on Windows, but elsewhere only names starting with enp,
		// eno, eth or wlan; for example, eth0 passes on Linux and docker0 does not.
		default_filter = new estPcapDevFilter()
		{
			@Override
			public boolean validate(PcapNetworkInterface device)
			{
				final String os = System.getProperty("os.name");
				String description = device.getDescription();
				// A missing description or name becomes "", so the string checks below still run.
				if (description == null) { description = ""; }
				String name = device.getName();
				if (name == null) { name = ""; }
				System.err.println("DC: description: " + description);
				System.err.println("DC: name: " + name);
	
				description = description.toLowerCase();
				name = name.toLowerCase();
	
				if (
					description.contains("dialup") ||	// Microsoft WAN Miniport (PPPOE)
					name.startsWith("usb") ||	// USB Hardware?
					description.contains("loopback") ||
					description.contains("ndis") ||	// WAN Miniport (IKEv2)
					description.startsWith("asyncmac")
				)
				{
					// skip it
					return false;
				}
				else
				{
					// os.name is compared case-sensitively, unlike the lowercased name and
					// description.
					if (os.startsWith("Windows") ||
						name.startsWith("enp") || name.startsWith("eno") || name.startsWith("eth") ||
						name.startsWith("wlan")
					)
					{
						// ok
						return true;
					}

				}
				return false;
			}
		};
	}

	private List<PcapNetworkInterface> __get_all_devs()
	{
		// Fetched once and cached; if findAllDevs fails the list stays null, an empty list is
		// returned and the next call tries again.
		if (glb_alldevs == null)
		{
			try { glb_alldevs = Pcaps.findAllDevs(); }
			catch (PcapNativeException pne) { }
		}

		return glb_alldevs == null ? new ArrayList<PcapNetworkInterface>() : glb_alldevs;
	}

	/**
	 * Returns the names of the devices that pass the filter, in the order the device list gives
	 * them, or an empty array if listing failed.
	 */
	private String[] __get_filtered_devs(estPcapDevFilter pcap_filter)
	{
		String[] ret = null;
		List<String> devs = new ArrayList<String>();

		List<PcapNetworkInterface> alldevs = __get_all_devs();

		for (int i = 0; i < alldevs.size(); i++)
		{
			PcapNetworkInterface device = alldevs.get(i);

			if (pcap_filter.validate(device))
				devs.add(device.getName());
		}

		ret = devs.toArray(new String[devs.size()]);

		// drop the local references
		alldevs = null;
		devs = null;

		return ret;
	}


	public String[] get_filtered_devs(estPcapDevFilter pcap_filter)
	{
		return __get_filtered_devs(pcap_filter);
	}
	public String[] get_default_filtered_devs()
	{
		return __get_filtered_devs(default_filter);
	}


	/**
	 * Lists the device names in pdatas order, or returns null rather than an empty array when
	 * nothing is initialised. get_current_devs wraps this in lock_pdatas.
	 */
	public String[] __get_current_devs()
	{
		String[] devs = null;
		if (pdatas != null && pdatas.length > 0)
		{
			devs = new String[pdatas.length];
			for (int i = 0; i < pdatas.length; i++) { devs[i] = pdatas[i].dev; }
		}
		return devs;
	}

	public String[] get_current_devs()
	{
		String[] ret;
		synchronized (lock_pdatas) { ret = __get_current_devs(); }
		return ret;
	}

	/**
	 * Returns the description, a space and the device's index in the cached list, for example
	 * "Intel Ethernet 2" for the third device. Returns "Unknown" when no name matches.
	 */
	public String get_dev_description(String dev)
	{
		List<PcapNetworkInterface> alldevs = __get_all_devs();
		for (int i = 0; i < alldevs.size(); i++)
		{
			PcapNetworkInterface device = alldevs.get(i);

			if (device.getName().equals(dev))
			{
				// drop the local reference
				alldevs = null;
				return device.getDescription() + " " + i;
			}
		}

		// drop the local reference
		alldevs = null;
		return "Unknown";
	}


	/**
	 * Replaces pdatas with a new enabled entry for each filtered device, giving each a readable
	 * name from ethDev2Name.
	 */
	private String[] __init_devs(estPcapDevFilter pcap_filter)
	{
		final String[] devs = __get_filtered_devs(pcap_filter);
		pdatas = new estPcapData[devs.length];

		List lpcapifs = null;
		PcapNetworkInterface[] pcapifs = null;
		try
		{
			// The list is fetched again here, not from the cache, to link each entry to its
			// PcapNetworkInterface by name. An entry with no match keeps pcapif null.
			lpcapifs = Pcaps.findAllDevs();
			pcapifs = (PcapNetworkInterface[]) lpcapifs.toArray(new PcapNetworkInterface[1]);
		} catch(Exception e) { }

		for(int i=0;i<devs.length;i++)
		{
			pdatas[i] = new estPcapData<T>();
			pdatas[i].dev = devs[i];
			pdatas[i].readable_name = ethDev2Name(pdatas[i].dev);
			pdatas[i].enabled = true;
			
			for (PcapNetworkInterface pcapif : pcapifs)
			{
				if (pcapif.getName().equals(devs[i])) { pdatas[i].pcapif = pcapif; break; }
			}
		}

		return devs;
	}

	public String[] init_devs()
	{
		String[] ret;
		synchronized (lock_pdatas) { ret = __init_devs(default_filter); }
		return ret;
	}

	public String[] init_devs(estPcapDevFilter pcap_filter)
	{
		String[] ret;
		synchronized(lock_pdatas) { ret = __init_devs(pcap_filter); }
		return ret;
	}





	// ============================================================================================================================
	// Capturing start
	//
	// ============================================================================================================================

	private void __capture(String dev, estPcapHandler<T> handler, T data)
	{
		final estPcapData<T> pdata = __find_PcapData(dev);
		if (pdata != null && (pdata.task == null || !pdata.task.isAlive()))
		{
			if (debug == true) { System.out.println("Starting " + pdata.dev); }

			try
			{
				PcapHandle pcap = pdata.pcapif.openLive(66560, PcapNetworkInterface.PromiscuousMode.PROMISCUOUS, 100);
				// The thread reads only its own handle, so a restarted device never shares one.
				final PcapHandle handle = pcap;
				synchronized (pdata.lock)
				{
					pdata.pcap = pcap;
					pdata.data = data;
					pdata.handler = handler;
					pdata.task = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							Packet p;
							// Timeouts and EOF just loop again. The thread returns on NotOpenException
							// or PcapNativeException, such as after __capture_stop closes the handle,
							// or once __capture_stop has cleared it.
							while (true)
							{
								try
								{
									if (pdata.pcap != null)
									{
										p = handle.getNextPacketEx();
										// The handler and enabled are read for every packet, so
										// clearing enabled drops packets without ending the
										// thread.
										if (pdata.handler != null && pdata.enabled == true)
											pdata.handler.handle(pdata, p, pdata.data);
									}
									else
										return;
								}
								catch (EOFException e) { }
								catch (TimeoutException e) { }
								catch (NotOpenException e) { return; }
								catch (PcapNativeException e) { return; }
							}
						}
					});
				}
				pcap = null;
				pdata.task.start();
				if (debug == true) { System.out.println("Started " + pdata.dev); }
			}
			catch (PcapNativeException pne)
			{
				// A failed open only logs, so the entry keeps its earlier task and handle.
				System.err.println("ERROR: failed to start capturing on " + dev);
			}
		}
	}

	public void capture(String dev)
	{
		synchronized (lock_pdatas) { __capture(dev, default_handler, null); }
	}

	public void capture(String dev, estPcapHandler<T> handler)
	{
		synchronized (lock_pdatas) { __capture(dev, handler, null); }
	}

	public void capture(String dev, estPcapHandler<T> handler, T data)
	{
		synchronized (lock_pdatas) { __capture(dev, handler, data); }
	}

	/**
	 * Runs over entries in pdatas order; any entry already capturing is skipped by __capture.
	 */
	private void __capture_all(estPcapHandler<T> handler, T data)
	{
		for (int i = 0; i < pdatas.length; i++)
		{
			__capture(pdatas[i].dev, handler, data);
		}
	}

	public void capture_all()
	{
		synchronized (lock_pdatas) { __capture_all(default_handler, null); }
	}

	public void capture_all(estPcapHandler<T> handler)
	{
		synchronized (lock_pdatas) { __capture_all(handler, null); }
	}

	public void capture_all(estPcapHandler<T> handler, T data)
	{
		synchronized (lock_pdatas) { __capture_all(handler, data); }
	}


	// ============================================================================================================================
	// Capture stop
	//
	// ============================================================================================================================

	private void __capture_stop(String dev)
	{
		final estPcapData<T> pdata = __find_PcapData(dev);
		if (pdata != null && pdata.pcap != null && pdata.task != null)
		{
			if (pdata.task != null && pdata.task.isAlive())
			{
				if (debug == true) { System.out.println("Stopping " + pdata.dev); }
				try { pdata.pcap.breakLoop(); } catch (Exception e) { }
				try { pdata.pcap.close(); } catch (Exception e) { }
				try { synchronized (pdata.lock) { pdata.task = null; pdata.pcap = null; } } catch (Exception e) { }
				if (debug == true) { System.out.println("Stopped " + pdata.dev); }
			}
		}
	}

	public void capture_stop(String dev)
	{
		synchronized (lock_pdatas) { __capture_stop(dev); }
	}

	private void __capture_stop_all()
	{
		int i;

		if (pdatas != null)
		{
			for (i = 0; i < pdatas.length; i++) { if (pdatas[i] != null) { __capture_stop(pdatas[i].dev); } }
		}
	}

	public void capture_stop_all()
	{
		synchronized (lock_pdatas) { System.out.println("Stop ALL"); __capture_stop_all(); System.out.println("Stopped ALL"); }
	}


	// ============================================================================================================================
	// Capture ready TX funcs
	//
	// ============================================================================================================================

	public void set_all_nonblock(int val)
	{
		PcapHandle.BlockingMode bm = PcapHandle.BlockingMode.NONBLOCKING;
		for (int i=0; i<pdatas.length; i++)
		{
			if (pdatas[i].pcap != null)
			{
				switch (val)
				{
					case 0:	bm = PcapHandle.BlockingMode.BLOCKING; break;
					case 1:	bm = PcapHandle.BlockingMode.NONBLOCKING; break;
				}

				try
				{
					pdatas[i].pcap.setBlockingMode(bm);
				} catch (Exception e) { }
			}
		}
	}

	// microsecond sleep (busy wait, might not be very accurate)
	public static void pcapSleep(long wait_usecs)
	{
		// convert to nanoseconds
		long wait = wait_usecs * 1000L;

		// Spins until wait_usecs × 1000 ns have passed; for example, 50 µs waits at least 50,000
		// ns.
		long start = System.nanoTime();
		long end = 0;
		do
		{
			end = System.nanoTime();
		} while (start + wait >= end);
	}

	/**
	 * Sends only for an enabled device whose capture has been started, through that capture's
	 * handle. A frame shorter than 64 bytes is copied into a zero-filled 64-byte buffer, so 42
	 * bytes become 42 data bytes plus 22 zeros. Bytes 0-5 then become dest and bytes 6-11 the
	 * interface's first link-layer address. Frames of 64 bytes or more are rewritten in place, so
	 * the caller's array changes.
	 */
	private synchronized void __sendPacket(estPcapData pd, byte dest[], byte[] data)
	{
		if (pd != null && pd.task != null && pd.enabled == true)
		{
			byte[] src = pd.pcapif.getLinkLayerAddresses().get(0).getAddress();
			if (src == null)
			{
				System.err.println("__sendPacket: Error no hwaddr");
				return;
			}

			// Pad the frame to the minimum Ethernet length of 64
			int min_size = 64;
			if (data.length < min_size)
			{
				final byte[] _data = new byte[min_size - data.length + data.length];
				Arrays.fill( _data, (byte) 0 );
				System.arraycopy(data, 0, _data, 0, data.length);
				data = _data;
			}

			// overwrite destination and source mac addresses
			System.arraycopy(dest, 0, data, 0, 6);
			System.arraycopy(src, 0, data, 6, 6);

			try
			{
				pd.pcap.sendPacket(data);
			}
			catch (NotOpenException e) { System.err.println(e.getMessage()); }
			catch (PcapNativeException e) { System.err.println(e.getMessage()); }

			src = null;
			data = null;
		}
	}

	/**
	 * Sends data exactly as given, with no padding or address rewrite. It has the same enabled and
	 * started checks as the other overload.
	 */
	private synchronized void __sendPacket(estPcapData pd, byte[] data)
	{
		if (pd != null && pd.task != null && pd.enabled == true)
		{
			try
			{
				pd.pcap.sendPacket(data);
			}
			catch (Exception e) { System.err.println(e.getMessage()); }
		}
	}

	public void sendPacket(String dev, byte dest[], byte[] data)
	{
		synchronized (lock_pdatas)
		{
			// find_PcapData takes lock_pdatas again, which works because Java monitors are
			// reentrant.
			estPcapData<T> pd = find_PcapData(dev);
			__sendPacket(pd, dest, data);
			pd = null;
		}
	}

	public void sendPacket(estPcapData pd, byte dest[], byte[] data)
	{
		synchronized (lock_pdatas)
		{
			__sendPacket(pd, dest, data);
		}
	}

	/**
	 * Every enabled device is sent the same array. Because a frame of 64 bytes or more is
	 * rewritten in place, each one carries the sending device's source address at the moment it is
	 * sent.
	 */
	private void __sendPacketAll(byte dest[], byte[] data)
	{
		for (int i = 0; i < pdatas.length; i++) { if (pdatas[i].enabled == true) sendPacket(pdatas[i], dest, data); }
	}


	public void sendPacket(estPcapData pd, byte[] data) { synchronized (lock_pdatas) { __sendPacket(pd, data); } }
	public void sendPacketAll(byte dest[], byte[] data) { synchronized (lock_pdatas) { __sendPacketAll(dest, data); } }


	/******** OS to eth0 etc **********/
	public static String ethDev2Name(String dev)
	{
		String ret = dev;
		if (System.getProperty("os.name").startsWith("Windows"))
		{
			/*WINDOWS*/
			final String guid = dev.replace("\\Device\\NPF_", "");
			dev.replace("NPF_","");
			/*WINDOWS*/
			try
			{
				String root_regkey = "SYSTEM\\CurrentControlSet\\Control\\Network\\{4D36E972-E325-11CE-BFC1-08002BE10318}";
				String[] root_keys = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, root_regkey); //getting sub-keys
				String adapter_regkey, connection_regkey;
				for (final String root_key : root_keys)
				{
					adapter_regkey = root_regkey + "\\" + root_key;
					// The match is by suffix, so the GUID must end the subkey's path.
					if (adapter_regkey.endsWith(guid))
					{
						String[] adapter_sub_keys = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, adapter_regkey);
						for (final String adapter_key : adapter_sub_keys)
						{
							connection_regkey = adapter_regkey + "\\" + adapter_key;
							if (adapter_key.equals("Connection"))
							{
								TreeMap<String, Object> connection_sub_keys = Advapi32Util.registryGetValues(WinReg.HKEY_LOCAL_MACHINE, connection_regkey);
								Set<String> s = connection_sub_keys.keySet();
								Iterator<String> i = s.iterator();
								String e;
								while (i.hasNext())
								{
									e = i.next();
									if (e.equals("Name"))
									{
										return (String) connection_sub_keys.get(e);
									}
								}
							}
						}
					}
				}
				
				root_regkey = "SYSTEM\\CurrentControlSet\\Control\\Network\\{4D36E972-E325-11CE-BFC1-08002BE10318}";
				root_keys = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, root_regkey); //getting sub-keys
				for (final String root_key : root_keys)
				{
					adapter_regkey = root_regkey + "\\" + root_key;
					if (adapter_regkey.endsWith(guid))
					{
						String[] adapter_sub_keys = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, adapter_regkey);
						for (final String adapter_key : adapter_sub_keys)
						{
							connection_regkey = adapter_regkey + "\\" + adapter_key;
							if (adapter_key.equals("Connection"))
							{
								TreeMap<String, Object> connection_sub_keys = Advapi32Util.registryGetValues(WinReg.HKEY_LOCAL_MACHINE, connection_regkey);
								Set<String> s = connection_sub_keys.keySet();
								Iterator<String> i = s.iterator();
								String e;
								while (i.hasNext())
								{
									e = i.next();
									if (e.equals("DriverDesc"))
									{
										return (String) connection_sub_keys.get(e);
									}
								}
							}
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return ret;
	}
}
