package com.AlsaLia.net.engine;

/**
 * Callbacks from HttpUtil to a download thread: the size the server reports and each redirect hop.
 */
public interface CallBackInterface {

	public void FileSizeCallback(long fileSize, boolean supportBreakpoint);

	public void RedirectUrlCallback(String url);
}
