package com.cyvovex.common.json;

public class CommonListJsonEntity {

    /**
     * Paging wrapper keys; content holds the records of the current page.
     */
    public static String[] commonListJson = {
            "first",//是否第一页
            "last",//是否最后一页
            "totalPages",//总页码
            "totalElements",//总数据量
            "content",//数据
            "limit",//每页展示条目数
    };

}
