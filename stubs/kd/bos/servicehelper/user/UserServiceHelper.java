// Host platform stand-in: each user's organisations, set by the host.
package kd.bos.servicehelper.user;

import java.util.*;

public class UserServiceHelper {

    private static final Map<Long, List<Long>> orgs = new HashMap<>();
    private static final Map<Long, Long> mainOrgs = new HashMap<>();

    public static List<Long> getOrgsUserJoin(long userId) {
        return orgs.getOrDefault(userId, List.of());
    }

    public static long getUserMainOrgId(long userId) {
        return mainOrgs.getOrDefault(userId, 0L);
    }

    public static void setUserOrgs(long userId, List<Long> orgIds, long mainOrgId) {
        orgs.put(userId, orgIds);
        mainOrgs.put(userId, mainOrgId);
    }
}
