package com.seltemex.estDiscovery;

import edge900_config.tcp_enc_error;

/**
 * Names of the status byte of an enc reply; the radios use one error table for the Ethernet and
 * the TCP form of the protocol.
 */
public class eDisErr
{
	public static String get_error(byte err)
	{
		return tcp_enc_error.get_error(err & 0xFF);
	}
}
