/*
 * Picks a key matrix for an id from a fixed table. The nonce cached under the id is read, and its
 * middle character is parsed as a digit that gives the key's position in the table. The table is
 * built once when the class loads and is shared by every KeyManager, while each instance holds its
 * own reference to the nonce cache. Authorizer calls getKey and multiplies the returned matrix by
 * the parsed nonce, so the same id and cached nonce always give the same key.
 */
package gr.jalrafen.guard;

import java.util.ArrayList;

class KeyManager implements IKeyManager {

    /**
     * Filled by an anonymous ArrayList subclass whose initializer runs once at class load. Each
     * entry comes from a nine-digit string passed to MatrixFunctions.parse with 3, 3 and 9.
     * Position matters: getKey selects by index, so inserting, removing or reordering entries
     * changes which key every cached nonce maps to.
     */
    private static final ArrayList<Matrix> sKeys = new ArrayList<Matrix>(){{
        add(MatrixFunctions.parse("036562292", 3, 3, 9));
        add(MatrixFunctions.parse("804102823", 3, 3, 9));
        add(MatrixFunctions.parse("626309711", 3, 3, 9));
        add(MatrixFunctions.parse("235855777", 3, 3, 9));
        add(MatrixFunctions.parse("953788189", 3, 3, 9));
        add(MatrixFunctions.parse("058669284", 3, 3, 9));
        add(MatrixFunctions.parse("262774106", 3, 3, 9));
        add(MatrixFunctions.parse("694843596", 3, 3, 9));
        add(MatrixFunctions.parse("984711976", 3, 3, 9));
        add(MatrixFunctions.parse("266557040", 3, 3, 9));
        add(MatrixFunctions.parse("777419390", 3, 3, 9));
        add(MatrixFunctions.parse("355693262", 3, 3, 9));
        add(MatrixFunctions.parse("087903137", 3, 3, 9));
        add(MatrixFunctions.parse("662723340", 3, 3, 9));
        add(MatrixFunctions.parse("495748913", 3, 3, 9));
        add(MatrixFunctions.parse("614799889", 3, 3, 9));
        add(MatrixFunctions.parse("786337172", 3, 3, 9));
        add(MatrixFunctions.parse("862124386", 3, 3, 9));
        add(MatrixFunctions.parse("624899052", 3, 3, 9));
        add(MatrixFunctions.parse("296284356", 3, 3, 9));
        add(MatrixFunctions.parse("406756514", 3, 3, 9));
        add(MatrixFunctions.parse("148941316", 3, 3, 9));
        add(MatrixFunctions.parse("588737588", 3, 3, 9));
        add(MatrixFunctions.parse("667886897", 3, 3, 9));
        add(MatrixFunctions.parse("096738490", 3, 3, 9));
        add(MatrixFunctions.parse("324597776", 3, 3, 9));
        add(MatrixFunctions.parse("767826894", 3, 3, 9));
        add(MatrixFunctions.parse("726115331", 3, 3, 9));
        add(MatrixFunctions.parse("975024716", 3, 3, 9));
        add(MatrixFunctions.parse("307000002", 3, 3, 9));
        add(MatrixFunctions.parse("017094376", 3, 3, 9));
        add(MatrixFunctions.parse("420925580", 3, 3, 9));
        add(MatrixFunctions.parse("174310048", 3, 3, 9));
        add(MatrixFunctions.parse("761511321", 3, 3, 9));
        add(MatrixFunctions.parse("498165729", 3, 3, 9));
        add(MatrixFunctions.parse("548142082", 3, 3, 9));
        add(MatrixFunctions.parse("879695550", 3, 3, 9));
        add(MatrixFunctions.parse("490969409", 3, 3, 9));
        add(MatrixFunctions.parse("191869159", 3, 3, 9));
        add(MatrixFunctions.parse("962942945", 3, 3, 9));
        add(MatrixFunctions.parse("179350523", 3, 3, 9));
        add(MatrixFunctions.parse("868963389", 3, 3, 9));
        add(MatrixFunctions.parse("191054559", 3, 3, 9));
        add(MatrixFunctions.parse("854791322", 3, 3, 9));
        add(MatrixFunctions.parse("983033529", 3, 3, 9));
        add(MatrixFunctions.parse("109866385", 3, 3, 9));
        add(MatrixFunctions.parse("412579176", 3, 3, 9));
        add(MatrixFunctions.parse("816764040", 3, 3, 9));
        add(MatrixFunctions.parse("506752535", 3, 3, 9));
        add(MatrixFunctions.parse("999841681", 3, 3, 9));
        add(MatrixFunctions.parse("030385661", 3, 3, 9));
        add(MatrixFunctions.parse("243472687", 3, 3, 9));
        add(MatrixFunctions.parse("876004417", 3, 3, 9));
        add(MatrixFunctions.parse("707517300", 3, 3, 9));
        add(MatrixFunctions.parse("912008129", 3, 3, 9));
        add(MatrixFunctions.parse("142725371", 3, 3, 9));
        add(MatrixFunctions.parse("592696896", 3, 3, 9));
        add(MatrixFunctions.parse("473616166", 3, 3, 9));
        add(MatrixFunctions.parse("576798527", 3, 3, 9));
        add(MatrixFunctions.parse("508113571", 3, 3, 9));
        add(MatrixFunctions.parse("831521175", 3, 3, 9));
        add(MatrixFunctions.parse("553555989", 3, 3, 9));
        add(MatrixFunctions.parse("570407928", 3, 3, 9));
        add(MatrixFunctions.parse("725903523", 3, 3, 9));
        add(MatrixFunctions.parse("494552296", 3, 3, 9));
        add(MatrixFunctions.parse("404212300", 3, 3, 9));
        add(MatrixFunctions.parse("132460244", 3, 3, 9));
        add(MatrixFunctions.parse("955902249", 3, 3, 9));
        add(MatrixFunctions.parse("591711052", 3, 3, 9));
        add(MatrixFunctions.parse("340369349", 3, 3, 9));
        add(MatrixFunctions.parse("002421733", 3, 3, 9));
        add(MatrixFunctions.parse("140207281", 3, 3, 9));
        add(MatrixFunctions.parse("831031899", 3, 3, 9));
        add(MatrixFunctions.parse("359566314", 3, 3, 9));
        add(MatrixFunctions.parse("617998780", 3, 3, 9));
        add(MatrixFunctions.parse("214307840", 3, 3, 9));
        add(MatrixFunctions.parse("796153247", 3, 3, 9));
        add(MatrixFunctions.parse("458488257", 3, 3, 9));
        add(MatrixFunctions.parse("383334167", 3, 3, 9));
        add(MatrixFunctions.parse("405171552", 3, 3, 9));
        add(MatrixFunctions.parse("755475123", 3, 3, 9));
        add(MatrixFunctions.parse("183604055", 3, 3, 9));
        add(MatrixFunctions.parse("746199574", 3, 3, 9));
        add(MatrixFunctions.parse("238782650", 3, 3, 9));
        add(MatrixFunctions.parse("181710108", 3, 3, 9));
        add(MatrixFunctions.parse("489002681", 3, 3, 9));
        add(MatrixFunctions.parse("565590189", 3, 3, 9));
        add(MatrixFunctions.parse("439095486", 3, 3, 9));
        add(MatrixFunctions.parse("492599108", 3, 3, 9));
        add(MatrixFunctions.parse("422610108", 3, 3, 9));
        add(MatrixFunctions.parse("469063176", 3, 3, 9));
        add(MatrixFunctions.parse("849351519", 3, 3, 9));
        add(MatrixFunctions.parse("806548266", 3, 3, 9));
        add(MatrixFunctions.parse("672989692", 3, 3, 9));
        add(MatrixFunctions.parse("633932326", 3, 3, 9));
        add(MatrixFunctions.parse("916109139", 3, 3, 9));
        add(MatrixFunctions.parse("282179640", 3, 3, 9));
        add(MatrixFunctions.parse("396965987", 3, 3, 9));
        add(MatrixFunctions.parse("586321135", 3, 3, 9));
        add(MatrixFunctions.parse("056384930", 3, 3, 9));
    }};
    /**
     * Obtained once per instance; Authorizer creates its KeyManager as a field initializer, one
     * per Authorizer.
     */
    private final INonceCache mNonceCache = NonceSharedPreferenceCache.getInstance();

    @Override
    public Matrix getKey(String id) {

        // Reads the nonce stored for this id; if the cache returns null, the length call below
        // throws NullPointerException.
        String nonce = mNonceCache.get(id);

        // Integer division picks the middle character. A 9-character nonce gives index 4, the
        // fifth character; an 8-character one also gives 4, the upper middle. An empty nonce gives
        // 0, and substring(0, 1) then throws StringIndexOutOfBoundsException.
        int index = nonce.length() / 2;
        String indexValueString = nonce.substring(index, index + 1);
        // Only one character is parsed, so a digit gives 0 to 9; a letter or sign throws
        // NumberFormatException.
        int indexValue = Integer.parseInt(indexValueString);

        // The digit is the table position, so a middle character of 7 returns the eighth entry.
        // The same shared Matrix object is returned each time.
        return sKeys.get(indexValue);
    }
}
