// Stand-in for the download component DownloadStepRunnable reports its steps to.
package unnamed;

interface RomDownloader {
	void processStep(int value, int flag);
}
