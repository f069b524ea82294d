// Host platform stand-in: each space's live public parameters, filled by the host.
package kd.bos.servicehelper.parameter;

import java.util.*;

public class SystemParamServiceHelper {

    private static final Map<String, Map<String, Object>> spaces = new HashMap<>();

    public static Map<String, Object> loadPublicParameters(String accountId, String tenantId) {
        return spaces.computeIfAbsent(accountId + ':' + tenantId, k -> new HashMap<>());
    }
}
