// Host platform stand-in: the distributed cache, entries expiring after their timeout.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Map.Entry<String, Long>> entries = new ConcurrentHashMap<>();

    public String get(String key) {
        Map.Entry<String, Long> entry = entries.get(key);
        return entry != null && entry.getValue() > System.currentTimeMillis() ? entry.getKey() : null;
    }

    public void put(String key, String value, int timeoutSeconds) {
        entries.put(key, Map.entry(value, System.currentTimeMillis() + timeoutSeconds * 1000L));
    }
}
