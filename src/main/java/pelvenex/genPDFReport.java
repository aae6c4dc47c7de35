/*
 * Writes a two-page B2 PDF test report for one serial number into a dated folder under the user's
 * Desktop. genReport builds the folder from today's date, creates it if it is missing, and passes
 * it to writePDF. writePDF puts the date, the serial and a Code 128 barcode of the serial on both
 * pages, the stats text on page one, and the genCharts chart image centred on page two. Exceptions
 * are printed, not rethrown.
 */
package pelvenex;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class genPDFReport
{

	genCharts genc;

	public genPDFReport(genCharts gchart)
	{

		genc = gchart;
	}

	public void genReport(String serial, String stats)
	{

		try
		{

			String homedir = System.getProperty("user.home");
			String fs = System.getProperty("file.separator");

			Date newdate = new Date();
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");

			// Folder and file names use the same yyyy-MM-dd date. Reports from one day share a
			// folder, and a second report for the same serial on the same day overwrites the first
			// file.
			File file_dir = new File(homedir + fs + "Desktop" + fs + "test_reports_" + fm.format(newdate));

			if (!file_dir.exists())
			{
				file_dir.mkdirs();
			}

			String test_date = fm.format(newdate);

			try
			{

				writePDF(file_dir, fs, test_date, serial, stats);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void writePDF(File file_dir, String fs, String test_date, String serial, String packet_stats)
	{

		try
		{

			FileOutputStream fos = new FileOutputStream(
					file_dir + fs + "test_report_sn-" + serial + "-" + test_date + ".pdf");

			// step 1
			Document document = new Document(PageSize.B2, 30, 30, 30, 30);

			// step 2
			PdfWriter writer = PdfWriter.getInstance(document, fos);

			// step 3
			writer.setCompressionLevel(0);

			Font pdf_font = new Font();
			pdf_font.setSize(22);

			document.open();

			document.add(new Paragraph("Test Date " + test_date + "    Page 1 of 2", pdf_font));
			document.add(new Paragraph("Serial#: " + serial, pdf_font));

			PdfContentByte cb = writer.getDirectContent();

			Barcode128 code128 = new Barcode128();
			// Makes each bar module four times its default width, which widens the whole barcode.
			code128.setX(code128.getX() * 4);

			code128.setCode(serial);

			Image img = code128.createImageWithBarcode(cb, null, null);
			document.add(img);

			document.add(new Paragraph(packet_stats, pdf_font));

			document.newPage();

			document.add(new Paragraph("Test Date " + test_date + "    Page 2 of 2", pdf_font));
			document.add(new Paragraph("Serial#: " + serial, pdf_font));

			// Reuses the same barcode object to draw a second image for page two.
			code128.setCode(serial);

			img = code128.createImageWithBarcode(cb, null, null);
			document.add(img);

			// Asks for the chart at 1600x1200, which comes back rotated to 1200 wide by 1600 tall,
			// and centres it on the page at its own size.
			img = Image.getInstance(genc.getPNG(1600, 1200));
			img.setAbsolutePosition((PageSize.B2.getWidth() - img.getScaledWidth()) / 2,
					(PageSize.B2.getHeight() - img.getScaledHeight()) / 2);

			// Goes through the direct content, so the image sits at the absolute position set
			// above rather than in the text flow.
			writer.getDirectContent().addImage(img, true);

			document.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Population standard deviation of the error between corrected channel values
	 * (value*slope+intercept) and the reference values. It takes the mean error first, then the
	 * square root of the mean squared deviation from it; e.g. errors 1 and 3 give mean 2 and
	 * result 1. Both arrays are indexed up to channel_series.length, so ref_series must be at
	 * least that long, and an empty array gives NaN.
	 */
	@SuppressWarnings("unused")
	private double getStandardDeviation(double[] channel_series, double slope, double intercept,
			double[] ref_series)
	{
		double average_error = 0;
		double total_count = 0;
		double diff_sq = 0;

		for (int i = 0; i < channel_series.length; i++)
		{
			average_error = average_error + ((channel_series[i] * slope) + intercept) - ref_series[i];
			total_count++;
		}

		average_error = average_error / total_count;

		total_count = 0;

		for (int i = 0; i < channel_series.length; i++)
		{
			diff_sq = diff_sq
					+ Math.pow(((channel_series[i] * slope) + intercept) - ref_series[i] - average_error, 2);

			total_count++;

		}

		diff_sq = diff_sq / total_count;

		return Math.pow(diff_sq, 0.5);
	}

}
