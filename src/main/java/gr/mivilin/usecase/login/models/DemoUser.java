/*
 * Provides a user whose id, name and tenant user id are all DEMO, with slm id left null.
 */
package gr.mivilin.usecase.login.models;

public class DemoUser extends User
{
    private static final String DEMO_CONSTANT="DEMO";
    public DemoUser() {
        this(new UserBuilder().setId(DEMO_CONSTANT).setName(DEMO_CONSTANT).setTenantUserId(DEMO_CONSTANT));
    }

    private DemoUser(UserBuilder builder) {
        super(builder);
    }
}
