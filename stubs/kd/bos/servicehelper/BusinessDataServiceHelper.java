// Host platform stand-in: business data by entity, stored by the host.
package kd.bos.servicehelper;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> entities = new HashMap<>();

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        // ids is ignored here, unlike the platform, which loads only those keys.
        return entities.getOrDefault(entityName, Map.of());
    }

    public static void save(String entityName, Object id, DynamicObject obj) {
        entities.computeIfAbsent(entityName, k -> new HashMap<>()).put(id, obj);
    }
}
