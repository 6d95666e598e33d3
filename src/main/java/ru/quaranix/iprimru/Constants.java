/*
 * Shared strings naming the single account, its type, its token and token type, and a content
 * authority.
 */
package ru.quaranix.iprimru;

public class Constants {
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String ACCOUNT_NAME = "Companies";
    public static final String ACCOUNT_TYPE = "ru.quaranix.iprimru";
    public static final String ACCOUNT_TOKEN = "12345";

    public static final String CONTENT_AUTHORITY = "ru.quaranix.iprimru";
}
