package com.seltemex.estDiscovery;

import com.seltemex.estUtils.estUtils;

import java.io.ByteArrayOutputStream;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * One IP filter bank of a radio: up to MAX_FILTERS (IP address, netmask) pairs. The data is
 * u8 count, then count times 4 bytes IP and 4 bytes netmask, first octet first. Once a table is
 * set as the filter panel, the table is what getData encodes.
 */
public class eIPFilterInfo
{
	public static final int MAX_FILTERS = 16;

	private final byte[] mac;
	private final String[][] filters;
	private JTable panel = null;

	public eIPFilterInfo(byte[] mac, byte[] data, int pos)
	{
		this.mac = mac;
		int count = Math.min(data[pos] & 0xFF, MAX_FILTERS);
		filters = new String[count][2];
		for (int i = 0; i < count; i++)
		{
			int p = pos + 1 + 8 * i;
			filters[i][0] = estUtils.iptoa(java.util.Arrays.copyOfRange(data, p, p + 4));
			filters[i][1] = estUtils.iptoa(java.util.Arrays.copyOfRange(data, p + 4, p + 8));
		}
	}

	public byte[] getMacBytes() { return mac; }

	/** Shows the filters in the table (columns IP Address, Netmask; MAX_FILTERS rows). */
	public void setFilterPanel(JTable table)
	{
		panel = table;
		DefaultTableModel m = (DefaultTableModel) table.getModel();
		m.setRowCount(0);
		for (int i = 0; i < MAX_FILTERS; i++)
		{
			m.addRow(i < filters.length ? new Object[] { filters[i][0], filters[i][1] } : new Object[] { "", "" });
		}
	}

	/**
	 * The filters as the radio takes them; rows with an empty IP are left out.
	 * @throws IllegalArgumentException naming the first row whose IP or netmask is no address
	 */
	public byte[] getData()
	{
		String[][] f = filters;
		if (panel != null)
		{
			if (panel.isEditing()) { panel.getCellEditor().stopCellEditing(); }
			f = new String[panel.getRowCount()][2];
			for (int i = 0; i < f.length; i++)
			{
				f[i][0] = String.valueOf(panel.getValueAt(i, 0)).trim();
				f[i][1] = String.valueOf(panel.getValueAt(i, 1)).trim();
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		int count = 0;
		for (int i = 0; i < f.length; i++)
		{
			if (f[i][0].isEmpty() || f[i][0].equals("null")) { continue; }
			byte[] ip = estUtils.atoip(f[i][0]);
			byte[] nm = estUtils.atoip(f[i][1]);
			if (ip == null || nm == null) { throw new IllegalArgumentException("filter " + (i + 1) + ": bad IP address or netmask"); }
			out.write(ip, 0, 4);
			out.write(nm, 0, 4);
			count++;
		}
		byte[] ret = out.toByteArray();
		ret[0] = (byte) count;
		return ret;
	}
}
