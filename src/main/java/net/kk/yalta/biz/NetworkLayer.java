/*
 * Lazily created singleton with no members beyond its getInstance accessor.
 */
package net.kk.yalta.biz;

public class NetworkLayer
{
	private static NetworkLayer singleton;

	public static NetworkLayer getInstance()
	{
		if(null == singleton)
		{
			synchronized(NetworkLayer.class)
			{
				singleton = new NetworkLayer();
			}

		}
		return singleton;
	}

}
