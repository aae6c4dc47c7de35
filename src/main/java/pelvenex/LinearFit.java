package pelvenex;

/*
* LinearFit.java
*
* Weighted linear fit to data sets having x, y, and error in y points.
*
* The data are expected as a double[][] of {x, y, error in y} triples,
* together with the number of points to use.
*
* Example:  double[][] def_dat = { {0.221, 0.42, 1.0}, {2.332, 4.52, 1.0}, {9.112, 18.2, 1.0} };
*           LinearFit lf = new LinearFit(3, def_dat);
*           double m = lf.slope();
*           double b = lf.yintercept();
*           double dm = lf.errorslope();
*           double db = lf.errorintercept();
*
**/

public class LinearFit {

	double sxx = 0.0;
	double sxy = 0.0;
	double m = 0.0;
	double b = 0.0;
	double s = 0.0;
	double sx = 0.0;
	double dm = 0.0;
	double db = 0.0;
	double sxx2 = 0.0;
	double xsum = 0.0;
	double ysum = 0.0;
	double xavg = 0.0;
	double yavg = 0.0;

    public static void main(String[] argv) {
        double[][] d = {{32.3, 32, 1.0}, {76.3, 75.0, 1.0}};

        LinearFit lf = new LinearFit(2, d);
        System.out.println( "slope:"+lf.slope());
        System.out.println( "intercept:"+lf.yintercept());
    }

	/**
	 * Inputs are {x, y, sigma_y} rows, and only the first npts rows are used. Each term is
	 * weighted by 1/sigma². A sigma of 0 gives an infinite weight. npts of 0 makes both averages
	 * NaN.
	 */
	public LinearFit(int npts, double[][] dataset) {

		// the means are weighted too
		for (int i=0; i<npts; i++) {
			xsum += dataset[i][0]/(dataset[i][2] * dataset[i][2]);
			ysum += dataset[i][1]/(dataset[i][2] * dataset[i][2]);
			s += 1.0 / (dataset[i][2] * dataset[i][2]);
		}

		xavg = xsum / s;
		yavg = ysum / s;

		for (int i=0; i<npts; i++) {
			sxy += ( dataset[i][0] - xavg ) * ( dataset[i][1] - yavg )/(dataset[i][2] * dataset[i][2]);
			sxx += ( dataset[i][0] - xavg ) * ( dataset[i][0] - xavg )/(dataset[i][2] * dataset[i][2]);
			sxx2 += dataset[i][0] * dataset[i][0]/(dataset[i][2] * dataset[i][2]);
			sx += dataset[i][0]/(dataset[i][2] * dataset[i][2]);
		}
	}

	/**
	 * With the data in main, xavg = 54.3, yavg = 53.5, sxy = 946 and sxx = 968, so the slope is
	 * about 0.9773 and the intercept is about 0.434.
	 */
	public double slope(){
		return( sxy / sxx );
	}

	public double yintercept() {
		return( yavg - ( sxy / sxx ) * xavg );
	}
	// error in slope
	public double errorslope() {
		// s*sxx2 - sx² is the weighted determinant. For the data in main it is 2*6864.98 - 108.6²
		// = 1936, so errorslope = sqrt(2/1936), about 0.032.
		return( Math.sqrt( s / ( ( s * sxx2 ) - ( sx * sx ) ) ) );
	}
	// error in intercept
	public double errorintercept() {
		return( Math.sqrt( sxx2 / ( ( s * sxx2 ) - ( sx * sx ) ) ) );
	}
}
