/*
 * Keys of a totem names record: tribe_id plus two lists, adjectives and animals, whose entries
 * each have only a title key.
 */
package be.peldania.app.data.model;

public final class TotemNamesFields {
    public static final String TRIBE_ID = "tribe_id";

    /**
     * ADJECTIVES and ANIMALS have the same shape and differ only in their $ prefix.
     */
    public static final class ADJECTIVES {
        public static final String $ = "adjectives";

        public static final String TITLE = "adjectives.title";
    }

    public static final class ANIMALS {
        public static final String $ = "animals";

        public static final String TITLE = "animals.title";
    }
}
