/*
 * Computes a reflected CRC-32 (polynomial 0xEDB88320) over a byte range bit by bit, with no lookup
 * table. The value is never inverted at start or end, and the shorter overloads start from 0.
 */
package com.seltemex.estCRC;

public class estCRC
{
	private static final int CRC32_POLYNOMIAL = 0xEDB88320;

	private static int CRC32Value(int iValue)
	{
		int ulCRC = iValue;
		for (short i=8; i>0; i--)
		{
			if ((ulCRC & 1) == 1)
			{
				ulCRC = (ulCRC >>> 1) ^ CRC32_POLYNOMIAL;
			}
			else
			{
				ulCRC >>>= 1;
			}
		}
		return ulCRC;
	}

	public static int crc32_range(int ulCRC, byte[] buffer, int pos, int length)
	{
		int i;
		int ulTemp1;
		int ulTemp2;
		for (i=0; i<length; i++)
		{
			ulTemp1 = (ulCRC >>> 8) & 0x00FFFFFF;
			// Only the low 8 bits of CRC xor byte go through the eight shift steps. Passing an
			// earlier result as ulCRC continues one CRC across chunks.
			ulTemp2 = CRC32Value((ulCRC ^ buffer[pos+i]) & 0xff);
			ulCRC = ulTemp1 ^ ulTemp2;
		}
		return ulCRC;
	}

	public static int crc32_range(int ulCRC, byte[] buffer, int length)
	{
		return crc32_range(ulCRC, buffer, 0, length);
	}

	public static int crc32_range(byte[] buffer, int length)
	{
		return crc32_range(0, buffer, length);
	}

	public static int crc32_range(byte[] buffer, int pos, int length)
	{
		return crc32_range(0, buffer, pos, length);
	}
}
