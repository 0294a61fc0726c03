/*
 * Keys of a question record and, in ANSWERS, the paths of its answers list, each prefixed answers.
 */
package be.peldania.app.data.model;

public final class QuestionFields {
    public static final String UPDATED_AT = "updated_at";
    public static final String QUESTION = "question";
    public static final String DELETED_AT = "deleted_at";
    public static final String ID = "id";
    public static final String TRIBE_ID = "tribe_id";
    public static final String CREATED_AT = "created_at";

    /**
     * Matches ProfileFields.ANSWERS one for one, and includes answers.question_id next to the
     * question's own ID key.
     */
    public static final class ANSWERS {
        public static final String $ = "answers";

        public static final String UPDATED_AT = "answers.updated_at";
        public static final String QUESTION_ID = "answers.question_id";
        public static final String SELECTED = "answers.selected";
        public static final String ID = "answers.id";
        public static final String ANSWER = "answers.answer";
        public static final String TRIBE_ID = "answers.tribe_id";
        public static final String CREATED_AT = "answers.created_at";
    }
}
