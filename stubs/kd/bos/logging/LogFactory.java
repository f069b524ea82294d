// Host platform stand-in: the log factory, errors to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return (msg, e) -> System.err.println(type.getName() + ": " + msg + ": " + e);
    }
}
