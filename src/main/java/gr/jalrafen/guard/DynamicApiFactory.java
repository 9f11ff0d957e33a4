/*
 * Picks the client by type: "asmx" in any letter case gives the SOAP one, and every other value,
 * null included, gives REST.
 */
package gr.jalrafen.guard;

class DynamicApiFactory {

    public DynamicApi create(String type, String authority, RequestCallback.ApiCallback callback) {
        if ("asmx".equalsIgnoreCase(type)) {
            return new DynamicSoapApiImp(authority, callback);
        } else {
            return new DynamicRestApiImp(authority, callback);
        }
    }
}
