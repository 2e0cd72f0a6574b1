package com.quareto.spy.RecyclerView;

/**
 * A question folder of a room: name_en is its key (unlock flag, level and question type),
 * name_fa its label.
 */
public class ItemFolderQuestion {
    private String name_en;
    private String name_fa;

    public ItemFolderQuestion(String name_en, String name_fa) {
        this.name_en = name_en;
        this.name_fa = name_fa;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_fa() {
        return name_fa;
    }
}
