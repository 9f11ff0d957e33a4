/*
 * Sends the authorization request through an OnlineAuthority and checks an entered password
 * locally. The nonce is masked and parsed, then multiplied by a key chosen from the nonce cached
 * for the id. The product is converted back to text, unmasked and compared with the password.
 */
package gr.jalrafen.guard;

class Authorizer implements IAuthorizer {

    private final IAuthority mAuthority;
    private final MatrixToNonceTransformer mMatrixToNonceTransformer = new MatrixToNonceTransformer();
    private final IKeyManager mKeyManager = new KeyManager();
    private RequestCallback mRequestCallback = new RequestCallback();
    private final ActionParams mActionParams;

    Authorizer(AuthorityConfig authority, ActionParams params) {
        this.mActionParams = params;
        this.mAuthority = new OnlineAuthority(authority, params);
    }

    @Override
    public void requestAuthorization(String method, RequestCallback callback) {
        // Stored before authenticate so that the authority's reply reaches this caller.
        this.mRequestCallback = callback;
        mAuthority.authenticate(method, new AuthorityCallback());
    }

    @Override
    public boolean isAuthorized(String id, String password, String nonce) {
        String maskedNonce = Nonce.mask(nonce);
        // Parsed with 3, 2 and 9; it is the right operand of the multiplication, and the
        // KeyManager key is the left.
        Matrix nonceMatrix = MatrixFunctions.parse(maskedNonce, 3, 2, 9);

        Matrix key = mKeyManager.getKey(id);

        Matrix result = MatrixFunctions.multiply(key, nonceMatrix);
        String multipliedNonce = mMatrixToNonceTransformer.transform(result);

        final String unmaskedNonce = Nonce.unmask(multipliedNonce);
        // Exact, case-sensitive match; a null password gives false.
        return unmaskedNonce.equals(password);
    }

    private class AuthorityCallback extends IAuthority.AuthorityCallback {

        @Override
        void onResponse(String response) {
            // Only the arrival of a response is passed on, not its text.
            mRequestCallback.onRequestRecorded();
        }

        @Override
        void onCommunicationFailed(String error) {
            mRequestCallback.onRequestFailed(error);
        }
    }
}
