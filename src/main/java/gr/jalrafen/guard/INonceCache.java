/*
 * Stores, looks up and deletes a nonce string under a key.
 */
package gr.jalrafen.guard;

interface INonceCache {

    void put(String key, String nonce);

    String get(String key);

    void delete(String key);
}
