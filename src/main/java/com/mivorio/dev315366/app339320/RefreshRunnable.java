/*
 * Resets the host's radio and then refreshes it, always in that order.
 */
package com.mivorio.dev315366.app339320;

final class RefreshRunnable implements Runnable
{
	RefreshRunnable(RadioHost host)
	{
		this.host = host;
	}

    public void run()
    {
        host.radio.reset();
        host.radio.refresh();
    }
    
    private final RadioHost host;
}
