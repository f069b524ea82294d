// Host platform stand-in: a data object, its fields set by the host.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class DynamicObject extends HashMap<String, Object> {

    public String getString(String name) {
        return (String) get(name);
    }

    public void set(String name, Object value) {
        put(name, value);
    }
}
