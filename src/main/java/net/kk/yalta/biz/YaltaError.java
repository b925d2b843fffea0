/*
 * Checked exception carrying an app-level message and an underlying throwable, held in fields
 * separate from Exception's own message and cause.
 */
package net.kk.yalta.biz;

/**
 * 封装响应系统的异常
 * 
 * 
 */
public class YaltaError extends Exception
{
	private String yaltaMessage;
	private Throwable error;

	public String getYaltaMessage()
	{
		return yaltaMessage;
	}

	public void setYaltaMessage(String yaltaMessage)
	{
		this.yaltaMessage = yaltaMessage;
	}

	public Throwable getError()
	{
		return error;
	}

	public void setError(Throwable error)
	{
		this.error = error;
	}

}
