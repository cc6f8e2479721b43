/*
 * A security policy that grants every permission to code loaded from file: URLs and none to code
 * from any other protocol. refresh does nothing; the outcome depends only on the code source
 * protocol.
 */
package us.ixtaro.hp.common;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.Enumeration;

public class HPPolicyAll extends Policy {

    /**
     * Permission collection whose implies answer is the constructor flag alone, whatever
     * permission is asked about; added permissions only show up in elements.
     */
    static class SimplePermissions extends PermissionCollection {

        boolean allow;
        Permissions perms;

        SimplePermissions(boolean b) {
            allow = b;
            perms = new Permissions();
            if (allow)
                perms.add(new AllPermission());
        }

        @Override
        public void add(Permission p) {
            if (isReadOnly())
                throw new SecurityException("Can't add to this collection");

            perms.add(p); // No test...
        }

        @Override
        public Enumeration<Permission> elements() {
            return perms.elements();
        }

        @Override
        public boolean implies(Permission p) {
            return allow;
        }
    }


    @Override
    public void refresh() {
    }

    @Override
    public PermissionCollection getPermissions(CodeSource cs) {
        // A new collection is built on each call, and the location's protocol decides, so "file"
        // gets true and "http" gets false.
        if (cs.getLocation().getProtocol().equals("file"))
            return new SimplePermissions(true);
        else
            return new SimplePermissions(false);
    }

}
