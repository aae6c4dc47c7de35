package com.seltemex.estTarFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * A plain (ustar) tar file: create and add entries, or open and read entries by name.
 * Write errors are printed and make close() leave an incomplete file behind.
 */
public class estTarFile
{
	private TarArchiveOutputStream out = null;
	private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	/** Starts a new tar at path, replacing any file there. */
	public void create(String path) throws IOException
	{
		out = new TarArchiveOutputStream(new FileOutputStream(path));
		out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
	}

	/** The header of an entry called name holding data. */
	public TarArchiveEntry genEntry(byte[] data, String name)
	{
		TarArchiveEntry e = new TarArchiveEntry(name);
		e.setSize(data.length);
		e.setModTime(System.currentTimeMillis());
		e.setMode(0644);
		return e;
	}

	/** Appends entry with its data to the tar being created. */
	public void new_entry(TarArchiveEntry entry, byte[] data)
	{
		if (out == null) { return; }
		try
		{
			out.putArchiveEntry(entry);
			out.write(data);
			out.closeArchiveEntry();
		}
		catch (IOException e) { System.err.println("estTarFile: " + e.getMessage()); }
	}

	/** Reads the tar at path; its entries are then had from get_data. */
	public void open(String path, boolean read_only) throws IOException
	{
		entries.clear();
		try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(path)))
		{
			TarArchiveEntry e;
			while ((e = in.getNextTarEntry()) != null)
			{
				if (e.isFile()) { entries.put(e.getName(), in.readAllBytes()); }
			}
		}
	}

	/** The data of the entry called name in the opened tar. */
	public byte[] get_data(String name) throws IOException
	{
		byte[] ret = entries.get(name);
		if (ret == null) { throw new IOException("no entry " + name); }
		return ret;
	}

	/** Finishes the tar being created. */
	public void close()
	{
		if (out == null) { return; }
		try { out.close(); }
		catch (IOException e) { System.err.println("estTarFile: " + e.getMessage()); }
		out = null;
	}
}
