// Stand-in for the crash-report SDK's unit of background work, run by TargetRunner.
package unnamed;

interface Worker {
	void doWork();
}
