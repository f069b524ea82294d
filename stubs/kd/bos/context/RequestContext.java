// Host platform stand-in: the current space and user, set by the host.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext current = new RequestContext();
    private String accountId;
    private String tenantId;
    private long currUserId;

    public static RequestContext get() {
        return current;
    }

    public void set(String accountId, String tenantId, long currUserId) {
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.currUserId = currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
