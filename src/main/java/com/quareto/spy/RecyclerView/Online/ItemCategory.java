/*
 * An immutable holder for one category row: an id, a status and two names. status is stored but
 * has no getter, so nothing here reads it back.
 */
package com.quareto.spy.RecyclerView.Online;

/**
 * An online question category as the server lists it.
 */
public class ItemCategory {
    private String id;
    private String status;
    private String nameFa;
    private String nameEn;

    public ItemCategory(String id, String status, String nameFa, String nameEn) {
        this.id = id;
        this.status = status;
        this.nameFa = nameFa;
        this.nameEn = nameEn;
    }

    public String getId() {
        return id;
    }

    public String getNameFa() {
        return nameFa;
    }

    public String getNameEn() {
        return nameEn;
    }
}
