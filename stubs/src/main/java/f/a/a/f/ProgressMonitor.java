// Stand-in for f.a.a.f.ProgressMonitor of the obfuscated zip4j copy: c() state, d() percent done,
// e() result, a(boolean) cancel all tasks. Hands on to zip4j's progress monitor.
package f.a.a.f;

public class ProgressMonitor {

    public enum State {
        READY,
        BUSY
    }

    public enum Result {
        SUCCESS,
        WORK_IN_PROGRESS,
        ERROR,
        CANCELLED
    }

    private final net.lingala.zip4j.progress.ProgressMonitor monitor;

    public ProgressMonitor(net.lingala.zip4j.progress.ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public State c() {
        return State.valueOf(monitor.getState().name());
    }

    public int d() {
        return monitor.getPercentDone();
    }

    public Result e() {
        return monitor.getResult() == null ? null : Result.valueOf(monitor.getResult().name());
    }

    public void a(boolean cancelAllTasks) {
        monitor.setCancelAllTasks(cancelAllTasks);
    }
}
