/*
 * Keys of a poll record, plus, in POLL_ANSWERS, the paths of each entry in its poll_answers list,
 * written as poll_answers. followed by a PollAnswerFields key.
 */
package be.peldania.app.data.model;

public final class PollFields {
    public static final String SHOW_RESULTS = "show_results";
    public static final String FINISHED_AT = "finished_at";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String ENABLED = "enabled";
    public static final String ID = "id";

    /**
     * These paths start at the poll. Seen from a feed item, an answer title lies one level further
     * down, under poll.poll_answers, which has no constant for its children.
     */
    public static final class POLL_ANSWERS {
        public static final String $ = "poll_answers";

        public static final String TITLE = "poll_answers.title";
        public static final String ANSWERED = "poll_answers.answered";
        public static final String PROFILES_COUNT = "poll_answers.profiles_count";
        public static final String ID = "poll_answers.id";
    }
}
