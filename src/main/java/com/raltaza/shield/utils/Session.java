/*
 * A process-wide singleton created on the first getInstance. Its lists start empty and live only
 * in memory, so nothing survives the process. The getters return the live lists, so a change made
 * through them is seen by every caller.
 */
package com.raltaza.shield.utils;

import com.raltaza.shield.module.ItemsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory holder of the server lists, shared by the main and location screens. The public
 * positions record the general-list pick (selectedList 2); -1 means none.
 */
public class Session {

    private static Session instance;

    private final List<ItemsItem> specificUsageList = new ArrayList<>();
    private final List<ItemsItem> generalUsageList = new ArrayList<>();
    private final List<ItemsItem> streamingList = new ArrayList<>();
    private final List<ItemsItem> gamesList = new ArrayList<>();

    /**
     * SessionManager keeps persisted fields of the same meaning with other defaults (0, 2 and 0).
     */
    public int selectedList = -1;
    public int mainPosition = -1;
    public int subPosition = -1;

    private Session() {
    }

    /**
     * synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public List<ItemsItem> getSpecificUsageList() {
        return specificUsageList;
    }

    public void addAllSpecificUsageList(List<ItemsItem> items) {
        specificUsageList.addAll(items);
    }

    /**
     * Inserts at the given position and shifts later items right. An index below 0 or above the
     * size throws IndexOutOfBoundsException.
     */
    public void addSpecificUsageList(int index, ItemsItem item) {
        specificUsageList.add(index, item);
    }

    public void clearSpecificUsageList() {
        specificUsageList.clear();
    }

    public List<ItemsItem> getGeneralUsageList() {
        return generalUsageList;
    }

    public void addAllGeneralUsageList(List<ItemsItem> items) {
        generalUsageList.addAll(items);
    }

    public void clearGeneralUsageList() {
        generalUsageList.clear();
    }

    public void clearStreamingList() {
        streamingList.clear();
    }

    public void clearGamesList() {
        gamesList.clear();
    }
}
