/*
 * Holds the string keys of an answer's fields as compile-time constants, one snake_case key per
 * field, with no nested paths.
 */
package be.peldania.app.data.model;

public final class AnswerFields {
    public static final String ANSWER = "answer";
    public static final String CREATED_AT = "created_at";
    public static final String ID = "id";
    public static final String QUESTION_ID = "question_id";
    public static final String SELECTED = "selected";
    public static final String TRIBE_ID = "tribe_id";
    public static final String UPDATED_AT = "updated_at";
}
