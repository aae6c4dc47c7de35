package com.seltemex.estModelInfo;

/**
 * Display names of a radio model as discovery reports it.
 */
public class estModelInfo
{
	public String model_display_long;

	public estModelInfo(String model)
	{
		String m = (model == null) ? "" : model.toLowerCase();
		if (m.contains("radius+vhf")) { model_display_long = "Radius+ VHF"; }
		else if (m.contains("radius+uhf")) { model_display_long = "Radius+ UHF"; }
		else { model_display_long = m.toUpperCase(); }
	}
}
