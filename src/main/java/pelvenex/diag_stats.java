/*
 * Holds counters and signal readings for one connect path as public mutable fields. clone copies
 * every field into the instance the caller passes and returns that same instance, so a caller can
 * snapshot the stats into an object it already holds.
 */
package pelvenex;

public class diag_stats {

	// connection and signal statistics gathered for one connect path

	public String connect_path;
	public boolean is_connected;
	public int s_tx_bytes;
	public int s_acks;
	public int s_retries;
	public int iterations;
	public int connect_count;
	public int rx_crc_errors;
	public float rssi_count;
	public float rssi_local_inst;
	public float rssi_remote_inst;

	public diag_stats(String connect_path) {

		this.connect_path = connect_path;
		this.is_connected = false;
		this.s_tx_bytes = 0;
		this.s_acks = 0;
		this.s_retries = 0;
		this.iterations = 0;
		this.connect_count = 0;
		this.rx_crc_errors = 0;
		this.rssi_count = 0;
		// Both instantaneous RSSI readings start at -130, not at 0 like the counters.
		this.rssi_local_inst = -130;
		this.rssi_remote_inst = -130;
	}

	/**
	 * A null argument throws NullPointerException; passing this instance itself leaves it
	 * unchanged.
	 */
	public diag_stats clone(diag_stats c) {

		c.connect_path = this.connect_path;
		c.is_connected = this.is_connected;
		c.s_tx_bytes = this.s_tx_bytes;
		c.s_acks = this.s_acks;
		c.s_retries = this.s_retries;
		c.iterations = this.iterations;
		c.connect_count = this.connect_count;
		c.rx_crc_errors = this.rx_crc_errors;
		c.rssi_count = this.rssi_count;
		c.rssi_local_inst = this.rssi_local_inst;
		c.rssi_remote_inst = this.rssi_remote_inst;

		return c;
	}
};
