// The start: an example doing the host's part for one space, calling the services from standard input.
package host;

import com.alibaba.fastjson.*;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;

import kd.ai.cbp.mservice.*;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.parameter.*;
import kd.bos.servicehelper.user.*;

public class ServiceHost {

    public static void main(String[] args) throws Exception {
        load(args[0]);
        Object[] services = {new CbpServiceImpl(), new CosmicUserServiceImpl()};
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                System.out.println(call(services, JSON.parseArray(line)));
            } catch (Exception e) {
                System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
    }

    public static void load(String spaceFile) throws IOException {
        JSONObject space = JSON.parseObject(Files.readString(Path.of(spaceFile)));
        RequestContext ctx = RequestContext.get();
        ctx.set(space.getString("accountId"), space.getString("tenantId"), space.getLongValue("userId"));
        SystemParamServiceHelper.loadPublicParameters(ctx.getAccountId(), ctx.getTenantId()).putAll(space.getJSONObject("params"));
        space.getJSONObject("orgs").forEach((id, name) -> {
            DynamicObject org = new DynamicObject();
            org.set("name", name);
            BusinessDataServiceHelper.save("bos_org", Long.valueOf(id), org);
        });
        UserServiceHelper.setUserOrgs(ctx.getCurrUserId(), space.getJSONArray("userOrgs").toJavaList(Long.class), space.getLongValue("mainOrg"));
    }

    private static Object call(Object[] services, JSONArray call) throws Exception {
        for (Object service : services)
            for (Method m : service.getClass().getMethods())
                if (m.getName().equals(call.getString(0)) && m.getParameterCount() == call.size() - 1) {
                    Object[] args = new Object[call.size() - 1];
                    for (int i = 0; i < args.length; i++)
                        args[i] = call.getObject(i + 1, m.getParameterTypes()[i]);
                    return m.invoke(service, args);
                }
        throw new NoSuchMethodException(call.getString(0));
    }
}
