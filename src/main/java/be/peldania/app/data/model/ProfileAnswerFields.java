/*
 * Three keys of a profile answer record, without a prefix; ProfileFields.ANSWERS names a larger
 * set of answer paths.
 */
package be.peldania.app.data.model;

public final class ProfileAnswerFields {
    public static final String ID = "id";
    public static final String ANSWER = "answer";
    public static final String TRIBE_ID = "tribe_id";
}
