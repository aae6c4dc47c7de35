/*
 * Builds a JFreeChart line chart of signal strength with two series per test unit, and exposes it
 * both as a Swing panel and as a rotated PNG. The constructor reads unit ids from the Vector.
 * createDataset makes one "M->" series for each unit, then one "M<-" series for each unit, and
 * createChart styles the plot. Callers add points with addValue, using the shared sample_count as
 * x, and call bump_sample_count to move x on for the next round.
 */
package pelvenex;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class genCharts
{

	JFreeChart chart;
	@SuppressWarnings("unused")
	IntervalMarker target;
	NumberAxis rangeAxis;
	XYSeriesCollection dataset;
	/**
	 * Index i (0..number_of_units-1) is unit i's M-> series and i+number_of_units is its M<-
	 * series; e.g. with 3 units, the unit at position 1 uses indexes 1 and 4.
	 */
	XYSeries series[];
	int sample_count = 0;
	JPanel chartPanel;
	int number_of_units;
	Vector test_units;

	public genCharts(Vector testunits)
	{

		test_units = testunits;

		number_of_units = test_units.size();

		chartPanel = createChartPanel();

	}

	public JPanel getPanel()
	{

		return chartPanel;
	}

	private XYDataset createDataset()
	{

		dataset = new XYSeriesCollection();

		series = new XYSeries[number_of_units * 2];

		for (int i = 0; i < number_of_units; i++)
		{

			// Each Vector element must be an Integer, or the cast throws ClassCastException.
			Integer unit_id = (Integer) test_units.elementAt(i);

			series[i] = new XYSeries("M->" + unit_id);

			dataset.addSeries(series[i]);

		}

		for (int i = 0; i < number_of_units; i++)
		{

			Integer unit_id = (Integer) test_units.elementAt(i);

			series[i + number_of_units] = new XYSeries("M<-" + unit_id);

			dataset.addSeries(series[i + number_of_units]);

		}

		return dataset;
	}

	public double[] getChannelSeries(int index)
	{

		// Returns the y values of one series in stored order; the x values are dropped.
		double vals[] = new double[series[index].getItemCount()];

		for (int i = 0; i < vals.length; i++)
		{

			vals[i] = series[index].getY(i).doubleValue();
		}

		return vals;
	}

	public void showSinglePairOnly(int first, int last)
	{

		// After this only the two given series are shown. The array still holds every series, so
		// addValue and clearValues reach the hidden ones too, and nothing in this class adds them
		// back.
		dataset.removeAllSeries();

		dataset.addSeries(series[first]);
		dataset.addSeries(series[last]);
	}

	public void clearValues()
	{

		sample_count = 0;

		// Resets x to zero and empties every series, including those removed from the dataset.
		for (int i = 0; i < number_of_units * 2; i++)
		{

			series[i].clear();
		}
	}

	public void addValue(int index, double value)
	{

		// Several series can share one x; x advances only through bump_sample_count.
		series[index].add(new XYDataItem(sample_count, value));
	}

	public void bump_sample_count()
	{

		sample_count++;
	}

	private JFreeChart createChart(XYDataset dataset)
	{

		// create a chart...
		chart = ChartFactory.createXYLineChart("Signal Strength Testing", "Number Of Samples",
				"Received Signal Strength Indicator (dBm)", dataset, PlotOrientation.VERTICAL, true, true,
				false);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDomainPannable(true);
		plot.setRangePannable(true);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setBaseShapesVisible(true);
		renderer.setBaseShapesFilled(true);

		rangeAxis = (NumberAxis) plot.getRangeAxis();

		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// The y range is fixed at -127 to -30 dBm; values outside it are off-screen until the user
		// pans, which is enabled above.
		rangeAxis.setRange(new Range(-127, -30));

		plot.getDomainAxis().setTickLabelFont(new Font("Dialog", Font.BOLD, 16));
		plot.getRangeAxis().setTickLabelFont(new Font("Dialog", Font.BOLD, 16));

		plot.getDomainAxis().setLabelFont(new Font("Dialog", Font.BOLD, 16));
		plot.getRangeAxis().setLabelFont(new Font("Dialog", Font.BOLD, 16));

		return chart;
	}

	public JPanel createChartPanel()
	{

		JFreeChart chart = createChart(createDataset());

		ChartPanel panel = new ChartPanel(chart);

		panel.setMouseWheelEnabled(true);

		return panel;
	}

	public byte[] getPNG(int width, int height)
	{

		try
		{

			// Renders at the given size and then turns the image a quarter turn, so the PNG is
			// height wide and width tall; e.g. 1600x1200 becomes 1200 wide and 1600 tall.
			BufferedImage bi = chart.createBufferedImage(width, height);
			return ChartUtilities.encodeAsPNG(rotate90DX(bi));

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached only when rendering or encoding threw.
		return null;
	}

	public BufferedImage rotate90DX(BufferedImage bi)
	{

		int width = bi.getWidth();
		int height = bi.getHeight();

		BufferedImage biFlip = new BufferedImage(height, width, bi.getType());

		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				biFlip.setRGB(height - 1 - j, i, bi.getRGB(i, j));

		return biFlip;
	}

}
