/*
 * Returns the key matrix chosen for the given identifier.
 */
package gr.jalrafen.guard;

interface IKeyManager {

    Matrix getKey(String key);

}
