/*
 * An immutable holder for one question row: the question, category and author ids, a rate, the
 * question text, a help string and four option/answer pairs. Every field is a String kept exactly
 * as passed, with no parsing or null checks. The answers carry "true" or "false" as text, so
 * callers compare strings rather than booleans. Each option_n pairs with answer_n by number.
 */
package com.quareto.spy.RecyclerView.Online;

/**
 * A question a player wrote for an online category: four options, each with its "true"/"false"
 * answer.
 */
public class ItemQuestion {
    private String question_id;
    private String category_id;
    private String user_id;
    private String rate;
    private String question;
    private String help;
    /**
     * answer_1 holds the "true" or "false" for option_1, and the same goes for the other three
     * pairs.
     */
    private String option_1, answer_1;
    private String option_2, answer_2;
    private String option_3, answer_3;
    private String option_4, answer_4;

    /**
     * Takes fourteen positional strings, with each option followed by its answer for 1 to 4.
     * Swapping two arguments still compiles, so callers must keep this order.
     */
    public ItemQuestion(String question_id, String category_id, String user_id, String rate, String question, String help,
                        String option_1, String answer_1, String option_2, String answer_2,
                        String option_3, String answer_3, String option_4, String answer_4) {
        this.question_id = question_id;
        this.category_id = category_id;
        this.user_id = user_id;
        this.rate = rate;
        this.question = question;
        this.help = help;
        this.option_1 = option_1;
        this.answer_1 = answer_1;
        this.option_2 = option_2;
        this.answer_2 = answer_2;
        this.option_3 = option_3;
        this.answer_3 = answer_3;
        this.option_4 = option_4;
        this.answer_4 = answer_4;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRate() {
        return rate;
    }

    public String getQuestion() {
        return question;
    }

    public String getHelp() {
        return help;
    }

    public String getOption_1() {
        return option_1;
    }

    public String getAnswer_1() {
        return answer_1;
    }

    public String getOption_2() {
        return option_2;
    }

    public String getAnswer_2() {
        return answer_2;
    }

    public String getOption_3() {
        return option_3;
    }

    public String getAnswer_3() {
        return answer_3;
    }

    public String getOption_4() {
        return option_4;
    }

    public String getAnswer_4() {
        return answer_4;
    }
}
