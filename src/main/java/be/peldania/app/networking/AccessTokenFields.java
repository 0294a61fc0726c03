/*
 * Holds the string keys for an access token's fields: the access and refresh tokens, expiry, id
 * and token type.
 */
package be.peldania.app.networking;

public final class AccessTokenFields {

    public static final String ACCESS_TOKEN = "access_token";

    public static final String REFRESH_TOKEN = "refresh_token";

    public static final String EXPIRES_IN = "expires_in";

    public static final String ID = "id";

    public static final String TOKEN_TYPE = "token_type";
}
