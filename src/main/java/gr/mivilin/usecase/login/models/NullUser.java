/*
 * Placeholder user whose id, name and tenant user id are NULL strings, while slm id stays null.
 */
package gr.mivilin.usecase.login.models;

public class NullUser extends User {
    private static final String NULL="NULL";

    public NullUser() {
        this(new UserBuilder().setId(NULL).setName(NULL).setTenantUserId(NULL));
    }

    private NullUser(UserBuilder builder) {
        super(builder);
    }
}
