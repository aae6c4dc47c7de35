package com.seltemex.estTimer;

import java.util.Timer;

/**
 * The transfers' resend timer: a daemon Timer, so a pending resend never keeps the program alive.
 */
public class estTimer extends Timer
{
	public estTimer()
	{
		super(true);
	}
}
