// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
// (not served here): records what a Google sign-in would ask for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    /**
     * Built with nothing requested and no client id, whereas Play services' DEFAULT_SIGN_IN
     * already asks for the user's id and profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    final boolean profile;
    final boolean email;
    final String idTokenClientId;

    private GoogleSignInOptions(Builder builder) {
        this.profile = builder.profile;
        this.email = builder.email;
        this.idTokenClientId = builder.idTokenClientId;
    }

    public static final class Builder {
        private boolean profile;
        private boolean email;
        private String idTokenClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            this.profile = options.profile;
            this.email = options.email;
            this.idTokenClientId = options.idTokenClientId;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
