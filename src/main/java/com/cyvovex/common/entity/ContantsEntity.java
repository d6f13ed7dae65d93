/*
 * Default paging values, page number 1 and 20 items per page, which DataInitTool copies into the
 * settings on the first run.
 */
package com.cyvovex.common.entity;

public class ContantsEntity {
    public final static int PAGE_NUMBER = 1;
    public final static int PAGE_SIZE = 20;
}
