package pelvenex;

import com.serotonin.modbus4j.BatchRead;
import com.serotonin.modbus4j.BatchResults;
import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusLocator;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.ip.IpParameters;

/**
 * Polls 20 values from one Modbus TCP slave. The last decoded values, RSSI and formatted text are
 * cached in fields.
 */
public class modbus_monitor {

	String ip_address = "";

	ModbusMaster master;

	BatchRead<Integer> batch;

	String rs = "";

	float ch1;
	float ch2;
	float ch3;
	float ch4;
	float tempf;
	float stat1;
	float stat2;
	float stat3;
	float stat4;
	float stat5;
	float stat6;
	float stat7;
	float stat8;
	float stat9;
	float stat10;
	float stat11;
	float noise_floor;
	float rssi;
	double rssi_last = 0;

	public void setTimeout(int timeout) {

		master.setTimeout(timeout);
	}

	public void init(String ipadd, String slave) {

		ip_address = ipadd;

		ModbusFactory factory = new ModbusFactory();

		IpParameters params = new IpParameters();
		params.setHost(ip_address);
		// The port is fixed at 502; only the host is configurable.
		params.setPort(502);
		params.setEncapsulated(false);

		master = factory.createTcpMaster(params, false);

		// With no retries, an unreachable unit fails each request after one 3000 ms timeout.
		master.setRetries(0); // no retries

		master.setTimeout(3000);

		System.currentTimeMillis();

		try {

			master.init();

			// slave must parse as an integer. If it does not, the exception is printed after
			// master.init has already run, and batch is not built.
			int slaveadd = new Integer(slave);

			// Keys 0..19 map to register 1000 + 2*key, two registers per value. getValue(17)
			// therefore reads 1034 and getValue(19) reads 1038. Keys here must match the getValue
			// indices used below.
			batch = new BatchRead<Integer>();

			// register range 4, data type 9

			// 1000
			batch.addLocator(0, new ModbusLocator(slaveadd, 4, 1000, 9));

			// 1002
			batch.addLocator(1, new ModbusLocator(slaveadd, 4, 1002, 9));

			// 1004
			batch.addLocator(2, new ModbusLocator(slaveadd, 4, 1004, 9));

			// 1006
			batch.addLocator(3, new ModbusLocator(slaveadd, 4, 1006, 9));

			// 1008
			batch.addLocator(4, new ModbusLocator(slaveadd, 4, 1008, 9));

			// 1010
			batch.addLocator(5, new ModbusLocator(slaveadd, 4, 1010, 9));

			// 1012
			batch.addLocator(6, new ModbusLocator(slaveadd, 4, 1012, 9));

			// 1014
			batch.addLocator(7, new ModbusLocator(slaveadd, 4, 1014, 9));

			// 1016
			batch.addLocator(8, new ModbusLocator(slaveadd, 4, 1016, 9));

			// 1018
			batch.addLocator(9, new ModbusLocator(slaveadd, 4, 1018, 9));

			// 1020
			batch.addLocator(10, new ModbusLocator(slaveadd, 4, 1020, 9));

			// 1022
			batch.addLocator(11, new ModbusLocator(slaveadd, 4, 1022, 9));

			// 1024
			batch.addLocator(12, new ModbusLocator(slaveadd, 4, 1024, 9));

			// 1026
			batch.addLocator(13, new ModbusLocator(slaveadd, 4, 1026, 9));

			// 1028
			batch.addLocator(14, new ModbusLocator(slaveadd, 4, 1028, 9));

			// 1030
			batch.addLocator(15, new ModbusLocator(slaveadd, 4, 1030, 9));

			// 1032
			batch.addLocator(16, new ModbusLocator(slaveadd, 4, 1032, 9));

			// 1034
			batch.addLocator(17, new ModbusLocator(slaveadd, 4, 1034, 9));

			// 1036
			batch.addLocator(18, new ModbusLocator(slaveadd, 4, 1036, 9));

			// 1038
			batch.addLocator(19, new ModbusLocator(slaveadd, 4, 1038, 9));

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// requires that you call "init" first
	public BatchResults requestFrom(int slaveadd) {

		try {

			// This replaces the batch field, so a later send_request polls this slave instead of
			// the one given to init.
			batch = new BatchRead<Integer>();

			// 1000
			batch.addLocator(0, new ModbusLocator(slaveadd, 4, 1000, 9));

			// 1002
			batch.addLocator(1, new ModbusLocator(slaveadd, 4, 1002, 9));

			// 1004
			batch.addLocator(2, new ModbusLocator(slaveadd, 4, 1004, 9));

			// 1006
			batch.addLocator(3, new ModbusLocator(slaveadd, 4, 1006, 9));

			// 1008
			batch.addLocator(4, new ModbusLocator(slaveadd, 4, 1008, 9));

			// 1010
			batch.addLocator(5, new ModbusLocator(slaveadd, 4, 1010, 9));

			// 1012
			batch.addLocator(6, new ModbusLocator(slaveadd, 4, 1012, 9));

			// 1014
			batch.addLocator(7, new ModbusLocator(slaveadd, 4, 1014, 9));

			// 1016
			batch.addLocator(8, new ModbusLocator(slaveadd, 4, 1016, 9));

			// 1018
			batch.addLocator(9, new ModbusLocator(slaveadd, 4, 1018, 9));

			// 1020
			batch.addLocator(10, new ModbusLocator(slaveadd, 4, 1020, 9));

			// 1022
			batch.addLocator(11, new ModbusLocator(slaveadd, 4, 1022, 9));

			// 1024
			batch.addLocator(12, new ModbusLocator(slaveadd, 4, 1024, 9));

			// 1026
			batch.addLocator(13, new ModbusLocator(slaveadd, 4, 1026, 9));

			// 1028
			batch.addLocator(14, new ModbusLocator(slaveadd, 4, 1028, 9));

			// 1030
			batch.addLocator(15, new ModbusLocator(slaveadd, 4, 1030, 9));

			// 1032
			batch.addLocator(16, new ModbusLocator(slaveadd, 4, 1032, 9));

			// 1034
			batch.addLocator(17, new ModbusLocator(slaveadd, 4, 1034, 9));

			// 1036
			batch.addLocator(18, new ModbusLocator(slaveadd, 4, 1036, 9));

			// 1038
			batch.addLocator(19, new ModbusLocator(slaveadd, 4, 1038, 9));

			BatchResults br = master.send(batch);

			// keep track of the last signal strength value
			if (br != null) {

				// rssi_last changes only when results come back. On an exception it keeps its
				// previous value.
				float rssi = (float) br.getValue(17); // get the RSSI value
														// output

				rssi_last = rssi;
			}

			return br;

		} catch (Exception e) {

			// Failures here are silent; only a null return signals them.
			return null;
		}
	}

	// returns the units serial number as a string
	public String getSerialNumber(BatchResults br) {

		try {

			// The float is truncated toward zero, so 12345.9 gives "12345". A null br lands in the
			// catch and returns null.
			int sn = (new Float((float) br.getValue(19))).intValue();

			return new Integer(sn).toString();

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	// get a string with formatted data
	public String getStatsString(BatchResults br) {

		try {

			// Fields are overwritten one by one. If a later getValue throws, earlier fields are
			// updated but rs is unchanged.
			ch1 = (float) br.getValue(0); // get the sensor value
			ch2 = (float) br.getValue(1); // get the sensor value
			ch3 = (float) br.getValue(2); // get the sensor value
			ch4 = (float) br.getValue(3); // get the sensor value
			tempf = (float) br.getValue(4); // get the Tempf value
			stat1 = (float) br.getValue(5); // get the AUX Volts value
			stat2 = (float) br.getValue(6); // get the instantaneous rssi value
			stat3 = (float) br.getValue(7); // get the uptime value
			stat4 = (float) br.getValue(8); // get the rx bytes count
			stat5 = (float) br.getValue(9); // get the tx bytes count
			stat6 = (float) br.getValue(10); // get the rx short packet count
			stat7 = (float) br.getValue(11); // get the rx long packet count
			stat8 = (float) br.getValue(12); // get the tx packet count
			stat9 = (float) br.getValue(13); // get the crc16 error packet
												// count
			stat10 = (float) br.getValue(14); // get the crc32 error packet
												// count
			stat11 = (float) br.getValue(15); // get the retransmission packet
												// count
			noise_floor = (float) br.getValue(16); // get the noise floor value
			rssi = (float) br.getValue(17); // get the RSSI value output

			rssi_last = rssi; // save the last rssi value

			// Counts arrive as float. They lose exactness above 2^24, so 16777217 prints as
			// 16777216. %4.0f rounds, so 12.5 prints as "  13".
			rs = String.format("\r\nSensor ch1 %4.2f\r\n", ch1)
					+ String.format("Sensor ch2 %4.2f\r\n", ch2)
					+ String.format("Sensor ch3 %4.2f\r\n", ch3)
					+ String.format("Sensor ch4 %4.2f\r\n", ch4)
					+ String.format("MCU Temp F %4.2f\r\n", tempf)
					+ String.format("AUX Volts %4.2f\r\n", stat1)
					+ String.format("Instantaneous RSSI %3.1f\r\n", stat2)
					+ String.format("Uptime %4.0f\r\n", stat3)
					+ String.format("RX Bytes %4.0f\r\n", stat4)
					+ String.format("TX Bytes %4.0f\r\n", stat5)
					+ String.format("RX Short Packets %4.0f\r\n", stat6)
					+ String.format("RX Long Packets %4.0f\r\n", stat7)
					+ String.format("TX Packets %4.0f\r\n", stat8)
					+ String.format("CRC16 Errors %4.0f\r\n", stat9)
					+ String.format("CRC32 Errors %4.0f\r\n", stat10)
					+ String.format("Re-Transmissions %4.0f\r\n", stat11)
					+ String.format("Noise Floor dBm %3.1f\r\n", noise_floor)
					+ String.format("Last Valid RX RSSI dBm %3.1f\r\n", rssi);

			return rs;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
	}

	public BatchResults send_request() {

		try {

			// Uses whichever batch init or the last requestFrom built. If br is null, the catch
			// returns null.
			BatchResults br = master.send(batch);

			ch1 = (float) br.getValue(0); // get the sensor value
			ch2 = (float) br.getValue(1); // get the sensor value
			ch3 = (float) br.getValue(2); // get the sensor value
			ch4 = (float) br.getValue(3); // get the sensor value
			tempf = (float) br.getValue(4); // get the Tempf value
			stat1 = (float) br.getValue(5); // get the AUX Volts value
			stat2 = (float) br.getValue(6); // get the instantaneous rssi value
			stat3 = (float) br.getValue(7); // get the uptime value
			stat4 = (float) br.getValue(8); // get the rx bytes count
			stat5 = (float) br.getValue(9); // get the tx bytes count
			stat6 = (float) br.getValue(10); // get the rx short packet count
			stat7 = (float) br.getValue(11); // get the rx long packet count
			stat8 = (float) br.getValue(12); // get the tx packet count
			stat9 = (float) br.getValue(13); // get the crc16 error packet
												// count
			stat10 = (float) br.getValue(14); // get the crc32 error packet
												// count
			stat11 = (float) br.getValue(15); // get the retransmission packet
												// count
			noise_floor = (float) br.getValue(16); // get the noise floor value
			rssi = (float) br.getValue(17); // get the RSSI value output

			rssi_last = rssi; // save the last rssi value

			// Console line of seven comma-separated values in this fixed order.
			System.out.println(ch1 + "," + ch2 + "," + ch3 + "," + ch4 + "," + tempf + "," + noise_floor + "," + rssi);

			rs = String.format("\r\nSensor ch1 %4.2f\r\n", ch1)
					+ String.format("Sensor ch2 %4.2f\r\n", ch2)
					+ String.format("Sensor ch3 %4.2f\r\n", ch3)
					+ String.format("Sensor ch4 %4.2f\r\n", ch4)
					+ String.format("MCU Temp F %4.2f\r\n", tempf)
					+ String.format("AUX Volts %4.2f\r\n", stat1)
					+ String.format("Instantaneous RSSI %3.1f\r\n", stat2)
					+ String.format("Uptime %4.0f\r\n", stat3)
					+ String.format("RX Bytes %4.0f\r\n", stat4)
					+ String.format("TX Bytes %4.0f\r\n", stat5)
					+ String.format("RX Short Packets %4.0f\r\n", stat6)
					+ String.format("RX Long Packets %4.0f\r\n", stat7)
					+ String.format("TX Packets %4.0f\r\n", stat8)
					+ String.format("CRC16 Errors %4.0f\r\n", stat9)
					+ String.format("CRC32 Errors %4.0f\r\n", stat10)
					+ String.format("Re-Transmissions %4.0f\r\n", stat11)
					+ String.format("Noise Floor dBm %3.1f\r\n", noise_floor)
					+ String.format("Last Valid RX RSSI dBm %3.1f\r\n", rssi);

			return br;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Returns 0 until any of the three request paths has decoded an RSSI value.
	 */
	public double getRSSI() {

		return rssi_last;
	}

	public String get_stats() {

		// Returns "" until a request or getStatsString has formatted results.
		return rs;
	}

}
