/*
 * Maps a channel number to a frequency and a display label that toString returns.
 */
package edge900_config;

public class CombItemChan {

	private final static double start = 904.1;
	private final static double space = 1.8;

	public final int channel;
	public final String channel_disp;
	public final double frequency;

	public CombItemChan(int channel) {
		this.channel = channel;
		// Channel 1 gives 904.1; channel 3 gives 904.1 + 2 * 1.8 = 907.7.
		frequency = start + ((channel - 1.0) * space);
		channel_disp = String.format("%.1f (%2d)", frequency, channel);
	}

	@Override
	public String toString() {
		return channel_disp;
	}

}
