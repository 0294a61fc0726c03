/*
 * Keys of one poll answer, the same four that PollFields.POLL_ANSWERS lists with a poll_answers.
 * prefix.
 */
package be.peldania.app.data.model;

public final class PollAnswerFields {
    public static final String TITLE = "title";
    public static final String ANSWERED = "answered";
    public static final String PROFILES_COUNT = "profiles_count";
    public static final String ID = "id";
}
