package app.config;

import com.obnomex.app.entitlements.AutoOpen;
import com.obnomex.p4p.core.App;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

import lib.platform.core.policies.access.AccessPolicy;

/**
 * An external subscription: the credentials of a publisher's sign-in, which the access policy
 * checks with their server (performCheck, off the main thread), keeps while they are valid and saves
 * (writeTo / readFrom). It gives access to the issues its rights cover (hasDocAccess).
 */
public abstract class DocAccessChecker {
    private final int type;
    private final boolean checkOnAdd;

    /**
     * @param type       the kind of subscription; the saved data of a checker is found by it
     * @param checkOnAdd true for new credentials, which are checked when added to the access policy;
     *                   false for a checker that takes the saved data of its type
     */
    protected DocAccessChecker(int type, boolean checkOnAdd) {
        this.type = type;
        this.checkOnAdd = checkOnAdd;
    }

    public int getType() {
        return type;
    }

    public boolean isCheckOnAdd() {
        return checkOnAdd;
    }

    /** Asks the server about the credentials; blocks (call it off the main thread). */
    public abstract AutoOpen performCheck();

    public abstract boolean hasDocAccess(Issue issue);

    /** A text about the access for the user, or null. */
    public abstract String getAccessInfo();

    /** When the access ends, or null when unknown. */
    public abstract Date getExpirationDate();

    public abstract boolean readFrom(DataInput input) throws IOException;

    public abstract boolean writeTo(DataOutput output) throws IOException;

    /** Signs out: the access policy forgets this subscription and its saved data. */
    public void logout() {
        AccessPolicy policy = App.get().getAccessPolicy();
        if (policy != null) policy.removeExternalAbo(this);
    }
}
