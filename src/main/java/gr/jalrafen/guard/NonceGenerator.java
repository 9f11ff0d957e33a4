package gr.jalrafen.guard;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Makes a fresh nonce for each permission request: a random number of Nonce.MetaData.LENGTH digits,
 * masked with leading zeros as Nonce.mask reads it back.
 */
class NonceGenerator implements INonceGenerator {

    private static final SecureRandom sRandom = new SecureRandom();

    @Override
    public String generate() {
        final int mBound = (int) Math.pow(10, Nonce.MetaData.LENGTH);
        return String.format(Locale.US, "%0" + Nonce.MetaData.LENGTH + "d", sRandom.nextInt(mBound));
    }
}
