/*
 * Static state shared across the process: process and package identity, the application context,
 * the debuggable flag, the registered AppListener, startup timings and foreground flags.
 */
package app.state;

import android.content.Context;

public class AppState {

    public static boolean sIsMainProcess;
    /**
     * Stays false until AppInitializer reads FLAG_DEBUGGABLE. ServiceManager and StatReporter
     * throw their own error exceptions only when it is true.
     */
    public static boolean sIsDebuggable = false;
    /**
     * Must be set before AppInitializer or ServiceBootstrap is constructed, because both read it.
     */
    public static Context sApplicationContext;
    public static String sPackageName;
    public static String sCurProcessName;
    public static AppListener appListener;

    /** Application onCreate 耗时 */
    public static long sAppOncreateTime = -1;

    public static long sAppOncreateEndTime = -1;

    /** Process 启动耗时 */
    public static long sProcessStartConsumeTime = -1;

    // 首个ACT创建耗时
    public static long sMainActivityStartTime = -1;


    public static boolean sIsAppInBackground = false;

    public static boolean sIsActivityStarted = false;

    public static void setAppListener(AppListener listener) {
        appListener = listener;
    }

}
