package com.seltemex.estLoadNatives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The platform the program runs on, and extraction of native files shipped as resources.
 */
public class estLoadNatives
{
	/** lower-case OS name: "linux", "windows 10", "mac os x", ... */
	public static final String OS = System.getProperty("os.name").toLowerCase();
	/** folder name of the architecture: x86 or x86_64, else what the JVM reports */
	public static final String ARCH;
	/** where native files are extracted to, without a trailing separator */
	public static final String EXTRACT_PATH = System.getProperty("java.io.tmpdir") + File.separator + "estNatives";

	static
	{
		String a = System.getProperty("os.arch");
		if (a.equals("amd64") || a.equals("x86_64")) { ARCH = "x86_64"; }
		else if (a.matches("i[3-6]86|x86")) { ARCH = "x86"; }
		else { ARCH = a; }
	}

	/** Copies the class-path resource into dest_dir under its own file name; false when it fails. */
	public static boolean extract_resource(String resource, String dest_dir)
	{
		String r = resource.startsWith("/") ? resource : "/" + resource;
		try (InputStream is = estLoadNatives.class.getResourceAsStream(r))
		{
			if (is == null) { return false; }
			File dir = new File(dest_dir);
			dir.mkdirs();
			try (FileOutputStream fos = new FileOutputStream(new File(dir, new File(r).getName())))
			{
				is.transferTo(fos);
			}
			return true;
		}
		catch (IOException e) { return false; }
	}
}
