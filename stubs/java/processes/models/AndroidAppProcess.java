// Stand-in for the running-process list library's process: package name and pid.
package processes.models;

public class AndroidAppProcess {
    private final String packageName;
    public final int d;

    public AndroidAppProcess(String packageName, int pid) {
        this.packageName = packageName;
        this.d = pid;
    }

    /** The package name. */
    public String a() {
        return packageName;
    }
}
