// Host platform stand-in: the log.
package kd.bos.logging;

public interface Log {

    void error(String msg, Throwable e);
}
