// Stand-in for the running-process list library: reads /proc and lists the app processes
// (uids from 10000 on) with their package names.
package processes;

import processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** The running app processes. */
    public static List<AndroidAppProcess> b() {
        List<AndroidAppProcess> list = new ArrayList<AndroidAppProcess>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return list;
        }
        for (File dir : dirs) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            try {
                String cmdline = new String(Files.readAllBytes(new File(dir, "cmdline").toPath())).split("\0")[0].trim();
                int uid = -1;
                for (String line : Files.readAllLines(new File(dir, "status").toPath())) {
                    if (line.startsWith("Uid:")) {
                        uid = Integer.parseInt(line.split("\\s+")[1]);
                    }
                }
                if (uid >= 10000 && !cmdline.isEmpty()) {
                    list.add(new AndroidAppProcess(cmdline.split(":")[0], Integer.parseInt(dir.getName())));
                }
            } catch (IOException | RuntimeException e) {
                // the process ended while it was read
            }
        }
        return list;
    }
}
