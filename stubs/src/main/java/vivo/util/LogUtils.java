// Stand-in for vivo.util.LogUtils of the vendor framework (its log helper), which no registry serves: hands
// on to android.util.Log through VivoLog, which holds the same helpers.
package vivo.util;

public class LogUtils extends VivoLog {
}
