/*
 * An immutable holder for one player row of a category: user id, category id, username and rank,
 * all as strings. status is taken by the constructor but has no getter, so it cannot be read back.
 * Every value is kept as passed, with no null checks.
 */
package com.quareto.spy.RecyclerView.Online;

/**
 * A player of an online category, with the rank shown beside the name.
 */
public class ItemPlayer {
    private String user_id;
    private String status;
    private String category_id;
    private String username;
    private String rank;

    public ItemPlayer(String user_id, String status, String category_id, String username, String rank) {
        this.user_id = user_id;
        this.status = status;
        this.category_id = category_id;
        this.username = username;
        this.rank = rank;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getUsername() {
        return username;
    }

    public String getRank() {
        return rank;
    }
}
