// Stand-in for Acp 1.x (com.mylhyl:acp, not served here): the permissions of one request.
package com.mylhyl.acp;

public class AcpOptions {
    private final String[] permissions;

    private AcpOptions(Builder builder) {
        this.permissions = builder.permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
