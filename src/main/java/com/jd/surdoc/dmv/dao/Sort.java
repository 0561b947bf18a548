/*
 * Holds the chosen sort column and direction for listings and turns them into an ORDER BY clause
 * that DMVDAO appends to its file and folder queries. Choosing the same type again flips the
 * direction; choosing another type resets it.
 */
package com.jd.surdoc.dmv.dao;

/**
 * 排序顺序
 * 
 */
public class Sort {
    public static enum SortType {
        TITLE, MODIFY_TIME, PAGES
    }

    private final String ASC = " asc ";
    private final String DESC = " desc ";
    private boolean isInitial = true;
    private boolean isUp = true;

    private SortType type=SortType.MODIFY_TIME;

    public SortType getType() {
        return type;
    }

    /**
     * Starting from the default MODIFY_TIME, setType(TITLE) gives ascending names, a second
     * setType(TITLE) gives descending, and a third ascending again.
     */
    public void setType(SortType type) {
        if (type == this.type) {
            isInitial = false;
            isUp = !isUp;
        } else {
            isInitial = true;
            isUp = true;
        }
        this.type = type;
    }

    private final String ORDER_BY = " order by ";

    /**
     * isInitial with isUp true gives the same text as isUp true alone, so only isUp decides
     * direction: up means ascending for titles but descending for time and pages, e.g. " order by
     * upper(DOC_NAME) asc ,DOC_NAME asc ".
     */
    public String toSortFileString() {
        StringBuilder sb = new StringBuilder(ORDER_BY);
        switch (type) {
            case TITLE:
                // Case-insensitive primary order with the raw name as tie-breaker, so names
                // differing only in case still sort in a fixed order.
                sb.append("upper(DOC_NAME)");
                if (isInitial) {
                    sb.append(ASC);
                    sb.append(",DOC_NAME" + ASC);
                } else {
                    sb.append(isUp ? ASC : DESC);
                    sb.append(",DOC_NAME" + (isUp ? ASC : DESC));
                }
                break;
            case MODIFY_TIME:
                sb.append("MODIFY_TIME");
                if (isInitial) {
                    sb.append(DESC);
                } else {
                    sb.append(isUp ? DESC : ASC);
                }
                break;
            case PAGES:
                sb.append("PAGE_COUNT");
                if (isInitial) {
                    sb.append(DESC);
                } else {
                    sb.append(isUp ? DESC : ASC);
                }
                break;
        }
        return sb.toString();
    }

    public String toSortFolderString() {
        StringBuilder sb = new StringBuilder(ORDER_BY);
        switch (type) {
            case TITLE:
                sb.append("upper(DIR_NAME)");
                if (isInitial) {
                    sb.append(ASC);
                    sb.append(",DIR_NAME" + ASC);
                } else {
                    sb.append(isUp ? ASC : DESC);
                    sb.append(",DIR_NAME" + (isUp ? ASC : DESC));
                }
                break;
            case MODIFY_TIME:
            // Folder rows have no PAGE_COUNT column, so PAGES falls back to modification time.
            case PAGES:
                sb.append("MODIFY_TIME");
                if (isInitial) {
                    sb.append(DESC);
                } else {
                    sb.append(isUp ? DESC : ASC);
                }
                break;
        }
        return sb.toString();
    }
}
