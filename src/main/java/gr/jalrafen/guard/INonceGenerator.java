/*
 * Produces a nonce as a string.
 */
package gr.jalrafen.guard;

interface INonceGenerator {

    String generate();
}
